// Stand-in for the media engine's Java layer (native WebRTC-based engine): plain Java, no real media.
package cn.rongcloud.rtc.core;

import android.graphics.Matrix;
import android.os.Handler;

public class TextureBufferImpl implements VideoFrame.TextureBuffer {
  private final int width;
  private final int height;
  private Type type;
  private int id;
  private Matrix transformMatrix;
  private final float[] originalMatrix = new float[16];
  private final Handler toI420Handler;
  private final YuvConverter yuvConverter;
  private final Runnable releaseCallback;

  /**
   * The handler, converter and release callback are only stored: this stub never converts to I420
   * and never runs releaseCallback, whereas WebRTC's TextureBufferImpl runs that callback once its
   * reference count reaches zero.
   */
  public TextureBufferImpl(int width, int height, Type type, int id, Matrix transformMatrix,
      Handler toI420Handler, YuvConverter yuvConverter, Runnable releaseCallback) {
    this.width = width;
    this.height = height;
    this.type = type;
    this.id = id;
    this.toI420Handler = toI420Handler;
    this.yuvConverter = yuvConverter;
    this.releaseCallback = releaseCallback;
    setTransformMatrix(transformMatrix);
  }

  @Override
  public Type getType() {
    return type;
  }

  public void setType(Type type) {
    this.type = type;
  }

  @Override
  public int getTextureId() {
    return id;
  }

  public void setTextureId(int id) {
    this.id = id;
  }

  @Override
  public Matrix getTransformMatrix() {
    return transformMatrix;
  }

  public void setTransformMatrix(Matrix matrix) {
    transformMatrix = matrix;
    android.opengl.Matrix.setIdentityM(originalMatrix, 0);
    if (matrix != null) {
      float[] values = new float[9];
      matrix.getValues(values);
      // 3x3 row-major (android.graphics) to 4x4 column-major (OpenGL), as RendererCommon maps it.
      originalMatrix[0] = values[0];
      originalMatrix[1] = values[3];
      originalMatrix[3] = values[6];
      originalMatrix[4] = values[1];
      originalMatrix[5] = values[4];
      originalMatrix[7] = values[7];
      originalMatrix[12] = values[2];
      originalMatrix[13] = values[5];
      originalMatrix[15] = values[8];
    }
  }

  @Override
  public float[] getOriginalMatrix() {
    return originalMatrix;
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
