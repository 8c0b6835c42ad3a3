package cn.rongcloud.rtc.api.stream;

/**
 * 本地音频流
 */
public interface RCRTCAudioOutputStream extends RCRTCOutputStream {
}
