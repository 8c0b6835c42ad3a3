/*
 * Immutable join options built by a Builder. Defaults are a MEETING room, the BROADCASTER role and
 * no audio or video encryption. The setters for type and role ignore null, so a built config never
 * holds null for either. build copies the builder's current values, so later builder changes do
 * not affect configs already built.
 */
package cn.rongcloud.rtc.api;

import cn.rongcloud.rtc.base.RCRTCLiveRole;
import cn.rongcloud.rtc.base.RCRTCRoomType;

/**
 * 加入房间的配置：房间类型、直播角色、音视频加密
 */
public class RCRTCRoomConfig {

    private final RCRTCRoomType roomType;
    private final RCRTCLiveRole liveRole;
    private final boolean audioEncryptionEnable;
    private final boolean videoEncryptionEnable;

    /**
     * Copies field by field, so one builder can produce several independent configs.
     */
    private RCRTCRoomConfig(Builder builder) {
        this.roomType = builder.roomType;
        this.liveRole = builder.liveRole;
        this.audioEncryptionEnable = builder.audioEncryptionEnable;
        this.videoEncryptionEnable = builder.videoEncryptionEnable;
    }

    public RCRTCRoomType getRoomType() {
        return roomType;
    }

    public RCRTCLiveRole getLiveRole() {
        return liveRole;
    }

    public boolean isAudioEncryptionEnable() {
        return audioEncryptionEnable;
    }

    public boolean isVideoEncryptionEnable() {
        return videoEncryptionEnable;
    }

    public static class Builder {
        /**
         * Used when the caller sets nothing, as the example app's joinRoom does.
         */
        private RCRTCRoomType roomType = RCRTCRoomType.MEETING;
        private RCRTCLiveRole liveRole = RCRTCLiveRole.BROADCASTER;
        private boolean audioEncryptionEnable = false;
        private boolean videoEncryptionEnable = false;

        private Builder() {
        }

        public static Builder create() {
            return new Builder();
        }

        /**
         * null 时保持默认的 MEETING
         */
        public Builder setRoomType(RCRTCRoomType roomType) {
            if (roomType != null) {
                this.roomType = roomType;
            }
            return this;
        }

        /**
         * 直播房间的角色，主播或观众
         */
        public Builder setLiveRole(RCRTCLiveRole liveRole) {
            // A null role keeps the previous value, which is BROADCASTER unless it was changed
            // before.
            if (liveRole != null) {
                this.liveRole = liveRole;
            }
            return this;
        }

        /**
         * Encryption flags accept any value; there is no null case for primitives.
         */
        public Builder enableAudioEncryption(boolean enable) {
            this.audioEncryptionEnable = enable;
            return this;
        }

        public Builder enableVideoEncryption(boolean enable) {
            this.videoEncryptionEnable = enable;
            return this;
        }

        public RCRTCRoomConfig build() {
            return new RCRTCRoomConfig(this);
        }
    }
}
