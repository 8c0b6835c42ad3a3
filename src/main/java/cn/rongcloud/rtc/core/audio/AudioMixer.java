/*
 * Plays an audio file into the local microphone stream: a decoder produces PCM, an
 * AudioBufferStream converts it to the engine's sample rate, channel count and 16-bit format, and
 * each microphone buffer handed to onAudioBuffer gets that PCM added to it or written over it. The
 * same PCM can also be sent to a local AudioTrack so the user hears it. PCM can instead be pushed
 * by the caller through start and write rather than a decoder. Control calls and listener events
 * run under one lock, and a START/PAUSE/STOP state decides whether data flows. startMix or start
 * must run before buffers are mixed, and stop releases everything and ends the progress thread.
 */
package cn.rongcloud.rtc.core.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import cn.rongcloud.rtc.CenterManager;
import cn.rongcloud.rtc.api.RCRTCAudioMixer;
import cn.rongcloud.rtc.api.callback.RCRTCAudioMixingStateChangeListener;
import cn.rongcloud.rtc.center.stream.RCMicOutputStreamImpl;
import cn.rongcloud.rtc.config.RongCenterConfig;
import cn.rongcloud.rtc.custom.MediaAudioDecoder;
import cn.rongcloud.rtc.custom.OnPcmAvailableListener;
import cn.rongcloud.rtc.engine.RTCEngineImpl;
import cn.rongcloud.rtc.stream.local.RongRTCLocalSourceManager;
import cn.rongcloud.rtc.core.voiceengine.AudioBufferStream;
import cn.rongcloud.rtc.utils.AudioUtil;
import cn.rongcloud.rtc.utils.ReportUtil;

import java.nio.ByteBuffer;

/**
 * Listens in three roles: two microphone-buffer listener interfaces that share a simple name
 * across packages, and the decoder's PCM listener.
 */
public class AudioMixer extends RCRTCAudioMixer implements
        OnAudioBufferAvailableListener, cn.rongcloud.rtc.core.OnAudioBufferAvailableListener,
        OnPcmAvailableListener {

    /**
     * Shared instance that getInstance creates on first use.
     */
    private static AudioMixer sInstance;

    private static final int MAX_VOL = 100;
    private static final int MIN_VOL = 0;
    private static final int STATE_START = 0;
    private static final int STATE_PAUSE = 1;
    private static final int STATE_STOP = 2;

    private static final String TAG_2 = "RongRTCAudioMixer";
    /**
     * START lets PCM reach microphone buffers, PAUSE halts mixing while keeping resources, and
     * STOP means nothing is held; a new mixer begins in STOP.
     */
    private int mState = STATE_STOP;
    /**
     * Kept within 0..100 and passed through AudioUtil.linearToLog before it scales the mixed PCM.
     */
    private int mixingVolume = MAX_VOL;
    private int playbackVolume = MAX_VOL;
    private long totalDurationUs = 0;
    /**
     * Fraction from 0 to 1 of the file already decoded, derived from decoder timestamps.
     */
    private float currentPosition = 0.0f;
    private Mode mode;
    private boolean playback = false;
    private RCRTCAudioMixingStateChangeListener audioMixingStateChangeListener;
    private AudioTrack mAudioTrack;
    private MediaAudioDecoder mAudioDecoder;
    private AudioBufferStream mAudioBufferStream;
    private RCMicOutputStreamImpl mDefaultAudioStream;
    /**
     * Guards state changes and listener delivery, so a state event never interleaves with a stop
     * or start in progress.
     */
    private final Object operationBlock = new Object();
    private Handler processHandler;
    /**
     * Milliseconds between progress reports; setMixingProcessInterval accepts only 200..2000.
     */
    private int processInterval = 200;

    @Deprecated
    public static AudioMixer getInstance() {
        if (null == sInstance) {
            sInstance = new AudioMixer();
        }
        return sInstance;
    }

    /**
     * use this mixer if you want use source audio stream as default
     *
     * @param defaultAudioStream
     */
    public void setDefaultAudioStream(RCMicOutputStreamImpl defaultAudioStream) {
        mDefaultAudioStream = defaultAudioStream;
    }

    /**
     * Delivers a state event under the lock, so it cannot overlap another control call's events.
     */
    protected void StateChange(MixingState state, MixingStateReason stateReason) {
        synchronized (operationBlock) {
            if (null != audioMixingStateChangeListener) {
                audioMixingStateChangeListener.onStateChanged(state, stateReason);
            }
        }
    }

    protected void reportPlayingProgress(float progress) {
        synchronized (operationBlock) {
            if (null != audioMixingStateChangeListener) {
                audioMixingStateChangeListener.onReportPlayingProgress(progress);
            }
        }
    }

    @Override
    public boolean startMix(String path, Mode mode, boolean playback, int loopCount) {
        synchronized (operationBlock) {
            RCMicOutputStreamImpl defaultAudioStream = mDefaultAudioStream;
            ReportUtil.appTask(ReportUtil.TAG.STARTMIX,
                    "path|mode|playback|loopCount|mixingVolume|playbackVolume",
                    path, mode, playback, loopCount, mixingVolume, playbackVolume);
            // A running mix is torn down first. The listener then sees
            // STOPPED_BY_USER before the new PLAY.
            if (mState != STATE_STOP) {
                stop(false);
            }
            this.mode = mode;
            this.playback = playback;
            // Each mix gets its own decoder; the previous one was stopped by stop(false) above.
            MediaAudioDecoder audioDecoder = new MediaAudioDecoder();
            Context context = RTCEngineImpl.getInstance().getContext();
            if (defaultAudioStream == null) {
                // Only the older generation runs: its context and its microphone.
                context = CenterManager.getInstance().getContext();
            }
            if (context == null) {
                ReportUtil.appError(ReportUtil.TAG.STARTMIX, "context", "context is null");
                return false;
            }
            if (!audioDecoder.init(path, context)) {
                ReportUtil.appError(ReportUtil.TAG.STARTMIX, "init", "audioDecoder init failed");
                return false;
            }
            // The local playback track is shaped after the decoded file's own format.
            mAudioTrack = AudioUtil.createAudioTrack(audioDecoder.getMediaFormat(), 0);
            if (mAudioTrack == null) {
                ReportUtil.appError(ReportUtil.TAG.STARTMIX, "init", "failed to create audio track");
                // The decoder is stopped here because it is not yet stored in mAudioDecoder, where
                // stop could find it.
                audioDecoder.stop();
                return false;
            }

            // The progress thread is created once and lives until stop quits its looper.
            if (processHandler == null) {
                startMixingProcessHandler();
            }

            // Maps 0..100 onto the track's gain range; with the platform range of 0.0 to 1.0, a
            // volume of 50 gives 0.5 on both channels.
            float v = (playbackVolume / 100f) *
                    (AudioTrack.getMaxVolume() - AudioTrack.getMinVolume());
            mAudioTrack.setStereoVolume(v, v);
            currentPosition = 0.0f;
            totalDurationUs = audioDecoder.getDurationUs();
            RongCenterConfig olderConfig =
                    defaultAudioStream == null ? CenterManager.getInstance().getCenterConfig() : null;
            // Converts from the file's rate, channels and encoding to what the microphone path
            // expects. Without a default stream, the rate and stereo flag come from the center
            // config instead of the engine.
            mAudioBufferStream = new AudioBufferStream(audioDecoder.getSampleRate(),
                    audioDecoder.getChannelCount(), audioDecoder.getAudioFormat(),
                    olderConfig != null ? olderConfig.getAudioSampleRate() : RTCEngineImpl.getInstance().getAudioSampleRate(),
                    (olderConfig != null ? olderConfig.isStereo() : RTCEngineImpl.getInstance().isStereo()) ? 2 : 1,
                    AudioFormat.ENCODING_PCM_16BIT
            );
            audioDecoder.setPcmAvailableListener(this);
            audioDecoder.setRepeatCount(loopCount);
            // START is set before the decoder starts, so PCM that arrives at once is not dropped
            // by onPcm's STOP check.
            mState = STATE_START;
            audioDecoder.start();
            mAudioDecoder = audioDecoder;
            // Buffers come from the default stream when one is set, otherwise from the local
            // source manager; stop unregisters from both.
            if (defaultAudioStream != null) {
                defaultAudioStream.registerAudioBufferListener(this);
            } else {
                RongRTCLocalSourceManager.getInstance().registerAudioBufferListener(this);
            }
            RCRTCAudioMixingStateChangeListener listener = audioMixingStateChangeListener;
            ReportUtil.libStatus(ReportUtil.TAG.MIXINGSTATECHANGED, "to|reason",
                    MixingState.PLAY, MixingStateReason.STARTED_BY_USER);
            if (listener != null) {
                // Both listener overloads are called, the one-argument form first.
                listener.onStateChanged(MixingState.PLAY);
                listener.onStateChanged(MixingState.PLAY, MixingStateReason.STARTED_BY_USER);
            }
            ReportUtil.appRes(ReportUtil.TAG.STARTMIX, "path", path);
            return true;
        }
    }

    @Override
    public boolean start() {
        synchronized (operationBlock) {
            RCMicOutputStreamImpl defaultAudioStream = mDefaultAudioStream;
            ReportUtil.appStatus(ReportUtil.TAG.STARTMIX, "write", "");
            if (mState != STATE_STOP && defaultAudioStream != null) {
                stop(false);
            }
            if (defaultAudioStream == null) {
                return false;
            }
            // Registering makes onAudioBuffer pull from whatever write has buffered.
            defaultAudioStream.registerAudioBufferListener(this);
            mState = STATE_START;
            RCRTCAudioMixingStateChangeListener listener = audioMixingStateChangeListener;
            if (listener != null) {
                listener.onStateChanged(MixingState.PLAY, MixingStateReason.STARTED_BY_USER);
            }
            return true;
        }
    }

    /**
     * Starts a dedicated looper thread whose runnable reports getCurrentPosition, then posts
     * itself again after processInterval. It stops repeating once stop or setMixingProcessInterval
     * quits the looper.
     */
    private void startMixingProcessHandler() {
        HandlerThread mThread = new HandlerThread("AudioMixerProcess");
        mThread.start();
        processHandler = new Handler(mThread.getLooper());
        processHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RCRTCAudioMixingStateChangeListener listener = audioMixingStateChangeListener;
                if (null != listener) {
                    listener.onReportPlayingProgress(getCurrentPosition());
                }
                Handler mHandler = processHandler;
                if (mHandler != null) {
                    mHandler.postDelayed(this, processInterval);
                }
            }
        }, processInterval);
    }

    @Override
    public void write(byte[] data, int sampleRate, int channelCount, int bitDepth, int volume,
                      Mode mode) {
        synchronized (operationBlock) {
            if (mState != STATE_START) {
                // should start
                return;
            }

            mixingVolume = Math.max(MIN_VOL, Math.min(MAX_VOL, volume));
            this.mode = mode;
            if (mAudioBufferStream == null) {
                mAudioBufferStream = new AudioBufferStream(sampleRate, channelCount, bitDepth,
                        RTCEngineImpl.getInstance().getAudioSampleRate(),
                        RTCEngineImpl.getInstance().isStereo() ? 2 : 1,
                        AudioFormat.ENCODING_PCM_16BIT
                );
            }
        }
        // The write happens outside the lock, so it cannot hold up control calls or the mixing
        // callback.
        AudioBufferStream bufferStream = mAudioBufferStream;
        if (bufferStream != null) {
            bufferStream.write(data);
        }
    }

    /**
     * Unlike the public write, this needs no prior start. The first call with a default stream set
     * builds the converter, registers with the stream, enters START and creates a local track. It
     * writes whatever the state, and block is passed to the converter's write.
     */
    protected void write(byte[] data, int sampleRate, int channelCount, int bitDepth,
                         int volume, Mode mode, Boolean block) {
        synchronized (operationBlock) {
            mixingVolume = Math.max(MIN_VOL, Math.min(MAX_VOL, volume));
            this.mode = mode;
            RCMicOutputStreamImpl defaultAudioStream = mDefaultAudioStream;
            if (mAudioBufferStream == null && defaultAudioStream != null) {
                mAudioBufferStream = new AudioBufferStream(sampleRate, channelCount, bitDepth,
                        RTCEngineImpl.getInstance().getAudioSampleRate(),
                        RTCEngineImpl.getInstance().isStereo() ? 2 : 1,
                        AudioFormat.ENCODING_PCM_16BIT
                );
                defaultAudioStream.registerAudioBufferListener(this);
                mState = STATE_START;
                mAudioTrack = AudioUtil.createAudioTrack(sampleRate, channelCount, bitDepth, 0);
            }
            if (mAudioBufferStream != null) {
                mAudioBufferStream.write(data, block);
            }
        }
    }

    @Override
    public void setAudioMixingStateChangeListener(RCRTCAudioMixingStateChangeListener listener) {
        synchronized (operationBlock) {
            this.audioMixingStateChangeListener = listener;
        }
    }

    @Override
    public void onAudioBuffer(ByteBuffer buffer, int size, int sampleRate, int channels,
                              int audioFormat) {
        if (mState != STATE_START) {
            // should start
            return;
        }
        AudioBufferStream bufferStream = mAudioBufferStream;
        if (bufferStream == null) {
            return;
        }
        AudioBufferStream.StreamInfo info = bufferStream.read(size / (channels * 2));
        byte[] bytes = info == null ? null : info.data;
        if (bytes == null) {
            return;
        }
        AudioUtil.adjustVolumeAsShort(bytes, AudioUtil.linearToLog(mixingVolume));
        switch (mode) {
            case MIX:
                // Adds the file's samples into the microphone samples already in the buffer.
                AudioUtil.mixAsShort(bytes, buffer);
                break;
            case REPLACE:
                // Replaces the microphone audio entirely with the file's samples.
                buffer.clear();
                buffer.put(bytes);
                break;
        }
    }

    @Override
    public void onPcm(byte[] pcm, long timeUs) {
        // Only STOP discards decoded PCM. While paused it is still buffered, until the paused
        // local track and the unread buffer stream fill up and hold the decoder.
        if (mState == STATE_STOP) {
            return;
        }

        try {
            // Example: timeUs 30,000,000 of a 120,000,000 µs file gives 0.25; an unknown or zero
            // duration gives 0.
            currentPosition = totalDurationUs > 0 ? (float) ((double) timeUs / totalDurationUs) : 0.0f;
        } catch (ArithmeticException e) {
            currentPosition = 0.0f;
        }

        AudioBufferStream bufferStream = mAudioBufferStream;
        if (bufferStream != null) {
            bufferStream.write(pcm);
        }
        AudioTrack audioTrack = mAudioTrack;
        if (playback && audioTrack != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // WRITE_BLOCKING makes the call wait until every byte is queued in the track,
                    // which holds the decoder's callback thread.
                    audioTrack.write(ByteBuffer.wrap(pcm), pcm.length, AudioTrack.WRITE_BLOCKING);
                } else {
                    audioTrack.write(pcm, 0, pcm.length);
                }
            } catch (IllegalStateException e) {
                // do nothing
            }
        }
    }

    @Override
    public void onPcmEnd() {
        stop(true);
    }

    @Override
    public void onOneLoopEnd() {
        synchronized (operationBlock) {
            RCRTCAudioMixingStateChangeListener listener = audioMixingStateChangeListener;
            ReportUtil.libStatus(ReportUtil.TAG.MIXINGSTATECHANGED, "to|reason", MixingState.STOPPED,
                    MixingStateReason.ONE_LOOP_COMPLETED);
            ReportUtil.libStatus(ReportUtil.TAG.MIXINGSTATECHANGED, "to|reason",
                    MixingState.PLAY, MixingStateReason.START_NEW_LOOP);
            if (null != listener) {
                listener.onReportPlayingProgress(1.0f);
                listener.onStateChanged(MixingState.STOPPED,
                        MixingStateReason.ONE_LOOP_COMPLETED);
                listener.onStateChanged(MixingState.PLAY, MixingStateReason.START_NEW_LOOP);
            }
        }
    }

    @Override
    public void setPlayback(boolean playback) {
        // Read on each onPcm, so the change applies from the next decoded chunk.
        this.playback = playback;
    }

    @Override
    public void setMixingVolume(int vol) {
        // Clamped to 0..100 without the lock; onAudioBuffer reads it on the next buffer.
        mixingVolume = Math.max(Math.min(vol, MAX_VOL), MIN_VOL);
        ReportUtil.appStatus(ReportUtil.TAG.SETMIXINGVOLUME, "volume|actual", vol, mixingVolume);
    }

    @Override
    public int getMixingVolume() {
        return mixingVolume;
    }

    @Override
    public void setPlaybackVolume(int vol) {
        synchronized (operationBlock) {
            // Stored for later mixes and, when a track exists, applied at once with the same
            // mapping as in startMix.
            playbackVolume = Math.max(Math.min(vol, MAX_VOL), MIN_VOL);
            ReportUtil.appStatus(
                    ReportUtil.TAG.SETPLAYBACKVOLUME, "volume|actual",
                    vol, playbackVolume
            );
            AudioTrack audioTrack = mAudioTrack;
            if (audioTrack != null) {
                float v = (playbackVolume / 100f) * (
                        AudioTrack.getMaxVolume() - AudioTrack.getMinVolume());
                audioTrack.setStereoVolume(v, v);
            }
        }
    }

    @Override
    public int getPlaybackVolume() {
        return playbackVolume;
    }

    @Override
    public int getDurationMillis() {
        // Microseconds to milliseconds; 125,400,000 µs gives 125400, and 0 when nothing is loaded.
        return (int) (totalDurationUs / 1000L);
    }

    @Override
    public int getDurationMillis(String srcFilePath) {
        // Reads the file's length directly, whether or not a mix is running.
        return AudioUtil.durationOfMediaFile(srcFilePath);
    }

    @Override
    public float getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public void seekTo(float position) {
        synchronized (operationBlock) {
            ReportUtil.appTask(ReportUtil.TAG.SEEKTO, "position", position);
            long timeToSeek = (long) (totalDurationUs * position);
            if (mAudioDecoder != null) {
                mAudioDecoder.seekTo(timeToSeek);
                currentPosition = position;
                ReportUtil.appRes(ReportUtil.TAG.SEEKTO, "position", position);
            } else {
                ReportUtil.appError(ReportUtil.TAG.SEEKTO, "error", "audio decoder is null");
            }
            // Pausing, flushing and playing again drops audio queued before the seek so the local
            // output jumps at once; a paused mix stays paused.
            if (mAudioTrack != null) {
                mAudioTrack.pause();
                mAudioTrack.flush();
                if (mState != STATE_PAUSE) {
                    mAudioTrack.play();
                }
            }
        }
    }

    @Override
    public void stop() {
        ReportUtil.appStatus(ReportUtil.TAG.STOPMIX, "", "");
        stop(false);
    }

    /**
     * Shared teardown; isEnd picks between a user stop and the natural end of all loops. A second
     * call finds STOP and only logs. The state goes to STOP first, so callbacks still in flight
     * stop mixing or buffering before resources are released. Then every field is reset for the
     * next startMix.
     */
    private void stop(boolean isEnd) {
        synchronized (operationBlock) {
            if (mState != STATE_STOP) {
                ReportUtil.libStatus(ReportUtil.TAG.STOPMIX, "mixEnd", isEnd);
                mState = STATE_STOP;
                if (mDefaultAudioStream != null) {
                    // Unregisters from both possible sources, since which one startMix used is not
                    // recorded.
                    mDefaultAudioStream.unregisterAudioBufferListener(this);
                }
                RongRTCLocalSourceManager.getInstance().unregisterAudioBufferListener(this);
                if (mAudioDecoder != null) {
                    mAudioDecoder.stop();
                }
                if (mAudioBufferStream != null) {
                    mAudioBufferStream.release();
                }
                if (mAudioTrack != null) {
                    mAudioTrack.pause();
                    mAudioTrack.release();
                }
                mAudioDecoder = null;
                mAudioBufferStream = null;
                mAudioTrack = null;
                totalDurationUs = 0;
                currentPosition = 0.0f;
                if (processHandler != null) {
                    // Quitting the looper ends the self-posting progress runnable; the field is
                    // nulled so the next startMix creates a new thread.
                    processHandler.getLooper().quit();
                    processHandler = null;
                }
                RCRTCAudioMixingStateChangeListener listener = audioMixingStateChangeListener;
                if (!isEnd) {
                    ReportUtil.libStatus(ReportUtil.TAG.MIXINGSTATECHANGED, "to|reason",
                            MixingState.STOPPED, MixingStateReason.STOPPED_BY_USER);
                    if (listener != null) {
                        listener.onStateChanged(MixingState.STOPPED);
                        listener.onStateChanged(MixingState.STOPPED, MixingStateReason.STOPPED_BY_USER);
                    }
                } else {
                    ReportUtil.libStatus(ReportUtil.TAG.MIXINGSTATECHANGED, "to|reason",
                            MixingState.STOPPED, MixingStateReason.ALL_LOOPS_COMPLETED);
                    if (listener != null) {
                        listener.onMixEnd();
                        listener.onReportPlayingProgress(1.0f);
                        listener.onStateChanged(MixingState.STOPPED,
                                MixingStateReason.ALL_LOOPS_COMPLETED);
                    }
                }
            } else {
                ReportUtil.libError(ReportUtil.TAG.STOPMIX, "errorState", mState);
            }
        }
    }

    @Override
    public void resume() {
        synchronized (operationBlock) {
            ReportUtil.appTask(ReportUtil.TAG.RESUMEMIX, "", "");
            if (mState == STATE_PAUSE) {
                ReportUtil.appRes(ReportUtil.TAG.RESUMEMIX, "", "");
                mState = STATE_START;
                if (mAudioTrack != null) {
                    mAudioTrack.play();
                }
                RCRTCAudioMixingStateChangeListener listener = audioMixingStateChangeListener;
                ReportUtil.libStatus(ReportUtil.TAG.MIXINGSTATECHANGED, "to|reason",
                        MixingState.PLAY, MixingStateReason.RESUMED_BY_USER);
                if (listener != null) {
                    listener.onStateChanged(MixingState.PLAY);
                    listener.onStateChanged(MixingState.PLAY, MixingStateReason.RESUMED_BY_USER);
                }
            } else {
                ReportUtil.appError(ReportUtil.TAG.RESUMEMIX, "errorState", mState);
            }
        }
    }

    @Override
    public void pause() {
        synchronized (operationBlock) {
            ReportUtil.appTask(ReportUtil.TAG.PAUSEMIX, "", "");
            if (mState == STATE_START) {
                ReportUtil.appRes(ReportUtil.TAG.PAUSEMIX, "", "");
                // Pausing takes effect in write and onAudioBuffer, which skip work unless the
                // state is START, and in the local track.
                mState = STATE_PAUSE;
                if (mAudioTrack != null) {
                    mAudioTrack.pause();
                }
                RCRTCAudioMixingStateChangeListener listener = audioMixingStateChangeListener;
                ReportUtil.libStatus(ReportUtil.TAG.MIXINGSTATECHANGED, "to|reason",
                        MixingState.PAUSED, MixingStateReason.PAUSED_BY_USER);
                if (listener != null) {
                    listener.onStateChanged(MixingState.PAUSED);
                    listener.onStateChanged(MixingState.PAUSED, MixingStateReason.PAUSED_BY_USER);
                }
            } else {
                ReportUtil.appError(ReportUtil.TAG.PAUSEMIX, "errorState", mState);
            }
        }
    }

    @Override
    public void setVolume(int vol) {
        setPlaybackVolume(vol);
        setMixingVolume(vol);
    }

    /**
     * Values outside 200..2000 ms are ignored silently. A running progress thread is replaced so
     * the new interval applies now; otherwise the next startMix uses it.
     */
    public void setMixingProcessInterval(int interval) {
        synchronized (operationBlock) {
            if (interval > 2000 || interval < 200) {
                return;
            }
            processInterval = interval;
            if (processHandler != null) {
                processHandler.getLooper().quit();
                startMixingProcessHandler();
            }
        }
    }
}
