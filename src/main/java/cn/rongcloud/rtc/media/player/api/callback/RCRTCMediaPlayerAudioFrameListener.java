package cn.rongcloud.rtc.media.player.api.callback;

import cn.rongcloud.rtc.media.player.api.RCRTCMediaPlayerAudioFrame;

/**
 * 媒体播放器音频帧监听
 */
public abstract class RCRTCMediaPlayerAudioFrameListener {

    /**
     * 音频帧回调
     *
     * @param audioFrame 音频帧
     */
    public abstract void onFrame(RCRTCMediaPlayerAudioFrame audioFrame);
}
