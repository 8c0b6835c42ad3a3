/*
 * The local default microphone audio stream, tagged "RongCloudRTC", with a stream id derived from
 * the user id and that tag. Most calls forward to the AudioDeviceManager: mute, speech/music mode,
 * remote playback volume, pausing the audio module, and raw buffer listeners. Disabling the
 * microphone is also reported and passed to the engine as a change to the published resource.
 */
package cn.rongcloud.rtc.center.stream;

import cn.rongcloud.rtc.api.IAudioEffectManager;
import cn.rongcloud.rtc.api.stream.RCRTCMicOutputStream;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCParamsType;
import cn.rongcloud.rtc.core.AudioTrack;
import cn.rongcloud.rtc.core.audio.AudioDeviceModule;
import cn.rongcloud.rtc.core.audio.AudioEffectManager;
import cn.rongcloud.rtc.core.audio.OnAudioBufferAvailableListener;
import cn.rongcloud.rtc.engine.RTCEngineImpl;
import cn.rongcloud.rtc.module.AudioDeviceManager;
import cn.rongcloud.rtc.utils.ReportUtil;

/**
 * 默认的麦克风输出流，采集由 AudioDeviceManager 完成
 */
public class RCMicOutputStreamImpl extends RCOutputStreamImpl implements RCRTCMicOutputStream {

    private static final String DEFAULT_TAG = "RongCloudRTC";
    private final AudioDeviceManager mAudioDeviceManager;
    private final AudioEffectManager mAudioEffectManager;
    private RCRTCParamsType.AudioScenario mAudioScenario = RCRTCParamsType.AudioScenario.DEFAULT;
    /**
     * Last value given to adjustRemotePlaybackVolume after clamping; 100 until the first call.
     */
    private int mRemotePlaybackVolume = 100;

    public RCMicOutputStreamImpl(String userId, AudioDeviceManager audioDeviceManager, AudioEffectManager audioEffectManager) {
        super(DEFAULT_TAG, RCRTCMediaType.AUDIO, makeStreamId(userId, DEFAULT_TAG));
        setUserId(userId);
        mAudioDeviceManager = audioDeviceManager;
        mAudioEffectManager = audioEffectManager;
    }

    /**
     * 关闭麦克风时停止采集，并通知房间内其他人该资源已禁用
     */
    @Override
    public void setMicrophoneDisable(boolean disable) {
        ReportUtil.appOperate(ReportUtil.TAG.SETMICROPHONEDISABLE, "disable", disable);
        mAudioDeviceManager.muteAudio(disable);
        RTCEngineImpl.getInstance().modifyResource(this, disable);
    }

    @Override
    public boolean isMicrophoneDisable() {
        return mAudioDeviceManager.isAudioMute();
    }

    @Override
    public IAudioEffectManager getAudioEffectManager() {
        return mAudioEffectManager;
    }

    public RCRTCParamsType.AudioScenario getAudioScenario() {
        return mAudioScenario;
    }

    /**
     * 切换音频场景，重新设置音频处理参数、播放和采集模式
     */
    public void setAudioScenario(RCRTCParamsType.AudioScenario audioScenario) {
        ReportUtil.appOperate(ReportUtil.TAG.CHANGEAUDIOSCENARIO, "audioScenario", audioScenario);
        mAudioScenario = audioScenario;
        // Before a track is attached, or if it is not an AudioTrack, null is passed and only the
        // scenario reaches the device manager.
        AudioTrack audioTrack = track instanceof AudioTrack ? (AudioTrack) track : null;
        mAudioDeviceManager.switchSpeechMusicMode(audioTrack, audioScenario, null);
    }

    /**
     * 远端声音的播放音量 0 ~ 100，按比例调节扬声器播放的远端声音，0 时静音全部远端声音
     */
    public void adjustRemotePlaybackVolume(int volume) {
        // Clamped to 0..100, so 150 becomes 100 and -5 becomes 0.
        mRemotePlaybackVolume = Math.max(0, Math.min(100, volume));
        // Only volume 0 mutes all remote audio. Any value from 1 to 100 unmutes it and sets the
        // speaker volume; for example, adjust(0) then adjust(40) leaves remote audio unmuted at
        // 40.
        mAudioDeviceManager.muteAllRemoteAudio(mRemotePlaybackVolume == 0);
        mAudioDeviceManager.getAudioDeviceModule().setSpeakerVolume(mRemotePlaybackVolume);
    }

    public int getRemotePlaybackVolume() {
        return mRemotePlaybackVolume;
    }

    /**
     * 暂停/恢复音频模块：暂停期间不采集也不播放
     */
    public void pauseAudioModule(boolean pause) {
        // No pause state is kept here. isMicrophoneDisable and the stored remote volume are
        // unaffected by pausing.
        AudioDeviceModule module = mAudioDeviceManager.getAudioDeviceModule();
        if (pause) {
            module.pause();
        } else {
            module.resume();
        }
    }

    public void registerAudioBufferListener(OnAudioBufferAvailableListener listener) {
        mAudioDeviceManager.registerAudioBufferListener(listener);
    }

    public void unregisterAudioBufferListener(OnAudioBufferAvailableListener listener) {
        mAudioDeviceManager.unregisterAudioBufferListener(listener);
    }
}
