/*
 * Engine configuration built through a fluent Builder that writes straight into one
 * RCRTCConfigImpl. build returns that same object, not a copy, so a setter called after build
 * still changes the returned config. Some options go through setters on the impl; the audio ones
 * set a local value on fields such as stereo and audioSampleRate.
 */
package cn.rongcloud.rtc.api;

import cn.rongcloud.rtc.center.config.RCRTCConfigImpl;

import java.util.Map;

/**
 * 引擎初始化配置，通过 {@link Builder} 创建
 */
public abstract class RCRTCConfig {

    public static class Builder {
        /**
         * The single config object that every setter mutates and that build hands out.
         */
        private final RCRTCConfigImpl config = new RCRTCConfigImpl();

        /**
         * Private, so builders come only from create().
         */
        private Builder() {
        }

        public static Builder create() {
            return new Builder();
        }

        public Builder enableMicrophone(boolean enable) {
            config.setMicrophoneEnable(enable);
            return this;
        }

        public Builder enableStereo(boolean enable) {
            // The audio options set a local value on a field of the impl rather than calling a
            // setter.
            config.stereo.setLocalValue(enable);
            return this;
        }

        public Builder setAudioSampleRate(int sampleRate) {
            config.audioSampleRate.setLocalValue(sampleRate);
            return this;
        }

        public Builder setAudioSource(int audioSource) {
            config.audioSource.setLocalValue(audioSource);
            return this;
        }

        public Builder setAudioBitrate(int bitrate) {
            config.audioBitrate.setLocalValue(bitrate);
            return this;
        }

        public Builder enableLowLatencyRecording(boolean enable) {
            config.setLowLatencyRecording(enable);
            return this;
        }

        public Builder enableAutoReconnect(boolean enable) {
            config.setAutoReconnect(enable);
            return this;
        }

        /**
         * @param interval 状态报告回调间隔，毫秒
         */
        public Builder setStatusReportInterval(int interval) {
            // Passed through unchanged; there is no range check here.
            config.setStatusReportInterval(interval);
            return this;
        }

        public Builder enableEncoderTexture(boolean enable) {
            config.setEncoderTexture(enable);
            return this;
        }

        public Builder enableHardwareEncoderHighProfile(boolean enable) {
            config.setEncoderHighProfile(enable);
            return this;
        }

        public Builder setCustomizedCameraParameter(Map<String, String> parameter) {
            config.setCustomizedCameraParameter(parameter);
            return this;
        }

        /**
         * 为 true 时不检查 IM 与 RTC 的版本是否一致
         */
        public Builder enableVersionMismatch(boolean enable) {
            config.setEnableVersionMismatch(enable);
            return this;
        }

        /**
         * Building twice from one builder returns the same instance both times.
         */
        public RCRTCConfig build() {
            return config;
        }
    }
}
