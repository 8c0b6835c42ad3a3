// Stand-in for the media engine's Java layer (native WebRTC-based engine): plain Java, no real media.
package cn.rongcloud.rtc.core;

import java.nio.ByteBuffer;

public class NV12Buffer implements VideoFrame.Buffer {
  private final int width;
  private final int height;
  private final int stride;
  private final int sliceHeight;
  private final ByteBuffer buffer;
  /**
   * This stub has no release, so the callback is never run, unlike WebRTC's NV12Buffer.
   */
  private final Runnable releaseCallback;

  public NV12Buffer(int width, int height, int stride, int sliceHeight, ByteBuffer buffer,
      Runnable releaseCallback) {
    this.width = width;
    this.height = height;
    this.stride = stride;
    this.sliceHeight = sliceHeight;
    this.buffer = buffer;
    this.releaseCallback = releaseCallback;
  }

  public ByteBuffer getData() {
    return buffer;
  }

  public int getStride() {
    return stride;
  }

  public int getSliceHeight() {
    return sliceHeight;
  }

  @Override
  public int getWidth() {
    return width;
  }

  @Override
  public int getHeight() {
    return height;
  }
}
