/*
 * Abstract view of audio processing options, with three preset factories on Builder that differ in
 * scenario and in which filters they enable. Builder's constructor is private, so create is its
 * entry point. All presets share AEC_MODE2, the -3 and 9 numeric settings and a 1.0 level.
 */
package cn.rongcloud.rtc.api.stream;

import cn.rongcloud.rtc.base.RCRTCParamsType;
import cn.rongcloud.rtc.center.stream.RCAudioStreamConfigImpl;

/**
 * 音频处理配置：回声消除、降噪、自动增益等
 */
public abstract class RCRTCAudioStreamConfig {

    public abstract RCRTCParamsType.AudioScenario getAudioEFCTMode();

    public abstract RCRTCParamsType.AECMode getEchoCancel();

    public abstract boolean isEchoFilter();

    public abstract RCRTCParamsType.NSMode getNoiseSuppression();

    public abstract RCRTCParamsType.NSLevel getNoiseSuppressionLevel();

    public abstract boolean isHighPassFilters();

    public abstract boolean isAGCControl();

    public abstract int getAGCTargetdbov();

    public abstract int getAgcCompression();

    public abstract boolean isPreAmplifier();

    public abstract float getPreAmplifierLevel();

    public static class Builder {

        private Builder() {
        }

        /**
         * Returns a fresh builder on each call; it holds no state, so one instance can build
         * presets repeatedly.
         */
        public static Builder create() {
            return new Builder();
        }

        /**
         * 普通通话：回声消除、降噪、自动增益都打开
         */
        public RCRTCAudioStreamConfig buildDefaultMode() {
            return new RCAudioStreamConfigImpl(RCRTCParamsType.AudioScenario.DEFAULT,
                    RCRTCParamsType.AECMode.AEC_MODE2, true,
                    RCRTCParamsType.NSMode.NS_MODE2, RCRTCParamsType.NSLevel.NS_MODERATE,
                    true, true, -3, 9, true, 1.0f);
        }

        /**
         * 音乐课堂：保留回声消除，关闭降噪和自动增益，避免乐器声被抑制
         */
        public RCRTCAudioStreamConfig buildMusicClassRoomMode() {
            // Keeps the default preset's numeric values and echo mode, and changes only the
            // scenario, the boolean flags and the noise settings.
            return new RCAudioStreamConfigImpl(RCRTCParamsType.AudioScenario.MUSIC_CLASSROOM,
                    RCRTCParamsType.AECMode.AEC_MODE2, false,
                    RCRTCParamsType.NSMode.NS_MODE0, RCRTCParamsType.NSLevel.NS_LOW,
                    false, false, -3, 9, false, 1.0f);
        }

        /**
         * 音乐聊天室：回声消除和轻度降噪，关闭自动增益
         */
        public RCRTCAudioStreamConfig buildMusicChatRoomMode() {
            // Differs from the classroom preset only in scenario, in the noise mode and in turning
            // the third and sixth arguments back to true.
            return new RCAudioStreamConfigImpl(RCRTCParamsType.AudioScenario.MUSIC_CHATROOM,
                    RCRTCParamsType.AECMode.AEC_MODE2, true,
                    RCRTCParamsType.NSMode.NS_MODE1, RCRTCParamsType.NSLevel.NS_LOW,
                    true, false, -3, 9, false, 1.0f);
        }
    }
}
