/*
 * Both live types share room type 2 and differ only in media type, so LIVE_AUDIO maps to the pair
 * 2 and 1.
 */
package cn.rongcloud.rtc.base;

/**
 * 房间类型。roomType：0 会议，2 直播；mediaType（直播类型）：0 音视频，1 纯音频
 */
public enum RCRTCRoomType {
    MEETING(0, 0),
    LIVE_AUDIO_VIDEO(2, 0),
    LIVE_AUDIO(2, 1);

    private final int roomType;
    private final int mediaType;

    RCRTCRoomType(int roomType, int mediaType) {
        this.roomType = roomType;
        this.mediaType = mediaType;
    }

    public int getRoomType() {
        return roomType;
    }

    public int getMediaType() {
        return mediaType;
    }
}
