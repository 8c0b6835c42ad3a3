/*
 * Mutable public fields with no range checks; only width is stored, and there is no height field.
 */
package cn.rongcloud.rtc.base;

/**
 * 相对位置与宽度（0..1），native 层按字段名读取
 */
public class RCRTCRect {
    public float x;
    public float y;
    public float width;

    public RCRTCRect(float x, float y, float width) {
        this.x = x;
        this.y = y;
        this.width = width;
    }
}
