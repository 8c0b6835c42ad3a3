/*
 * Decodes the first audio track found in a region of a file with MediaCodec, plays the 16-bit PCM
 * through a streaming AudioTrack and hands each decoded chunk to an OnPcmAvailableListener. init
 * runs the extractor, codec and AudioTrack setup on its own HandlerThread. start then posts the
 * codec start and the launch of a DecodeTask thread, whose loop feeds extractor samples into the
 * codec and drains decoded output into the track and the listener. pause and stop post to the same
 * handler to end that loop. init must come before start, pause or stop, and a listener must be set
 * before start. The fields are shared between the caller, the handler thread and the decode
 * thread.
 */
package cn.rongcloud.rtc.custom;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.util.Log;

import cn.rongcloud.rtc.core.ThreadUtils;
import cn.rongcloud.rtc.utils.FinLog;

import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.ByteBuffer;

public class MediaAudioDecoder16 extends MediaDecoder {

    private static final String TAG = "MediaAudioDecoder";
    private MediaExtractor mAudioExtractor = null;
    private MediaCodec mAudioCodec = null;
    private MediaFormat mAudioFormat = null;
    private AudioTrack audioTrack = null;
    private OnPcmAvailableListener mOnPcmAvailableListener;
    /**
     * Created with the object and started in init; a Thread can be started only once, so init is
     * meant for a single call per instance.
     */
    private HandlerThread handlerThread = new HandlerThread("AudioDecoder");
    private Handler handler;
    private DecodeTask mDecodeTask;

    /**
     * When true, reaching the end of the track rewinds the extractor to the start instead of
     * signalling end-of-stream, so audio loops until stopped.
     */
    private boolean repeat = false;

    @Override
    public boolean init(final FileDescriptor fd, final long offset, final long len) {
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        ThreadUtils.invokeAtFrontUninterruptibly(handler, new Runnable() {
            @Override
            public void run() {

                try {
                    // The DecodeTask is created before any check can fail, so pause and stop can
                    // still call stopDecode on it after a failed setup.
                    mDecodeTask = new DecodeTask();
                    mAudioExtractor = new MediaExtractor();
                    mAudioExtractor.setDataSource(fd, offset, len);

                    // selectAudioTrack also selects the track on the extractor, so later
                    // readSampleData calls return only that track's samples.
                    final int index = selectAudioTrack(mAudioExtractor);
                    if (index < 0) {
                        FinLog.d(TAG, "Audio track not found, index=" + index);
                        mAudioExtractor.release();
                        return;
                    }

                    mAudioFormat = mAudioExtractor.getTrackFormat(index);
                    String mime = mAudioFormat.getString(MediaFormat.KEY_MIME);
                    mAudioCodec = MediaCodec.createDecoderByType(mime);
                    mAudioCodec.configure(mAudioFormat, null, null, 0);

                    int sampleRate = mAudioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    // A channel count of 1 maps to mono; any other count, for example 2 or 6, maps
                    // to stereo.
                    int channelConfig = mAudioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT) == 1
                            ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
                    int minBufferSize = AudioTrack.getMinBufferSize(sampleRate,
                            channelConfig,
                            AudioFormat.ENCODING_PCM_16BIT);

                    // Started at once in streaming mode; it stays silent until the decode loop
                    // writes PCM into it.
                    audioTrack = new AudioTrack(
                            AudioManager.STREAM_MUSIC,
                            sampleRate,
                            channelConfig,
                            AudioFormat.ENCODING_PCM_16BIT,
                            minBufferSize,
                            AudioTrack.MODE_STREAM);
                    audioTrack.play();

                } catch (IOException e) {
                    FinLog.d(TAG, "Init failed: " + e.getMessage());
                    mAudioExtractor.release();
                    if (mAudioCodec != null) {
                        mAudioCodec.release();
                    }
                }
            }
        });

        return mAudioCodec != null;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    /**
     * Registers an asynchronous callback that drives the same extractor to codec to AudioTrack
     * path on the codec's callback thread; it needs API 21.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void setAudioDecoderCallback() {
        mAudioCodec.setCallback(new MediaCodec.Callback() {
            @Override
            public void onInputBufferAvailable(@NonNull MediaCodec codec, int index) {
                ByteBuffer byteBuffer = codec.getInputBuffer(index);
                if (byteBuffer == null) {
                    return;
                }
                byteBuffer.clear();

                // Returns a negative size once the extractor is past the last sample.
                int inputSampleSize = mAudioExtractor.readSampleData(byteBuffer, 0);
                if (inputSampleSize >= 0) {
                    codec.queueInputBuffer(
                            index,
                            0,
                            byteBuffer.limit(),
                            mAudioExtractor.getSampleTime(),
                            mAudioExtractor.getSampleFlags());
                    mAudioExtractor.advance();
                } else {
                    // With repeat set, the extractor only rewinds here; otherwise an empty
                    // end-of-stream buffer is queued.
                    if (repeat) {
                        mAudioExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                    } else {
                        codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    }
                }
            }

            @Override
            public void onOutputBufferAvailable(@NonNull MediaCodec codec,
                                                int index,
                                                @NonNull MediaCodec.BufferInfo info) {
                ByteBuffer byteBuffer = codec.getOutputBuffer(index);
                if (byteBuffer != null) {
                    // chunk takes the bytes between the position and limit the codec left;
                    // position and limit are then set from info for the AudioTrack write.
                    byte[] chunk = new byte[byteBuffer.remaining()];
                    byteBuffer.get(chunk);
                    byteBuffer.position(info.offset);
                    byteBuffer.limit(info.size);

                    // WRITE_BLOCKING holds the callback until the whole buffer is accepted, so
                    // playback paces decoding.
                    audioTrack.write(byteBuffer, byteBuffer.limit(), AudioTrack.WRITE_BLOCKING);
                    // On end-of-stream the listener gets onEnd, and onPcm is skipped for that
                    // buffer.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        if (mOnPcmAvailableListener != null) mOnPcmAvailableListener.onEnd();
                        return;
                    }

                    if (mOnPcmAvailableListener != null) {
                        mOnPcmAvailableListener.onPcm(chunk);
                    }

                    codec.releaseOutputBuffer(index, false);
                }
            }

            @Override
            public void onError(@NonNull MediaCodec codec, @NonNull MediaCodec.CodecException e) {}

            @Override
            public void onOutputFormatChanged(@NonNull MediaCodec codec, @NonNull MediaFormat format) {}
        });
    }

    /**
     * Synchronous decode loop using the older buffer-array calls. When the loop ends, this thread
     * stops and releases the codec, the AudioTrack and the extractor, so stop() only clears
     * keepAlive once the loop has started.
     */
    private class DecodeTask extends Thread {

        /**
         * Volatile so that a stopDecode call from the handler thread is seen by the loop running
         * on this thread.
         */
        private volatile boolean keepAlive = true;

        @Override
        public void run() {
            while (keepAlive) {
                // A timeout of 0 makes this non-blocking: a negative index means no input buffer
                // is free, and the loop goes straight to draining output.
                int inIndex = mAudioCodec.dequeueInputBuffer(0);
                if (inIndex >= 0) {
                    ByteBuffer byteBuffer = mAudioCodec.getInputBuffers()[inIndex];
                    if (byteBuffer != null) {
                        byteBuffer.clear();

                        int inputSampleSize = mAudioExtractor.readSampleData(byteBuffer, 0);
                        // The extractor's sample time and flags travel with the buffer; advance
                        // then moves to the next sample.
                        if (inputSampleSize >= 0) {
                            mAudioCodec.queueInputBuffer(
                                    inIndex,
                                    0,
                                    byteBuffer.limit(),
                                    mAudioExtractor.getSampleTime(),
                                    mAudioExtractor.getSampleFlags());
                            mAudioExtractor.advance();
                        } else {
                            // readSampleData returns a negative size past the last sample. With
                            // repeat set, the extractor rewinds and the empty buffer goes back
                            // unflagged; else an empty buffer flagged end-of-stream lets the codec
                            // drain what it still holds.
                            if (repeat) {
                                mAudioExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                                mAudioCodec.queueInputBuffer(inIndex, 0, 0, 0, 0);
                            } else {
                                mAudioCodec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            }
                        }
                    }
                }

                // Get the output frame
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                // Waits up to 10_000 microseconds, that is 10 ms; any negative result, such as a
                // timeout or a format change, skips to the next iteration.
                int outIndex = mAudioCodec.dequeueOutputBuffer(info, 10_000);

                if (outIndex < 0) {
                    continue;
                }

                ByteBuffer outBuf = mAudioCodec.getOutputBuffers()[outIndex];

                if (outBuf != null) {
                    // The limit is set before the position so the position never exceeds the old
                    // limit; with offset 0 and size 4096, exactly 4096 bytes are copied.
                    outBuf.limit(info.offset + info.size);
                    outBuf.position(info.offset);
                    byte[] outBytes = new byte[outBuf.remaining()];
                    outBuf.get(outBytes);

                    // In streaming mode this write blocks until the track accepts the bytes, which
                    // keeps the loop at playback speed.
                    audioTrack.write(outBytes, 0, outBytes.length);

                    // Reading the field once into a local keeps the null check and the call on the
                    // same object while stop may clear the field from the handler thread.
                    OnPcmAvailableListener listener = mOnPcmAvailableListener;
                    if (listener != null) {
                        listener.onPcm(outBytes);
                    }
                    // Hands the buffer back so the codec can fill it again.
                    mAudioCodec.releaseOutputBuffer(outIndex, true);
                }

                // Checked after the output buffer is written so the loop ends on the
                // end-of-stream buffer even when it carries no data.
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    OnPcmAvailableListener listener = mOnPcmAvailableListener;
                    if (listener != null) listener.onEnd();
                    break;
                }
            }

            // Runs on the decode thread after the loop ends, whether through stopDecode or
            // end-of-stream; the codec is stopped before it is released.
            mAudioCodec.stop();
            mAudioCodec.release();
            audioTrack.stop();
            audioTrack.release();
            mAudioExtractor.release();
        }

        public void stopDecode() {
            keepAlive = false;
        }
    }

    /**
     * Returns -1 before init has read a format, and also when no audio track was found, since
     * mAudioFormat is then never assigned.
     */
    public int getChannelCount() {
        if (mAudioFormat == null) return -1;
        return mAudioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
    }

    public int getSampleRate() {
        if (mAudioFormat == null) return -1;
        return mAudioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
    }

    /**
     * Both checks run on the caller's thread; the codec start and the thread start then run in
     * order on the handler thread.
     */
    @Override
    public void start() {
        if (handler == null) {
            throw new IllegalStateException("Have not call init.");
        }

        if (mOnPcmAvailableListener == null) {
            throw new IllegalArgumentException("It's necessary to set an OnPcmAvailableListener");
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                mAudioCodec.start();
                mDecodeTask.start();
            }
        });
    }

    public void pause() {
        if (handler == null) {
            throw new IllegalStateException("Have not call init.");
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The decode loop ends and stops the codec on its own thread, so the codec never
                // stops under a running dequeue.
                mDecodeTask.stopDecode();
            }
        });

    }

    @Override
    public void stop() {
        if (handler == null) {
            throw new IllegalStateException("Have not call init.");
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Ends the decode loop, which then releases codec, track and extractor on its own
                // thread; if the loop never started, they are released here.
                mDecodeTask.stopDecode();
                // A NEW thread state means the decode loop never ran, so nothing else will release
                // these objects.
                if (mAudioCodec != null && mDecodeTask.getState() == Thread.State.NEW) {
                    mAudioCodec.release();
                    audioTrack.stop();
                    audioTrack.release();
                    mAudioExtractor.release();
                }
                mOnPcmAvailableListener = null;
                // Quitting the looper ends the handler thread; with handler then null, later
                // start, pause or stop calls throw IllegalStateException.
                handler.getLooper().quit();
                handler = null;
            }
        });

    }

    public void setPcmAvailableListener(OnPcmAvailableListener onPcmAvailableListener) {
        this.mOnPcmAvailableListener = onPcmAvailableListener;
    }

    /**
     * Returns the index of the first track whose MIME type contains "audio/" and selects it, or -1
     * when there is none; a file with video at track 0 and audio at track 1 gives 1.
     */
    private int selectAudioTrack(MediaExtractor extractor) {
        int trackNum = extractor.getTrackCount();
        Log.i(TAG, "selectAudioTrack: " + trackNum);
        for(int i = 0; i < trackNum; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.contains("audio/")) {
                extractor.selectTrack(i);
                return i;
            }
        }
        return -1;
    }
}
