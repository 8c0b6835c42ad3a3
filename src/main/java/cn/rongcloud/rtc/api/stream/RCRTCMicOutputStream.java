/*
 * Microphone stream that adds a mute switch and access to the audio effect manager.
 */
package cn.rongcloud.rtc.api.stream;

import cn.rongcloud.rtc.api.IAudioEffectManager;

/**
 * 麦克风输出流
 */
public interface RCRTCMicOutputStream extends RCRTCAudioOutputStream {

    /**
     * 关闭或打开麦克风，关闭后远端收到静音
     */
    void setMicrophoneDisable(boolean disable);

    boolean isMicrophoneDisable();

    IAudioEffectManager getAudioEffectManager();
}
