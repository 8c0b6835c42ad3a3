/*
 * These events reach the app through the engine listener's onLocalVideoEventNotify.
 */
package cn.rongcloud.rtc.base;

/**
 * 本地视频设备事件
 */
public enum RCRTCVideoEventCode {
    CAMERA_OPEN_FAILED,
    CAMERA_DISCONNECTED,
    CAMERA_ERROR
}
