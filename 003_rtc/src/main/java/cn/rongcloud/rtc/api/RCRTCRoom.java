package cn.rongcloud.rtc.api;

import cn.rongcloud.rtc.api.callback.IRCRTCRoomEventsListener;

/**
 * 已加入的主房间
 */
public abstract class RCRTCRoom extends RCRTCBaseRoom {

    public abstract RCRTCLocalUser getLocalUser();

    public abstract void registerRoomListener(IRCRTCRoomEventsListener listener);

    public abstract void unregisterRoomListener();
}
