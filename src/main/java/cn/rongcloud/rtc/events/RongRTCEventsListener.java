package cn.rongcloud.rtc.events;

import cn.rongcloud.rtc.stream.remote.RongRTCAVInputStream;
import cn.rongcloud.rtc.user.RongRTCRemoteUser;

import io.rong.imlib.model.Message;

import java.util.List;

public interface RongRTCEventsListener {


    void onLeaveRoom();


    void onUserJoined(RongRTCRemoteUser user);


    /**
     * @param user    user that left
     */
    void onUserLeft(RongRTCRemoteUser user);



    void onUserOffline(RongRTCRemoteUser user);

    /**
     * Callback for message received in current meeting
     * @param message message received
     */
    void onReceiveMessage(Message message);



    /**
     * Callback for notifying remote user's stream have arrived and can be subscribed
     * @param user user whose stream arrived
     * @param streams  list of streams user has offered
     */
    void onRemoteUserPublishResource(RongRTCRemoteUser user, List<RongRTCAVInputStream> streams);

    /**
     * Callback for notifying remote user's streams have been unpublished
     * @param user         user whose stream unpublish
     * @param streams list of streams user stopped to offer
     */
    void onRemoteUserUnpublishResource(RongRTCRemoteUser user, List<RongRTCAVInputStream> streams);

    /**
     * Callback for notifying remote user's stream has been muted state
     */
    void onRemoteUserAudioStreamMute(RongRTCRemoteUser rongRTCRemoteUser, RongRTCAVInputStream rongRTCAVInputStream, boolean muteFlag);

    /**
     *  Callback for notifying remote user's stream has been state changed
     * @param rongRTCRemoteUser  用户
     * @param rongRTCAVInputStream AV 流
     * @param disabled   禁用状态
     */
    void onRemoteUserVideoStreamEnabled(RongRTCRemoteUser rongRTCRemoteUser, RongRTCAVInputStream rongRTCAVInputStream, boolean disabled);

    /**
     * Streams are identified by tag as well as id, so one user can have several.
     */
    void onVideoTrackAdd(String trackId, String tag);

    void onFirstFrameDraw(String userId, String tag);

    /**
     * Callback for user kicked meeting by server
     */
    void onKickedByServer();
}
