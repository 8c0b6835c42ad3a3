/*
 * Immutable audio processing settings. Each of the eleven constructor arguments is stored in a
 * final field and returned unchanged by exactly one overriding getter of RCRTCAudioStreamConfig,
 * so a built instance never changes after construction. No value is checked or clamped here;
 * whatever the caller passes is what the getters report.
 */
package cn.rongcloud.rtc.center.stream;

import cn.rongcloud.rtc.api.stream.RCRTCAudioStreamConfig;
import cn.rongcloud.rtc.base.RCRTCParamsType;

public class RCAudioStreamConfigImpl extends RCRTCAudioStreamConfig {

    private final RCRTCParamsType.AudioScenario audioScenario;
    private final RCRTCParamsType.AECMode echoCancel;
    private final boolean echoFilter;
    private final RCRTCParamsType.NSMode noiseSuppression;
    private final RCRTCParamsType.NSLevel noiseSuppressionLevel;
    private final boolean highPassFilter;
    private final boolean agcControl;
    private final int agcTargetdbov;
    private final int agcCompression;
    private final boolean preAmplifier;
    private final float preAmplifierLevel;

    /**
     * Argument order matters because neighbours share types. Swapping highPassFilter and
     * agcControl, or agcTargetdbov and agcCompression, still compiles but silently changes which
     * setting gets which value.
     */
    public RCAudioStreamConfigImpl(RCRTCParamsType.AudioScenario audioScenario,
                                   RCRTCParamsType.AECMode echoCancel, boolean echoFilter,
                                   RCRTCParamsType.NSMode noiseSuppression,
                                   RCRTCParamsType.NSLevel noiseSuppressionLevel,
                                   boolean highPassFilter, boolean agcControl,
                                   int agcTargetdbov, int agcCompression,
                                   boolean preAmplifier, float preAmplifierLevel) {
        this.audioScenario = audioScenario;
        this.echoCancel = echoCancel;
        this.echoFilter = echoFilter;
        this.noiseSuppression = noiseSuppression;
        this.noiseSuppressionLevel = noiseSuppressionLevel;
        this.highPassFilter = highPassFilter;
        this.agcControl = agcControl;
        this.agcTargetdbov = agcTargetdbov;
        this.agcCompression = agcCompression;
        this.preAmplifier = preAmplifier;
        this.preAmplifierLevel = preAmplifierLevel;
    }

    /**
     * The getter and the field carry different names but hold the same value: this returns the
     * audioScenario passed to the constructor.
     */
    @Override
    public RCRTCParamsType.AudioScenario getAudioEFCTMode() {
        return audioScenario;
    }

    @Override
    public RCRTCParamsType.AECMode getEchoCancel() {
        return echoCancel;
    }

    @Override
    public boolean isEchoFilter() {
        return echoFilter;
    }

    @Override
    public RCRTCParamsType.NSMode getNoiseSuppression() {
        return noiseSuppression;
    }

    @Override
    public RCRTCParamsType.NSLevel getNoiseSuppressionLevel() {
        return noiseSuppressionLevel;
    }

    @Override
    public boolean isHighPassFilters() {
        return highPassFilter;
    }

    @Override
    public boolean isAGCControl() {
        return agcControl;
    }

    @Override
    public int getAGCTargetdbov() {
        return agcTargetdbov;
    }

    @Override
    public int getAgcCompression() {
        return agcCompression;
    }

    @Override
    public boolean isPreAmplifier() {
        return preAmplifier;
    }

    @Override
    public float getPreAmplifierLevel() {
        return preAmplifierLevel;
    }
}
