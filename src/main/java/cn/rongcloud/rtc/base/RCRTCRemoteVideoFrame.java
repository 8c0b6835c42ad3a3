/*
 * Wraps a received VideoFrame and sorts its buffer once, at construction, into a texture, NV12 or
 * unknown kind, exposing a matching RTCBuffer view. Callers read getFrameType, then cast getBuffer
 * to RTCOESTextureBuffer or RTCBufferNV12 to reach the kind-specific accessors; rotation,
 * timestamp and rotated sizes are read straight from the wrapped frame.
 */
package cn.rongcloud.rtc.base;

import android.graphics.Matrix;

import cn.rongcloud.rtc.core.NV12Buffer;
import cn.rongcloud.rtc.core.VideoFrame;
import cn.rongcloud.rtc.utils.FinLog;

import java.nio.ByteBuffer;

public class RCRTCRemoteVideoFrame {

  private static final String TAG = "RCRTCRemoteVideoFrame";

  public enum RCRTCVideoFrameType {
    NV12, TEXTURE, UNKNOW
  }

  public RCRTCRemoteVideoFrame(VideoFrame videoFrame) {
    mVideoFrame = videoFrame;
    final VideoFrame.Buffer buffer = videoFrame.getBuffer();
    // With no buffer, frameType is left unassigned, so getFrameType returns null rather than
    // UNKNOW, and getBuffer returns null.
    if (buffer == null) {
      mBuffer = null;
      FinLog.e(TAG, "VideoFrame Buffer Is Null");
    } else if (buffer instanceof VideoFrame.TextureBuffer) {
      frameType = RCRTCVideoFrameType.TEXTURE;
      mBuffer = new RTCOESTextureBuffer((VideoFrame.TextureBuffer) buffer);
    } else if (buffer instanceof NV12Buffer) {
      frameType = RCRTCVideoFrameType.NV12;
      // The NV12 view re-reads the frame's buffer and casts it, relying on it being the NV12Buffer
      // just tested here.
      mBuffer = new RTCBufferNV12(videoFrame);
    } else {
      // Any other buffer kind gives UNKNOW with a null buffer, so callers must check the type
      // before casting getBuffer.
      frameType = RCRTCVideoFrameType.UNKNOW;
      mBuffer = null;
    }
  }

  public interface RTCBuffer {
    int getWidth();

    int getHeight();
  }

  /**
   * Inner, non-static class: every instance keeps a reference to its enclosing frame wrapper.
   */
  public class RTCOESTextureBuffer implements RTCBuffer {

    RTCOESTextureBuffer(VideoFrame.TextureBuffer textureBuffer) {
      mTextureBuffer = textureBuffer;
    }

    public int getTextureId() {
      return mTextureBuffer.getTextureId();
    }

    public Matrix getTransformMatrix() {
      return mTextureBuffer.getTransformMatrix();
    }

    public float[] getOriginalMatrix() {
      return mTextureBuffer.getOriginalMatrix();
    }

    @Override
    public int getWidth() {
      return mTextureBuffer.getWidth();
    }

    @Override
    public int getHeight() {
      return mTextureBuffer.getHeight();
    }

    private final VideoFrame.TextureBuffer mTextureBuffer;
  }

  public class RTCBufferNV12 implements RTCBuffer {
    VideoFrame frame;
    NV12Buffer buffer;

    RTCBufferNV12(VideoFrame frame) {
      this.frame = frame;
      buffer = (NV12Buffer) frame.getBuffer();
    }

    @Override
    public int getWidth() {
      return buffer.getWidth();
    }

    @Override
    public int getHeight() {
      return buffer.getHeight();
    }

    public ByteBuffer getData() {
      return buffer.getData();
    }

    public int getStride() {
      return buffer.getStride();
    }

    public int getSliceHeight() {
      return buffer.getSliceHeight();
    }
  }

  public RTCBuffer getBuffer() {
    return mBuffer;
  }

  public RCRTCVideoFrameType getFrameType() {
    return frameType;
  }

  public int getRotation() {
    return mVideoFrame.getRotation();
  }

  public long getTimestampNs() {
    return mVideoFrame.getTimestampNs();
  }

  /**
   * Taken from the wrapped frame, unlike the width and height reported by the RTCBuffer view.
   */
  public int getRotatedWidth() {
    return mVideoFrame.getRotatedWidth();
  }

  public int getRotatedHeight() {
    return mVideoFrame.getRotatedHeight();
  }

  private final VideoFrame mVideoFrame;
  private final RTCBuffer mBuffer;
  private RCRTCVideoFrameType frameType;
}
