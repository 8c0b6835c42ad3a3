/*
 * Decorates an app listener so that each probe event runs on the given Handler's looper thread
 * rather than the thread that raised it. Each override posts a Runnable that forwards the same
 * arguments. Because posts enter the Handler's queue in call order, events reach the app listener
 * in the order they were raised.
 */
package cn.rongcloud.rtc.api.probe;

import android.os.Handler;

import cn.rongcloud.rtc.api.report.StatusReport;
import cn.rongcloud.rtc.base.RTCErrorCode;

/**
 * 把探测结果转到回调线程交给应用的监听
 */
public class RTCProbeTestListenerWrapper extends IRCRTCProbeTestListener {

    private final IRCRTCProbeTestListener mListener;
    private final Handler mHandler;

    public RTCProbeTestListenerWrapper(IRCRTCProbeTestListener listener, Handler handler) {
        this.mListener = listener;
        this.mHandler = handler;
    }

    @Override
    public void onProbeStats(final StatusReport report) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onProbeStats(report);
            }
        });
    }

    @Override
    public void onProbeFinished() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onProbeFinished();
            }
        });
    }

    @Override
    public void onProbeFailed(final RTCErrorCode errorCode) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onProbeFailed(errorCode);
            }
        });
    }
}
