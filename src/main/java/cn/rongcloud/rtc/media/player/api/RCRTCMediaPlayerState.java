package cn.rongcloud.rtc.media.player.api;

/**
 * Media player state enum
 */
public enum RCRTCMediaPlayerState {
    /** ide 0 */
    IDE(0),
    /** opening 1 */
    OPENING(1),
    /** open completed 2 */
    OPEN_COMPLETED(2),
    /** playing 3 */
    PLAYING(3),
    /** pause 4 */
    PAUSE(4),
    /** open failed, 5 receive it after facade called open method */
    FAILED(5);

    int val;

    public int getValue() {
        return val;
    }

    RCRTCMediaPlayerState(int value) {
        this.val = value;
    }

    /**
     * Unmatched codes fall back to IDE, not a separate unknown value, so an unexpected native
     * state reads as idle.
     */
    public static RCRTCMediaPlayerState getState(int state) {
        for (RCRTCMediaPlayerState mediaPlayerState : RCRTCMediaPlayerState.values()) {
            if (state == mediaPlayerState.val) {
                return mediaPlayerState;
            }
        }
        return IDE;
    }
}
