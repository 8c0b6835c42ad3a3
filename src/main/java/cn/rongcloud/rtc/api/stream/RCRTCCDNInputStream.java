/*
 * Audience-side CDN stream that renders into an RCRTCVideoView and lets the viewer switch
 * resolution and frame rate, with the outcome reported through a result callback. Getters expose
 * the current and highest values.
 */
package cn.rongcloud.rtc.api.stream;

import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.base.RCRTCParamsType;

/**
 * 观众端的 CDN 直播流
 */
public interface RCRTCCDNInputStream extends RCRTCInputStream {

    void setVideoView(RCRTCVideoView videoView);

    RCRTCVideoView getVideoView();

    /**
     * 切换 CDN 流的分辨率和帧率
     */
    void setVideoConfig(RCRTCParamsType.RCRTCVideoResolution videoResolution, RCRTCParamsType.RCRTCVideoFps videoFps, IRCRTCResultCallback callback);

    RCRTCParamsType.RCRTCVideoResolution getVideoResolution();

    RCRTCParamsType.RCRTCVideoFps getVideoFps();

    RCRTCParamsType.RCRTCVideoResolution getHighestResolution();

    RCRTCParamsType.RCRTCVideoFps getHighestFPS();
}
