/*
 * Wraps an IM callback so that one answer feeds both an optional IRCRTCResultCallback and a
 * blocking getResult. onSuccess or onError stores the outcome and releases a one-shot latch before
 * calling the callback; for a synchronous instance, getResult waits on that latch and then turns
 * the stored data or error into an AsyncResult.
 */
package cn.rongcloud.rtc.signal;

import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.base.AsyncResult;
import cn.rongcloud.rtc.base.RTCErrorCode;

import io.rong.imlib.IRongCoreCallback;
import io.rong.imlib.IRongCoreEnum;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * IM signalling answer that reaches the callback and, for a synchronous call, is also returned
 * to the caller, who waits for it (at most SYNC_TIMEOUT_SECONDS, then CANCEL_OPERATOR).
 */
public class SyncIMResultCallback<T> extends IRongCoreCallback.ResultCallback<T> {
    private static final long SYNC_TIMEOUT_SECONDS = 30;
    private final IRCRTCResultCallback mCallback;
    private final boolean mIsSync;
    private final CountDownLatch mLatch = new CountDownLatch(1);
    private volatile T mData;
    /**
     * CANCEL_OPERATOR is what getResult reports when no answer arrived within the wait, or
     * immediately for an asynchronous instance read before any answer.
     */
    private volatile RTCErrorCode mErrorCode = RTCErrorCode.CANCEL_OPERATOR;

    public SyncIMResultCallback(IRCRTCResultCallback callback, boolean isSync) {
        this.mCallback = callback;
        this.mIsSync = isSync;
    }

    @Override
    public void onSuccess(T t) {
        mData = t;
        // A null error code is the success marker getResult tests; mData is written first, and
        // both fields are volatile, so a reader that sees null also sees the data.
        mErrorCode = null;
        mLatch.countDown();
        if (mCallback != null) {
            mCallback.onSuccess();
        }
    }

    @Override
    public void onError(IRongCoreEnum.CoreErrorCode e) {
        // The IM error is mapped onto RTCErrorCode by its numeric value.
        RTCErrorCode errorCode = RTCErrorCode.valueOf(e.getValue());
        mErrorCode = errorCode;
        mLatch.countDown();
        if (mCallback != null) {
            mCallback.onFailed(errorCode);
        }
    }

    public AsyncResult<T> getResult() {
        // An asynchronous instance does not wait and returns whatever outcome is stored at that
        // moment.
        if (mIsSync) {
            try {
                mLatch.await(SYNC_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // The interrupt flag is restored, and the result falls through to whatever is
                // stored, normally CANCEL_OPERATOR.
                Thread.currentThread().interrupt();
            }
        }
        AsyncResult.TemporaryResult<T> result = AsyncResult.create(Thread.currentThread());
        if (mErrorCode == null) {
            result.setAndNotify(mData);
        } else {
            result.setAndNotify(mErrorCode);
        }
        return result.getResult();
    }
}
