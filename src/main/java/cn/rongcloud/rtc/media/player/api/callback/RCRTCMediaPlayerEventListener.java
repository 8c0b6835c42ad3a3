package cn.rongcloud.rtc.media.player.api.callback;

import cn.rongcloud.rtc.media.player.api.IRCRTCMediaPlayer;
import cn.rongcloud.rtc.media.player.api.RCRTCMediaPlayerError;
import cn.rongcloud.rtc.media.player.api.RCRTCMediaPlayerState;

/**
 * 媒体事件监听
 */
public abstract class RCRTCMediaPlayerEventListener {

    /**
     * 播放器状态改变回调
     *
     * @param facade 实例
     * @param state  播放器状态
     * @param error  触发的错误
     * @see RCRTCMediaPlayerState
     */
    public abstract void onPlayerStateChanged(IRCRTCMediaPlayer facade, RCRTCMediaPlayerState state, RCRTCMediaPlayerError error);

    /**
     * video stream resolution changed callback
     *
     * @param facade 实例
     * @param width  视频宽
     * @param height 视频高
     */
    public abstract void onVideoSizeChanged(IRCRTCMediaPlayer facade, int width, int height);

    /**
     * video available callback
     *
     * @param facade 实例
     * @param width  视频宽
     * @param height 视频高
     */
    public abstract void onFirstVideoFrame(IRCRTCMediaPlayer facade, int width, int height);

    /**
     * audio available callback
     *
     * @param facade 实例
     */
    public abstract void onFirstAudioFrame(IRCRTCMediaPlayer facade);

    /**
     * sei data received callback
     *
     * @param facade 实例
     * @param sei    附加信息
     */
    public abstract void onReceiveSEI(IRCRTCMediaPlayer facade, String sei);
}
