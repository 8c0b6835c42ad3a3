/*
 * Remote video input stream that is always built with an empty media URL and ResourceState.NORMAL,
 * and that keeps its own lifecycle state. Display toggling, release and the INIT teardown of the
 * view behave as in RongRTCAVInputStream, but there is no simulcast setting.
 */
package cn.rongcloud.rtc.stream.remote;

import cn.rongcloud.rtc.engine.view.RongRTCVideoView;
import cn.rongcloud.rtc.stream.MediaType;
import cn.rongcloud.rtc.stream.ResourceState;
import cn.rongcloud.rtc.stream.RongRTCAVInputStreamState;

public class RongRTCLiveAVInputStream extends RongRTCVideoInputStream {
    private static final String TAG = "RongRTCAVInputStream";
    private RongRTCAVInputStreamState inputStreamState = RongRTCAVInputStreamState.INIT;

    public RongRTCLiveAVInputStream(String id, MediaType streamType, String tag, String userId) {
        // The caller supplies no URL or resource state, so fixed values are passed up.
        super(id, streamType, "", tag, userId, ResourceState.NORMAL);
    }

    public RongRTCVideoView getRongRTCVideoView() {
        return rongRTCVideoView;
    }

    public void setVideoDisplayRenderer(final boolean isDisplay) {
        if (rongRTCVideoView != null) {
            rongRTCVideoView.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the task, since a state change to INIT can null the
                    // view before the posted task runs.
                    if (rongRTCVideoView != null) {
                        rongRTCVideoView.setAllowRenderer(isDisplay);
                        rongRTCVideoView.clearScreen();
                    }
                }
            });
        }
    }

    @Override
    public void release() {
        super.release();
        // The base release removes the sink and listener; the view is released here but the
        // reference is kept.
        if (rongRTCVideoView != null) {
            rongRTCVideoView.release();
        }
    }

    public RongRTCAVInputStreamState getAVInputStreamState() {
        return inputStreamState;
    }

    public void setAVInputStreamState(RongRTCAVInputStreamState avInputStreamState) {
        this.inputStreamState = avInputStreamState;
        // Returning to INIT releases the view and clears the field; other states keep it.
        if (inputStreamState == RongRTCAVInputStreamState.INIT && rongRTCVideoView != null) {
            rongRTCVideoView.release();
            rongRTCVideoView = null;
        }

    }

}
