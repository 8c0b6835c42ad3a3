/*
 * Callback that reports a failed EGL creation along with the caught exception.
 */
package cn.rongcloud.rtc.events;

/**
 * EGL 状态事件监听
 */
public interface  RongRTCEglEvnetLisener {

	void onCreateEglFailed(String preTitle, String tag, Exception e);

}
