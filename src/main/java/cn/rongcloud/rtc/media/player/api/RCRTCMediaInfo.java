package cn.rongcloud.rtc.media.player.api;

/**
 * One entry per stream from getStreamInfo(). Getters that do not fit this entry's stream type
 * return -1, so check getStreamType() first and never treat -1 as a real rate or size.
 */
public abstract class RCRTCMediaInfo {

    /**
     * 获取当前流类型（区分 video 或 audio）
     *
     * @return 返回流类型
     * @see RCRTCMediaPlayerStreamType
     */
    public abstract RCRTCMediaPlayerStreamType getStreamType();

    /**
     * AUDIO: 获取采样率, VIDEO:该值无意义为 -1
     */
    public abstract int getAudioSampleRate();

    /**
     * AUDIO: 获取声道数, VIDEO:该值无意义为 -1
     */
    public abstract long getAudioChannels();

    /**
     * AUDIO: 获取音频码率, VIDEO:该值无意义为 -1
     */
    public abstract long getAudioBitRate();

    /**
     * VIDEO: 获取帧率, AUDIO:该值无意义为 -1
     */
    public abstract int getVideoFrameRate();

    /**
     * Video: 获取视频码率, AUDIO:该值无意义为 -1
     */
    public abstract long getVideoBitRate();

    /**
     * Video: 获取视频宽度, AUDIO:该值无意义为 -1
     */
    public abstract int getVideoWidth();

    /**
     * Video: 获取视频高度, AUDIO:该值无意义为 -1
     */
    public abstract int getVideoHeight();
}
