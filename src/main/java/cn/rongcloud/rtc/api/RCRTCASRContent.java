/*
 * An immutable record of one speech-recognition text segment: the speaker's user id, a message id,
 * a UTC timestamp, the text and whether the segment is final. All fields are set once in the
 * constructor and only read afterwards.
 */
package cn.rongcloud.rtc.api;

/**
 * 语音识别（ASR）的一段文本
 */
public class RCRTCASRContent {

    private final String userId;
    private final String msgId;
    private final long timeUTC;
    private final String msg;
    private final boolean isEnd;

    public RCRTCASRContent(String userId, String msgId, long timeUTC, String msg, boolean isEnd) {
        this.userId = userId;
        this.msgId = msgId;
        this.timeUTC = timeUTC;
        this.msg = msg;
        this.isEnd = isEnd;
    }

    public String getUserId() {
        return userId;
    }

    public String getMsgId() {
        return msgId;
    }

    public long getTimeUTC() {
        return timeUTC;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isEnd() {
        return isEnd;
    }
}
