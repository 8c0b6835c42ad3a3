// Stand-in for the media engine's Java layer (native WebRTC-based engine): plain Java, no real media.
package cn.rongcloud.rtc.core;

import java.util.ArrayList;
import java.util.List;

/** Lists one back and one front camera. */
public class Camera1Enumerator implements CameraEnumerator {
  static final String BACK = "Camera 0, Facing back, Orientation 90";
  static final String FRONT = "Camera 1, Facing front, Orientation 270";
  private static final int[][] SIZES = {{320, 240}, {640, 480}, {1280, 720}, {1920, 1080}};

  private final boolean captureToTexture;

  public Camera1Enumerator() {
    this(true);
  }

  public Camera1Enumerator(boolean captureToTexture) {
    this.captureToTexture = captureToTexture;
  }

  @Override
  public String[] getDeviceNames() {
    // Two fixed cameras are listed here, unlike WebRTC's Camera1Enumerator, which queries
    // android.hardware.Camera for the device's own cameras.
    return new String[] {BACK, FRONT};
  }

  @Override
  public boolean isFrontFacing(String deviceName) {
    return FRONT.equals(deviceName);
  }

  @Override
  public List<CameraEnumerationAndroid.CaptureFormat> getSupportedFormats(String deviceName) {
    List<CameraEnumerationAndroid.CaptureFormat> formats = new ArrayList<>();
    if (FRONT.equals(deviceName) || BACK.equals(deviceName)) {
      for (int[] size : SIZES) {
        formats.add(new CameraEnumerationAndroid.CaptureFormat(size[0], size[1], 30));
      }
    }
    return formats;
  }

  @Override
  public CameraVideoCapturer createCapturer(String deviceName,
      CameraVideoCapturer.CameraEventsHandler eventsHandler) {
    if (!FRONT.equals(deviceName) && !BACK.equals(deviceName)) {
      return null;
    }
    return new Camera1Capturer(deviceName, getDeviceNames(), captureToTexture);
  }
}
