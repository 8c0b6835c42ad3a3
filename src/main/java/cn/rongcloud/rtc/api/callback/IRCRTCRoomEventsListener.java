package cn.rongcloud.rtc.api.callback;

import cn.rongcloud.rtc.api.RCRTCASRContent;
import cn.rongcloud.rtc.api.RCRTCRealtimeTranslationContent;
import cn.rongcloud.rtc.api.RCRTCRemoteUser;
import cn.rongcloud.rtc.api.stream.RCRTCCDNInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.base.RCRTCMediaType;

import io.rong.imlib.model.Message;

import java.util.List;

public abstract class IRCRTCRoomEventsListener {

    /**
     * 房间内有新 User 加入时回调
     *
     * @param remoteUser 有用户加入房间时，以 RCRTCRemoteUser 对象形式提供其信息
     */
    public abstract void onUserJoined(RCRTCRemoteUser remoteUser);

    /**
     * 房间内有用户离开时回调
     *
     * @param remoteUser 有用户离开房间时，以 RCRTCRemoteUser 对象形式提供其信息
     */
    public abstract void onUserLeft(RCRTCRemoteUser remoteUser);

    /**
     * 房间内有用户掉线时回调
     *
     * @param remoteUser 有用户掉线时，以 RCRTCRemoteUser 对象形式提供其信息
     */
    public abstract void onUserOffline(RCRTCRemoteUser remoteUser);

    /**
     * 同一房间内，有其他用户发布了自己的资源列表， 远端用户发布资源后，本端用户可以订阅该资源
     *
     * @param remoteUser 发布资源的远端用户信息
     * @param resources  已发布资源列表，可以通过 subscribe 方法订阅资源
     */
    public abstract void onRemoteUserPublishResource(RCRTCRemoteUser remoteUser, List<RCRTCInputStream> resources);

    /**
     * 同一房间内，有其他用户取消发布自己的资源列表
     *
     * @param remoteUser 取消发布资源的远端用户信息
     * @param resources  取消发布的资源列表
     */
    public abstract void onRemoteUserUnpublishResource(RCRTCRemoteUser remoteUser, List<RCRTCInputStream> resources);

    /**
     * The remote user mutes the audio stream
     *
     * @param remoteUser    Participating users
     * @param stream        One of the remote stream objects currently being subscribed
     * @param isMute        Whether to mute false: Enable Audio , true: Disable Audio
     */
    public abstract void onRemoteUserMuteAudio(RCRTCRemoteUser remoteUser, RCRTCInputStream stream, boolean isMute);

    /**
     * The remote user mutes the video stream
     *
     * @param remoteUser    Participating users
     * @param stream        One of the remote stream objects currently being subscribed
     * @param isMute        Whether to mute false: Enable Video , true: Disable Video
     */
    public abstract void onRemoteUserMuteVideo(RCRTCRemoteUser remoteUser, RCRTCInputStream stream, boolean isMute);

    /**
     * 离开房间时回调
     *
     * @param reason 离开房间的原因
     */
    @Deprecated
    public abstract void onLeaveRoom(int reason);

    /**
     * 房间内有新消息接收时回调
     *
     * @param message 以 Message 对象形式提供相关信息
     */
    public void onReceiveMessage(Message message) {
    }

    /**
     * 被踢出房间时回调
     */
    @Deprecated
    public void onKickedByServer() {
    }

    /**
     * 房间内直播流发布时回调
     *
     * @param streams 发布的音视频流列表
     */
    public abstract void onPublishLiveStreams(List<RCRTCInputStream> streams);

    /**
     * 房间内直播流取消发布时回调
     *
     * @param streams 取消发布的音视频流列表
     */
    public abstract void onUnpublishLiveStreams(List<RCRTCInputStream> streams);

    /**
     * cdn 流发布时回调
     *
     * @param stream 发布成功的 cdn 流
     */
    public void onPublishCDNStream(RCRTCCDNInputStream stream) {
    }

    /**
     * cdn 流取消发布时回调
     *
     * @param stream 取消的 cdn 流
     */
    public void onUnpublishCDNStream(RCRTCCDNInputStream stream) {
    }

    /**
     * The frame data of the other side coming up for the first time prompt the format of receiving data
     *
     * @param userId User id
     * @param tag    Tiny/big flow tag
     */
    @Deprecated
    public void onVideoTrackAdd(String userId, String tag) {
    }

    /**
     * The other party prompts for the format of the first received data
     *
     * @param userId 用户 id
     * @param tag    小流/大流标识，区分数据来源是大流还是小流
     */
    public void onFirstRemoteVideoFrame(String userId, String tag) {
    }

    /**
     * 上报首次订阅视频流事件
     *
     * @param stream    视频流
     * @param mediaType 媒体类型
     */
    public void onReportFirstFrame(RCRTCInputStream stream, RCRTCMediaType mediaType) {
    }

    /**
     * 邀请其他房间回调对方房间 id,用户 id,以及回调数据
     *
     * @param inviterRoomId 邀请方房间 id
     * @param inviterUserId 邀请方用户 id
     * @param extra         回调数据
     */
    public void onRequestJoinOtherRoom(String inviterRoomId, String inviterUserId, String extra) {
    }

    /**
     * 邀请方取消邀请
     *
     * @param inviterRoomId 邀请方房间 id
     * @param inviterUserId 邀请方用户 id
     * @param extra         回调数据，携带一些连麦相关信息
     */
    public void onCancelRequestOtherRoom(String inviterRoomId, String inviterUserId, String extra) {
    }

    /**
     * 对方返回的房间邀请结果
     *
     * @param inviterRoomId 邀请方房间 Id
     * @param inviterUserId 邀请方用户 Id
     * @param inviteeRoomId 被邀请方房间 id
     * @param inviteeUserId 被邀请方用户 id
     * @param agree         是否同意被邀请 true 同意，false 拒绝
     * @param extra         回调数据
     */
    public void onResponseJoinOtherRoom(String inviterRoomId, String inviterUserId, String inviteeRoomId, String inviteeUserId, boolean agree, String extra) {
    }

    /**
     * 连麦结束回调
     *
     * @param roomId 房间 Id
     * @param userId 用户 Id
     */
    public void onFinishOtherRoom(String roomId, String userId) {
    }

    /**
     * 房间断开连接时回调
     *
     * @param otherRoomId 房间 id
     */
    @Deprecated
    public void onOtherRoomConnectionError(String otherRoomId) {
    }

    public void onReceiveSEI(String userId, String sei) {
    }

    public void onReceiveLiveStreamSEI(String sei) {
    }

    public void onReceiveASRContent(RCRTCASRContent content) {
    }

    public void onReceiveRealtimeTranslationContent(RCRTCRealtimeTranslationContent content) {
    }

}
