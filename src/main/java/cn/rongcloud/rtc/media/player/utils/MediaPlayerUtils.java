/*
 * Packs player state changes and errors into Android Messages for a state Handler. State uses what
 * 1 and errors use what 2, with the enum's value in arg1, so the receiver must switch on what
 * before decoding arg1. Both methods do nothing when the handler is null.
 */
package cn.rongcloud.rtc.media.player.utils;

import android.os.Handler;
import android.os.Message;

import cn.rongcloud.rtc.media.player.api.RCRTCMediaPlayerError;
import cn.rongcloud.rtc.media.player.api.RCRTCMediaPlayerState;

/**
 * MediaPlayerUtils提供MediaPlayer通用方法
 */
public class MediaPlayerUtils {

    /**
     * 通知状态发生改变
     */
    public static void stateChanged(Handler mMediaPlayerStateHandler, RCRTCMediaPlayerState state) {
        if (mMediaPlayerStateHandler == null) return;
        Message message = new Message();
        // 消息类型：状态改变
        message.what = 1;
        message.arg1 = state.getValue();
        // The message is queued and handled later on the handler's looper thread, not inside the
        // caller.
        mMediaPlayerStateHandler.sendMessage(message);
    }


    /**
     * 通知媒体播放器异常
     */
    public static void notifyError(Handler mMediaPlayerStateHandler, RCRTCMediaPlayerError error) {
        if (mMediaPlayerStateHandler == null) {
            return;
        }
        Message message = new Message();
        // 消息类型：异常
        message.what = 2;
        message.arg1 = error.getValue();
        mMediaPlayerStateHandler.sendMessage(message);
    }

}
