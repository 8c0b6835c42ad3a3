/*
 * Callback that takes a local RTCAudioFrame and returns a byte array.
 */
package cn.rongcloud.rtc.events;

public interface ILocalAudioPCMBufferListener {
    byte[] onLocalBuffer(RTCAudioFrame rtcAudioFrame);
}
