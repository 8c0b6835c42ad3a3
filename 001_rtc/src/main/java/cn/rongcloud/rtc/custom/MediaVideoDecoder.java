package cn.rongcloud.rtc.custom;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.SystemClock;

import cn.rongcloud.rtc.utils.FinLog;

import java.nio.ByteBuffer;

/**
 * Decodes the first video track of a file on its own thread and hands each frame, as NV21, to
 * the listener at the frame's presentation time.
 */
public class MediaVideoDecoder {
    private static final String TAG = "MediaVideoDecoder";
    private static final long TIMEOUT_US = 10_000;

    private MediaExtractor mExtractor;
    private MediaCodec mCodec;
    private MediaFormat mFormat;
    private OnFrameAvailableListener mListener;
    private volatile boolean running;
    private Thread decodeThread;

    public static MediaVideoDecoder create() {
        return new MediaVideoDecoder();
    }

    public boolean init(String path, Context context) {
        try {
            mExtractor = new MediaExtractor();
            mExtractor.setDataSource(path);
            for (int i = 0; i < mExtractor.getTrackCount(); i++) {
                MediaFormat format = mExtractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/")) {
                    mExtractor.selectTrack(i);
                    format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
                    mCodec = MediaCodec.createDecoderByType(mime);
                    mCodec.configure(format, null, null, 0);
                    mFormat = format;
                    return true;
                }
            }
            FinLog.e(TAG, "init() no video track in " + path);
        } catch (Exception e) {
            FinLog.e(TAG, "init() failed: " + e.getMessage());
        }
        release();
        return false;
    }

    public void setFrameListener(OnFrameAvailableListener listener) {
        mListener = listener;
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
        }, "VideoDecoder");
        decodeThread.start();
    }

    public synchronized void stop() {
        running = false;
        if (decodeThread == null) {
            release();
        }
    }

    private void decode() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean inputDone = false;
        long startMs = SystemClock.elapsedRealtime();
        int width = mFormat.getInteger(MediaFormat.KEY_WIDTH);
        int height = mFormat.getInteger(MediaFormat.KEY_HEIGHT);
        int rotation = mFormat.containsKey(MediaFormat.KEY_ROTATION) ? mFormat.getInteger(MediaFormat.KEY_ROTATION) : 0;
        int colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
        try {
            while (running) {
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
                if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat outFormat = mCodec.getOutputFormat();
                    if (outFormat.containsKey(MediaFormat.KEY_COLOR_FORMAT)) {
                        colorFormat = outFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);
                    }
                    continue;
                }
                if (outIndex < 0) {
                    continue;
                }
                OnFrameAvailableListener listener = mListener;
                if (info.size > 0 && listener != null) {
                    ByteBuffer outBuffer = mCodec.getOutputBuffer(outIndex);
                    byte[] yuv = new byte[info.size];
                    outBuffer.position(info.offset);
                    outBuffer.get(yuv);
                    long timestampMs = info.presentationTimeUs / 1000;
                    long waitMs = startMs + timestampMs - SystemClock.elapsedRealtime();
                    if (waitMs > 0) {
                        Thread.sleep(waitMs);
                    }
                    listener.onFrame(toNV21(yuv, width, height, colorFormat), width, height, rotation, timestampMs);
                }
                mCodec.releaseOutputBuffer(outIndex, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    running = false;
                    if (listener != null) {
                        listener.onEnd();
                    }
                }
            }
        } catch (Exception e) {
            FinLog.e(TAG, "decode() failed: " + e.getMessage());
        } finally {
            release();
        }
    }

    /**
     * The decoder gives I420 (planar) or NV12 (semi-planar); both become NV21 (Y, then V/U
     * interleaved).
     */
    private static byte[] toNV21(byte[] yuv, int width, int height, int colorFormat) {
        int ySize = width * height;
        int chromaSize = ySize / 4;
        if (yuv.length < ySize + 2 * chromaSize) {
            return yuv;
        }
        byte[] nv21 = new byte[ySize + 2 * chromaSize];
        System.arraycopy(yuv, 0, nv21, 0, ySize);
        for (int i = 0; i < chromaSize; i++) {
            if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                nv21[ySize + 2 * i] = yuv[ySize + chromaSize + i];
                nv21[ySize + 2 * i + 1] = yuv[ySize + i];
            } else {
                nv21[ySize + 2 * i] = yuv[ySize + 2 * i + 1];
                nv21[ySize + 2 * i + 1] = yuv[ySize + 2 * i];
            }
        }
        return nv21;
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
