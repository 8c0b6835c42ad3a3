// Stand-in for the media engine's Java layer (native WebRTC-based engine): plain Java, no real media.
package cn.rongcloud.rtc.core;

/** A received audio frame, handed to the project's audio-frame hook. */
public class AudioFrame {
  public final byte[] data;
  public final int sampleRate;
  public final int channels;
  public final long timestampMs;

  public AudioFrame(byte[] data, int sampleRate, int channels, long timestampMs) {
    this.data = data;
    this.sampleRate = sampleRate;
    this.channels = channels;
    this.timestampMs = timestampMs;
  }
}
