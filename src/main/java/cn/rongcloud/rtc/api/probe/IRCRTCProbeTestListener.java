/*
 * Abstract probe callbacks; RTCProbeTestListenerWrapper subclasses it to repost each event onto a
 * Handler thread.
 */
package cn.rongcloud.rtc.api.probe;

import cn.rongcloud.rtc.api.report.StatusReport;
import cn.rongcloud.rtc.base.RTCErrorCode;

/**
 * 网络探测的结果回调：探测期间周期回调链路统计，结束或失败时各回调一次
 */
public abstract class IRCRTCProbeTestListener {

    public abstract void onProbeStats(StatusReport report);

    public abstract void onProbeFinished();

    public abstract void onProbeFailed(RTCErrorCode errorCode);
}
