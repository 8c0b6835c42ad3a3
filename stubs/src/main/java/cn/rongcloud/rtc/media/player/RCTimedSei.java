// Stands in for the native media player's SEI message handed to OnTimedSeiListener.
package cn.rongcloud.rtc.media.player;

public class RCTimedSei {
    private final String mMsgSei;

    public RCTimedSei(String msgSei) {
        this.mMsgSei = msgSei;
    }

    public String getMsgSei() {
        return mMsgSei;
    }
}
