/*
 * Holds one block of raw audio bytes together with its channel count, sample rate and bytes per
 * sample, all fixed at construction.
 */
package cn.rongcloud.rtc.media.player.api;

public class RCRTCMediaPlayerAudioFrame {
    private final byte[] bytes;
    private final int channels;
    private final int sampleRate;
    /**
     * The default of 2 never survives, because the only constructor always overwrites it.
     */
    private int bytesPerSample = 2;

    public RCRTCMediaPlayerAudioFrame(byte[] bytes, int channels, int sampleRate, int bytesPerSample) {
        this.bytes = bytes;
        this.channels = channels;
        this.sampleRate = sampleRate;
        this.bytesPerSample = bytesPerSample;
    }

    public byte[] getBytes() {
        // Returns the array itself, not a copy, so a caller's edits change this frame.
        return bytes;
    }

    public int getChannels() {
        return channels;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getBytesPerSample() {
        return bytesPerSample;
    }
}
