/*
 * Runs the decode loop for the video track. It queues input until the source reports it is done,
 * and drains each output buffer. Each buffer is converted to NV21 and held back so that it reaches
 * the listener no earlier than its presentation time, measured from the start of the loop. The
 * codec is asked for semi-planar output, but an output-format change can switch the color format,
 * and toNV21 honours the new value. At end of stream the loop stops, and onEnd is called once.
 */
package cn.rongcloud.rtc.custom;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.SystemClock;

/**
 * Decodes the first video track of a file on its own thread and hands each frame, as NV21, to
 * the listener at the frame's presentation time.
 */
public class MediaVideoDecoder extends MediaTrackDecoder {
    private OnFrameAvailableListener mListener;

    public MediaVideoDecoder() {
        super("MediaVideoDecoder", "video");
    }

    public static MediaVideoDecoder create() {
        return new MediaVideoDecoder();
    }

    @Override
    void prepareFormat(MediaFormat format) {
        // Requests NV12-style semi-planar output, so in the usual case toNV21 only has to swap
        // each chroma pair.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
    }

    public void setFrameListener(OnFrameAvailableListener listener) {
        mListener = listener;
    }

    @Override
    void decode() throws InterruptedException {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean inputDone = false;
        // This wall-clock origin paces delivery: each frame waits until startMs plus its
        // timestamp. For example, a frame at 500000 µs that is ready 200 ms after start sleeps 300
        // ms.
        long startMs = SystemClock.elapsedRealtime();
        int width = mFormat.getInteger(MediaFormat.KEY_WIDTH);
        int height = mFormat.getInteger(MediaFormat.KEY_HEIGHT);
        // Passed to the listener as the orientation; it is 0 when the track carries no rotation.
        int rotation = mFormat.containsKey(MediaFormat.KEY_ROTATION) ? mFormat.getInteger(MediaFormat.KEY_ROTATION) : 0;
        int colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
        while (running) {
            if (!inputDone) {
                // Once queueInput reports true, no more input is queued, and the loop only drains
                // output until the end-of-stream flag arrives.
                inputDone = queueInput();
            }
            int outIndex = mCodec.dequeueOutputBuffer(info, TIMEOUT_US);
            // A format change carries no buffer, so the loop continues without releasing anything.
            if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat outFormat = mCodec.getOutputFormat();
                if (outFormat.containsKey(MediaFormat.KEY_COLOR_FORMAT)) {
                    colorFormat = outFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);
                }
                continue;
            }
            // Other negative indexes, such as a dequeue timeout, hold no buffer to release.
            if (outIndex < 0) {
                continue;
            }
            // Read once, so that the frame callback and the end callback in this pass use the same
            // listener.
            OnFrameAvailableListener listener = mListener;
            if (info.size > 0 && listener != null) {
                // output reads the buffer at outIndex, so it has to run before releaseOutputBuffer
                // below.
                byte[] yuv = output(outIndex, info);
                long timestampMs = info.presentationTimeUs / 1000;
                long waitMs = startMs + timestampMs - SystemClock.elapsedRealtime();
                if (waitMs > 0) {
                    Thread.sleep(waitMs);
                }
                listener.onFrame(toNV21(yuv, width, height, colorFormat), width, height, rotation, timestampMs);
            }
            // Runs even when there is no listener or the buffer is empty. Without it the codec
            // would run out of output buffers and stall.
            mCodec.releaseOutputBuffer(outIndex, false);
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                running = false;
                if (listener != null) {
                    listener.onEnd();
                }
            }
        }
    }

    /**
     * The decoder gives I420 (planar) or NV12 (semi-planar); both become NV21 (Y, then V/U
     * interleaved).
     */
    private static byte[] toNV21(byte[] yuv, int width, int height, int colorFormat) {
        int ySize = width * height;
        int chromaSize = ySize / 4;
        // A buffer that is too short comes back unconverted. For 640x480, ySize is 307200 and
        // chromaSize is 76800, so 460800 bytes are needed.
        if (yuv.length < ySize + 2 * chromaSize) {
            return yuv;
        }
        byte[] nv21 = new byte[ySize + 2 * chromaSize];
        System.arraycopy(yuv, 0, nv21, 0, ySize);
        for (int i = 0; i < chromaSize; i++) {
            if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                // In planar input the U plane starts at ySize and the V plane at ySize +
                // chromaSize. NV21 needs V first, then U.
                nv21[ySize + 2 * i] = yuv[ySize + chromaSize + i];
                nv21[ySize + 2 * i + 1] = yuv[ySize + i];
            } else {
                // NV12 stores each pair as U,V, so swapping the two bytes gives the V,U order of
                // NV21.
                nv21[ySize + 2 * i] = yuv[ySize + 2 * i + 1];
                nv21[ySize + 2 * i + 1] = yuv[ySize + 2 * i];
            }
        }
        return nv21;
    }
}
