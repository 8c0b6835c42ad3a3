/*
 * Wraps a VideoFrame for remote-frame callbacks. Rotation, timestamp and rotated size are read
 * straight from the frame, and its pixel buffer is exposed through the RTCBuffer interface. The
 * constructor picks the wrapper once: texture buffers become RTCOESTextureBuffer, and any other
 * non-null buffer is cast to I420 and wrapped as RTCI420Buffer. The wrappers only delegate, so
 * every value is read from the underlying buffer at call time.
 */
package cn.rongcloud.rtc.events;

import android.graphics.Matrix;

import cn.rongcloud.rtc.core.VideoFrame;
import cn.rongcloud.rtc.core.YuvHelper;
import cn.rongcloud.rtc.utils.FinLog;

import java.nio.ByteBuffer;

public class RTCRemoteVideoFrame {
    private static final String TAG = "RTCRemoteVideoFrame";
    /**
     * Null when the frame carried no buffer. Callers of getBuffer must check for null and use
     * instanceof to reach the concrete wrapper.
     */
    private final RTCBuffer mBuffer;
    private final VideoFrame mVideoFrame;

    public RTCRemoteVideoFrame(VideoFrame frame) {
        this.mVideoFrame = frame;

        VideoFrame.Buffer buffer = frame.getBuffer();
        if (buffer != null) {
            // A non-null buffer that is not a TextureBuffer must be an I420Buffer; otherwise the
            // cast throws ClassCastException and construction fails.
            this.mBuffer = buffer instanceof VideoFrame.TextureBuffer
                    ? new RTCOESTextureBuffer((VideoFrame.TextureBuffer)buffer)
                    : new RTCI420Buffer((VideoFrame.I420Buffer)buffer);
        } else {
            this.mBuffer = null;
            FinLog.e(TAG, "VideoFrame Buffer Is Null");
        }
    }

    public RTCBuffer getBuffer() {
        return mBuffer;
    }

    public int getRotation() {
        return mVideoFrame.getRotation();
    }

    public long getTimestampNs() {
        return mVideoFrame.getTimestampNs();
    }

    public int getRotatedWidth() {
        return mVideoFrame.getRotatedWidth();
    }

    public int getRotatedHeight() {
        return mVideoFrame.getRotatedHeight();
    }

    /**
     * Size view shared by both wrappers; texture ids, matrices or plane data need a cast to
     * RTCOESTextureBuffer or RTCI420Buffer.
     */
    public interface RTCBuffer {
        int getWidth();

        int getHeight();
    }

    /**
     * Non-static inner class, so each instance also holds a reference to its enclosing
     * RTCRemoteVideoFrame; the same holds for RTCI420Buffer.
     */
    public class RTCOESTextureBuffer implements RTCBuffer {
        private final VideoFrame.TextureBuffer mTextureBuffer;

        /*package*/ RTCOESTextureBuffer(VideoFrame.TextureBuffer buffer) {
            this.mTextureBuffer = buffer;
        }


        public int getTextureId() {
            return this.mTextureBuffer.getTextureId();
        }

        public Matrix getTransformMatrix() {
            return this.mTextureBuffer.getTransformMatrix();
        }

        public float[] getOriginalMatrix() {
            return this.mTextureBuffer.getOriginalMatrix();
        }

        @Override
        public int getWidth() {
            return this.mTextureBuffer.getWidth();
        }

        @Override
        public int getHeight() {
            return this.mTextureBuffer.getHeight();
        }
    }

    public class RTCI420Buffer implements RTCBuffer {
        private final VideoFrame.I420Buffer mI420Buffer;

        /*package*/ RTCI420Buffer(VideoFrame.I420Buffer buffer) {
            this.mI420Buffer = buffer;
        }

        public ByteBuffer getDataY() {
            return this.mI420Buffer.getDataY();
        }

        public ByteBuffer getDataU() {
            return this.mI420Buffer.getDataU();
        }

        public ByteBuffer getDataV() {
            return this.mI420Buffer.getDataV();
        }

        public int getStrideY() {
            return this.mI420Buffer.getStrideY();
        }

        public int getStrideU() {
            return this.mI420Buffer.getStrideU();
        }

        public int getStrideV() {
            return this.mI420Buffer.getStrideV();
        }

        @Override
        public int getWidth() {
            return this.mI420Buffer.getWidth();
        }

        @Override
        public int getHeight() {
            return this.mI420Buffer.getHeight();
        }

        /**
         * Passes each source plane with its own stride, so padded source rows are read correctly;
         * destBuff must have room for a frame of getWidth() by getHeight().
         */
        public void copy(ByteBuffer destBuff) {
            YuvHelper.I420Copy(getDataY(),
                    getStrideY(),
                    getDataU(),
                    getStrideU(),
                    getDataV(),
                    getStrideV(),
                    destBuff,
                    getWidth(),
                    getHeight());
        }


        /**
         * Takes the same inputs as copy but writes NV12, where U and V are interleaved into a
         * single chroma plane after Y.
         */
        public void toNV12(ByteBuffer destBuff) {
            YuvHelper.I420ToNV12(getDataY(),
                    getStrideY(),
                    getDataU(),
                    getStrideU(),
                    getDataV(),
                    getStrideV(),
                    destBuff,
                    getWidth(),
                    getHeight());
        }
    }
}
