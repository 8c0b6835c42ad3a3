/*
 * A remote user's streams, listed whole or looked up by tag and media type, plus requests that
 * switch between normal and tiny streams.
 */
package cn.rongcloud.rtc.api;

import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.base.RCRTCMediaType;

import java.util.List;

/**
 * 房间内的远端用户
 */
public interface RCRTCRemoteUser extends RCRTCUser {

    List<RCRTCInputStream> getStreams();

    RCRTCInputStream getStream(String tag, RCRTCMediaType mediaType);

    boolean containsStream(RCRTCInputStream inputStream);

    void switchToNormalStream(IRCRTCResultCallback callBack);

    void switchToTinyStream(IRCRTCResultCallback callBack);
}
