/*
 * Handles engine messages while the local user is inside a room, dispatching each message code in
 * handleMessage to publishing, unpublishing, subscription changes, room attributes and IM signals,
 * other-room joins and invitations, reconnection and leaving. Media negotiation runs as runnables
 * on a PubSubQueue that enter() creates and exit() quits, and the streams published so far are
 * kept in mPublishedStreams, which every thread touches only under its own lock or through
 * snapshots from getPublishedStreams(). Answers from SignalManager and the media core come back on
 * their own callbacks and reach the app through the base state's onSuccessCallback and
 * onFailedCallback. Leaving always reads the room first, switches to the disconnecting state and
 * then sends the leave request, and the multi-room handlers need setMultiRoomManager to have been
 * called before enter().
 */
package cn.rongcloud.rtc.engine;

import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import cn.rongcloud.rtc.api.RCRTCRemoteUser;
import cn.rongcloud.rtc.api.callback.IRCRTCFailedCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCStatusReportListener;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCLiveInfo;
import cn.rongcloud.rtc.api.stream.RCRTCOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoInputStream;
import cn.rongcloud.rtc.base.RCAttributeType;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCParamsType;
import cn.rongcloud.rtc.base.RCRTCStreamType;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.center.RCEngineEventListenerWrapper;
import cn.rongcloud.rtc.center.RCOtherRoomImpl;
import cn.rongcloud.rtc.center.RCRemoteUserImpl;
import cn.rongcloud.rtc.center.RCRoomImpl;
import cn.rongcloud.rtc.base.RCRTCSubscribeState;
import cn.rongcloud.rtc.center.stream.RCInputStreamImpl;
import cn.rongcloud.rtc.center.stream.RCOutputStreamImpl;
import cn.rongcloud.rtc.center.stream.RCStreamImpl;
import cn.rongcloud.rtc.center.stream.RCTinyVideoOutStream;
import cn.rongcloud.rtc.core.MediaConstraints;
import cn.rongcloud.rtc.core.MediaStreamTrack;
import cn.rongcloud.rtc.engine.tools.HandleRTCMsgTools;
import cn.rongcloud.rtc.engine.tools.MultiRoomManager;
import cn.rongcloud.rtc.engine.tools.multiroom.InviteMessageElement;
import cn.rongcloud.rtc.proto.APIType;
import cn.rongcloud.rtc.proxy.message.ModifyResourceMessage;
import cn.rongcloud.rtc.proxy.message.PublishResourceMessage;
import cn.rongcloud.rtc.proxy.message.UnPublishResourceMessage;
import cn.rongcloud.rtc.proxy.message.messagebeans.ExchangeSDPDataResult;
import cn.rongcloud.rtc.proxy.message.messagebeans.InviteInfo;
import cn.rongcloud.rtc.proxy.message.messagebeans.MediaResourceInfo;
import cn.rongcloud.rtc.proxy.message.messagebeans.PKInfo;
import cn.rongcloud.rtc.signal.SignalManager;
import cn.rongcloud.rtc.stat.RongRtcStatMagr;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.ReportUtil;
import cn.rongcloud.rtc.utils.RongRTCUtils;
import cn.rongcloud.rtc.webrtc.IStreamResource;
import cn.rongcloud.rtc.webrtc.MediaCommonParams;

import io.rong.imlib.IRongCoreCallback;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.IRongCoreRTCCallback;
import io.rong.imlib.IRongCoreListener;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.RTCUser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在房间内（主播或会议成员）的状态：发布、订阅、房间消息与离开
 */
public class InRoomState extends AbstractBaseState {
    private static final String TAG = "InRoomState";
    /**
     * Source of the other rooms, invitation records and PK attributes used by the multi-room
     * cases; it is set from outside through setMultiRoomManager and may be null.
     */
    private MultiRoomManager mMultiRoomManager;
    /**
     * Created in enter() only when a multi-room manager is already set at that moment, so a
     * manager set later leaves this null until the next entry.
     */
    private HandleRTCMsgTools mHandleRTCMsgTools;
    /**
     * Serial queue for media negotiation; it is rebuilt on every enter() and quit in exit(), so
     * runnables posted in one stay in the room run one after another.
     */
    private PubSubQueue mPubSubQueue;
    /**
     * Local streams published now; written on the pub/sub thread.
     */
    private final List<RCOutputStreamImpl> mPublishedStreams = new ArrayList<>();

    public InRoomState(RTCEngineImpl engine) {
        super(engine);
    }

    /**
     * A new queue is built on each entry because exit() quits the previous one, and the message
     * tool is made here only when the manager already exists.
     */
    @Override
    public void enter() {
        super.enter();
        mPubSubQueue = new PubSubQueue(this);
        if (mMultiRoomManager != null) {
            mHandleRTCMsgTools = new HandleRTCMsgTools(this);
        }
    }

    @Override
    public void exit() {
        super.exit();
        // The queue is quit before the published list is emptied, and the list is cleared under
        // its own lock because media callbacks on other threads write it under the same lock.
        if (mPubSubQueue != null) {
            mPubSubQueue.quit();
        }
        synchronized (mPublishedStreams) {
            mPublishedStreams.clear();
        }
    }

    public MultiRoomManager getMultiRoomManager() {
        return mMultiRoomManager;
    }

    /**
     * Call this before enter() so that enter() also creates the RTC message tool; the manager is
     * passed on to the SEI observer only when the engine has one.
     */
    public void setMultiRoomManager(MultiRoomManager multiRoomManager) {
        this.mMultiRoomManager = multiRoomManager;
        // SEI received from the media engine is routed by the rooms of this manager.
        if (mEngine.mSeiReceiverObserver != null) {
            mEngine.mSeiReceiverObserver.setMultiRoomManager(multiRoomManager);
        }
    }

    public PubSubQueue getPubSubQueue() {
        return mPubSubQueue;
    }

    /**
     * Returns true for every code listed and false from default, which tells the caller the
     * message was not handled by this state.
     */
    @Override
    protected boolean handleMessage(Message msg, MsgObjectWraper obj) {
        switch (msg.what) {
            // The room is read before transitionTo so leaveSignal still gets it after the switch,
            // and the message is deferred before the transition so it can be handled again there.
            case 1011: {
                kicked((IRongCoreListener.ConnectionStatusListener.ConnectionStatus) obj.getData(0));
                RCRoomImpl room = mEngine.mRoom;
                mEngine.deferMessage(msg);
                transitionTo(mEngine.mDisConnectingState);
                leaveSignal(room, null);
                break;
            }
            case 1012:
                FinLog.d(TAG, "IM connected");
                break;
            // The first code installs the status report listener from the message data and the
            // second removes it by passing null.
            case 2010:
                mEngine.mRTCCore.setRTCStatusReportListener((IRCRTCStatusReportListener) obj.getData());
                break;
            case 2011:
                mEngine.mRTCCore.setRTCStatusReportListener(null);
                break;
            case 2060:
                onAddTrack((MediaStreamTrack) obj.getData(0), (String) obj.getData(1));
                break;
            case 2062:
                mEngine.mRTCCore.updateAudioConstraints((MediaConstraints) obj.getData());
                break;
            // Both codes share one publish path; the boolean only decides whether the callback is
            // a data callback that receives the live info.
            case 3000:
                publish((List<RCRTCOutputStream>) obj.getData(0), obj.getData(1), false);
                break;
            case 3010:
                publish((List<RCRTCOutputStream>) obj.getData(0), obj.getData(1), true);
                break;
            // Both codes take the same unpublish path with the stream list in slot 0 and the
            // callback in slot 1.
            case 3080:
            case 3083:
                unpublish((List<RCRTCOutputStream>) obj.getData(0), (IRCRTCResultCallback) obj.getData(1));
                break;
            case 3090:
                switchStream((Boolean) obj.getData(0), (RCRTCInputStream) obj.getData(1), (IRCRTCResultCallback) obj.getData(2));
                break;
            case 3100:
                modifyResource((RCOutputStreamImpl) obj.getData(0));
                break;
            case 3050:
                changeVideoSize();
                break;
            case 3301:
                if (mEngine.mRoom != null) {
                    mEngine.mRoom.getEventsListener().onFirstRemoteVideoFrame((String) obj.getData(0), (String) obj.getData(1));
                }
                break;
            case 3302:
                FinLog.e(TAG, "create egl failed : " + obj.getData(0) + " , " + obj.getData(1));
                break;
            case 5052:
                if (mEngine.mRoom != null) {
                    mEngine.mRoom.getEventsListener().onReportFirstFrame((RCRTCInputStream) obj.getData(0), (RCRTCMediaType) obj.getData(1));
                }
                break;
            // Both codes reach setMCUConfig, but the inner-CDN form carries its callback in slot 3
            // while the plain MCU form uses slot 2.
            case 5020:
                setMCUConfig((String) obj.getData(0), (String) obj.getData(1), false, (IRCRTCResultCallback) obj.getData(2));
                break;
            case 5035:
                setMCUConfig((String) obj.getData(0), (String) obj.getData(1), true, (IRCRTCResultCallback) obj.getData(3));
                break;
            case 5076:
                getPubSubQueue().offer(4, null, null);
                break;
            case 2070:
                joinOtherRoom((String) obj.getData(0), (IRCRTCResultDataCallback) obj.getData(1));
                break;
            case 2071:
                onJoinOtherRoomSuccess((String) obj.getData(0), (List<RTCUser>) obj.getData(1), (Object[]) obj.getData(2),
                        (IRCRTCResultDataCallback) obj.getData(3));
                break;
            case 2072:
                leaveOtherRoom((String) obj.getData(0), (Boolean) obj.getData(1), (IRCRTCResultCallback) obj.getData(2));
                break;
            case 2073:
                requestJoinOtherRoom((String) obj.getData(0), (String) obj.getData(1), (Integer) obj.getData(2),
                        (Boolean) obj.getData(3), (String) obj.getData(4), (String) obj.getData(5), (IRCRTCResultCallback) obj.getData(6));
                break;
            // The invite record keyed by slot 1 is dropped right after the cancel request is sent,
            // without waiting for the server's answer.
            case 2074:
                SignalManager.getInstance().cancelRequestJoinOtherRoom((String) obj.getData(0), (String) obj.getData(1),
                        mEngine.getRoomId(), mEngine.getUserId(), (String) obj.getData(2), (String) obj.getData(3),
                        postResult((IRCRTCResultCallback) obj.getData(4)));
                mMultiRoomManager.getInviteMessageElement().remove((String) obj.getData(1));
                break;
            case 2075:
                responseJoinOtherRoom((String) obj.getData(0), (String) obj.getData(1), (Boolean) obj.getData(2),
                        (Boolean) obj.getData(3), (String) obj.getData(4), (InviteInfo) obj.getData(5), (String) obj.getData(6),
                        (IRCRTCResultCallback) obj.getData(7));
                break;
            // The other room and its subscriptions are removed first, and only then is the app
            // told that room's connection failed.
            case 2078:
                kickFromOtherRooms((String) obj.getData(0));
                mEngine.mRoom.getEventsListener().onOtherRoomConnectionError((String) obj.getData(0));
                break;
            // Here the room id comes from slot 5 of the message, while the IM signal and
            // inner-data cases below use the main room id.
            case 3303:
                SignalManager.getInstance().setAttributeValue((String) obj.getData(5), (RCAttributeType) obj.getData(0),
                        (String) obj.getData(1), (String) obj.getData(2), (MessageContent) obj.getData(3),
                        postResult((IRCRTCResultCallback) obj.getData(4)));
                break;
            case 3304:
                SignalManager.getInstance().deleteAttributes((String) obj.getData(4), (RCAttributeType) obj.getData(0),
                        (List<String>) obj.getData(1), (MessageContent) obj.getData(2), postResult((IRCRTCResultCallback) obj.getData(3)));
                break;
            case 3305:
                getAttributes((RCAttributeType) obj.getData(0), (List<String>) obj.getData(1),
                        (IRCRTCResultDataCallback<Map<String, String>>) obj.getData(2), (String) obj.getData(3));
                break;
            case 3306:
                SignalManager.getInstance().sendIMSignal(mEngine.getRoomId(), (MessageContent) obj.getData(0),
                        (IRongCoreCallback.ISendMessageCallback) obj.getData(1));
                break;
            case 3307:
                SignalManager.getInstance().rtcPutInnerData(mEngine.getRoomId(), (RCAttributeType) obj.getData(0),
                        (String) obj.getData(1), (String) obj.getData(2), (MessageContent) obj.getData(3),
                        postResult((IRCRTCResultCallback) obj.getData(4)));
                break;
            case 4000:
                subscribe((List<RCRTCInputStream>) obj.getData(0), obj.getData(1));
                break;
            // Same queue operation and flag that userLeft uses for the streams of a departed user,
            // applied here to the streams the app passes.
            case 4040:
                getPubSubQueue().offer(5, (List<RCRTCInputStream>) obj.getData(0), true, (IRCRTCResultCallback) obj.getData(1));
                break;
            case 4050:
                subAndUnsubscribe((List<RCRTCInputStream>) obj.getData(0), (List<RCRTCInputStream>) obj.getData(1),
                        (IRCRTCResultCallback) obj.getData(2));
                break;
            case 7000:
                mHandleRTCMsgTools.handleRTCMessage((io.rong.imlib.model.Message) obj.getData());
                break;
            case 8000:
                reconnect(false);
                break;
            // Nothing happens when the room has no ping manager.
            case 8101:
                if (mEngine.mRoom.getPingManager() != null) {
                    mEngine.mRoom.getPingManager().reJoinRoom(mEngine.mRoom.getRoomType());
                }
                break;
            // The user list is compared by the ping manager when there is one, and the media
            // connection is renegotiated as a rejoin in either case.
            case 8102:
                if (mEngine.mRoom.getPingManager() != null) {
                    mEngine.mRoom.getPingManager().diffUsers(mEngine.mRoom, (List<RTCUser>) obj.getData(0));
                }
                reconnect(true);
                break;
            case 9000:
                releaseRoom((IRCRTCResultCallback) obj.getData());
                break;
            // The app hears of the network loss before the room is released, and releaseRoom gets
            // no callback because no caller is waiting.
            case 9001:
                mEngine.mRoom.getEventsListener().onLeaveRoom(RTCErrorCode.RongRTCCodeNetworkUnavailable.getValue());
                releaseRoom(null);
                break;
            // Same leave sequence as the kicked case, without the kick report.
            case 10000: {
                RCRoomImpl room = mEngine.mRoom;
                mEngine.deferMessage(msg);
                transitionTo(mEngine.mDisConnectingState);
                leaveSignal(room, null);
                break;
            }
            default:
                return false;
        }
        return true;
    }

    /**
     * SIGN_OUT maps to IM_LOGOUT and every other status to OTHER_CLIENT_LOGIN, and the same test
     * picks the reported tag; the listener is told only when one is set.
     */
    private void kicked(IRongCoreListener.ConnectionStatusListener.ConnectionStatus status) {
        RCRTCParamsType.RCRTCKickedReason reason = status == IRongCoreListener.ConnectionStatusListener.ConnectionStatus.SIGN_OUT
                ? RCRTCParamsType.RCRTCKickedReason.IM_LOGOUT : RCRTCParamsType.RCRTCKickedReason.OTHER_CLIENT_LOGIN;
        ReportUtil.libError(status == IRongCoreListener.ConnectionStatusListener.ConnectionStatus.SIGN_OUT
                ? ReportUtil.TAG.IMLOGOUT : ReportUtil.TAG.KICKEDBYOTHERCLIENT, "inRoomState");
        RCEngineEventListenerWrapper listener = mEngine.getEngineEventListener();
        if (listener != null) {
            listener.onKicked(mEngine.getRoomId(), reason);
        }
    }

    /**
     * Leaves the main room on the server; the caller's callback gets the server's answer.
     */
    protected void leaveSignal(RCRoomImpl room, final IRCRTCResultCallback callback) {
        // With no room there is nothing to leave on the server, so the callback succeeds at once.
        if (room == null) {
            onSuccessCallback(callback);
            return;
        }
        SignalManager.getInstance().leaveRoom(room.getRoomId(), room.getRoomType(), room.getRtcToken(),
                new IRCRTCResultCallback() {
                    @Override
                    public void onSuccess() {
                        onSuccessCallback(callback);
                    }

                    @Override
                    public void onFailed(RTCErrorCode errorCode) {
                        onFailedCallback(errorCode, callback);
                    }
                });
    }

    /**
     * Leaves the main room (and with it the other rooms) and goes through disconnecting to idle.
     */
    public void releaseRoom(IRCRTCResultCallback callback) {
        if (mMultiRoomManager != null) {
            // Each other room gets a leave message with a null callback, so their answers are not
            // awaited before the main room is left.
            for (RCOtherRoomImpl otherRoom : mMultiRoomManager.getBaseRoomElemet().getOtherRooms()) {
                SignalManager.getInstance().sendleaveOtherRoomMessage(otherRoom.getRoomId(), null);
            }
        }
        // The room is released locally first, so the app sees it gone when the answer comes.
        RCRoomImpl room = mEngine.mRoom;
        transitionTo(mEngine.mDisConnectingState);
        leaveSignal(room, callback);
    }

    /**
     * Removes the room from the base element, gathers every stream of its remote users, releases
     * the room and hands the streams to userLeft so they are unsubscribed; an absent manager or
     * unknown room id does nothing.
     */
    public void kickFromOtherRooms(String roomId) {
        if (mMultiRoomManager == null) {
            return;
        }
        RCOtherRoomImpl room = mMultiRoomManager.getBaseRoomElemet().remove(roomId);
        if (room != null) {
            List<RCRTCInputStream> streams = new ArrayList<>();
            for (RCRTCRemoteUser user : room.getRemoteUsers()) {
                streams.addAll(user.getStreams());
            }
            room.release();
            userLeft(streams);
        }
    }

    /**
     * The streams of a user who left are unsubscribed; without streams the subscriptions are
     * exchanged again as they are now.
     */
    public void userLeft(List<RCRTCInputStream> streams) {
        if (streams == null || streams.isEmpty()) {
            getPubSubQueue().offer(4, null, null);
        } else {
            getPubSubQueue().offer(5, streams, true, null);
        }
    }

    /**
     * A received track belongs to the remote stream with its stream id and kind.
     */
    private void onAddTrack(MediaStreamTrack track, String streamId) {
        // A null track, or a track that arrives while no room is set, is dropped.
        if (track == null || mEngine.mRoom == null) {
            return;
        }
        for (RCRTCInputStream stream : PubSubQueue.streamsInRooms(mEngine.mRoom, mMultiRoomManager)) {
            // A match needs the same stream id and the matching kind: a video stream takes only a
            // video-kind track and any other media type only an audio-kind track, so for stream id
            // s1 with audio and video streams a video track lands on the video stream alone; every
            // match gets the track, but only video matches notify the listener.
            if (TextUtils.equals(stream.getStreamId(), streamId)
                    && TextUtils.equals(stream.getMediaType() == RCRTCMediaType.VIDEO ? MediaStreamTrack.VIDEO_TRACK_KIND
                    : MediaStreamTrack.AUDIO_TRACK_KIND, track.kind())) {
                ((IStreamResource) stream).setTrack(track);
                if (stream.getMediaType() == RCRTCMediaType.VIDEO) {
                    mEngine.mRoom.getEventsListener().onVideoTrackAdd(((RCInputStreamImpl) stream).getUserId(), stream.getTag());
                }
            }
        }
    }

    /**
     * Returns a copy taken under the lock, so callers can iterate it while other threads add or
     * remove streams.
     */
    List<IStreamResource> getPublishedStreams() {
        synchronized (mPublishedStreams) {
            return new ArrayList<IStreamResource>(mPublishedStreams);
        }
    }

    /**
     * Collects the resources, may attach a new tiny stream, then posts the media exchange to the
     * queue; onPublished finishes a success, and a failure detaches the tiny stream again.
     */
    private void publish(final List<RCRTCOutputStream> streams, final Object callback, final boolean live) {
        final List<IStreamResource> output = getOutputResources(streams);
        // The default camera is sent with its tiny stream as well, when tiny streams are on.
        final RCTinyVideoOutStream tiny = mEngine.mEnableTinyStream && streams.contains(mEngine.mDefaultVideoStream)
                && mEngine.mDefaultVideoStream.getTinyVideoOutStream() == null
                ? new RCTinyVideoOutStream(mEngine.mDefaultVideoStream.getTag(), mEngine.getUserId()) : null;
        // tiny is non-null only when tiny streams are on, the default camera is in the list and it
        // has no tiny stream yet, so a camera that already has one republishes without it in
        // output.
        if (tiny != null) {
            // The tiny stream is attached to the camera before the exchange runs, so the camera
            // holds it while the request is pending.
            mEngine.mDefaultVideoStream.setTinyVideoOutStream(tiny);
            output.add(tiny);
        }
        mPubSubQueue.post(new Runnable() {
            @Override
            public void run() {
                // The media core gets the current published snapshot, the new resources and all
                // subscribed streams of the main room together with its id, type and client
                // session id.
                mEngine.mRTCCore.publishStream(getPublishedStreams(), output, mEngine.mRoom.getAllSubscribedStreams(),
                        new MediaCommonParams<Pair<List<MediaResourceInfo>, RCRTCLiveInfo>>(mEngine.mRoom.getRoomId(), mEngine.mRoom.getRoomType(), mEngine.mRoom.getClientSessionId()) {
                            @Override
                            public void onSuccess(Pair<List<MediaResourceInfo>, RCRTCLiveInfo> data) {
                                // The tiny stream counts as published only once the publish succeeds.
                                if (tiny != null) {
                                    synchronized (mPublishedStreams) {
                                        mPublishedStreams.add(tiny);
                                    }
                                }
                                onPublished(streams, data.first, data.second, callback, live);
                            }

                            @Override
                            public void onFailed(RTCErrorCode errorCode) {
                                // The tiny stream is cleared only if the camera still holds this
                                // same object, so one attached by a later publish is left in
                                // place.
                                if (tiny != null && mEngine.mDefaultVideoStream.getTinyVideoOutStream() == tiny) {
                                    mEngine.mDefaultVideoStream.setTinyVideoOutStream(null);
                                }
                                // The callback is cast to the failed-callback type, which is how
                                // one failure path serves both the plain and the live callback.
                                onFailedCallback(errorCode, (IRCRTCFailedCallback) callback);
                            }
                        });
            }
        });
    }

    /**
     * The server's publish list gives each stream its uri. The full list is stored as the user's
     * "uris", and the message names only the streams of this call.
     */
    private void onPublished(List<RCRTCOutputStream> streams, List<MediaResourceInfo> publishList,
                             final RCRTCLiveInfo liveInfo, final Object callback, final boolean live) {
        // Example: streams [video t1] and server list [audio t1, video t1, video t2]; the stream
        // takes the uri of video t1, the first entry matching both type and tag, and filterList
        // holds only that entry.
        List<MediaResourceInfo> filterList = new ArrayList<>();
        for (RCRTCOutputStream out : streams) {
            for (MediaResourceInfo info : publishList) {
                if (out.getMediaType() == info.getType() && TextUtils.equals(out.getTag(), info.getTag())) {
                    ((RCStreamImpl) out).setUri(info.getUri());
                    filterList.add(info);
                    break;
                }
            }
        }
        // Streams already in the list are not added twice, so a republish keeps one entry per
        // stream.
        synchronized (mPublishedStreams) {
            for (RCRTCOutputStream out : streams) {
                if (!mPublishedStreams.contains(out)) {
                    mPublishedStreams.add((RCOutputStreamImpl) out);
                }
            }
        }
        RongRtcStatMagr.instance.reportPublish(true, getOutputResources(streams));
        SignalManager.getInstance().rtcPutInnerData(mEngine.mRoom.getRoomId(), RCAttributeType.USER, "uris",
                MediaResourceInfo.toJsonArray(publishList).toString(), new PublishResourceMessage(filterList),
                new IRCRTCResultCallback() {
                    @Override
                    public void onSuccess() {
                        // live picks the data callback carrying the live info; otherwise the
                        // callback is a plain result callback.
                        if (live) {
                            onSuccessCallback(liveInfo, (IRCRTCResultDataCallback) callback);
                        } else {
                            onSuccessCallback((IRCRTCResultCallback) callback);
                        }
                    }

                    @Override
                    public void onFailed(RTCErrorCode errorCode) {
                        onFailedCallback(errorCode, (IRCRTCFailedCallback) callback);
                    }
                });
    }

    /**
     * Every stream passed must also implement IStreamResource, otherwise the cast throws
     * ClassCastException.
     */
    private static List<IStreamResource> getOutputResources(List<RCRTCOutputStream> streams) {
        List<IStreamResource> list = new ArrayList<>();
        for (RCRTCOutputStream stream : streams) {
            list.add((IStreamResource) stream);
        }
        return list;
    }

    private void unpublish(final List<RCRTCOutputStream> streams, final IRCRTCResultCallback callback) {
        final List<IStreamResource> unpublishedStreams = getOutputResources(streams);
        // The camera's tiny stream is unpublished along with it and is detached from the camera
        // here, before the queued request runs.
        if (streams.contains(mEngine.mDefaultVideoStream) && mEngine.mDefaultVideoStream.getTinyVideoOutStream() != null) {
            unpublishedStreams.add(mEngine.mDefaultVideoStream.getTinyVideoOutStream());
            mEngine.mDefaultVideoStream.setTinyVideoOutStream(null);
        }
        mPubSubQueue.post(new Runnable() {
            @Override
            public void run() {
                // unpublished holds the caller's streams plus any tiny stream added above.
                final List<IStreamResource> unpublished = unpublishedStreams;
                mEngine.mRTCCore.unpublishedStreams(getPublishedStreams(), mEngine.mRoom.getAllSubscribedStreams(), unpublished,
                        new MediaCommonParams<List<MediaResourceInfo>>(mEngine.mRoom.getRoomId(), mEngine.mRoom.getRoomType(), mEngine.mRoom.getClientSessionId()) {
                            @Override
                            public void onSuccess(List<MediaResourceInfo> publishList) {
                                RongRtcStatMagr.instance.reportPublish(false, unpublished);
                                List<MediaResourceInfo> removed = new ArrayList<>();
                                synchronized (mPublishedStreams) {
                                    for (IStreamResource stream : unpublished) {
                                        // Only streams that were actually in the list count as
                                        // removed, and tiny streams are kept out of the message,
                                        // so the room hears of the camera but not of its tiny
                                        // stream.
                                        if (mPublishedStreams.remove(stream) && !(stream instanceof RCTinyVideoOutStream)) {
                                            removed.add(new MediaResourceInfo(stream));
                                        }
                                    }
                                }
                                // uris is set to the server's remaining publish list, while the
                                // message names only the removed streams.
                                SignalManager.getInstance().rtcPutInnerData(mEngine.mRoom.getRoomId(), RCAttributeType.USER, "uris",
                                        MediaResourceInfo.toJsonArray(publishList).toString(), new UnPublishResourceMessage(removed),
                                        new IRCRTCResultCallback() {
                                            @Override
                                            public void onSuccess() {
                                                onSuccessCallback(callback);
                                            }

                                            @Override
                                            public void onFailed(RTCErrorCode errorCode) {
                                                onFailedCallback(errorCode, callback);
                                            }
                                        });
                            }

                            @Override
                            public void onFailed(RTCErrorCode errorCode) {
                                onFailedCallback(errorCode, callback);
                            }
                        });
            }
        });
    }

    /**
     * A muted or unmuted published stream is announced to the room with the new state.
     */
    private void modifyResource(RCOutputStreamImpl stream) {
        // A stream that is not in the published list is ignored.
        if (!getPublishedStreams().contains(stream)) {
            return;
        }
        List<MediaResourceInfo> all = new ArrayList<>();
        // The uris value is rebuilt locally from every published stream except tiny ones, and the
        // call passes a null callback, so its result reaches nobody.
        for (IStreamResource published : getPublishedStreams()) {
            if (!(published instanceof RCTinyVideoOutStream)) {
                all.add(new MediaResourceInfo(published));
            }
        }
        List<MediaResourceInfo> modified = new ArrayList<>();
        modified.add(new MediaResourceInfo(stream));
        SignalManager.getInstance().rtcPutInnerData(mEngine.mRoom.getRoomId(), RCAttributeType.USER, "uris",
                MediaResourceInfo.toJsonArray(all).toString(), new ModifyResourceMessage(modified), null);
    }

    /**
     * MCU mix and inner CDN settings go to the live config server of the published live stream.
     */
    private void setMCUConfig(String configUrl, String configJson, boolean innerCDN, final IRCRTCResultCallback callback) {
        RCRoomImpl room = mEngine.mRoom;
        IRCRTCResultDataCallback<String> result = new IRCRTCResultDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                onSuccessCallback(callback);
            }

            @Override
            public void onFailed(RTCErrorCode errorCode) {
                onFailedCallback(errorCode, callback);
            }
        };
        // innerCDN selects enableInnerCDN instead of setMCUConfig; both get the same url, room id,
        // session id and json, and the returned string is ignored.
        if (innerCDN) {
            SignalManager.getInstance().enableInnerCDN(configUrl, room.getRoomId(), room.getSessionId(), configJson, result);
        } else {
            SignalManager.getInstance().setMCUConfig(configUrl, room.getRoomId(), room.getSessionId(), configJson, result);
        }
    }

    /**
     * After the network or the room came back, the published and subscribed streams are
     * negotiated with the media server again; after a rejoin the room is told the resources again.
     */
    private void reconnect(final boolean rejoined) {
        mPubSubQueue.post(new Runnable() {
            @Override
            public void run() {
                // Subscriptions are first cut down to streams still present in the rooms, so
                // streams of users who left meanwhile are not negotiated again, and the cut list
                // becomes the room's subscribed set before the exchange starts.
                List<IStreamResource> subscribed = new ArrayList<>();
                List<RCRTCInputStream> present = PubSubQueue.streamsInRooms(mEngine.mRoom, mMultiRoomManager);
                for (IStreamResource stream : mEngine.mRoom.getAllSubscribedStreams()) {
                    if (present.contains(stream)) {
                        subscribed.add(stream);
                    }
                }
                mEngine.mRoom.setSubscribedStreams(subscribed);
                mEngine.mRTCCore.reconnectConnection(rejoined, getPublishedStreams(), subscribed,
                        new MediaCommonParams<Pair<List<MediaResourceInfo>, RCRTCLiveInfo>>(mEngine.mRoom.getRoomId(),
                                mEngine.mRoom.getRoomType(), mEngine.mRoom.getClientSessionId()) {
                            @Override
                            public void onSuccess(Pair<List<MediaResourceInfo>, RCRTCLiveInfo> data) {
                                FinLog.d(TAG, "reconnect done");
                            }

                            @Override
                            public void onFailed(RTCErrorCode errorCode) {
                                // A failed reconnect is raised as an engine error because no
                                // caller callback exists here.
                                mEngine.engineError(RTCErrorCode.RECONNECT_ERROR);
                            }
                        });
            }
        });
    }

    private void changeVideoSize() {
        mPubSubQueue.post(new Runnable() {
            @Override
            public void run() {
                // Subscribed streams go first and published second in this call, unlike the other
                // media calls; the outcome is only logged.
                mEngine.mRTCCore.exchangeVideoSize(mEngine.mRoom.getAllSubscribedStreams(), getPublishedStreams(),
                        new MediaCommonParams(mEngine.mRoom.getRoomId(), mEngine.mRoom.getRoomType(), mEngine.mRoom.getClientSessionId()) {
                            @Override
                            public void onSuccess(Object data) {
                                FinLog.d(TAG, "changeVideoSize done");
                            }

                            @Override
                            public void onFailed(RTCErrorCode errorCode) {
                                FinLog.e(TAG, "changeVideoSize failed : " + errorCode);
                            }
                        });
            }
        });
    }

    /**
     * Joins another room next to the main one; the users there are marked with the main room id.
     */
    private void joinOtherRoom(final String otherRoomId, final IRCRTCResultDataCallback callback) {
        // A room that is already joined is returned as it is, without a new join request.
        RCOtherRoomImpl joined = mMultiRoomManager.getBaseRoomElemet().getOtherRoom(otherRoomId);
        if (joined != null) {
            onSuccessCallback(joined, callback);
            return;
        }
        // A JSON error only prints its trace, so the request is still sent with whatever the
        // object holds.
        JSONObject extra = new JSONObject();
        try {
            extra.put("roomId", mEngine.getRoomId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SignalManager.getInstance().joinOtherRoom(otherRoomId, mEngine.mRoom.getRoomType(), "extra", extra.toString(),
                new IRongCoreRTCCallback.IRTCJoinRoomCallbackEx<Object[]>() {
                    @Override
                    public void onSuccess(List<RTCUser> rtcUsers, Object[] exParams) {
                        // The success is re-posted as a message to this state, so
                        // onJoinOtherRoomSuccess runs through handleMessage like every other
                        // command.
                        sendMessage(2071, otherRoomId, rtcUsers, exParams, callback);
                    }

                    @Override
                    public void onError(IRongCoreEnum.CoreErrorCode errorCode) {
                        // The core error code is turned into an RTCErrorCode by its integer value.
                        onFailedCallback(RTCErrorCode.valueOf(errorCode.getValue()), callback);
                    }
                });
    }

    /**
     * Builds the remote users in the server's order, skipping the local user and any user whose
     * extra data gives a non-empty profile; for users [me, a with such a profile, b] only b is
     * kept, and a null list yields a room with no users.
     */
    private void onJoinOtherRoomSuccess(String otherRoomId, List<RTCUser> users, Object[] exParams, IRCRTCResultDataCallback callback) {
        Map<String, RCRTCRemoteUser> remoteUsers = new LinkedHashMap<>();
        if (users != null) {
            for (RTCUser user : users) {
                Map<String, String> data = user.getData();
                if (TextUtils.equals(user.getUid(), mEngine.getUserId())
                        || (data != null && !TextUtils.isEmpty(RongRTCUtils.getUserProfile(data.get("extra"))))) {
                    continue;
                }
                remoteUsers.put(user.getUid(), RCRemoteUserImpl.parseRemoteUsers(user.getUid(), data == null ? null : data.get("uris")));
            }
        }
        // Slot 0 of exParams is the token and slot 1 the session id; a null or shorter array
        // leaves the missing value null.
        String token = exParams != null && exParams.length >= 1 ? (String) exParams[0] : null;
        String sessionId = exParams != null && exParams.length >= 2 ? (String) exParams[1] : null;
        RCOtherRoomImpl otherRoom = new RCOtherRoomImpl(otherRoomId, remoteUsers, sessionId, token);
        mMultiRoomManager.getBaseRoomElemet().put(otherRoom);
        onSuccessCallback(otherRoom, callback);
    }

    /**
     * Leaves another room: its subscriptions end, and with notifyFinished the PK with it ends for
     * both sides.
     */
    private void leaveOtherRoom(String otherRoomId, boolean notifyFinished, IRCRTCResultCallback callback) {
        // The PK entry is removed before the kick so it is gone even when no finish notice is
        // sent.
        PKInfo info = mMultiRoomManager.getRoomAttributesElement().remove(otherRoomId);
        kickFromOtherRooms(otherRoomId);
        // The finish notice goes out only when the caller asks for it and an entry existed; its
        // key is used both alone and as the single-item key array.
        if (notifyFinished && info != null) {
            SignalManager.getInstance().finishOtherRoom(otherRoomId, null, mEngine.getRoomId(), info.getKey(),
                    mEngine.getUserId(), new String[]{info.getKey()}, null);
        }
        // The leave message is always sent, and only its answer reaches the caller.
        SignalManager.getInstance().sendleaveOtherRoomMessage(otherRoomId, postResult(callback));
    }

    private void requestJoinOtherRoom(String otherRoomId, String otherUserId, int timeout, boolean autoMix, String sessionId,
                                      String extra, IRCRTCResultCallback callback) {
        // The invite JSON names both sides and the auto-mix flag, and putOpt leaves out extra
        // entirely when it is null.
        JSONObject inviteInfo = new JSONObject();
        try {
            inviteInfo.put("inviterRoomId", mEngine.getRoomId());
            inviteInfo.put("inviterUserId", mEngine.getUserId());
            inviteInfo.put("inviteeRoomId", otherRoomId);
            inviteInfo.put("inviteeUserId", otherUserId);
            inviteInfo.put("inviterUserAutoMix", autoMix);
            inviteInfo.putOpt("extra", extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The invite is recorded under the invitee user id with the session id and the send time
        // before the request goes out.
        mMultiRoomManager.getInviteMessageElement().put(otherUserId,
                new InviteMessageElement.InviteTimeoutStatistics(sessionId, System.currentTimeMillis()));
        SignalManager.getInstance().requestJoinOtherRoom(otherRoomId, otherUserId, mEngine.getRoomId(), timeout, sessionId,
                inviteInfo.toString(), postResult(callback));
    }

    /**
     * Answers an invitation; an accepted one is stored as the PK of both rooms under the session id.
     */
    private void responseJoinOtherRoom(String otherRoomId, String otherUserId, boolean accepted, boolean autoMix,
                                       String sessionId, InviteInfo info, String extra, IRCRTCResultCallback callback) {
        // The stored notice for this user is dropped whether the invite is accepted or refused.
        mMultiRoomManager.getInviteNotifyMessageElement().remove(otherUserId);
        if (accepted) {
            // The inner PKInfo takes the other user and room, the inviter's auto-mix flag from
            // info, info's invitee user id, the main room id and this side's autoMix, and its JSON
            // is stored in an outer PKInfo keyed by sessionId.
            mMultiRoomManager.getRoomAttributesElement().put(new PKInfo(sessionId, new PKInfo(otherUserId, otherRoomId,
                    info.getInviterUserAutoMix(), info.getInviteeUserId(), mEngine.getRoomId(), autoMix, sessionId).getJSON()));
        }
        // sessionId is passed twice, filling two separate parameters of the response call.
        SignalManager.getInstance().responseJoinOtherRoom(otherRoomId, otherUserId, accepted, extra, autoMix, mEngine.getRoomId(),
                info, sessionId, sessionId, postResult(callback));
    }

    /**
     * The signalling answer reaches the app on the callback thread.
     */
    private IRCRTCResultCallback postResult(final IRCRTCResultCallback callback) {
        return new IRCRTCResultCallback() {
            @Override
            public void onSuccess() {
                onSuccessCallback(callback);
            }

            @Override
            public void onFailed(RTCErrorCode errorCode) {
                onFailedCallback(errorCode, callback);
            }
        };
    }

    /**
     * Reads attributes of the room id given by the message rather than the main room, using
     * APIType.OUTER_DATA, and hands the map to the data callback.
     */
    private void getAttributes(RCAttributeType type, List<String> keys, final IRCRTCResultDataCallback<Map<String, String>> callback,
                               String roomId) {
        SignalManager.getInstance().getAttributes(roomId, type, keys, APIType.OUTER_DATA,
                new IRCRTCResultDataCallback<Map<String, String>>() {
                    @Override
                    public void onSuccess(Map<String, String> data) {
                        onSuccessCallback(data, callback);
                    }

                    @Override
                    public void onFailed(RTCErrorCode errorCode) {
                        onFailedCallback(errorCode, callback);
                    }
                });
    }

    /**
     * Subscription work is not done here; it is offered to the queue with the streams and the
     * callback as received.
     */
    private void subscribe(List<RCRTCInputStream> streams, Object callback) {
        getPubSubQueue().offer(3, streams, callback);
    }

    /**
     * Both lists and the callback go to the queue in one offer, so one queued task carries the
     * subscribe and unsubscribe change together.
     */
    private void subAndUnsubscribe(List<RCRTCInputStream> subscribeList, List<RCRTCInputStream> unsubscribeList,
                                   IRCRTCResultCallback callback) {
        getPubSubQueue().offer(6, subscribeList, unsubscribeList, callback);
    }

    /**
     * Only video input streams can switch; any other stream fails at once with
     * RongRTCCodeSubscribeNotExistResources.
     */
    private void switchStream(boolean isTiny, RCRTCInputStream stream, IRCRTCResultCallback callback) {
        if (!(stream instanceof RCRTCVideoInputStream)) {
            onFailedCallback(RTCErrorCode.RongRTCCodeSubscribeNotExistResources, callback);
            return;
        }
        ((RCRTCVideoInputStream) stream).setStreamType(isTiny ? RCRTCStreamType.TINY : RCRTCStreamType.NORMAL);
        // The new stream type is set on the stream before the queue offer is made, and the offer
        // carries the caller's callback.
        getPubSubQueue().offer(4, null, callback);
    }

    /**
     * Runs one subscription change on the pub/sub thread: the remote description is exchanged
     * for the new set of subscribed streams.
     */
    void exchangeSubscription(boolean needExchangeSDP, final List<IStreamResource> subscribed, final List<IStreamResource> unsubscribed,
                              final Object callback, final List<RCRTCInputStream> result) {
        // Stream states change only after a successful exchange; a failure leaves every state and
        // the room's subscribed set as they were.
        mEngine.mRTCCore.exchangeRemoteSDP(needExchangeSDP, getPublishedStreams(), subscribed, unsubscribed,
                new MediaCommonParams<ExchangeSDPDataResult>(mEngine.mRoom.getRoomId(), mEngine.mRoom.getRoomType(), mEngine.mRoom.getClientSessionId()) {
                    @Override
                    public void onSuccess(ExchangeSDPDataResult data) {
                        // Streams that were dropped go back to INIT.
                        for (IStreamResource stream : unsubscribed) {
                            ((RCInputStreamImpl) stream).setSubscribeState(RCRTCSubscribeState.INIT);
                        }
                        for (IStreamResource stream : subscribed) {
                            RCInputStreamImpl inputStream = (RCInputStreamImpl) stream;
                            // The TCP report is made only for streams not subscribed before, since
                            // the check runs before their state is set to SUBSCRIBED.
                            if (!inputStream.isSubscribed()) {
                                RongRtcStatMagr.instance.reportSubStreamUsingTCP(inputStream.getUserId(),
                                        inputStream.getStreamId(), inputStream.getMediaType());
                            }
                            inputStream.setSubscribeState(RCRTCSubscribeState.SUBSCRIBED);
                        }
                        if (!unsubscribed.isEmpty()) {
                            RongRtcStatMagr.instance.reportUnSubscribe(unsubscribed);
                        }
                        // The room's subscribed set is replaced by subscribed, so that list must
                        // hold the whole new set, not only the additions.
                        mEngine.mRoom.setSubscribedStreams(subscribed);
                        // A data callback receives result; any other callback is treated as a
                        // plain result callback.
                        if (callback instanceof IRCRTCResultDataCallback) {
                            onSuccessCallback(result, (IRCRTCResultDataCallback) callback);
                        } else {
                            onSuccessCallback((IRCRTCResultCallback) callback);
                        }
                    }

                    @Override
                    public void onFailed(RTCErrorCode errorCode) {
                        onFailedCallback(errorCode, (IRCRTCFailedCallback) callback);
                    }
                });
    }

    @Override
    public String getName() {
        return TAG;
    }
}
