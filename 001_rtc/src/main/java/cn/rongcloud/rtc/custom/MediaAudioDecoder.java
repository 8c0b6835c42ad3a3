package cn.rongcloud.rtc.custom;

import android.content.Context;
import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import cn.rongcloud.rtc.utils.FinLog;

import java.nio.ByteBuffer;

/**
 * Decodes the first audio track of a file to PCM on its own thread. The file is played
 * repeatCount times (a negative count repeats until stop); each finished loop but the last is
 * reported with onOneLoopEnd, the last with onPcmEnd.
 */
public class MediaAudioDecoder {
    private static final String TAG = "MediaAudioDecoder";
    private static final long TIMEOUT_US = 10_000;

    private MediaExtractor mExtractor;
    private MediaCodec mCodec;
    private MediaFormat mFormat;
    private OnPcmAvailableListener mListener;
    private int repeatCount = 1;
    private volatile boolean running;
    private volatile long seekToUs = -1;
    private Thread decodeThread;

    public boolean init(String path, Context context) {
        try {
            mExtractor = new MediaExtractor();
            mExtractor.setDataSource(path);
            for (int i = 0; i < mExtractor.getTrackCount(); i++) {
                MediaFormat format = mExtractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    mExtractor.selectTrack(i);
                    mCodec = MediaCodec.createDecoderByType(mime);
                    mCodec.configure(format, null, null, 0);
                    mFormat = format;
                    return true;
                }
            }
            FinLog.e(TAG, "init() no audio track in " + path);
        } catch (Exception e) {
            FinLog.e(TAG, "init() failed: " + e.getMessage());
        }
        release();
        return false;
    }

    public void setPcmAvailableListener(OnPcmAvailableListener listener) {
        mListener = listener;
    }

    public void setRepeat(boolean repeat) {
        repeatCount = repeat ? -1 : 1;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public MediaFormat getMediaFormat() {
        return mFormat;
    }

    /**
     * -1 before a successful init.
     */
    public int getSampleRate() {
        return mFormat == null ? -1 : mFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
    }

    public int getChannelCount() {
        return mFormat == null ? -1 : mFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
    }

    public int getAudioFormat() {
        if (mFormat != null && mFormat.containsKey(MediaFormat.KEY_PCM_ENCODING)) {
            return mFormat.getInteger(MediaFormat.KEY_PCM_ENCODING);
        }
        return AudioFormat.ENCODING_PCM_16BIT;
    }

    public long getDurationUs() {
        if (mFormat != null && mFormat.containsKey(MediaFormat.KEY_DURATION)) {
            return mFormat.getLong(MediaFormat.KEY_DURATION);
        }
        return 0;
    }

    public synchronized void start() {
        if (mCodec == null || running) {
            FinLog.e(TAG, "start() not initialized or already started");
            return;
        }
        running = true;
        mCodec.start();
        decodeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                decode();
            }
        }, "AudioDecoder");
        decodeThread.start();
    }

    public void seekTo(long timeUs) {
        seekToUs = timeUs;
    }

    /**
     * Ends the decode loop; the decoder thread releases the codec and the extractor.
     */
    public synchronized void stop() {
        running = false;
        if (decodeThread == null) {
            release();
        }
    }

    private void decode() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean inputDone = false;
        int loops = 1;
        try {
            while (running) {
                long seek = seekToUs;
                if (seek >= 0) {
                    seekToUs = -1;
                    mExtractor.seekTo(seek, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                    mCodec.flush();
                    inputDone = false;
                }
                if (!inputDone) {
                    int inIndex = mCodec.dequeueInputBuffer(TIMEOUT_US);
                    if (inIndex >= 0) {
                        ByteBuffer inBuffer = mCodec.getInputBuffer(inIndex);
                        int size = mExtractor.readSampleData(inBuffer, 0);
                        if (size < 0) {
                            mCodec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            mCodec.queueInputBuffer(inIndex, 0, size, mExtractor.getSampleTime(), 0);
                            mExtractor.advance();
                        }
                    }
                }
                int outIndex = mCodec.dequeueOutputBuffer(info, TIMEOUT_US);
                if (outIndex < 0) {
                    continue;
                }
                OnPcmAvailableListener listener = mListener;
                if (info.size > 0 && listener != null) {
                    ByteBuffer outBuffer = mCodec.getOutputBuffer(outIndex);
                    byte[] pcm = new byte[info.size];
                    outBuffer.position(info.offset);
                    outBuffer.get(pcm);
                    listener.onPcm(pcm, info.presentationTimeUs);
                }
                mCodec.releaseOutputBuffer(outIndex, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    if (repeatCount < 0 || loops < repeatCount) {
                        loops++;
                        if (listener != null) {
                            listener.onOneLoopEnd();
                        }
                        mExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                        mCodec.flush();
                        inputDone = false;
                    } else {
                        running = false;
                        if (listener != null) {
                            listener.onPcmEnd();
                        }
                    }
                }
            }
        } catch (Exception e) {
            FinLog.e(TAG, "decode() failed: " + e.getMessage());
        } finally {
            release();
        }
    }

    private synchronized void release() {
        if (mCodec != null) {
            try {
                mCodec.stop();
            } catch (IllegalStateException e) {
                // not started
            }
            mCodec.release();
            mCodec = null;
        }
        if (mExtractor != null) {
            mExtractor.release();
            mExtractor = null;
        }
    }
}
