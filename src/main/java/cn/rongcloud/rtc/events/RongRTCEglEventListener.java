package cn.rongcloud.rtc.events;

/**
 * EGL 状态事件监听
 */
public interface RongRTCEglEventListener extends RongRTCEglEvnetLisener {
}
