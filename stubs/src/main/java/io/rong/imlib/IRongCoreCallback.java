// Stand-in for the IM library's callback types of the newer client interface.
package io.rong.imlib;

import io.rong.imlib.model.Message;

public interface IRongCoreCallback {

    abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(IRongCoreEnum.CoreErrorCode e);
    }

    /** A result callback whose caller waits for the answer. */
    abstract class SyncCallback<T> extends ResultCallback<T> {
    }

    abstract class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(IRongCoreEnum.CoreErrorCode e);
    }

    interface ISendMessageCallback {
        void onSuccess(Message message);

        void onError(Message message, IRongCoreEnum.CoreErrorCode errorCode);
    }
}
