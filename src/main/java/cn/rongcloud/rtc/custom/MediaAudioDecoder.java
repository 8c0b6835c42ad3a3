/*
 * Builds on MediaTrackDecoder: init finds the audio track and configures the codec, and start runs
 * decode on the decoder thread. The format getters read the track's MediaFormat and return
 * fallbacks until init has succeeded. seekTo only posts a target time, which the decode loop
 * applies at the start of its next pass.
 */
package cn.rongcloud.rtc.custom;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

/**
 * Decodes the first audio track of a file to PCM on its own thread. The file is played
 * repeatCount times (a negative count repeats until stop); each finished loop but the last is
 * reported with onOneLoopEnd, the last with onPcmEnd.
 */
public class MediaAudioDecoder extends MediaTrackDecoder {
    private OnPcmAvailableListener mListener;
    private int repeatCount = 1;
    /**
     * -1 means no seek is pending; decode resets it to -1 once it has used the value.
     */
    private volatile long seekToUs = -1;

    public MediaAudioDecoder() {
        super("MediaAudioDecoder", "audio");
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

    public void seekTo(long timeUs) {
        seekToUs = timeUs;
    }

    @Override
    void decode() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean inputDone = false;
        // Counts the pass in progress, starting at 1. With repeatCount 3, loops becomes 2 and then
        // 3, and onOneLoopEnd fires twice. At the end of the third pass, 3 is not below 3, so
        // onPcmEnd fires and the loop ends. With repeatCount 0 or 1, the first end finishes.
        int loops = 1;
        while (running) {
            long seek = seekToUs;
            // Seeks the extractor to the nearest sync sample and flushes the codec so no pre-seek
            // data is output. Input is reopened even if end of stream had already been queued.
            if (seek >= 0) {
                seekToUs = -1;
                mExtractor.seekTo(seek, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                mCodec.flush();
                inputDone = false;
            }
            if (!inputDone) {
                inputDone = queueInput();
            }
            int outIndex = mCodec.dequeueOutputBuffer(info, TIMEOUT_US);
            // A negative index means no output is ready within the timeout, so the loop goes round
            // again to feed more input.
            if (outIndex < 0) {
                continue;
            }
            // The listener is read once per buffer, so the PCM and the end callbacks for one
            // buffer go to the same listener.
            OnPcmAvailableListener listener = mListener;
            if (info.size > 0 && listener != null) {
                listener.onPcm(output(outIndex, info), info.presentationTimeUs);
            }
            mCodec.releaseOutputBuffer(outIndex, false);
            // Any PCM carried in the end-of-stream buffer is delivered before the repeat decision.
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
                    // Clearing running ends the loop; the base class's thread then releases the
                    // codec and the extractor.
                    running = false;
                    if (listener != null) {
                        listener.onPcmEnd();
                    }
                }
            }
        }
    }
}
