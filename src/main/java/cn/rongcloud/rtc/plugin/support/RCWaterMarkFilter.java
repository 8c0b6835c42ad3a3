/*
 * Declares a watermark filter's lifecycle: check whether it is set up, set the image and its
 * placement, re-initialise for a new frame size and rotation, draw onto the three separate planes
 * of a YUV frame, then tear down.
 */
package cn.rongcloud.rtc.plugin.support;

import cn.rongcloud.rtc.base.RCRTCRect;

import java.nio.ByteBuffer;

public interface RCWaterMarkFilter {

    boolean isInitWatermarkEnv();

    void setWatermarkParams(String waterPath, RCRTCRect rect, int logoWidth, int logoHeight);

    boolean reInitWatermarkEnv(int curWidth, int curHeight, int rotation);

    int drawWatermark(ByteBuffer yuv420888Y, ByteBuffer yuv420888U, ByteBuffer yuv420888V, int width, int height, int rotation);

    void destroyWatermarkEnv();
}
