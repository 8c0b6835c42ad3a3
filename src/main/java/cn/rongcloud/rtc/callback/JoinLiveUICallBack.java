/*
 * Adapts the four JoinLiveCallBack notifications for the UI: each posts a Runnable to
 * CenterManager's UI handler, which later calls the matching abstract onUi method, so subclasses
 * run on that handler's thread rather than the notifier's. Arguments are captured as final locals
 * for the Runnables. Posting returns at once, and the onUi calls happen in the order the handler
 * dequeues them.
 */
package cn.rongcloud.rtc.callback;

import cn.rongcloud.rtc.CenterManager;
import cn.rongcloud.rtc.RTCErrorCode;
import cn.rongcloud.rtc.stream.remote.RongRTCLiveAVInputStream;

/**
 * 加入直播回调
 */
public abstract class JoinLiveUICallBack implements JoinLiveCallBack {
    @Override
    public void onSuccess() {
        // Deferred rather than direct: onUiSuccess runs only after onSuccess has returned and the
        // handler processes the post.
        CenterManager.getInstance().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                onUiSuccess();
            }
        });
    }

    @Override
    public void onFailed(final RTCErrorCode code) {
        CenterManager.getInstance().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                onUiFailed(code);
            }
        });
    }

    @Override
    public void onVideoStreamReceived(final RongRTCLiveAVInputStream stream) {
        // The same stream reference received here is handed to onUiVideoStreamReceived.
        CenterManager.getInstance().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                onUiVideoStreamReceived(stream);
            }
        });
    }

    @Override
    public void onAudioStreamReceived(final RongRTCLiveAVInputStream stream) {
        CenterManager.getInstance().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                onUiAudioStreamReceived(stream);
            }
        });
    }

    /**
     * 进入直播成功
     */
    public abstract void onUiSuccess();

    /**
     * 加入直播失败
     *
     * @param code 失败码
     */
    public abstract void onUiFailed(RTCErrorCode code);

    /**
     * 收到音视频流
     *
     * @param stream 收到的对应音视频流
     */
    public abstract void onUiVideoStreamReceived(RongRTCLiveAVInputStream stream);

    /**
     * 收到音频流
     *
     * @param stream 收到的对应音频流
     */
    public abstract void onUiAudioStreamReceived(RongRTCLiveAVInputStream stream);
}
