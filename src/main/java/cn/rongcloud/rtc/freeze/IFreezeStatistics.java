/*
 * Callbacks a freeze tracker receives: timer start, periodic report, stop, server cut, and stream
 * unsubscription.
 */
package cn.rongcloud.rtc.freeze;

import cn.rongcloud.rtc.webrtc.IStreamResource;

import java.util.List;

public interface IFreezeStatistics {
	void onStartFreezeTimer();
	void onReportFreeze(long reportTime);
	void onStopFreezeTimer();
	void reportServerCut();
	void onUnsubscribeStreams(List<? extends IStreamResource> streams);
}
