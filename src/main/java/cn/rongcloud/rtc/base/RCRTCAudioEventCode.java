/*
 * These events reach the app through the engine listener's onLocalAudioEventNotify.
 */
package cn.rongcloud.rtc.base;

/**
 * 本地音频设备事件
 */
public enum RCRTCAudioEventCode {
    RECORD_START_FAILED,
    RECORD_ERROR,
    PLAYOUT_ERROR
}
