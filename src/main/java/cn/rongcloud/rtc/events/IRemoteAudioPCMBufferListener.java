/*
 * Callback that takes a remote RTCAudioFrame and returns a byte array.
 */
package cn.rongcloud.rtc.events;

public interface IRemoteAudioPCMBufferListener {
    byte[] onRemoteBuffer(RTCAudioFrame rtcAudioFrame);
}
