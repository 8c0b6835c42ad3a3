// Stand-in for the media engine's Java layer (native WebRTC-based engine): plain Java, no real media.
package cn.rongcloud.rtc.core;

public interface CameraVideoCapturer extends VideoCapturer {
  interface CameraEventsHandler {}

  interface CameraSwitchHandler {
    void onCameraSwitchDone(boolean isFrontCamera);

    void onCameraSwitchError(String errorDescription);
  }

  void startCapture(int width, int height, int framerate, int displayOrientation,
      int frameOrientation);

  void switchCamera(CameraSwitchHandler switchEventsHandler);

  /** Frames are also handed to this capture (the small stream). */
  void setManualCaptureDataObserver(ManualVideoCapture manualVideoCapture);
}
