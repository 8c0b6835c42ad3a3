/*
 * Receives remote video frames one at a time through onFrame.
 */
package cn.rongcloud.rtc.api.callback;

import cn.rongcloud.rtc.base.RCRTCRemoteVideoFrame;

public interface IRCRTCVideoInputFrameListener {

    void onFrame(RCRTCRemoteVideoFrame videoFrame);
}
