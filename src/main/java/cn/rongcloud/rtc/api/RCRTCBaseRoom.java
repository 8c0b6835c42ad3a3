/*
 * Read-only view shared by every joined room: its ids, plus remote users looked up by id or
 * listed.
 */
package cn.rongcloud.rtc.api;

import java.util.List;

/**
 * 房间基类，主房间和副房间共有的信息
 */
public abstract class RCRTCBaseRoom {

    public abstract String getRoomId();

    public abstract String getSessionId();

    public abstract RCRTCRemoteUser getRemoteUser(String userId);

    public abstract List<RCRTCRemoteUser> getRemoteUsers();
}
