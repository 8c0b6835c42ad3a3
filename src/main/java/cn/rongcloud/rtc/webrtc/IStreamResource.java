package cn.rongcloud.rtc.webrtc;

import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCResourceState;
import cn.rongcloud.rtc.core.MediaStreamTrack;

/**
 * A stream as the connection layer sees it: ids, media type, state and its media track.
 */
public interface IStreamResource {
    String getStreamId();

    RCRTCMediaType getMediaType();

    String getUri();

    String getTag();

    RCRTCResourceState getResourceState();

    boolean isMute();

    void mute(boolean mute);

    MediaStreamTrack getTrack();

    void setTrack(MediaStreamTrack track);
}
