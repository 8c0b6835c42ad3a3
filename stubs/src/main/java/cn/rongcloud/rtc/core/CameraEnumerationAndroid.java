// Stand-in for the media engine's Java layer (native WebRTC-based engine): plain Java, no real media.
package cn.rongcloud.rtc.core;

public class CameraEnumerationAndroid {
  public static class CaptureFormat {
    public final int width;
    public final int height;
    public final int framerate;

    public CaptureFormat(int width, int height, int framerate) {
      this.width = width;
      this.height = height;
      this.framerate = framerate;
    }

    @Override
    public String toString() {
      return width + "x" + height + "@" + framerate;
    }
  }
}
