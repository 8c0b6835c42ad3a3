/*
 * Audio-mixing entry point. getInstance picks the implementation, and the class bridges the older
 * mixing-end listener onto the newer state listener. Without the player plugin the local
 * AudioMixer itself is returned; with it, a single NetAudioMixer wrapping that AudioMixer is
 * created on first use and reused.
 */
package cn.rongcloud.rtc.api;

import cn.rongcloud.rtc.RongRTCAudioMixer;
import cn.rongcloud.rtc.api.callback.RCRTCAudioMixingStateChangeListener;
import cn.rongcloud.rtc.core.audio.AudioMixer;
import cn.rongcloud.rtc.core.audio.NetAudioMixer;
import cn.rongcloud.rtc.plugin.PluginUtils;

/**
 * 混音：把本地文件、网络音频或写入的 PCM 混入麦克风流
 */
public abstract class RCRTCAudioMixer extends RongRTCAudioMixer {

    /**
     * Created on the first request made while the plugin is present; guarded by the synchronized
     * getInstance.
     */
    private static NetAudioMixer sNetAudioMixer;

    /**
     * 有播放器插件时可混网络音频，否则只混本地音频
     */
    public static synchronized RCRTCAudioMixer getInstance() {
        if (!PluginUtils.hasPlayerPlugin()) {
            return AudioMixer.getInstance();
        }
        if (sNetAudioMixer == null) {
            sNetAudioMixer = new NetAudioMixer(AudioMixer.getInstance());
        }
        return sNetAudioMixer;
    }

    /**
     * 开始混入通过 write 写入的 PCM 数据
     */
    public abstract boolean start();

    public abstract void setAudioMixingStateChangeListener(RCRTCAudioMixingStateChangeListener listener);

    @Override
    public void setAudioMixingStateChangeListener(final AudioMixingStateChangeListener listener) {
        setAudioMixingStateChangeListener(listener == null ? null : new RCRTCAudioMixingStateChangeListener() {
            @Override
            public void onMixEnd() {
                listener.onMixEnd();
            }

            @Override
            public void onStateChanged(MixingState state, MixingStateReason reason) {
            }
        });
    }

    public enum MixingState {
        PREPAREING,
        PLAY,
        PAUSED,
        STOPPED,
        ERROR
    }

    public enum MixingStateReason {
        STARTED_BY_USER,
        START_NEW_LOOP,
        ONE_LOOP_COMPLETED,
        ALL_LOOPS_COMPLETED,
        STOPPED_BY_USER,
        PAUSED_BY_USER,
        RESUMED_BY_USER,
        MEDIA_ERROR_IO,
        MEDIA_ERROR_TIMED_OUT,
        MEDIA_ERROR_UNSUPPORTED,
        MEDIA_ERROR_BYUSER,
        MEDIA_ERROR_INFO_VIDEO_INTERRUPT,
        MEDIA_ERROR_UNKNOWN
    }
}
