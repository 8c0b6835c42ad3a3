/*
 * A View that serves as a video sink. init makes an EGL context shared with the caller's context,
 * onFrame tracks frame size and rotation and fires renderer events, and release drops the context
 * and resets that tracking. onFrame ignores frames while no EGL context exists or rendering is
 * disallowed, and ends each accepted frame with postInvalidate.
 */
package cn.rongcloud.rtc.engine.view;

import android.content.Context;
import android.view.View;

import cn.rongcloud.rtc.core.EglBase;
import cn.rongcloud.rtc.core.RendererCommon;
import cn.rongcloud.rtc.core.VideoFrame;
import cn.rongcloud.rtc.core.VideoSink;
import cn.rongcloud.rtc.utils.FinLog;

/**
 * 视频显示 view
 */
public class RongRTCVideoView extends View implements VideoSink {
    private static final String TAG = "RongRTCVideoView";
    private EglBase eglBase;
    private RendererCommon.RendererEvents rendererEvents;
    private boolean isLocal;
    private boolean mirror;
    private boolean allowRenderer = true;
    private boolean firstFrameRendered;
    private int frameWidth;
    private int frameHeight;
    private int frameRotation;

    public RongRTCVideoView(Context context) {
        super(context);
    }

    /**
     * Makes this view's EGL context, shared with the given one. A context that cannot be made is
     * reported through onCreateEglFailed and the view stays without one.
     */
    public synchronized void init(EglBase.Context sharedContext, RendererCommon.RendererEvents events, String tag) {
        // Releasing first lets init be called again without keeping the previous context. It also
        // resets first-frame and size tracking, so the new session reports them afresh.
        release();
        this.rendererEvents = events;
        try {
            eglBase = EglBase.create(sharedContext);
        } catch (RuntimeException e) {
            FinLog.e(TAG, "init() create egl failed, tag = " + tag + " : " + e.getMessage());
            eglBase = null;
            if (events != null) {
                events.onCreateEglFailed(e);
            }
        }
    }

    @Override
    public void onFrame(VideoFrame frame) {
        RendererCommon.RendererEvents events;
        boolean first = false;
        boolean changed = false;
        int width = 0;
        int height = 0;
        int rotation = 0;
        // State is read and updated under the lock, but the events are fired after the lock is
        // released, so listeners run without holding the view's lock.
        synchronized (this) {
            if (eglBase == null || !allowRenderer) {
                return;
            }
            events = rendererEvents;
            // release sets all three values to zero, so the first frame of nonzero size after init
            // reports its size. After that, only a change in rotated width, height or rotation
            // reports again; for example, a rotation going from 0 to 90 fires the event once more.
            if (frame.getRotatedWidth() != frameWidth || frame.getRotatedHeight() != frameHeight
                    || frame.getRotation() != frameRotation) {
                frameWidth = frame.getRotatedWidth();
                frameHeight = frame.getRotatedHeight();
                frameRotation = frame.getRotation();
                width = frameWidth;
                height = frameHeight;
                rotation = frameRotation;
                changed = true;
            }
            // Only release clears this flag, so the first-frame event fires once between releases.
            if (!firstFrameRendered) {
                firstFrameRendered = true;
                first = true;
            }
        }
        if (events != null) {
            if (changed) {
                events.onFrameResolutionChanged(width, height, rotation);
            }
            if (first) {
                events.onFirstFrameRendered();
            }
        }
        postInvalidate();
    }

    public void setIsLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public void setAllowRenderer(boolean allowRenderer) {
        this.allowRenderer = allowRenderer;
    }

    public void clearScreen() {
        postInvalidate();
    }

    public synchronized void release() {
        if (eglBase != null) {
            eglBase.release();
            eglBase = null;
        }
        rendererEvents = null;
        firstFrameRendered = false;
        frameWidth = 0;
        frameHeight = 0;
        frameRotation = 0;
    }
}
