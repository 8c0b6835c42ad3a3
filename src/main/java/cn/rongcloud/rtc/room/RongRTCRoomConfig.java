/*
 * Holds the settings a room is created with, built through the nested Builder. The Builder starts
 * from a NORMAL room and AUDIO_VIDEO live type, its setters chain, and build copies the current
 * values into a new config that offers only getters. A Builder can be reused, since later setter
 * calls do not change configs it has already built. Each enum carries an int code that value()
 * returns: NORMAL 0, LIVE 2, AUDIO_VIDEO 0, AUDIO 1.
 */
package cn.rongcloud.rtc.room;

public class RongRTCRoomConfig {
    private RoomType roomType;
    private LiveType liveType;

    /**
     * Private, so a config can only be obtained through Builder.build.
     */
    private RongRTCRoomConfig(Builder builder) {
        this.roomType = builder.roomType;
        this.liveType = builder.liveType;
    }

    public static class Builder {
        private RoomType roomType = RoomType.NORMAL;
        private LiveType liveType = LiveType.AUDIO_VIDEO;

        /**
         * Stores the argument as given, null included.
         */
        public Builder setRoomType(RoomType roomType) {
            this.roomType = roomType;
            return this;
        }

        public Builder setLiveType(LiveType liveType) {
            this.liveType = liveType;
            return this;
        }

        public RongRTCRoomConfig build() {
            return new RongRTCRoomConfig(this);
        }
    }

    public RoomType getRoomType() {
        return roomType;
    }

    public LiveType getLiveType() {
        return liveType;
    }

    public enum RoomType {
        NORMAL(0),
        /**
         * The codes are 0 and 2, so value() and ordinal() differ for LIVE (2 against 1).
         */
        LIVE(2);

        RoomType(int roomType) {
            this.roomType = roomType;
        }

        private int roomType;

        public int value() {
            return this.roomType;
        }
    }

    /**
     * 直播类型：音视频或纯音频
     */
    public enum LiveType {
        AUDIO_VIDEO(0),
        AUDIO(1);

        LiveType(int type) {
            this.type = type;
        }

        private int type;

        /**
         * Returns the type code; callers should use it rather than ordinal().
         */
        public int value() {
            return this.type;
        }
    }
}
