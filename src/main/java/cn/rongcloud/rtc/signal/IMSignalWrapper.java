/*
 * Wraps the RTC signaling calls of IMLibRTCClient in typed methods for tokens, room join and
 * leave, room and user data, cross-room invitations, live viewers and user state. Nearly every
 * request method follows one pattern. It builds a protobuf message and serializes it inside try.
 * It runs protocolIllegalStateException in finally, so a null or empty buffer fails the callback
 * with a parameter error. It then calls RTCSignaling with one of the signaling name constants and
 * translates the reply. Replies are parsed with mergeFrom, and a parse failure goes through
 * invalidProtocolException, while core error codes become RTCErrorCode by numeric value. The class
 * keeps no instance state.
 */
package cn.rongcloud.rtc.signal;

import android.text.TextUtils;
import android.util.Pair;

import cn.rongcloud.rtc.api.callback.IRCRTCFailedCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.base.AsyncResult;
import cn.rongcloud.rtc.base.RCAttributeType;
import cn.rongcloud.rtc.base.RCRTCRoomType;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.proto.APIType;
import cn.rongcloud.rtc.proto.RcRtcPbConfig.RCRTCPBConfigRequest;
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
import cn.rongcloud.rtc.proto.RcRtcPbQuitRoom.RCRTCPBQuitRoom;
import cn.rongcloud.rtc.proto.RcRtcPbSetData.RCRTCPBSetData;
import cn.rongcloud.rtc.proto.RcRtcPbSetUserResource.RCRTCPBSetUserResource;
import cn.rongcloud.rtc.proto.RcRtcPbSetUserResource.RCRTCPBValueInfo;
import cn.rongcloud.rtc.proto.RcRtcPbSetUserState.RCRTCPBSetUserState;
import cn.rongcloud.rtc.proto.RcRtcPbToken.RCRTCPBTokenRequest;
import cn.rongcloud.rtc.proto.RcRtcPbToken.RCRTCPBTokenResponse;
import cn.rongcloud.rtc.proto.RcRtcPbViewerJoinRoom.RCRTCPBBroadcastType;
import cn.rongcloud.rtc.proto.RcRtcPbViewerJoinRoom.RCRTCPBRoomType;
import cn.rongcloud.rtc.proto.RcRtcPbViewerJoinRoom.RCRTCPBViewerJoinRoomRequest;
import cn.rongcloud.rtc.proto.RcRtcPbViewerJoinRoom.RCRTCPBViewerJoinRoomResponse;
import com.google.protobuf.InvalidProtocolBufferException;
import cn.rongcloud.rtc.proxy.message.messagebeans.InviteInfo;
import cn.rongcloud.rtc.proxy.message.messagebeans.PKInfo;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.ReportUtil;
import cn.rongcloud.rtc.utils.RongRTCUtils;

import io.rong.imlib.IMLibRTCClient;
import io.rong.imlib.IRTCRoomEventListener;
import io.rong.imlib.IRongCoreCallback;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.IRongCoreRTCCallback;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongCoreClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.RTCStatusDate;
import io.rong.imlib.model.RTCUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMSignalWrapper {

    /**
     * Log tag used by the FinLog calls in leaveRoom; the other methods report through ReportUtil
     * tags instead.
     */
    private static final String TAG = "IMSignalWrapper";
    // stays null when a request fails to serialize, protocolIllegalStateException then rejects it
    private static final byte[] EMPTY_ELEMENT_DATA = null;
    /**
     * Signaling names passed as the second argument of RTCSignaling and echoed in protocol error
     * reports; each of these sixteen names is used by exactly one request method below.
     */
    private static final String RTC_TOKEN = "rtcToken";
    private static final String RTC_SET_DATA = "rtcSetData";
    private static final String RTC_JOIN_DATA = "rtcRJoin_data";
    private static final String QRY_SPEC_RTC_CONF = "qrySpecRtcConf";
    private static final String USER_SET_DATA = "userSetData";
    private static final String RTC_EXIT = "rtcRExit";
    private static final String RTC_DEL_DATA = "rtcDelData";
    private static final String RTC_QRY_DATA = "rtcQryData";
    private static final String RTC_INVITE = "rtcInvite";
    private static final String RTC_CANCEL_INVITE = "rtcCancelInvite";
    private static final String RTC_INVITE_ANSWER = "rtcInviteAnswer";
    private static final String RTC_END_INVITE = "rtcEndInvite";
    private static final String VIEWER_JOIN = "viewerJoinR";
    private static final String RTC_PULL_KV = "rtcPullKv";
    private static final String VIEWER_EXIT = "viewerExitR";
    private static final String RTC_USER_STATE = "rtcUserState";

    /**
     * 处理同步获取Token操作
     *
     * @param roomId    房间ID
     * @param roomType  房间类型
     * @param mediaType 音视频类型
     * @return
     */
    public AsyncResult<String> syncGetRTCToken(String roomId, int roomType, int mediaType) {
        // The start of the request is logged first; report keys are pipe-separated names that
        // match the following values in order.
        ReportUtil.libTask(ReportUtil.TAG.GETRTCTOKEN, "roomId|roomType|mediaType", roomId, roomType, mediaType);
        // The holder is bound to the calling thread; one of the two callbacks below fills it
        // through setAndNotify, and waitForGetResult reads it back as this method's return value.
        final AsyncResult.TemporaryResult<String> res = AsyncResult.create(Thread.currentThread());
        getToken(roomId, roomType, mediaType, new IRCRTCResultDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                ReportUtil.libRes(ReportUtil.TAG.GETRTCTOKEN, "code|token", 0, data);
                res.setAndNotify(data);
            }

            @Override
            public void onFailed(RTCErrorCode errorCode) {
                ReportUtil.libError(ReportUtil.TAG.GETRTCTOKEN, "code|desc", errorCode.getValue(), errorCode.getReason());
                // The stored error is an RTCErrorCode looked up again from its numeric value, not
                // the instance the callback received.
                res.setAndNotify(RTCErrorCode.valueOf(errorCode.getValue()));
            }
        });
        return res.waitForGetResult();
    }

    /**
     * 获取自己的音视频token.
     *
     * @param roomType 房间类型
     * @param liveType 音视频类型
     * @param callback 回调函数.
     */
    private void getToken(String roomId, int roomType, int liveType, final IRCRTCResultDataCallback<String> callback) {
        // Starts as EMPTY_ELEMENT_DATA, so when building or serializing throws, the finally check
        // sees no buffer and reports RongRTCCodeParameterError instead of sending.
        byte[] pbBuffer = EMPTY_ELEMENT_DATA;
        try {
            RCRTCPBTokenRequest tokenRequest = RCRTCPBTokenRequest.newBuilder()
                    .setRoomType(roomType)
                    .setLiveType(liveType)
                    .build();
            pbBuffer = tokenRequest.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Placed in finally so the buffer is checked on both the normal and the exception
            // path; on true the callback has already been failed and RTCSignaling is never
            // reached.
            if (protocolIllegalStateException(roomId, RTC_TOKEN, pbBuffer, callback)) {
                return;
            }
        }
        // The room id addresses the signal and also appears in error reports; the reply bytes are
        // expected to be a serialized RCRTCPBTokenResponse.
        IMLibRTCClient.getInstance().RTCSignaling(roomId, RTC_TOKEN, true, pbBuffer, new IRongCoreCallback.ResultCallback<byte[]>() {
            @Override
            public void onSuccess(byte[] bytes) {
                try {
                    // A reply that does not parse as a token response ends in
                    // InvalidProtocolMessageError through invalidProtocolException, never in a
                    // partial token.
                    RCRTCPBTokenResponse tokenResponse = RCRTCPBTokenResponse.newBuilder().mergeFrom(bytes).build();
                    String token = tokenResponse.getToken();
                    if (callback != null) {
                        callback.onSuccess(token);
                    }
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                    invalidProtocolException(roomId, RTC_TOKEN, e.getMessage(), callback);
                }
            }

            @Override
            public void onError(IRongCoreEnum.CoreErrorCode e) {
                if (callback != null) {
                    // Core errors are mapped to RTCErrorCode by numeric value, the same
                    // translation used by every other request here.
                    callback.onFailed(RTCErrorCode.valueOf(e.getValue()));
                }
            }
        });
    }

    /**
     * 设置内部数据
     *
     * @param roomId   房间ID
     * @param dataType 数据类型
     * @param key      KEY
     * @param value    VALUE
     * @param callback 回调函数
     */
    public void rtcPutInnerData(String roomId,
                                int dataType,
                                String key,
                                String value,
                                MessageContent message,
                                final IRCRTCResultCallback callback) {
        // Inner data differs from setAttributeValue only in the API type handed to rtcSetData:
        // INNER_DATA here, OUTER_DATA there, with dataType forwarded as a raw int.
        rtcSetData(roomId, dataType, APIType.INNER_DATA,
                key, value, message, callback);
    }

    /**
     * 环境信息
     *
     * @return VOIP环境信息
     */
    public String getVoIPInfo() {
        // Passed through unchanged from IMLibRTCClient.
        return IMLibRTCClient.getInstance().getVoIPInfo();
    }

    public void joinRoom(String roomId,
                         RCRTCRoomType roomType,
                         boolean isReJoin,
                         final IRongCoreRTCCallback.IRTCJoinRoomCallbackEx<Object[]> callBack) {
        // The start report records the current user id alongside the room type and media type
        // taken from RCRTCRoomType.
        ReportUtil.libTask(ReportUtil.TAG.JOINRTCROOMANDGETDATA, "roomId|uid|roomType|liveType", roomId, RongCoreClient.getInstance().getCurrentUserId(), roomType.getRoomType(), roomType.getMediaType());
        // An empty key and value produce a join request whose single user-data pair carries empty
        // strings; joinOtherRoom sends real values through the same joinRTCRoom path.
        joinRTCRoom(roomId, roomType, "", "", new IRongCoreRTCCallback.IRTCJoinRoomCallbackEx<Object[]>() {
            @Override
            public void onSuccess(List<RTCUser> rtcUsers, Object[] exParams) {
                ReportUtil.libRes(ReportUtil.TAG.JOINRTCROOMANDGETDATA, "roomId|code", roomId, 0);
                if (callBack != null) {
                    callBack.onSuccess(rtcUsers, exParams);
                }
            }

            @Override
            public void onError(IRongCoreEnum.CoreErrorCode errorCode) {
                ReportUtil.libError(ReportUtil.TAG.JOINRTCROOMANDGETDATA, "roomId|code|desc", roomId, errorCode.getValue(), errorCode.getMessage());
                if (callBack != null) {
                    // The error is rebuilt from its numeric value before being forwarded, so the
                    // caller receives a CoreErrorCode looked up by code.
                    callBack.onError(IRongCoreEnum.CoreErrorCode.valueOf(errorCode.getValue()));
                }
            }
        });
    }

    /**
     * 加入房间
     *
     * @param roomId   房间ID
     * @param roomType 房间类型
     * @param key      用户数据的key
     * @param value    用户数据
     * @param callBack 结果回调
     */
    private void joinRTCRoom(String roomId,
                             RCRTCRoomType roomType,
                             String key,
                             String value,
                             final IRongCoreRTCCallback.IRTCJoinRoomCallbackEx<Object[]> callBack) {
        byte[] pbBuffer = EMPTY_ELEMENT_DATA;
        try {
            // Protobuf string setters throw on null, so a null key or value throws here, the catch
            // swallows it, and the finally check fails the join with a parameter error.
            RCRTCPBKV join_rtcKV = RCRTCPBKV.newBuilder()
                    .setKey(key)
                    .setValue(value)
                    .build();
            // The join request carries room type and media type from RCRTCRoomType, the single
            // key/value pair as user data, and syncData set to true only when getRoomType()
            // returns 2.
            RCRTCPBJoinRequest joinRequest = RCRTCPBJoinRequest.newBuilder()
                    .setRoomType(roomType.getRoomType())
                    .setLiveType(roomType.getMediaType())
                    .setUserData(join_rtcKV)
                    .setSyncData(roomType.getRoomType() == 2)
                    .build();
            pbBuffer = joinRequest.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // protocolIllegalStateException takes an IRCRTCFailedCallback, so this adapter turns
            // its RTCErrorCode into a CoreErrorCode by numeric value for the join callback.
            if (protocolIllegalStateException(roomId, RTC_JOIN_DATA, pbBuffer, new IRCRTCFailedCallback() {
                @Override
                public void onFailed(RTCErrorCode errorCode) {
                    if (callBack != null) {
                        callBack.onError(IRongCoreEnum.CoreErrorCode.valueOf(errorCode.getValue()));
                    }
                }
            })) {
                return;
            }
        }
        // The reply is expected to be a serialized RCRTCPBJoinResponse; it is passed through a
        // SyncCallback, where most other requests use ResultCallback.
        IMLibRTCClient.getInstance().RTCSignaling(roomId, RTC_JOIN_DATA, true, pbBuffer, new IRongCoreCallback.SyncCallback<byte[]>() {
            @Override
            public void onSuccess(byte[] bytes) {
                try {
                    RCRTCPBJoinResponse joinResponse = RCRTCPBJoinResponse.newBuilder().mergeFrom(bytes).build();
                    // exParams is positional but compact: token, session id and room-data map are
                    // appended only when present, so indexes shift. Example: with an empty token,
                    // session id "s1" and two room entries, exParams is ["s1", map] and index 0
                    // holds the session id.
                    List<Object> exParams = new ArrayList<>(3);
                    String token = joinResponse.getToken();
                    String sessionId = joinResponse.getSessionId();
                    Map<String, String> roomDataMap = null;
                    // roomDataMap stays null when the response has no room data; a key repeated in
                    // the room data keeps its last value.
                    if (joinResponse.getRoomDataList().size() > 0) {
                        roomDataMap = new HashMap<>();
                        for (RCRTCPBKV roomData : joinResponse.getRoomDataList()) {
                            roomDataMap.put(roomData.getKey(), roomData.getValue());
                        }
                    }
                    if (!TextUtils.isEmpty(token)) {
                        exParams.add(token);
                    }
                    if (!TextUtils.isEmpty(sessionId)) {
                        exParams.add(sessionId);
                    }
                    if (roomDataMap != null && roomDataMap.size() > 0) {
                        exParams.add(roomDataMap);
                    }
                    List<RTCUser> rtcUserList = new ArrayList<>();
                    RTCUser rtcUser = null;
                    Map<String, String> data = null;
                    // Each user-info entry becomes one RTCUser whose uid is set even when it
                    // carries no user data.
                    for (RCRTCPBUserInfo userInfo : joinResponse.getUserDataList()) {
                        rtcUser = new RTCUser();
                        rtcUser.setUid(userInfo.getUserId());
                        data = new HashMap<>();
                        for (RCRTCPBKV rtcKV : userInfo.getUserDataList()) {
                            // A null entry, an empty key or an empty value is dropped from the
                            // user's map instead of being stored.
                            if (rtcKV != null && !TextUtils.isEmpty(rtcKV.getKey()) && !TextUtils.isEmpty(rtcKV.getValue())) {
                                data.put(rtcKV.getKey(), rtcKV.getValue());
                            }
                            // setData runs inside the entry loop with the same map each time, so
                            // the user ends with the full filtered map; a user with zero entries
                            // never has setData called.
                            rtcUser.setData(data);
                        }
                        rtcUserList.add(rtcUser);
                    }
                    if (callBack != null) {
                        callBack.onSuccess(rtcUserList, exParams.toArray());
                    }
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                    // On an unreadable join reply a quit is sent for the room, with no callback,
                    // before the error is reported to the caller.
                    leaveRoom(roomId, null); // exit rtc room
                    invalidProtocolException(roomId, RTC_JOIN_DATA, e.getMessage(), new IRCRTCFailedCallback() {
                        @Override
                        public void onFailed(RTCErrorCode errorCode) {
                            if (callBack != null) {
                                // The forwarded code is always InvalidProtocolMessageError
                                // converted to a CoreErrorCode, matching what
                                // invalidProtocolException passes in.
                                callBack.onError(IRongCoreEnum.CoreErrorCode.valueOf(RTCErrorCode.InvalidProtocolMessageError.getValue()));
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(IRongCoreEnum.CoreErrorCode errorCode) {
                if (callBack != null) {
                    callBack.onError(IRongCoreEnum.CoreErrorCode.valueOf(errorCode.getValue()));
                }
            }
        });
    }


    /**
     * 加入其他房间
     *
     * @param roomId    房间ID
     * @param roomType  房间类型
     * @param MixKey    用户数据的key
     * @param MixVaule  用户数据
     * @param callBack  结果回调
     */
    public void joinOtherRoom(String roomId,
                              RCRTCRoomType roomType,
                              String MixKey,
                              String MixVaule,
                              final IRongCoreRTCCallback.IRTCJoinRoomCallbackEx<Object[]> callBack) {
        ReportUtil.libTask(ReportUtil.TAG.JOINOTHERROOM, "otherRoomId|uid|roomType|liveType|key|value", roomId, RongCoreClient.getInstance().getCurrentUserId(), roomType.getRoomType(), roomType.getMediaType());
        // The caller's key and value become the single user-data pair of the join request;
        // everything else about the join matches joinRoom.
        joinRTCRoom(roomId, roomType, MixKey, MixVaule, new IRongCoreRTCCallback.IRTCJoinRoomCallbackEx<Object[]>() {
            @Override
            public void onSuccess(List<RTCUser> rtcUsers, Object[] exParams) {
                // The success report records only the length of exParams, or the text "null" when
                // it is missing.
                ReportUtil.libRes(ReportUtil.TAG.JOINOTHERROOM, "otherRoomId|exParams|code", roomId, null == exParams ? "null" : "length : " + exParams.length, 0);
                if (callBack != null) {
                    callBack.onSuccess(rtcUsers, exParams);
                }
            }

            @Override
            public void onError(IRongCoreEnum.CoreErrorCode errorCode) {
                ReportUtil.libError(ReportUtil.TAG.JOINOTHERROOM, "otherRoomId|code|desc", roomId, errorCode.getValue(), errorCode.getMessage());
                if (callBack != null) {
                    callBack.onError(IRongCoreEnum.CoreErrorCode.valueOf(errorCode.getValue()));
                }
            }
        });
    }

    /**
     * 获取配置信息
     *
     * @param model      手机型号
     * @param osVersion  os版本
     * @param timestamp  时间戳
     * @param sdkVersion 版本号
     * @param callback   回调函数
     */
    public void getRTCConfig(final String model,
                             final String osVersion,
                             final long timestamp,
                             final String sdkVersion,
                             final IRCRTCResultDataCallback<String> callback) {
        ReportUtil.libTask(ReportUtil.TAG.RTCCONFIG, "model|osVersion|timestamp|sdkVersion", model, osVersion, timestamp, sdkVersion);
        // Model, OS version and SDK version must be non-empty; timestamp is not checked. Failing
        // this sends nothing and reports a parameter error.
        if (TextUtils.isEmpty(model) || TextUtils.isEmpty(osVersion) || TextUtils.isEmpty(sdkVersion)) {
            ReportUtil.libError(ReportUtil.TAG.RTCCONFIG, "errorCode", RTCErrorCode.RongRTCCodeParameterError.getValue());
            if (callback != null) {
                callback.onFailed(RTCErrorCode.RongRTCCodeParameterError);
            }
            return;
        }
        byte[] bytes = EMPTY_ELEMENT_DATA;
        try {
            RCRTCPBConfigRequest configRequest = RCRTCPBConfigRequest.newBuilder()
                    .setDeviceModel(model)
                    .setOsVersion(osVersion)
                    .setTimestamp(timestamp)
                    .setSdkVersion(sdkVersion)
                    .build();
            bytes = configRequest.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The empty room id here only feeds the report; the signal itself goes out below with
            // a null room id.
            if (protocolIllegalStateException("", QRY_SPEC_RTC_CONF, bytes, callback)) {
                return;
            }
        }
        IMLibRTCClient.getInstance().RTCSignaling(null, QRY_SPEC_RTC_CONF, true, bytes, new IRongCoreCallback.ResultCallback<byte[]>() {
            @Override
            public void onSuccess(byte[] bytes) {
                try {
                    RCRTCPBConfigResponse configResponse = RCRTCPBConfigResponse.newBuilder().mergeFrom(bytes).build();
                    // The config is handed back as the raw string from the response and logged
                    // whole; no parsing happens here.
                    String config = configResponse.getConfig();
                    ReportUtil.libRes(ReportUtil.TAG.RTCCONFIG, "config", config);
                    if (callback != null) {
                        callback.onSuccess(config);
                    }
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                    invalidProtocolException("", QRY_SPEC_RTC_CONF, e.getMessage(), callback);
                }
            }

            @Override
            public void onError(IRongCoreEnum.CoreErrorCode errorCode) {
                ReportUtil.libError(ReportUtil.TAG.RTCCONFIG, "errorCode", errorCode.getValue());
                if (callback != null) {
                    callback.onFailed(RTCErrorCode.valueOf(errorCode.getValue()));
                }
            }
        });
    }

    public AsyncResult rtcSetUserResource(String roomId,
                                          RTCStatusDate[] kv,
                                          String objNameTotalContent,
                                          RTCStatusDate[] content, boolean isSync, IRCRTCResultCallback callback) {
        // SyncIMResultCallback wraps the caller's callback, receives isSync unchanged, and is
        // passed straight to RTCSignaling, so reply handling belongs to it; both exits return its
        // getResult.
        SyncIMResultCallback<byte[]> result = new SyncIMResultCallback<>(callback, isSync);
        byte[] bytes = EMPTY_ELEMENT_DATA;
        try {
            RCRTCPBSetUserResource.Builder userResourceBuilder = RCRTCPBSetUserResource.newBuilder();
            userResourceBuilder.setObjectName(objNameTotalContent);
            RCRTCPBValueInfo valueInfo = null;
            RCRTCPBValueInfo contentInfo = null;
            // A null kv or content array throws in the for-each loop, the catch swallows it, bytes
            // stays null, and the finally check fails the callback with a parameter error.
            for (RTCStatusDate date : kv) {
                valueInfo = RCRTCPBValueInfo.newBuilder()
                        .setKey(date.getKey())
                        .setValue(date.getValue())
                        .build();
                userResourceBuilder.addValueInfo(valueInfo);
            }
            // kv pairs go to the valueInfo field and content pairs to the content field, each list
            // keeping the order of its array, all under one object name.
            for (RTCStatusDate statusDate : content) {
                contentInfo = RCRTCPBValueInfo.newBuilder()
                        .setKey(statusDate.getKey())
                        .setValue(statusDate.getValue())
                        .build();
                userResourceBuilder.addContent(contentInfo);
            }
            bytes = userResourceBuilder.build().toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (protocolIllegalStateException(roomId, USER_SET_DATA, bytes, callback)) {
                // On rejection RTCSignaling is never called with the holder, yet its getResult is
                // still returned so the signature holds on every path.
                return result.getResult();
            }
        }
        IMLibRTCClient.getInstance().RTCSignaling(roomId, USER_SET_DATA, true, bytes, result);
        return result.getResult();
    }

    public String getUserId() {
        // Current user id from RongCoreClient; viewerJoinRoom, viewerQuitRoom and pullKV use it
        // only in their reports.
        return RongCoreClient.getInstance().getCurrentUserId();
    }

    /**
     * 离开房间
     *
     * @param callBack 结果回调
     */
    public void leaveRoom(final String roomId, final IRCRTCResultCallback callBack) {
        // The reply body is ignored; only success or failure reaches the callback. joinRTCRoom
        // calls this with a null callback to back out of a join whose reply could not be parsed.
        quitRoom(roomId, new IRongCoreCallback.ResultCallback<byte[]>() {
            @Override
            public void onSuccess(byte[] bytes) {
                FinLog.d(TAG, "exitRTCRoom success ");
                if (callBack != null) {
                    callBack.onSuccess();
                }
            }

            @Override
            public void onError(IRongCoreEnum.CoreErrorCode errorCode) {
                FinLog.e(TAG, "exitRTCRoom error = " + errorCode);
                if (callBack != null) {
                    callBack.onFailed(RTCErrorCode.valueOf(errorCode.getValue()));
                }
            }
        });
    }

    /**
     * 退出其他房间
     *
     * @param roomId       房间ID
     * @param callBack     结果回调
     */
    public void sendleaveOtherRoomMessage(String roomId, final IRCRTCResultCallback callBack) {
        ReportUtil.libTask(ReportUtil.TAG.LEAVEOTHERROOM, "otherRoomId", roomId);
        // Sends the same quit request as leaveRoom; the two differ only in reporting, ReportUtil
        // here and FinLog there.
        quitRoom(roomId, new IRongCoreCallback.ResultCallback<byte[]>() {

            @Override
            public void onSuccess(byte[] signalResponseContent) {
                ReportUtil.libRes(ReportUtil.TAG.LEAVEOTHERROOM, "otherRoomId|code", roomId, 0);
                if (callBack != null) {
                    callBack.onSuccess();
                }
            }

            @Override
            public void onError(IRongCoreEnum.CoreErrorCode errorCode) {
                ReportUtil.libError(ReportUtil.TAG.LEAVEOTHERROOM, "otherRoomId|code|desc", roomId, errorCode.getValue(), errorCode.getMessage());
                if (callBack != null) {
                    callBack.onFailed(RTCErrorCode.valueOf(errorCode.getValue()));
                }
            }
        });
    }

    /**
     * 发送退出房间请求
     *
     * @param roomId       房间ID
     * @param callBack     结果回调
     */
    private void quitRoom(String roomId, final IRongCoreCallback.ResultCallback<byte[]> callBack) {
        byte[] bytes = EMPTY_ELEMENT_DATA;
        try {
            // The room id is sent both as the signaling target below and inside the quit message
            // body.
            RCRTCPBQuitRoom quitRoom = RCRTCPBQuitRoom.newBuilder().setRoomId(roomId)
                    .build();
            bytes = quitRoom.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Adapter that turns the parameter error from protocolIllegalStateException into a
            // CoreErrorCode by numeric value for the ResultCallback.
            if (protocolIllegalStateException(roomId, RTC_EXIT, bytes, new IRCRTCFailedCallback() {
                @Override
                public void onFailed(RTCErrorCode errorCode) {
                    if (callBack != null) {
                        callBack.onError(IRongCoreEnum.CoreErrorCode.valueOf(errorCode.getValue()));
                    }
                }
            })) {
                return;
            }
        }
        // The caller's ResultCallback receives the reply directly; leaveRoom and
        // sendleaveOtherRoomMessage both discard its bytes.
        IMLibRTCClient.getInstance().RTCSignaling(roomId, RTC_EXIT, true, bytes, callBack);
    }

    /**
     * 远端设置数据
     *
     * @param roomId   房间ID
     * @param type     数据类型
     * @param apiType  ApiType
     * @param key      key
     * @param value    value
     * @param message  message
     * @param callback callback
     */
    private void rtcSetData(String roomId,
                            int type,
                            APIType apiType,
                            String key,
                            String value,
                            MessageContent message,
                            final IRCRTCResultCallback callback) {
        // Key and value must both be non-empty; the check comes before parseMessageContent, so a
        // bad pair is rejected before the message is encoded.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            if (callback != null) {
                callback.onFailed(RTCErrorCode.RongRTCCodeParameterError);
            }
            return;
        }
        // A null message yields a pair of empty strings, which become empty objectName and content
        // fields.
        Pair<String, String> res = parseMessageContent(message);
        byte[] bytes = EMPTY_ELEMENT_DATA;
        try {
            RCRTCPBSetData rtcSetData = RCRTCPBSetData.newBuilder()
                    .setDataType(type)
                    .setApiType(apiType.getValue())
                    .setKeys(key)
                    .setValue(value)
                    .setObjectName(res.first == null ? "" : res.first)
                    .setContent(res.second == null ? "" : res.second)
                    .build();
            bytes = rtcSetData.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (protocolIllegalStateException(roomId, RTC_SET_DATA, bytes, callback)) {
                return;
            }
        }
        // Set requests pass false as the third RTCSignaling argument, as does deleteAttributes;
        // every other request here passes true. No reply body is read.
        IMLibRTCClient.getInstance().RTCSignaling(roomId, RTC_SET_DATA, false, bytes, new IRongCoreCallback.ResultCallback<byte[]>() {
            @Override
            public void onSuccess(byte[] bytes) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(IRongCoreEnum.CoreErrorCode errorCode) {
                if (callback != null) {
                    callback.onFailed(RTCErrorCode.valueOf(errorCode.getValue()));
                }
            }
        });
    }

    /**
     * 远端设置数据
     *
     * @param roomId        房间ID
     * @param attributeType 属性类型
     * @param key           key
     * @param value         value
     * @param message       message
     * @param callback      callback
     */
    public void setAttributeValue(String roomId, RCAttributeType attributeType, String key, String value, MessageContent message, IRCRTCResultCallback callback) {
        // The attribute type's numeric value becomes dataType and the API type is OUTER_DATA;
        // validation and sending belong to rtcSetData.
        rtcSetData(roomId, attributeType.getValue(), APIType.OUTER_DATA, key, value, message, callback);
    }

    /**
     * 解析消息内容
     *
     * @param message message
     * @return Pair
     */
    private Pair<String, String> parseMessageContent(MessageContent message) {
        // Both fields default to empty strings, which is what a null message returns.
        String objectName = "";
        String messageContent = "";
        if (message != null) {
            // The object name is read from the MessageTag annotation on the message's runtime
            // class, and the content is the encoded bytes turned into a String with the platform
            // default charset.
            MessageTag annotation = message.getClass().getAnnotation(MessageTag.class);
            objectName = annotation.value();
            messageContent = new String(message.encode());
        }
        return Pair.create(objectName, messageContent);
    }

    /**
     * 删除属性信息
     *
     * @param roomId        房间ID
     * @param attributeType 数据类型
     * @param attributeKeys key
     * @param message       消息类型
     * @param callback      回调callback
     */
    public void deleteAttributes(String roomId, RCAttributeType attributeType, List<String> attributeKeys, MessageContent message, IRCRTCResultCallback callback) {
        // Null and empty key lists both become an empty array, so the request then names no keys;
        // a non-empty list keeps its order.
        String[] keys = null;
        if (attributeKeys != null && attributeKeys.size() > 0) {
            keys = new String[attributeKeys.size()];
            attributeKeys.toArray(keys);
        } else {
            keys = new String[0];
        }
        Pair<String, String> res = parseMessageContent(message);
        byte[] bytes = EMPTY_ELEMENT_DATA;
        try {
            // Deletion reuses the query request type, always with OUTER_DATA, plus the optional
            // message's name and content; the RTC_DEL_DATA signal name is what marks it as a
            // delete.
            RCRTCPBQueryDataRequest rtcQueryDataRequest = RCRTCPBQueryDataRequest.newBuilder()
                    .setApiType(APIType.OUTER_DATA.getValue())
                    .setDataType(attributeType.getValue())
                    .addAllKeys(Arrays.asList(keys))
                    .setObjectName(res.first == null ? "" : res.first)
                    .setContent(res.second == null ? "" : res.second)
                    .build();
            bytes = rtcQueryDataRequest.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (protocolIllegalStateException(roomId, RTC_DEL_DATA, bytes, callback)) {
                return;
            }
        }
        IMLibRTCClient.getInstance().RTCSignaling(roomId, RTC_DEL_DATA, false, bytes, new IRongCoreCallback.ResultCallback<byte[]>() {
            @Override
            public void onSuccess(byte[] bytes) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(IRongCoreEnum.CoreErrorCode errorCode) {
                if (callback != null) {
                    callback.onFailed(RTCErrorCode.valueOf(errorCode.getValue()));
                }
            }
        });
    }

    /**
     * 获取房间属性
     *
     * @param roomId        房间ID
     * @param attributeType 数据类型
     * @param attributeKeys key列表
     * @param apiType       api类型
     * @param callback      回调
     */
    public void getAttributes(String roomId, RCAttributeType attributeType, List<String> attributeKeys, APIType apiType, final IRCRTCResultDataCallback<Map<String, String>> callback) {
        ReportUtil.libTask(ReportUtil.TAG.GETATTRIBUTE, "roomId|RCAttributeType|apiType", roomId, attributeType.getValue(), apiType.getValue());
        String[] keys = null;
        // Same key normalisation as deleteAttributes: null or empty lists give an empty array.
        if (attributeKeys != null && attributeKeys.size() > 0) {
            keys = new String[attributeKeys.size()];
            attributeKeys.toArray(keys);
        } else {
            keys = new String[0];
        }
        byte[] bytes = EMPTY_ELEMENT_DATA;
        try {
            // Unlike deleteAttributes, the API type comes from the caller and no message name or
            // content is set.
            RCRTCPBQueryDataRequest rtcQueryDataRequest = RCRTCPBQueryDataRequest.newBuilder()
                    .setApiType(apiType.getValue())
                    .setDataType(attributeType.getValue())
                    .addAllKeys(Arrays.asList(keys))
                    .build();
            bytes = rtcQueryDataRequest.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (protocolIllegalStateException(roomId, RTC_QRY_DATA, bytes, callback)) {
                return;
            }
        }
        IMLibRTCClient.getInstance().RTCSignaling(roomId, RTC_QRY_DATA, true, bytes, new IRongCoreCallback.ResultCallback<byte[]>() {
            @Override
            public void onSuccess(byte[] bytes) {
                try {
                    RCRTCPBQueryDataResponse queryDataResponse = RCRTCPBQueryDataResponse.newBuilder().mergeFrom(bytes).build();
                    // Each map entry of the reply becomes one pair; a key repeated in the reply
                    // keeps its last value, and an empty reply yields an empty map, never null.
                    int size = queryDataResponse.getMapList().size();
                    Map<String, String> hashMap = new HashMap<>(size);
                    for (RCRTCPBQryDataMap rtcQryDataMap : queryDataResponse.getMapList()) {
                        hashMap.put(rtcQryDataMap.getKey(), rtcQryDataMap.getValue());
                    }
                    ReportUtil.libRes(ReportUtil.TAG.GETATTRIBUTE, "queryDataResponse", hashMap.toString());
                    if (callback != null) {
                        callback.onSuccess(hashMap);
                    }
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                    invalidProtocolException(roomId, RTC_QRY_DATA, e.getMessage(), callback);
                }
            }

            @Override
            public void onError(IRongCoreEnum.CoreErrorCode errorCode) {
                ReportUtil.libError(ReportUtil.TAG.GETATTRIBUTE, "code", errorCode.getValue());
                if (callback != null) {
                    callback.onFailed(RTCErrorCode.valueOf(errorCode.getValue()));
                }
            }
        });
    }

    /**
     * Joins the keys into JSON array text, e.g. a list of a and b gives ["a","b"]; returns an
     * empty string when RongRTCUtils.isEmpty reports the list empty.
     */
    private String attributeListToString(List<String> attributeKeys) {
        String keyStr = "";
        if (!RongRTCUtils.isEmpty(attributeKeys)) {
            JSONArray jsonArray = new JSONArray();
            for (String attributeKey : attributeKeys) {
                jsonArray.put(attributeKey);
            }
            keyStr = jsonArray.toString();
        }
        return keyStr;
    }

    /**
     * 发送IM消息的通知信令
     *
     * @param roomId         房间ID
     * @param messageContent 消息内容
     * @param callback       回调
     */
    public void sendIMSignal(String roomId, MessageContent messageContent, IRongCoreCallback.ISendMessageCallback callback) {
        // Sent with RongCoreClient.sendMessage instead of RTCSignaling, to the RTC_ROOM
        // conversation whose target id is the room id; the two empty strings are passed as they
        // are and the send callback is the caller's.
        RongCoreClient.getInstance().sendMessage(Conversation.ConversationType.RTC_ROOM, roomId, messageContent, "", "", callback);
    }

    /**
     * 向远端发出加入其他房间的邀请.
     *
     * @param inviteeRoomId   被邀请人RoomId
     * @param inviteeUserId   被邀请人userId
     * @param mainRoomId      主房间Id
     * @param timeoutTime     超时时间
     * @param inviteSessionId 邀请会话Id
     * @param inviteInfo      邀请信息
     * @param callback        回调函数.
     */
    public void requestJoinOtherRoom(String inviteeRoomId, String inviteeUserId, String mainRoomId, int timeoutTime, final String inviteSessionId, String inviteInfo, IRCRTCResultCallback callback) {

        ReportUtil.libTask(ReportUtil.TAG.REQUESTJOINOTHERROOM, RongRTCUtils.append("inviteSessionId", "inviteInfo"), inviteSessionId, inviteInfo);
        // Starts as an empty array instead of EMPTY_ELEMENT_DATA; the length check treats it the
        // same, so a failed build is still rejected with a parameter error.
        byte[] bytes = new byte[0];

        try {
            // Sent to the inviter's main room; the invitee's room and user ids travel inside the
            // message with the timeout, session id and invite info, and a null among them makes
            // the builder throw and the request be rejected.
            RCRTCPBLiveInvite liveInvite = RCRTCPBLiveInvite.newBuilder()
                    .setInviteeRoomId(inviteeRoomId)
                    .setInviteeUserId(inviteeUserId)
                    .setTimeoutTime(timeoutTime)
                    .setInviteSessionId(inviteSessionId)
                    .setInviteInfo(inviteInfo)
                    .build();
            bytes = liveInvite.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (protocolIllegalStateException(mainRoomId, RTC_INVITE, bytes, callback)) {
                return;
            }
        }
        IMLibRTCClient.getInstance().RTCSignaling(mainRoomId, RTC_INVITE, true, bytes, new IRongCoreCallback.ResultCallback<byte[]>() {
            @Override
            public void onSuccess(byte[] bytes) {
                // Success only means the invite signal was accepted; the reply body is ignored and
                // the session id is logged.
                ReportUtil.libRes(ReportUtil.TAG.REQUESTJOINOTHERROOM, "inviteSessionId", inviteSessionId);
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(IRongCoreEnum.CoreErrorCode errorCode) {
                ReportUtil.libError(ReportUtil.TAG.REQUESTJOINOTHERROOM, RongRTCUtils.append("inviteSessionId", "code"), inviteSessionId, errorCode.getValue());
                if (callback != null) {
                    callback.onFailed(RTCErrorCode.valueOf(errorCode.getValue()));
                }
            }
        });
    }

    /**
     * 向远端发出请求取消.
     *
     * @param inviteeRoomId   被邀请人RoomId
     * @param inviteeUserId   被邀请人userId
     * @param mainRoomId      本地roomId
     * @param localUserId     本地userId
     * @param inviteSessionId 邀请会话Id
     * @param extra           附加信息
     * @param callback        回调函数.
     */
    public void cancelRequestJoinOtherRoom(String inviteeRoomId, String inviteeUserId, String mainRoomId, String localUserId,
                                           final String inviteSessionId, String extra, IRCRTCResultCallback callback) {

        String inviteInfo = "";
        // For a cancel, the invite info is rebuilt locally as JSON from the four ids, with extra
        // added only when non-empty.
        JSONObject obj = new JSONObject();
        try {
            // putOpt skips null values, so a null id is left out of the JSON instead of failing.
            obj.putOpt("inviterRoomId", mainRoomId);
            obj.putOpt("inviterUserId", localUserId);
            obj.putOpt("inviteeRoomId", inviteeRoomId);
            obj.putOpt("inviteeUserId", inviteeUserId);
            if (!TextUtils.isEmpty(extra)) {
                obj.putOpt("extra", extra);
            }
            inviteInfo = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // obj.toString() yields at least "{}", so inviteInfo is empty only when a JSONException
        // was thrown above; that case fails with a parameter error before anything is sent.
        if (TextUtils.isEmpty(inviteInfo)) {
            ReportUtil.libError(ReportUtil.TAG.CANCELREQUESTJOINOTHERROOM, RongRTCUtils.append("inviteSessionId", "code"), inviteSessionId, RTCErrorCode.RongRTCCodeParameterError);
            if (callback != null) {
                callback.onFailed(RTCErrorCode.RongRTCCodeParameterError);
            }
            return;
        }
        // The start report is written only after the JSON was built, so it carries the final
        // invite info text.
        ReportUtil.libTask(ReportUtil.TAG.CANCELREQUESTJOINOTHERROOM, RongRTCUtils.append("inviteSessionId", "inviteInfo"), inviteSessionId, inviteInfo);
        byte[] bytes = EMPTY_ELEMENT_DATA;
        try {
            RCRTCPBLiveCancel liveCancel = RCRTCPBLiveCancel.newBuilder()
                    .setInviteeUserId(inviteeUserId)
                    .setInviteeRoomId(inviteeRoomId)
                    .setInviteInfo(inviteInfo)
                    .setInviteSessionId(inviteSessionId)
                    .build();
            bytes = liveCancel.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cancel is addressed to the inviter's main room, like the invite it cancels.
            if (protocolIllegalStateException(mainRoomId, RTC_CANCEL_INVITE, bytes, callback)) {
                return;
            }
        }
        IMLibRTCClient.getInstance().RTCSignaling(mainRoomId, RTC_CANCEL_INVITE, true, bytes, new IRongCoreCallback.ResultCallback<byte[]>() {
            @Override
            public void onSuccess(byte[] bytes) {
                ReportUtil.libRes(ReportUtil.TAG.CANCELREQUESTJOINOTHERROOM, "inviteSessionId", inviteSessionId);
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(IRongCoreEnum.CoreErrorCode errorCode) {
                ReportUtil.libError(ReportUtil.TAG.CANCELREQUESTJOINOTHERROOM, RongRTCUtils.append("inviteSessionId", "code"), inviteSessionId, errorCode.getValue());
                if (callback != null) {
                    callback.onFailed(RTCErrorCode.valueOf(errorCode.getValue()));
                }
            }
        });
    }

    /**
     * 向远端的请求做出回应.
     *
     * @param inviterRoomId      邀请人RoomId
     * @param inviterUserId      邀请人userId
     * @param agree              是否同意请求
     * @param extra              附加信息
     * @param inviteeUserAutoMix 被邀请人是否自动合流
     * @param mainRoomId         主房间Id
     * @param inviteInfo         邀请信息
     * @param key                数据key
     * @param inviteSessionId    邀请会话Id
     * @param callback           回调函数.
     */
    public void responseJoinOtherRoom(final String inviterRoomId, final String inviterUserId, boolean agree, String extra, boolean inviteeUserAutoMix, String mainRoomId, InviteInfo inviteInfo, String key, final String inviteSessionId, IRCRTCResultCallback callback) {

        // The answer is encoded as 1 for agree and 0 for decline.
        int answerCode = agree ? 1 : 0;
        String value = "";
        String content = "";
        // Only an accepted invite builds the PKInfo JSON, combining the inviter ids, the inviter
        // auto-mix flag and invitee id from inviteInfo, the main room, this side's auto-mix flag
        // and the session id; a decline leaves value empty.
        if (agree) {
            PKInfo info = new PKInfo(inviterUserId, inviterRoomId, inviteInfo.getInviterUserAutoMix(), inviteInfo.getInviteeUserId(), mainRoomId, inviteeUserAutoMix, inviteSessionId);
            value = info.getJSON();
        }

        // The content JSON names this user's main room as the invitee room and takes the invitee
        // id from inviteInfo, not from the current user.
        JSONObject obj_content = new JSONObject();
        try {
            obj_content.putOpt("inviteeUserId", inviteInfo.getInviteeUserId());
            obj_content.putOpt("inviteeRoomId", mainRoomId);
            obj_content.putOpt("inviterRoomId", inviterRoomId);
            obj_content.putOpt("inviterUserId", inviterUserId);
            obj_content.putOpt("inviteeUserAutoMix", inviteeUserAutoMix);
            if (!TextUtils.isEmpty(extra)) {
                obj_content.putOpt("extra", extra);
            }

            // The multi-room key and value enter the content only on accept; on decline the key is
            // still sent in the protobuf below while value stays empty.
            if (agree) {
                obj_content.putOpt("MultiRoomKey", key);
                obj_content.putOpt("MultiRoomValue", value);
            }

            content = obj_content.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ReportUtil.libTask(ReportUtil.TAG.RESPONSEJOINOTHERROOM, RongRTCUtils.append("inviteSessionId", "key", "value", "content"), inviteSessionId, key, value, content);
        // content is empty only if JSON building threw; the task report just above still records
        // that empty content before the check.
        if (TextUtils.isEmpty(content)) {
            ReportUtil.libError(ReportUtil.TAG.RESPONSEJOINOTHERROOM, "inviteSessionId|code", inviteSessionId, RTCErrorCode.RongRTCCodeParameterError.getValue());
            if (callback != null) {
                callback.onFailed(RTCErrorCode.RongRTCCodeParameterError);
            }
            return;
        }
        byte[] bytes = EMPTY_ELEMENT_DATA;
        try {
            // Protobuf string setters throw on null, so a null key, inviter id or session id
            // throws here, leaves bytes null and ends in a parameter error.
            RCRTCPBLiveAnswer liveAnswer = RCRTCPBLiveAnswer.newBuilder()
                    .setAnswerCode(answerCode)
                    .setInviterUserId(inviterUserId)
                    .setInviterRoomId(inviterRoomId)
                    .setInviteSessionId(inviteSessionId)
                    .setContent(content)
                    .setKey(key)
                    .setValue(value)
                    .build();
            bytes = liveAnswer.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (protocolIllegalStateException(mainRoomId, RTC_INVITE_ANSWER, bytes, callback)) {
                return;
            }
        }
        IMLibRTCClient.getInstance().RTCSignaling(mainRoomId, RTC_INVITE_ANSWER, true, bytes, new IRongCoreCallback.ResultCallback<byte[]>() {
            @Override
            public void onSuccess(byte[] bytes) {
                ReportUtil.libRes(ReportUtil.TAG.RESPONSEJOINOTHERROOM, "inviteSessionId", inviteSessionId);
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(IRongCoreEnum.CoreErrorCode errorCode) {
                ReportUtil.libError(ReportUtil.TAG.RESPONSEJOINOTHERROOM, "inviteSessionId|code", inviteSessionId, errorCode.getValue());
                if (callback != null) {
                    callback.onFailed(RTCErrorCode.valueOf(errorCode.getValue()));
                }
            }
        });
    }

    /**
     * Stop incoming all rtc streams.
     *
     * @param otherRoomId     another room Id
     * @param extra           附加信息
     * @param mainRoomId      the Id of the main room
     * @param inviteSessionId 邀请会话Id
     * @param localUserId     本地userId
     * @param keys            RTCKeys 上下麦的 key
     * @param callback        回调函数.
     */
    public void finishOtherRoom(String otherRoomId, String extra, String mainRoomId, String inviteSessionId, String localUserId, final String[] keys, IRCRTCResultCallback callback) {

        String content = "";
        // The hang-up content names the main room as invitee room, the other room as inviter room
        // and the local user id, with extra only when non-empty.
        JSONObject obj_content = new JSONObject();
        try {
            obj_content.putOpt("inviteeRoomId", mainRoomId);
            obj_content.putOpt("inviterRoomId", otherRoomId);
            obj_content.putOpt("userId", localUserId);
            if (!TextUtils.isEmpty(extra)) {
                obj_content.putOpt("extra", extra);
            }
            content = obj_content.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Arrays.toString prints "null" for a null keys array, so this report does not throw.
        ReportUtil.libTask(ReportUtil.TAG.FINISHOTHERROOM, "roomId|mainRoomId|keys", otherRoomId, mainRoomId, Arrays.toString(keys));
        if (TextUtils.isEmpty(content)) {
            ReportUtil.libError(ReportUtil.TAG.FINISHOTHERROOM, "roomId|mainRoomId|code", otherRoomId, mainRoomId, RTCErrorCode.RongRTCCodeParameterError.getValue());
            if (callback != null) {
                callback.onFailed(RTCErrorCode.RongRTCCodeParameterError);
            }
            return;
        }
        byte[] bytes = EMPTY_ELEMENT_DATA;
        try {
            // A null keys array makes Arrays.asList throw inside the try, so bytes stays null and
            // the request is rejected with a parameter error.
            RCRTCPBLiveHangup hangup = RCRTCPBLiveHangup.newBuilder()
                    .setOtherRoomId(otherRoomId)
                    .setInviteSessionId(inviteSessionId)
                    .setContent(content)
                    .addAllKey(Arrays.asList(keys))
                    .build();
            bytes = hangup.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (protocolIllegalStateException(mainRoomId, RTC_END_INVITE, bytes, callback)) {
                return;
            }
        }
        IMLibRTCClient.getInstance().RTCSignaling(mainRoomId, RTC_END_INVITE, true, bytes, new IRongCoreCallback.ResultCallback<byte[]>() {
            @Override
            public void onSuccess(byte[] bytes) {
                // The success report carries only the main room id, without a key list.
                ReportUtil.libRes(ReportUtil.TAG.FINISHOTHERROOM, mainRoomId);
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(IRongCoreEnum.CoreErrorCode errorCode) {
                ReportUtil.libError(ReportUtil.TAG.FINISHOTHERROOM, "roomId|mainRoomId|code", otherRoomId, mainRoomId, errorCode.getValue());
                if (callback != null) {
                    callback.onFailed(RTCErrorCode.valueOf(errorCode.getValue()));
                }
            }
        });
    }

    /**
     * 观众加入直播房
     *
     * @param roomId   房间ID
     * @param roomType 房间类型
     * @param callback 回调
     */
    public void viewerJoinRoom(String roomId, RCRTCRoomType roomType, final IRCRTCResultDataCallback<Object[]> callback) {
        ReportUtil.libTask(ReportUtil.TAG.VIEWERJOINROOM, "roomId|uid|roomType|mediaType", roomId, getUserId(), roomType.getRoomType(), roomType.getMediaType());
        // MEETING is the only room type refused here; every other type goes on as a live
        // broadcast.
        if (roomType == RCRTCRoomType.MEETING) {
            ReportUtil.libError(ReportUtil.TAG.VIEWERJOINROOM, "roomId|code|desc", roomId, RTCErrorCode.RongRTCCodeParameterError, "Wrong room type");
            if (callback != null) {
                callback.onFailed(RTCErrorCode.RongRTCCodeParameterError);
            }
            return;
        }
        // Broadcast type defaults to VIDEO and switches to AUDIO only for LIVE_AUDIO, so any other
        // non-meeting type is sent as VIDEO; the room type sent is always LIVE_BROADCAST.
        RCRTCPBBroadcastType broadcastType = RCRTCPBBroadcastType.VIDEO;
        RCRTCPBRoomType rcrtcpbRoomType = RCRTCPBRoomType.LIVE_BROADCAST;
        if (roomType == RCRTCRoomType.LIVE_AUDIO) {
            broadcastType = RCRTCPBBroadcastType.AUDIO;
        } else if (roomType == RCRTCRoomType.LIVE_AUDIO_VIDEO) {
            broadcastType = RCRTCPBBroadcastType.VIDEO;
        }
        byte[] bytes = EMPTY_ELEMENT_DATA;
        try {
            RCRTCPBViewerJoinRoomRequest joinRoomRequest = RCRTCPBViewerJoinRoomRequest.newBuilder()
                    .setRoomType(rcrtcpbRoomType)
                    .setBroadcastType(broadcastType)
                    .build();
            bytes = joinRoomRequest.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (protocolIllegalStateException(roomId, VIEWER_JOIN, bytes, callback)) {
                return;
            }
        }
        IMLibRTCClient.getInstance().RTCSignaling(roomId, VIEWER_JOIN, true, bytes, new IRongCoreCallback.ResultCallback<byte[]>() {

            @Override
            public void onSuccess(byte[] signalResponseContent) {
                // Reported as success as soon as the signal returns, before the reply is parsed or
                // the token checked.
                ReportUtil.libRes(ReportUtil.TAG.VIEWERJOINROOM, "roomId|code", roomId, 0);
                try {
                    RCRTCPBViewerJoinRoomResponse joinRoomResponse = RCRTCPBViewerJoinRoomResponse.newBuilder()
                            .mergeFrom(signalResponseContent)
                            .build();
                    String token = joinRoomResponse.getToken();
                    // An empty token counts as a failed join: a viewer quit is sent with no
                    // callback and the caller gets a parameter error.
                    if (TextUtils.isEmpty(token)) {
                        viewerQuitRoom(roomId, null);
                        ReportUtil.libError(ReportUtil.TAG.VIEWERJOINROOM, "roomId|code|desc", roomId, RTCErrorCode.RongRTCCodeParameterError.getValue(), "The token received is empty.");
                        if (callback != null) {
                            callback.onFailed(RTCErrorCode.RongRTCCodeParameterError);
                        }
                        return;
                    }
                    // The join completes only after pullKV: success yields Object[]{token,
                    // roomKVMap}, so index 0 is always the token and index 1 the map; a pull
                    // failure sends a viewer quit and forwards the pull's error code.
                    pullKV(roomId, new IRCRTCResultDataCallback<Map<String, String>>() {
                        @Override
                        public void onSuccess(Map<String, String> data) {
                            if (callback != null) {
                                Object[] objects = new Object[]{token, data};
                                callback.onSuccess(objects);
                            }
                        }

                        @Override
                        public void onFailed(RTCErrorCode errorCode) {
                            viewerQuitRoom(roomId, null);
                            ReportUtil.libError(ReportUtil.TAG.VIEWERJOINROOM, "roomId|code|desc", roomId, errorCode.getValue(), errorCode.getReason());
                            if (callback != null) {
                                callback.onFailed(RTCErrorCode.valueOf(errorCode.getValue()));
                            }
                        }
                    });
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                    // A reply that cannot be parsed reports InvalidProtocolMessageError; this path
                    // sends no viewer quit.
                    invalidProtocolException(roomId, VIEWER_JOIN, e.getMessage(), callback);
                }
            }

            @Override
            public void onError(IRongCoreEnum.CoreErrorCode coreErrorCode) {
                ReportUtil.libError(ReportUtil.TAG.VIEWERJOINROOM, "roomId|code|desc", roomId, coreErrorCode.getValue(), coreErrorCode.getMessage());
                if (callback != null) {
                    // The core error is mapped through its public code field into RTCErrorCode.
                    callback.onFailed(RTCErrorCode.valueOf(coreErrorCode.code));
                }
            }
        });
    }

    /**
     * 观众退出直播房
     *
     * @param roomId   房间ID
     * @param callback 回调
     */
    public void viewerQuitRoom(String roomId, final IRCRTCResultCallback callback) {
        ReportUtil.libTask(ReportUtil.TAG.VIEWERQUITROOM, "roomId|uid", roomId, getUserId());
        byte[] bytes = EMPTY_ELEMENT_DATA;
        try {
            // Builds the same quit message as quitRoom but under VIEWER_EXIT; viewerJoinRoom calls
            // this with a null callback to undo a join.
            RCRTCPBQuitRoom quitRoom = RCRTCPBQuitRoom.newBuilder().setRoomId(roomId)
                    .build();
            bytes = quitRoom.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (protocolIllegalStateException(roomId, VIEWER_EXIT, bytes, callback)) {
                return;
            }
        }
        IMLibRTCClient.getInstance().RTCSignaling(roomId, VIEWER_EXIT, true, bytes, new IRongCoreCallback.ResultCallback<byte[]>() {

            @Override
            public void onSuccess(byte[] signalResponseContent) {
                ReportUtil.libRes(ReportUtil.TAG.VIEWERQUITROOM, "roomId|code", roomId, 0);
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(IRongCoreEnum.CoreErrorCode coreErrorCode) {
                ReportUtil.libError(ReportUtil.TAG.VIEWERQUITROOM, "roomId|code|desc", roomId, coreErrorCode.getValue(), coreErrorCode.getMessage());
                if (callback != null) {
                    callback.onFailed(RTCErrorCode.valueOf(coreErrorCode.code));
                }
            }
        });

    }

    /**
     * 观众主动拉取房间信息
     *
     * @param roomId   房间ID
     * @param callback 回调
     */
    public void pullKV(String roomId, final IRCRTCResultDataCallback<Map<String, String>> callback) {
        ReportUtil.libTask(ReportUtil.TAG.PULL_KV, "roomId|uid", roomId, getUserId());
        // An empty room id fails here, before the request is built, because the room id travels
        // only inside the message body.
        if (TextUtils.isEmpty(roomId)) {
            ReportUtil.libError(ReportUtil.TAG.PULL_KV, "roomId|code|desc", roomId, RTCErrorCode.RongRTCCodeParameterError, "roomId is empty.");
            if (callback != null) {
                callback.onFailed(RTCErrorCode.RongRTCCodeParameterError);
            }
            return;
        }
        byte[] bytes = EMPTY_ELEMENT_DATA;
        try {
            // The timestamp sent in this request is always 0.
            RCRTCPBPullKVRequest pullKVRequest = RCRTCPBPullKVRequest.newBuilder()
                    .setRoomId(roomId)
                    .setTimestamp(0)
                    .build();
            bytes = pullKVRequest.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both the check and the signal use a null room id; the room id is carried in the
            // request body instead.
            if (protocolIllegalStateException(null, RTC_PULL_KV, bytes, callback)) {
                return;
            }
        }
        IMLibRTCClient.getInstance().RTCSignaling(null, RTC_PULL_KV, true, bytes, new IRongCoreCallback.ResultCallback<byte[]>() {

            @Override
            public void onSuccess(byte[] signalResponseContent) {
                try {
                    RCRTCPBPullKVResponse pullKVResponse = RCRTCPBPullKVResponse.newBuilder().mergeFrom(signalResponseContent).build();
                    if (pullKVResponse != null) {
                        ReportUtil.libRes(ReportUtil.TAG.PULL_KV, "roomId|response", roomId, pullKVResponse.toString());
                        if (callback != null) {
                            // The map is built only when a callback exists; a repeated key keeps
                            // its last value, and a reply with no entries gives an empty map.
                            Map<String, String> roomKVMap = new HashMap<>(pullKVResponse.getEntriesCount());
                            for (RCRTCPBKVEntity entity : pullKVResponse.getEntriesList()) {
                                roomKVMap.put(entity.getKey(), entity.getValue());
                            }
                            callback.onSuccess(roomKVMap);
                        }
                    } else {
                        ReportUtil.libError(ReportUtil.TAG.PULL_KV, "roomId|code|desc", roomId, RTCErrorCode.RongRTCCodeParameterError.getValue(), "The return value of pull kV is null.");
                        if (callback != null) {
                            callback.onFailed(RTCErrorCode.RongRTCCodeParameterError);
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                    invalidProtocolException(roomId, RTC_PULL_KV, e.getMessage(), callback);
                }
            }

            @Override
            public void onError(IRongCoreEnum.CoreErrorCode coreErrorCode) {
                ReportUtil.libError(ReportUtil.TAG.PULL_KV, "roomId|code|desc", roomId, coreErrorCode.getValue(), coreErrorCode.getMessage());
                if (callback != null) {
                    callback.onFailed(RTCErrorCode.valueOf(coreErrorCode.code));
                }
            }
        });
    }


    /**
     * 设置RTC信令状态监听.(用于感知用户数据状态)
     *
     * @param signalEventListener SignalEventListener
     */
    public void setRTCRoomEventListener(final SignalEventListener signalEventListener) {
        // Each raw event buffer is forwarded unparsed to the listener; a null listener still
        // installs a stub, which then drops every event.
        IMLibRTCClient.getInstance().SetRTCRoomEventListener(new IRTCRoomEventListener.Stub() {
            @Override
            public void OnEventReceived(byte[] pbBuffer) {
                if (signalEventListener != null) {
                    signalEventListener.OnEventReceived(pbBuffer);
                }
            }
        });
    }

    /**
     * Whatever desc says, the caller always gets InvalidProtocolMessageError; desc reaches only
     * the report together with the room id and signaling name.
     */
    private void invalidProtocolException(String roomId, String signalingName, String desc, IRCRTCFailedCallback callback) {
        ReportUtil.libError(ReportUtil.TAG.INVALID_PROTOCOL, "roomId|signalingName|desc", roomId, signalingName, desc);
        if (callback != null) {
            callback.onFailed(RTCErrorCode.InvalidProtocolMessageError);
        }
    }

    /**
     * Returns true when the buffer is null or zero length, after reporting and failing the
     * callback with RongRTCCodeParameterError; every caller returns at once on true. A message
     * that serializes to zero bytes is rejected the same way.
     */
    private boolean protocolIllegalStateException(String roomId, String signalingName, byte[] bytes, IRCRTCFailedCallback callback) {
        if (bytes == null || bytes.length == 0) {
            ReportUtil.libError(ReportUtil.TAG.INVALID_PROTOCOL, "roomId|signalingName|desc", roomId, signalingName, "Did not write as much data as expected.");
            if (callback != null) {
                callback.onFailed(RTCErrorCode.RongRTCCodeParameterError);
            }
            return true;
        }
        return false;
    }

    public void setRTCUserState(String roomId, String state, IRCRTCResultCallback callback) {
        // A null or empty state fails at once with a parameter error, before any message is built.
        if (TextUtils.isEmpty(state)) {
            if (callback != null) {
                callback.onFailed(RTCErrorCode.RongRTCCodeParameterError);
            }
            return;
        }
        byte[] bytes = EMPTY_ELEMENT_DATA;
        try {
            RCRTCPBSetUserState setUserState = RCRTCPBSetUserState.newBuilder()
                    .setState(state)
                    .build();
            bytes = setUserState.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (protocolIllegalStateException(roomId, RTC_USER_STATE, bytes, callback)) {
                return;
            }
        }
        // Sends the state to the room with the flag true; the reply body is not read, and only
        // success or the mapped error code reaches the callback.
        IMLibRTCClient.getInstance().RTCSignaling(roomId, RTC_USER_STATE, true, bytes, new IRongCoreCallback.ResultCallback<byte[]>() {

            @Override
            public void onSuccess(byte[] signalResponseContent) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(IRongCoreEnum.CoreErrorCode coreErrorCode) {
                if (callback != null) {
                    callback.onFailed(RTCErrorCode.valueOf(coreErrorCode.code));
                }
            }
        });
    }
}
