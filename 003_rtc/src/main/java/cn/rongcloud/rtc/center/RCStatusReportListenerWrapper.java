package cn.rongcloud.rtc.center;

import android.os.Handler;

import cn.rongcloud.rtc.api.callback.IRCRTCStatusReportListener;
import cn.rongcloud.rtc.api.report.StatusReport;

/**
 * Posts status reports to the app listener on the callback handler.
 */
public class RCStatusReportListenerWrapper extends IRCRTCStatusReportListener {
    private IRCRTCStatusReportListener mListener;
    private Handler mCallBackHandler;

    public RCStatusReportListenerWrapper(Handler callBackHandler, IRCRTCStatusReportListener listener) {
        this.mCallBackHandler = callBackHandler;
        this.mListener = listener;
    }

    public void release() {
        mCallBackHandler = null;
        mListener = null;
    }

    @Override
    public void onConnectionStats(final StatusReport statusReport) {
        Handler callBackHandler = mCallBackHandler;
        if (callBackHandler != null && mListener != null) {
            callBackHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onConnectionStats(statusReport);
                    }
                }
            });
        }
    }
}
