// Stand-in for the media engine's Java layer (native WebRTC-based engine): plain Java, no real media.
package cn.rongcloud.rtc.core;

public class AudioTrack extends MediaStreamTrack {
  private final AudioSource source;

  AudioTrack(String id, AudioSource source) {
    super(id, AUDIO_TRACK_KIND);
    this.source = source;
  }

  public AudioSource getAudioSource() {
    return source;
  }
}
