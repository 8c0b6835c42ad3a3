/*
 * Stores the context and the audio format given at construction (sample rate, channel count and
 * bytes per sample) in final fields, as the IAudioEffectManager implementation handed out by the
 * microphone stream.
 */
package cn.rongcloud.rtc.core.audio;

import android.content.Context;

import cn.rongcloud.rtc.api.IAudioEffectManager;

/**
 * 音效管理，音效按默认麦克风的采样率、声道数与采样字节数混入
 */
public class AudioEffectManager implements IAudioEffectManager {
    private final Context mContext;
    private final int mSampleRate;
    private final int mChannels;
    private final int mBytesPerSample;

    public AudioEffectManager(Context context, int sampleRate, int channels, int bytesPerSample) {
        this.mContext = context;
        this.mSampleRate = sampleRate;
        this.mChannels = channels;
        this.mBytesPerSample = bytesPerSample;
    }
}
