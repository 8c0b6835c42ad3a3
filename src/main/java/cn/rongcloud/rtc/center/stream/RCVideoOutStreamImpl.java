/*
 * Implements a local video output stream. Frames arrive as ready VideoFrames, OES textures or NV21
 * byte arrays, or from an attached IRCRTCVideoSource, and are forwarded to the capturer observer
 * of the current VideoTrack's VideoSource. The stream also attaches one local preview as a sink on
 * that track, preferring the RCRTCVideoView over the RCRTCTextureView. setTrack, setVideoView and
 * setTextureView all follow the same order: remove the sinks from the current state, swap the
 * field, then bind again, with view setup posted to the UI thread. Bitrate getters scale the
 * configured rates by the frame-rate multiplier, and release tears down sinks, the texture helper,
 * the views and the source.
 */
package cn.rongcloud.rtc.center.stream;

import android.os.SystemClock;

import cn.rongcloud.rtc.api.callback.IRCRTCVideoOutputFrameListener;
import cn.rongcloud.rtc.api.callback.IRCRTCVideoSource;
import cn.rongcloud.rtc.api.stream.RCRTCSurfaceTextureHelper;
import cn.rongcloud.rtc.api.stream.RCRTCTextureView;
import cn.rongcloud.rtc.api.stream.RCRTCVideoOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoStreamConfig;
import cn.rongcloud.rtc.api.stream.RCRTCVideoView;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCParamsType;
import cn.rongcloud.rtc.base.RCRTCStreamType;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.center.config.RCVideoConfigImpl;
import cn.rongcloud.rtc.core.CapturerObserver;
import cn.rongcloud.rtc.core.MediaStreamTrack;
import cn.rongcloud.rtc.core.NV21Buffer;
import cn.rongcloud.rtc.core.RendererCommon;
import cn.rongcloud.rtc.core.TextureBufferImpl;
import cn.rongcloud.rtc.core.VideoFrame;
import cn.rongcloud.rtc.core.VideoSink;
import cn.rongcloud.rtc.core.VideoSource;
import cn.rongcloud.rtc.core.VideoTrack;
import cn.rongcloud.rtc.engine.RTCEngineImpl;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.ReportUtil;
import cn.rongcloud.rtc.utils.RongRTCUtils;
import cn.rongcloud.rtc.webrtc.ILocalVideoStreamResource;

import java.util.concurrent.TimeUnit;

public class RCVideoOutStreamImpl extends RCOutputStreamImpl implements RCRTCVideoOutputStream,
        IRCRTCVideoSource.IRCVideoConsumer, ILocalVideoStreamResource, CapturerObserver {
    private static final String TAG = "RCVideoOutStreamImpl";
    protected RCRTCStreamType mStreamType = RCRTCStreamType.NORMAL;
    protected RCRTCTextureView mTextureView;
    protected RCRTCVideoView mVideoView;
    /**
     * Starts from a builder-built default, and setVideoConfig ignores null, so the size, rate and
     * fps getters always have a config to read.
     */
    protected RCRTCVideoStreamConfig videoStreamConfig = RCRTCVideoStreamConfig.Builder.create().build();
    private IRCRTCVideoSource source;
    /**
     * Taken from the track's VideoSource in setTrack; it stays null until a VideoTrack is set, and
     * while null every written frame is dropped.
     */
    protected CapturerObserver mVideoObserver;
    private RCRTCSurfaceTextureHelper textureHelper;

    public RCVideoOutStreamImpl(String tag, String userId) {
        // The stream id is derived from the user id and tag, so both must be known at
        // construction.
        super(tag, RCRTCMediaType.VIDEO, makeStreamId(userId, tag));
        this.setUserId(userId);
    }

    @Override
    public synchronized void setSource(IRCRTCVideoSource source) {
        // The source is stored before onInit so that callbacks it makes during onInit already see
        // this stream as its owner.
        this.source = source;
        if (source != null) {
            source.onInit(this);
        }
    }

    @Override
    public synchronized void setVideoView(RCRTCVideoView videoView) {
        ReportUtil.libStatus(ReportUtil.TAG.SETVIDEOVIEW, "streamId|view", streamId, RongRTCUtils.getObjectHashCode(videoView));
        // Passes true so the old view is released on the UI thread after it is detached from the
        // track.
        onUnbindingSink(true);
        this.mVideoView = videoView;
        if (mVideoView != null) {
            mVideoView.setDrawingMode(0);
        }
        onBindingSink();
    }

    @Override
    public synchronized RCRTCVideoView getVideoView() {
        return this.mVideoView;
    }

    @Override
    public void setTextureView(RCRTCTextureView textureView) {
        ReportUtil.libStatus(ReportUtil.TAG.SETTEXTUREVIEW, "streamId|view", streamId, RongRTCUtils.getObjectHashCode(textureView));
        // Same unbind, swap and rebind sequence as setVideoView, but without changing the view's
        // drawing mode.
        onUnbindingSink(true);
        this.mTextureView = textureView;
        onBindingSink();
    }

    @Override
    public void setTrack(MediaStreamTrack track) {
        // Unbinds while the old track is still set, because onUnbindingSink only acts on the
        // current track. It passes false because the views stay and are rebound to the new track.
        onUnbindingSink(false);
        super.setTrack(track);
        // update video frame observer
        if (track != null && track instanceof VideoTrack) {
            VideoSource vSource = ((VideoTrack) track).getVideoSource();
            // Frames written afterwards go to the new track's source; a non-video track leaves the
            // previous observer in place.
            mVideoObserver = vSource.getCapturerObserver();
        }
        onBindingSink();
    }

    private synchronized void onUnbindingSink(boolean release) {
        ReportUtil.libTask(ReportUtil.TAG.UNBINDINGSINK, "streamId|trackId|videoView|textureView",
                streamId, getTrackId(),
                RongRTCUtils.getObjectHashCode(this.mVideoView), RongRTCUtils.getObjectHashCode(this.mTextureView));
        // With no VideoTrack there are no sinks to remove, so the views are neither detached nor
        // released.
        if (track == null || (!(track instanceof VideoTrack))) return;
        // The view reference is captured in a final local so the posted release acts on this view
        // even if the field is replaced before the UI thread runs it.
        final RCRTCVideoView videoView = mVideoView;
        onRemoveSink(videoView);
        if (videoView != null && release) {
            RTCEngineImpl.getInstance().postUIThread(new Runnable() {
                @Override
                public void run() {
                    videoView.release();
                }
            });
        }
        final RCRTCTextureView textureView = mTextureView;
        onRemoveSink(textureView);
        if (textureView != null && release) {
            RTCEngineImpl.getInstance().postUIThread(new Runnable() {
                @Override
                public void run() {
                    textureView.release();
                }
            });
        }
    }

    /**
     * Any IllegalArgumentException or IllegalStateException from removeSink is printed and
     * swallowed, so unbinding the video view cannot stop the texture view from being unbound.
     */
    private void onRemoveSink(VideoSink view) {
        MediaStreamTrack track = this.track;
        if (track == null || view == null) {
            FinLog.e(TAG, "onRemoveSink: VideoTrack or VideoSink is Null");
            return;
        }
        try {
            ((VideoTrack) track).removeSink(view);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds at most one preview: when a video view is set, the texture view is not attached even
     * if present.
     */
    private synchronized void onBindingSink() {
        // 视频流添加RCRTCVideoView
        if (track != null && (track instanceof VideoTrack)) {
            final RCRTCVideoView videoView = this.mVideoView;
            if (videoView != null) {
                ReportUtil.appTask(ReportUtil.TAG.SETLOCALRENDERVIEW, "trackId|viewIdentity",
                        track.id(), videoView.hashCode());
                RTCEngineImpl.getInstance().postUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // Re-reads the track when the runnable finally runs on the UI thread,
                        // since setTrack or release may have changed it after posting.
                        MediaStreamTrack track = RCVideoOutStreamImpl.this.track;
                        if (track == null || videoView == null) {
                            ReportUtil.appError(ReportUtil.TAG.SETLOCALRENDERVIEW, "code|desc",
                                    RTCErrorCode.UnknownError.getValue(), "RCRTCVideoView or MediaStreamTrack is Null");
                            return;
                        }
                        videoView.setIsLocal(true);
                        videoView.init(RTCEngineImpl.getInstance().getEglBaseContext(),
                                new RendererCommon.RendererEvents() {
                                    @Override
                                    public void onFirstFrameRendered() {
                                        RTCEngineImpl.getInstance().onFirstFrameRendered(getUserId(), getTag());
                                    }

                                    @Override
                                    public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {

                                    }

                                    @Override
                                    public void onCreateEglFailed(Exception e) {
                                        RTCEngineImpl.getInstance().onCreateEglFailed(getUserId(), getTag(), e);
                                    }
                                });
                        // addSink comes after init, so the view is set up with the shared EGL
                        // context before the first frame reaches it; failures are reported instead
                        // of thrown.
                        try {
                            ((VideoTrack) track).addSink(videoView);
                            ReportUtil.appRes(ReportUtil.TAG.SETLOCALRENDERVIEW,
                                    "trackId|viewIdentity", track.id(), videoView.hashCode());
                        } catch (Exception e) {
                            ReportUtil.appError(ReportUtil.TAG.SETLOCALRENDERVIEW, "code|desc",
                                    RTCErrorCode.UnknownError.getValue(),
                                    e.getMessage());
                            e.printStackTrace();
                        }
                    }
                });
            } else if (mTextureView != null) {
                final RCRTCTextureView textureView = mTextureView;
                RTCEngineImpl.getInstance().postUIThread(new Runnable() {
                    @Override
                    public void run() {
                        MediaStreamTrack track = RCVideoOutStreamImpl.this.track;
                        if (track == null || textureView == null) {
                            ReportUtil.appError(ReportUtil.TAG.SETLOCALRENDERVIEW, "code|desc",
                                    RTCErrorCode.UnknownError.getValue(), "RCRTCVideoView or MediaStreamTrack is Null");
                            return;
                        }
                        textureView.setIsLocal(true);
                        textureView.init(RTCEngineImpl.getInstance().getEglBaseContext(),
                                new RendererCommon.RendererEvents() {
                                    @Override
                                    public void onFirstFrameRendered() {
                                        RTCEngineImpl.getInstance().onFirstFrameRendered(getUserId(), getTag());
                                    }

                                    @Override
                                    public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {

                                    }

                                    @Override
                                    public void onCreateEglFailed(Exception e) {
                                        RTCEngineImpl.getInstance().onCreateEglFailed(getUserId(), getTag(), e);
                                    }
                                });
                        try {
                            ((VideoTrack) track).addSink(textureView);
                            ReportUtil.appRes(ReportUtil.TAG.SETLOCALRENDERVIEW,
                                    "trackId|viewIdentity", track.id(), textureView.hashCode());
                        } catch (Exception e) {
                            ReportUtil.appError(ReportUtil.TAG.SETLOCALRENDERVIEW, "code|desc",
                                    RTCErrorCode.UnknownError.getValue(),
                                    e.getMessage());
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    @Override
    public RCRTCSurfaceTextureHelper getTextureHelper() {
        if (null == textureHelper) {
            textureHelper = RCRTCSurfaceTextureHelper.create("TextureHelperThread",
                    RTCEngineImpl.getInstance().getEglBaseContext());
        }
        return textureHelper;
    }

    @Override
    public void writeFrame(VideoFrame frame) {
        // Returns silently, unlike the texture and YUV paths, which log when no observer is set.
        if (mVideoObserver == null) {
            return;
        }
        onFrameCaptured(frame);
    }

    @Override
    public synchronized void writeTexture(int width, int height, int videoTexture, float[] transformMatrix,
                                          int rotation, long timestampNs) {
        if (mVideoObserver == null) {
            FinLog.e(TAG, "videoObserver is null");
            return;
        }
        // Wraps the OES texture without copying pixels. The transform matrix is converted to an
        // Android Matrix, and conversion to I420 runs on the helper's thread.
        VideoFrame.Buffer buffer = new TextureBufferImpl(width, height,
                VideoFrame.TextureBuffer.Type.OES, videoTexture,
                RendererCommon.convertMatrixToAndroidGraphicsMatrix(transformMatrix), textureHelper.getHandler(),
                textureHelper.getYuvConverter(), new Runnable() {
            @Override
            public void run() {

            }
        });
        VideoFrame frame = new VideoFrame(buffer, rotation, timestampNs);
        onFrameCaptured(frame);
    }

    @Override
    public synchronized void writeYuvData(byte[] data, int width, int height, int rotation) {
        if (mVideoObserver == null) {
            FinLog.e(TAG, "videoObserver is null");
            return;
        }
        VideoFrame.Buffer buffer = new NV21Buffer(data, width, height, new Runnable() {
            @Override
            public void run() {

            }
        });
        // The timestamp is taken at write time from elapsedRealtime in milliseconds, so 5000 ms
        // becomes 5,000,000,000 ns; the caller cannot supply its own time.
        long timestampNS =
                TimeUnit.MILLISECONDS.toNanos(SystemClock.elapsedRealtime());
        VideoFrame frame = new VideoFrame(buffer, rotation, timestampNS);
        onFrameCaptured(frame);
    }


    @Override
    public void setVideoConfig(RCRTCVideoStreamConfig config) {
        if (config == null) {
            return;
        }
        // The config must be an RCVideoConfigImpl, because it is cast for logging and any other
        // implementation throws a ClassCastException.
        ReportUtil.libStatus(ReportUtil.TAG.RTCVIDEOCONFIG, "config", ((RCVideoConfigImpl) config).formatLogString());
        videoStreamConfig = config;
    }

    @Override
    public RCRTCVideoStreamConfig getVideoConfig() {
        return videoStreamConfig;
    }

    @Override
    public int getWidth() {
        return videoStreamConfig.getVideoResolution().getWidth();
    }

    @Override
    public int getHeight() {
        return videoStreamConfig.getVideoResolution().getHeight();
    }

    @Override
    public int getMaxBitrate() {
        // The configured rate is scaled by the fps multiplier and truncated by the int cast. For
        // example, a max rate of 1000 with a multiplier of 1.5 gives 1500.
        return (int) (videoStreamConfig.getMaxRate() * getVideoFps().getMultiplier());
    }

    @Override
    public int getMinBitrate() {
        // Uses the same scaling as getMaxBitrate, applied to the configured minimum rate.
        return (int) (videoStreamConfig.getMinRate() * getVideoFps().getMultiplier());
    }

    @Override
    public RCRTCParamsType.RCRTCVideoFps getVideoFps() {
        return videoStreamConfig.getVideoFps();
    }

    @Override
    public boolean isScreencast() {
        return false;
    }

    @Override
    public RCRTCStreamType getStreamType() {
        return mStreamType;
    }

    @Override
    public boolean isPreserved() {
        return false;
    }

    @Override
    public synchronized void start() {
        // Starting only notifies the source; with no source set, start does nothing here.
        if (source != null) {
            source.onStart();
        }
    }

    @Override
    public synchronized void stop() {
        // The base stop runs before the source is told to stop.
        super.stop();
        if (source != null) {
            source.onStop();
        }
    }

    @Override
    public void setVideoFrameListener(IRCRTCVideoOutputFrameListener videoFrameListener) {

    }

    @Override
    public void release() {
        // stream destroyed and, unbinding sinking.
        onUnbindingSink(false);
        super.release();
        // Clearing the observer makes later writes and capturer callbacks no-ops.
        this.mVideoObserver = null;
        if (textureHelper != null) {
            textureHelper.dispose();
        }
        textureHelper = null;
        // Unlike setVideoView, which posts release to the UI thread, the views are released
        // directly on the calling thread here.
        if (mVideoView != null)
            mVideoView.release();
        mVideoView = null;
        if (mTextureView != null)
            mTextureView.release();
        mTextureView = null;
        // The source is disposed after this stream has stopped producing output, and the reference
        // is dropped so start and stop no longer reach it.
        if (source != null) {
            source.onDispose();
        }
        source = null;
    }

    @Override
    public void onCapturerStarted(boolean success) {
        // Reads the observer once into a local so that release nulling the field between the check
        // and the call cannot cause a NullPointerException; the same pattern is used in the two
        // callbacks below.
        CapturerObserver observer = mVideoObserver;
        if (observer != null) {
            observer.onCapturerStarted(success);
        }
    }

    @Override
    public void onCapturerStopped() {
        CapturerObserver observer = mVideoObserver;
        if (observer != null) {
            observer.onCapturerStopped();
        }
    }

    @Override
    public void onFrameCaptured(VideoFrame frame) {
        CapturerObserver observer = mVideoObserver;
        if (observer != null) {
            observer.onFrameCaptured(frame);
        }
    }
}
