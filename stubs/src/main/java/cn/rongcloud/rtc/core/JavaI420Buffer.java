// Stand-in for the media engine's Java layer (native WebRTC-based engine): plain Java, no real media.
package cn.rongcloud.rtc.core;

import java.nio.ByteBuffer;

public class JavaI420Buffer implements VideoFrame.I420Buffer {
  private final int width;
  private final int height;
  private final ByteBuffer dataY;
  private final ByteBuffer dataU;
  private final ByteBuffer dataV;
  private final int strideY;
  private final int strideUV;
  /**
   * The release callback is kept but never run, because this stub has no retain or release;
   * WebRTC's buffer runs it when its reference count drops to zero.
   */
  private final Runnable releaseCallback;

  private JavaI420Buffer(int width, int height, ByteBuffer dataY, ByteBuffer dataU,
      ByteBuffer dataV, int strideY, int strideUV, Runnable releaseCallback) {
    this.width = width;
    this.height = height;
    this.dataY = dataY;
    this.dataU = dataU;
    this.dataV = dataV;
    this.strideY = strideY;
    this.strideUV = strideUV;
    this.releaseCallback = releaseCallback;
  }

  /** A black picture of the given size. */
  public static JavaI420Buffer allocate(int width, int height) {
    int chromaWidth = (width + 1) / 2;
    int chromaHeight = (height + 1) / 2;
    ByteBuffer y = ByteBuffer.allocateDirect(width * height);
    ByteBuffer u = ByteBuffer.allocateDirect(chromaWidth * chromaHeight);
    ByteBuffer v = ByteBuffer.allocateDirect(chromaWidth * chromaHeight);
    for (int i = 0; i < chromaWidth * chromaHeight; i++) {
      u.put(i, (byte) 128);
      v.put(i, (byte) 128);
    }
    return new JavaI420Buffer(width, height, y, u, v, width, chromaWidth, null);
  }

  @Override
  public ByteBuffer getDataY() {
    return dataY.slice();
  }

  @Override
  public ByteBuffer getDataU() {
    return dataU.slice();
  }

  @Override
  public ByteBuffer getDataV() {
    return dataV.slice();
  }

  @Override
  public int getStrideY() {
    return strideY;
  }

  @Override
  public int getStrideU() {
    return strideUV;
  }

  @Override
  public int getStrideV() {
    return strideUV;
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
