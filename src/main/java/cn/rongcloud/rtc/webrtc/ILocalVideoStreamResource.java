package cn.rongcloud.rtc.webrtc;

import cn.rongcloud.rtc.api.stream.RCRTCSurfaceTextureHelper;
import cn.rongcloud.rtc.base.RCRTCParamsType;
import cn.rongcloud.rtc.base.RCRTCStreamType;

/**
 * A local video stream: the capture size, rate and bitrates its video track is sent with.
 */
public interface ILocalVideoStreamResource extends IStreamResource {
    int getWidth();

    int getHeight();

    RCRTCParamsType.RCRTCVideoFps getVideoFps();

    int getMaxBitrate();

    int getMinBitrate();

    RCRTCStreamType getStreamType();

    boolean isScreencast();

    boolean isPreserved();

    RCRTCSurfaceTextureHelper getTextureHelper();

    void start();

    void stop();
}
