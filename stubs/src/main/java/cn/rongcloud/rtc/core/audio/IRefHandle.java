// Stand-in for the media engine's Java layer (native WebRTC-based engine): plain Java, no real media.
package cn.rongcloud.rtc.core.audio;

public interface IRefHandle {
  void addRef(AudioTrackFrame frame);

  void clearRef();
}
