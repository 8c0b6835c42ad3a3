/*
 * Maps each video layer to the int code that getValue returns.
 */
package cn.rongcloud.rtc.base;

/**
 * 视频流类型：大流 NORMAL(1)，小流 TINY(2)
 */
public enum RCRTCStreamType {
    NORMAL(1),
    TINY(2);

    private final int value;

    RCRTCStreamType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
