// Stand-in for the media engine's Java layer (native WebRTC-based engine): plain Java, no real media.
package cn.rongcloud.rtc.core;

/** Hands the frames an app writes for a custom stream to that stream's source. */
public class SenderVideoCapture implements CapturerObserver {
  private final CapturerObserver observer;

  public SenderVideoCapture(CapturerObserver observer) {
    this.observer = observer;
  }

  @Override
  public void onCapturerStarted(boolean success) {
    observer.onCapturerStarted(success);
  }

  @Override
  public void onCapturerStopped() {
    observer.onCapturerStopped();
  }

  @Override
  public void onFrameCaptured(VideoFrame frame) {
    observer.onFrameCaptured(frame);
  }
}
