/*
 * Maps each live role to the int code that getType returns.
 */
package cn.rongcloud.rtc.base;

/**
 * 直播身份：主播 1，观众 2
 */
public enum RCRTCLiveRole {
    BROADCASTER(1),
    AUDIENCE(2);

    private final int type;

    RCRTCLiveRole(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
