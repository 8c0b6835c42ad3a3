// Stand-in for the IM library's client (older interface): the same single connection as RongCoreClient, seen through the older types.
package io.rong.imlib;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class RongIMClient {

    private static final RongIMClient INSTANCE = new RongIMClient();

    /**
     * Only these eight codes exist here, far fewer than in the Rong library's ErrorCode.
     */
    public enum ErrorCode {
        UNKNOWN, RC_NET_CHANNEL_INVALID, RC_NET_UNAVAILABLE, RC_MSG_RESP_TIMEOUT, APP_NOT_CONNECT,
        RC_CONN_TOKEN_INCORRECT, PARAMETER_ERROR, RC_NOT_IN_ROOM;

        public int getValue() {
            return core().getValue();
        }

        public String getMessage() {
            return core().getMessage();
        }

        private IRongCoreEnum.CoreErrorCode core() {
            return IRongCoreEnum.CoreErrorCode.valueOf(name());
        }

        static ErrorCode of(IRongCoreEnum.CoreErrorCode code) {
            return valueOf(code.name());
        }
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            NETWORK_UNAVAILABLE, CONNECTED, CONNECTING, UNCONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT, SIGN_OUT;

            public int getValue() {
                return IRongCoreListener.ConnectionStatusListener.ConnectionStatus.valueOf(name()).getValue();
            }
        }
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    public String getCurrentUserId() {
        return RongCoreClient.getInstance().getCurrentUserId();
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return ConnectionStatusListener.ConnectionStatus.valueOf(
                RongCoreClient.getInstance().getCurrentConnectionStatus().name());
    }

    /**
     * pushContent and pushData are ignored in this stub, unlike the Rong library, which uses them
     * for the offline push notification's text and data.
     */
    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                            String pushContent, String pushData, final IRongCallback.ISendMessageCallback callback) {
        RongCoreClient.getInstance().send(type, targetId, content, new RongCoreClient.SendResult() {
            @Override
            public void done(Message message, IRongCoreEnum.CoreErrorCode error) {
                if (callback == null) {
                    return;
                }
                if (error == null) {
                    callback.onSuccess(message);
                } else {
                    callback.onError(message, ErrorCode.of(error));
                }
            }
        });
    }
}
