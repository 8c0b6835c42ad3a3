// Stand-in for the media engine's Java layer (native WebRTC-based engine): plain Java, no real media.
package cn.rongcloud.rtc.core;

import java.nio.ByteBuffer;

public class YuvHelper {
  /** Copies the planes into dst, packed (Y, then U, then V) with no padding. */
  public static void I420Copy(ByteBuffer srcY, int srcStrideY, ByteBuffer srcU, int srcStrideU,
      ByteBuffer srcV, int srcStrideV, ByteBuffer dst, int width, int height) {
    int chromaWidth = (width + 1) / 2;
    int chromaHeight = (height + 1) / 2;
    copyPlane(srcY, srcStrideY, dst, width, height);
    copyPlane(srcU, srcStrideU, dst, chromaWidth, chromaHeight);
    copyPlane(srcV, srcStrideV, dst, chromaWidth, chromaHeight);
  }

  /** Writes the Y plane then interleaved U/V pairs into dst. */
  public static void I420ToNV12(ByteBuffer srcY, int srcStrideY, ByteBuffer srcU, int srcStrideU,
      ByteBuffer srcV, int srcStrideV, ByteBuffer dst, int width, int height) {
    int chromaWidth = (width + 1) / 2;
    int chromaHeight = (height + 1) / 2;
    copyPlane(srcY, srcStrideY, dst, width, height);
    for (int row = 0; row < chromaHeight; row++) {
      for (int col = 0; col < chromaWidth; col++) {
        dst.put(srcU.get(row * srcStrideU + col));
        dst.put(srcV.get(row * srcStrideV + col));
      }
    }
  }

  private static void copyPlane(ByteBuffer src, int srcStride, ByteBuffer dst, int width, int height) {
    for (int row = 0; row < height; row++) {
      for (int col = 0; col < width; col++) {
        dst.put(src.get(row * srcStride + col));
      }
    }
  }
}
