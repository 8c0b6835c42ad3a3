package cn.rongcloud.rtc.wrapper.constants;

/**
 * Streams direction. When user publish streams, direction is {@link #UP_LINK}
 */
public enum RCRTCIWStreamDirection {
    /** When user publish streams, direction is {@link #UP_LINK} */
    UP_LINK,
    /** When user subscribe streams, direction is {@link #DOWN_LINK} */
    DOWN_LINK,
}
