/*
 * Connects a remote video track to one on-screen renderer and to an optional per-frame listener.
 * Swapping the view or the track always follows the same order: detach the sinks from the current
 * track, change the field, then attach again. Attaching is posted to the UI thread. There it
 * initialises the view with the engine's EGL context and adds both the view and the shared
 * frame-forwarding sink to the track. When both view fields are set, only the RCRTCVideoView is
 * attached, while detaching touches both.
 */
package cn.rongcloud.rtc.center.stream;

import cn.rongcloud.rtc.api.callback.IRCRTCVideoInputFrameListener;
import cn.rongcloud.rtc.api.stream.RCRTCTextureView;
import cn.rongcloud.rtc.api.stream.RCRTCVideoInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoView;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCRemoteVideoFrame;
import cn.rongcloud.rtc.base.RCRTCStreamType;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.core.MediaStreamTrack;
import cn.rongcloud.rtc.core.RendererCommon;
import cn.rongcloud.rtc.core.VideoFrame;
import cn.rongcloud.rtc.core.VideoSink;
import cn.rongcloud.rtc.core.VideoTrack;
import cn.rongcloud.rtc.engine.RTCEngineImpl;
import cn.rongcloud.rtc.proxy.message.messagebeans.MediaResourceInfo;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.ReportUtil;
import cn.rongcloud.rtc.utils.RongRTCUtils;
import cn.rongcloud.rtc.webrtc.IRemoteVideoStreamResource;

public class RCVideoInputStreamImpl extends RCInputStreamImpl implements RCRTCVideoInputStream,
    IRemoteVideoStreamResource {

  private static final String TAG_2 = "RCVideoInputStreamImpl";
  private RCRTCVideoView mVideoView;
  /**
   * Starts as TINY; this class only stores and returns the value and never reads it itself.
   */
  private RCRTCStreamType mStreamType = RCRTCStreamType.TINY;
  private RCRTCTextureView mTextureView;
  private IRCRTCVideoInputFrameListener inputFrameListener;
  class SwapFrameSink implements VideoSink {
    @Override
    public void onFrame(VideoFrame videoFrame) {
      // The listener is read once into a local, so a concurrent setVideoFrameListener(null) cannot
      // cause a null call between the check and the call.
      IRCRTCVideoInputFrameListener frameListener = inputFrameListener;
      if (frameListener != null) {
        // A new RCRTCRemoteVideoFrame wrapper is made for every frame, and only when a listener is
        // set.
        frameListener.onFrame(new RCRTCRemoteVideoFrame(videoFrame));
      }
    }
  }

  /**
   * This single instance is added alongside whichever view is attached, so frames reach the
   * listener only while a view is bound to a video track.
   */
  private SwapFrameSink swapFrameSink = new SwapFrameSink();

  public RCVideoInputStreamImpl(String userId, String tag, String streamId,
      String mMsid) {
    super(userId, tag, RCRTCMediaType.VIDEO, streamId, mMsid);
  }

  public RCVideoInputStreamImpl(String userId, String tag, String streamId) {
    super(userId, tag, RCRTCMediaType.VIDEO, streamId, "");
  }

  /**
   * Tag, stream id and msid come from the resource info, and its resource state is applied right
   * after the super constructor.
   */
  public RCVideoInputStreamImpl(String userId, MediaResourceInfo resourcesInfo) {
    super(userId, resourcesInfo.getTag(), RCRTCMediaType.VIDEO,resourcesInfo.getStreamId(),
            resourcesInfo.getUri());
    setResourceState(resourcesInfo.getRCRTCResourceState());
  }

  @Override
  public synchronized void setVideoView(RCRTCVideoView view) {
    ReportUtil.libStatus(ReportUtil.TAG.SETVIDEOVIEW,
        "streamId|view", streamId, RongRTCUtils.getObjectHashCode(view));
    // Passing true posts release() of the old view to the UI thread, so a replaced view does not
    // keep its renderer resources.
    onUnbindingSink(true);
    this.mVideoView = view;
    if (mVideoView != null) {
      mVideoView.setDrawingMode(0);
    }
    onBindingSink();
  }

  @Override
  public void setTrack(MediaStreamTrack value) {
    // Passing false keeps the views alive: the sinks are removed from the old track before
    // super.setTrack replaces it, then re-added to the new one.
    onUnbindingSink(false);
    super.setTrack(value);
    onBindingSink();
  }

  private synchronized void onUnbindingSink(boolean isRelease) {
    ReportUtil.libTask(ReportUtil.TAG.UNBINDINGSINK,
        "streamId|trackId|videoView|textureView",
        streamId, getTrackId(),
        RongRTCUtils.getObjectHashCode(mVideoView),
        RongRTCUtils.getObjectHashCode(mTextureView));
    // Nothing can be detached when there is no track or it is not a VideoTrack, and any queued
    // release is skipped too.
    if (this.track == null) {
      return;
    }

    if (!(this.track instanceof VideoTrack)) {
      return;
    }

    if (mVideoView != null) {
      // The view is captured in a final local because the posted Runnable runs later, when
      // mVideoView may already point to a new view.
      final RCRTCVideoView videoView = mVideoView;
      onRemoveSink(videoView);
      // If both views are set, swapFrameSink is removed twice; the second removal goes through
      // onRemoveSink's exception handling.
      onRemoveSink(swapFrameSink);
      if (isRelease) {
        RTCEngineImpl.getInstance().postUIThread(new Runnable() {
          @Override
          public void run() {
            if (videoView != null) {
              videoView.release();
            }
          }
        });
      }
    }

    if (mTextureView != null) {
      final RCRTCTextureView textureView = mTextureView;
      onRemoveSink(textureView);
      onRemoveSink(swapFrameSink);
      if (isRelease) {
        RTCEngineImpl.getInstance().postUIThread(new Runnable() {
          @Override
          public void run() {
            if (textureView != null) {
              textureView.release();
            }
          }
        });
      }
    }
  }

  private void onRemoveSink(VideoSink sink) {
    // The track is read once into a local, so a concurrent setTrack cannot change it between the
    // null check and the cast.
    MediaStreamTrack track = this.track;
    if (track != null && sink != null) {
      // Removal errors are only printed, so unbinding always goes on to the other view and to the
      // caller's next step.
      try {
        ((VideoTrack) track).removeSink(sink);
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
      } catch (IllegalStateException e) {
        e.printStackTrace();
      }
    } else {
      FinLog.e(TAG_2, "onRemoveSink track or sink is Null");
    }
  }

  /**
   * Runs after a field change, while the object lock is held, but the real attach happens later on
   * the UI thread.
   */
  private synchronized void onBindingSink() {
    if (track == null) {
      return;
    }

    if (!(track instanceof VideoTrack)) {
      return;
    }

    // The video view wins: the texture view branch below is only taken when mVideoView is null.
    if (mVideoView != null) {
      final RCRTCVideoView videoView = mVideoView;
      ReportUtil.appTask(ReportUtil.TAG.SETREMOTERENDERVIEW,
          "trackId|viewIdentity", this.track.id(), mVideoView.hashCode());
      RTCEngineImpl.getInstance().postUIThread(new Runnable() {
        @Override
        public void run() {
          // The track is read again when the Runnable runs, because setTrack or release may have
          // changed it after posting.
          final MediaStreamTrack track = RCVideoInputStreamImpl.this.track;
          if (track != null && videoView != null) {
            videoView.setIsLocal(false);
            // The renderer events forward the first rendered frame and EGL creation failures to
            // the engine, tagged with this stream's user id and tag; resolution changes are
            // ignored.
            videoView.init(RTCEngineImpl.getInstance().getEglBaseContext(),
                new RendererCommon.RendererEvents() {
              @Override
              public void onFirstFrameRendered() {
                RTCEngineImpl.getInstance()
                    .onFirstFrameRendered(getUserId(), getTag());
                RTCEngineImpl.getInstance()
                        .onReportFirstFrame(RCVideoInputStreamImpl.this, RCRTCMediaType.VIDEO);
              }

              @Override
              public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {}

              @Override
              public void onCreateEglFailed(Exception e) {
                RTCEngineImpl.getInstance().onCreateEglFailed(getUserId(), getTag(), e);
              }
            });
            // The view is added before swapFrameSink; if the first add throws, the listener sink
            // is not added either, and the error is reported as UnknownError.
            try {
              ((VideoTrack) track).addSink(videoView);
              ((VideoTrack) track).addSink(swapFrameSink);
              ReportUtil.appRes(ReportUtil.TAG.SETREMOTERENDERVIEW,
                  "trackId|viewIdentity", track.id(), videoView.hashCode());
            } catch (Exception e) {
              ReportUtil.appError(ReportUtil.TAG.SETREMOTERENDERVIEW,
                  "code|desc", RTCErrorCode.UnknownError.getValue(), e.getMessage());
              e.printStackTrace();
            }
          } else {
            ReportUtil.appError(ReportUtil.TAG.SETREMOTERENDERVIEW,
                "code|desc", RTCErrorCode.UnknownError.getValue(),
                "RCRTCVideoView or MediaStreamTrack is Null");
          }
        }
      });
    } else if (mTextureView != null) {
      // Mirrors the video view branch: same init, renderer events, sink order and error reporting,
      // but with the texture view.
      final RCRTCTextureView textureView = mTextureView;
      ReportUtil.appTask(ReportUtil.TAG.SETREMOTERENDERVIEW,
          "trackId|textureIdentity", this.track.id(), mTextureView.hashCode());
      RTCEngineImpl.getInstance().postUIThread(new Runnable() {
        @Override
        public void run() {
          final MediaStreamTrack track = RCVideoInputStreamImpl.this.track;
          if (track != null && textureView != null) {
            textureView.setIsLocal(false);
            textureView.init(RTCEngineImpl.getInstance().getEglBaseContext(),
                new RendererCommon.RendererEvents() {
                  @Override
                  public void onFirstFrameRendered() {
                    RTCEngineImpl.getInstance()
                        .onFirstFrameRendered(getUserId(), getTag());
                    RTCEngineImpl.getInstance()
                            .onReportFirstFrame(RCVideoInputStreamImpl.this, RCRTCMediaType.VIDEO);
                  }

                  @Override
                  public void onFrameResolutionChanged(int videoWidth,
                                                       int videoHeight, int rotation) {
                  }

                  @Override
                  public void onCreateEglFailed(Exception e) {
                    RTCEngineImpl.getInstance().onCreateEglFailed(getUserId(), getTag(), e);
                  }
                });
            try {
              ((VideoTrack) track).addSink(textureView);
              ((VideoTrack) track).addSink(swapFrameSink);
              ReportUtil.appRes(ReportUtil.TAG.SETREMOTERENDERVIEW,
                  "trackId|viewIdentity", track.id(), textureView.hashCode());
            } catch (Exception e) {
              ReportUtil.appError(ReportUtil.TAG.SETREMOTERENDERVIEW,
                  "code|desc", RTCErrorCode.UnknownError.getValue(), e.getMessage());
              e.printStackTrace();
            }
          } else {
            ReportUtil.appError(ReportUtil.TAG.SETREMOTERENDERVIEW,
                "code|desc", RTCErrorCode.UnknownError.getValue(),
                "RCRTCTextureView or MediaStreamTrack is Null");
          }
        }
      });
    }
  }

  @Override
  public synchronized RCRTCVideoView getVideoView() {
    return mVideoView;
  }

  @Override
  public void setTextureView(RCRTCTextureView textureView) {
    // The same unbind, swap and rebind order as setVideoView. A texture view set while a video
    // view exists is stored but not attached.
    ReportUtil.libStatus(ReportUtil.TAG.SETTEXTUREVIEW,
        "streamId|view", streamId, RongRTCUtils.getObjectHashCode(textureView));
    onUnbindingSink(true);
    this.mTextureView = textureView;
    onBindingSink();
  }

  @Override
  public RCRTCTextureView getTextureView() {
    return mTextureView;
  }

  @Override
  public void setStreamType(RCRTCStreamType streamType) {
    // Only stored here; changing it does not rebind anything.
    this.mStreamType = streamType;
  }

  @Override
  public RCRTCStreamType getStreamType() {
    return mStreamType;
  }

  @Override
  public void setVideoFrameListener(IRCRTCVideoInputFrameListener listener) {
    // Takes effect on the next frame, with no rebinding needed; null stops forwarding.
    this.inputFrameListener = listener;
  }

  /**
   * 资源释放
   */
  @Override
  public void release() {
    // The unbind here posts no release. The views are instead released directly on the calling
    // thread below and then cleared, so later calls see no bound view.
    onUnbindingSink(false);
    super.release();
    if (mVideoView != null) {
      mVideoView.release();
    }
    mVideoView = null;
    if (mTextureView != null) {
      mTextureView.release();
    }
    mTextureView = null;
  }
}
