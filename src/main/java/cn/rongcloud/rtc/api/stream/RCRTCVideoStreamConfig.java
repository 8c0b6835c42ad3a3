/*
 * Video settings made through Builder, which starts at RESOLUTION_480_640 and Fps_15, ignores null
 * setters, and fills each unset bit-rate bound from the resolution when build runs.
 */
package cn.rongcloud.rtc.api.stream;

import cn.rongcloud.rtc.base.RCRTCParamsType;
import cn.rongcloud.rtc.center.config.RCVideoConfigImpl;

/**
 * 视频流配置：分辨率、帧率和码率范围（kbps）
 */
public abstract class RCRTCVideoStreamConfig {

    public abstract RCRTCParamsType.RCRTCVideoResolution getVideoResolution();

    public abstract RCRTCParamsType.RCRTCVideoFps getVideoFps();

    public abstract int getMinRate();

    public abstract int getMaxRate();

    public static class Builder {
        private RCRTCParamsType.RCRTCVideoResolution videoResolution = RCRTCParamsType.RCRTCVideoResolution.RESOLUTION_480_640;
        private RCRTCParamsType.RCRTCVideoFps videoFps = RCRTCParamsType.RCRTCVideoFps.Fps_15;
        /**
         * 未设置时取分辨率对应的码率
         */
        private int minRate = -1;
        /**
         * Uses the same -1 default and negative-means-unset rule as minRate.
         */
        private int maxRate = -1;

        private Builder() {
        }

        public static Builder create() {
            return new Builder();
        }

        public Builder setVideoResolution(RCRTCParamsType.RCRTCVideoResolution videoResolution) {
            if (videoResolution != null) {
                this.videoResolution = videoResolution;
            }
            return this;
        }

        public Builder setVideoFps(RCRTCParamsType.RCRTCVideoFps videoFps) {
            if (videoFps != null) {
                this.videoFps = videoFps;
            }
            return this;
        }

        /**
         * No check is done here; a negative value defers to the resolution's minimum, while zero
         * is kept as zero.
         */
        public Builder setMinRate(int minRate) {
            this.minRate = minRate;
            return this;
        }

        public Builder setMaxRate(int maxRate) {
            this.maxRate = maxRate;
            return this;
        }

        public RCRTCVideoStreamConfig build() {
            // The fallback reads the resolution at build time, so the order of setter calls does
            // not matter; for example, setMaxRate(800) with no minimum set gives the resolution's
            // minimum and 800.
            int min = minRate < 0 ? videoResolution.getMinBitRate() : minRate;
            int max = maxRate < 0 ? videoResolution.getMaxBitRate() : maxRate;
            return new RCVideoConfigImpl(videoResolution, videoFps, min, max);
        }
    }
}
