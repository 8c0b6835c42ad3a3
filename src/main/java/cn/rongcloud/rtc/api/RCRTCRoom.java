/*
 * The main room adds three things to the base room view: the local user, a room events listener
 * and, for audience members, the live mix streams.
 */
package cn.rongcloud.rtc.api;

import cn.rongcloud.rtc.api.callback.IRCRTCRoomEventsListener;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;

import java.util.List;

/**
 * 已加入的主房间
 */
public abstract class RCRTCRoom extends RCRTCBaseRoom {

    public abstract RCRTCLocalUser getLocalUser();

    public abstract void registerRoomListener(IRCRTCRoomEventsListener listener);

    public abstract void unregisterRoomListener();

    /**
     * 观众：直播合流，有 CDN 流时最后一项是 CDN 流（RCRTCCDNInputStream）
     */
    public abstract List<RCRTCInputStream> getLiveStreams();
}
