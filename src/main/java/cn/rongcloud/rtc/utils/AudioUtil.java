/*
 * Handles 16-bit little-endian PCM: maps a 0..100 volume to a gain, scales or mixes samples in
 * place with clamping, creates a playing AudioTrack and reads a media file's duration. Failures in
 * track creation and duration reading are logged and turned into null or 0.
 */
package cn.rongcloud.rtc.utils;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 16 位 PCM（小端）音频处理
 */
public class AudioUtil {
    private static final String TAG = "AudioUtil";

    /**
     * 0..100 的线性音量转为增益，100 为 1.0，0 为静音，中间按 40dB 对数曲线
     */
    public static float linearToLog(int volume) {
        if (volume <= 0) {
            return 0f;
        }
        // Worked values: 50 gives (10 - 1) / 99 ≈ 0.091, 100 gives 1.0; above 100 the gain exceeds
        // 1, e.g. 150 gives about 10.1.
        return (float) ((Math.pow(100, volume / 100.0) - 1) / 99);
    }

    public static void adjustVolumeAsShort(ByteBuffer buffer, float volume) {
        if (volume == 1f) {
            return;
        }
        // duplicate shares the bytes but has its own order and position, so the caller's buffer
        // settings stay untouched; indexes run from 0 to limit with absolute access, and a
        // trailing odd byte is left as is.
        ByteBuffer data = buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i + 1 < data.limit(); i += 2) {
            data.putShort(i, clamp(data.getShort(i) * volume));
        }
    }

    public static void adjustVolumeAsShort(byte[] bytes, float volume) {
        if (volume == 1f) {
            return;
        }
        adjustVolumeAsShort(ByteBuffer.wrap(bytes), volume);
    }

    /**
     * 把 src 的样本叠加到 dst 上
     */
    public static void mixAsShort(byte[] src, ByteBuffer dst) {
        ByteBuffer in = ByteBuffer.wrap(src).order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer out = dst.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        // Only the overlapping length is mixed; samples of dst beyond src keep their values.
        int length = Math.min(in.limit(), out.limit());
        for (int i = 0; i + 1 < length; i += 2) {
            // The sum is taken as an int before clamping, so 30000 + 10000 becomes 32767 instead
            // of wrapping to a negative value.
            out.putShort(i, clamp(out.getShort(i) + in.getShort(i)));
        }
    }

    private static short clamp(float sample) {
        // The cast truncates toward zero, so 100.7 becomes 100 and -100.7 becomes -100.
        return (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sample));
    }

    public static AudioTrack createAudioTrack(MediaFormat format, int sessionId) {
        // Formats without KEY_PCM_ENCODING are treated as 16-bit PCM.
        int encoding = format.containsKey(MediaFormat.KEY_PCM_ENCODING)
            ? format.getInteger(MediaFormat.KEY_PCM_ENCODING) : AudioFormat.ENCODING_PCM_16BIT;
        return createAudioTrack(format.getInteger(MediaFormat.KEY_SAMPLE_RATE),
            format.getInteger(MediaFormat.KEY_CHANNEL_COUNT), encoding, sessionId);
    }

    /**
     * 创建后即开始播放
     *
     * @param audioFormat AudioFormat.ENCODING_PCM_*
     * @param sessionId   0 为 AudioManager.AUDIO_SESSION_ID_GENERATE
     */
    public static AudioTrack createAudioTrack(int sampleRate, int channelCount, int audioFormat, int sessionId) {
        // Any channel count other than 1 is played as stereo.
        int channelConfig = channelCount == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        try {
            int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);
            AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, audioFormat,
                Math.max(bufferSize, sampleRate / 50 * channelCount * 2), AudioTrack.MODE_STREAM, sessionId);
            track.play();
            return track;
        } catch (Exception e) {
            FinLog.e(TAG, "createAudioTrack failed: " + e.getMessage());
            // Any failure in creating or starting the track returns null, so callers must check
            // the result.
            return null;
        }
    }

    /**
     * @return 媒体文件时长（毫秒），读取失败时为 0
     */
    public static int durationOfMediaFile(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing duration gives 0; a non-numeric one throws NumberFormatException, which
            // the catch also turns into 0.
            return duration == null ? 0 : Integer.parseInt(duration);
        } catch (Exception e) {
            FinLog.e(TAG, "durationOfMediaFile failed: " + e.getMessage());
            return 0;
        } finally {
            try {
                // The retriever is freed on both success and failure; an error from release itself
                // is ignored so it cannot replace the returned value.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
