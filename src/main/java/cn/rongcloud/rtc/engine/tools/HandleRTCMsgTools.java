/*
 * Routes RTC broadcast messages received for a joined room to that room's cached state and its
 * event listener. handleRTCMessage looks up the room by the message's target id and stores the
 * room and its listener in fields. It then dispatches on the content type to a private handler
 * that reads those fields. Resource messages reconcile the sender's cached input streams and may
 * queue subscription work on the in-room state's publish/subscribe queue, and user-state messages
 * add or remove remote users. Invite messages update the multi-room manager's invite and
 * room-attribute records and raise cross-room callbacks on the main-room listener. For each
 * message at most one of the main-room listener and the other-room listener is set, and the
 * resource and user-state handlers call whichever one is set.
 */
package cn.rongcloud.rtc.engine.tools;

import android.text.TextUtils;

import cn.rongcloud.rtc.api.RCRTCBaseRoom;
import cn.rongcloud.rtc.api.RCRTCEngine;
import cn.rongcloud.rtc.api.RCRTCOtherRoom;
import cn.rongcloud.rtc.api.RCRTCRemoteUser;
import cn.rongcloud.rtc.api.RCRTCRoom;
import cn.rongcloud.rtc.api.callback.IRCRTCOtherRoomEventsListener;
import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCRoomEventsListener;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCParamsType;
import cn.rongcloud.rtc.base.RCRTCResourceState;
import cn.rongcloud.rtc.base.RCRTCSubscribeState;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.center.RCEngineEventListenerWrapper;
import cn.rongcloud.rtc.center.RCOtherRoomImpl;
import cn.rongcloud.rtc.center.RCRemoteUserImpl;
import cn.rongcloud.rtc.center.RCRoomImpl;
import cn.rongcloud.rtc.center.stream.RCInputStreamImpl;
import cn.rongcloud.rtc.center.stream.RCRTCAudioInputStreamImpl;
import cn.rongcloud.rtc.center.stream.RCVideoInputStreamImpl;
import cn.rongcloud.rtc.engine.InRoomState;
import cn.rongcloud.rtc.engine.RTCEngineImpl;
import cn.rongcloud.rtc.engine.tools.multiroom.InviteMessageElement;
import cn.rongcloud.rtc.proxy.message.CancelInviteMessage;
import cn.rongcloud.rtc.proxy.message.EndInviteMessage;
import cn.rongcloud.rtc.proxy.message.InviteAnswerMessage;
import cn.rongcloud.rtc.proxy.message.InviteMessage;
import cn.rongcloud.rtc.proxy.message.InviteTimeoutMessage;
import cn.rongcloud.rtc.proxy.message.KickMessage;
import cn.rongcloud.rtc.proxy.message.ModifyResourceMessage;
import cn.rongcloud.rtc.proxy.message.PublishResourceMessage;
import cn.rongcloud.rtc.proxy.message.RoomUserStateMessage;
import cn.rongcloud.rtc.proxy.message.TotalContentResources;
import cn.rongcloud.rtc.proxy.message.UnPublishResourceMessage;
import cn.rongcloud.rtc.proxy.message.messagebeans.CDNResourceInfo;
import cn.rongcloud.rtc.proxy.message.messagebeans.InviteInfo;
import cn.rongcloud.rtc.proxy.message.messagebeans.MediaResourceInfo;
import cn.rongcloud.rtc.proxy.message.messagebeans.PKInfo;
import cn.rongcloud.rtc.proxy.message.messagebeans.UserState;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.ReportUtil;
import cn.rongcloud.rtc.utils.RongRTCUtils;

import io.rong.common.RLog;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于处理RTC相关广播消息工具类
 */
public class HandleRTCMsgTools {

    private static final String TAG_2 = "HandleRTCMsgTools";
    /**
     * Supplies the multi-room manager and the publish/subscribe queue, and receives the
     * releaseRoom, kickFromOtherRooms and userLeft calls made by the handlers.
     */
    private InRoomState mInRoomState;
    /**
     * Room the current message targets. handleRTCMessage sets it before dispatching, and the
     * resource, user-state, kick and end-invite handlers read it, so those handlers only work when
     * called from that dispatch.
     */
    private RCRTCBaseRoom mBaseRoom;
    /**
     * Set only when the target room is an RCRTCRoom, and reset to null for each message so that a
     * listener left over from an earlier room is not reused.
     */
    private IRCRTCRoomEventsListener mRoomEventsListener;
    /**
     * Listener of an RCRTCOtherRoom target. It is null whenever mRoomEventsListener is set, so for
     * a given event at most one of the two listeners is called.
     */
    private IRCRTCOtherRoomEventsListener mRoomListener;
    private MultiRoomManager mMultiRoomManager;
    /**
     * Main room id, read once in the constructor and not refreshed. It is used to keep only
     * main-room invite answers and to pick the other room out of end-invite info.
     */
    private String mMainRoomId;

    /**
     * Takes all collaborators from the given in-room state, so that state's multi-room manager and
     * base-room element must already exist when this object is built.
     */
    public HandleRTCMsgTools(InRoomState inRoomState) {
        this.mInRoomState = inRoomState;
        this.mMultiRoomManager = mInRoomState.getMultiRoomManager();
        mMainRoomId = mInRoomState.getMultiRoomManager().getBaseRoomElemet().getMainRoomId();
    }

    public void handleRTCMessage(Message message) {
        MessageContent messageContent = message.getContent();
        String senderId = message.getSenderUserId();
        String targetId = message.getTargetId();
        FinLog.d(
                TAG_2,
                "[handleRTCMessage]  senderId : "
                        + senderId
                        + " , targetId :"
                        + targetId
                        + "  , mMainRoomId :"
                        + mMainRoomId);

        // The target id of an RTC message is used as the room id. A room that is not in the
        // manager's base-room element leaves mBaseRoom null, and the message is dropped below.
        mBaseRoom = mMultiRoomManager.getBaseRoomElemet().get(targetId);

        // Clearing both listeners first means a room of neither known type gets no callback,
        // instead of one sent to the listener of the previous message's room.
        mRoomEventsListener = null;
        mRoomListener = null;
        boolean isMainRoom = true;
        if (mBaseRoom != null) {
            // The type test uses the public interface but the cast uses the implementation class,
            // so each RCRTCRoom found here must be an RCRoomImpl, and each other room an
            // RCOtherRoomImpl.
            if (mBaseRoom instanceof RCRTCRoom) {
                mRoomEventsListener = ((RCRoomImpl) mBaseRoom).getEventsListener();
            } else if (mBaseRoom instanceof RCRTCOtherRoom) {
                // isMainRoom stays true for any room that is not an other room, and only the kick
                // handler reads it.
                isMainRoom = false;
                mRoomListener = ((RCOtherRoomImpl) mBaseRoom).getRCRoomListener();
            }
        } else {
            FinLog.e(
                    TAG_2,
                    "Room not joined. [handleRTCMessage]  senderId : "
                            + senderId
                            + " , RoomId :"
                            + targetId
                            + " , ObjectName : "
                            + message.getObjectName()
                            + ", MessageContent: "
                            + new String(messageContent.encode()));
            // A message for a room that is not joined gets no handling and no listener callback,
            // only the error log with its encoded content.
            return;
        }
        FinLog.d(
                TAG_2,
                "[handleRTCMessage] ObjectName: "
                        + message.getObjectName()
                        + ", MessageContent: "
                        + new String(messageContent.encode()));
        // 发布资源变化通知
        if (messageContent instanceof PublishResourceMessage) {
            handlePublishResourceMessage(message, (PublishResourceMessage) messageContent);
        } else if (messageContent instanceof RoomUserStateMessage) {
            // 房间有用户状态变化
            handleRoomUserStateMessage((RoomUserStateMessage) messageContent);
        } else if (messageContent instanceof ModifyResourceMessage) {
            // 音视频状态变化
            handleModifyResourceMessage(message, (ModifyResourceMessage) messageContent);
        } else if (messageContent instanceof UnPublishResourceMessage) {
            // 处理取消发布资源变化
            handleUnPublishResourceMessage(message, (UnPublishResourceMessage) messageContent);
        } else if (messageContent instanceof KickMessage) {
            // 在当前的 RTC 房间，收到服务器踢人通知。
            handleKickMessage(isMainRoom);
        } else if (messageContent instanceof TotalContentResources) {
            // 用户发布的所有资源广播通知
            handleTotalContentResources(senderId, (TotalContentResources) messageContent);
        } else if (messageContent instanceof InviteMessage) {
            // 邀请跨房间/互动直播/PK
            inviteNotify((InviteMessage) messageContent);
        } else if (messageContent instanceof InviteTimeoutMessage) {
            // 邀请跨房间超时
            inviteTimeoutNotify((InviteTimeoutMessage) messageContent);
        } else if (messageContent instanceof InviteAnswerMessage) {
            // 主播响应邀请/互动直播/PK
            if (TextUtils.equals(targetId, mMainRoomId)) {
                // Answers are only handled when they arrive in the main room. The same answer
                // broadcast into an other room is just logged.
                inviteAnswerNotify((InviteAnswerMessage) messageContent);
            } else {
                FinLog.d(TAG_2, "InviteAnswer->ignore. rid :" +
                        targetId);
            }
        } else if (messageContent instanceof CancelInviteMessage) {
            // 取消邀请
            cancelInviteNotify((CancelInviteMessage) messageContent);
        } else if (messageContent instanceof EndInviteMessage) {
            // 结束邀请
            endInviteNotify((EndInviteMessage) messageContent);
        } else {
            //未知消息
            FinLog.i(TAG_2, "handleRTCMessage()->unKnownMessage " + message);
            // Unrecognised content is passed through unchanged to whichever listener is set, the
            // main-room listener first. If neither listener is set, the message is only logged.
            if (mRoomEventsListener != null)
                mRoomEventsListener.onReceiveMessage(message);
            else {
                if (mRoomListener != null) {
                    mRoomListener.onReceiveMessage((RCRTCOtherRoom) mBaseRoom, message);
                }
            }
        }
    }

    /**
     * 将用户发布的全部资源与内存中的资源对比，通知取消发布、状态变化和新发布的资源。
     */
    private void handleTotalContentResources(String senderId, TotalContentResources TC) {
        FinLog.d(TAG_2, "-- totalContentResourcesMessage --");
        // Only a sender the room already knows is reconciled. A snapshot from an unknown sender is
        // dropped instead of creating the user.
        RCRemoteUserImpl remoteUser = (RCRemoteUserImpl) mBaseRoom.getRemoteUser(senderId);
        if (remoteUser == null) {
            FinLog.e("ResourceTools", "TotalContentResources.remoteUser == null !");
            return;
        }

        List<CDNResourceInfo> cdn_uris = TC.getCDN_Uris();
        // Only the first CDN entry is used. For an other room, the CDN info is stored on the
        // engine's main room under the other room's id, and this is skipped when there is no main
        // room.
        if (cdn_uris != null && cdn_uris.size() > 0) {
            CDNResourceInfo cdnInfo = cdn_uris.get(0);
            if (cdnInfo != null) {
                if (mBaseRoom instanceof RCRoomImpl) {
                    ((RCRoomImpl) mBaseRoom).updateCDNResourceInfo(
                            mBaseRoom.getRoomId(), cdnInfo.getJsonObject().toString());
                } else if (mBaseRoom instanceof RCOtherRoomImpl) {
                    if (RCRTCEngine.getInstance().getRoom() != null)
                        ((RCRoomImpl) RCRTCEngine.getInstance().getRoom()).updateCDNResourceInfo(
                                mBaseRoom.getRoomId(), cdnInfo.getJsonObject().toString());
                }
            }
        } else {
            FinLog.d("ResourceTools", "cdn_uris is empty.");
        }

        List<MediaResourceInfo> resourceInfoList = TC.getMediaResourceInfo();
        List<RCRTCInputStream> inputStreamList = remoteUser.getStreams();

        // There are three cases. A server list that is empty while the cache is not means
        // everything was unpublished. An empty cache with a non-empty server list means everything
        // is new. Anything else, both non-empty or both empty, is diffed entry by entry.
        if (RongRTCUtils.isEmpty(resourceInfoList) && !RongRTCUtils.isEmpty(inputStreamList)) {
            //全部取消
            remoteUser.clearStream();
            FinLog.i(TAG_2, "Unpublish all. size :" + inputStreamList.size());
            // The former stream list is reported as unpublished, with nothing to resubscribe.
            resubscribeAVStream(remoteUser, inputStreamList, null);
        } else if (RongRTCUtils.isEmpty(inputStreamList) && !RongRTCUtils.isEmpty(resourceInfoList)) {
            //单独发布
            List<RCRTCInputStream> publishResource = new ArrayList<>();
            // Each server entry becomes a new stream, which is cached on the user and reported in
            // a single publish callback.
            for (MediaResourceInfo mediaResourceInfo : resourceInfoList) {
                RCRTCInputStream avInputStream =
                        createRTCInputStream(remoteUser.getUserId(), mediaResourceInfo);
                publishResource.add(avInputStream);
                remoteUser.addStream(avInputStream);
            }
            if (mRoomEventsListener != null) {
                FinLog.d(TAG_2, "Publish all resources. size :" + publishResource.size()
                        + " , senderId :" + senderId);
                mRoomEventsListener.onRemoteUserPublishResource(remoteUser, publishResource);
            } else if (mRoomListener != null) {
                FinLog.d(TAG_2, "Publish all resources. size :" + publishResource.size() +
                        " , senderId :" + senderId +
                        " , Room : " + mBaseRoom.getRoomId());
                mRoomListener.onRemoteUserPublishResource(
                        (RCRTCOtherRoom) mBaseRoom, remoteUser, publishResource);
            }
        } else {
            // 服务端已不存在的资源
            List<RCRTCInputStream> needUnsubList = new ArrayList<>();
            // A cached stream counts as unpublished when no server entry matches both its media
            // type and its stream id. Example: with server entries [A, B] and a stream matching B,
            // A sets isUnpub to true, then B resets it to false and breaks. A stream matching
            // neither ends with true.
            for (RCRTCInputStream inputStream : inputStreamList) {
                boolean isUnpub = false;
                for (MediaResourceInfo resourceInfo : resourceInfoList) {
                    if (inputStream.getMediaType() == resourceInfo.getType()
                            && inputStream.getStreamId().equals(resourceInfo.getStreamId())) {
                        isUnpub = false;
                        break;
                    }
                    isUnpub = true;
                }
                // The contains check keeps one stream from being reported twice. The stream also
                // leaves the user's cache immediately, before the second pass looks streams up.
                if (isUnpub && !needUnsubList.contains(inputStream)) {
                    FinLog.i(TAG_2, "needUnpub. MediaId : " + inputStream.getStreamId()
                            + " , RCRTCMediaType : " + inputStream.getMediaType());
                    needUnsubList.add(inputStream);
                    remoteUser.removeStream(inputStream.getStreamId(), inputStream.getMediaType());
                }
            }
            List<RCRTCInputStream> needPubList = null;
            List<RCRTCInputStream> needResubscribeList = null;
            // The second pass looks each server entry up in the cache by tag and media type, not
            // by stream id as the first pass did. An entry whose tag is still cached is therefore
            // updated in place rather than published.
            for (MediaResourceInfo resourceInfo : resourceInfoList) {
                RCRTCInputStream inputStream =
                        remoteUser.getStream(resourceInfo.getTag(), resourceInfo.getType());
                if (inputStream != null) {
                    // Compares the numeric state values. A change is written to the stream and
                    // then raises a mute or unmute callback through modifyListener.
                    if (inputStream.getResourceState().getValue() != resourceInfo.getRCRTCResourceState().getValue()) {
                        ((RCInputStreamImpl) inputStream).setResourceState(resourceInfo.getRCRTCResourceState());
                        FinLog.i(TAG_2, "modifyResource. MediaId :" + inputStream.getStreamId()
                                + ", RCRTCMediaType :" + inputStream.getMediaType());
                        modifyListener(remoteUser, inputStream);
                    }
                    // A differing URI means the resource moved. A subscribed stream only takes the
                    // new URI and joins the resubscribe list. An unsubscribed stream has its URI,
                    // state, stream id, type and tag all overwritten from the server entry and
                    // needs no subscription work.
                    if (!inputStream.getUri().equals(resourceInfo.getUri())) {
                        FinLog.i(TAG_2, "drift : " + inputStream.getUri() + " --> " + resourceInfo.getUri());
                        // 漂移
                        if (((RCInputStreamImpl) inputStream).getSubscribeState()
                                == RCRTCSubscribeState.SUBSCRIBED) {

                            if (needResubscribeList == null) {
                                needResubscribeList = new ArrayList<>();
                            }
                            ((RCInputStreamImpl) inputStream).setUri(resourceInfo.getUri());
                            needResubscribeList.add(inputStream);
                        } else {
                            ((RCInputStreamImpl) inputStream).setUri(resourceInfo.getUri());
                            ((RCInputStreamImpl) inputStream).setResourceState(resourceInfo.getRCRTCResourceState());
                            ((RCInputStreamImpl) inputStream).setStreamId(resourceInfo.getStreamId());
                            ((RCInputStreamImpl) inputStream).setType(resourceInfo.getType());
                            ((RCInputStreamImpl) inputStream).setTag(resourceInfo.getTag());
                            FinLog.i(TAG_2, "refresh cache. MediaId :" + inputStream.getStreamId()
                                    + ", RCRTCMediaType :" + inputStream.getMediaType());
                        }
                    }
                    // Entries that already have a cached stream never reach the publish step
                    // below.
                    continue;
                }

                // 发布
                if (needPubList == null) {
                    needPubList = new ArrayList<>();
                }
                // An entry with no cached stream of that tag and type is created, cached and
                // collected for a single publish callback, which is sent after the unpublish and
                // resubscribe step.
                RCRTCInputStream avInputStream =
                        createRTCInputStream(remoteUser.getUserId(), resourceInfo);
                remoteUser.addStream(avInputStream);
                needPubList.add(avInputStream);
            }
            // Unpublish callbacks and the queue refresh happen before any publish callback for the
            // same snapshot.
            resubscribeAVStream(remoteUser, needUnsubList, needResubscribeList);
            if (!RongRTCUtils.isEmpty(needPubList)) {
                int pubSize = 0;
                if (needPubList != null) {
                    pubSize = needPubList.size();
                }
                FinLog.i(
                        TAG_2,
                        remoteUser.getUserId()
                                + " , Number of resources published : "
                                + pubSize
                                + " , mEventsListener :"
                                + (mRoomEventsListener == null));
                FinLog.i(
                        TAG_2,
                        remoteUser.getUserId()
                                + " , Number of resources published : "
                                + pubSize);
                // One publish callback per snapshot, sent to the main-room listener if it is set
                // and otherwise to the other-room listener.
                if (mRoomEventsListener != null) {
                    mRoomEventsListener.onRemoteUserPublishResource(remoteUser, needPubList);
                } else if (mRoomListener != null) {
                    mRoomListener.onRemoteUserPublishResource(
                            (RCRTCOtherRoom) mBaseRoom, remoteUser, needPubList);
                }
            }
        }
    }

    /**
     * Reports unpublished streams to the current room's listener, then queues one request when
     * anything was unpublished or needs resubscribing. Example: an empty unpublish list with a
     * resubscribe list of [video] gives no callback but still one queued request. Both lists null
     * or empty give neither.
     */
    private void resubscribeAVStream(
            RCRTCRemoteUser remoteUser,
            List<RCRTCInputStream> needUnsubList,
            List<RCRTCInputStream> needResubscribeList) {
        if (!RongRTCUtils.isEmpty(needUnsubList)) {
            if (mRoomEventsListener != null) {
                mRoomEventsListener.onRemoteUserUnpublishResource(remoteUser, needUnsubList);
            } else if (mRoomListener != null) {
                mRoomListener.onRemoteUserUnpublishResource((RCRTCOtherRoom) mBaseRoom, remoteUser, needUnsubList);
            }
        }

        // The queued request carries no stream list and no callback, so the resubscribe list only
        // decides whether a request is queued. The streams themselves were already updated in
        // place by the caller.
        if (!RongRTCUtils.isEmpty(needUnsubList) || !RongRTCUtils.isEmpty(needResubscribeList)) {
            // 交给发布订阅队列刷新订阅
            mInRoomState.getPubSubQueue().offer(4, null, null);
        }
    }


    /**
     * Reads the state already written to the stream, so callers must update the state before
     * calling. Example: an audio stream whose state is not NORMAL gives onRemoteUserMuteAudio with
     * true, and the same stream back at NORMAL gives false.
     */
    private void modifyListener(RCRTCRemoteUser remoteUser, RCRTCInputStream inputStream) {
        FinLog.d(TAG_2, "remoteUser : " + remoteUser.getUserId() +
                " , MediaTyp : " + inputStream.getMediaType().getDescription() + " , " +
                "ResourceState :" + inputStream.getResourceState());
        // Muted is any state other than NORMAL. Media types other than audio and video raise no
        // callback.
        if (inputStream.getMediaType().equals(RCRTCMediaType.AUDIO)) {
            if (mRoomEventsListener != null) {
                mRoomEventsListener.onRemoteUserMuteAudio(
                        remoteUser,
                        inputStream,
                        !inputStream.getResourceState().equals(RCRTCResourceState.NORMAL));
            } else if (mRoomListener != null) {
                mRoomListener.onRemoteUserMuteAudio(
                        (RCRTCOtherRoom) mBaseRoom,
                        remoteUser,
                        inputStream,
                        !inputStream.getResourceState().equals(RCRTCResourceState.NORMAL));
            }
        } else if (inputStream.getMediaType().equals(RCRTCMediaType.VIDEO)) {
            if (mRoomEventsListener != null) {
                mRoomEventsListener.onRemoteUserMuteVideo(
                        remoteUser,
                        inputStream,
                        !inputStream.getResourceState().equals(RCRTCResourceState.NORMAL));
            } else if (mRoomListener != null) {
                mRoomListener.onRemoteUserMuteVideo(
                        (RCRTCOtherRoom) mBaseRoom,
                        remoteUser,
                        inputStream,
                        !inputStream.getResourceState().equals(RCRTCResourceState.NORMAL));
            }
        }
    }

    /**
     * Notifies the engine-level listener first with the room id and a server reason. It then
     * releases state: the whole room for the main room, or just that room's membership for an
     * other room.
     */
    private void handleKickMessage(boolean isMainRoom) {
        // The room id is read up front, while mBaseRoom still refers to the room being left.
        String roomId = mBaseRoom.getRoomId();
        RCEngineEventListenerWrapper listener = RTCEngineImpl.getInstance().getEngineEventListener();
        if (listener != null) {
            listener.onKicked(roomId, RCRTCParamsType.RCRTCKickedReason.SERVER);
        }

        //被踢出自己主动加入的房间
        if (isMainRoom) {//主房间被踢出
            ReportUtil.libStatus(ReportUtil.TAG.KICKEDFROMSERVER, "desc", "kicked from server.MainRoom");
            mInRoomState.releaseRoom(null);
        } else { //跨房间被踢出
            ReportUtil.libStatus(ReportUtil.TAG.KICKEDFROMSERVER, "desc", "kicked from server.otherRoomId : "
                    + roomId);
            mInRoomState.kickFromOtherRooms(roomId);
        }
    }

    /**
     * Removes the listed streams from the sender's cache, reports them as unpublished and queues
     * them for unsubscription.
     */
    private void handleUnPublishResourceMessage(
            Message message, UnPublishResourceMessage publishResourceMessage) {
        FinLog.i(TAG_2, "handleUnPublishResourceMessage ");

        RCRemoteUserImpl remoteUser =
                (RCRemoteUserImpl) mBaseRoom.getRemoteUser(message.getSenderUserId());
        if (remoteUser == null) {
            FinLog.e(
                    TAG_2,
                    "handleUnPublishResourceMessage Failed remoteUser is Null, uid+"
                            + message.getSenderUserId());
            return;
        }

        // The sender must be known before the ignore flag is even checked. An ignored message
        // changes nothing.
        if (publishResourceMessage.isIgnore()) {
            FinLog.d(TAG_2, "handleUnPublishResourceMessage->ignore. uid :" +
                    message.getUId());
            return;
        }

        List<RCRTCInputStream> unPublishResource = new ArrayList<>();
        if (publishResourceMessage.getUnPublishResource() != null) {
            for (MediaResourceInfo mediaResourceInfo : publishResourceMessage.getUnPublishResource()) {
                // Lookup is by tag and media type. Entries with no cached stream are skipped, so
                // an unpublish for something never cached produces no callback.
                RCRTCInputStream rongRTCAVInputStream = remoteUser.getStream(mediaResourceInfo.getTag(), mediaResourceInfo.getType());
                if (rongRTCAVInputStream != null) {
                    unPublishResource.add(rongRTCAVInputStream);
                    // Each stream leaves the cache before the listener runs, so a listener that
                    // reads the user's streams no longer finds it.
                    remoteUser.removeStream(rongRTCAVInputStream.getStreamId(), rongRTCAVInputStream.getMediaType());
                }
            }
        }
        // The streams are reported first, then passed to the listener, then queued with a callback
        // that only logs its outcome, so an unsubscribe failure does not reach the room listener.
        if (!unPublishResource.isEmpty()) {
            ReportUtil.reportRemoteUserResource(
                    false, mBaseRoom.getRoomId(), remoteUser.getUserId(), unPublishResource);
            if (mRoomEventsListener != null) {
                mRoomEventsListener.onRemoteUserUnpublishResource(remoteUser, unPublishResource);
            } else if (mRoomListener != null) {
                mRoomListener.onRemoteUserUnpublishResource((RCRTCOtherRoom) mBaseRoom, remoteUser, unPublishResource);
            }
            // 取消订阅
            mInRoomState.getPubSubQueue().offer(5,
                    unPublishResource, false, new IRCRTCResultCallback() {
                        @Override
                        public void onSuccess() {
                            FinLog.v(TAG_2, "unSubscribeResouce onUiSuccess()");
                        }

                        @Override
                        public void onFailed(final RTCErrorCode errorCode) {
                            FinLog.e(TAG_2, "unSubscribeResouce onUiFailed() errorCode: " + errorCode);
                        }
                    });
        } else {
            FinLog.i(TAG_2, "unPublishResource size is 0,no need notify.");
        }
    }

    /**
     * Applies per-stream state changes, such as mute, sent by the sender to streams already in the
     * cache, and raises the matching mute callbacks.
     */
    private void handleModifyResourceMessage(Message message,
                                             ModifyResourceMessage modifyResourceMessage) {

        RCRTCRemoteUser remoteUser = mBaseRoom.getRemoteUser(message.getSenderUserId());
        if (remoteUser == null) {
            FinLog.e(TAG_2, "handleModifyResourceMessage Failed remoteUser is Null, uid+"
                    + message.getSenderUserId());
            return;
        }

        // The sender must be known before the ignore flag is checked. An ignored message is
        // neither reported nor applied.
        if (modifyResourceMessage.isIgnore()) {
            FinLog.d("ReConnectTool", "handleModifyResourceMessage->ignore. uid :" +
                    message.getUId());
            return;
        }

        ReportUtil.libStatus(ReportUtil.TAG.ONREMOTEUSERMODIFYRESOURCE,
                "modifyMsg", modifyResourceMessage.toString());
        if (modifyResourceMessage.getModifyResource() != null) {
            for (MediaResourceInfo mediaResourceInfo : modifyResourceMessage.getModifyResource()) {

                // Entries with an empty URI are skipped before any lookup.
                if (TextUtils.isEmpty(mediaResourceInfo.getUri())) {
                    continue;
                }

                RCInputStreamImpl rongRTCAVInputStream =
                        (RCInputStreamImpl)
                                remoteUser.getStream(mediaResourceInfo.getTag(), mediaResourceInfo.getType());
                // Entries without a cached stream are ignored, so a modify message never creates a
                // stream. Only audio and video streams lead to a callback inside modifyListener.
                if (rongRTCAVInputStream != null) {
                    rongRTCAVInputStream.setResourceState(mediaResourceInfo.getRCRTCResourceState());
                    modifyListener(remoteUser, rongRTCAVInputStream);
                }
            }
        }
    }

    /**
     * Handles each user state in list order. JOIN adds or reuses the remote user, LEFT and OFFLINE
     * go to onUserLeftOrOffline, and any other state is ignored. A null or empty list does
     * nothing.
     */
    private void handleRoomUserStateMessage(RoomUserStateMessage roomUserStateMessage) {

        List<UserState> userStateList = roomUserStateMessage.getUserStates();
        FinLog.d(TAG_2, "RoomUserStateMessage userStateList.size() = " + (userStateList == null ? 0 : userStateList.size()));
        if (RongRTCUtils.isEmpty(userStateList)) {
            return;
        }

        for (final UserState userState : userStateList) {
            final UserState.State state = userState.getState();
            String sourceRoomId = userState.getSourceRoomId();
            final String userId = userState.getUserId();
            FinLog.i(TAG_2, "state :" + userState.getState()
                    + " ,userId = " + userId + " , SourceRoomId : " + sourceRoomId);
            switch (state) {
                case JOIN:
                    RCRTCRemoteUser remoteUser = mBaseRoom.getRemoteUser(userId);
                    FinLog.i(TAG_2, "TargetRoomId :" + mBaseRoom.getRoomId()
                            + " , MainRoomId :" + mMainRoomId);
                    if (mBaseRoom instanceof RCOtherRoomImpl) {
                        // In an other room, only a join without a source room adds a user. A join
                        // carrying a source room is skipped entirely.
                        if (TextUtils.isEmpty(sourceRoomId)) {
                            remoteUser = addRemoteUser(remoteUser, userState);
                            if (mRoomListener != null) {
                                mRoomListener.onUserJoined((RCRTCOtherRoom) mBaseRoom, remoteUser);
                            }
                        }
                    } else if (mBaseRoom instanceof RCRoomImpl) {
                        // In the main room, a join carrying a source room adds no user and raises
                        // no callback. Only the source room id is recorded on the room.
                        if (TextUtils.isEmpty(sourceRoomId)) {
                            remoteUser = addRemoteUser(remoteUser, userState);
                            if (mRoomEventsListener != null) {
                                mRoomEventsListener.onUserJoined(remoteUser);
                            }
                        } else {
                            ((RCRoomImpl) mBaseRoom).addOtherRoomId(sourceRoomId);
                        }
                    }
                    break;
                case LEFT:
                case OFFLINE:
                    onUserLeftOrOffline(userId, state);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Removes a departing user and calls back the room that held them. When the user is not found
     * in the main room, all joined rooms are searched, and the callback goes to the listener of
     * the room where the user was found.
     */
    private void onUserLeftOrOffline(String userId, final UserState.State state) {
        if (mBaseRoom instanceof RCRoomImpl) {
            FinLog.i(
                    TAG_2, "TargetRoomId :" + mBaseRoom.getRoomId()
                            + " , userId :" + userId
                            + " , MainRoomId :" + mMainRoomId);
            RCRTCRemoteUser remoteUser = mBaseRoom.getRemoteUser(userId);

            if (remoteUser != null) {
                // The user's streams are handed to the in-room state before the user is removed.
                // For users removed from any other room, userLeft is called with null instead.
                mInRoomState.userLeft(remoteUser.getStreams());
                removeRemoteUser(mBaseRoom, remoteUser.getUserId());

                ReportUtil.libStatus(getTAG(state),
                        "uid|roomid|mainRoomId", remoteUser.getUserId(), mBaseRoom.getRoomId(),
                        mMainRoomId);
                if (mRoomEventsListener != null) {

                    if (state == UserState.State.LEFT) {
                        mRoomEventsListener.onUserLeft(remoteUser);
                    } else if (state == UserState.State.OFFLINE) {
                        mRoomEventsListener.onUserOffline(remoteUser);
                    }
                }
            } else {
                // Example: a main-room message says user u left, but u only exists in other room
                // r2. The manager finds r2, u is removed from r2, and r2's listener gets
                // onUserLeft. If the room found is not an other room, the user is removed with no
                // callback.
                RCRTCBaseRoom rcrtcBaseRoom = mMultiRoomManager.getBaseRoomElemet().getRoomByUserId(userId);
                if (rcrtcBaseRoom != null) {
                    remoteUser = rcrtcBaseRoom.getRemoteUser(userId);
                    if (remoteUser != null) {
                        removeRemoteUser(rcrtcBaseRoom, remoteUser.getUserId());
                        boolean isOtherRoom = (rcrtcBaseRoom instanceof RCOtherRoomImpl);
                        FinLog.d(TAG_2, "isOtherRoom : " + isOtherRoom +
                                ", roomId : " + rcrtcBaseRoom.getRoomId() +
                                " , userId : " + userId + " , isOtherRoom : " + isOtherRoom);
                        ReportUtil.libStatus(getTAG(state),
                                "uid|mainRoomId|otherRoomId|isOtherRoom", remoteUser.getUserId(),
                                mMainRoomId, rcrtcBaseRoom.getRoomId(), isOtherRoom);
                        if (isOtherRoom) {
                            boolean registeredListener =
                                    ((RCOtherRoomImpl) rcrtcBaseRoom).getRCRoomListener() != null;

                            if (isOtherRoom && registeredListener) {

                                if (state == UserState.State.LEFT) {
                                    ((RCOtherRoomImpl) rcrtcBaseRoom).getRCRoomListener().
                                            onUserLeft((RCOtherRoomImpl) rcrtcBaseRoom, remoteUser);
                                } else if (state == UserState.State.OFFLINE) {
                                    ((RCOtherRoomImpl) rcrtcBaseRoom).getRCRoomListener().
                                            onUserOffline((RCOtherRoomImpl) rcrtcBaseRoom, remoteUser);
                                }
                            }
                        }
                        // userLeft still runs for a user found through the search, and it runs
                        // after the callback.
                        mInRoomState.userLeft(null);
                    } else {
                        FinLog.w(TAG_2, "User not found. uid :"
                                + userId + " , RID： "
                                + rcrtcBaseRoom.getRoomId());
                    }
                } else {
                    FinLog.w(TAG_2, "rcrtcBaseRoom is empty.");
                }
            }
        } else {
            // For an other-room target, only that room is searched. An unknown user is ignored
            // with no log.
            RCRTCRemoteUser remoteUser = mBaseRoom.getRemoteUser(userId);
            if (remoteUser != null) {
                removeRemoteUser(mBaseRoom, remoteUser.getUserId());
                ReportUtil.libStatus(getTAG(state), "uid|otherRoomId|mainRoomId",
                        remoteUser.getUserId(), mBaseRoom.getRoomId(), mMainRoomId);
                if (mRoomListener != null) {
                    if (state == UserState.State.LEFT) {
                        mRoomListener.onUserLeft(
                                (RCRTCOtherRoom) mBaseRoom, remoteUser);
                    } else if (state == UserState.State.OFFLINE) {
                        mRoomListener.onUserOffline(
                                (RCRTCOtherRoom) mBaseRoom, remoteUser);
                    }
                }
                mInRoomState.userLeft(null);
            }
        }
    }

    /**
     * Maps LEFT and OFFLINE to their report tags and gives null for any other state. Callers only
     * reach this with LEFT or OFFLINE.
     */
    private ReportUtil.TAG getTAG(UserState.State state) {
        ReportUtil.TAG tag = null;
        if (state == UserState.State.LEFT) {
            tag = ReportUtil.TAG.ONREMOTEUSERLEFT;
        } else if (state == UserState.State.OFFLINE) {
            tag = ReportUtil.TAG.ONREMOTEUSEROFFLINE;
        }
        return tag;
    }

    /**
     * Returns the existing user unchanged, or creates one and registers it in the current room.
     * The join is reported in both cases, so a repeated JOIN is reported again but does not add a
     * second user.
     */
    private RCRTCRemoteUser addRemoteUser(RCRTCRemoteUser remoteUser, UserState userState) {
        if (remoteUser == null) {
            remoteUser = new RCRemoteUserImpl(userState.getUserId(), "");
            addRemoteUser(mBaseRoom, remoteUser);
        }
        ReportUtil.libStatus(ReportUtil.TAG.ONREMOTEUSERJOINED, "uid|rid", remoteUser.getUserId(), mBaseRoom.getRoomId());

        return remoteUser;
    }

    /**
     * Handles an incremental publish from one sender through one of three paths. An unknown sender
     * is created with all listed streams. A known sender with no subscribed stream clashing by
     * type and tag gets new streams only when some entry is new. Otherwise the sender's streams
     * are unsubscribed first, and the cache is rebuilt from the message in the queue callback.
     */
    private void handlePublishResourceMessage(Message message, PublishResourceMessage msgContent) {
        FinLog.d(TAG_2, "handlePublishResourceMessage ");
        String senderId = message.getSenderUserId();
        // The sender is looked up before the ignore check. Unlike in the other resource handlers,
        // an unknown sender is not an error here.
        RCRemoteUserImpl remoteUser = (RCRemoteUserImpl) mBaseRoom.getRemoteUser(senderId);
        if (msgContent.isIgnore()) {
            FinLog.d(TAG_2, "pub->ignore. uid :" + message.getUId());
            return;
        }

        List<MediaResourceInfo> publishResourceList = msgContent.getPublishResource();
        // A null list aborts. An empty list continues: an unknown sender is still created and gets
        // an empty publish callback, while a known sender gets no callback.
        if (publishResourceList == null) {
            FinLog.e(TAG_2, "publishResourceList is null !");
            return;
        }
        FinLog.i(TAG_2, "remote publish resource info: " + publishResourceList);
        if (remoteUser != null) {
            // These copies let the queue callback use the sender and room as they were when the
            // message was handled.
            final RCRemoteUserImpl finalRemoteUser = remoteUser;
            final RCRTCBaseRoom baseRoom = mBaseRoom;
            // Finds local streams that are already subscribed and share a media type and tag with
            // an incoming entry. A non-empty result means the sender's streams must be unsubscribed
            // before the publish is applied.
            final List<RCRTCInputStream> needUnSubscribeStreams = filterExceptionalStreams(remoteUser.getStreams(), publishResourceList);
            if (!RongRTCUtils.isEmpty(needUnSubscribeStreams)) {
                FinLog.i(TAG_2, "PublishResourceMessage have exceptionalStreams,first need unSubscribe");
                // The sender's whole stream list is queued for unsubscription, not only the
                // clashing streams. The cache is updated only when that succeeds. On failure
                // nothing changes and no listener is called.
                mInRoomState.getPubSubQueue().offer(5, remoteUser.getStreams(), false, new IRCRTCResultCallback() {
                    @Override
                    public void onSuccess() {
                        //以服务器为准更新内存资源列表
                        List<RCRTCInputStream> publishResource = new ArrayList<>();
                        List<RCRTCInputStream> remoteAVStreams = finalRemoteUser.getStreams();
                        boolean isNew;
                        // Entries are matched against the cache by media type and tag. Matches
                        // take the entry's stream id, URI and state and are reported again, and
                        // entries with no match are created. Example: a cache of {audio:t1} and a
                        // message of [audio:t1, video:t1] give an updated audio stream and a new
                        // video stream, both in the callback.
                        for (MediaResourceInfo mediaResourceInfo : publishResourceList) {//服务器的资源列表
                            isNew = true;
                            for (RCRTCInputStream stream : remoteAVStreams) {//内存中的资源列表
                                //查找该资源在内存中是否已经存在
                                if (stream.getMediaType() == mediaResourceInfo.getType()
                                        && mediaResourceInfo.getTag().equals(stream.getTag())) {
                                    RCInputStreamImpl inputStream = (RCInputStreamImpl) stream;
                                    isNew = false;
                                    //以服务器端资源更新内存中的资源
                                    inputStream.setStreamId(mediaResourceInfo.getStreamId());
                                    inputStream.setUri(mediaResourceInfo.getUri());
                                    inputStream.setResourceState(mediaResourceInfo.getRCRTCResourceState());
                                    publishResource.add(stream);
                                }
                            }

                            //在内存中没有找到此资源，则创建
                            if (isNew) {
                                RCRTCInputStream avInputStream =
                                        createRTCInputStream(finalRemoteUser.getUserId(), mediaResourceInfo);
                                publishResource.add(avInputStream);
                                finalRemoteUser.addStream(avInputStream);
                                FinLog.i(TAG_2, "remote-user-" + finalRemoteUser.getUserId() + " publish: " + mediaResourceInfo);
                            }
                        }
                        // Cached streams whose type and tag are absent from the message are
                        // removed from the cache but are not reported as unpublished.
                        for (RCRTCInputStream stream : remoteAVStreams) {
                            boolean has = false;
                            for (MediaResourceInfo info : publishResourceList) {
                                if (stream.getMediaType() == info.getType() && TextUtils.equals(stream.getTag(), info.getTag())) {
                                    has = true;
                                    break;
                                }
                            }
                            if (!has) {
                                finalRemoteUser.removeStream(stream.getStreamId(), stream.getMediaType());
                            }
                        }
                        //接收端收到“资源变更”通知
                        ReportUtil.reportRemoteUserResource(
                                true, baseRoom.getRoomId(), finalRemoteUser.getUserId(), publishResource);
                        // The callback runs later, so it uses the room captured when the message
                        // was handled and fetches that room's listener again instead of using
                        // mRoomEventsListener or mRoomListener.
                        if (baseRoom != null) {
                            if (baseRoom instanceof RCRTCRoom) {
                                IRCRTCRoomEventsListener roomEventsListener =
                                        ((RCRoomImpl) baseRoom).getEventsListener();
                                if (roomEventsListener != null) {
                                    roomEventsListener.onRemoteUserPublishResource(finalRemoteUser, publishResource);
                                }
                            } else if (baseRoom instanceof RCRTCOtherRoom) {
                                IRCRTCOtherRoomEventsListener otherRoomEventsListener =
                                        ((RCOtherRoomImpl) baseRoom).getRCRoomListener();
                                if (otherRoomEventsListener != null) {
                                    otherRoomEventsListener.onRemoteUserPublishResource(
                                            (RCRTCOtherRoom) baseRoom, finalRemoteUser, publishResource);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailed(RTCErrorCode errorCode) {
                        FinLog.e(TAG_2, "PublishResourceMessage unsubscribeAVStream failed");
                    }
                });
            } else {
                // Without a subscribed clash, a callback is raised only if at least one entry has
                // no cached stream of that type and tag. Every listed entry is then created as a
                // stream and added to the user.
                if (needNotifyPublishResource(remoteUser.getStreams(), publishResourceList)) {
                    List<RCRTCInputStream> publishResource = new ArrayList<>();
                    for (MediaResourceInfo mediaResourceInfo : publishResourceList) {
                        RCRTCInputStream avInputStream =
                                createRTCInputStream(remoteUser.getUserId(), mediaResourceInfo);
                        publishResource.add(avInputStream);
                        remoteUser.addStream(avInputStream);
                    }
                    //接收端收到“资源变更”通知
                    ReportUtil.reportRemoteUserResource(
                            true, mBaseRoom.getRoomId(), senderId, publishResource);
                    if (mRoomEventsListener != null) {
                        mRoomEventsListener.onRemoteUserPublishResource(finalRemoteUser, publishResource);
                    } else if (mRoomListener != null) {
                        mRoomListener.onRemoteUserPublishResource(
                                (RCRTCOtherRoom) mBaseRoom, finalRemoteUser, publishResource);
                    }
                } else {
                    RLog.e(TAG_2, "PublishResourceMessage no need notifyPublishResource");
                }
            }
        } else {
            // A publish from an unknown sender registers the user before adding streams, and
            // raises no separate join callback.
            remoteUser = new RCRemoteUserImpl(senderId,"");
            addRemoteUser(mBaseRoom, remoteUser);
            List<RCRTCInputStream> publishResource = new ArrayList<>();
            for (MediaResourceInfo mediaResourceInfo : publishResourceList) {
                RCRTCInputStream avInputStream = createRTCInputStream(senderId, mediaResourceInfo);
                remoteUser.addStream(avInputStream);
                publishResource.add(avInputStream);
            }
            //接收端收到“资源变更”通知
            ReportUtil.reportRemoteUserResource(
                    true, mBaseRoom.getRoomId(), remoteUser.getUserId(), publishResource);
            if (mRoomEventsListener != null) {
                mRoomEventsListener.onRemoteUserPublishResource(remoteUser, publishResource);
            } else if (mRoomListener != null) {
                mRoomListener.onRemoteUserPublishResource(
                        (RCRTCOtherRoom) mBaseRoom, remoteUser, publishResource);
            }
        }
    }

    /**
     * Collects cached streams that match a message entry by media type and tag and are currently
     * subscribed. Example: a cache of [audio:t1 subscribed, video:t1 not subscribed] and a message
     * of [audio:t1, video:t1] return [audio:t1]. Empty input on either side returns an empty list,
     * and a stream matched by two entries is added twice.
     */
    private List<RCRTCInputStream> filterExceptionalStreams(List<RCRTCInputStream> remoteStreams, List<MediaResourceInfo> publishResourceList){
        List<RCRTCInputStream> needUnSubscribeStreams = new ArrayList<>();
        if (!RongRTCUtils.isEmpty(remoteStreams) && !RongRTCUtils.isEmpty(publishResourceList)) {
            for (MediaResourceInfo mediaResourceInfo : publishResourceList) {
                for (RCRTCInputStream rongRTCAVInputStream : remoteStreams) {
                    if (mediaResourceInfo.getType().equals(rongRTCAVInputStream.getMediaType())
                            && mediaResourceInfo.getTag().equals(rongRTCAVInputStream.getTag())) {
                        if (((RCInputStreamImpl) rongRTCAVInputStream).getSubscribeState() == RCRTCSubscribeState.SUBSCRIBED) {
                            needUnSubscribeStreams.add(rongRTCAVInputStream);
                        }
                    }
                }
            }
        }
        return needUnSubscribeStreams;
    }

    /**
     * Returns true when the message lists something the cache lacks, meaning an entry with no
     * cached stream of the same type and tag, or any entry at all when the cache is empty.
     * Example: a cache of [audio:t1] with a message of [audio:t1] gives false, and a message of
     * [audio:t1, video:t1] gives true at the second entry. An empty message gives false.
     */
    private boolean needNotifyPublishResource(List<RCRTCInputStream> remoteStreams, List<MediaResourceInfo> publishResourceList) {
        if (!RongRTCUtils.isEmpty(publishResourceList)) {
            if (RongRTCUtils.isEmpty(remoteStreams)) {
                return true;
            }
            for (MediaResourceInfo mediaResourceInfo : publishResourceList) {
                boolean alreadyHave = false;
                for (RCRTCInputStream rongRTCAVInputStream : remoteStreams) {
                    if (mediaResourceInfo.getType().equals(rongRTCAVInputStream.getMediaType())
                            && mediaResourceInfo.getTag().equals(rongRTCAVInputStream.getTag())) {
                        alreadyHave = true;
                        break;
                    }
                }
                if(!alreadyHave) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only VIDEO gets a video stream. Every other media type, not just AUDIO, becomes an audio
     * stream.
     */
    private RCRTCInputStream createRTCInputStream(
            String senderId, MediaResourceInfo mediaResourceInfo) {
        return mediaResourceInfo.getType() == RCRTCMediaType.VIDEO
                ? new RCVideoInputStreamImpl(senderId, mediaResourceInfo)
                : new RCRTCAudioInputStreamImpl(senderId, mediaResourceInfo);
    }

    /**
     * Dispatches to the concrete room class. A null room, or any other room type, leaves the user
     * unregistered without an error.
     */
    private void addRemoteUser(RCRTCBaseRoom baseRoom, RCRTCRemoteUser remoteUser) {
        if (baseRoom != null) {
            if (baseRoom instanceof RCRoomImpl) {
                ((RCRoomImpl) baseRoom).addRemoteUser(remoteUser);
            } else if (baseRoom instanceof RCOtherRoomImpl) {
                ((RCOtherRoomImpl) baseRoom).addRemoteUser(remoteUser);
            }
        }
    }

    /**
     * Uses the same dispatch as addRemoteUser. A null room or an unknown room type is ignored.
     */
    private void removeRemoteUser(RCRTCBaseRoom baseRoom, String remoteUserId) {
        if (baseRoom != null) {
            if (baseRoom instanceof RCRoomImpl) {
                ((RCRoomImpl) baseRoom).removeRemoteUser(remoteUserId);
            } else if (baseRoom instanceof RCOtherRoomImpl) {
                ((RCOtherRoomImpl) baseRoom).removeRemoteUser(remoteUserId);
            }
        }
    }

    /**
     * Handles the end of a cross-room link. It works out from the invite info which room is not
     * the main room, forgets that room on the main room and raises onFinishOtherRoom.
     */
    private void endInviteNotify(EndInviteMessage messageContent) {
        ReportUtil.libStatus(ReportUtil.TAG.END_INVITE,
                "EndInviteMessage", messageContent != null ? messageContent.toString() : "null");

        String inviteInfo = messageContent != null ? messageContent.getInviteInfo() : "";
        if (!TextUtils.isEmpty(inviteInfo)) {
            String extra = "";
            String roomId = "";
            String userId = "";
            try {
                JSONObject obj = new JSONObject(inviteInfo);
                // The inviter room is taken if it is not the main room, otherwise the invitee
                // room. Example: main room r1 with inviterRoomId r1 and inviteeRoomId r2 gives r2.
                // If both ids equal the main room, or parsing fails, roomId keeps its initial
                // value.
                if (!mMainRoomId.equals(obj.optString("inviterRoomId"))) {
                    roomId = obj.optString("inviterRoomId");
                    userId = obj.optString("userId");
                } else if (!mMainRoomId.equals(obj.optString("inviteeRoomId"))) {
                    roomId = obj.optString("inviteeRoomId");
                    userId = obj.optString("userId");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // This cleanup runs with whatever roomId holds, and only when the message arrived in
            // an RCRoomImpl.
            if (mBaseRoom instanceof RCRoomImpl) {
                ((RCRoomImpl) mBaseRoom).removeOtherRoomId(roomId);
                mMultiRoomManager.getRoomAttributesElement().remove(roomId);
            }

            // The callback needs both ids and only goes to the main-room listener.
            if (!TextUtils.isEmpty(roomId) && !TextUtils.isEmpty(userId)) {
                if (mRoomEventsListener != null) {
                    mRoomEventsListener.onFinishOtherRoom(roomId, userId);
                }
            }
        }
    }

    /**
     * When an invite times out, clears the pending invite records and reports how long the invite
     * was pending. No listener is called.
     */
    private void inviteTimeoutNotify(InviteTimeoutMessage messageContent) {
        String inviteSessionId = messageContent.getInviteSessionId();
        String inviteInfo = messageContent.getInviteInfo();
        if (!TextUtils.isEmpty(inviteInfo)) {
            String inviterRoomId = "";
            String inviterUserId = "";
            String inviteeUserId = "";
            String inviteeRoomId = "";
            try {
                JSONObject obj = new JSONObject(inviteInfo);
                if (obj.has("inviterRoomId")) {
                    inviterRoomId = obj.getString("inviterRoomId");
                }
                if (obj.has("inviterUserId")) {
                    inviterUserId = obj.getString("inviterUserId");
                    // Removes the received-invite record that inviteNotify stored under the
                    // inviter's user id.
                    mMultiRoomManager.getInviteNotifyMessageElement().remove(inviterUserId);
                }
                if (obj.has("inviteeRoomId")) {
                    inviteeRoomId = obj.getString("inviteeRoomId");
                }
                if (obj.has("inviteeUserId")) {
                    inviteeUserId = obj.getString("inviteeUserId");
                    // Removes the sent-invite record kept under the invitee's user id. Only a
                    // record that was found leads to the timeout report.
                    InviteMessageElement.InviteTimeoutStatistics inviteTimeoutStatistics =
                            mMultiRoomManager.getInviteMessageElement().remove(inviteeUserId);
                    if (inviteTimeoutStatistics != null) {
                        long endInviteTime = System.currentTimeMillis();
                        // Elapsed time in milliseconds since the invite started. Example: a start
                        // of 1000 and a current time of 31000 give 30000.
                        long timeout = endInviteTime - inviteTimeoutStatistics.getStartInviteTime();
                        ReportUtil.appRes(
                                ReportUtil.TAG.INVITETIMEOUT,
                                RongRTCUtils.append("inviteeRoomId",
                                        "inviteeUserId", "endInviteTime", "timeout"),
                                inviteeRoomId, inviteeUserId, endInviteTime, timeout);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Drops the stored invite from this inviter and tells the main-room listener that the request
     * was withdrawn.
     */
    private void cancelInviteNotify(CancelInviteMessage messageContent) {
        ReportUtil.libStatus(ReportUtil.TAG.CANCEL_INVITE,
                "CancelInviteMessage", messageContent != null ? messageContent.toString() : "null");

        String inviteInfo = messageContent != null ? messageContent.getInviteInfo() : "";
        if (!TextUtils.isEmpty(inviteInfo)) {
            String extra = "";
            String inviterRoomId = "";
            String inviterUserId = "";
            try {
                JSONObject obj = new JSONObject(inviteInfo);
                if (obj.has("inviterRoomId")) {
                    inviterRoomId = obj.getString("inviterRoomId");
                }
                if (obj.has("inviterUserId")) {
                    inviterUserId = obj.getString("inviterUserId");
                    mMultiRoomManager.getInviteNotifyMessageElement().remove(inviterUserId);
                }
                if (obj.has("extra")) {
                    extra = obj.getString("extra");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The callback needs both inviter ids. When parsing fails, any field not read yet
            // keeps its empty initial value.
            if (!TextUtils.isEmpty(inviterRoomId) && !TextUtils.isEmpty(inviterUserId)) {
                if (mRoomEventsListener != null) {
                    mRoomEventsListener.onCancelRequestOtherRoom(inviterRoomId, inviterUserId, extra);
                }
            }
        }
    }

    /**
     * Turns an invitee's answer into onResponseJoinOtherRoom on the main-room listener, passing
     * answer code 1 as accepted and any other code as refused.
     */
    private void inviteAnswerNotify(InviteAnswerMessage messageContent) {
        ReportUtil.libStatus(ReportUtil.TAG.ANSWER_INVITE,
                "InviteAnswerMessage", messageContent != null ? messageContent.toString() : "null");

        if (messageContent == null) {
            FinLog.e(TAG_2, "inviteAnswerNotify . InviteAnswerMessage is empty .");
            return;
        }
        int answerCode = messageContent.getAnswerCode();
        String inviteContent = messageContent.getInviteContent();
        PKInfo info = messageContent.getPKInfo();
        String inviterRoomId = "";
        String inviterUserId = "";
        String inviteeRoomId = "";
        String inviteeUserId = "";
        String extra = "";

        // An answer with code 1 stores its PKInfo in the room attributes. The four ids are taken
        // from PKInfo first.
        if (info != null) {
            if (answerCode == 1) {
                mMultiRoomManager.getRoomAttributesElement().put(info);
            }
            inviteeRoomId = info.getInviteeRoomId();
            inviteeUserId = info.getInviteeUserId();
            inviterRoomId = info.getInviterRoomId();
            inviterUserId = info.getInviterUserId();
        } else {
            FinLog.e(TAG_2, "inviteAnswerNotify.KV is empty.inviteContent: " + inviteContent);
        }

        // The invitee ids and extra found in the invite-content JSON override those from PKInfo.
        // Example: PKInfo invitee u1 with content inviteeUserId u2 gives u2.
        if (!TextUtils.isEmpty(inviteContent)) {
            try {
                JSONObject obj = new JSONObject(inviteContent);
                if (obj.has("extra")) {
                    extra = obj.getString("extra");
                }
                if (obj.has("inviteeUserId")) {
                    inviteeUserId = obj.getString("inviteeUserId");
                }
                if (obj.has("inviteeRoomId")) {
                    inviteeRoomId = obj.getString("inviteeRoomId");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Only the invitee ids are checked, so the inviter ids may still be empty here. The
        // sent-invite record for the invitee is removed before the callback, whether the answer
        // accepted or refused.
        if (!TextUtils.isEmpty(inviteeRoomId) && !TextUtils.isEmpty(inviteeUserId)) {
            mMultiRoomManager.getInviteMessageElement().remove(inviteeUserId);
            if (mRoomEventsListener != null) {
                mRoomEventsListener.onResponseJoinOtherRoom(
                        inviterRoomId, inviterUserId,
                        inviteeRoomId, inviteeUserId,
                        answerCode == 1, extra);
            }
        }
    }

    /**
     * Stores an incoming invite under the inviter's user id, where cancelInviteNotify and
     * inviteTimeoutNotify later remove it, and asks the main-room listener to respond.
     */
    private void inviteNotify(InviteMessage messageContent) {
        ReportUtil.libStatus(ReportUtil.TAG.INVITE, "InviteMessage",
                messageContent != null ? messageContent.toString() : "null");
        if (messageContent == null) {
            FinLog.e(TAG_2, "inviteNotify . InviteAnswerMessage is empty .");
            return;
        }

        InviteInfo inviteInfo = messageContent.getInviteInfo();
        // An invite missing the inviter room id or the inviter user id is only logged; it is not
        // stored and raises no callback.
        if (inviteInfo != null && !TextUtils.isEmpty(inviteInfo.getInviterRoomId()) && !TextUtils.isEmpty(inviteInfo.getInviterUserId())) {
            mMultiRoomManager.getInviteNotifyMessageElement().put(inviteInfo.getInviterUserId(), messageContent);
            if (mRoomEventsListener != null) {
                mRoomEventsListener.onRequestJoinOtherRoom(inviteInfo.getInviterRoomId(),
                        inviteInfo.getInviterUserId(), messageContent.getExtra());
            }
        } else {
            FinLog.e(TAG_2, "InviteInfo is empty.");
        }
    }
}
