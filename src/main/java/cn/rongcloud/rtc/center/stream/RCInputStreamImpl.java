/*
 * A remote user's published stream, described by user id, tag, media type, stream id and uri, plus
 * a subscribe state that starts as INIT. isSubscribed is true only while that state is SUBSCRIBED.
 * setStreamId lets the id be replaced after construction.
 */
package cn.rongcloud.rtc.center.stream;

import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCSubscribeState;

/**
 * 远端用户发布的流，订阅成功后由连接层设置轨道
 */
public class RCInputStreamImpl extends RCStreamImpl implements RCRTCInputStream {

    private RCRTCSubscribeState subscribeState = RCRTCSubscribeState.INIT;

    public RCInputStreamImpl(String userId, String tag, RCRTCMediaType type, String streamId, String uri) {
        super(tag, type, streamId);
        setUserId(userId);
        setUri(uri);
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public RCRTCSubscribeState getSubscribeState() {
        return subscribeState;
    }

    public void setSubscribeState(RCRTCSubscribeState subscribeState) {
        this.subscribeState = subscribeState;
    }

    public boolean isSubscribed() {
        return subscribeState == RCRTCSubscribeState.SUBSCRIBED;
    }
}
