// Stand-in for the IM library's RTC signalling client: both generations' RTC calls, answered by the in-memory IMServer.
// Navigation comes from System properties, never a fixed address: getVoIPInfo() names the media server of
// "rtc.mediaserver.url" (no RTC service, an empty answer, when unset), with "rtc.mediaserver.maxstreams",
// "rtc.detectormanager.url" and "rtc.logserver.url"; getNavJWT() is "rtc.nav.jwt", getNavPreferenceValue(key) is "rtc.nav.<key>" and
// the RTC server config is "rtc.server.config" (default "{}"). The RTC token of a user in a room is "<userId>@<roomId>".
package io.rong.imlib;

import android.os.RemoteException;

import cn.rongcloud.rtc.proto.RcRtcPbConfig.RCRTCPBConfigResponse;
import cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBJoinRequest;
import cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBJoinResponse;
import cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBKV;
import cn.rongcloud.rtc.proto.RcRtcPbJoinRoom.RCRTCPBUserInfo;
import cn.rongcloud.rtc.proto.RcRtcPbLiveAnswer.RCRTCPBLiveAnswer;
import cn.rongcloud.rtc.proto.RcRtcPbLiveCancel.RCRTCPBLiveCancel;
import cn.rongcloud.rtc.proto.RcRtcPbLiveHangup.RCRTCPBLiveHangup;
import cn.rongcloud.rtc.proto.RcRtcPbLiveInvite.RCRTCPBLiveInvite;
import cn.rongcloud.rtc.proto.RcRtcPbPullKv.RCRTCPBKVEntity;
import cn.rongcloud.rtc.proto.RcRtcPbPullKv.RCRTCPBPullKVRequest;
import cn.rongcloud.rtc.proto.RcRtcPbPullKv.RCRTCPBPullKVResponse;
import cn.rongcloud.rtc.proto.RcRtcPbQueryData.RCRTCPBQueryDataRequest;
import cn.rongcloud.rtc.proto.RcRtcPbQueryData.RCRTCPBQueryDataResponse;
import cn.rongcloud.rtc.proto.RcRtcPbQueryData.RCRTCPBQueryDataResponse.RCRTCPBQryDataMap;
import cn.rongcloud.rtc.proto.RcRtcPbSetData.RCRTCPBSetData;
import cn.rongcloud.rtc.proto.RcRtcPbSetUserResource.RCRTCPBSetUserResource;
import cn.rongcloud.rtc.proto.RcRtcPbSetUserResource.RCRTCPBValueInfo;
import cn.rongcloud.rtc.proto.RcRtcPbSetUserState.RCRTCPBSetUserState;
import cn.rongcloud.rtc.proto.RcRtcPbToken.RCRTCPBTokenResponse;
import cn.rongcloud.rtc.proto.RcRtcPbViewerJoinRoom.RCRTCPBViewerJoinRoomResponse;

import com.google.protobuf.InvalidProtocolBufferException;

import io.rong.common.RLog;
import io.rong.imlib.IRongCoreEnum.CoreErrorCode;
import io.rong.imlib.model.RTCUser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMLibRTCClient {

    private static final String TAG = "IMLibRTCClient";
    private static final int API_OUTER = 2;
    private static final IMLibRTCClient INSTANCE = new IMLibRTCClient();
    private static volatile RTCRoomActionListener roomActionListener;
    private volatile IRTCRoomEventListener roomEventListener;
    private volatile IRTCHeartbeatListener heartbeatListener;

    /** The older generation's view of its room: the member list after a (re)join. */
    public interface RTCRoomActionListener {
        void onJoining(String roomId);

        void onJoined(String roomId, List<RTCUser> users);

        void onExited(String roomId);

        void onError(String roomId, RongIMClient.ErrorCode errorCode);
    }

    public static IMLibRTCClient getInstance() {
        return INSTANCE;
    }

    public static void setRtcRoomActionListener(RTCRoomActionListener listener) {
        roomActionListener = listener;
    }

    // ---------------------------------------------------------------- navigation

    public String getVoIPInfo() {
        String mediaServer = System.getProperty("rtc.mediaserver.url", "");
        if (mediaServer.isEmpty()) {
            return "";
        }
        try {
            JSONObject engine = new JSONObject()
                    .put("engineType", 4)
                    .put("mediaServer", mediaServer)
                    .put("maxStreamCount", Integer.getInteger("rtc.mediaserver.maxstreams", 0));
            String detector = System.getProperty("rtc.detectormanager.url", "");
            if (!detector.isEmpty()) {
                engine.put("detectorManager", detector);
            }
            String logServer = System.getProperty("rtc.logserver.url", "");
            if (!logServer.isEmpty()) {
                engine.put("logServer", logServer);
            }
            return new JSONObject().put("callEngine", new JSONArray().put(engine)).toString();
        } catch (JSONException e) {
            return "";
        }
    }

    public String getNavJWT() {
        return System.getProperty("rtc.nav.jwt", "");
    }

    public String getNavPreferenceValue(String key) {
        return System.getProperty("rtc.nav." + key, "");
    }

    // ---------------------------------------------------------------- newer generation

    public void SetRTCRoomEventListener(IRTCRoomEventListener listener) {
        this.roomEventListener = listener;
    }

    public void SetRTCHeartbeatListener(IRTCHeartbeatListener listener) {
        this.heartbeatListener = listener;
    }

    /** Each room answers 0 while the user is in it. */
    public void SendRTCHeartbeat(String[] roomIds) {
        final IRTCHeartbeatListener listener = heartbeatListener;
        if (listener == null) {
            return;
        }
        String userId = userId();
        for (final String roomId : roomIds) {
            // The heartbeat result is worked out locally from room membership, where the library
            // sends the heartbeat to the server: 0 for a member or viewer, RC_NOT_IN_ROOM
            // otherwise, RC_NET_CHANNEL_INVALID while not connected.
            final int code = userId == null ? CoreErrorCode.RC_NET_CHANNEL_INVALID.code
                    : IMServer.isMember(roomId, userId) ? 0 : CoreErrorCode.RC_NOT_IN_ROOM.code;
            RongCoreClient.answer(() -> {
                try {
                    listener.OnRTCHeartbeat(code, roomId);
                } catch (RemoteException e) {
                    RLog.e(TAG, "heartbeat listener: " + e);
                }
            });
        }
    }

    /**
     * One signalling request, its protobuf decoded and answered with the matching response (an
     * empty answer where the caller reads none).
     */
    public void RTCSignaling(String roomId, String method, boolean flag, byte[] pb,
                             final IRongCoreCallback.ResultCallback<byte[]> callback) {
        // The flag argument is ignored in this stub; the library passes it on with the signalling
        // request to the server.
        String userId = userId();
        byte[] answer = null;
        CoreErrorCode error = CoreErrorCode.RC_NET_CHANNEL_INVALID;
        if (userId != null) {
            try {
                answer = handle(roomId, method, pb, userId);
                // Any null answer from handle becomes RC_NOT_IN_ROOM in this stub, whatever the
                // reason (for example cancelling an invite whose session is unknown), where the
                // server gives its own error code.
                error = CoreErrorCode.RC_NOT_IN_ROOM;
            } catch (InvalidProtocolBufferException | JSONException | IllegalArgumentException e) {
                RLog.e(TAG, method + ": " + e);
                error = CoreErrorCode.PARAMETER_ERROR;
            }
        }
        final byte[] result = answer;
        final CoreErrorCode failure = error;
        RongCoreClient.answer(() -> {
            if (result != null) {
                callback.onSuccess(result);
            } else {
                callback.onError(failure);
            }
        });
    }

    /** Null when the user may not do this in the room. */
    private byte[] handle(String roomId, String method, byte[] pb, String userId)
            throws InvalidProtocolBufferException, JSONException {
        switch (method) {
            case "rtcToken":
                return RCRTCPBTokenResponse.newBuilder().setToken(token(roomId, userId)).build().toByteArray();
            case "rtcRJoin_data": {
                RCRTCPBKV userData = RCRTCPBJoinRequest.parseFrom(pb).getUserData();
                String sessionId = IMServer.joinRoom(roomId, userId, userData.getKey(), userData.getValue());
                RCRTCPBJoinResponse.Builder response = RCRTCPBJoinResponse.newBuilder()
                        .setToken(token(roomId, userId)).setSessionId(sessionId);
                for (Map.Entry<String, String> entry : IMServer.queryData(roomId, userId, IMServer.TYPE_ROOM,
                        IMServer.API_INNER, Collections.<String>emptyList()).entrySet()) {
                    response.addRoomData(kv(entry.getKey(), entry.getValue()));
                }
                for (Map.Entry<String, Map<String, String>> member : IMServer.members(roomId).entrySet()) {
                    RCRTCPBUserInfo.Builder user = RCRTCPBUserInfo.newBuilder().setUserId(member.getKey());
                    for (Map.Entry<String, String> entry : member.getValue().entrySet()) {
                        user.addUserData(kv(entry.getKey(), entry.getValue()));
                    }
                    response.addUserData(user);
                }
                return response.build().toByteArray();
            }
            case "qrySpecRtcConf":
                return RCRTCPBConfigResponse.newBuilder().setConfig(config()).build().toByteArray();
            case "userSetData": {
                RCRTCPBSetUserResource request = RCRTCPBSetUserResource.parseFrom(pb);
                return done(IMServer.setUserResource(roomId, userId, map(request.getValueInfoList()),
                        map(request.getContentList()), request.getObjectName()));
            }
            case "rtcRExit":
            case "viewerExitR":
                return done(IMServer.exit(roomId, userId));
            case "rtcSetData": {
                RCRTCPBSetData request = RCRTCPBSetData.parseFrom(pb);
                return done(IMServer.setData(roomId, userId, request.getDataType(), request.getApiType(),
                        Collections.singletonMap(request.getKeys(), request.getValue()),
                        request.getObjectName(), request.getContent()));
            }
            case "rtcDelData": {
                RCRTCPBQueryDataRequest request = RCRTCPBQueryDataRequest.parseFrom(pb);
                return done(IMServer.deleteData(roomId, userId, request.getDataType(), request.getApiType(),
                        request.getKeysList(), request.getObjectName(), request.getContent()));
            }
            case "rtcQryData": {
                RCRTCPBQueryDataRequest request = RCRTCPBQueryDataRequest.parseFrom(pb);
                Map<String, String> data = IMServer.queryData(roomId, userId, request.getDataType(),
                        request.getApiType(), request.getKeysList());
                if (data == null) {
                    return null;
                }
                RCRTCPBQueryDataResponse.Builder response = RCRTCPBQueryDataResponse.newBuilder();
                for (Map.Entry<String, String> entry : data.entrySet()) {
                    response.addMap(RCRTCPBQryDataMap.newBuilder().setKey(entry.getKey()).setValue(entry.getValue()));
                }
                return response.build().toByteArray();
            }
            case "rtcInvite": {
                RCRTCPBLiveInvite request = RCRTCPBLiveInvite.parseFrom(pb);
                return done(IMServer.invite(roomId, userId, request.getInviteeRoomId(), request.getInviteeUserId(),
                        request.getTimeoutTime(), request.getInviteSessionId(), request.getInviteInfo()));
            }
            case "rtcCancelInvite": {
                RCRTCPBLiveCancel request = RCRTCPBLiveCancel.parseFrom(pb);
                return done(IMServer.cancelInvite(roomId, userId, request.getInviteeRoomId(),
                        request.getInviteeUserId(), request.getInviteSessionId(), request.getInviteInfo()));
            }
            case "rtcInviteAnswer": {
                RCRTCPBLiveAnswer request = RCRTCPBLiveAnswer.parseFrom(pb);
                return done(IMServer.answerInvite(roomId, userId, request.getInviterRoomId(), request.getInviterUserId(),
                        request.getInviteSessionId(), request.getAnswerCode(), request.getContent(),
                        request.getKey(), request.getValue()));
            }
            case "rtcEndInvite": {
                RCRTCPBLiveHangup request = RCRTCPBLiveHangup.parseFrom(pb);
                return done(IMServer.endInvite(roomId, userId, request.getOtherRoomId(), request.getInviteSessionId(),
                        request.getKeyList(), request.getContent()));
            }
            case "viewerJoinR":
                IMServer.viewerJoin(roomId, userId);
                return RCRTCPBViewerJoinRoomResponse.newBuilder().setToken(token(roomId, userId)).build().toByteArray();
            case "rtcPullKv": {
                RCRTCPBPullKVResponse.Builder response = RCRTCPBPullKVResponse.newBuilder();
                for (Map.Entry<String, String> entry : IMServer.pullKv(RCRTCPBPullKVRequest.parseFrom(pb).getRoomId()).entrySet()) {
                    response.addEntries(RCRTCPBKVEntity.newBuilder().setKey(entry.getKey()).setValue(entry.getValue()));
                }
                return response.build().toByteArray();
            }
            case "rtcUserState":
                return done(IMServer.setUserState(roomId, userId, RCRTCPBSetUserState.parseFrom(pb).getState()));
            case "rtcQryUserRoom":
                return utf8(IMServer.joinedRooms(json(pb).getString("userId")));
            case "rtcGenSummary":
            case "rtcQryAsr": {
                if (!IMServer.isMember(roomId, userId)) {
                    return null;
                }
                JSONObject request = json(pb);
                JSONArray parts = IMServer.taskTexts(roomId, request.getString("taskId"),
                        method.equals("rtcQryAsr") ? request.optString("destLang") : "",
                        request.getLong("startTime"), request.getLong("endTime"));
                if (parts == null) {
                    throw new IllegalArgumentException("unknown task " + request.getString("taskId"));
                }
                return utf8(parts);
            }
            default:
                // Unknown method names fail with PARAMETER_ERROR in this stub; the library
                // forwards any signalling method to the server and reports what the server
                // answers.
                throw new IllegalArgumentException("unknown signal " + method);
        }
    }

    // ---------------------------------------------------------------- older generation

    public void joinRTCRoomAndGetData(String roomId, int roomType, int liveType,
                                      final IRongCallback.IRTCJoinRoomCallbackEx<String[]> callback) {
        final String userId = userId();
        if (userId == null) {
            RongCoreClient.answer(() -> callback.onError(RongIMClient.ErrorCode.RC_NET_CHANNEL_INVALID));
            return;
        }
        // roomType and liveType are ignored here, where the library sends them to the server with
        // the join request.
        final String[] exParams = {token(roomId, userId), IMServer.joinRoom(roomId, userId, null, null)};
        final List<RTCUser> users = users(IMServer.members(roomId));
        RongCoreClient.answer(() -> callback.onSuccess(users, exParams));
    }

    /** The room's members with their data, as a join hands them over. */
    public void getRTCUsers(String roomId, final RongIMClient.ResultCallback<List<RTCUser>> callback) {
        final String userId = userId();
        final List<RTCUser> users = userId == null || !IMServer.isMember(roomId, userId) ? null
                : users(IMServer.members(roomId));
        RongCoreClient.answer(() -> {
            if (users != null) {
                callback.onSuccess(users);
            } else {
                callback.onError(userId == null ? RongIMClient.ErrorCode.RC_NET_CHANNEL_INVALID
                        : RongIMClient.ErrorCode.RC_NOT_IN_ROOM);
            }
        });
    }

    public void exitRTCRoom(String roomId, RongIMClient.OperationCallback callback) {
        String userId = userId();
        operation(callback, userId, userId != null && IMServer.exit(roomId, userId));
    }

    /**
     * roomType is ignored, and liveType is only appended to the fixed-form token; the library
     * requests the token from the server with both.
     */
    public void getRTCToken(String roomId, int roomType, int liveType, final RongIMClient.ResultCallback<String> callback) {
        final String userId = userId();
        RongCoreClient.answer(() -> {
            if (userId == null) {
                callback.onError(RongIMClient.ErrorCode.RC_NET_CHANNEL_INVALID);
            } else {
                callback.onSuccess(token(roomId, userId) + ";liveType=" + liveType);
            }
        });
    }

    /**
     * model, osVersion, timestamp and sdkVersion are ignored, and the callback's second argument
     * is always 0; the library sends these values to the server, which chooses the config.
     */
    public void getRTCConfig(String model, String osVersion, long timestamp, String sdkVersion,
                             final IRongCallback.IRTCConfigCallback callback) {
        final boolean connected = userId() != null;
        RongCoreClient.answer(() -> {
            if (connected) {
                callback.onSuccess(config(), 0);
            } else {
                callback.onError(RongIMClient.ErrorCode.RC_NET_CHANNEL_INVALID);
            }
        });
    }

    public void rtcPutInnerDatum(String roomId, int type, String key, String value, String objectName, String content,
                                 RongIMClient.OperationCallback callback) {
        String userId = userId();
        operation(callback, userId, userId != null && IMServer.setData(roomId, userId, type, IMServer.API_INNER,
                Collections.singletonMap(key, value), objectName, content));
    }

    public void rtcPutOuterDatum(String roomId, int type, String key, String value, String objectName, String content,
                                 RongIMClient.OperationCallback callback) {
        String userId = userId();
        operation(callback, userId, userId != null && IMServer.setData(roomId, userId, type, API_OUTER,
                Collections.singletonMap(key, value), objectName, content));
    }

    public void rtcDeleteOuterData(String roomId, int type, String[] keys, String objectName, String content,
                                   RongIMClient.OperationCallback callback) {
        String userId = userId();
        operation(callback, userId, userId != null && IMServer.deleteData(roomId, userId, type, API_OUTER,
                keys == null ? Collections.<String>emptyList() : Arrays.asList(keys), objectName, content));
    }

    public void rtcGetOuterData(String roomId, int type, String[] keys, final IRongCallback.IRtcIODataCallback callback) {
        final String userId = userId();
        final Map<String, String> data = userId == null ? null
                : IMServer.queryData(roomId, userId, type, API_OUTER, keys == null ? Collections.<String>emptyList() : Arrays.asList(keys));
        RongCoreClient.answer(() -> {
            if (data != null) {
                callback.onSuccess(data);
            } else {
                callback.onError(userId == null ? RongIMClient.ErrorCode.RC_NET_CHANNEL_INVALID
                        : RongIMClient.ErrorCode.RC_NOT_IN_ROOM);
            }
        });
    }

    public void sendRTCPing(String roomId, RongIMClient.OperationCallback callback) {
        String userId = userId();
        operation(callback, userId, userId != null && IMServer.isMember(roomId, userId));
    }

    public void setRTCUserState(String roomId, String state, RongIMClient.OperationCallback callback) {
        String userId = userId();
        operation(callback, userId, userId != null && IMServer.setUserState(roomId, userId, state));
    }

    /** After a reconnect: the older generation diffs its room against this list. */
    static void notifyJoined(final String roomId, Map<String, Map<String, String>> members) {
        final RTCRoomActionListener listener = roomActionListener;
        if (listener != null) {
            final List<RTCUser> users = users(members);
            RongCoreClient.post(() -> listener.onJoined(roomId, users));
        }
    }

    // ---------------------------------------------------------------- helpers

    /** The user id while connected, null otherwise. */
    private static String userId() {
        RongCoreClient client = RongCoreClient.getInstance();
        return client.getCurrentConnectionStatus() == IRongCoreListener.ConnectionStatusListener.ConnectionStatus.CONNECTED
                ? client.getCurrentUserId() : null;
    }

    private static void operation(final RongIMClient.OperationCallback callback, String userId, final boolean ok) {
        final RongIMClient.ErrorCode error = userId == null
                ? RongIMClient.ErrorCode.RC_NET_CHANNEL_INVALID : RongIMClient.ErrorCode.RC_NOT_IN_ROOM;
        if (callback == null) {
            return;
        }
        RongCoreClient.answer(() -> {
            if (ok) {
                callback.onSuccess();
            } else {
                callback.onError(error);
            }
        });
    }

    private static byte[] done(boolean ok) {
        return ok ? new byte[0] : null;
    }

    /** Requests that have no protobuf form travel as UTF-8 JSON, and so do their answers. */
    private static JSONObject json(byte[] pb) throws JSONException {
        return new JSONObject(new String(pb, StandardCharsets.UTF_8));
    }

    private static byte[] utf8(JSONArray answer) {
        return answer.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String token(String roomId, String userId) {
        return userId + "@" + roomId;
    }

    private static String config() {
        return System.getProperty("rtc.server.config", "{}");
    }

    private static RCRTCPBKV kv(String key, String value) {
        return RCRTCPBKV.newBuilder().setKey(key).setValue(value).build();
    }

    private static Map<String, String> map(List<RCRTCPBValueInfo> values) {
        Map<String, String> map = new LinkedHashMap<>();
        for (RCRTCPBValueInfo value : values) {
            map.put(value.getKey(), value.getValue());
        }
        return map;
    }

    private static List<RTCUser> users(Map<String, Map<String, String>> members) {
        List<RTCUser> users = new ArrayList<>();
        for (Map.Entry<String, Map<String, String>> member : members.entrySet()) {
            RTCUser user = new RTCUser();
            user.setUid(member.getKey());
            user.setData(member.getValue());
            users.add(user);
        }
        return users;
    }
}
