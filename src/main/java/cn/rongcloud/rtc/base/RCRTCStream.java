/*
 * Common view of a stream: its id, media type, tag, resource state and mute flag, with RCRTCType
 * naming where the stream comes from.
 */
package cn.rongcloud.rtc.base;

public interface RCRTCStream {

    /**
     * 流的来源
     */
    enum RCRTCType {
        DEFAULT,
        CDN,
        CUSTOMIZED
    }

    String getStreamId();

    RCRTCMediaType getMediaType();

    String getTag();

    RCRTCResourceState getResourceState();

    void mute(boolean mute);

    boolean isMute();
}
