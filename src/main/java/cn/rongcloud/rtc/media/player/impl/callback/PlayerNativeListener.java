/*
 * Receives low-level IMediaPlayer callbacks and routes them two ways. Lifecycle changes (open
 * completed, playing, errors) become Messages sent to a state Handler through MediaPlayerUtils.
 * Size, first-frame and SEI events go straight to the MediaPlayerEventListenerWrapper, which logs
 * them and re-posts them. The wrapper must be set through setMediaPlayerEventListenerWrapper
 * before those events arrive, or they are dropped. setPrepared controls whether onPrepared starts
 * playback by itself.
 */
package cn.rongcloud.rtc.media.player.impl.callback;

import android.os.Handler;

import cn.rongcloud.rtc.media.player.IMediaPlayer;
import cn.rongcloud.rtc.media.player.RCTimedSei;
import cn.rongcloud.rtc.media.player.api.IRCRTCMediaPlayer;
import cn.rongcloud.rtc.media.player.api.RCRTCMediaPlayerError;
import cn.rongcloud.rtc.media.player.api.RCRTCMediaPlayerState;
import cn.rongcloud.rtc.media.player.utils.MediaPlayerUtils;
import cn.rongcloud.rtc.media.player.utils.PlayerReportTag;
import cn.rongcloud.rtc.media.player.utils.PlayerReportUtil;
import cn.rongcloud.rtc.utils.FinLog;

/**
 * SDK播放器监听对象
 */
public class PlayerNativeListener implements IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnInfoListener, IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnVideoSizeChangedListener, IMediaPlayer.OnTimedSeiListener {
    /**
     * This public player object is what listeners receive, not the raw IMediaPlayer passed into
     * each callback.
     */
    private final IRCRTCMediaPlayer mMediaPlayer;
    private final Handler mMediaPlayerStateHandler;
    private MediaPlayerEventListenerWrapper mMediaPlayerEventListenerWrapper = null;
    /**
     * When true, onPrepared starts playback at once. It defaults to false, so opening only reports
     * OPEN_COMPLETED unless setPrepared(true) came first.
     */
    private boolean prepared = false;
    //标识播放状态
    private boolean mNotifyPlaying = true;

    public PlayerNativeListener(IRCRTCMediaPlayer mediaPlayer, Handler mediaPlayerStateHandler) {
        this.mMediaPlayer = mediaPlayer;
        this.mMediaPlayerStateHandler = mediaPlayerStateHandler;
    }

    public void setMediaPlayerEventListenerWrapper(MediaPlayerEventListenerWrapper mediaPlayerEventListenerWrapper) {
        this.mMediaPlayerEventListenerWrapper = mediaPlayerEventListenerWrapper;
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // OPEN_COMPLETED is sent before the optional start, so it enters the state handler's queue
        // ahead of any message that start triggers.
        MediaPlayerUtils.stateChanged(mMediaPlayerStateHandler, RCRTCMediaPlayerState.OPEN_COMPLETED);
        if (prepared) {
            mp.start();
        }
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
        // Size changes that arrive before the wrapper is set are logged as a library error and are
        // not replayed later.
        if (mMediaPlayerEventListenerWrapper == null) {
            PlayerReportUtil.libError(PlayerReportTag.ON_VIDEO_SIZE_CHANGED, "mMediaPlayerEventListenerWrapper is empty");
            return;
        }
        this.mMediaPlayerEventListenerWrapper.onVideoSizeChanged(this.mMediaPlayer, width, height);

    }


    @Override
    public boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {
        // Codes other than 100 and -10000 stay UNKNOWN; for example, framework_err 1 gives
        // UNKNOWN. impl_err is never read.
        RCRTCMediaPlayerError error = RCRTCMediaPlayerError.UNKNOWN;
        switch (framework_err) {
            // 服务端异常
            case 100:
                error = RCRTCMediaPlayerError.SERVER_DIED;
                break;
            // 视频中断
            case -10000:
                error = RCRTCMediaPlayerError.VIDEO_INTERRUPT;
                break;
        }
        MediaPlayerUtils.notifyError(mMediaPlayerStateHandler, error);
        // Returns true for every error code, including the ones mapped to UNKNOWN.
        return true;
    }

    @Override
    public void onTimedSei(IMediaPlayer iMediaPlayer, RCTimedSei rcTimedSei) {
        if (mMediaPlayerEventListenerWrapper == null) {
            PlayerReportUtil.libError(PlayerReportTag.ON_RECEIVE_SEI_DATA, "mMediaPlayerEventListenerWrapper is empty");
            return;
        }
        // A null RCTimedSei is forwarded as an empty string, so listeners still get an SEI
        // callback for it.
        String msg = "";
        if (rcTimedSei != null) {
            msg = rcTimedSei.getMsgSei();
        }
        this.mMediaPlayerEventListenerWrapper.onReceiveSEI(mMediaPlayer, msg);
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int arg1, int arg2) {
        FinLog.d("-MediaPlayer", "onInfo->arg1: " + arg1 + " arg2 : " + arg2);
        // mNotifyPlaying starts true and flips on every render-start event of either kind, and
        // PLAYING is sent only while it is true. Trace: code 3 sends PLAYING and sets it false, a
        // following 10002 sends nothing and sets it true, and a third such event sends PLAYING
        // again. Any other code is only logged.
        switch (arg1) {
            // 视频开始渲染
            case 3:
                if (mNotifyPlaying) {
                    MediaPlayerUtils.stateChanged(mMediaPlayerStateHandler, RCRTCMediaPlayerState.PLAYING);
                    mNotifyPlaying = false;
                } else {
                    mNotifyPlaying = true;
                }
                // The first-frame callback fires on every code 3, whatever the flag's value.
                onFirstVideoFrame(mp.getVideoWidth(), mp.getVideoHeight());
                break;
            // 音频开始渲染
            case 10002:
                if (mNotifyPlaying) {
                    MediaPlayerUtils.stateChanged(mMediaPlayerStateHandler, RCRTCMediaPlayerState.PLAYING);
                    mNotifyPlaying = false;
                } else {
                    mNotifyPlaying = true;
                }
                onFirstAudioFrame();
                break;
        }
        // Returns false for every code, including the two handled above.
        return false;
    }


    /**
     * This only takes effect if it is called before onPrepared fires.
     */
    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }


    /**
     * With no wrapper the event is dropped silently, unlike size and SEI events, which log an
     * error.
     */
    private void onFirstVideoFrame(int width, int height) {
        if (mMediaPlayerEventListenerWrapper == null) {
            return;
        }
        mMediaPlayerEventListenerWrapper.onFirstVideoFrame(this.mMediaPlayer, width, height);
    }

    private void onFirstAudioFrame() {
        if (mMediaPlayerEventListenerWrapper == null) {
            return;
        }
        mMediaPlayerEventListenerWrapper.onFirstAudioFrame(this.mMediaPlayer);
    }
}
