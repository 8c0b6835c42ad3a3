/*
 * Callback receiving a remote video frame together with a RongRTCStream.
 */
package cn.rongcloud.rtc.events;

import cn.rongcloud.rtc.stream.RongRTCStream;

public interface IRemoteVideoFrameListener {
    void onFrame(RongRTCStream stream, RTCRemoteVideoFrame rtcVideoFrame);
}
