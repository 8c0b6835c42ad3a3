// Stand-in for the media engine's Java layer (native WebRTC-based engine): plain Java, no real media.
package cn.rongcloud.rtc.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Hands what its capturer observer receives to the tracks made from it. */
public class VideoSource {
  private final boolean isScreencast;
  private final List<VideoTrack> tracks = new CopyOnWriteArrayList<>();
  private volatile boolean disposed;
  private volatile boolean capturing;
  private int targetWidth;
  private int targetHeight;
  private int targetFps;
  volatile long framesCaptured;
  volatile long firstFrameMs;
  volatile int lastWidth;
  volatile int lastHeight;

  private final CapturerObserver capturerObserver = new CapturerObserver() {
    @Override
    public void onCapturerStarted(boolean success) {
      capturing = success;
    }

    @Override
    public void onCapturerStopped() {
      capturing = false;
    }

    @Override
    public void onFrameCaptured(VideoFrame frame) {
      if (disposed) {
        return;
      }
      frame = adapt(frame);
      if (framesCaptured++ == 0) {
        firstFrameMs = System.currentTimeMillis();
      }
      lastWidth = frame.getRotatedWidth();
      lastHeight = frame.getRotatedHeight();
      for (VideoTrack track : tracks) {
        track.deliver(frame);
      }
    }
  };

  /**
   * Scales a byte frame down (nearest sample) to fit the format set by adaptOutputFormat, either
   * way round, as the engine's adapter does. Texture frames pass as they are.
   */
  private VideoFrame adapt(VideoFrame frame) {
    int[] format = getOutputFormat();
    if (format[0] <= 0 || format[1] <= 0 || !(frame.getBuffer() instanceof NV21Buffer)) {
      return frame;
    }
    NV21Buffer in = (NV21Buffer) frame.getBuffer();
    int w = in.getWidth();
    int h = in.getHeight();
    int longSide = Math.max(format[0], format[1]);
    int shortSide = Math.min(format[0], format[1]);
    double scale = Math.min(1.0, Math.min((double) longSide / Math.max(w, h),
        (double) shortSide / Math.min(w, h)));
    int outW = ((int) (w * scale)) & ~1;
    int outH = ((int) (h * scale)) & ~1;
    if (scale >= 1.0 || outW <= 0 || outH <= 0) {
      return frame;
    }
    byte[] src = in.getData();
    byte[] dst = new byte[outW * outH * 3 / 2];
    for (int y = 0; y < outH; y++) {
      int sy = y * h / outH;
      for (int x = 0; x < outW; x++) {
        dst[y * outW + x] = src[sy * w + x * w / outW];
      }
    }
    for (int y = 0; y < outH / 2; y++) {
      int sy = y * h / outH;
      for (int x = 0; x < outW / 2; x++) {
        int sx = x * w / outW;
        dst[outW * outH + y * outW + 2 * x] = src[w * h + sy * w + 2 * sx];
        dst[outW * outH + y * outW + 2 * x + 1] = src[w * h + sy * w + 2 * sx + 1];
      }
    }
    return new VideoFrame(new NV21Buffer(dst, outW, outH, null), frame.getRotation(),
        frame.getTimestampNs());
  }

  VideoSource(boolean isScreencast) {
    this.isScreencast = isScreencast;
  }

  public boolean isScreencast() {
    return isScreencast;
  }

  /**
   * Only the size is applied, by adapt; fps is stored but never read, so no frames are dropped,
   * whereas WebRTC's video adapter also drops frames to keep to the requested rate.
   */
  public synchronized void adaptOutputFormat(int width, int height, int fps) {
    targetWidth = width;
    targetHeight = height;
    targetFps = fps;
  }

  synchronized int[] getOutputFormat() {
    return new int[] {targetWidth, targetHeight, targetFps};
  }

  public CapturerObserver getCapturerObserver() {
    return capturerObserver;
  }

  boolean isCapturing() {
    return capturing;
  }

  void addTrack(VideoTrack track) {
    tracks.add(track);
  }

  void removeTrack(VideoTrack track) {
    tracks.remove(track);
  }

  public void dispose() {
    disposed = true;
    tracks.clear();
  }
}
