/*
 * Receives events from a secondary room: membership changes, stream publish and unpublish, mute
 * changes, messages and SEI. Every callback also receives the room it came from, so one listener
 * can tell several rooms apart. The seven membership, publish and mute callbacks are abstract,
 * while the message and SEI hooks are empty by default.
 */
package cn.rongcloud.rtc.api.callback;

import cn.rongcloud.rtc.api.RCRTCOtherRoom;
import cn.rongcloud.rtc.api.RCRTCRemoteUser;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;

import io.rong.imlib.model.Message;

import java.util.List;

/**
 * 副房间（跨房间连麦）的事件回调
 */
public abstract class IRCRTCOtherRoomEventsListener {

    public abstract void onUserJoined(RCRTCOtherRoom otherRoom, RCRTCRemoteUser remoteUser);

    public abstract void onUserLeft(RCRTCOtherRoom otherRoom, RCRTCRemoteUser remoteUser);

    public abstract void onUserOffline(RCRTCOtherRoom otherRoom, RCRTCRemoteUser remoteUser);

    public abstract void onRemoteUserPublishResource(RCRTCOtherRoom otherRoom, RCRTCRemoteUser remoteUser, List<RCRTCInputStream> streams);

    public abstract void onRemoteUserUnpublishResource(RCRTCOtherRoom otherRoom, RCRTCRemoteUser remoteUser, List<RCRTCInputStream> streams);

    /**
     * isMute is true when the stream was muted and false when it was unmuted.
     */
    public abstract void onRemoteUserMuteAudio(RCRTCOtherRoom otherRoom, RCRTCRemoteUser remoteUser, RCRTCInputStream stream, boolean isMute);

    public abstract void onRemoteUserMuteVideo(RCRTCOtherRoom otherRoom, RCRTCRemoteUser remoteUser, RCRTCInputStream stream, boolean isMute);

    public void onReceiveMessage(RCRTCOtherRoom otherRoom, Message message) {
    }

    /**
     * 收到副房间内用户发送的 SEI
     */
    public void onReceiveSEI(RCRTCOtherRoom otherRoom, String userId, String sei) {
    }
}
