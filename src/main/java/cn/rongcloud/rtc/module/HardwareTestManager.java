/*
 * Runs one echo test at a time on its own thread. It records 16-bit PCM from the configured source
 * for the given number of seconds, then plays the recording on the voice-call stream. init must
 * come first, because startEchoTest refuses to start while no context is set. The test thread
 * checks that it is still the current test before each read and write, so stopEchoTest ends its
 * loops early.
 */
package cn.rongcloud.rtc.module;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;

import cn.rongcloud.rtc.utils.FinLog;

import java.io.ByteArrayOutputStream;

/**
 * 回声测试：录制麦克风若干秒，然后播放录到的声音
 */
public class HardwareTestManager {
    private static final String TAG = "HardwareTestManager";
    private Context mContext;
    private int mAudioSource;
    private int mSampleRate;
    private int mChannels;
    private int mBytesPerSample;
    /**
     * Together with mThread, this flag identifies the live test. Both fields are volatile because
     * the test thread reads them outside the lock.
     */
    private volatile boolean mRunning;
    private volatile Thread mThread;

    public void init(Context context, int audioSource, int sampleRate, boolean stereo, int bytesPerSample) {
        this.mContext = context;
        this.mAudioSource = audioSource;
        this.mSampleRate = sampleRate;
        this.mChannels = stereo ? 2 : 1;
        this.mBytesPerSample = bytesPerSample;
    }

    public synchronized void startEchoTest(final int seconds) {
        if (mRunning || mContext == null) {
            FinLog.e(TAG, "startEchoTest: running or not inited");
            return;
        }
        mRunning = true;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] pcm = record(seconds);
                // Playback is skipped when the test was stopped during recording or when nothing
                // was recorded.
                if (isCurrentTest() && pcm.length > 0) {
                    play(pcm);
                }
                // Only a thread that is still current clears the flag. A test that is stopped and
                // then restarted is therefore not marked finished by the old thread.
                synchronized (HardwareTestManager.this) {
                    if (mThread == Thread.currentThread()) {
                        mRunning = false;
                    }
                }
            }
        }, "EchoTest");
        mThread.start();
    }

    private boolean isCurrentTest() {
        return mRunning && mThread == Thread.currentThread();
    }

    public synchronized void stopEchoTest() {
        mRunning = false;
        if (mThread != null) {
            mThread.interrupt();
            mThread = null;
        }
    }

    private byte[] record(int seconds) {
        int channelConfig = mChannels == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        int minSize = AudioRecord.getMinBufferSize(mSampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        // This is the target size in bytes. For example, 16000 Hz mono at 2 bytes per sample for 3
        // seconds gives 16000 × 1 × 2 × 3 = 96000 bytes.
        int total = mSampleRate * mChannels * mBytesPerSample * seconds;
        ByteArrayOutputStream out = new ByteArrayOutputStream(total);
        AudioRecord record = null;
        try {
            record = new AudioRecord(mAudioSource, mSampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, 1024));
            record.startRecording();
            byte[] buffer = new byte[Math.max(minSize, 1024)];
            while (isCurrentTest() && out.size() < total) {
                // Each read asks for no more than what is left, so output stops at exactly total
                // bytes. A read returning zero or a negative error code ends recording early.
                int read = record.read(buffer, 0, Math.min(buffer.length, total - out.size()));
                if (read <= 0) {
                    break;
                }
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            FinLog.e(TAG, "record failed: " + e.getMessage());
        } finally {
            // stop can throw if recording never started. Its failure is ignored so that release
            // still runs.
            if (record != null) {
                try {
                    record.stop();
                } catch (Exception ignored) {
                }
                record.release();
            }
        }
        return out.toByteArray();
    }

    private void play(byte[] pcm) {
        int channelConfig = mChannels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        int minSize = AudioTrack.getMinBufferSize(mSampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        AudioTrack track = null;
        try {
            track = new AudioTrack(AudioManager.STREAM_VOICE_CALL, mSampleRate, channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, 1024), AudioTrack.MODE_STREAM);
            track.play();
            int offset = 0;
            while (isCurrentTest() && offset < pcm.length) {
                // Writes go in chunks of at most 4096 bytes, so a stop is noticed between chunks.
                int written = track.write(pcm, offset, Math.min(4096, pcm.length - offset));
                if (written <= 0) {
                    break;
                }
                offset += written;
            }
        } catch (Exception e) {
            FinLog.e(TAG, "play failed: " + e.getMessage());
        } finally {
            if (track != null) {
                try {
                    track.stop();
                } catch (Exception ignored) {
                }
                track.release();
            }
        }
    }

    public void unInit() {
        stopEchoTest();
        mContext = null;
    }
}
