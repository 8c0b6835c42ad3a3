// Stand-in for the media engine's Java layer (native WebRTC-based engine): plain Java, no real media.
package cn.rongcloud.rtc.core;

import android.content.Context;
import cn.rongcloud.rtc.events.ILocalVideoFrameListener;
import cn.rongcloud.rtc.events.RTCVideoFrame;
import cn.rongcloud.rtc.stream.local.RongRTCCapture;

/**
 * Sits between a camera and the sources: while started it passes the camera's frames (after the
 * app's local frame listener) to its observer and to the small stream's observer.
 */
public class ManualVideoCapture implements CapturerObserver, VideoCapturer {
  private volatile CapturerObserver observer;
  private volatile CapturerObserver tinyObserver;
  private volatile boolean started;

  public ManualVideoCapture() {}

  public ManualVideoCapture(CapturerObserver observer) {
    this.observer = observer;
  }

  public void setTinyCaptureObserver(CapturerObserver tinyObserver) {
    this.tinyObserver = tinyObserver;
    if (started && tinyObserver != null) {
      tinyObserver.onCapturerStarted(true);
    }
  }

  @Override
  public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext,
      CapturerObserver capturerObserver) {
    this.observer = capturerObserver;
  }

  public void startCapture() {
    started = true;
    onCapturerStarted(true);
  }

  @Override
  public void startCapture(int width, int height, int framerate) {
    startCapture();
  }

  @Override
  public void stopCapture() {
    if (started) {
      started = false;
      onCapturerStopped();
    }
  }

  @Override
  public void dispose() {
    stopCapture();
  }

  @Override
  public boolean isScreencast() {
    return false;
  }

  @Override
  public void onCapturerStarted(boolean success) {
    CapturerObserver main = observer;
    if (main != null) {
      main.onCapturerStarted(success);
    }
    CapturerObserver tiny = tinyObserver;
    if (tiny != null) {
      tiny.onCapturerStarted(success);
    }
  }

  @Override
  public void onCapturerStopped() {
    CapturerObserver main = observer;
    if (main != null) {
      main.onCapturerStopped();
    }
    CapturerObserver tiny = tinyObserver;
    if (tiny != null) {
      tiny.onCapturerStopped();
    }
  }

  @Override
  public void onFrameCaptured(VideoFrame frame) {
    if (!started) {
      return;
    }
    processLocalFrame(frame);
    CapturerObserver main = observer;
    if (main != null) {
      main.onFrameCaptured(frame);
    }
    CapturerObserver tiny = tinyObserver;
    if (tiny != null) {
      tiny.onFrameCaptured(frame);
    }
  }

  /** Gives a byte frame to the app's local video frame listener and keeps what it hands back. */
  private static void processLocalFrame(VideoFrame frame) {
    ILocalVideoFrameListener listener = RongRTCCapture.getInstance().getLocalVideoFrameListener();
    if (listener == null || !(frame.getBuffer() instanceof NV21Buffer)) {
      return;
    }
    NV21Buffer buffer = (NV21Buffer) frame.getBuffer();
    RTCVideoFrame result = listener.processVideoFrame(new RTCVideoFrame(buffer.getWidth(),
        buffer.getHeight(), frame.getRotation(), frame.getTimestampNs(), buffer.getData()));
    if (result != null && result.getData() != null
        && result.getData().length == buffer.getData().length) {
      buffer.setData(result.getData());
    }
  }
}
