/*
 * Two constants, each paired with a fixed int that getValue hands back.
 */
package cn.rongcloud.rtc.proto;

public enum APIType {
    INNER_DATA(1),
    OUTER_DATA(2);

    private final int value;

    APIType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
