// Stand-in for the media engine's Java layer (native WebRTC-based engine): plain Java, no real media.
package cn.rongcloud.rtc.core;

/**
 * Draws an OES texture into an RGB texture in the engine. Without GL the texture is handed back
 * as it is.
 */
public class OesToRgbFilter {
  private int width;
  private int height;

  public OesToRgbFilter() {}

  public void init() {}

  public void onSizeChanged(int width, int height) {
    this.width = width;
    this.height = height;
  }

  public int drawTexture(int oesTextureId, float[] matrix) {
    return oesTextureId;
  }

  public void destroy() {}
}
