package cn.rongcloud.rtc.api.stream;

/**
 * 发送 SEI 数据的流
 */
public interface RCRTCSEIOutputStream extends RCRTCOutputStream {
}
