/*
 * A mutable holder for one PCM audio frame: the byte buffer, the count of valid bytes in it, the
 * channel count, the sample rate and a format code. All values are set and read through plain
 * getters and setters without checks.
 */
package cn.rongcloud.rtc.events;

/**
 * PCM 音频帧
 */
public class RTCAudioFrame {
    private byte[] bytes;
    /**
     * Set separately from the buffer, so it may be smaller than bytes.length. Nothing in this
     * class keeps the two consistent.
     */
    private int length;
    private int channels;
    private int sampleRate;
    private int audioFormat;

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getChannels() {
        return channels;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getAudioFormat() {
        return audioFormat;
    }

    public void setAudioFormat(int audioFormat) {
        this.audioFormat = audioFormat;
    }
}
