// Stand-in for the media engine's Java layer (native WebRTC-based engine): plain Java, no real media.
package cn.rongcloud.rtc.core.audio;

public interface AudioSourceEventListener {
  void onSourceStarted();

  void onSourceStopped();

  void onCleanRefCache();
}
