package cn.rongcloud.rtc.api;

/**
 * 音效管理，由默认麦克风流提供
 */
public interface IAudioEffectManager {
}
