/*
 * Extends the base rectangle with logo width and height, so nativeInitWatermarkEnv receives
 * placement and logo size in one object.
 */
package cn.rongcloud.rtc.support.video;

import cn.rongcloud.rtc.base.RCRTCRect;

/**
 * 水印信息配置实体类
 */
public class InternalRect extends RCRTCRect {

    int logoWidth = 0;
    int logoHeight = 0;

    public InternalRect(float x, float y, float innerRadio, int logoWidth, int logoHeight) {
        super(x, y, innerRadio);
        this.logoWidth = logoWidth;
        this.logoHeight = logoHeight;
    }
}
