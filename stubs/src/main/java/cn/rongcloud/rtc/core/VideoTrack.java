// Stand-in for the media engine's Java layer (native WebRTC-based engine): plain Java, no real media.
package cn.rongcloud.rtc.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A local track shows what its source captures; a remote track (no source) shows plain frames
 * made by its peer connection while the connection is up.
 */
public class VideoTrack extends MediaStreamTrack {
  private final VideoSource source;
  private final List<VideoSink> sinks = new CopyOnWriteArrayList<>();

  VideoTrack(String id, VideoSource source) {
    super(id, VIDEO_TRACK_KIND);
    this.source = source;
    if (source != null) {
      source.addTrack(this);
    }
  }

  public void addSink(VideoSink sink) {
    if (sink == null) {
      throw new IllegalArgumentException("The VideoSink is not allowed to be null");
    }
    if (!sinks.contains(sink)) {
      sinks.add(sink);
    }
  }

  public void removeSink(VideoSink sink) {
    sinks.remove(sink);
  }

  public VideoSource getVideoSource() {
    return source;
  }

  void deliver(VideoFrame frame) {
    if (disposed || !enabled()) {
      return;
    }
    for (VideoSink sink : sinks) {
      sink.onFrame(frame);
    }
  }

  @Override
  public void dispose() {
    super.dispose();
    sinks.clear();
    if (source != null) {
      source.removeTrack(this);
    }
  }
}
