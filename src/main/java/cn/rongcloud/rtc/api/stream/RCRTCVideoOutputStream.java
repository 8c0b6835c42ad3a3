/*
 * Local video stream whose preview goes to a video view or texture view and whose encoding follows
 * the config. Frames can come from a custom source and pass through a frame listener, and
 * getStreamType reports the stream's type.
 */
package cn.rongcloud.rtc.api.stream;

import cn.rongcloud.rtc.api.callback.IRCRTCVideoOutputFrameListener;
import cn.rongcloud.rtc.api.callback.IRCRTCVideoSource;
import cn.rongcloud.rtc.base.RCRTCStreamType;

/**
 * 本地视频流
 */
public interface RCRTCVideoOutputStream extends RCRTCOutputStream {

    void setVideoView(RCRTCVideoView videoView);

    RCRTCVideoView getVideoView();

    void setTextureView(RCRTCTextureView textureView);

    void setVideoConfig(RCRTCVideoStreamConfig config);

    RCRTCVideoStreamConfig getVideoConfig();

    /**
     * 设置自定义视频源
     */
    void setSource(IRCRTCVideoSource source);

    void setVideoFrameListener(IRCRTCVideoOutputFrameListener listener);

    RCRTCStreamType getStreamType();
}
