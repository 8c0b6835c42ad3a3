// Stand-in for the IM library's callback types of the older client interface.
package io.rong.imlib;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.RTCUser;

import java.util.List;
import java.util.Map;

/**
 * Declares only four of the callback interfaces the IM library itself defines.
 */
public interface IRongCallback {

    interface IRTCJoinRoomCallbackEx<T> {
        void onSuccess(List<RTCUser> users, T exParams);

        void onError(RongIMClient.ErrorCode errorCode);
    }

    interface IRTCConfigCallback {
        void onSuccess(String config, long version);

        void onError(RongIMClient.ErrorCode errorCode);
    }

    interface IRtcIODataCallback {
        void onSuccess(Map<String, String> data);

        void onError(RongIMClient.ErrorCode errorCode);
    }

    interface ISendMessageCallback {
        void onSuccess(Message message);

        void onError(Message message, RongIMClient.ErrorCode errorCode);
    }
}
