/*
 * Each constant pairs a media type code with a simulcast code. Only AUDIO_VIDEO_TINY asks for the
 * small layer, and AUDIO alone carries -1.
 */
package cn.rongcloud.rtc.base;

/**
 * 订阅直播流的类型。mediaType：0 音频，1 视频，2 音视频；simulcast：1 大流，2 小流，-1 不区分
 */
public enum RCRTCAVStreamType {
    AUDIO(0, -1),
    VIDEO(1, 1),
    AUDIO_VIDEO(2, 1),
    AUDIO_VIDEO_TINY(2, 2);

    private final int mediaType;
    private final int simulcast;

    RCRTCAVStreamType(int mediaType, int simulcast) {
        this.mediaType = mediaType;
        this.simulcast = simulcast;
    }

    public int getMediaType() {
        return mediaType;
    }

    public int getSimulcast() {
        return simulcast;
    }
}
