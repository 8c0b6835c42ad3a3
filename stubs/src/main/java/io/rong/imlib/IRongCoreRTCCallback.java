// Stand-in for the IM library's RTC callback types of the newer client interface.
package io.rong.imlib;

import io.rong.imlib.model.RTCUser;

import java.util.List;

public interface IRongCoreRTCCallback {

    interface IRTCJoinRoomCallbackEx<T> {
        void onSuccess(List<RTCUser> users, T exParams);

        void onError(IRongCoreEnum.CoreErrorCode errorCode);
    }
}
