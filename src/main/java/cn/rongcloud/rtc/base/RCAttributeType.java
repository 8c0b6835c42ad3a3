/*
 * Maps each attribute scope to the int code that getValue returns.
 */
package cn.rongcloud.rtc.base;

/**
 * 属性的作用范围：房间 1，用户 2
 */
public enum RCAttributeType {
    ROOM(1),
    USER(2);

    private final int value;

    RCAttributeType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
