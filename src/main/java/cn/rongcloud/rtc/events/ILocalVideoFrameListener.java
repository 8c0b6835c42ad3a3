/*
 * Callback that takes a local RTCVideoFrame and returns an RTCVideoFrame.
 */
package cn.rongcloud.rtc.events;

public interface ILocalVideoFrameListener {
    RTCVideoFrame processVideoFrame(RTCVideoFrame frame);
}
