/*
 * Presents media-player input as an RCRTCVideoStream with a fixed identity: APPLICATION media
 * type, CDN stream type and a constant tag. Every other getter returns null or false, and the
 * setters and mute ignore their arguments.
 */
package cn.rongcloud.rtc.media.player.impl;

import cn.rongcloud.rtc.api.RCRTCVideoStream;
import cn.rongcloud.rtc.api.callback.RCRTCVideoStreamEventListener;
import cn.rongcloud.rtc.api.stream.view.RCRTCBaseView;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCResourceState;
import cn.rongcloud.rtc.base.RCRTCStream;

public final class RCRTCMediaPlayerInputStream implements RCRTCVideoStream {
    /**
     * The constant returned by getTag for every instance.
     */
    private static final String TAG = "RongCloudMediaPlayer";

    @Override
    public void setVideoView(RCRTCBaseView baseView) {

    }

    @Override
    public void setStreamEventListener(RCRTCVideoStreamEventListener streamEventListener) {

    }

    @Override
    public RCRTCVideoStreamEventListener getStreamEventListener() {
        // No listener or view is stored, so these getters return null whatever was passed to the
        // matching setters.
        return null;
    }

    @Override
    public RCRTCBaseView getVideoView() {
        return null;
    }

    @Override
    public String getStreamId() {
        return null;
    }

    @Override
    public RCRTCMediaType getMediaType() {
        // APPLICATION is fixed for all instances, whatever media is played.
        return RCRTCMediaType.APPLICATION;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public RCRTCResourceState getResourceState() {
        return null;
    }

    @Override
    public void mute(boolean mute) {

    }

    @Override
    public boolean isMute() {
        // mute ignores its argument, so this always returns false.
        return false;
    }

    @Override
    public RCRTCStream.RCRTCType getType() {
        // Always reports the CDN type.
        return RCRTCStream.RCRTCType.CDN;
    }

    @Override
    public String getUserId() {
        return null;
    }
}
