/*
 * Maps the integer stream-type codes 0, 1 and 2 to enum constants.
 */
package cn.rongcloud.rtc.media.player.api;

/**
 * 当前流类型
 */
public enum RCRTCMediaPlayerStreamType {
    /**
     * Unknown
     */
    UNKNOWN(0),
    /**
     * Audio
     */
    AUDIO(1),
    /**
     * Video
     */
    VIDEO(2);

    public int index;

    RCRTCMediaPlayerStreamType(int value) {
        index = value;
    }

    /**
     * Scans values() in order; any code other than 1 or 2, for example 5, ends at UNKNOWN, just as
     * 0 does.
     */
    public static RCRTCMediaPlayerStreamType getMediaType(int type) {
        for (RCRTCMediaPlayerStreamType mediaPlayerStreamType : RCRTCMediaPlayerStreamType.values()) {
            if (type == mediaPlayerStreamType.index) {
                return mediaPlayerStreamType;
            }
        }
        return UNKNOWN;
    }
}
