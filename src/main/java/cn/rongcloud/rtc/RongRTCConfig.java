/*
 * Defines the value sets for RTC media settings and a builder that writes those settings into a
 * shared local configuration. The nested enums pair each option with an int code or with numbers.
 * They offer lookups that turn raw ints or profile labels back into constants, and most lookups
 * fall back to a default rather than failing. Builder fetches an IRongConfigLocalAdapter from the
 * CenterManager singleton when it is constructed, and its setters forward values to it at once, so
 * a later call overwrites an earlier one for the same key. build() only creates an object that
 * reads width, height and fps back from the center config.
 */
package cn.rongcloud.rtc;

import android.media.MediaRecorder;
import android.text.TextUtils;

import cn.rongcloud.rtc.config.IRongConfigLocalAdapter;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.ReportUtil;
import cn.rongcloud.rtc.utils.RongRTCUtils;

import java.util.Map;

/**
 * 该类用于设置 RTC 相关属性。
 */
public class RongRTCConfig {
    /**
     * Log tag shared by the nested enums' lookup methods when a value cannot be matched.
     */
    private static final String TAG_2 = "RongRTCConfig";

    /**
     * Codec choice with an int code (VP8 is 0, H264 is 1), read through getVideoCodec.
     */
    public enum RongRTCVideoCodecs {
        VP8(0), H264(1);
        private int val;

        RongRTCVideoCodecs(int val) {
            this.val = val;
        }

        public int getVideoCodec() {
            return val;
        }
    }

    /**
     * Room kind with an int code (NORMAL is 0, LIVE is 1), read through getRoomType.
     */
    public enum RoomType {
        NORMAL(0),
        LIVE(1);

        private int roomType;

        RoomType(int roomType) {
            this.roomType = roomType;

        }

        public int getRoomType() {
            return roomType;
        }
    }

    /**
     * Fixed video presets of (first dimension, second dimension, fps, label). The first number is
     * the smaller side, so 144P_15f_2 is 144 by 176. Some labels do not match their numbers:
     * 360P_*_1 stores 368 but is labelled 360x480, and 1080P stores 1088 but is labelled
     * 1080x1920. setVideoProfile depends on those labels when the numbers have no exact
     * resolution.
     */
    @Deprecated
    public enum RongRTCVideoProfile {
        RONGRTC_VIDEO_PROFILE_INVALID(0, 0, 0, ""),
        RONGRTC_VIDEO_PROFILE_144P_15f_2(144, 176, 15, "VD_144x176_15f"),
        RONGRTC_VIDEO_PROFILE_144P_24f_2(144, 176, 24, "VD_144x176_24f"),
        RONGRTC_VIDEO_PROFILE_144P_30f_2(144, 176, 30, "VD_144x176_30f"),
        RONGRTC_VIDEO_PROFILE_144P_15f(144, 256, 15, "VD_144x256_15f"),
        RONGRTC_VIDEO_PROFILE_144P_24f(144, 256, 24, "VD_144x256_24f"),
        RONGRTC_VIDEO_PROFILE_144P_30f(144, 256, 30, "VD_144x256_30f"),
        RONGRTC_VIDEO_PROFILE_240P_15f_1(240, 240, 15, "VD_240x240_15f"),
        RONGRTC_VIDEO_PROFILE_240P_24f_1(240, 240, 24, "VD_240x240_24f"),
        RONGRTC_VIDEO_PROFILE_240P_30f_1(240, 240, 30, "VD_240x240_30f"),
        RONGRTC_VIDEO_PROFILE_240P_15f(240, 320, 15, "VD_240x320_15f"),
        RONGRTC_VIDEO_PROFILE_240P_24f(240, 320, 24, "VD_240x320_24f"),
        RONGRTC_VIDEO_PROFILE_240P_30f(240, 320, 30, "VD_240x320_30f"),
        RONGRTC_VIDEO_PROFILE_360P_15f_1(368, 480, 15, "VD_360x480_15f"),
        RONGRTC_VIDEO_PROFILE_360P_24f_1(368, 480, 24, "VD_360x480_24f"),
        RONGRTC_VIDEO_PROFILE_360P_30f_1(368, 480, 30, "VD_360x480_30f"),
        RONGRTC_VIDEO_PROFILE_360P_15f_3(360, 640, 15, "VD_360x640_15f"),
        RONGRTC_VIDEO_PROFILE_360P_24f_3(360, 640, 24, "VD_360x640_24f"),
        RONGRTC_VIDEO_PROFILE_360P_30f_3(360, 640, 30, "VD_360x640_30f"),
        RONGRTC_VIDEO_PROFILE_360P_15f_2(368, 640, 15, "VD_368x640_15f"),
        RONGRTC_VIDEO_PROFILE_360P_24f_2(368, 640, 24, "VD_368x640_24f"),
        RONGRTC_VIDEO_PROFILE_360P_30f_2(368, 640, 30, "VD_368x640_30f"),
        RONGRTC_VIDEO_PROFILE_480P_15f_1(480, 640, 15, "VD_480x640_15f"),
        RONGRTC_VIDEO_PROFILE_480P_24f_1(480, 640, 24, "VD_480x640_24f"),
        RONGRTC_VIDEO_PROFILE_480P_30f_1(480, 640, 30, "VD_480x640_30f"),
        RONGRTC_VIDEO_PROFILE_480P_15f_2(480, 720, 15, "VD_480x720_15f"),
        RONGRTC_VIDEO_PROFILE_480P_24f_2(480, 720, 24, "VD_480x720_24f"),
        RONGRTC_VIDEO_PROFILE_480P_30f_2(480, 720, 30, "VD_480x720_30f"),
        RONGRTC_VIDEO_PROFILE_480P_15f_3(480, 854, 15, "VD_480x854_15f"),
        RONGRTC_VIDEO_PROFILE_480P_24f_3(480, 854, 24, "VD_480x854_24f"),
        RONGRTC_VIDEO_PROFILE_480P_30f_3(480, 854, 30, "VD_480x854_30f"),
        RONGRTC_VIDEO_PROFILE_720P_15f(720, 1280, 15, "VD_720x1280_15f"),
        RONGRTC_VIDEO_PROFILE_720P_24f(720, 1280, 24, "VD_720x1280_24f"),
        RONGRTC_VIDEO_PROFILE_720P_30f(720, 1280, 30, "VD_720x1280_30f"),
        RONGRTC_VIDEO_PROFILE_1080P_15f(1088, 1920, 15, "VD_1080x1920_15f"),
        RONGRTC_VIDEO_PROFILE_1080P_24f(1088, 1920, 24, "VD_1080x1920_24f"),
        RONGRTC_VIDEO_PROFILE_1080P_30f(1088, 1920, 30, "VD_1080x1920_30f");
        private int videoWidth;
        private int videoHeight;
        private int videoFps;
        private String label;

        RongRTCVideoProfile(int videoWidth, int videoHeight, int videoFps, String label) {
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.videoFps = videoFps;
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

        public int getVideoHeight() {
            return videoHeight;
        }

        public int getVideoFps() {
            return videoFps;
        }

        public int getVideoWidth() {
            return videoWidth;
        }

        /**
         * Linear scan in declaration order that needs all three values to match exactly. On no
         * match it logs a warning and returns RONGRTC_VIDEO_PROFILE_INVALID rather than null. For
         * example, (144, 256, 24) gives RONGRTC_VIDEO_PROFILE_144P_24f, and (0, 0, 0) returns the
         * INVALID constant itself without logging.
         */
        public static RongRTCVideoProfile parseVideoProfile(int width, int height, int fps) {
            for (RongRTCVideoProfile profile : values()) {
                if (profile.videoHeight == height && profile.videoWidth == width && profile.videoFps == fps) {
                    return profile;
                }
            }
            FinLog.w(TAG_2, "parse video failed for width:" + width + " height:" + height + " fps:" + fps);
            return RONGRTC_VIDEO_PROFILE_INVALID;
        }

        /**
         * Exact, case-sensitive label match that returns null when nothing matches, unlike
         * parseVideoProfile. A null argument matches nothing because equals(null) is false, while
         * an empty string matches RONGRTC_VIDEO_PROFILE_INVALID, whose label is empty.
         */
        public static RongRTCVideoProfile getRongRTCVideoProfile(String lable) {
            for (RongRTCVideoProfile profile : values()) {
                if (profile.label.equals(lable)) {
                    return profile;
                }
            }
            return null;
        }
    }


    /**
     * Supported frame rates, each with a multiplier: 10 and 15 fps carry 1.0, while 24 and 30 fps
     * carry 1.5.
     */
    public enum RongRTCVideoFps {
        Fps_10(10, 1.0f),
        Fps_15(15, 1.0f),
        Fps_24(24, 1.5f),
        Fps_30(30, 1.5f);
        private int mFps;
        private float mMultiplier;

        RongRTCVideoFps(int videoFps, float multiplier) {
            mFps = videoFps;
            mMultiplier = multiplier;
        }

        public int getFps() {
            return mFps;
        }

        public float getMultiplier() {
            return mMultiplier;
        }

        /**
         * Exact fps match. Any other value logs an error and falls back to Fps_15, so 20 gives
         * Fps_15.
         */
        public static RongRTCVideoFps parseVideoFps(int frame) {
            for (RongRTCVideoFps resolution : values()) {
                if (resolution.getFps() == frame) {
                    return resolution;
                }
            }
            FinLog.e(TAG_2, "parse video fps: " + frame);
            return Fps_15;
        }

        /**
         * Lowercases the label and looks for the pattern "_<fps>f", checking constants in
         * declaration order, so "VD_360x640_24F" becomes "vd_360x640_24f", contains "_24f", and
         * returns Fps_24. A null or empty label never matches, so it logs and returns Fps_15.
         */
        public static RongRTCVideoFps getVideoFps(String videoProfileLabel) {
            for (RongRTCVideoFps frame : values()) {
                if (!TextUtils.isEmpty(videoProfileLabel) && videoProfileLabel.toLowerCase().contains(String.format("_%df", frame.getFps()))) {
                    return frame;
                }
            }
            FinLog.e(TAG_2, "parse video frame: " + videoProfileLabel);

            return Fps_15;
        }

        /**
         * Returns the constant name, so logs show Fps_30 rather than the number.
         */
        @Override
        public String toString() {
            return name();
        }

    }

    /**
     * Resolutions with minimum and maximum bitrate bounds. Each label is built as
     * "<width>x<height>" for substring matching. The constant RESOLUTION_1280_1920 actually holds
     * 1080 by 1920, so its label is "1080x1920".
     */
    public enum RongRTCVideoResolution {
        RESOLUTION_INVALID(0, 0, 0, 0),
        RESOLUTION_132_176(132, 176, 80, 150),
        RESOLUTION_144_176(144, 176, 80, 150),
        RESOLUTION_144_256(144, 256, 120, 240),
        RESOLUTION_180_320(180, 320, 120, 280),
        RESOLUTION_240_240(240, 240, 120, 280),
        RESOLUTION_240_320(240, 320, 120, 400),
        RESOLUTION_360_480(360, 480, 150, 650),
        RESOLUTION_368_480(368, 480, 150, 650),
        RESOLUTION_360_640(360, 640, 180, 800),
        RESOLUTION_368_640(368, 640, 180, 800),
        RESOLUTION_480_480(480, 480, 180, 800),
        RESOLUTION_480_640(480, 640, 200, 900),
        RESOLUTION_480_720(480, 720, 200, 1000),
        RESOLUTION_480_854(480, 854, 200, 1000),
        RESOLUTION_720_1280(720, 1280, 250, 2200),
        RESOLUTION_1280_1920(1080, 1920, 400, 4000);
        private int mWidth;
        private int mHeight;
        private int mMinBitRate;
        private int mMaxBitRate;
        private String mLabel;

        RongRTCVideoResolution(int videoWidth, int videoHeight, int minBitRate, int maxBitRate) {
            mWidth = videoWidth;
            mHeight = videoHeight;
            mMinBitRate = minBitRate;
            mMaxBitRate = maxBitRate;
            // Gives labels such as "360x640". These contain only digits and a lowercase x, which
            // is why matching against a lowercased profile label works.
            mLabel = String.format("%sx%s", videoWidth, videoHeight);
        }

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }

        public int getMinBitRate() {
            return mMinBitRate;
        }

        public int getMaxBitRate() {
            return mMaxBitRate;
        }

        public String getLabel() {
            return mLabel;
        }

        /**
         * Exact width and height match, first in declaration order. Otherwise it logs an error and
         * returns RESOLUTION_INVALID. For example, (1088, 1920) finds nothing because the largest
         * constant holds 1080.
         */
        public static RongRTCVideoResolution parseVideoResolution(int width, int height) {
            for (RongRTCVideoResolution resolution : values()) {
                if (resolution.getHeight() == height && resolution.getWidth() == width) {
                    return resolution;
                }
            }
            FinLog.e(TAG_2, "parse video resolution failed for width: " + width + " height: " + height);
            return RESOLUTION_INVALID;
        }

        /**
         * Returns the first constant whose label appears inside the lowercased input.
         * RESOLUTION_INVALID, labelled "0x0", is tested first. For example, "VD_1080x1920_30f"
         * gives "vd_1080x1920_30f", which skips every shorter label and hits "1080x1920",
         * returning RESOLUTION_1280_1920. A null or empty input returns RESOLUTION_INVALID.
         */
        public static RongRTCVideoResolution getVideoResolution(String videoProfileLabel) {
            for (RongRTCVideoResolution resolution : values()) {
                if (!TextUtils.isEmpty(videoProfileLabel) && videoProfileLabel.toLowerCase().contains(resolution.getLabel())) {
                    return resolution;
                }
            }
            return RESOLUTION_INVALID;
        }

        /**
         * Picks the first constant in declaration order that is either an exact match or has an
         * area at least width*height. For 300x500 (area 150000), the scan passes areas 23232 up to
         * 76800 and stops at 360x480 (172800). Because RESOLUTION_INVALID has area 0, it wins only
         * when the product is zero or negative. Inputs larger than 1080x1920 (2073600) return
         * RESOLUTION_INVALID.
         */
        public static RongRTCVideoResolution getVideoResolution(int width, int height) {
            for (RongRTCVideoResolution resolution : values()) {
                // Areas are not sorted strictly, since 480x480 (230400) comes after 368x640
                // (235520). So an area of 230000 stops at RESOLUTION_360_640 (230400) before
                // either of those.
                if ((width == resolution.getWidth() && height == resolution.getHeight()) || (width * height <= resolution.getWidth() * resolution.getHeight())) {
                    return resolution;
                }
            }
            return RESOLUTION_INVALID;
        }

        /**
         * Formats the name, both dimensions and both bitrate bounds in one line for logging.
         */
        @Override
        public String toString() {
            return String.format("Resolution %s width = %s height = %s minBitRate = %s maxBitRate = %s ", name(), mWidth, mHeight, mMinBitRate, mMaxBitRate);
        }
    }

    /**
     * Bitrate mode passed to the hardware encoder through setHardWareEncodeBitrateMode, with int
     * codes 0 to 2.
     */
    public enum VideoBitrateMode {

        /**
         * Constant quality mode.
         * <p>
         * 恒定质量模式
         */
        CQ(0),
        /**
         * Variable bit rate mode.
         * <p>
         * 可变码率模式
         */
        VBR(1),
        /**
         * Constant bit rate mode.
         * <p>
         * 恒定码率模式
         */
        CBR(2);
        private int value;

        VideoBitrateMode(int val) {
            value = val;
        }

        /**
         * Int overload beside the enum's built-in valueOf(String). The result starts as CBR, so
         * any code other than 0, 1 or 2 (say 7) quietly yields CBR.
         */
        public static VideoBitrateMode valueOf(int value) {
            VideoBitrateMode mode = CBR;
            switch (value) {
                case 0:
                    mode = CQ;
                    break;
                case 1:
                    mode = VBR;
                    break;
                case 2:
                    mode = CBR;
                    break;
            }
            return mode;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * NS 降噪模式
     */
    public enum NSMode {
        /**
         * Codes 0 to 3, read back through getValue and parsed by parseValue.
         */
        NS_MODE0(0),
        NS_MODE1(1),
        NS_MODE2(2),
        NS_MODE3(3);
        private int value;

        NSMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Maps 0 to 3 to the matching constant. Any other code silently becomes NS_MODE0.
         */
        public static NSMode parseValue(int value) {
            NSMode mode;
            switch (value) {
                case 0:
                    mode = NS_MODE0;
                    break;
                case 1:
                    mode = NS_MODE1;
                    break;
                case 2:
                    mode = NS_MODE2;
                    break;
                case 3:
                    mode = NS_MODE3;
                    break;
                default:
                    mode = NS_MODE0;
                    break;

            }
            return mode;
        }
    }

    /**
     * Noise Suppression 降噪等级
     */
    public enum NSLevel {
        /**
         * Codes 0 to 3, from NS_LOW up to NS_VERYHIGH.
         */
        NS_LOW(0),
        NS_MODERATE(1),
        NS_HIGH(2),
        NS_VERYHIGH(3);
        private int value;

        NSLevel(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Maps 0 to 3 directly. Any other code falls back to NS_MODERATE, not the lowest level,
         * and logs a warning.
         */
        public static NSLevel parseValue(int value) {
            NSLevel mode;
            switch (value) {
                case 0:
                    mode = NS_LOW;
                    break;
                case 1:
                    mode = NS_MODERATE;
                    break;
                case 2:
                    mode = NS_HIGH;
                    break;
                case 3:
                    mode = NS_VERYHIGH;
                    break;
                default:
                    mode = NS_MODERATE;
                    FinLog.w(TAG_2, "RongRTCNSLEVEL parse value overflow");
                    break;
            }
            return mode;
        }
    }

    /**
     * AEC 回音消除模式
     */
    public enum AECMode {
        /**
         * Codes 0 to 2.
         */
        AEC_MODE0(0),
        AEC_MODE1(1),
        AEC_MODE2(2);

        private int value;

        AECMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Only 1 and 2 are matched explicitly, so 0 and any unknown code, such as -1, both give
         * AEC_MODE0.
         */
        public static AECMode parseValue(int value) {
            AECMode mode;
            switch (value) {
                case 1:
                    mode = AEC_MODE1;
                    break;
                case 2:
                    mode = AEC_MODE2;
                    break;
                default:
                    mode = AEC_MODE0;
                    break;
            }
            return mode;
        }
    }

    /**
     * 音效类型
     */
    public enum AudioScenario {
        /**
         * Audio scenario, written by the music and default presets through setAudioEFCTMode.
         */
        DEFAULT(0),
        MUSIC(1);
        private int value;

        AudioScenario(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Scans for a matching code and returns null when none matches, unlike the other int
         * parsers in this file, so callers must handle null for codes other than 0 and 1.
         */
        public static AudioScenario valueOf(int value) {
            AudioScenario as = null;
            for (AudioScenario msn : AudioScenario.values()) {
                if (msn.value == value) {
                    as = msn;
                    break;
                }
            }
            return as;
        }
    }

    /**
     * Keeps no fields. The width is read from the CenterManager singleton's center config on each
     * call, so any two instances return the same value.
     */
    public int getVideoWidth() {
        return CenterManager.getInstance().getCenterConfig().getVideoWidth();
    }

    /**
     * Height is read from the shared center config on each call, like the width.
     */
    public int getVideoHeight() {
        return CenterManager.getInstance().getCenterConfig().getVideoHeight();
    }

    /**
     * Reads the raw fps int from the shared center config rather than an RongRTCVideoFps constant.
     */
    public int getVideoFps() {
        return CenterManager.getInstance().getCenterConfig().getVideoFPS();
    }

    /**
     * Writes settings straight into the adapter at each call instead of collecting them, so values
     * apply before build() and also apply if build() is never called.
     */
    public static class Builder {
        /**
         * Adapter taken from the center config once, at construction, and then reused by every
         * setter of this builder.
         */
        private IRongConfigLocalAdapter localConfigAdapter;

        public Builder() {
            CenterManager centerManager = CenterManager.getInstance();
            // A Builder made later fetches the adapter again, so it picks up whatever
            // getLocalConfig returns at that moment.
            localConfigAdapter = centerManager.getCenterConfig().getLocalConfig();
        }

        /**
         * 是否仅音频模式。
         *
         * @param audioOnly - 是否是仅音频模式。
         * @return Builder
         */
        public Builder setAudioOnly(boolean audioOnly) {
            // Stored only in the adapter; nothing in this builder checks it against the video
            // setters.
            localConfigAdapter.setAudioOnly(audioOnly);
            return this;
        }

        /**
         * 设置是否开启小流(Simulcast)。
         *
         * @param enableTinyStream - 是否开启小流。
         * @return Builder
         */
        public Builder enableTinyStream(boolean enableTinyStream) {
            localConfigAdapter.setEnableTinyStream(enableTinyStream);
            return this;
        }

        /**
         * 设置视频流的最小码率。
         *
         * @param minRate - 码率最小值：即最小码率
         * @return Builder
         */
        public Builder setMinRate(int minRate) {
            // Also sets the process-wide flag RongRTCUtils.customRate. Nothing in this file ever
            // resets it, so one call leaves it true for later builders too.
            localConfigAdapter.setMinRate(minRate);
            RongRTCUtils.customRate = true;
            return this;
        }

        /**
         * 设置视频流的最大码率。
         *
         * @param maxRate - 码率最大值：即最大码率
         * @return Builder
         */
        public Builder setMaxRate(int maxRate) {
            // Sets the same global customRate flag as setMinRate. Both bounds go to the adapter
            // unchecked, so the minimum can exceed the maximum here.
            localConfigAdapter.setMaxRate(maxRate);
            RongRTCUtils.customRate = true;
            return this;
        }

        /**
         * 设置摄像头的展示方向。
         *
         * @param cameraDisplayOrientation - 摄像头的展示方向的角度值
         * @return Builder
         */
        public Builder setCameraDisplayOrientation(int cameraDisplayOrientation) {
            // The angle is passed through unchecked; no range is enforced here.
            localConfigAdapter.setCameraDisplayOrientation(cameraDisplayOrientation);
            return this;
        }

        /**
         * 设置视频帧数据的旋转方向。
         *
         * @param frameOrientation - 视频帧数据旋转方向
         * @return Builder
         */
        public Builder setFrameOrientation(int frameOrientation) {
            // Passed through unchanged, separate from the camera display orientation.
            localConfigAdapter.setFrameOrientation(frameOrientation);
            return this;
        }

        /**
         * 预定义的视频配置项。
         *
         * @param videoProfile - 视频配置
         * @return Builder
         */
        @Deprecated
        public Builder videoProfile(RongRTCVideoProfile videoProfile) {
            // Null leaves the config unchanged. Only the three raw ints are written, not the
            // resolution or fps enums that setVideoProfile also sets.
            if (videoProfile != null) {
                localConfigAdapter.setVideoWidth(videoProfile.videoWidth);
                localConfigAdapter.setVideoHeight(videoProfile.videoHeight);
                localConfigAdapter.setVideoFPS(videoProfile.videoFps);
            }
            return this;
        }

        /**
         * 预定义的视频配置项。
         *
         * @param videoProfile - 视频配置项
         * @return Builder
         */
        @Deprecated
        public Builder setVideoProfile(RongRTCVideoProfile videoProfile) {
            // Derives resolution and fps enums from the preset and also writes the raw ints.
            // Calling it after setVideoResolution or setVideoFps overwrites both of those.
            if (videoProfile == null) {
                return this;
            }
            // Tries the stored numbers first and then the label. For
            // RONGRTC_VIDEO_PROFILE_1080P_30f, (1088, 1920) has no match, so the label fallback
            // gives RESOLUTION_1280_1920.
            RongRTCVideoResolution resolution = RongRTCVideoResolution.parseVideoResolution(videoProfile.getVideoWidth(), videoProfile.getVideoHeight());
            if (resolution == RongRTCVideoResolution.RESOLUTION_INVALID) {
                resolution = RongRTCVideoResolution.getVideoResolution(videoProfile.getLabel());
            }
            // For the preset fps values 15, 24 and 30 this is always an exact match.
            // RONGRTC_VIDEO_PROFILE_INVALID has fps 0, which logs and becomes Fps_15.
            RongRTCVideoFps frame = RongRTCVideoFps.parseVideoFps(videoProfile.getVideoFps());
            localConfigAdapter.setVideoResolution(resolution);
            localConfigAdapter.setVideoFps(frame);
            // The raw values come from the preset, not the derived enums, so for the 1080P presets
            // width 1088 is written while the resolution enum holds 1080. Likewise for the INVALID
            // preset, raw fps 0 is written next to Fps_15.
            localConfigAdapter.setVideoFPS(videoProfile.videoFps);
            localConfigAdapter.setVideoHeight(videoProfile.videoHeight);
            localConfigAdapter.setVideoWidth(videoProfile.videoWidth);
            return this;
        }

        /**
         * 预定义的视频分辨率配置项。
         *
         * @param videoResolution - 分辨率参数
         * @return Builder
         */
        public Builder setVideoResolution(RongRTCVideoResolution videoResolution) {
            // Null is ignored. The enum and the raw width and height are written together, but the
            // fps is left as it was.
            if (videoResolution == null) {
                return this;
            }
            localConfigAdapter.setVideoResolution(videoResolution);
            localConfigAdapter.setVideoHeight(videoResolution.getHeight());
            localConfigAdapter.setVideoWidth(videoResolution.getWidth());
            return this;
        }

        /**
         * 设置视频帧率。
         *
         * @param videoFps - 视频帧率
         * @return Builder
         */
        public Builder setVideoFps(RongRTCVideoFps videoFps) {
            // Null is ignored. The enum and its int value are both written, so getVideoFps on
            // RongRTCConfig agrees with the chosen constant.
            if (videoFps == null) {
                return this;
            }
            localConfigAdapter.setVideoFps(videoFps);
            localConfigAdapter.setVideoFPS(videoFps.getFps());
            return this;
        }

        /**
         * 生成 RongRTCConfig 对象。
         *
         * @return RongRTCConfig
         * @deprecated 用于创建 RongRTCConfig 对象
         */
        @Deprecated
        public RongRTCConfig build() {
            // The new object holds no state. All settings were already written by the setters, so
            // this call commits nothing.
            return new RongRTCConfig();
        }

        /**
         * 此方法用于将音频模式全部更新为音乐模式。
         */
        private void initMusicMode() {
            // Fixed music preset: audio bitrate 256, AGC compression 9 and target -3, high-pass
            // on, noise suppression mode and level at their lowest, AEC mode 0, default audio
            // source, echo filter off, pre-amplifier on at level 1, stereo on, AGC control off.
            // Any of these set earlier is overwritten; a setter called afterwards wins.
            localConfigAdapter.setAudioBitrate(256);
            localConfigAdapter.setAGCCompression(9);
            localConfigAdapter.setAGCTargetdbov(-3);
            localConfigAdapter.enableHighPass(true);
            localConfigAdapter.setNoiseSuppression(NSMode.NS_MODE0);
            localConfigAdapter.setNoiseSuppressionLevel(NSLevel.NS_LOW);
            localConfigAdapter.setEchoCancel(AECMode.AEC_MODE0);
            localConfigAdapter.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
            localConfigAdapter.setEchoFilter(false);
            localConfigAdapter.enablePreAmplifier(true);
            localConfigAdapter.setPreAmplifierLevel(1);
            localConfigAdapter.enableStereo(true);
            localConfigAdapter.enableAGCControl(false);
            localConfigAdapter.setAudioEFCTMode(AudioScenario.MUSIC);
        }

        /**
         * 此方法用于将所有音效更新为默认值。
         */
        private void initDefaultMode() {
            // The adapter reset runs first and the scenario is written last, so the scenario ends
            // up DEFAULT whatever the reset writes.
            localConfigAdapter.resetDefaultAudioValue();
            localConfigAdapter.setAudioEFCTMode(AudioScenario.DEFAULT);
        }

        /**
         * 设置音频模式为音乐模式。
         */
        public void buildMusicMode() {
            // Returns void, so it cannot sit inside a setter chain. Call it as its own statement,
            // before any setters whose values should survive.
            this.initMusicMode();
        }

        /**
         * 设置音频模式为默认模式。
         */
        public void buildDefaultMode() {
            // Also returns void. It undoes the music preset and any audio setters called before
            // it.
            this.initDefaultMode();
        }

        /**
         * 是否开启立体声。
         *
         * @param isStereo - 是否开启立体声
         * @return Builder
         */
        public Builder enableStereo(boolean isStereo) {
            // Same adapter key that the music preset turns on.
            localConfigAdapter.enableStereo(isStereo);
            return this;
        }

        /**
         * 设置采样率。
         *
         * @param audioSampleRate - 采样率
         * @return Builder
         */
        public Builder setAudioSampleRate(int audioSampleRate) {
            // The value is forwarded as given; no sample rate is checked here.
            localConfigAdapter.setAudioSampleRate(audioSampleRate);
            return this;
        }

        /**
         * 设置码率。
         *
         * @param audioBitrate - 音频码率
         * @return Builder
         */
        public Builder setAudioBitrate(int audioBitrate) {
            // Overwritten with 256 if buildMusicMode runs afterwards.
            localConfigAdapter.setAudioBitrate(audioBitrate);
            return this;
        }

        /**
         * 设置音频噪音抑制。
         *
         * @param noiseSuppression - 降噪模式
         * @return Builder
         */
        public Builder setNoiseSuppression(NSMode noiseSuppression) {
            // Takes the enum directly; use NSMode.parseValue to convert an int code first.
            localConfigAdapter.setNoiseSuppression(noiseSuppression);
            return this;
        }

        /**
         * 设置降噪等级。
         *
         * @param noiseSuppressionLevel - 降噪等级
         * @return Builder
         */
        public Builder setNoiseSuppressionLevel(NSLevel noiseSuppressionLevel) {
            // Takes the enum directly; NSLevel.parseValue maps unknown ints to NS_MODERATE.
            localConfigAdapter.setNoiseSuppressionLevel(noiseSuppressionLevel);
            return this;
        }

        /**
         * 设置音频回声消除模式。
         *
         * @param echoCancel - 软件AEC模式
         * @return Builder
         */
        public Builder setEchoCancel(AECMode echoCancel) {
            // Takes the enum directly; AECMode.parseValue maps unknown ints to AEC_MODE0.
            localConfigAdapter.setEchoCancel(echoCancel);
            return this;
        }

        /**
         * 设置是否使用音频过滤器进行回声消除。
         *
         * @param filter - 是否使用音频过滤器进行回声消除
         * @return Builder
         */
        public Builder enableEchoFilter(boolean filter) {
            // The music preset turns this off.
            localConfigAdapter.setEchoFilter(filter);
            return this;
        }

        /**
         * 是否启动自动音频增益控制。
         *
         * @param AGCControl - 是否启动自动音频增益控制
         * @return Builder
         */
        public Builder enableAGCControl(boolean AGCControl) {
            // The music preset turns this off.
            localConfigAdapter.enableAGCControl(AGCControl);
            return this;
        }

        /**
         * 是否启用预先放大器。
         *
         * @param preAmplifier - 是否启用预先放大器
         * @return Builder
         */
        public Builder enablePreAmplifier(boolean preAmplifier) {
            // The music preset turns this on with level 1.
            localConfigAdapter.enablePreAmplifier(preAmplifier);
            return this;
        }

        /**
         * 设置预放大器等级。
         *
         * @param preAmplifierLevel - 预放大器等级
         * @return Builder
         */
        public Builder setPreAmplifierLevel(float preAmplifierLevel) {
            // Takes a float, while the music preset passes the int 1.
            localConfigAdapter.setPreAmplifierLevel(preAmplifierLevel);
            return this;
        }

        /**
         * 设置是否开启硬编 high profile 功能。
         *
         * @param hardWareEncodeHighProfile - 是否开启硬编 high profile 功能。
         * @return Builder
         */
        public Builder enableHardWareEncodeHighProfile(boolean hardWareEncodeHighProfile) {
            // Stored independently of enableHardWareEncode; nothing here ties the two together.
            localConfigAdapter.enableHardWareEncodeHighProfile(hardWareEncodeHighProfile);
            return this;
        }

        /**
         * 设置是否开启硬编功能。
         *
         * @param hardWareEncode - 是否开启硬编功能。
         * @return Builder
         */
        public Builder enableHardWareEncode(boolean hardWareEncode) {
            // Encoder and decoder switches are separate adapter keys.
            localConfigAdapter.enableHardWareEncode(hardWareEncode);
            return this;
        }

        /**
         * 设置是否开启硬解功能。
         *
         * @param hardWareDecode - 是否开启硬解功能。
         * @return Builder
         */
        public Builder enableHardWareDecode(boolean hardWareDecode) {
            // Stored independently of the encode switch.
            localConfigAdapter.enableHardWareDecode(hardWareDecode);
            return this;
        }

        /**
         * 硬编解相关设置。
         *
         * @param hardWareEncodeColor - 硬编解相关设置
         * @return Builder
         */
        public Builder setHardWareEncodeColor(int hardWareEncodeColor) {
            // Raw int passed through as given.
            localConfigAdapter.setHardWareEncodeColor(hardWareEncodeColor);
            return this;
        }

        /**
         * 设置硬编解相关设置。
         *
         * @param frameRate - 帧率
         * @return Builder
         */
        public Builder setHardWareEncodeFrameRate(int frameRate) {
            // Written to a separate adapter key from the video fps set by setVideoFps or
            // setVideoFPS.
            localConfigAdapter.setHardWareEncoderFrameRate(frameRate);
            return this;
        }

        /**
         * 硬编解相关设置。
         *
         * @param keyFrameInterval - 关键帧间隔
         * @return Builder
         */
        public Builder setHardWareEncodeKeyFrameInterval(int keyFrameInterval) {
            // Raw int passed through as given.
            localConfigAdapter.setHardWareEncoderKeyFrameInterval(keyFrameInterval);
            return this;
        }

        /**
         * 是否启用视频纹理。
         *
         * @param textureAble 是否启用视频纹理。
         */
        public Builder enableVideoTexture(boolean textureAble) {
            // Forwarded to the adapter's enableVideoTextureEnable.
            localConfigAdapter.enableVideoTextureEnable(textureAble);
            return this;
        }

        /**
         * 硬编解码相关设置。
         *
         * @param hardWareDecodeColor - 颜色格式
         * @return Builder
         */
        public Builder setHardWareDecodeColor(int hardWareDecodeColor) {
            // Raw int passed through, separate from the encode color.
            localConfigAdapter.setHardWareDecodeColor(hardWareDecodeColor);
            return this;
        }

        /**
         * 设置录音模式。详见 Android 官方文档，如 MediaRecorder.AudioSource.DEFAULT。
         *
         * @param audioSource - 录音模式
         * @return Builder
         */
        public Builder setAudioSource(int audioSource) {
            // The music preset also writes this key, with MediaRecorder.AudioSource.DEFAULT.
            localConfigAdapter.setAudioSource(audioSource);
            return this;
        }

        /**
         * 设置自定义摄像头参数。
         *
         * @param parameter - Key-Value
         * @return Builder
         */
        public Builder setCustomizedCameraParameter(Map<String, String> parameter) {
            // The map is handed to the adapter as is; this method makes no null check or copy.
            localConfigAdapter.setCustomizedCameraParameter(parameter);
            return this;
        }

        /**
         * 设置硬编时可变码率模式。
         *
         * @param hardWareEncodeBitrateMode - 可变码率模式
         * @return Builder
         */
        public Builder setHardWareEncodeBitrateMode(VideoBitrateMode hardWareEncodeBitrateMode) {
            // Takes the enum; VideoBitrateMode.valueOf(int) maps unknown codes to CBR.
            localConfigAdapter.setEncodeBitRateMode(hardWareEncodeBitrateMode);
            return this;
        }

        /**
         * AGC 限制设置，当前不生效。
         *
         * @param AGCLimiter - 是否开启AGC限制
         * @return Builder
         */
        public Builder enableAGCLimiter(boolean AGCLimiter) {
            // The argument is ignored and nothing is written, so the call has no effect beyond
            // returning the builder.
            return this;
        }

        /**
         * 设置AGC目标值。
         *
         * @param AGCTargetdbov - AGC目标值
         * @return Builder
         */
        public Builder setAGCTargetdbov(int AGCTargetdbov) {
            // The music preset writes -3 to this key.
            localConfigAdapter.setAGCTargetdbov(AGCTargetdbov);
            return this;
        }

        /**
         * 设置AGC补偿。
         *
         * @param AGCCompression - AGC补偿
         * @return Builder
         */
        public Builder setAGCCompression(int AGCCompression) {
            // The music preset writes 9 to this key.
            localConfigAdapter.setAGCCompression(AGCCompression);
            return this;
        }

        /**
         * 设置是否开启高通滤波器。
         *
         * @param highPass - 是否开启高通滤波器
         * @return Builder
         */
        public Builder enableHighPassFilter(boolean highPass) {
            // Forwarded to enableHighPass, which the music preset turns on.
            localConfigAdapter.enableHighPass(highPass);
            return this;
        }

        /**
         * 设置FPS。
         *
         * @param videoFPS - 视频帧率
         * @return Builder
         * @deprecated 使用setVideoFps
         */
        @Deprecated
        public Builder setVideoFPS(int videoFPS) {
            // Writes only the raw int, so an RongRTCVideoFps value set earlier through setVideoFps
            // is left in place and may disagree with it.
            localConfigAdapter.setVideoFPS(videoFPS);
            return this;
        }

        /**
         * 是否自动重连。
         *
         * @param enable true：自动重连 false：不自动重连
         * @return Builder
         */
        public Builder enableAutoReconnect(boolean enable) {
            // The call is reported through ReportUtil with the flag before it is stored.
            ReportUtil.appOperate(ReportUtil.TAG.setReconnectEnable, "enable", enable);
            localConfigAdapter.enableAutoReconnect(enable);
            return this;
        }

        /**
         * 使用 HTTPS 发送请求时，是否允许使用自签证书。
         *
         * @param isEnable true：允许自签证书，false：不允许自签证书
         * @return Builder
         */
        public Builder enableHttpsSelfCertificate(boolean isEnable) {
            // Only forwards the flag; nothing in this file reads it.
            localConfigAdapter.enableHttpsSelfCertificate(isEnable);
            return this;
        }

        /**
         * 设置是否采集音频数据。
         *
         * @param enable 是否采集音频
         * @return 当前 Builder
         */
        public Builder enableMicrophone(boolean enable) {
            // Forwarded to the adapter; separate from setAudioOnly.
            localConfigAdapter.enableMicrophone(enable);
            return this;
        }
    }
}
