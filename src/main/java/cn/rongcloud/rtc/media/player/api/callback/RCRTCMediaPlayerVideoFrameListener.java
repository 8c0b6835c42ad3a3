package cn.rongcloud.rtc.media.player.api.callback;

import cn.rongcloud.rtc.media.player.api.RCRTCMediaPlayerVideoFrame;

/**
 * 媒体播放器视频帧监听
 */
public abstract class RCRTCMediaPlayerVideoFrameListener {

    /**
     * 视频帧回调
     *
     * @param videoFrame 视频帧
     */
    public abstract void onFrame(RCRTCMediaPlayerVideoFrame videoFrame);
}
