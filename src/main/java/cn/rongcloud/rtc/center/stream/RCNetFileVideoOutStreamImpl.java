/*
 * Plays a network video through a player plugin as an outgoing video stream. start() gives the
 * player a Surface built on the stream's texture helper, so decoded frames come back as OES
 * textures and are sent with writeTexture. It also loads the player once and starts AudioMixer.
 * The player's callbacks then size the texture, feed PCM into the mixer and end single-pass
 * playback. stop() undoes this under the same lock, and release also frees the player.
 */
package cn.rongcloud.rtc.center.stream;

import android.content.Context;
import android.view.Surface;

import cn.rongcloud.rtc.api.stream.RCRTCFileVideoOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCSurfaceTextureHelper;
import cn.rongcloud.rtc.center.config.RCRTCConfigImpl;
import cn.rongcloud.rtc.core.audio.AudioMixer;
import cn.rongcloud.rtc.plugin.PluginUtils;
import cn.rongcloud.rtc.plugin.player.INetPlayer;
import cn.rongcloud.rtc.utils.FinLog;

import java.util.Arrays;

/**
 * 网络视频文件流：由播放器插件解码，画面经纹理发送，声音混入默认麦克风流并在本地播放
 */
public class RCNetFileVideoOutStreamImpl extends RCVideoOutStreamImpl implements RCRTCFileVideoOutputStream,
        INetPlayer.INetPlayerListener {

    private static final String TAG = "RCNetFileVideoOutStreamImpl";
    /**
     * Volume passed with every PCM chunk written to AudioMixer.
     */
    private static final int MIX_VOLUME = 100;
    private final String mUrl;
    private final boolean mRepeat;
    private INetPlayer mPlayer;
    private Surface mSurface;
    private volatile boolean mPlaying = false;

    public RCNetFileVideoOutStreamImpl(Context context, String url, boolean repeat, boolean autoplay, String tag,
                                       String userId, RCRTCConfigImpl config, RCMicOutputStreamImpl micOutputStream) {
        super(tag, userId);
        mUrl = url;
        mRepeat = repeat;
    }

    /**
     * 发布后由连接层调用，开始播放文件
     */
    @Override
    public synchronized void start() {
        if (mPlaying) {
            return;
        }
        RCRTCSurfaceTextureHelper helper = getTextureHelper();
        // Without a texture helper there is nowhere to receive frames, so start returns before
        // setting mPlaying and a later start can try again.
        if (helper == null) {
            FinLog.e(TAG, "start failed: texture helper is null");
            return;
        }
        mPlaying = true;
        super.start();
        helper.startListening(new RCRTCSurfaceTextureHelper.Sink() {
            @Override
            public void onTexture(int width, int height, int oesTextureId, float[] transformMatrix, int rotation, long timestampNs) {
                writeTexture(width, height, oesTextureId, transformMatrix, rotation, timestampNs);
            }
        });
        // A new Surface is created on every start because stop releases the previous one.
        mSurface = new Surface(helper.getSurfaceTexture());
        // The player is loaded only on the first start and reused across stop/start; only release
        // clears it.
        if (mPlayer == null) {
            // The plugin object is cast to INetPlayer, so the named class must implement that
            // interface or the cast throws ClassCastException.
            mPlayer = (INetPlayer) PluginUtils.loadPlayerPluginByName("cn.rongcloud.rtc.media.player.api.ImplNetPlayer");
            mPlayer.setListener(this);
        }
        // 声音经 write 混入默认麦克风流
        AudioMixer.getInstance().start();
        mPlayer.play(new INetPlayer.Builder()
                .setUrl(mUrl)
                .setPlayCount(mRepeat ? -1 : 1)
                .setVolume(1.0f)
                .setSurface(mSurface));
    }

    @Override
    public void onPrepared() {
    }

    @Override
    public void onPrepared(INetPlayer.MediaInfo mediaInfo) {
        RCRTCSurfaceTextureHelper helper = getTextureHelper();
        // Once the player reports the media size, the texture is set to the video's width and
        // height.
        if (helper != null && mediaInfo != null) {
            helper.setTextureSize(mediaInfo.mWidth, mediaInfo.mHeight);
        }
    }

    @Override
    public void onError(int what) {
        FinLog.e(TAG, "play " + mUrl + " error: " + what);
    }

    @Override
    public void onCompletion(int playNumber) {
        // Without repeat, the end of the single pass stops the whole stream. With repeat, nothing
        // happens here and the player keeps looping.
        if (!mRepeat) {
            stop();
        }
    }

    @Override
    public void onPcm(byte[] data, int offset, int size, int sampleRate, int channels, int audioFormat) {
        if (mPlaying) {
            // copyOfRange copies only the valid region into a new array. For example, offset 4 and
            // size 3840 copy bytes 4 through 3843.
            AudioMixer.getInstance().write(Arrays.copyOfRange(data, offset, offset + size), sampleRate,
                    channels, audioFormat, MIX_VOLUME, AudioMixer.Mode.MIX);
        }
    }

    @Override
    public synchronized void stop() {
        // Teardown of the player, texture listening, Surface and mixer runs only while playing,
        // but the parent stop runs in every case.
        if (mPlaying) {
            mPlaying = false;
            if (mPlayer != null) {
                mPlayer.stop();
            }
            RCRTCSurfaceTextureHelper helper = getTextureHelper();
            if (helper != null) {
                helper.stopListening();
            }
            if (mSurface != null) {
                mSurface.release();
                mSurface = null;
            }
            AudioMixer.getInstance().stop();
        }
        super.stop();
    }

    @Override
    public void release() {
        stop();
        // The player is released after stop, and the field is cleared so a repeated release skips
        // it.
        if (mPlayer != null) {
            mPlayer.releaseSync();
            mPlayer = null;
        }
        super.release();
    }
}
