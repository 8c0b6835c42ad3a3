package cn.rongcloud.rtc.custom;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import cn.rongcloud.rtc.utils.FinLog;

import java.nio.ByteBuffer;

/**
 * What the audio and video decoders share: the first track of one kind in a file, a decoder for
 * it, and a thread that runs decode() until it ends or stop() is called, then releases both.
 */
abstract class MediaTrackDecoder {
    static final long TIMEOUT_US = 10_000;

    private final String tag;
    private final String kind;
    MediaExtractor mExtractor;
    MediaCodec mCodec;
    MediaFormat mFormat;
    volatile boolean running;
    private Thread decodeThread;

    /**
     * kind is "audio" or "video".
     */
    MediaTrackDecoder(String tag, String kind) {
        this.tag = tag;
        this.kind = kind;
    }

    /**
     * Called with the track's format before the decoder is configured with it.
     */
    void prepareFormat(MediaFormat format) {
    }

    /**
     * Runs on the decoder thread while running is true.
     */
    abstract void decode() throws Exception;

    public boolean init(String path, Context context) {
        try {
            mExtractor = new MediaExtractor();
            mExtractor.setDataSource(path);
            for (int i = 0; i < mExtractor.getTrackCount(); i++) {
                MediaFormat format = mExtractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith(kind + "/")) {
                    mExtractor.selectTrack(i);
                    prepareFormat(format);
                    mCodec = MediaCodec.createDecoderByType(mime);
                    mCodec.configure(format, null, null, 0);
                    mFormat = format;
                    return true;
                }
            }
            FinLog.e(tag, "init() no " + kind + " track in " + path);
        } catch (Exception e) {
            FinLog.e(tag, "init() failed: " + e.getMessage());
        }
        release();
        return false;
    }

    public synchronized void start() {
        if (mCodec == null || running) {
            FinLog.e(tag, "start() not initialized or already started");
            return;
        }
        running = true;
        mCodec.start();
        decodeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    decode();
                } catch (Exception e) {
                    FinLog.e(tag, "decode() failed: " + e.getMessage());
                } finally {
                    release();
                }
            }
        }, kind.equals("audio") ? "AudioDecoder" : "VideoDecoder");
        decodeThread.start();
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

    /**
     * Hands the decoder the next sample, or the end of the stream. Returns whether the input is
     * done.
     */
    boolean queueInput() {
        int inIndex = mCodec.dequeueInputBuffer(TIMEOUT_US);
        if (inIndex < 0) {
            return false;
        }
        ByteBuffer inBuffer = mCodec.getInputBuffer(inIndex);
        int size = mExtractor.readSampleData(inBuffer, 0);
        if (size < 0) {
            mCodec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            return true;
        }
        mCodec.queueInputBuffer(inIndex, 0, size, mExtractor.getSampleTime(), 0);
        mExtractor.advance();
        return false;
    }

    /**
     * A copy of the output buffer's data.
     */
    byte[] output(int outIndex, MediaCodec.BufferInfo info) {
        ByteBuffer outBuffer = mCodec.getOutputBuffer(outIndex);
        byte[] data = new byte[info.size];
        outBuffer.position(info.offset);
        outBuffer.get(data);
        return data;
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
