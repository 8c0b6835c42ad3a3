package cn.rongcloud.rtc.media.player.api;

/**
 * Media player error enum
 */
public enum RCRTCMediaPlayerError {

    /** unknown */
    UNKNOWN(-1),
    /** no error */
    NONE(0),
    /** url is null */
    URL_CANNOT_EMPTY(1),
    /** facade internal error */
    INTERNAL_ERROR(2),
    /** facade impl instance is destroyed */
    DESTROYED(3),
    /** open at the moment to interrupt or destroy, will make the video cannot be opened */
    VIDEO_INTERRUPT(4),
    /** wrong state,only player idle calls open method */
    ONLY_PLAYER_IDLE_CALLS_OPEN_METHOD(5),
    /**  inner Media server has disconnected */
    SERVER_DIED(6),
    /** parameters of interface methods are invalid */
    PARAMS_ILLEGAL(7);

    /**
     * These are the int codes that player methods return. NONE is 0, which matches the contract's
     * 0-on-success rule.
     */
    private int index = 0;

    public int getValue() {
        return index;
    }

    RCRTCMediaPlayerError(int value) {
        this.index = value;
    }

    /**
     * Linear scan over all constants. Any code not listed maps to UNKNOWN, so the result is never
     * null.
     */
    public static RCRTCMediaPlayerError getMediaPlayerError(int type) {
        for (RCRTCMediaPlayerError state : RCRTCMediaPlayerError.values()) {
            if (type == state.getValue()) {
                return state;
            }
        }
        return UNKNOWN;
    }
}
