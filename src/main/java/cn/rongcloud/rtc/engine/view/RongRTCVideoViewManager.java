/*
 * Binds VideoTrack objects to RongRTCVideoView renderers through one shared EGL context held by a
 * lazily created singleton. Each render call records a report entry on the caller's thread, then
 * posts a task to CenterManager's UI handler. That task marks the view local or remote,
 * initialises it with the shared context and a RendererEvents callback, and only then hands the
 * track to RongRTCPubSubClient. First-frame and EGL-failure events are forwarded to CenterManager
 * with the caller's userId and tag. release() tears down the EGL base, and the next
 * getBaseContext() call builds a fresh one.
 */
package cn.rongcloud.rtc.engine.view;

import cn.rongcloud.rtc.CenterManager;
import cn.rongcloud.rtc.core.EglBase;
import cn.rongcloud.rtc.core.RendererCommon;
import cn.rongcloud.rtc.core.VideoTrack;
import cn.rongcloud.rtc.stream.RongRTCPubSubClient;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.ReportUtil;

public class RongRTCVideoViewManager {
    private String TAG_2 = "RongRTCVideoViewManager";

    /**
     * Written only inside the synchronized block in getInstance; volatile makes the fully built
     * instance visible to threads that read it without taking the lock.
     */
    static volatile RongRTCVideoViewManager manager;
    /**
     * The constructor overwrites this with CenterManager's current user id before getInstance
     * returns, so callers never see the initial value.
     */
    public String localUserId = "local_id";

    /**
     * Created when the singleton is constructed, and baseContext is taken from it at once;
     * release() nulls both together.
     */
    private EglBase eglBase = EglBase.create();
    private EglBase.Context baseContext = eglBase.getEglBaseContext();

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two racing first callers from each building one.
     */
    public static RongRTCVideoViewManager getInstance() {
        if (manager == null) {
            synchronized (RongRTCVideoViewManager.class) {
                if (manager == null) {
                    manager = new RongRTCVideoViewManager();
                }
            }
        }
        return manager;
    }

    /**
     * Synchronized with release() on the same object, so the two cannot interleave. After
     * release() the null context makes this build a new EglBase, and views initialised later share
     * that new context.
     */
    public synchronized EglBase.Context getBaseContext() {
        if (baseContext == null) {
            eglBase = EglBase.create();
            baseContext = eglBase.getEglBaseContext();
        }
        return baseContext;
    }

    private RongRTCVideoViewManager() {
        FinLog.v(TAG_2, "init RongRTCVideoViewManager: " + this.getClass());
        localUserId = CenterManager.getInstance().getUserId();
    }

    /**
     * A null track or view is tolerated: nothing is reported, and the posted task still runs but
     * does nothing.
     */
    public void renderLocalVideoView(final VideoTrack videoTrack, final RongRTCVideoView renderer, final String userId, final String tag) {
        if (videoTrack != null && renderer != null) {
            ReportUtil.appStatus(ReportUtil.TAG.setLocalRenderView, "trackId|viewIdentity", videoTrack.id(), renderer.hashCode());
        }

        // init and renderVideoTrack run on the UI handler's thread in this order, so the view has
        // its EGL context and events callback before the track is attached.
        CenterManager.getInstance().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                if (videoTrack != null && renderer != null) {
                    renderer.setIsLocal(true);
                    renderer.init(getBaseContext(), new RendererCommon.RendererEvents() {
                        @Override
                        public void onFirstFrameRendered() {
                            FinLog.i(TAG_2, "renderLocalVideoView onFirstFrameRendered userId = " + userId);
                            // userId and tag are captured from the render call, so CenterManager
                            // can tell which view drew its first frame.
                            CenterManager.getInstance().onFirstFrameDraw(userId, tag);
                        }

                        @Override
                        public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
                            FinLog.d(TAG_2, "onFrameResolutionChanged() videoWidth: " + videoWidth
                                    + " videoHeight: " + videoHeight
                                    + " rotation: " + rotation);
                        }

                        @Override
                        public void onCreateEglFailed(Exception e) {
                            // EGL creation failure is not handled here; it is only passed on with
                            // the same userId and tag.
                            CenterManager.getInstance().onCreateEglFailed(userId, tag, e);
                        }
                    }, userId);
                }

                if (videoTrack != null && renderer != null) {
                    if (videoTrack != null && renderer != null) {
                        RongRTCPubSubClient.getInstance().renderVideoTrack(videoTrack, renderer);
                    }
                }
            }
        });
    }

    /**
     * Same flow as renderLocalVideoView, except that the view is marked non-local and the track
     * and view are logged inside the posted task.
     */
    public void renderRemoteVideoView(final VideoTrack videoTrack, final RongRTCVideoView renderer, final String userId, final String tag) {
        if (videoTrack != null && renderer != null) {
            ReportUtil.appStatus(ReportUtil.TAG.setRemoteRenderView, "trackId|viewIdentity", videoTrack.id(), renderer.hashCode());
        }
        CenterManager.getInstance().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                FinLog.v(TAG_2, "renderRemoteVideoView videoTrack: " + videoTrack + " renderer: " + renderer);
                if (videoTrack != null && renderer != null) {
                    renderer.setIsLocal(false);
                    renderer.init(getBaseContext(), new RendererCommon.RendererEvents() {
                        @Override
                        public void onFirstFrameRendered() {
                            FinLog.i(TAG_2, "renderRemoteVideoView onFirstFrameRendered userId = " + userId + " ,tag = " + tag);
                            CenterManager.getInstance().onFirstFrameDraw(userId, tag);
                        }

                        @Override
                        public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
                            FinLog.i(TAG_2, "renderRemoteVideoView onFrameResolutionChanged() videoWidth: " + videoWidth
                                    + " videoHeight: " + videoHeight
                                    + " rotation: " + rotation);
                        }

                        @Override
                        public void onCreateEglFailed(Exception e) {
                            CenterManager.getInstance().onCreateEglFailed(userId, tag, e);
                        }
                    }, userId);
                }
                if (videoTrack != null && renderer != null) {
                    RongRTCPubSubClient.getInstance().renderVideoTrack(videoTrack, renderer);
                }
            }
        });
    }

    /**
     * Detaches the EGL context from the current thread before releasing it. The null check makes
     * repeated calls do nothing, and getBaseContext() recreates both fields afterwards.
     */
    public synchronized void release() {
        if (eglBase != null) {
            eglBase.detachCurrent();
            eglBase.release();
            baseContext = null;
            eglBase = null;
        }
    }
}
