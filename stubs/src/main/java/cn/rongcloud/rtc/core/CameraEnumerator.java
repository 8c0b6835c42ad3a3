// Stand-in for the media engine's Java layer (native WebRTC-based engine): plain Java, no real media.
package cn.rongcloud.rtc.core;

import java.util.List;

public interface CameraEnumerator {
  String[] getDeviceNames();

  boolean isFrontFacing(String deviceName);

  List<CameraEnumerationAndroid.CaptureFormat> getSupportedFormats(String deviceName);

  CameraVideoCapturer createCapturer(String deviceName,
      CameraVideoCapturer.CameraEventsHandler eventsHandler);
}
