/*
 * Groups the enums that configure audio, video and kick reasons. Most of them map each constant to
 * an int or float that a getter returns.
 */
package cn.rongcloud.rtc.base;

/**
 * 参数类型
 */
public class RCRTCParamsType {

    /**
     * 音频场景
     */
    public enum AudioScenario {
        DEFAULT(0),
        MUSIC_CLASSROOM(1),
        MUSIC_CHATROOM(2);

        private final int value;

        AudioScenario(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 音频码率（kbps）
     */
    public enum AudioQuality {
        /**
         * Each step doubles the bitrate: 32, then 64, then 128.
         */
        SPEECH(32),
        MUSIC(64),
        MUSIC_HIGH(128);

        private final int bitrate;

        AudioQuality(int bitrate) {
            this.bitrate = bitrate;
        }

        public int getBitrate() {
            return bitrate;
        }
    }

    /**
     * 回声消除模式
     */
    public enum AECMode {
        /**
         * Carries no code of its own, so any mapping to a number can rely only on the name or the
         * ordinal.
         */
        AEC_MODE0,
        AEC_MODE1,
        AEC_MODE2
    }

    /**
     * 降噪模式
     */
    public enum NSMode {
        /**
         * Each value equals the constant's ordinal, so reordering the constants would break that
         * match.
         */
        NS_MODE0(0),
        NS_MODE1(1),
        NS_MODE2(2),
        NS_MODE3(3);

        private final int value;

        NSMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 降噪等级
     */
    public enum NSLevel {
        /**
         * As with NSMode, each value equals the ordinal, running from NS_LOW at 0 to NS_VERYHIGH
         * at 3.
         */
        NS_LOW(0),
        NS_MODERATE(1),
        NS_HIGH(2),
        NS_VERYHIGH(3);

        private final int value;

        NSLevel(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 被踢出房间的原因
     */
    public enum RCRTCKickedReason {
        /**
         * Delivered to the app through IRCRTCEngineEventListener.onKicked.
         */
        SERVER,
        IM_LOGOUT,
        OTHER_CLIENT_LOGIN
    }

    /**
     * 帧率及其码率倍数
     */
    public enum RCRTCVideoFps {
        /**
         * The two lower rates keep a multiplier of 1.0, and the two higher rates use 1.5.
         */
        Fps_10(10, 1.0f),
        Fps_15(15, 1.0f),
        Fps_24(24, 1.5f),
        Fps_30(30, 1.5f);

        private final int fps;
        private final float multiplier;

        RCRTCVideoFps(int fps, float multiplier) {
            this.fps = fps;
            this.multiplier = multiplier;
        }

        public int getFps() {
            return fps;
        }

        public float getMultiplier() {
            return multiplier;
        }
    }

    /**
     * 分辨率（宽x高）及码率范围（kbps）
     */
    public enum RCRTCVideoResolution {
        /**
         * In every row the first number, stored as width, is no larger than the second, and rows
         * run from the smallest frame to the largest. For example, RESOLUTION_360_640 gives width
         * 360, height 640 and a bitrate range of 180 to 800 kbps.
         */
        RESOLUTION_144_176(144, 176, 80, 150),
        RESOLUTION_144_256(144, 256, 120, 240),
        RESOLUTION_180_180(180, 180, 80, 200),
        RESOLUTION_180_240(180, 240, 120, 320),
        RESOLUTION_180_320(180, 320, 120, 280),
        RESOLUTION_240_240(240, 240, 120, 280),
        RESOLUTION_240_320(240, 320, 120, 400),
        RESOLUTION_360_360(360, 360, 150, 600),
        RESOLUTION_360_480(360, 480, 150, 650),
        RESOLUTION_360_640(360, 640, 180, 800),
        RESOLUTION_480_480(480, 480, 180, 800),
        RESOLUTION_480_640(480, 640, 200, 900),
        RESOLUTION_480_720(480, 720, 200, 1000),
        RESOLUTION_480_848(480, 848, 200, 1000),
        RESOLUTION_720_960(720, 960, 250, 1800),
        RESOLUTION_720_1280(720, 1280, 250, 2200),
        RESOLUTION_1080_1920(1080, 1920, 400, 4000);

        private final int width;
        private final int height;
        private final int minBitRate;
        private final int maxBitRate;

        RCRTCVideoResolution(int width, int height, int minBitRate, int maxBitRate) {
            this.width = width;
            this.height = height;
            this.minBitRate = minBitRate;
            this.maxBitRate = maxBitRate;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getMinBitRate() {
            return minBitRate;
        }

        public int getMaxBitRate() {
            return maxBitRate;
        }
    }
}
