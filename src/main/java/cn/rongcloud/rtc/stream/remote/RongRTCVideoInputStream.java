/*
 * Package-private base for remote video streams, tying together a VideoTrack, an optional
 * RongRTCVideoView and an optional frame listener. The view and the track can be set in either
 * order: whichever setter runs while the other is present asks the shared RongRTCVideoViewManager
 * to render. Each track gets one VideoSink that forwards frames to the listener; the sink is taken
 * off the old track when the track changes and removed on release.
 */
package cn.rongcloud.rtc.stream.remote;

import cn.rongcloud.rtc.core.VideoFrame;
import cn.rongcloud.rtc.core.VideoSink;
import cn.rongcloud.rtc.core.VideoTrack;
import cn.rongcloud.rtc.engine.view.RongRTCVideoView;
import cn.rongcloud.rtc.engine.view.RongRTCVideoViewManager;
import cn.rongcloud.rtc.events.IRemoteVideoFrameListener;
import cn.rongcloud.rtc.events.RTCRemoteVideoFrame;
import cn.rongcloud.rtc.stream.MediaType;
import cn.rongcloud.rtc.stream.ResourceState;
import cn.rongcloud.rtc.stream.RongRTCStream;
import cn.rongcloud.rtc.utils.FinLog;

class RongRTCVideoInputStream extends RongRTCStream {
    private static final String TAG = "RongRTCVideoInputStream";
    /**
     * Protected so subclasses can release it and set it to null.
     */
    protected RongRTCVideoView rongRTCVideoView;
    protected VideoTrack videoTrack;
    /**
     * Frames arriving while this is null are dropped in onFrame.
     */
    private IRemoteVideoFrameListener mRemoteVideoFrameListener;
    /**
     * The sink currently added to videoTrack; null whenever no track is set.
     */
    private VideoSink videoSink;

    public RongRTCVideoInputStream(String mediaId, MediaType mediaType) {
        super(mediaId, mediaType);
    }

    public RongRTCVideoInputStream() {
    }

    public RongRTCVideoInputStream(String mediaId, MediaType mediaType, String mediaurl) {
        super(mediaId, mediaType, mediaurl);
    }

    public RongRTCVideoInputStream(String mediaId, MediaType mediaType, String mediaurl, String tag, String user, ResourceState resourceState) {
        super(mediaId, mediaType, mediaurl, tag, user, resourceState);
    }

    public void setRongRTCVideoView(RongRTCVideoView rongRTCVideoView) {
        FinLog.i(TAG, "setRongRTCVideoView()  userID : " + getUserId() + " , tag: " + getTag());
        this.rongRTCVideoView = rongRTCVideoView;
        // Without a track there is nothing to render yet; setRongRTCVideoTrack renders once the
        // track arrives.
        if (videoTrack != null) {
            RongRTCVideoViewManager.getInstance().renderRemoteVideoView(videoTrack, this.rongRTCVideoView, getUserId(), getTag());
        }
    }

    public void setRongRTCVideoTrack(VideoTrack videoTrack) {
        FinLog.i(TAG, "setRongRTCVideoTrack()  userID : " + getUserId() + " , tag: " + getTag());
        // Detach from the previous track first so it stops feeding this stream after the swap.
        if (this.videoTrack != null && videoSink != null) {
            this.videoTrack.removeSink(videoSink);
        }
        videoSink = null;
        this.videoTrack = videoTrack;
        if (this.videoTrack != null) {
            // A single sink is kept and moved to the current track; frames reach the listener
            // through onFrame.
            videoSink = new VideoSink() {
                @Override
                public void onFrame(VideoFrame videoFrame) {
                    RongRTCVideoInputStream.this.onFrame(videoFrame);
                }
            };
            this.videoTrack.addSink(videoSink);
        }

        // Runs even when the new track is null, so the manager is then called with a null track.
        if (rongRTCVideoView != null) {
            RongRTCVideoViewManager.getInstance().renderRemoteVideoView(videoTrack, rongRTCVideoView, getUserId(), getTag());
        }
    }

    private void onFrame(VideoFrame videoFrame) {
        if (null == mRemoteVideoFrameListener) {
            return;
        }
        // Each frame is wrapped in a new RTCRemoteVideoFrame before it reaches the listener.
        mRemoteVideoFrameListener.onFrame(this, new RTCRemoteVideoFrame(videoFrame));
    }

    @Override
    protected void release() {
        super.release();
        // videoTrack and the view stay set; only the sink link and the listener are cleared.
        if (videoTrack != null && videoSink != null) {
            videoTrack.removeSink(videoSink);
        }
        videoSink = null;
        mRemoteVideoFrameListener = null;
    }

    public IRemoteVideoFrameListener getRemoteVideoFrameListener() {
        return mRemoteVideoFrameListener;
    }

    public void setRemoteVideoFrameListener(IRemoteVideoFrameListener remoteVideoFrameListener) {
        this.mRemoteVideoFrameListener = remoteVideoFrameListener;
    }
}
