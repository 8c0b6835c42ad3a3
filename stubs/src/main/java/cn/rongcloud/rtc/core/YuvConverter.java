// Stand-in for the media engine's Java layer (native WebRTC-based engine): plain Java, no real media.
package cn.rongcloud.rtc.core;

/** Converts textures to I420 on the GL thread in the engine; here there is no GL to release. */
public class YuvConverter {
  private boolean released;

  public YuvConverter() {}

  public void release() {
    released = true;
  }
}
