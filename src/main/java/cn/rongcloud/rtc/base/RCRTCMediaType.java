/*
 * Gives each media kind an int code and a lowercase text form, and getMediaType turns a code back
 * into a constant.
 */
package cn.rongcloud.rtc.base;

/**
 * 资源类型，value 与描述（name 的小写）都用于拼接资源标识
 */
public enum RCRTCMediaType {
    AUDIO(0, "audio"),
    VIDEO(1, "video"),
    APPLICATION(2, "application");

    private final int value;
    private final String description;

    RCRTCMediaType(int value, String description) {
        this.value = value;
        this.description = description;
    }

    public int getValue() {
        return value;
    }

    public String getDescription() {
        return description;
    }

    /**
     * 未知的值返回 AUDIO
     */
    public static RCRTCMediaType getMediaType(int value) {
        // Scans the constants in declaration order; for example, 2 returns APPLICATION and 5 falls
        // through to AUDIO.
        for (RCRTCMediaType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return AUDIO;
    }
}
