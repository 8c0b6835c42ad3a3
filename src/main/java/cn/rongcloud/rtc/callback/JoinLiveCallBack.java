package cn.rongcloud.rtc.callback;

import cn.rongcloud.rtc.RTCErrorCode;
import cn.rongcloud.rtc.stream.remote.RongRTCLiveAVInputStream;

/**
 * Raw live-subscription events. JoinLiveUICallBack wraps each one so it is re-posted to the UI
 * handler.
 */
public interface JoinLiveCallBack {
    /**
     * 成功进入直播
     */
    void onSuccess();

    /**
     * 进入直播失败
     *
     * @param code 失败码
     */
    void onFailed(RTCErrorCode code);

    /**
     * 收到音视频流
     *
     * @param stream 收到的对应音视频流
     */
    void onVideoStreamReceived(RongRTCLiveAVInputStream stream);

    /**
     * 收到音频流
     *
     * @param stream 收到的对应音频流
     */
    void onAudioStreamReceived(RongRTCLiveAVInputStream stream);
}
