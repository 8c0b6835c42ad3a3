/*
 * Wraps a caller's player event listener so that each event is first logged with this player's id
 * through PlayerReportUtil.libStatus and then handed to that listener on the thread of the given
 * Handler. The listener can be set or replaced at any time with setListener. After release, events
 * are still logged but no longer posted. Each posted task reads mListener again when it runs, so a
 * listener cleared between posting and running receives nothing.
 */
package cn.rongcloud.rtc.media.player.impl.callback;

import android.os.Handler;

import cn.rongcloud.rtc.media.player.api.IRCRTCMediaPlayer;
import cn.rongcloud.rtc.media.player.api.RCRTCMediaPlayerError;
import cn.rongcloud.rtc.media.player.api.RCRTCMediaPlayerState;
import cn.rongcloud.rtc.media.player.api.callback.RCRTCMediaPlayerEventListener;
import cn.rongcloud.rtc.media.player.utils.PlayerReportTag;
import cn.rongcloud.rtc.media.player.utils.PlayerReportUtil;

/**
 * 媒体播放器监听wrapper
 */
public final class MediaPlayerEventListenerWrapper extends RCRTCMediaPlayerEventListener {
    /**
     * Null until setListener is called, and null again after release; while it is null, post drops
     * events instead of queueing them.
     */
    private RCRTCMediaPlayerEventListener mListener;
    private final String mPlayerId;
    private Handler mMediaPlayerCallbackHandler = null;

    /**
     * The handler decides which thread delivers callbacks; playerId is used only in log lines.
     */
    public MediaPlayerEventListenerWrapper(Handler handler, String playerId) {
        mPlayerId = playerId;
        this.mMediaPlayerCallbackHandler = handler;
    }

    /**
     * 设置监听对象
     */
    public void setListener(RCRTCMediaPlayerEventListener listener) {
        this.mListener = listener;
    }

    /**
     * 释放资源
     */
    public void release() {
        // Tasks that are already queued still run, but they find mListener null and do nothing.
        mMediaPlayerCallbackHandler = null;
        mListener = null;
    }

    /**
     * 回调处理任务
     */
    private void post(Runnable runnable) {
        // Events that arrive before a listener is set are lost, so a listener registered later
        // never sees earlier events such as a first frame.
        if (mMediaPlayerCallbackHandler == null || mListener == null) {
            return;
        }
        mMediaPlayerCallbackHandler.post(runnable);
    }

    @Override
    public void onPlayerStateChanged(IRCRTCMediaPlayer mediaPlayer, RCRTCMediaPlayerState state, RCRTCMediaPlayerError error) {
        // state.name() and error.name() are evaluated here on the caller's thread, so both must be
        // non-null or this throws before anything is posted.
        PlayerReportUtil.libStatus(PlayerReportTag.ON_PLAYER_STATE_CHANGE, "id|state|error", this.mPlayerId, state.name(), error.name());
        post(new Runnable() {
            @Override
            public void run() {
                // Copying to a local means a release on another thread between the null check and
                // the call cannot cause a null dereference.
                RCRTCMediaPlayerEventListener listener = mListener;
                if (listener != null) {
                    listener.onPlayerStateChanged(mediaPlayer, state, error);
                }
            }
        });
    }

    @Override
    public void onVideoSizeChanged(IRCRTCMediaPlayer mediaPlayer, int width, int height) {
        PlayerReportUtil.libStatus(PlayerReportTag.ON_VIDEO_SIZE_CHANGED, "id|width|height", this.mPlayerId, width, height);
        post(new Runnable() {
            @Override
            public void run() {
                RCRTCMediaPlayerEventListener listener = mListener;
                if (listener != null) {
                    listener.onVideoSizeChanged(mediaPlayer, width, height);
                }
            }
        });
    }

    @Override
    public void onFirstVideoFrame(IRCRTCMediaPlayer mediaPlayer, int width, int height) {
        PlayerReportUtil.libStatus(PlayerReportTag.ON_FIRST_VIDEO_FRAME, "id|width|height", this.mPlayerId, width, height);
        post(new Runnable() {
            @Override
            public void run() {
                RCRTCMediaPlayerEventListener listener = mListener;
                if (listener != null) {
                    listener.onFirstVideoFrame(mediaPlayer, width, height);
                }
            }
        });
    }

    @Override
    public void onFirstAudioFrame(IRCRTCMediaPlayer mediaPlayer) {
        PlayerReportUtil.libStatus(PlayerReportTag.ON_FIRST_AUDIO_FRAME, "id", this.mPlayerId);
        post(new Runnable() {
            @Override
            public void run() {
                RCRTCMediaPlayerEventListener listener = mListener;
                if (listener != null) {
                    listener.onFirstAudioFrame(mediaPlayer);
                }
            }
        });
    }

    @Override
    public void onReceiveSEI(IRCRTCMediaPlayer mediaPlayer, String sei) {
        // Only the id is logged here; the SEI text itself goes only to the listener.
        PlayerReportUtil.libStatus(PlayerReportTag.ON_RECEIVE_SEI_DATA, "id", this.mPlayerId);
        post(new Runnable() {
            @Override
            public void run() {
                RCRTCMediaPlayerEventListener listener = mListener;
                if (listener != null) {
                    listener.onReceiveSEI(mediaPlayer, sei);
                }
            }
        });
    }
}
