/*
 * Stream enabled state, DISABLED 0 or NORMAL 1.
 */
package cn.rongcloud.rtc.stream;

/**
 * 流状态
 */
public enum ResourceState {
    DISABLED(0),
    NORMAL(1);

    int value;

    /**
     * Any value other than 0 or 1 maps to NORMAL, never to null.
     */
    public static ResourceState valueOf(int value) {
        for (ResourceState type : ResourceState.values()) {
            if (value == type.value) {
                return type;
            }
        }
        return ResourceState.NORMAL;
    }

    ResourceState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
