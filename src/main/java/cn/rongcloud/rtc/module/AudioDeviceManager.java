/*
 * Owns local audio capture and playback for a call and turns a stream configuration into the
 * constraint set given to the audio source. Each captured buffer passes a pre-callback, which
 * zeroes it when muted, scales it by the recording volume and lets an app listener read or replace
 * it. It then passes a post-callback, which runs the voice beautifier and each registered buffer
 * listener under one lock. Switching scenario swaps the configuration and volume factor, rebuilds
 * and applies constraints, then resets play mode, player track and recorder source.
 */
package cn.rongcloud.rtc.module;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.util.Log;

import cn.rongcloud.rtc.api.callback.IRCRTCAudioDataListener;
import cn.rongcloud.rtc.api.stream.RCRTCAudioStreamConfig;
import cn.rongcloud.rtc.base.RCRTCAudioFrame;
import cn.rongcloud.rtc.base.RCRTCParamsType;
import cn.rongcloud.rtc.base.RCRTCSyncCallBack;
import cn.rongcloud.rtc.center.config.RCRTCConfigImpl;
import cn.rongcloud.rtc.center.stream.RCAudioStreamConfigImpl;
import cn.rongcloud.rtc.core.AudioSource;
import cn.rongcloud.rtc.core.AudioTrack;
import cn.rongcloud.rtc.core.MediaConstraints;
import cn.rongcloud.rtc.core.RongAudioRecord;
import cn.rongcloud.rtc.core.RongAudioTrack;
import cn.rongcloud.rtc.core.audio.AudioDeviceModule;
import cn.rongcloud.rtc.core.audio.CustomAudioDeviceModule;
import cn.rongcloud.rtc.core.audio.OnAudioBufferAvailableListener;
import cn.rongcloud.rtc.core.audio.OnAudioDeviceErrorListener;
import cn.rongcloud.rtc.core.rongRTC.DevicesUtils;
import cn.rongcloud.rtc.engine.RTCEngineImpl;
import cn.rongcloud.rtc.plugin.VoiceBeautifierPlugin;
import cn.rongcloud.rtc.utils.AudioUtil;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.ReportUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AudioDeviceManager {

    /**
     * Keys of the constraint pairs built in createMediaConstraints; the strings themselves are
     * what the audio source receives, so editing a value changes which option it sees.
     */
    private static final String AUDIO_GOOGECHO_CANCELLATION_CONSTRAINT = "googEchoCancellation";

    private static final String AUDIO_GOOGECHO_CANCELLATION2_CONSTRAINT = "googEchoCancellation2";

    private static final String AUDIO_GOOGDAE_ECHOCANCELLATION_CONSTRAINT =
            "googDAEchoCancellation";

    private static final String AUDIO_AUTO_GAIN_CONTROL_CONSTRAINT = "googAutoGainControl";

    private static final String AUDIO_EXPERIMENTAL_AGC = "googAutoGainControl2";
    private static final String AUDIO_AGC_TX_AGC_TARGET_DBOV = "txAgcTargetDbov";
    private static final String AUDIO_AGC_TX_AGC_DIGITAL_COMPRESSION_GAIN =
            "txAgcDigitaCompressionGain";
    private static final String AUDIO_AGC_TX_AGC_LIMITER = "txAgcLimiter";

    private static final String AUDIO_PRE_AMPLIFIER = "preAmplifier";
    private static final String AUDIO_PRE_AMPLIFIER_LEVEL = "fixedGainFactor";

    private static final String AUDIO_NOISE_SUPPRESSION_CONSTRAINT = "googNoiseSuppression";

    private static final String AUDIO_NOISE_SUPPRESSION_CONSTRAINT_LEVEL =
            "googNoiseSuppressionLevel";

    private static final String AUDIO_EXPERIMENTAL_NS = "googNoiseSuppression2";

    private static final String AUDIO_HIGH_PASS_FILTER_CONSTRAINT = "googHighpassFilter";

    private static final String AUDIO_TYPING_DETECTION = "googTypingNoiseDetection";

    private static final String AUDIO_RESIDUAL_ECHO_DETECTOR = "residualEchoDetector";

    private static final String AUDIO_STEREO_SWAPPING = "googAudioMirroring";

    private static final String AUDIO_JITTER_BUFFER_MAX_PACKETS = "jitterBufferMaxPackets";
    private static final String AUDIO_JITTER_BUFFER_FAST_ACCELERATE = "jitterBufferFastAccelerate";
    private static final String AUDIO_JITTER_BUFFER_MIN_DELAY_MS = "jitterBufferMinDelayMs";
    private static final String AUDIO_JITTER_BUFFER_ENABLE_RTX_HANDLING = "jitterBufferEnableRtxHandling";

    /**
     * Baseline capture volume; the pre-callback multiplies it by audioPercent before converting it
     * with AudioUtil.linearToLog.
     */
    private static final int DEFAULT_RECORDING_VOLUME = 100;
    private final double DEFAULT_AUDIO_PERCENT = 1.0;
    /**
     * Factor for the two music scenarios, so the default volume of 100 becomes (int) (100 * 0.8) =
     * 80 in the pre-callback.
     */
    private final double MUSIC_AUDIO_PERCENT = 0.8;
    /**
     * Set only by refreshAudioConstraints; speech and any scenario other than the two music ones
     * restore 1.0.
     */
    private double audioPercent = DEFAULT_AUDIO_PERCENT;

    private static final String TAG = AudioDeviceManager.class.getSimpleName();
    private AudioDeviceModule audioDeviceModule;
    private boolean isAudioMute;
    private RongAudioRecord rongAudioRecord;
    private MediaConstraints audioConstraints;
    private static final Map<String, Integer> AGC_CONFIG_MAP = new HashMap();

    static {
        AGC_CONFIG_MAP.put("Nexus 5", 6);
    }

    private RCAudioStreamConfigImpl audioConfig;
    private int recordingVolume = DEFAULT_RECORDING_VOLUME;
    /**
     * Reused across pre-callbacks and reallocated only when the buffer size changes, so the array
     * handed to the data listener is overwritten by the next buffer.
     */
    private byte[] localFrame;
    /**
     * Single frame object reused for every callback; its fields are reset from the current buffer
     * each time.
     */
    private RCRTCAudioFrame RCRTCAudioFrame = null;
    private IRCRTCAudioDataListener mAudioDataListener;
    /**
     * Guards audioBufferListeners and is held for the whole post-callback, so register, unregister
     * and clear wait until a buffer has been delivered to every listener.
     */
    private final Object audioBufferListenerLock = new Object();
    private List<OnAudioBufferAvailableListener> audioBufferListeners = new ArrayList<>();
    private AudioManager audioManager;
    private RongAudioTrack mRongAudioTrack;
    private VoiceBeautifierPlugin voiceBeautifierPlugin;

    /**
     * The order matters: audioConfig must be set before initLocalSource builds constraints from
     * it, and audioManager before initAudioDeviceModule hands it to the recorder.
     */
    public AudioDeviceManager(
            Context context, RCRTCConfigImpl rtcConfig, RCAudioStreamConfigImpl audioConfig) {
        this.audioConfig = audioConfig;
        this.audioManager = getAudioManager(context);
        initLocalSource();
        initAudioDeviceModule(context, rtcConfig);
    }

    /**
     * The plugin goes both to the device module, when one exists, and to the field the
     * post-callback reads, so a null argument stops that post-callback processing.
     */
    public void setVoiceBeautifier(VoiceBeautifierPlugin voiceBeautifierPlugin) {
        if (audioDeviceModule != null) {
            audioDeviceModule.setVoiceBeautifier(voiceBeautifierPlugin);
        }
        this.voiceBeautifierPlugin = voiceBeautifierPlugin;
    }

    /**
     * A null context yields a null manager; switchAudioRecorder then logs and skips switching the
     * recorder source.
     */
    private AudioManager getAudioManager(Context context) {
        if (context == null) {
            return null;
        }
        AudioManager audioMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioMgr;
    }

    /**
     * Runs before initAudioDeviceModule, so mRongAudioTrack is still null here: only the play mode
     * is set and the track recreation is skipped.
     */
    private void initLocalSource() {
        switchAudioTrack(audioConfig.getAudioEFCTMode());
        Log.d(TAG, "initLocalSource: " );
        createMediaConstraints();
    }

    /**
     * Builds the two buffer callbacks and the error callback, creates the recorder and player, and
     * chooses the low-latency echo module or the plain module from rtcConfig.
     */
    private void initAudioDeviceModule(Context context, RCRTCConfigImpl rtcConfig) {
        OnAudioBufferAvailableListener preListener =
                new OnAudioBufferAvailableListener() {
                    // Zero-filled buffer kept between calls and reallocated only when sizeInBytes
                    // changes, e.g. from 960 to 1920 bytes.
                    byte[] emptyData;

                    @Override
                    public void onAudioBuffer(
                            ByteBuffer byteBuffer,
                            int sizeInBytes,
                            int sampleRate,
                            int channelCount,
                            int audioFormat) {
                        // Muted audio is overwritten with zeros rather than skipped, so later
                        // stages still receive a buffer of the usual size.
                        if (isAudioMute) { // 麦克风静音情况下，音频数据置0
                            if (emptyData == null || emptyData.length != sizeInBytes) {
                                emptyData = new byte[sizeInBytes];
                            }
                            // clear() moves the position back to 0 so the zeros overwrite the
                            // buffer from its start.
                            byteBuffer.clear();
                            byteBuffer.put(emptyData);
                        }
                        // Volume scaling is applied to every buffer, muted or not, before the app
                        // listener sees the data.
                        AudioUtil.adjustVolumeAsShort(
                                byteBuffer,
                                AudioUtil.linearToLog(
                                        (int) (recordingVolume * audioPercent)));

                        // The app listener only sees audio that is unmuted, with the microphone
                        // enabled in the config and a listener set; otherwise the scaled buffer
                        // goes on unchanged.
                        if (!isAudioMute
                                && rtcConfig.isMicrophoneEnable()
                                && mAudioDataListener != null) {
                            if (localFrame == null || localFrame.length != sizeInBytes) {
                                localFrame = new byte[sizeInBytes];
                            }
                            // rewind() is needed because the volume step may leave the position
                            // past the data; the copy then reads sizeInBytes bytes from position
                            // 0.
                            byteBuffer.rewind();
                            byteBuffer.get(localFrame, 0, localFrame.length);
                            if (RCRTCAudioFrame == null) {
                                RCRTCAudioFrame = new RCRTCAudioFrame();
                            }

                            RCRTCAudioFrame.setBytes(localFrame);
                            RCRTCAudioFrame.setLength(localFrame.length);
                            RCRTCAudioFrame.setChannels(channelCount);
                            RCRTCAudioFrame.setSampleRate(sampleRate);
                            RCRTCAudioFrame.setAudioFormat(audioFormat);

                            byte[] tmp = null;
                            if (mAudioDataListener != null) {
                                tmp = mAudioDataListener.onAudioFrame(RCRTCAudioFrame);
                            }

                            // A returned array replaces the buffer only when its length equals the
                            // buffer capacity; for a 960-byte buffer, a 960-byte result is written
                            // back, while a 480-byte result is only logged and the scaled data is
                            // kept.
                            if (tmp != null) {
                                if (tmp.length == byteBuffer.capacity()) {
                                    byteBuffer.clear();
                                    byteBuffer.put(tmp);
                                } else {
                                    FinLog.e(
                                            TAG,
                                            "Error:The processed data is not the same length as the"
                                                    + " original data.");
                                }
                                tmp = null;
                            }
                        }
                    }
                };

        OnAudioBufferAvailableListener postListener =
                new OnAudioBufferAvailableListener() {
                    @Override
                    public void onAudioBuffer(
                            ByteBuffer byteBuffer,
                            int sizeInBytes,
                            int sampleRate,
                            int channelCount,
                            int audioFormat) {
                        // The beautifier runs before the registered listeners, so they receive the
                        // processed audio; listeners must not register or unregister from inside
                        // onAudioBuffer, because the loop walks the same list.
                        synchronized (audioBufferListenerLock) {
                            if (voiceBeautifierPlugin != null) {
                                voiceBeautifierPlugin.process(byteBuffer, sizeInBytes);
                            }
                            for (OnAudioBufferAvailableListener audioBufferListener :
                                    audioBufferListeners) {
                                audioBufferListener.onAudioBuffer(
                                        byteBuffer,
                                        sizeInBytes,
                                        sampleRate,
                                        channelCount,
                                        audioFormat);
                            }
                        }
                    }
                };
        rongAudioRecord = new RongAudioRecord(audioManager);
        mRongAudioTrack = new RongAudioTrack();
        // Error codes map to a label (-1 Engine, -2 Recorder, -3 Player, any other value Device),
        // the error is reported, and the module is asked to change its audio input.
        OnAudioDeviceErrorListener onAudioDeviceErrorListener = new OnAudioDeviceErrorListener() {
            @Override
            public void onAudioDeviceError(int errorCode) {
                String device = "Device";
                if (errorCode == -1) {
                    device = "Engine";
                } else if (errorCode == -2) {
                    device = "Recorder";
                } else if (errorCode == -3) {
                    device = "Player";
                }
                //类型 声音设备异常 code 错误码
                ReportUtil.libError(ReportUtil.TAG.OPENSLES_DEVICE_ERR,"code|desc",errorCode,"OpenSLES " + device + " Error");
                // audioDeviceModule is assigned after this callback object is built, but the
                // callback only runs once the module exists.
                audioDeviceModule.changeAudioInput();
            }
        };
        // Only the low-latency echo module receives the error callback; the plain module is built
        // without it. The stereo flag sets both input and output.
        if (rtcConfig.isLowLatencyRecordingEnabled()) {
            audioDeviceModule =
                    CustomAudioDeviceModule.builder(context)
                            .setAudioSource(rtcConfig.getAudioSource())
                            .setSampleRate(rtcConfig.getAudioSampleRate())
                            .setUseStereoInput(rtcConfig.isStereo())
                            .setUseStereoOutput(rtcConfig.isStereo())
                            .createEchoAudioDeviceModule(preListener, postListener, onAudioDeviceErrorListener, rongAudioRecord, mRongAudioTrack);
        } else {
            audioDeviceModule =
                    CustomAudioDeviceModule.builder(context)
                            .setAudioSource(rtcConfig.getAudioSource())
                            .setSampleRate(rtcConfig.getAudioSampleRate())
                            .setUseStereoInput(rtcConfig.isStereo())
                            .setUseStereoOutput(rtcConfig.isStereo())
                            .createAudioDeviceModule(preListener, postListener, rongAudioRecord, mRongAudioTrack);
        }
    }

    public AudioDeviceModule getAudioDeviceModule() {
        return audioDeviceModule;
    }

    /**
     * False when no recorder has been created.
     */
    public boolean isRecording() {
        if (rongAudioRecord != null) {
            return rongAudioRecord.isRecording();
        }
        return false;
    }

    /**
     * Muting stops the recorder and unmuting starts it again; the flag is set even without a
     * recorder, and the pre-callback also zeroes any buffer that still arrives while muted.
     */
    public void muteAudio(boolean isMute) {
        if (rongAudioRecord != null) {
            if (isMute) {
                rongAudioRecord.stop();
            } else {
                rongAudioRecord.start();
            }
        }
        isAudioMute = isMute;
    }

    public boolean isAudioMute() {
        return isAudioMute;
    }

    /**
     * Replaces audioConfig with a fresh preset for the scenario, discarding any config passed to
     * the constructor or to updateAudioConfig, then rebuilds audioConstraints from it.
     */
    private MediaConstraints refreshAudioConstraints(
            RCRTCParamsType.AudioScenario audioScenario, RCRTCSyncCallBack otherActions) {

        if (audioScenario == RCRTCParamsType.AudioScenario.MUSIC_CLASSROOM) {
            audioPercent = MUSIC_AUDIO_PERCENT;
            audioConfig =
                    (RCAudioStreamConfigImpl)
                            RCRTCAudioStreamConfig.Builder.create().buildMusicClassRoomMode();
        } else if (audioScenario == RCRTCParamsType.AudioScenario.MUSIC_CHATROOM) {
            audioPercent = MUSIC_AUDIO_PERCENT;
            audioConfig =
                    (RCAudioStreamConfigImpl)
                            RCRTCAudioStreamConfig.Builder.create().buildMusicChatRoomMode();
        } else {
            audioPercent = DEFAULT_AUDIO_PERCENT;
            audioConfig =
                    (RCAudioStreamConfigImpl)
                            RCRTCAudioStreamConfig.Builder.create().buildDefaultMode();
        }
        // otherActions runs after the new preset and volume factor are in place but before the
        // constraints are rebuilt.
        if (otherActions != null) {
            otherActions.syncActions();
        }
        Log.d(TAG, "refreshAudioConstraints: " );
        createMediaConstraints();

        return audioConstraints;
    }

    // 切换音乐模式
    public void switchSpeechMusicMode(
            AudioTrack audioTrack,
            RCRTCParamsType.AudioScenario audioScenario,
            RCRTCSyncCallBack otherActions) {
        // Constraints are rebuilt and applied first, then the play mode is set and the player
        // track recreated, and last the recorder source is switched.
        switchAudioConstraints(audioScenario, otherActions, audioTrack);
        switchAudioTrack(audioScenario);
        switchAudioRecorder(audioScenario);
    }

    /**
     * Only MUSIC_CLASSROOM records from the DEFAULT source; MUSIC_CHATROOM and speech use
     * VOICE_COMMUNICATION.
     */
    private void switchAudioRecorder(RCRTCParamsType.AudioScenario audioScenario) {
        if (audioManager == null) {
            FinLog.e(TAG, "switchAudioRecorder failed ! audioManager is null");
            return;
        }
        if (rongAudioRecord != null) {
            int audioSource;
            if (audioScenario == RCRTCParamsType.AudioScenario.MUSIC_CLASSROOM) {
                audioSource = MediaRecorder.AudioSource.DEFAULT;
            } else {
                audioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
            }
            rongAudioRecord.switchAudioSource(audioSource);
        }
    }

    /**
     * Both music scenarios select MUSIC play mode and every other value selects SPEECH; the track
     * is recreated so the new mode takes effect on playback.
     */
    private void switchAudioTrack(RCRTCParamsType.AudioScenario mode) {
        if (mode == RCRTCParamsType.AudioScenario.MUSIC_CLASSROOM
                || mode == RCRTCParamsType.AudioScenario.MUSIC_CHATROOM) {
            DevicesUtils.setPlayMode(DevicesUtils.AudioPlayMode.MUSIC);
        } else {
            DevicesUtils.setPlayMode(DevicesUtils.AudioPlayMode.SPEECH);
        }
        if (mRongAudioTrack != null) {
            mRongAudioTrack.reCreateAudioTrack();
        }
    }

    public IRCRTCAudioDataListener getAudioDataListener() {
        return mAudioDataListener;
    }

    /**
     * Read on each captured buffer, so a new listener takes effect from the next buffer.
     */
    public void setAudioDataListener(IRCRTCAudioDataListener audioDataListener) {
        this.mAudioDataListener = audioDataListener;
    }

    public void registerAudioBufferListener(OnAudioBufferAvailableListener listener) {
        synchronized (audioBufferListenerLock) {
            audioBufferListeners.add(listener);
        }
    }

    public void unregisterAudioBufferListener(OnAudioBufferAvailableListener listener) {
        synchronized (audioBufferListenerLock) {
            audioBufferListeners.remove(listener);
        }
    }

    private void clearAudioBufferListeners() {
        synchronized (audioBufferListenerLock) {
            audioBufferListeners.clear();
        }
    }

    /**
     * Clears the buffer listeners and app listener, resets the mute flag and drops the player
     * track, so later calls that need the track, such as setRemoteAudioPCMBufferListener, do
     * nothing; the device module is released last.
     */
    public void release() {
        clearAudioBufferListeners();
        isAudioMute = false;
        mAudioDataListener = null;
        mRongAudioTrack = null;
        if (audioDeviceModule != null) {
            audioDeviceModule.release();
        }

    }

    /**
     * The value is stored without range checks and used from the next captured buffer, after
     * scaling by audioPercent.
     */
    public void adjustRecordingVolume(int volume) {
        this.recordingVolume = volume;
    }

    public int getRecodVolume() {
        return this.recordingVolume;
    }

    /**
     * Takes the config as given and rebuilds and applies constraints, but leaves audioPercent,
     * play mode and recorder source unchanged.
     */
    @Deprecated
    public void updateAudioConfig(RCRTCAudioStreamConfig config, AudioTrack audioTrack) {
        audioConfig = (RCAudioStreamConfigImpl) config;
        createMediaConstraints();
        updateAudioConstraints(audioTrack);
    }

    private void switchAudioConstraints(
            RCRTCParamsType.AudioScenario audioScenario,
            RCRTCSyncCallBack otherActions,
            AudioTrack audioTrack) {
        refreshAudioConstraints(audioScenario, otherActions);
        updateAudioConstraints(audioTrack);
    }

    /**
     * With a live track and source, the track is disabled while the new options are applied and
     * then re-enabled; without one, the constraints are sent to the engine as message 2062.
     */
    private void updateAudioConstraints(AudioTrack audioTrack) {
        AudioSource audioSource;
        if (audioTrack != null && (audioSource = audioTrack.getAudioSource()) != null) {
            audioTrack.setEnabled(false);
            // audioConstraints is never null here, because the constructor builds it through
            // initLocalSource.
            Log.d(TAG, "updateAudioConfig: ："+ audioConstraints.toString());
            audioSource.updateOptions(audioConstraints);
            audioTrack.setEnabled(true);
        } else {
            RTCEngineImpl.getInstance().sendMessage(2062, audioConstraints);
        }
    }

    /**
     * Does nothing after release() or if the player track was never created.
     */
    public void setRemoteAudioPCMBufferListener(IRCRTCAudioDataListener listener) {
        if(mRongAudioTrack != null) {
            mRongAudioTrack.setAudioDataListener(listener);
        }
    }

    public void muteAllRemoteAudio(boolean mute) {
        if (audioDeviceModule != null) {
            audioDeviceModule.setSpeakerMute(mute);
        }
    }

    public MediaConstraints getAudioConstraints() {
        Log.d(TAG, "getAudioConstraints: " + audioConstraints.toString());
        return audioConstraints;
    }

    /**
     * Builds a new MediaConstraints object on each call, so a reference returned earlier by
     * getAudioConstraints keeps the old values.
     */
    protected void createMediaConstraints() {
        audioConstraints = new MediaConstraints();

        FinLog.v(
                TAG,
                "audioConfig: highPassFilter: isOn = " + audioConfig.isHighPassFilters());
        audioConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair(
                        AUDIO_HIGH_PASS_FILTER_CONSTRAINT,
                        String.valueOf(audioConfig.isHighPassFilters())));

        FinLog.v(
                TAG,
                "audioConfig: echo cancel: mode "
                        + audioConfig.getEchoCancel().name()
                        + " filter "
                        + audioConfig.isEchoFilter());
        // The AEC mode picks at most one of the two echo cancellers: AEC_MODE1 turns on the first,
        // AEC_MODE2 the second, and any other mode leaves both false; the echo filter flag is set
        // separately.
        audioConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair(
                        AUDIO_GOOGECHO_CANCELLATION_CONSTRAINT,
                        String.valueOf(
                                audioConfig.getEchoCancel()
                                        == RCRTCParamsType.AECMode.AEC_MODE1)));
        audioConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair(
                        AUDIO_GOOGDAE_ECHOCANCELLATION_CONSTRAINT,
                        String.valueOf(
                                audioConfig.getEchoCancel()
                                        == RCRTCParamsType.AECMode.AEC_MODE2)));
        audioConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair(
                        AUDIO_GOOGECHO_CANCELLATION2_CONSTRAINT,
                        String.valueOf(audioConfig.isEchoFilter())));

        FinLog.v(
                TAG,
                "audioConfig: noise suppression: mode "
                        + audioConfig.getNoiseSuppression().getValue()
                        + " level "
                        + audioConfig.getNoiseSuppressionLevel().getValue());
        // Typing detection and residual echo detection are set to false in every configuration.
        audioConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair(
                        AUDIO_TYPING_DETECTION, "false"));
        audioConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair(
                        AUDIO_RESIDUAL_ECHO_DETECTOR, "false"));
        // Each mode sets the classic and experimental noise suppressors as a pair: MODE0
        // false/false, MODE1 false/true, MODE2 true/false, MODE3 true/true. Only MODE2 and MODE3
        // add the level key, and a mode outside these cases adds no suppression keys.
        switch (audioConfig.getNoiseSuppression()) {
            case NS_MODE0:
                audioConstraints.mandatory.add(
                        new MediaConstraints.KeyValuePair(
                                AUDIO_NOISE_SUPPRESSION_CONSTRAINT, "false"));
                audioConstraints.mandatory.add(
                        new MediaConstraints.KeyValuePair(AUDIO_EXPERIMENTAL_NS, "false"));
                break;
            case NS_MODE1:
                audioConstraints.mandatory.add(
                        new MediaConstraints.KeyValuePair(
                                AUDIO_NOISE_SUPPRESSION_CONSTRAINT, "false"));
                audioConstraints.mandatory.add(
                        new MediaConstraints.KeyValuePair(
                                AUDIO_EXPERIMENTAL_NS, "true"));
                break;
            case NS_MODE2:
                audioConstraints.mandatory.add(
                        new MediaConstraints.KeyValuePair(
                                AUDIO_NOISE_SUPPRESSION_CONSTRAINT, "true"));
                audioConstraints.mandatory.add(
                        new MediaConstraints.KeyValuePair(AUDIO_EXPERIMENTAL_NS, "false"));
                audioConstraints.mandatory.add(
                        new MediaConstraints.KeyValuePair(
                                AUDIO_NOISE_SUPPRESSION_CONSTRAINT_LEVEL,
                                String.valueOf(
                                        audioConfig.getNoiseSuppressionLevel().getValue())));
                break;
            case NS_MODE3:
                audioConstraints.mandatory.add(
                        new MediaConstraints.KeyValuePair(
                                AUDIO_NOISE_SUPPRESSION_CONSTRAINT, "true"));
                audioConstraints.mandatory.add(
                        new MediaConstraints.KeyValuePair(AUDIO_EXPERIMENTAL_NS, "true"));
                audioConstraints.mandatory.add(
                        new MediaConstraints.KeyValuePair(
                                AUDIO_NOISE_SUPPRESSION_CONSTRAINT_LEVEL,
                                String.valueOf(
                                        audioConfig.getNoiseSuppressionLevel().getValue())));
                break;
        }

        FinLog.v(
                TAG,
                "audioConfig: agc: isOn " + audioConfig.isAGCControl());
        // AGC on or off follows the config, while the experimental AGC is always false and the
        // limiter always true; target and compression are passed as their decimal strings.
        audioConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair(
                        AUDIO_AUTO_GAIN_CONTROL_CONSTRAINT,
                        String.valueOf(audioConfig.isAGCControl())));
        audioConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair(AUDIO_EXPERIMENTAL_AGC, "false"));
        FinLog.v(
                TAG,
                "audioConfig: agc config: targetDBOV "
                        + audioConfig.getAGCTargetdbov()
                        + " compressionLevel "
                        + audioConfig.getAgcCompression());
        audioConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair(AUDIO_AGC_TX_AGC_LIMITER, "true"));
        audioConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair(
                        AUDIO_AGC_TX_AGC_TARGET_DBOV,
                        String.valueOf(audioConfig.getAGCTargetdbov())));
        audioConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair(
                        AUDIO_AGC_TX_AGC_DIGITAL_COMPRESSION_GAIN,
                        String.valueOf(audioConfig.getAgcCompression())));
        FinLog.v(
                TAG,
                "audioConfig: agc config: MIC PreAmplifier isOn "
                        + audioConfig.isPreAmplifier()
                        + " MIC level "
                        + audioConfig.getPreAmplifierLevel());
        // The pre-amplifier flag and its level are both always sent, so the level goes out even
        // when the flag is false.
        audioConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair(
                        AUDIO_PRE_AMPLIFIER,
                        String.valueOf(audioConfig.isPreAmplifier())));
        audioConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair(
                        AUDIO_PRE_AMPLIFIER_LEVEL,
                        String.valueOf(
                                audioConfig.getPreAmplifierLevel())));

        // Fast accelerate and RTX handling are always turned on, whatever the configuration.
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_JITTER_BUFFER_FAST_ACCELERATE,"true"));
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_JITTER_BUFFER_ENABLE_RTX_HANDLING,"true"));
        Log.d(TAG, "createMediaConstraints: " + audioConstraints.toString());
    }
}
