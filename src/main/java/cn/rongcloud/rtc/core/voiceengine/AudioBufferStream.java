/*
 * Buffers 16-bit PCM between a writer and a reader through a pool of ten 48000-byte direct
 * buffers. write() takes a free buffer, halves or doubles channel data when the counts differ, and
 * queues it. read() assembles the requested sample counts from queued buffers, recycles drained
 * ones to the pool, and reports elapsed milliseconds to an OnAudioReadListener. Sample rates are
 * not converted.
 */
package cn.rongcloud.rtc.core.voiceengine;

import android.media.AudioFormat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingDeque;

public class AudioBufferStream {
    public static final int MODE_MIX = 1;   // 混音模式
    public static final int MODE_REPLACE = 2;   // 替代模式

    @Retention(value = RetentionPolicy.SOURCE)
    public @interface AudioMode {

    }

    private int inSampleRate;   // 采样率
    private int inChannelCount; // 通道数

    private int outSampleRate;
    private int outChannelCount;

    private static final int MAX_BUFFER_SIZE = 10;
    private static final int PCM_TYPE_DEFAULT = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Size of each pooled buffer; write() puts a whole converted array into one buffer, so a
     * longer one makes put() throw BufferOverflowException.
     */
    private static final int BUFFER_CAPACITY = 48000;

    private long currentSampleTime = 0;

    @AudioMode
    private int audioMode = MODE_MIX;

    private int pcmType = PCM_TYPE_DEFAULT;

    // The mixer's streams are read on the capture thread, which must never wait for more data.
    private boolean blockingRead = true;

    /**
     * Prefilled with ten empty buffers; each buffer moves to outputBufferQueue on write() and
     * comes back here once read() has drained it.
     */
    private LinkedBlockingDeque<ByteBuffer> inputBufferQueue = new LinkedBlockingDeque<>(MAX_BUFFER_SIZE);
    private LinkedBlockingDeque<ByteBuffer> outputBufferQueue = new LinkedBlockingDeque<>(MAX_BUFFER_SIZE);

    public interface OnAudioReadListener {
        void onAudioRead(long sampleTime);
    }

    private OnAudioReadListener mOnAudioReadListener = null;

    public void setOnAudioReadListener(OnAudioReadListener onAudioReadListener) {
        mOnAudioReadListener = onAudioReadListener;
    }

    public void setAudioMode(int audioMode) {
        this.audioMode = audioMode;
    }

    public static class StreamInfo {
        public byte[] data;
        public int mode;
    }

    /**
     * Shared across calls: each read(int) overwrites its fields, so callers must use them before
     * the next read.
     */
    private StreamInfo streamInfo = new StreamInfo();

    public AudioBufferStream(int inSampleRate, int inChannelCount, int outSampleRate, int outChannelCount) {
        this.inSampleRate = inSampleRate;
        this.inChannelCount = inChannelCount;
        this.outSampleRate = outSampleRate;
        this.outChannelCount = outChannelCount;

        for (int i = 0; i < MAX_BUFFER_SIZE; i ++) {
            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(BUFFER_CAPACITY);
            inputBufferQueue.add(byteBuffer);
        }
    }

    /**
     * This constructor switches reads to non-blocking: a missing buffer becomes silence instead of
     * a wait.
     */
    public AudioBufferStream(int inSampleRate, int inChannelCount, int inPcmType, int outSampleRate, int outChannelCount, int outPcmType) {
        this(inSampleRate, inChannelCount, outSampleRate, outChannelCount);
        this.pcmType = inPcmType;
        this.blockingRead = false;
    }

    // Switching sample rates is not supported yet
    public StreamInfo read(int nbSamples) {
        // Returns null when nothing is queued, so a reader can skip this stream; otherwise a frame
        // of nbSamples samples is built.
        if (outputBufferQueue.isEmpty()) {
            return null;
        }

        byte[] outputBuffer = read(nbSamples, true);

        streamInfo.data = outputBuffer;
        streamInfo.mode = audioMode;

        return streamInfo;
    }

    /**
     * Builds nbSamples frames at two bytes per channel, e.g. 480 mono samples need 960 bytes;
     * bytes that no buffer supplies stay zero. Only the outer call (isCallback true) advances the
     * clock.
     */
    private byte[] read(int nbSamples, boolean isCallback) {
        byte[] dat1Buffer = new byte[nbSamples * (outChannelCount * 2)];

        try {
            ByteBuffer byteBuffer = blockingRead ? outputBufferQueue.take() : outputBufferQueue.poll();
            if (byteBuffer == null) {
                // Nothing more is queued: the rest of this read stays silent.
                return dat1Buffer;
            }
            // A buffer holding more than needed goes back to the front via offerFirst, so its
            // excess is read before newer buffers; otherwise it is drained, recycled and the
            // shortfall read recursively.
            if (byteBuffer.remaining() > dat1Buffer.length) {
                byteBuffer.get(dat1Buffer, 0, dat1Buffer.length);
                outputBufferQueue.offerFirst(byteBuffer);
            } else {
                int remaining = byteBuffer.remaining();
                byteBuffer.get(dat1Buffer, 0, remaining);

                inputBufferQueue.put(byteBuffer);

                // Example: mono output, 960 bytes wanted, buffer holds 600: unreadSize = 360 / 2 =
                // 180 samples, copied in at offset 600.
                int unreadSize = (dat1Buffer.length - remaining) / (outChannelCount * 2);
                if (unreadSize > 0) {
                    byte[] dats = read(unreadSize, false);
                    System.arraycopy(dats, 0, dat1Buffer, remaining, dats.length);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (isCallback && mOnAudioReadListener != null) {
            // Integer division drops sub-millisecond remainders on each call: 480 samples at 48000
            // Hz add 10 ms, but 100 samples add 2, not 2.08.
            int durationMscs = nbSamples * 1000 / outSampleRate; // 时长为毫秒
            currentSampleTime += durationMscs;

            mOnAudioReadListener.onAudioRead(currentSampleTime);
        }

        return dat1Buffer;
    }

    /**
     * Blocks until a free buffer exists, so at most ten chunks wait unread. Channel conversion
     * assumes 16-bit samples and only halves or doubles the data, whatever the actual counts.
     */
    public void write(byte[] data) {
        try {
            ByteBuffer byteBuffer = inputBufferQueue.take();
            byteBuffer.clear();

            if (outChannelCount > inChannelCount) {
                data = fillChannel(data);
            } else if (outChannelCount < inChannelCount) {
                data = splitChannel(data);
            }

            byteBuffer.put(data);
            byteBuffer.flip();
            outputBufferQueue.put(byteBuffer);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void write(byte[] data, Boolean block) {
        // Without blocking, the data is dropped while no buffer is free.
        if (block || !inputBufferQueue.isEmpty()) {
            write(data);
        }
    }

    /**
     * The silent array is halved when fillChannel will double it, so it always fits one 48000-byte
     * buffer.
     */
    public void release() {
        // Queues one buffer of silence, giving a reader blocked on take() something to consume;
        // with all ten buffers filled no reader is blocked, and nothing is queued.
        write(new byte[outChannelCount > inChannelCount ? BUFFER_CAPACITY / 2 : BUFFER_CAPACITY], false);
    }

    // 裁减通道
    private byte[] splitChannel(ByteBuffer dats) {
        byte[] outDats = new byte[dats.limit() >> 1];
        for (int i = 0, j = 0; i < dats.limit(); i += 4, j += 2) {
            outDats[j] = dats.get(i);
            outDats[j + 1] = dats.get(i + 1);
        }

        return outDats;
    }

    // 裁减通道
    private byte[] splitChannel(byte[] dats) {
        // Keeps the first 16-bit sample of every 4-byte frame, i.e. the first channel of
        // interleaved stereo: 8 bytes become 4.
        byte[] outDats = new byte[dats.length >> 1];
        for (int i = 0, j = 0; i < dats.length; i += 4, j += 2) {
            outDats[j] = dats[i];
            outDats[j + 1] = dats[i + 1];
        }

        return outDats;
    }

    // 补充通道数据
    private byte[] fillChannel(ByteBuffer dats) {
        byte[] outDats = new byte[dats.limit() << 1];
        for (int i = 0, j = 0; i < dats.limit(); i += 2, j += 4) {
            outDats[j] = dats.get(i);
            outDats[j + 1] = dats.get(i + 1);
        }

        return outDats;
    }

    // 补充通道数据
    private byte[] fillChannel(byte[] dats) {
        // Copies each 16-bit sample into the first two bytes of a 4-byte frame and leaves the
        // second channel zero: 4 bytes become 8.
        byte[] outDats = new byte[dats.length << 1];
        for (int i = 0, j = 0; i < dats.length; i += 2, j += 4) {
            outDats[j] = dats[i];
            outDats[j + 1] = dats[i + 1];
        }

        return outDats;
    }

}
