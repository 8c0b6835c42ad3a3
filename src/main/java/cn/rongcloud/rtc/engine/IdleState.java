/*
 * The engine's idle state: it handles state-machine messages by their `what` code while no room or
 * live stream is active, and it leaves the state in one of three ways. It joins a room as a
 * broadcaster through `joinRTCRoom` and moves to `mInRoomState`, or as an audience member through
 * `viewerJoinRoom` and moves to `mAudienceState`. A live URL subscription moves it to
 * `mObserverState`. Each asynchronous signalling or core callback reports back by posting a result
 * code (2001, 2002, 2080, 2081, 5001, 5002), so the follow-up work and the state change happen
 * inside `handleMessage`. `joinIng` blocks overlapping joins and queues overlapping live
 * subscriptions. Per-visit fields are reset in both `enter` and `exit`.
 */
package cn.rongcloud.rtc.engine;

import android.os.Message;
import android.text.TextUtils;

import cn.rongcloud.rtc.api.RCRTCOtherRoom;
import cn.rongcloud.rtc.api.RCRTCRemoteUser;
import cn.rongcloud.rtc.api.RCRTCRoom;
import cn.rongcloud.rtc.api.RCRTCRoomConfig;
import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.callback.RCRTCLiveCallback;
import cn.rongcloud.rtc.base.RCAttributeType;
import cn.rongcloud.rtc.base.RCRTCAVStreamType;
import cn.rongcloud.rtc.base.RCRTCLiveRole;
import cn.rongcloud.rtc.base.RCRTCParamsType;
import cn.rongcloud.rtc.base.RCRTCRoomType;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.center.RCEngineEventListenerWrapper;
import cn.rongcloud.rtc.center.RCLocalUserImpl;
import cn.rongcloud.rtc.center.RCRemoteUserImpl;
import cn.rongcloud.rtc.center.RCRoomImpl;
import cn.rongcloud.rtc.center.stream.RCOutputStreamImpl;
import cn.rongcloud.rtc.core.MediaConstraints;
import cn.rongcloud.rtc.engine.tools.HandleChatRoomKVTools;
import cn.rongcloud.rtc.engine.tools.MultiRoomManager;
import cn.rongcloud.rtc.module.RTCPingManager;
import cn.rongcloud.rtc.proxy.message.UnPublishResourceMessage;
import cn.rongcloud.rtc.proxy.message.messagebeans.MediaResourceInfo;
import cn.rongcloud.rtc.proxy.message.messagebeans.PKInfo;
import cn.rongcloud.rtc.signal.SignalManager;
import cn.rongcloud.rtc.stat.RongRtcStatMagr;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.ReportUtil;
import cn.rongcloud.rtc.utils.RongRTCUtils;
import cn.rongcloud.rtc.webrtc.RTCConnectionEvents;

import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.IRongCoreListener;
import io.rong.imlib.IRongCoreRTCCallback;
import io.rong.imlib.model.RTCUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 引擎闲置状态
 */
public class IdleState extends AbstractBaseState {
    private static final String TAG = "IdleState";
    private static final long JOIN_CHAT_ROOM_TIMEOUT = 30 * 1000;
    /**
     * True from the start of a join or live subscription until its result message is handled;
     * while set, another `joinRoom` fails with `JoinRepeatedRoom` and code 5000 is queued instead
     * of run.
     */
    private boolean joinIng;
    /**
     * Set by `initPeerConnection`; `subscribeLive` reads it so that retries within one visit reuse
     * the connection, while the join paths always initialise it again.
     */
    private boolean connection_Initialized;
    /**
     * Copies of subscribe requests (5000) that arrived while `joinIng` was set; on success they
     * are handed to the engine's deferred queue, and on failure the oldest one is retried.
     */
    private Queue<Message> deferSubLiveMessages = new LinkedList<>();
    /**
     * Set only on the audience path; it names the room for building the room object, and `unInit`
     * uses it to quit the viewer room if that join is still pending.
     */
    private String roomId; // 聊天室ID
    /**
     * Kept so that `handleIMChatRoomInfo` can read the room type after the asynchronous viewer
     * join returns.
     */
    private RCRTCRoomConfig roomConfig; // 进入房间配置
    /**
     * Remembered at subscribe time because the success message carries only the stream type and
     * callback, not the URL.
     */
    private String liveUrl;

    public IdleState(RTCEngineImpl engine) {
        super(engine);
    }

    @Override
    public void enter() {
        // Each visit starts clean, so a flag or queued request left from an earlier visit cannot
        // block or replay here.
        super.enter();
        liveUrl = null;
        joinIng = false;
        connection_Initialized = false;
        deferSubLiveMessages.clear();
        clearChatRoomData();
    }

    @Override
    protected boolean handleMessage(Message msg, MsgObjectWraper obj) {
        switch (msg.what) {
            // Join request; the wrapped data is ordered roomId, room config, result callback.
            case 2000:
                joinRoom(
                        (String) obj.getData(0),
                        (RCRTCRoomConfig) obj.getData(1),
                        (IRCRTCResultDataCallback) obj.getData(2));
                break;
            case 2001:
                onJoinRoomSuccess(
                        (String) obj.getData(0),
                        (RCRTCRoomType) obj.getData(1),
                        (List<RTCUser>) obj.getData(2),
                        (Object[]) obj.getData(3),
                        (IRCRTCResultDataCallback) obj.getData(4));
                break;
            // Broadcaster join failed; the caller's callback was already invoked in `joinRTCRoom`,
            // so only the guard is released.
            case 2002:
                joinIng = false;
                break;
            // These requests are not served while idle; they are deferred on the engine so that a
            // later state can handle them.
            case 2010:
            case 2060:
            case 2086:
            case 7000:
                mEngine.deferMessage(msg);
                break;
            case 2061:
                // Only the configured local bitrate is stored here; a null quality leaves the
                // config unchanged.
                RCRTCParamsType.AudioQuality audioQuality = (RCRTCParamsType.AudioQuality) obj.getData();
                if (audioQuality != null) {
                    mEngine.mConfig.audioBitrate.setLocalValue(audioQuality.getBitrate());
                }
                break;
            case 2062:
                MediaConstraints audioConstraints = (MediaConstraints) obj.getData();
                if (audioConstraints != null) {
                    // 未初始化 Native 先更新 AudioConfig
                    mEngine.mRTCCore.updateAudioConstraints(audioConstraints);
                }
                break;
            // Probe tests run straight on the core using the engine's user id; the callback is
            // passed through untouched.
            case 2066:
                mEngine.mRTCCore.startRTCProbeTest(mEngine.mUserId, (IRCRTCResultCallback) obj.getData());
                break;
            case 2067:
                mEngine.mRTCCore.stopRTCProbeTest((IRCRTCResultCallback) obj.getData());
                break;
            case 2080:
                Object[] viewerJoinRoomSuccessObjects = (Object[]) obj.getData(0);
                IRCRTCResultDataCallback viewerJoinRoomCallback = (IRCRTCResultDataCallback) obj.getData(1);
                onGetChatRoomKVSuccess(viewerJoinRoomSuccessObjects, viewerJoinRoomCallback);
                break;
            // Audience join failed; `roomId` is cleared as well, so a later `unInit` does not send
            // `viewerQuitRoom` for a room that was never joined.
            case 2081:
                joinIng = false;
                clearChatRoomData();
                break;
            case 5000:
                // The message is copied rather than stored, because the incoming `Message` object
                // may be reused once handling returns.
                if (joinIng) {
                    Message message = mEngine.obtainMessage();
                    message.copyFrom(msg);
                    deferSubLiveMessages.add(message);
                } else {
                    subscribeLive(
                            (String) obj.getData(0),
                            (RCRTCAVStreamType) obj.getData(1),
                            (RCRTCLiveCallback) obj.getData(2));
                }
                break;
            case 5001:
                onSubscribeLiveSuccess((RCRTCAVStreamType) obj.getData(0), (RCRTCLiveCallback) obj.getData(1));
                break;
            case 5002:
                onSubscribeLiveFailed();
                break;
            case 10000:
                unInit(msg);
                break;
            // Connection status change: `SIGN_OUT` reports `IM_LOGOUT`, and any other status
            // reports `OTHER_CLIENT_LOGIN`. The listener gets an empty room id because no room is
            // joined, and then the engine is uninitialised.
            case 1011:
                IRongCoreListener.ConnectionStatusListener.ConnectionStatus connectionStatus = (IRongCoreListener.ConnectionStatusListener.ConnectionStatus) obj.getData(0);
                RCRTCParamsType.RCRTCKickedReason kickedReason = RCRTCParamsType.RCRTCKickedReason.IM_LOGOUT;
                if (connectionStatus == IRongCoreListener.ConnectionStatusListener.ConnectionStatus.SIGN_OUT) {
                    ReportUtil.libError(ReportUtil.TAG.IMLOGOUT, "idleState");
                } else {
                    kickedReason = RCRTCParamsType.RCRTCKickedReason.OTHER_CLIENT_LOGIN;
                    ReportUtil.libError(ReportUtil.TAG.KICKEDBYOTHERCLIENT, "idleState");
                }
                RCEngineEventListenerWrapper listener = RTCEngineImpl.getInstance().getEngineEventListener();
                if (listener != null) {
                    listener.onKicked("", kickedReason);
                }
                unInit(msg);
                break;
            default:
                // Unhandled codes return false so that the caller can handle them some other way.
                return false;
        }
        return true;
    }

    private void subscribeLive(
            final String liveUrl,
            final RCRTCAVStreamType avStreamType,
            final RCRTCLiveCallback callBack) {
        ReportUtil.libTask(ReportUtil.TAG.ENGINESUBSCRIBELIVESTREAM,"liveUrl|mediaType|simulcast", liveUrl,avStreamType.getMediaType(),avStreamType.getSimulcast());

        // The guard is raised before validation, so even an empty URL holds further subscribes in
        // the queue until the 5002 failure is processed.
        joinIng = true;
        this.liveUrl = liveUrl;
        // An empty URL still posts 5002, so the same failure path (retry the next queued request
        // or disconnect) runs as for a core error.
        if (TextUtils.isEmpty(liveUrl)) {
            ReportUtil.libError(ReportUtil.TAG.ENGINESUBSCRIBELIVESTREAM, 2,
                    "code|desc", RTCErrorCode.RongRTCCodeParameterError.getValue(), "liveUrl is null !");
            sendMessage(5002);
            onFailedCallback(RTCErrorCode.RongRTCCodeParameterError, callBack);
            return;
        }

        if (!connection_Initialized) {
            initPeerConnection();
        }
        // Neither outcome acts directly; both post 5001 or 5002 so that the result is processed
        // inside `handleMessage`.
        mEngine.mRTCCore.subscribeLiveStream(liveUrl, avStreamType, new IRCRTCResultCallback() {
            @Override
            public void onFailed(RTCErrorCode errorCode) {
                ReportUtil.libError(ReportUtil.TAG.ENGINESUBSCRIBELIVESTREAM, "code|desc", errorCode.getValue(), errorCode.getReason());
                sendMessage(5002);
                onFailedCallback(errorCode, callBack);
            }

            @Override
            public void onSuccess() {
                ReportUtil.libRes(ReportUtil.TAG.ENGINESUBSCRIBELIVESTREAM, "code", 0);
                sendMessage(5001, avStreamType, callBack);
            }
        });
    }

    private void onSubscribeLiveSuccess(final RCRTCAVStreamType avStreamType,
                                        final RCRTCLiveCallback callback) {
        // The observer state gets the stream type, the URL stored at subscribe time and the
        // callback, so it can manage the subscribed stream after the transition.
        mEngine.mObserverState.setLiveParams(avStreamType, liveUrl, callback);
        if (callback != null) {
            postCallback(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess();
                }
            });
        }
        // Queued subscribe requests are re-deferred before the transition, so the observer state
        // receives them instead of this state.
        while (!deferSubLiveMessages.isEmpty()) {
            mEngine.deferMessage(deferSubLiveMessages.poll());
        }
        transitionTo(mEngine.mObserverState);
    }

    /**
     * The failed request's callback has already been told. With nothing queued the engine moves to
     * disconnecting; otherwise the oldest queued request is unwrapped and retried, and the guard
     * stays raised.
     */
    private void onSubscribeLiveFailed() {
        liveUrl = null;
        if (deferSubLiveMessages.isEmpty()) {
            transitionTo(mEngine.mDisConnectingState);
        } else {
            Message msg = deferSubLiveMessages.poll();
            MsgObjectWraper obj = new MsgObjectWraper(msg.obj);
            subscribeLive(
                    (String) obj.getData(0),
                    (RCRTCAVStreamType) obj.getData(1),
                    (RCRTCLiveCallback) obj.getData(2));
        }
    }

    private void initPeerConnection() {
        // Uses the signalling layer's maximum stream count for the new peer connection.
        mEngine.mRTCCore.initPeerConnection(mEngine.mUserId, SignalManager.getInstance().getMaxStreamCount(), new RTCConnectionEvents());
        connection_Initialized = true;
    }

    private void joinRoom(final String roomId, final RCRTCRoomConfig roomConfig, final IRCRTCResultDataCallback<RCRTCRoom> callBack) {
        // 是否是观众
        boolean isAudience = roomConfig.getRoomType() != RCRTCRoomType.MEETING && roomConfig.getLiveRole() == RCRTCLiveRole.AUDIENCE;
        ReportUtil.libTask(ReportUtil.TAG.JOINROOM,"roomId|uid|roomType|liveType|role",roomId, mEngine.getUserId(),roomConfig.getRoomType().getRoomType(), roomConfig.getRoomType().getMediaType(), roomConfig.getLiveRole().getType());
        // A second join while one is in flight fails immediately, and the first join's state is
        // left untouched.
        if (joinIng) {
            ReportUtil.libErrorW(ReportUtil.TAG.JOINROOM, RTCErrorCode.RongRTCCodeJoinRepeatedRoom, "roomId", roomId);
            onFailedCallback(RTCErrorCode.RongRTCCodeJoinRepeatedRoom, callBack);
            return;
        }
        joinIng = true;
        // Stored for both paths, but read only by the audience path once its callback returns.
        this.roomConfig = roomConfig;
        ReportUtil.libStatus(ReportUtil.TAG.RTCCONFIG, "config", mEngine.mConfig.formatLogString());

        if (isAudience) {
            viewerJoinRoom(roomId, roomConfig.getRoomType(), callBack);
        } else {
            joinRTCRoom(roomId, roomConfig, callBack);
        }
    }

    private void viewerJoinRoom(String roomId, RCRTCRoomType roomType, final IRCRTCResultDataCallback<RCRTCRoom> callBack) {
        this.roomId = roomId;
        // On success the data is [token, chat-room KV map] and is forwarded as 2080; failure posts
        // 2081 to reset state and then reports the error.
        SignalManager.getInstance().viewerJoinRoom(roomId, roomType, new IRCRTCResultDataCallback<Object[]>() {
            @Override
            public void onSuccess(Object[] data) {
                sendMessage(2080, data, callBack);
            }

            @Override
            public void onFailed(RTCErrorCode errorCode) {
                sendMessage(2081, errorCode, callBack);
                onFailedCallback(RTCErrorCode.valueOf(errorCode.getValue()), callBack);
            }
        });
    }

    private void clearChatRoomData() {
        roomId = null;
        roomConfig = null;
    }

    /**
     * Invoked from message 2080 with objects[0] as the RTC token and objects[1] as the chat-room
     * KV map.
     */
    public void onGetChatRoomKVSuccess(Object[] objects, IRCRTCResultDataCallback<RCRTCOtherRoom> callback) {
        // The guard may already be lowered, for instance after a failure message; in that case the
        // late result is dropped and no callback fires.
        if (!joinIng) {
            // 已经取消
            FinLog.e(TAG, "onGetChatRoomKVSuccess: joinIng is false");
            return;
        }
        joinIng = false;
        String token = (String) objects[0];
        Map<String, String> data = (Map<String, String>) objects[1];

        // The room must be built before the peer connection and statistics start, and before the
        // success callback reads `mEngine.mRoom`.
        handleIMChatRoomInfo(data, token);
        // 初始化session
        initPeerConnection();
        RongRtcStatMagr.instance.start(roomId, RCRTCLiveRole.AUDIENCE);

        transitionTo(mEngine.mAudienceState);
        onSuccessCallback(mEngine.mRoom, callback);

        // `roomId` and `roomConfig` are only needed while the join is pending, so they are dropped
        // once it completes.
        clearChatRoomData();
    }

    private void handleIMChatRoomInfo(Map<String, String> data, String token) {
        RCLocalUserImpl localUser = new RCLocalUserImpl(mEngine.mUserId, null);

        Map<String, RCRTCRemoteUser> remoteUsers = new LinkedHashMap<>();
        RCRTCRemoteUser mcuUser = null;
        // Remote users come only from the anchor list, a JSON array of user ids kept in insertion
        // order. If parsing throws partway, the users parsed so far are kept and the resource keys
        // are still scanned.
        if (!TextUtils.isEmpty(data.get("RC_ANCHOR_LIST"))) {
            try {
                JSONArray jsonArray = new JSONArray(data.get("RC_ANCHOR_LIST"));
                for (int i = 0; i < jsonArray.length(); i++) {
                    String userId = jsonArray.getString(i);
                    remoteUsers.put(userId, new RCRemoteUserImpl(userId, ""));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Resource keys look like "RC_RES_<userId>"; for example, "RC_RES_u1" updates user
            // "u1". Keys with empty values or for users not in the anchor list are skipped.
            for (Map.Entry<String, String> entry : data.entrySet()) {
                if (TextUtils.isEmpty(entry.getValue())
                        || !entry.getKey().startsWith("RC_RES_")) {
                    continue;
                }
                String userId = entry.getKey().substring("RC_RES_".length());
                RCRTCRemoteUser user = remoteUsers.get(userId);
                if (user == null) {
                    continue;
                }
                try {
                    HandleChatRoomKVTools.updateRemoteUserRes((RCRemoteUserImpl) user, entry.getValue(), null);
                    // Only the first anchor whose resources are processed supplies the virtual
                    // live user; later entries update resources but cannot replace it.
                    if (mcuUser == null) {
                        mcuUser = HandleChatRoomKVTools.updateLiveStreams(null, entry.getValue(), roomId, roomConfig.getRoomType(), null).first;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // A missing session id becomes an empty string rather than null.
        String sessionId = "";
        if (data.containsKey("RC_RTC_SESSIONID")) {
            sessionId = data.get("RC_RTC_SESSIONID");
        }
        RCRTCRoomType roomType = roomConfig.getRoomType();
        // An audience room is built without a ping manager or other-room list, unlike the
        // broadcaster room in `createRCRoom`.
        RCRoomImpl room = new RCRoomImpl(roomId, roomType, localUser, remoteUsers,
                sessionId, token, null, mEngine.mCallbackHandler, null);
        if (data.containsKey("RC_CDN")) {
            // The CDN entry is removed from the map as it is read, and applied together with the
            // virtual live user found above (which may be null).
            String json_cdn = data.remove("RC_CDN");
            HandleChatRoomKVTools.updateCDNStream(room, mcuUser, json_cdn, roomId, roomType, null);
        }
        FinLog.d(TAG, "setVirtualLiveUser: " + mcuUser);
        room.setVirtualLiveUser(mcuUser);
        mEngine.mRoom = room;
        SignalManager.getInstance().setRtcToken(mEngine.mRoom.getRtcToken());
    }

    private void joinRTCRoom(final String roomId, final RCRTCRoomConfig roomConfig, final IRCRTCResultDataCallback<RCRTCRoom> callBack) {
        // On success the user list and extra parameters are forwarded as 2001; on error the core
        // code is mapped to an `RTCErrorCode`, 2002 releases the guard, and the caller is
        // notified.
        SignalManager.getInstance().joinRoom(roomId,
                roomConfig.getRoomType(),
                false,
                new IRongCoreRTCCallback.IRTCJoinRoomCallbackEx<Object[]>() {
                    @Override
                    public void onSuccess(List<RTCUser> rtcUsers, Object[] exarams) {
                        ReportUtil.libRes(ReportUtil.TAG.JOINROOM,roomId);
                        sendMessage(2001, roomId, roomConfig.getRoomType(), rtcUsers, exarams, callBack);
                    }

                    @Override
                    public void onError(IRongCoreEnum.CoreErrorCode errorCode) {
                        RTCErrorCode code = RTCErrorCode.valueOf(errorCode.getValue());
                        ReportUtil.libErrorW(ReportUtil.TAG.JOINROOM, code, "roomId", roomId);
                        sendMessage(2002);
                        onFailedCallback(code, callBack);
                    }
                });
    }

    /**
     * The room is built and published on the engine first, then the peer connection and
     * broadcaster statistics start, then the state changes. The callback fires last, so it sees a
     * ready room.
     */
    private void onJoinRoomSuccess(final String roomId, final RCRTCRoomType roomType,
                                   final List<RTCUser> list, Object[] exParams,
                                   final IRCRTCResultDataCallback<RCRTCRoom> callback) {
        handleRoomInfo(roomId, roomType, list, exParams);
        SignalManager.getInstance().setRtcToken(mEngine.mRoom.getRtcToken());
        // 初始化session
        initPeerConnection();
        RongRtcStatMagr.instance.start(roomId, RCRTCLiveRole.BROADCASTER);
        transitionTo(mEngine.mInRoomState);

        onSuccessCallback(mEngine.mRoom, callback);
    }

    private void handleRoomInfo(String roomId, RCRTCRoomType roomType, final List<RTCUser> list, Object[] exParams) {
        RCRoomImpl rcRoom = createRCRoom(roomId, roomType, list, exParams);
        mEngine.mRoom = rcRoom;
        SignalManager.getInstance().setRtcToken(rcRoom.getRtcToken());
    }

    /**
     * Builds the broadcaster's room from the join result and registers its multi-room manager with
     * the in-room state as a side effect.
     */
    private RCRoomImpl createRCRoom(final String roomId,
                                    final RCRTCRoomType roomType,
                                    final List<RTCUser> list,
                                    Object[] exParams) {
        RCLocalUserImpl localUser = new RCLocalUserImpl(mEngine.mUserId, null);
        String sessionId = null;
        String rtcToken = null;
        Map<String, RCRTCRemoteUser> remoteUsers = new LinkedHashMap<>();
        List<RCOutputStreamImpl> oldStreams = null;
        // Extra parameters are positional: [0] RTC token, [1] session id, [2] room KV map. For
        // example, an array of length 2 yields a token and a session id with no KV, so "KV not
        // found." is logged.
        if (exParams.length >= 1) {
            rtcToken = (String) exParams[0];
        }
        if (exParams.length >= 2) {
            sessionId = (String) exParams[1];
        }
        HashMap<String, String> roomData = null;
        if (exParams.length >= 3 && exParams[2] != null) {
            roomData = (HashMap<String, String>) exParams[2];
        }
        ArrayList<String> otherRoomIdList = null;
        if (!RongRTCUtils.isEmpty(list)) {
            FinLog.d(TAG, "RTCUser size : " + list.size());
            String extra = null;
            String sourceRoomId = null;
            for (RTCUser user : list) {
                String id = user.getUid();
                FinLog.v(TAG, "uid = " + id);
                Map<String, String> data = user.getData();
                String uris = null;
                if (data != null) {
                    uris = data.get("uris");
                    extra = data.get("extra");
                    sourceRoomId = RongRTCUtils.getUserProfile(extra);
                    // A user whose profile names a source room is recorded only as another room's
                    // id and never becomes a remote user of this room.
                    if (!TextUtils.isEmpty(sourceRoomId)) {
                        if (otherRoomIdList == null) {
                            otherRoomIdList = new ArrayList<>();
                        }
                        otherRoomIdList.add(sourceRoomId);
                        continue;
                    }
                }
                FinLog.v(TAG, "uris = " + uris + " , extra : " + extra);
                // The local user's own entry lists streams left published from an earlier session;
                // they are collected so they can be unpublished.
                if (localUser.getUserId().equals(id)) {
                    // 本地用户
                    oldStreams = RCOutputStreamImpl.parseOutputStreams(id, uris);
                } else {
                    // 远端用户
                    RCRemoteUserImpl rcRemoteUser = RCRemoteUserImpl.parseRemoteUsers(id, uris);
                    remoteUsers.put(id, rcRemoteUser);
                }
            }
        }
        sendUnpublishedCmd(oldStreams, roomId);

        // The ping manager is shared by the room and its multi-room manager.
        RTCPingManager rtcPingManager = new RTCPingManager(roomId, mEngine.mContext, mEngine.mConfig.isAutoReconnect());
        FinLog.d(TAG, "JoinMainRoomSuccess->roomId : " + roomId + " , sessionId :" + sessionId);
        RCRoomImpl impl = new RCRoomImpl(roomId,
                roomType,
                localUser,
                remoteUsers,
                sessionId,
                rtcToken,
                rtcPingManager,
                mEngine.mCallbackHandler, otherRoomIdList);
        MultiRoomManager multiRoomManager = new MultiRoomManager(impl, rtcPingManager);

        //处理各房间信息
        if (roomData != null && roomData.size() > 0) {
            PKInfo info = null;
            String tmpKey = "";
            for (Map.Entry<String, String> entry : roomData.entrySet()) {
                tmpKey = entry.getKey();
                // The "cdn_uris" key carries CDN resource info; every other key is parsed as PK
                // data and kept only when this room is its inviter or invitee.
                if (TextUtils.equals(tmpKey, "cdn_uris")) {
                    impl.setCDNResourceInfo(setCDNResourceInfo(entry.getValue()));
                } else {
                    info = new PKInfo(tmpKey, entry.getValue());
                    if (TextUtils.equals(info.getInviteeRoomId(), roomId) || TextUtils.equals(info.getInviterRoomId(), roomId)) {
                        multiRoomManager.getRoomAttributesElement().put(info);
                    } else {
                        FinLog.w(TAG, "Not part of the PK list. key :" + tmpKey);
                    }
                }
            }
        } else {
            FinLog.w(TAG, "KV not found.");
        }

        // The in-room state receives the manager before the room is returned, so it is in place
        // when the transition to `mInRoomState` happens.
        mEngine.mInRoomState.setMultiRoomManager(multiRoomManager);
        return impl;
    }

    /**
     * With a null or empty list nothing is sent. Otherwise the user's "uris" attribute is set to
     * an empty JSON array and an unpublish message listing every stale stream is attached.
     */
    private void sendUnpublishedCmd(List<RCOutputStreamImpl> oldStreams, String roomId) {
        if (RongRTCUtils.isEmpty(oldStreams)) {
            return;
        }
        List<MediaResourceInfo> unPublishResourceList = new ArrayList<>();
        for (RCOutputStreamImpl localStream : oldStreams) {
            unPublishResourceList.add(new MediaResourceInfo(localStream));
        }
        SignalManager.getInstance().rtcPutInnerData(roomId, RCAttributeType.USER, "uris", "[]",
                new UnPublishResourceMessage(unPublishResourceList), null);
    }

    private void unInit(Message msg) {
        // `roomId` is set only while an audience join is pending, so `viewerQuitRoom` is sent only
        // to cancel that join.
        if (!TextUtils.isEmpty(roomId)) {
            SignalManager.getInstance().viewerQuitRoom(roomId, null);
        }
        mEngine.unInitFaceBeautyPlugin();
        mEngine.unInitVoiceBeautyPlugin();
        // Deferred messages are cleared before the uninit message is deferred; in the other order
        // the uninit message itself would be wiped, and the disconnecting state would never
        // receive it.
        mEngine.clearDeferredMessage();
        mEngine.deferMessage(msg);
        transitionTo(mEngine.mDisConnectingState);
    }

    @Override
    public void exit() {
        super.exit();
        // Leaving by any path also drops the pending-join flag, the URL and the chat-room data, so
        // none of them carries over to the next visit.
        joinIng = false;
        liveUrl = null;
        clearChatRoomData();
    }

    @Override
    public String getName() {
        return TAG;
    }
}
