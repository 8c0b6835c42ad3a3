/*
 * Plays a local media file as an outgoing video stream. start() decodes video frames with
 * MediaVideoDecoder and pushes them through writeYuvData, while AudioMixer handles the file's
 * audio. stop() tears down both. mPlaying is changed only under the instance lock in start/stop
 * and read volatile from decoder callbacks; it gates frame writes and the restart at the end of
 * the file.
 */
package cn.rongcloud.rtc.center.stream;

import android.content.Context;

import cn.rongcloud.rtc.api.stream.RCRTCFileVideoOutputStream;
import cn.rongcloud.rtc.center.config.RCRTCConfigImpl;
import cn.rongcloud.rtc.core.audio.AudioMixer;
import cn.rongcloud.rtc.core.audio.MixAudioTrack;
import cn.rongcloud.rtc.custom.MediaVideoDecoder;
import cn.rongcloud.rtc.custom.OnFrameAvailableListener;
import cn.rongcloud.rtc.utils.FinLog;

/**
 * 本地视频文件流：解码出的画面作为视频发送，文件中的声音由 AudioMixer 混入默认麦克风流并在本地播放
 */
public class RCFileVideoOutStreamImpl extends RCVideoOutStreamImpl implements RCRTCFileVideoOutputStream {

    private static final String TAG = "RCFileVideoOutStreamImpl";
    private final Context mContext;
    private final String mFilePath;
    private final boolean mRepeat;
    private MediaVideoDecoder mVideoDecoder;
    private volatile boolean mPlaying = false;

    public RCFileVideoOutStreamImpl(Context context, String filePath, boolean repeat, boolean autoplay, String tag,
                                    String userId, RCRTCConfigImpl config, RCMicOutputStreamImpl micOutputStream,
                                    MixAudioTrack mixAudioTrack) {
        super(tag, userId);
        mContext = context;
        mFilePath = filePath;
        mRepeat = repeat;
    }

    /**
     * 发布后由连接层调用，开始播放文件
     */
    @Override
    public synchronized void start() {
        // A repeated start is ignored, so the decoder and the mixer are launched only once per
        // play.
        if (mPlaying) {
            return;
        }
        mPlaying = true;
        super.start();
        startVideoDecoder();
        // 声音从文件解码后混入默认麦克风流，同时在本地播放
        AudioMixer.getInstance().startMix(mFilePath, AudioMixer.Mode.MIX, true, mRepeat ? -1 : 1);
    }

    private void startVideoDecoder() {
        MediaVideoDecoder decoder = MediaVideoDecoder.create();
        // If init fails, for example when the file has no video track, start still marks the
        // stream as playing and starts the audio mix; only the video stays without frames.
        if (!decoder.init(mFilePath, mContext)) {
            FinLog.e(TAG, "video decoder init failed: " + mFilePath);
            return;
        }
        decoder.setFrameListener(new OnFrameAvailableListener() {
            @Override
            public void onFrame(byte[] data, int width, int height, int orientation, long timestamp) {
                // Frames that arrive after stop() cleared mPlaying are dropped rather than written
                // to the stream.
                if (mPlaying) {
                    writeYuvData(data, width, height, orientation);
                }
            }

            @Override
            public void onEnd() {
                // Looping is done by creating a fresh decoder for each pass, under the stream lock
                // so it cannot interleave with stop(). Once stop has run, mPlaying is false and no
                // new decoder starts.
                synchronized (RCFileVideoOutStreamImpl.this) {
                    if (mPlaying && mRepeat) {
                        startVideoDecoder();
                    }
                }
            }
        });
        mVideoDecoder = decoder;
        decoder.start();
    }

    @Override
    public synchronized void stop() {
        // When not playing, only the parent stop runs, so a second stop does not touch the decoder
        // or the mixer again.
        if (!mPlaying) {
            super.stop();
            return;
        }
        mPlaying = false;
        if (mVideoDecoder != null) {
            mVideoDecoder.stop();
            mVideoDecoder = null;
        }
        AudioMixer.getInstance().stop();
        super.stop();
    }

    @Override
    public void release() {
        // Stops playback first so the decoder and mixer are shut down before the parent releases
        // the stream.
        stop();
        super.release();
    }
}
