/*
 * Declares audio-track handling: an initialization check, create and destroy methods, and two
 * mode-specific transforms mapping a byte array and size to bytes.
 */
package cn.rongcloud.rtc.plugin.support;

public interface RCAudioChannelHandler {

    boolean isNativeAudioTrackInit();

    void createAudioTrackHandler();

    byte[] handleKtvTrackMode(byte[] bytes, int size);

    byte[] handlePlayTrackMode(byte[] bytes, int size);

    void destroyAudioTrackHandler();
}
