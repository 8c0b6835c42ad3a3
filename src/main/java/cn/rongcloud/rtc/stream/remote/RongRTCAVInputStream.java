/*
 * Remote audio/video stream built on the video input stream base, adding a simulcast string and a
 * lifecycle state. The state setter also manages the inherited video view: moving back to INIT
 * releases the view and drops the reference, so rendering again needs a new setRongRTCVideoView
 * call. Display toggling is queued on the view with post rather than applied at once.
 */
package cn.rongcloud.rtc.stream.remote;

import cn.rongcloud.rtc.engine.view.RongRTCVideoView;
import cn.rongcloud.rtc.stream.MediaType;
import cn.rongcloud.rtc.stream.ResourceState;
import cn.rongcloud.rtc.stream.RongRTCAVInputStreamState;

public class RongRTCAVInputStream extends RongRTCVideoInputStream {
    private static final String TAG = "RongRTCAVInputStream";
    private RongRTCAVInputStreamState inputStreamState = RongRTCAVInputStreamState.INIT;
    /**
     * Starts as the string "2" until setSimulcast replaces it; nothing here checks the value.
     */
    private String simulcast = "2";

    public RongRTCAVInputStream(String mediaId, MediaType mediaType, String mediaurl, String tag, String user, ResourceState resourceState) {
        super(mediaId, mediaType, mediaurl, tag, user, resourceState);
    }


    public RongRTCVideoView getRongRTCVideoView() {
        return rongRTCVideoView;
    }

    public void setVideoDisplayRenderer(final boolean isDisplay) {
        if (rongRTCVideoView != null) {
            rongRTCVideoView.post(new Runnable() {
                @Override
                public void run() {
                    // The field is read again when the task runs, because
                    // setAVInputStreamState(INIT) may have nulled it after the post was queued.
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
        // The base release only detaches the frame sink and listener, so the view is released
        // here; the field itself is left set.
        if (rongRTCVideoView != null) {
            rongRTCVideoView.release();
        }
    }

    public String getSimulcast() {
        return simulcast;
    }

    public void setSimulcast(String simulcast) {
        this.simulcast = simulcast;
    }

    public RongRTCAVInputStreamState getAVInputStreamState() {
        return inputStreamState;
    }

    public void setAVInputStreamState(RongRTCAVInputStreamState avInputStreamState) {
        this.inputStreamState = avInputStreamState;
        // Only INIT tears the view down; any other state leaves it attached and rendering.
        if (inputStreamState == RongRTCAVInputStreamState.INIT && rongRTCVideoView != null) {
            rongRTCVideoView.release();
            rongRTCVideoView = null;
        }

    }
}
