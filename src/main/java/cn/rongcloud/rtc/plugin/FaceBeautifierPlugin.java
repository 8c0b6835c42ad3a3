/*
 * Declares a face-beauty plug-in lifecycle: init with a Context, start, processFrame for video
 * frames tagged by FrameType, stop, unInit.
 */
package cn.rongcloud.rtc.plugin;

import android.content.Context;

import cn.rongcloud.rtc.base.RCRTCVideoFrame;

/**
 * 美颜插件
 */
public interface FaceBeautifierPlugin {

    void init(Context context);

    void start();

    void processFrame(RCRTCVideoFrame frame, FrameType frameType);

    void stop();

    void unInit();

    enum FrameType {
        RGB, OES, TEXTURE_2D, NV21, I420
    }
}
