/*
 * Adds per-kind stream delivery on top of the plain success and failure callback inherited from
 * IRCRTCResultCallback.
 */
package cn.rongcloud.rtc.api.callback;

import cn.rongcloud.rtc.api.stream.RCRTCAudioInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoInputStream;

/**
 * 订阅直播流的回调：订阅成功后分别回调收到的视频流和音频流
 */
public interface RCRTCLiveCallback extends IRCRTCResultCallback {

    void onVideoStreamReceived(RCRTCVideoInputStream videoStream);

    void onAudioStreamReceived(RCRTCAudioInputStream audioStream);
}
