// Stand-in for the media engine's Java layer (native WebRTC-based engine): plain Java, no real media.
package cn.rongcloud.rtc.core;

import java.util.ArrayList;
import java.util.List;

public class MediaStream {
  public final List<AudioTrack> audioTracks = new ArrayList<>();
  public final List<VideoTrack> videoTracks = new ArrayList<>();
  private final String id;

  MediaStream(String id) {
    this.id = id;
  }

  public boolean addTrack(AudioTrack track) {
    return track != null && !audioTracks.contains(track) && audioTracks.add(track);
  }

  public boolean addTrack(VideoTrack track) {
    return track != null && !videoTracks.contains(track) && videoTracks.add(track);
  }

  public boolean removeTrack(AudioTrack track) {
    return audioTracks.remove(track);
  }

  public boolean removeTrack(VideoTrack track) {
    return videoTracks.remove(track);
  }

  public String getId() {
    return id;
  }

  /**
   * This only empties the lists, whereas WebRTC's dispose also disposes every audio and video
   * track.
   */
  public void dispose() {
    audioTracks.clear();
    videoTracks.clear();
  }

  @Override
  public String toString() {
    return "[" + id + ":A=" + audioTracks.size() + ":V=" + videoTracks.size() + "]";
  }
}
