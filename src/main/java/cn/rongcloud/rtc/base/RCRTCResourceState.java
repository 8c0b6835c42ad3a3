/*
 * Maps a stream resource's enabled state to an int code and back.
 */
package cn.rongcloud.rtc.base;

public enum RCRTCResourceState {
    DISABLED(0),
    NORMAL(1);

    private final int value;

    RCRTCResourceState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * 未知的值返回 NORMAL
     */
    public static RCRTCResourceState valueOf(int value) {
        // An int overload beside the built-in valueOf(String); for example, 0 returns DISABLED and
        // 7 returns NORMAL.
        for (RCRTCResourceState state : values()) {
            if (state.value == value) {
                return state;
            }
        }
        return NORMAL;
    }
}
