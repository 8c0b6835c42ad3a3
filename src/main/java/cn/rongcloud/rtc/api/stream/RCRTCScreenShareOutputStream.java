package cn.rongcloud.rtc.api.stream;

/**
 * 屏幕共享视频流
 */
public interface RCRTCScreenShareOutputStream extends RCRTCVideoOutputStream {
}
