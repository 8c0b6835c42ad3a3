/*
 * Wraps a streamed-data callback so that its results reach the app on the given Handler's thread.
 * onComplete and onFailed report to ReportUtil at once on the calling thread and then post, while
 * onData posts without reporting.
 */
package cn.rongcloud.rtc.engine;

import android.os.Handler;

import cn.rongcloud.rtc.api.callback.IRCRTCStreamDataCallback;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.utils.ReportUtil;

/**
 * 分段数据回调的包装，回调都投递到回调线程
 */
public class RCStreamDataCallbackWrapper<T> implements IRCRTCStreamDataCallback<T> {
    private final ReportUtil.TAG mTag;
    private final Handler mHandler;
    private final IRCRTCStreamDataCallback<T> mCallback;

    public RCStreamDataCallbackWrapper(ReportUtil.TAG tag, Handler handler, IRCRTCStreamDataCallback<T> callback) {
        this.mTag = tag;
        this.mHandler = handler;
        this.mCallback = callback;
    }

    private void post(Runnable runnable) {
        // When the callback or the handler is null nothing is posted, yet onComplete and onFailed
        // still report.
        if (mCallback != null && mHandler != null) {
            mHandler.post(runnable);
        }
    }

    @Override
    public void onData(final T data) {
        post(new Runnable() {
            @Override
            public void run() {
                mCallback.onData(data);
            }
        });
    }

    @Override
    public void onComplete() {
        // Success is reported with code 0.
        ReportUtil.appRes(mTag, "code", 0);
        post(new Runnable() {
            @Override
            public void run() {
                mCallback.onComplete();
            }
        });
    }

    @Override
    public void onFailed(final RTCErrorCode errorCode) {
        // Failures report the error code's numeric value.
        ReportUtil.appError(mTag, "code", errorCode.getValue());
        post(new Runnable() {
            @Override
            public void run() {
                mCallback.onFailed(errorCode);
            }
        });
    }
}
