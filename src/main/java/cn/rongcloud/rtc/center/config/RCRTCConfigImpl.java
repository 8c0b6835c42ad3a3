/*
 * Holds the engine's settings. Four audio parameters are wrapped in RongConfigField objects that
 * can also take server values, and plain fields cover the microphone, recording latency,
 * reconnect, status reporting, encoder and decoder options and camera parameters.
 * updateServerConfig pushes RCServerConfig's audio values into those fields, and the audio getters
 * read them back through getValue. formatLogString renders most settings as one line.
 */
package cn.rongcloud.rtc.center.config;

import cn.rongcloud.rtc.RongRTCConfig;
import cn.rongcloud.rtc.api.RCRTCConfig;
import cn.rongcloud.rtc.config.RongConfigField;

import java.util.HashMap;
import java.util.Map;

/**
 * 引擎配置。音频参数可由服务端下发，本地设置过的以本地为准
 */
public class RCRTCConfigImpl extends RCRTCConfig {

    /**
     * 未在本地设置的音频参数，在 updateServerConfig 时取服务端下发的值
     */
    public final RongConfigField<Integer> audioBitrate = RongConfigField.create(30);
    /**
     * The default of 48000 is the sample rate in Hz.
     */
    public final RongConfigField<Integer> audioSampleRate = RongConfigField.create(48000);
    /**
     * MediaRecorder.AudioSource.VOICE_COMMUNICATION
     */
    public final RongConfigField<Integer> audioSource = RongConfigField.create(7);
    /**
     * Defaults to false, which means mono.
     */
    public final RongConfigField<Boolean> stereo = RongConfigField.create(false);

    /**
     * The microphone starts enabled and low-latency recording starts off.
     */
    private boolean microphoneEnable = true;
    private boolean lowLatencyRecording = false;
    private boolean autoReconnect = true;
    private int statusReportInterval = 1000;
    private boolean encoderTexture = true;
    private boolean encoderHighProfile = false;
    private int encoderColor = 0;
    private int decoderColor = 0;
    /**
     * Encoding defaults to constant bitrate mode.
     */
    private RongRTCConfig.VideoBitrateMode encoderBitMode = RongRTCConfig.VideoBitrateMode.CBR;
    private Map<String, String> customizedCameraParameter = new HashMap<>();
    private boolean enableVersionMismatch = false;

    /**
     * 用服务端下发的配置更新本地未设置过的参数
     */
    public void updateServerConfig() {
        // Updates all four audio fields from RCServerConfig in this order. What each getter
        // returns afterwards depends on RongConfigField's rule for local versus server values.
        audioSampleRate.setServerValue(RCServerConfig.getAudioSampleRate());
        audioSource.setServerValue(RCServerConfig.getAudioSource());
        stereo.setServerValue(RCServerConfig.isStereo());
        audioBitrate.setServerValue(RCServerConfig.getAudioBitrate());
    }

    public int getAudioSampleRate() {
        return audioSampleRate.getValue();
    }

    public int getAudioSource() {
        return audioSource.getValue();
    }

    public boolean isStereo() {
        return stereo.getValue();
    }

    public int getAudioBitrate() {
        return audioBitrate.getValue();
    }

    public boolean isMicrophoneEnable() {
        return microphoneEnable;
    }

    public void setMicrophoneEnable(boolean microphoneEnable) {
        this.microphoneEnable = microphoneEnable;
    }

    public boolean isLowLatencyRecordingEnabled() {
        return lowLatencyRecording;
    }

    public void setLowLatencyRecording(boolean lowLatencyRecording) {
        this.lowLatencyRecording = lowLatencyRecording;
    }

    public boolean isAutoReconnect() {
        return autoReconnect;
    }

    public void setAutoReconnect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
    }

    public int getStatusReportInterval() {
        return statusReportInterval;
    }

    public void setStatusReportInterval(int statusReportInterval) {
        this.statusReportInterval = statusReportInterval;
    }

    public boolean isEncoderTexture() {
        return encoderTexture;
    }

    public void setEncoderTexture(boolean encoderTexture) {
        this.encoderTexture = encoderTexture;
    }

    public boolean isEncoderHighProfile() {
        return encoderHighProfile;
    }

    public void setEncoderHighProfile(boolean encoderHighProfile) {
        this.encoderHighProfile = encoderHighProfile;
    }

    public int getEncoderColor() {
        return encoderColor;
    }

    public int getDecoderColor() {
        return decoderColor;
    }

    public RongRTCConfig.VideoBitrateMode getEncoderBitMode() {
        return encoderBitMode;
    }

    public Map<String, String> getCustomizedCameraParameter() {
        // Returns the stored map itself, so changes the caller makes to it change this config.
        return customizedCameraParameter;
    }

    public void setCustomizedCameraParameter(Map<String, String> parameter) {
        // A null argument becomes an empty map, so the getter never returns null. A non-null map
        // is kept by reference, not copied.
        this.customizedCameraParameter = parameter == null ? new HashMap<String, String>() : parameter;
    }

    public boolean isEnableVersionMismatch() {
        return enableVersionMismatch;
    }

    public void setEnableVersionMismatch(boolean enableVersionMismatch) {
        this.enableVersionMismatch = enableVersionMismatch;
    }

    public String formatLogString() {
        // Leaves out the colour, bitrate-mode, camera and version-mismatch settings. With the
        // plain defaults the tail reads
        // microphone:true|lowLatency:false|autoReconnect:true|reportInterval:1000|texture:true|highProfile:false.
        return "sampleRate:" + getAudioSampleRate() + "|audioSource:" + getAudioSource()
                + "|stereo:" + isStereo() + "|audioBitrate:" + getAudioBitrate()
                + "|microphone:" + microphoneEnable + "|lowLatency:" + lowLatencyRecording
                + "|autoReconnect:" + autoReconnect + "|reportInterval:" + statusReportInterval
                + "|texture:" + encoderTexture + "|highProfile:" + encoderHighProfile;
    }
}
