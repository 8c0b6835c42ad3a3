// Stand-in for the media engine's Java layer (native WebRTC-based engine): plain Java, no real media.
package cn.rongcloud.rtc.core.audio;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Mixes two 16-bit PCM buffers sample by sample, clipped to the 16-bit range. */
public class FFmpegAudioMixer {
  private int bufferBytes;
  private int sampleRate;
  private int channels;
  private int bytesPerSample;
  private float ratio;
  private boolean initialized;

  public FFmpegAudioMixer() {}

  public int init(int bufferBytes, int sampleRate, int channels, int bytesPerSample, float ratio) {
    this.bufferBytes = bufferBytes;
    this.sampleRate = sampleRate;
    this.channels = channels;
    this.bytesPerSample = bytesPerSample;
    this.ratio = ratio;
    initialized = bytesPerSample == 2;
    return initialized ? 0 : -1;
  }

  public byte[] mix(byte[] data, ByteBuffer other) {
    if (!initialized || data == null) {
      return data;
    }
    ByteBuffer in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
    ByteBuffer mixed = other.duplicate().order(ByteOrder.LITTLE_ENDIAN);
    byte[] out = new byte[data.length];
    ByteBuffer result = ByteBuffer.wrap(out).order(ByteOrder.LITTLE_ENDIAN);
    for (int i = 0; i + 1 < data.length; i += 2) {
      int sample = in.getShort(i);
      if (mixed.position() + 1 < mixed.limit()) {
        sample += mixed.getShort();
      }
      result.putShort(i, (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sample)));
    }
    return out;
  }

  public void unInit() {
    initialized = false;
  }
}
