// Stand-in for the media engine's Java layer (native WebRTC-based engine): plain Java, no real media.
package cn.rongcloud.rtc.core.audio;

public class AudioTrackFrame {
  public byte[] frame;
  public int curIndex;
  public int sampleRate;
  public int channelCount;
}
