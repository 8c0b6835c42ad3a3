/*
 * A secondary room adds only an events listener to the base room view; unregister takes no
 * argument.
 */
package cn.rongcloud.rtc.api;

import cn.rongcloud.rtc.api.callback.IRCRTCOtherRoomEventsListener;

/**
 * 跨房间连麦时加入的副房间
 */
public abstract class RCRTCOtherRoom extends RCRTCBaseRoom {

    public abstract void registerOtherRoomEventsListener(IRCRTCOtherRoomEventsListener listener);

    public abstract void unregisterOtherRoomEventsListener();
}
