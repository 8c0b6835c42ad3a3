/*
 * Forwards each connection statistics report from the engine to the app's status listener. Both
 * the handler and the listener are fixed at construction.
 */
package cn.rongcloud.rtc.center;

import android.os.Handler;

import cn.rongcloud.rtc.api.callback.IRCRTCStatusReportListener;
import cn.rongcloud.rtc.api.report.StatusReport;

/**
 * Posts status reports to the app listener on the callback handler.
 */
public class RCStatusReportListenerWrapper extends IRCRTCStatusReportListener {
    private final IRCRTCStatusReportListener mListener;
    private final Handler mCallBackHandler;

    public RCStatusReportListenerWrapper(Handler callBackHandler, IRCRTCStatusReportListener listener) {
        this.mCallBackHandler = callBackHandler;
        this.mListener = listener;
    }

    @Override
    public void onConnectionStats(final StatusReport statusReport) {
        // Checked only at post time; because both fields are final, reports are dropped for the
        // wrapper's whole life if either is null.
        if (mCallBackHandler != null && mListener != null) {
            mCallBackHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onConnectionStats(statusReport);
                }
            });
        }
    }
}
