/*
 * An ASR text segment that also carries the code of its target language; all other fields come
 * from RCRTCASRContent unchanged.
 */
package cn.rongcloud.rtc.api;

/**
 * 实时翻译的一段文本
 */
public class RCRTCRealtimeTranslationContent extends RCRTCASRContent {

    private final String destLangCode;

    public RCRTCRealtimeTranslationContent(String userId, String msgId, long timeUTC, String msg, boolean isEnd, String destLangCode) {
        super(userId, msgId, timeUTC, msg, isEnd);
        this.destLangCode = destLangCode;
    }

    public String getDestLangCode() {
        return destLangCode;
    }
}
