// Stand-in for the media engine's Java layer (native WebRTC-based engine): plain Java, no real media.
package cn.rongcloud.rtc.core.audio;

public interface IAudioTrackFrameMixer {
  void reCreateAudioTrack() throws IllegalStateException;

  void initAudioTrackFrame(String key);

  boolean addAudioTrackFrame(String key, AudioTrackFrame frame);

  void Interrupted();

  void Interrupted(String key);

  void pause(String key);

  void resume(String key);

  void clear();

  void clearWithoutName(String key);

  void setRefHandle(IRefHandle refHandle);
}
