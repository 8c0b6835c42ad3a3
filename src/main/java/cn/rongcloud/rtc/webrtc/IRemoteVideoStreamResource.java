package cn.rongcloud.rtc.webrtc;

import cn.rongcloud.rtc.base.RCRTCStreamType;

/**
 * A remote video stream: its requested size and the received track; released when it goes away.
 */
public interface IRemoteVideoStreamResource extends IStreamResource {
    RCRTCStreamType getStreamType();

    void release();
}
