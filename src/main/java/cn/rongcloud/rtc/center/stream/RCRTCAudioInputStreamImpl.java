/*
 * A remote audio stream whose media type is always AUDIO. It is built either from an explicit tag,
 * stream id and uri, or from a MediaResourceInfo. Only the MediaResourceInfo constructor also
 * copies a resource state.
 */
package cn.rongcloud.rtc.center.stream;

import cn.rongcloud.rtc.api.stream.RCRTCAudioInputStream;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.proxy.message.messagebeans.MediaResourceInfo;

/**
 * 远端音频流
 */
public class RCRTCAudioInputStreamImpl extends RCInputStreamImpl implements RCRTCAudioInputStream {

    public RCRTCAudioInputStreamImpl(String userId, String tag, String streamId, String uri) {
        super(userId, tag, RCRTCMediaType.AUDIO, streamId, uri);
    }

    public RCRTCAudioInputStreamImpl(String userId, MediaResourceInfo resourceInfo) {
        super(userId, resourceInfo.getTag(), RCRTCMediaType.AUDIO, resourceInfo.getStreamId(), resourceInfo.getUri());
        setResourceState(resourceInfo.getRCRTCResourceState());
    }
}
