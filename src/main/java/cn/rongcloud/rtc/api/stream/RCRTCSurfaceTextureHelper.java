/*
 * Wraps a SurfaceTexture backed by an external OES texture, created on a private HandlerThread
 * with its own EGL context shared from the caller's. Producers draw into getSurfaceTexture. On
 * each frame-available event on that thread, the helper latches the image and, if a sink is
 * registered, passes it the texture id, transform matrix, stored size and timestamp. Call
 * setTextureSize so the reported size is meaningful, because it is 0x0 until then. dispose frees
 * the GL objects on the same thread before quitting it.
 */
package cn.rongcloud.rtc.api.stream;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;

import cn.rongcloud.rtc.core.EglBase;
import cn.rongcloud.rtc.core.ThreadUtils;
import cn.rongcloud.rtc.core.YuvConverter;
import cn.rongcloud.rtc.utils.FinLog;

import java.util.concurrent.Callable;

/**
 * 持有一个 OES 纹理的 SurfaceTexture，在自己的线程上把每一帧纹理交给 Sink
 */
public class RCRTCSurfaceTextureHelper {

    private static final String TAG = "RCRTCSurfaceTextureHelper";

    /**
     * Called on the helper thread; the matrix array is reused for every frame, so copy it if it
     * must outlive the call.
     */
    public interface Sink {
        void onTexture(int width, int height, int oesTextureId, float[] transformMatrix, int rotation, long timestampNs);
    }

    private final HandlerThread mThread;
    private final Handler mHandler;
    private final EglBase mEglBase;
    private final int mOesTextureId;
    private final SurfaceTexture mSurfaceTexture;
    private final YuvConverter mYuvConverter = new YuvConverter();
    private final float[] mTransformMatrix = new float[16];
    /**
     * Volatile because start, stop and dispose may run on other threads while delivery reads it on
     * the helper thread.
     */
    private volatile Sink mSink;
    private int mTextureWidth;
    private int mTextureHeight;

    /**
     * @return 创建失败时返回 null
     */
    public static RCRTCSurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        // Any RuntimeException during setup is logged and turned into a null return, so callers
        // must check the result.
        try {
            return new RCRTCSurfaceTextureHelper(threadName, sharedContext);
        } catch (RuntimeException e) {
            FinLog.e(TAG, threadName + " create failed: " + e.getMessage());
            return null;
        }
    }

    private RCRTCSurfaceTextureHelper(String threadName, EglBase.Context sharedContext) {
        mThread = new HandlerThread(threadName);
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
        mEglBase = EglBase.create(sharedContext);
        // GL calls need a current context: the texture is made on the helper's thread, where a
        // surface of the helper's own is made current for every later texture update.
        mOesTextureId = ThreadUtils.invokeAtFrontUninterruptibly(mHandler, new Callable<Integer>() {
            @Override
            public Integer call() {
                mEglBase.createDummyPbufferSurface();
                mEglBase.makeCurrent();
                int[] textures = new int[1];
                GLES20.glGenTextures(1, textures, 0);
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
                return textures[0];
            }
        });
        mSurfaceTexture = new SurfaceTexture(mOesTextureId);
        mSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                deliverTexture();
            }
        }, mHandler);
    }

    private void deliverTexture() {
        // Every frame is taken from the queue, with or without a sink, so the producer never
        // stalls on a full queue.
        mSurfaceTexture.updateTexImage();
        Sink sink = mSink;
        if (sink == null) {
            return;
        }
        mSurfaceTexture.getTransformMatrix(mTransformMatrix);
        // Rotation is always 0 here; the timestamp is the SurfaceTexture's, in nanoseconds.
        sink.onTexture(mTextureWidth, mTextureHeight, mOesTextureId, mTransformMatrix, 0,
                mSurfaceTexture.getTimestamp());
    }

    public void startListening(Sink sink) {
        mSink = sink;
    }

    public void stopListening() {
        mSink = null;
    }

    /**
     * Also sizes the producer buffers, so setTextureSize(1280, 720) both sizes the buffers and
     * labels each delivered frame 1280x720.
     */
    public void setTextureSize(int width, int height) {
        mTextureWidth = width;
        mTextureHeight = height;
        mSurfaceTexture.setDefaultBufferSize(width, height);
    }

    public SurfaceTexture getSurfaceTexture() {
        return mSurfaceTexture;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public YuvConverter getYuvConverter() {
        return mYuvConverter;
    }

    /**
     * Clears the sink at once, then frees the texture, converter and EGL context on the helper
     * thread where the context is current; do not use the helper afterwards.
     */
    public void dispose() {
        mSink = null;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mSurfaceTexture.release();
                GLES20.glDeleteTextures(1, new int[]{mOesTextureId}, 0);
                mYuvConverter.release();
                mEglBase.release();
                mThread.quitSafely();
            }
        });
    }
}
