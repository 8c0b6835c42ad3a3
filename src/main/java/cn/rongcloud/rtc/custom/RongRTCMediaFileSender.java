/*
 * Streams a media file into an RTC session. Decoded PCM is queued in an AudioBufferStream
 * registered with RongRTCAudioRecord. For audio-plus-video files, decoded frames are written to a
 * RongRTCAVOutputStream, timed against the milliseconds of audio read. Calls go init, then start,
 * then release: init builds the decoders and stream, start publishes the stream for video before
 * starting the decoders, and release stops everything and unregisters the audio stream.
 */
package cn.rongcloud.rtc.custom;

import android.content.Context;

import cn.rongcloud.rtc.CenterManager;
import cn.rongcloud.rtc.RTCErrorCode;
import cn.rongcloud.rtc.callback.RongRTCResultUICallBack;
import cn.rongcloud.rtc.core.voiceengine.AudioBufferStream;
import cn.rongcloud.rtc.core.voiceengine.RongRTCAudioRecord;
import cn.rongcloud.rtc.stream.MediaType;
import cn.rongcloud.rtc.stream.local.RongRTCAVOutputStream;
import cn.rongcloud.rtc.user.RongRTCLocalUser;

public class RongRTCMediaFileSender {
    private static final String VIDEO_TAG = "RongRTCFileVideo";
    private static final int STATE_UNINITIALIZED = 0;
    private static final int STATE_INITIALIZED = 1;
    private static final int STATE_START = 2;
    private static final int STATE_RELEASED = 3;

    private String filePath;
    private RongRTCAVOutputStream mOutputStream;
    private OnSendListener mOnSendListener;
    private MediaVideoDecoder mVideoDecoder;
    private MediaAudioDecoder mAudioDecoder;

    /**
     * release() does nothing before init() or after a first release().
     */
    private int mState = STATE_UNINITIALIZED;

    /**
     * Written by the audio read listener and read by the video frame callback to pace frames.
     */
    private long currentTimestamp; // 当前时间戳(ms)

    /**
     * 1 means audio only, 2 audio and video; any other value makes start() do nothing.
     */
    private int mediaType;

    // 音频相关配置
    private AudioBufferStream mAudioBufferStream;

    /**
     * Passed to the audio decoder inside init(), so setRepeat must come before init() to take
     * effect.
     */
    private boolean repeat = false;

    // Without voice the file's audio is replaced by silence; it still paces the video frames.
    protected boolean enableVoice = true;

    public RongRTCMediaFileSender(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Audio is always set up and video only for mediaType 2; call before start(), which uses both
     * decoders.
     */
    public void init(Context context, int mediaType) {

        // 初始化 OutputStream
        mOutputStream = new RongRTCAVOutputStream(MediaType.VIDEO, VIDEO_TAG);

        // 初始化 audioStream
        initAudio(context);

        this.mediaType = mediaType;
        // 2: 音视频
        if (mediaType == 2) {
            initVideo(context);
        }

        mState = STATE_INITIALIZED;
    }

    private void initVideo(Context context) {
        mVideoDecoder = MediaVideoDecoder.create();

        mVideoDecoder.init(filePath, context);
        mVideoDecoder.setFrameListener(new OnFrameAvailableListener() {

            @Override
            public void onFrame(byte[] data, int width, int height, int orientation, long timestamp) {
                try {
                    if (mState == STATE_RELEASED) {
                        return;
                    }

                    // 视频帧与音频播放时间的差值(ms)
                    long x = timestamp - currentTimestamp;

                    // x is the frame's lead over the audio clock in ms. Within ±25 the frame is
                    // sent at once; from 26 to 150 the thread sleeps x ms, then sends; frames more
                    // than 25 ms late or 150 ms early are dropped. Example: clock 1000, frame 1100
                    // sleeps 100 then sends; frame 960 gives x = -40 and is dropped.
                    if (x >= -25L && x <= 25L) {
                        mOutputStream.writeByteBuffer(data, width, height, orientation);
                    } else if (x <= 150L && x >= -25L) {
                        Thread.sleep(x);

                        mOutputStream.writeByteBuffer(data, width, height, orientation);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEnd() {
            }
        });
    }

    private void initAudio(Context context) {
        mAudioDecoder = new MediaAudioDecoder();
        mAudioDecoder.init(filePath, context);
        mAudioDecoder.setRepeat(repeat);

        int mChannelCount = mAudioDecoder.getChannelCount();
        int sampleRate = mAudioDecoder.getSampleRate();

        // Output is 48000 Hz mono, so a stereo file is cut to its first channel; the file's sample
        // rate is not resampled.
        AudioBufferStream audioBufferStream = new AudioBufferStream(sampleRate, mChannelCount, 48000, 1);
        mAudioBufferStream = audioBufferStream;
        audioBufferStream.setOnAudioReadListener(new AudioBufferStream.OnAudioReadListener() {
            @Override
            public void onAudioRead(long sampleTimeMsc) {
                currentTimestamp = sampleTimeMsc;
            }
        });

        RongRTCAudioRecord.setAudioBufferStream(audioBufferStream);

        mAudioDecoder.setPcmAvailableListener(new OnPcmAvailableListener() {

            @Override
            public void onPcm(byte[] pcmData) {
                // write() blocks while all ten buffers hold unread data, which holds the decoder
                // to the pace of the reader.
                audioBufferStream.write(enableVoice ? pcmData : new byte[pcmData.length]);
            }

            @Override
            public void onEnd() {
                // release() also calls onSendComplete, so a listener can get it twice for one
                // playback.
                if (mOnSendListener != null) {
                    mOnSendListener.onSendComplete(mOutputStream);
                }
            }
        });
    }

    /**
     * 设置是否循环发布
     * @param repeat
     */
    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public void setOnSendListener(OnSendListener onSendListener) {
        mOnSendListener = onSendListener;
    }

    /**
     * mediaType 1 starts audio without publishing; mediaType 2 publishes first and starts both
     * decoders only on success. With no local user nothing starts and no listener is called.
     */
    public void start() {
        // 开始解码文件，并发布数据流
        if (mediaType == 1) {
            mAudioDecoder.start();
            if (mOnSendListener != null) {
                mOnSendListener.onSendStart(mOutputStream);
            }
        } else if (mediaType == 2) {
            RongRTCLocalUser localUser = CenterManager.getInstance().getLocalUser();
            if (localUser != null) {
                localUser.publishAVStream(mOutputStream, new RongRTCResultUICallBack() {
                    @Override
                    public void onUiSuccess() {
                        mVideoDecoder.start();
                        mAudioDecoder.start();

                        if (mOnSendListener != null) {
                            mOnSendListener.onSendStart(mOutputStream);
                        }
                    }
                    @Override
                    public void onUiFailed(RTCErrorCode errorCode) {
                        if (mOnSendListener != null) {
                            mOnSendListener.onSendFailed();
                        }
                    }
                });
            }
        }
    }

    /**
     * mState is set first so video callbacks still arriving drop their frames; the buffer stream's
     * release() queues silence so a reader blocked on take() can return. Unpublish results are
     * ignored.
     */
    public void release() {
        // 停止解码数据、并移除数据流
        if (mState == STATE_RELEASED || mState == STATE_UNINITIALIZED) {return;}
        mState = STATE_RELEASED;

        if (mOnSendListener != null) {
            mOnSendListener.onSendComplete(mOutputStream);
        }

        if (mediaType == 2) {
            RongRTCLocalUser localUser = CenterManager.getInstance().getLocalUser();
            if (localUser != null) {
                localUser.unPublishAVStream(mOutputStream, new RongRTCResultUICallBack() {
                    @Override
                    public void onUiSuccess() {

                    }

                    @Override
                    public void onUiFailed(RTCErrorCode errorCode) {

                    }
                });
            }
        }

        if (mVideoDecoder != null) {
            mVideoDecoder.stop();
            mVideoDecoder = null;
        }

        if (mAudioDecoder != null) {
            mAudioDecoder.stop();
            mAudioDecoder = null;
        }

        if (mAudioBufferStream != null) {
            mAudioBufferStream.release();
        }

        RongRTCAudioRecord.setAudioBufferStream(null);
    }

    public RongRTCAVOutputStream getOutputStream() {
        return mOutputStream;
    }
}
