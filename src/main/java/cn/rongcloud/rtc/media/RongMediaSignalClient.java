/*
 * Carries the HTTP signalling between local WebRTC sessions and a media server: SDP exchange for
 * publishing, stream subscription, live-broadcast subscription, resolution updates and exit
 * requests. One shared instance holds the RTC tokens, the ordered list of server addresses, the
 * sniff state and a shared token-retry counter. Every request is built by getRequest with the same
 * headers and posted through HttpClient. On a transport failure or an unparsable reply, most calls
 * move forward through mOrderedMediaServer as needRetry allows, and a token error triggers one
 * token refetch before the call fails. The server list is built when the IM connection first
 * reports CONNECTED, and later calls may reorder it or put a cluster address at its head.
 */
package cn.rongcloud.rtc.media;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import cn.rongcloud.rtc.CenterManager;
import cn.rongcloud.rtc.RTCErrorCode;
import cn.rongcloud.rtc.core.SessionDescription;
import cn.rongcloud.rtc.media.http.HttpClient;
import cn.rongcloud.rtc.media.http.HttpClient.ResultCallback;
import cn.rongcloud.rtc.media.http.Request;
import cn.rongcloud.rtc.proxy.message.messagebeans.MediaResourceInfo;
import cn.rongcloud.rtc.room.RongRTCRoom;
import cn.rongcloud.rtc.sniffer.HostInfo;
import cn.rongcloud.rtc.sniffer.SnifferInfo;
import cn.rongcloud.rtc.sniffer.SnifferManager;
import cn.rongcloud.rtc.sniffer.SnifferUIListener;
import cn.rongcloud.rtc.stat.RongRtcStatMagr;
import cn.rongcloud.rtc.stream.MediaType;
import cn.rongcloud.rtc.stream.ResourceState;
import cn.rongcloud.rtc.stream.RongRTCAVInputStreamState;
import cn.rongcloud.rtc.stream.local.RongRTCAVOutputStream;
import cn.rongcloud.rtc.stream.local.RongRTCLocalSourceManager;
import cn.rongcloud.rtc.stream.remote.RongRTCAVInputStream;
import cn.rongcloud.rtc.user.RongRTCLocalUser;
import cn.rongcloud.rtc.user.RongRTCRemoteUser;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.ReportUtil;

import io.rong.common.RLog;
import io.rong.imlib.IMLibRTCClient;
import io.rong.imlib.RongIMClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static cn.rongcloud.rtc.RTCErrorCode.RongRTCCodeHttpError;
import static cn.rongcloud.rtc.RTCErrorCode.RongRTCCodeMediaServerRequestError;
import static cn.rongcloud.rtc.RTCErrorCode.RongRTCCodeNotInRoom;
import static cn.rongcloud.rtc.RTCErrorCode.RongRTCCodeParameterError;
import static cn.rongcloud.rtc.RTCErrorCode.RongRTCCodeServerOK;
import static cn.rongcloud.rtc.RTCErrorCode.RongRTCCodeTokenExpired;
import static cn.rongcloud.rtc.RTCErrorCode.RongRTCCodeTokenInvalid;
import static cn.rongcloud.rtc.RTCErrorCode.RongRTCCodeTokenNotInRoom;
import static cn.rongcloud.rtc.RTCErrorCode.RongRTCTokenError;

public class RongMediaSignalClient {

    private static String TAG_2 = "RongMediaSignalClient";
    private static String CLIENT_VERSION = "1";
    /**
     * parseVoIPInfo uses this value as the media server only when it contains "http". Otherwise
     * navigation data or the configured URL decides the server.
     */
    private static String RONG_RTC_CONFIG_SERVER_URL = "MESERVER";
    /**
     * Set through setMediaServerUrl. When it is non-empty, parseVoIPInfo uses it in preference to
     * navigation data, and getMediaServer returns it ahead of the ordered list; only clusterId
     * ranks higher.
     */
    private static String RONG_RTC_MEDIA_SERVER_URL = "";
    private static String EXCHANGE_SDP = "/exchange";
    private static String EXIT = "/exit";
    private final String SUBSCRIBE_SDP = "/subscribe";
    private final String SUBSCRIBE_LIVE_SDP = "/broadcast/subscribe";
    private final String EXIT_LIVE = "/broadcast/exit";
    private static String CHANGERESOLUTION = "/server/resolution/change";

    /**
     * Header name sent on every request with a fixed value. A response may answer it with a key,
     * which is stored by the last method of this class.
     */
    private static final String FEATURE_SUPPORT_OBFUSCATION = "Udp-Obfuscation";

    /**
     * Eagerly created singleton. All fields below are shared by every caller of getInstance.
     */
    private static RongMediaSignalClient instance = new RongMediaSignalClient();

    /**
     * Room token. It is sent both as the Token header and as the "token" body field of room
     * requests. It is replaced after a TokenInvalid reply and cleared by release.
     */
    private String rtcToken;
    /**
     * Token for live requests only. It is fetched lazily by subscribeLive and set to null on a
     * not-in-room or expired reply, so the next live subscribe fetches a fresh one.
     */
    private String liveRtcToken;
    /**
     * Primary server address. After parseVoIPInfo it holds the first entry that solveAddress
     * produces; it is the sniff target, and the public subscribeLive sends to it directly.
     */
    private static String mediaServer;
    /**
     * Fallback order of full URLs, with index 0 tried first; retries advance by backupIndex + 1.
     * It stays null until parseVoIPInfo finds a server, and release nulls it so the next CONNECTED
     * rebuilds it.
     */
    private String[] mOrderedMediaServer;

    /**
     * Read from navigation data. Zero means it was never set, and getMaxStreamCount then reports
     * 30.
     */
    private int maxStreamCount;
    final private static String RONG_RTC_MEDIA_PREFERENCE = "RongRTCMediaPreference";
    private Context context;
    /**
     * engineType value that selects the matching entry of the navigation "callEngine" array.
     */
    private final static int ENGINE_RTC = 4;
    private boolean isSniffing;
    /**
     * Starts at 0, so on the first CONNECTED the elapsed time is always at least TWO_HOURS and a
     * sniff can run.
     */
    private long lastSnifferTime = 0;//记录上次sniffer时间
    /**
     * 2 × 60 × 60 × 1000 = 7,200,000 ms, the minimum gap between two sniffs.
     */
    private final int TWO_HOURS = 2 * 60 * 60 * 1000;//两小时
    /**
     * Number of sniffed hosts currently at the head of mOrderedMediaServer. The next sniff drops
     * that many entries before adding its own hosts.
     */
    private int mediaServerIndex;
    /**
     * After a successful SDP exchange that names a cluster, this holds the first resolved cluster
     * URL. getMediaServer returns it before any other address.
     */
    private String clusterId;

    /**
     * Private so that the static instance is the only one.
     */
    private RongMediaSignalClient() {

    }

    public void init(Context context) {
        // Only stores the context and opens the private preference file; the request paths below
        // do not depend on it.
        this.context = context;
        context.getSharedPreferences(RONG_RTC_MEDIA_PREFERENCE, Context.MODE_PRIVATE);

    }

    /**
     * 单例模式
     *
     * @return 实例对象
     */
    public static RongMediaSignalClient getInstance() {
        return instance;
    }

    /**
     * Counts token refetches. One counter serves sendSDPOffer, subscribe and subscribeLive; 0
     * means no refetch has happened yet. It is reset on success or on the final token failure.
     */
    private int retry = 0;
    /**
     * 发送 SDP 的 offer 方法
     *
     * @param rongRTCRoom    要发送的房间
     * @param sessionDescription sdp 交换的内容
     * @param callback       交换数据的回调
     */
    public void sendSDPOffer(final RongRTCRoom rongRTCRoom, SessionDescription sessionDescription, ExchangeSDPCallback callback) {
        // Public entry point. It starts at the preferred server with backupIndex 0, so fallback
        // begins at list position 1.
        sendSDPOffer(rongRTCRoom,sessionDescription, getMediaServer(), false,
                getBackupMediaServerIndex(), callback);
    }

    /**
     * backupIndex is the position of mediaServerAddress in mOrderedMediaServer; on failure the
     * next attempt uses backupIndex + 1. isRetry is only reported.
     */
    private void sendSDPOffer(final RongRTCRoom rongRTCRoom,final SessionDescription sessionDescription, String mediaServerAddress, boolean isRetry, final int backupIndex, final ExchangeSDPCallback callback) {
        // Without a room there is nothing to describe, so the call fails with NotInRoom and sends
        // no request.
        if (rongRTCRoom == null) {
            if (callback != null) {
                callback.onFailed(RongRTCCodeNotInRoom);
            }
            return;
        }

        JSONObject exchangeSDP = new JSONObject();
        try {
            JSONObject sdpJson = new JSONObject();
            // Carries the resolution entries of the local video tracks; see getExtentInfo for the
            // shape.
            JSONObject extendJson = getExtentInfo();
            // The same subscription list that subscribe sends, so an exchange also refreshes what
            // this client receives.
            JSONArray subscribeArray = parseSubscribeList(rongRTCRoom);
            ReportUtil.libTask(ReportUtil.TAG.SDPEXCHANGE, "roomId|mediaUrl|isRetry|subList|sdp" ,rongRTCRoom.getRoomId(),
                    mediaServerAddress, isRetry, subscribeArray.toString(), sessionDescription.toJsonString());
            // The enum name is lower-cased, for example OFFER becomes "offer", which matches the
            // strings parsed back from the reply.
            sdpJson.put("type", sessionDescription.type.name().toLowerCase());
            sdpJson.put("sdp", sessionDescription.description);
            exchangeSDP.put("sdp", sdpJson);
            exchangeSDP.put("subscribeList", subscribeArray);
            exchangeSDP.put("resolutionInfo", RongRTCLocalSourceManager.getInstance().getResolutinInfo());
            exchangeSDP.put("token", rtcToken);
            exchangeSDP.put("extend", extendJson);
            FinLog.i(TAG_2, "sendSDPOffer extend: " + extendJson);
        } catch (JSONException e) {
            // A build error is reported to the callback as ParameterError; the request below is
            // still built from whatever exchangeSDP holds by then.
            e.printStackTrace();
            ReportUtil.libError(ReportUtil.TAG.SDPEXCHANGE, "roomId|code|desc", rongRTCRoom.getRoomId(), RongRTCCodeParameterError.getValue(), e.getMessage());
            if (callback != null) {
                callback.onFailed(RongRTCCodeParameterError);
            }
        }
        // The room id goes into the RoomId header. getRequest names that parameter token.
        Request request = getRequest(rongRTCRoom.getRoomId(), EXCHANGE_SDP, mediaServerAddress, exchangeSDP);
        HttpClient.getDefault().request(request, new HttpClient.ResultCallback() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // resultCode arrives as a string and is converted to an int and then to an
                    // RTCErrorCode. A non-numeric value throws NumberFormatException, which the
                    // generic catch turns into a failure without trying another server.
                    String resultCode = jsonObject.getString("resultCode");
                    RTCErrorCode errorCode = RTCErrorCode.valueOf(Integer.parseInt(resultCode));
                    if (errorCode == RongRTCCodeServerOK) {
                        // Success ends any token-refetch cycle, so a later TokenInvalid gets a
                        // fresh refetch.
                        retry = 0;
                        // optString yields "" when the key is absent, and the cluster branch is
                        // then skipped.
                        clusterId = jsonObject.optString("clusterId");
                        if (!TextUtils.isEmpty(clusterId)) {
                            String[] newMediaServers = new String[mOrderedMediaServer.length + 1];
                            System.arraycopy(mOrderedMediaServer,0,newMediaServers,1,newMediaServers.length - 1);
                            newMediaServers[0] = clusterId;
                            mOrderedMediaServer = newMediaServers;
                            clusterId = solveAddress();
                            FinLog.i(TAG_2,"Change media server to clusterId: " + clusterId);
                        }
                        JSONObject sdpObject =jsonObject.getJSONObject("sdp");
                        String sdpInfo = sdpObject.getString("sdp");
                        String type = sdpObject.getString("type");
                        // Defaults to ANSWER, so an empty or unknown type is treated as an answer
                        // and only "offer" switches it.
                        SessionDescription.Type descriptionType = SessionDescription.Type.ANSWER;
                        if (!TextUtils.isEmpty(type)) {
                            if (type.equals("answer")) {
                                descriptionType = SessionDescription.Type.ANSWER;
                            } else if (type.equals("offer")) {
                                descriptionType = SessionDescription.Type.OFFER;
                            }
                        }

                        SessionDescription remoteDescription = new SessionDescription(descriptionType, sdpInfo);

                        // publishList is required. If it is missing, getJSONArray throws
                        // JSONException and the call moves on to the next server.
                        JSONArray jsonArray = jsonObject.getJSONArray("publishList");
                        FinLog.d(TAG_2, "sendSDPOffer success response = \n" + jsonArray.toString());
                        JSONObject urlsObject = null;
                        String urls = "";
                        // urls is optional. urlsObject stays null when the key is absent or not an
                        // object, and the callback receives that null.
                        if(jsonObject.has("urls")){
                            urlsObject = jsonObject.optJSONObject("urls");
                            if (urlsObject!=null){
                                urls = urlsObject.toString();
                            }
                        }
                        // Stores the key from the reply in the local source manager when the reply
                        // carries one.
                        parseUDPObfuscation(jsonObject);
                        List<MediaResourceInfo> publishMediaInfoList = parsePublishList(jsonArray);
                        ReportUtil.libRes(ReportUtil.TAG.SDPEXCHANGE, "roomId|liveInfo|clusterId|code|pubList|sdp",
                                rongRTCRoom.getRoomId(), urls, clusterId, 0,
                                jsonArray.toString(), remoteDescription.toJsonString());
                        if (callback != null) {
                            callback.onSuccess(remoteDescription, publishMediaInfoList, urlsObject);
                        }
                    } else if (errorCode == RongRTCCodeTokenInvalid) {
                        // A second TokenInvalid after one refetch is final: the call fails and the
                        // counter resets for later calls.
                        if (retry > 0) {
                            ReportUtil.libError(ReportUtil.TAG.SDPEXCHANGE, "roomId|code|desc", rongRTCRoom.getRoomId(), errorCode, result);
                            if (callback != null) {
                                callback.onFailed(RongRTCCodeTokenInvalid);
                            }
                            retry = 0;
                            return;
                        }
                        // Incremented before the async fetch, so a TokenInvalid reply to the
                        // resent offer takes the branch above.
                        retry++;
                        if (rongRTCRoom != null) {
                            // The token is requested for this room using the configured room type
                            // and live type.
                            IMLibRTCClient.getInstance().getRTCToken(rongRTCRoom.getRoomId(),
                                    CenterManager.getInstance().getRoomConfig().getRoomType().value(), CenterManager.getInstance().getRoomConfig().getLiveType().value(), new RongIMClient.ResultCallback<String>() {
                                        @Override
                                        public void onSuccess(String s) {
                                            rtcToken = s;
                                            // Resending through the public overload starts over
                                            // from getMediaServer with index 0, not from the
                                            // server that rejected the token.
                                            sendSDPOffer(rongRTCRoom,sessionDescription, callback);
                                        }

                                        @Override
                                        public void onError(RongIMClient.ErrorCode error) {
                                            // Resets the counter so that a later exchange can
                                            // refetch again.
                                            retry = 0;
                                            ReportUtil.libError(ReportUtil.TAG.SDPEXCHANGE, "roomId|code|desc", rongRTCRoom.getRoomId(), error.getValue(), "getRTCToken Failed: " + error.getMessage());
                                            if (callback != null) {
                                                callback.onFailed(RTCErrorCode.valueOf(error.getValue()));
                                            }
                                        }
                                    });
                        }
                    } else {
                        ReportUtil.libError(ReportUtil.TAG.SDPEXCHANGE, "roomId|code|desc", rongRTCRoom.getRoomId(), errorCode, result);
                        if (callback != null) {
                            callback.onFailed(errorCode);
                        }
                    }
                } catch (JSONException e) {
                    // A reply that cannot be parsed as JSON or lacks required keys is treated like
                    // a server fault, and the next server in the list is tried.
                    ReportUtil.libError(ReportUtil.TAG.SDPEXCHANGE, "roomId|code|desc", rongRTCRoom.getRoomId(), RongRTCCodeMediaServerRequestError.getValue(), "Exception: " + e.getMessage() + " , result: " + result);
                    // The retry helper returns true when it has already started the next attempt,
                    // so this attempt must not also report failure.
                    if (retrySendSDPOffer(rongRTCRoom, sessionDescription, backupIndex, callback))
                        return;
                    if (callback != null) {
                        callback.onFailed(RongRTCCodeMediaServerRequestError);
                    }
                } catch (Exception e) {
                    // Other runtime errors, such as a non-numeric result code, fail at once
                    // without falling back.
                    ReportUtil.libError(ReportUtil.TAG.SDPEXCHANGE, "roomId|code|desc", rongRTCRoom.getRoomId(), RongRTCCodeMediaServerRequestError.getValue(), "Exception: " + e.getMessage() + " , result: " + result);
                    if (callback != null) {
                        callback.onFailed(RongRTCCodeMediaServerRequestError);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode) {
                // errorCode is the HTTP-level code from HttpClient; it is mapped with
                // RTCErrorCode.valueOf only if no fallback server remains.
                ReportUtil.libError(ReportUtil.TAG.SDPEXCHANGE, "roomId|code|desc", rongRTCRoom.getRoomId(), errorCode, "sendSDPOffer onFailure");
                if (retrySendSDPOffer(rongRTCRoom, sessionDescription, backupIndex, callback))
                    return;
                if (callback != null) {
                    callback.onFailed(RTCErrorCode.valueOf(errorCode));
                }
            }

            @Override
            public void onError(IOException exception) {
                // Network I/O errors also fall back first and report MediaServerRequestError only
                // when the list is exhausted.
                ReportUtil.libError(ReportUtil.TAG.SDPEXCHANGE, "roomId|code|desc", rongRTCRoom.getRoomId(), RongRTCCodeMediaServerRequestError.getValue(), exception.getMessage());
                if (retrySendSDPOffer(rongRTCRoom, sessionDescription, backupIndex, callback))
                    return;
                if (callback != null) {
                    callback.onFailed(RongRTCCodeMediaServerRequestError);
                }
            }
        });
    }

    /**
     * 媒体服务器列表的起始索引
     *
     * @return index，目前固定为0
     */
    private int getBackupMediaServerIndex() {
        // Always 0, so each first attempt counts as list position 0 even when the chosen address
        // comes from clusterId or the configured URL.
        return 0;
    }

    private boolean retrySendSDPOffer(final RongRTCRoom rongRTCRoom, SessionDescription sessionDescription, int backupIndex, ExchangeSDPCallback callback) {
        if (needRetry(backupIndex)) {
            // Example with three entries: a failure at index 0 tries index 1, then index 2;
            // needRetry(2) is false because 3 ≤ 3, so the caller then reports failure.
            FinLog.i(TAG_2, "sendSDPOffer retry with mOrderedMediaServer: " + mOrderedMediaServer[backupIndex + 1]);
            sendSDPOffer(rongRTCRoom,sessionDescription, mOrderedMediaServer[backupIndex + 1],
                    true, backupIndex + 1, callback);
            return true;
        }
        return false;
    }

    /**
     * Builds {"resolutionInfo":[…]} from the local output streams. It returns {} when there is no
     * room or local user, and an empty array when the stream list is null.
     */
    private JSONObject getExtentInfo() {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            if (CenterManager.getInstance().getRongRTCRoom() == null ||
                    CenterManager.getInstance().getRongRTCRoom().getLocalUser() == null) {
                return jsonObject;
            }
            RongRTCLocalUser localUser = CenterManager.getInstance().getRongRTCRoom().getLocalUser();
            List<RongRTCAVOutputStream> outputStreams = localUser.getLocalAVStreams();
            if (outputStreams == null) {
                jsonObject.put("resolutionInfo", jsonArray);
                return jsonObject;
            }
            int size = outputStreams.size();
            for (int i = 0; i < size; i++) {
                RongRTCAVOutputStream outputStream = outputStreams.get(i);
                // Only video streams in NORMAL state that have a track are reported; audio and
                // other states are skipped.
                if (outputStream.getMediaType() == MediaType.VIDEO && outputStream.getResourceState() == ResourceState.NORMAL && outputStream.getVideoTrack() != null) {
                    // The stream with this exact tag gives a normal entry (simulcast "1") and,
                    // when tiny streams are enabled, a second tiny entry (simulcast "2") for the
                    // separate tiny track.
                    if ("RongCloudRTC".equals(outputStream.getTag())) {
                        JSONObject jsonObjectTrack = new JSONObject();
                        jsonObjectTrack.put("trackId", outputStream.getVideoTrack().id());
                        jsonObjectTrack.put("simulcast", "1");//normal stream
                        jsonObjectTrack.put("resolution", RongRTCLocalSourceManager.getInstance().getVideoResolutionInfo());
                        jsonArray.put(jsonObjectTrack);

                        if (CenterManager.getInstance().getCenterConfig().isEnableTinyStream()) {
                            JSONObject jsonObjectTrack2 = new JSONObject();
                            jsonObjectTrack2.put("trackId", RongRTCLocalSourceManager.getInstance().getTinyVideoTrack().id());
                            jsonObjectTrack2.put("simulcast", "2");//tiny stream
                            jsonObjectTrack2.put("resolution", RongRTCLocalSourceManager.getInstance().getTinyVideoResolutionInfo());
                            jsonArray.put(jsonObjectTrack2);
                        }
                    } else if (outputStream.getVideoResolution() != null){
                        JSONObject jsonObjectTrack3 = new JSONObject();
                        jsonObjectTrack3.put("trackId", outputStream.getVideoTrack().id());
                        jsonObjectTrack3.put("simulcast", "1");//normal stream
                        jsonObjectTrack3.put("resolution",outputStream.getVideoResolution().getWidth() + "X"
                                +outputStream.getVideoResolution().getHeight());
                        jsonArray.put(jsonObjectTrack3);
                    }
                }
            }
            jsonObject.put("resolutionInfo", jsonArray);
        } catch (Exception e) {
            // Any failure, for example a missing tiny track, leaves out the whole resolutionInfo
            // key, because that key is only put after the loop finishes.
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * 订阅房间中远端用户的流
     *
     * @param rongRTCRoom 要订阅的房间
     * @param callback    订阅数据的回调
     */
    public void subscribeSDP(RongRTCRoom rongRTCRoom, SubscribeSDPCallback callback) {
        // Starts at the preferred server with index 0; the last argument marks the call as a first
        // attempt.
        subscribe(rongRTCRoom, getMediaServer(), getBackupMediaServerIndex(), callback, false);
    }

    /**
     * 订阅流
     *
     * @param rongRTCRoom    房间对象
     * @param mediaServer    订阅服务器
     * @param backupIndex    当前所用服务器在列表中的索引，失败时用于选择下一个服务器
     * @param callback       订阅回调
     * @param isRetry        是否是重试
     */
    private void subscribe(final RongRTCRoom rongRTCRoom, final String mediaServer, final int backupIndex, final SubscribeSDPCallback callback, boolean isRetry) {
        if (rongRTCRoom == null) {
            // Unlike sendSDPOffer, this path also reports the missing room before failing.
            ReportUtil.libError(ReportUtil.TAG.SUBSCRIBEAVSTREAM, "code|desc", RongRTCCodeNotInRoom.getValue(), "RongRTCRoom is Null");
            if (callback != null) {
                callback.onFailed(RongRTCCodeNotInRoom);
            }
            return;
        }
        JSONObject subscribeInfo = new JSONObject();
        try {
            // Lists only the remote streams that are subscribing or already subscribed. An empty
            // array is still sent.
            JSONArray subscribeArray = parseSubscribeList(rongRTCRoom);
            ReportUtil.libTask(ReportUtil.TAG.SUBSCRIBEAVSTREAM, "roomId|mediaUrl|subList", rongRTCRoom.getRoomId(), mediaServer, subscribeArray.toString());
            subscribeInfo.put("subscribeList", subscribeArray);
            subscribeInfo.put("resolutionInfo", RongRTCLocalSourceManager.getInstance().getResolutinInfo());
            subscribeInfo.put("token", rtcToken);
            FinLog.i(TAG_2, "subscribe subscribeList: " + subscribeArray);
        } catch (JSONException e) {
            // The failure is reported, yet the request below is still sent with whatever
            // subscribeInfo holds.
            ReportUtil.libError(ReportUtil.TAG.SUBSCRIBEAVSTREAM, "roomId|code|desc", rongRTCRoom.getRoomId(), RongRTCCodeParameterError.getValue(), e.getMessage());
            e.printStackTrace();
            if (callback != null) {
                callback.onFailed(RongRTCCodeParameterError);
            }
        }
        Request request = getRequest(rongRTCRoom.getRoomId(), SUBSCRIBE_SDP, mediaServer, subscribeInfo);
        HttpClient.getDefault().request(request, new HttpClient.ResultCallback() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String resultCode = jsonObject.getString("resultCode");

                    RTCErrorCode errorCode = RTCErrorCode.valueOf(Integer.parseInt(resultCode));
                    if (errorCode == RongRTCCodeServerOK) {
                        // Success clears the shared token-retry counter.
                        retry = 0;
                        FinLog.d(TAG_2, "subscribe sdp success");
                        JSONObject sdpObject =jsonObject.getJSONObject("sdp");
                        String sdpInfo = sdpObject.getString("sdp");
                        String type = sdpObject.getString("type");
                        // As in sendSDPOffer, anything other than "offer" is treated as ANSWER.
                        SessionDescription.Type descriptionType = SessionDescription.Type.ANSWER;
                        if (!TextUtils.isEmpty(type)) {
                            if (type.equals("answer")) {
                                descriptionType = SessionDescription.Type.ANSWER;
                            } else if (type.equals("offer")) {
                                descriptionType = SessionDescription.Type.OFFER;
                            }
                        }

                        SessionDescription remoteDescription = new SessionDescription(descriptionType, sdpInfo);
                        ReportUtil.libRes(ReportUtil.TAG.SUBSCRIBEAVSTREAM, "roomId|code|SDP", rongRTCRoom.getRoomId(), 0
                                , sdpObject.toString());
                        parseUDPObfuscation(jsonObject);
                        if (callback != null) {
                            callback.onSuccess(remoteDescription);
                        }
                    } else if (errorCode == RongRTCCodeTokenInvalid){
                        // One refetch per cycle: a repeated TokenInvalid fails the subscribe and
                        // resets the counter.
                        if (retry > 0) {
                            ReportUtil.libError(ReportUtil.TAG.SUBSCRIBEAVSTREAM, "roomId|code|desc", rongRTCRoom.getRoomId(), errorCode, result);
                            if (callback != null) {
                                callback.onFailed(RongRTCCodeTokenInvalid);
                            }
                            retry = 0;
                            return;
                        }
                        retry++;
                        if (rongRTCRoom != null) {
                            IMLibRTCClient.getInstance().getRTCToken(rongRTCRoom.getRoomId(), CenterManager.getInstance().getRoomConfig().getRoomType().value(),
                                            CenterManager.getInstance().getRoomConfig().getLiveType().value(),new RongIMClient.ResultCallback<String>() {
                                        @Override
                                        public void onSuccess(String s) {
                                            rtcToken = s;
                                            FinLog.d(TAG_2, "re-get token success and subscribe again!");
                                            // Resubscribes with index -1. needRetry(-1) only needs
                                            // one entry, so a failure then falls back to list
                                            // index 0, which may be the same address that
                                            // getMediaServer returned.
                                            subscribe(rongRTCRoom, getMediaServer(), -1, callback, false);
                                        }

                                        @Override
                                        public void onError(RongIMClient.ErrorCode error) {
                                            retry = 0;
                                            ReportUtil.libError(ReportUtil.TAG.SUBSCRIBEAVSTREAM, "roomId|code|desc", rongRTCRoom.getRoomId(), error.getValue(), error.getMessage());
                                            if (callback != null) {
                                                callback.onFailed(RTCErrorCode.valueOf(error.getValue()));
                                            }
                                        }
                                    });
                        }
                    } else {
                        ReportUtil.libError(ReportUtil.TAG.SUBSCRIBEAVSTREAM, "roomId|code|desc", rongRTCRoom.getRoomId(), errorCode, result);
                        if (callback != null) {
                            callback.onFailed(errorCode);
                        }
                    }
                } catch (JSONException e) {
                    // Unparsable or incomplete JSON leads to a try on the next server before
                    // failing.
                    ReportUtil.libError(ReportUtil.TAG.SUBSCRIBEAVSTREAM, "roomId|code|desc", rongRTCRoom.getRoomId(), RongRTCCodeMediaServerRequestError.getValue(), "Exception: " + e.getMessage() + " , result: " + result);
                    if (retrySubscribe(rongRTCRoom, backupIndex, callback, isRetry)) return;
                    if (callback != null) {
                        callback.onFailed(RongRTCCodeMediaServerRequestError);
                    }
                } catch (Exception e) {
                    // Other exceptions fail at once with MediaServerRequestError and no fallback.
                    ReportUtil.libError(ReportUtil.TAG.SUBSCRIBEAVSTREAM, "roomId|code|desc", rongRTCRoom.getRoomId(), RongRTCCodeMediaServerRequestError.getValue(), "Exception: " + e.getMessage() + " , result: " + result);
                    if (callback != null) {
                        callback.onFailed(RongRTCCodeMediaServerRequestError);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode) {
                // HTTP failure: the next server is tried first, and only an exhausted list maps
                // the code through RTCErrorCode.valueOf.
                ReportUtil.libError(ReportUtil.TAG.SUBSCRIBEAVSTREAM, "roomId|code|desc", rongRTCRoom.getRoomId(), errorCode, "HttpRequest Failed");
                if (retrySubscribe(rongRTCRoom, backupIndex, callback, isRetry)) return;
                if (callback != null) {
                    callback.onFailed(RTCErrorCode.valueOf(errorCode));
                }
            }

            @Override
            public void onError(IOException exception) {
                ReportUtil.libError(ReportUtil.TAG.SUBSCRIBEAVSTREAM, "roomId|code|desc", rongRTCRoom.getRoomId(), RongRTCCodeMediaServerRequestError.getValue(), exception.getMessage());
                if (retrySubscribe(rongRTCRoom, backupIndex, callback, isRetry)) return;
                if (callback != null) {
                    callback.onFailed(RongRTCCodeMediaServerRequestError);
                }
            }
        });
    }

    private boolean retrySubscribe(final RongRTCRoom rongRTCRoom, int backupIndex, final SubscribeSDPCallback callback, boolean isRetry) {
        if (needRetry(backupIndex)) {
            // Advances exactly one position and marks the new attempt as a retry.
            FinLog.i(TAG_2, "subscribe retry with mOrderedMediaServer: " + mOrderedMediaServer[backupIndex + 1]);
            subscribe(rongRTCRoom, mOrderedMediaServer[backupIndex + 1], backupIndex + 1, callback, true);
            return true;
        }
        return false;
    }

    /**
     * 订阅直播 sdp
     *
     * @param localSessionDescription offer 交换的 sdp
     * @param mcuUrl                  直播合流的 url
     * @param callback                订阅数据的回调
     */
    public void subscribeLive(SessionDescription localSessionDescription, String mcuUrl, SubscribeSDPCallback callback) {
        // Without a live token one is fetched first. Otherwise the request goes straight to the
        // static mediaServer with index -1, so the first fallback is list index 0.
        if (TextUtils.isEmpty(liveRtcToken)) {
            getTokenAndSubscribeLive(localSessionDescription, mcuUrl, callback);
        } else {
            subscribeLive(localSessionDescription, mcuUrl, false, mediaServer, -1, callback);
        }
    }

    private void getTokenAndSubscribeLive(final SessionDescription localSessionDescription, final String mcuUrl, final SubscribeSDPCallback callback) {
        // The live token is requested with the client id in place of a room id, and the live
        // request headers carry that same id.
        IMLibRTCClient.getInstance().getRTCToken(CenterManager.getInstance().getClientId(), CenterManager.getInstance().getRoomConfig().getRoomType().value(),
                        CenterManager.getInstance().getRoomConfig().getLiveType().value(), new RongIMClient.ResultCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        liveRtcToken = s;
                        FinLog.i(TAG_2, "re-get token success and subscribe again!  clientId = "
                                + CenterManager.getInstance().getClientId());
                        // After a fresh token, the address comes from getMediaServer, not from
                        // mediaServer as in the public path.
                        subscribeLive(localSessionDescription, mcuUrl, false, getMediaServer(), -1, callback);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode error) {
                        // A failed fetch resets the shared counter and reports a generic token
                        // error rather than the IM error code.
                        retry = 0;
                        FinLog.e(TAG_2, "getTokenAndSubscribeLive: " + error);
                        if (callback != null) {
                            callback.onFailed(RongRTCTokenError);
                        }
                    }
                });
    }

    private void subscribeLive(final SessionDescription localSessionDescription, final String mcuUrl, boolean isRetry, final String mediaServer, final int backupIndex, final SubscribeSDPCallback callback) {
        ReportUtil.libTask(ReportUtil.TAG.SUBSCRIBELIVESTREAM, "liveUrl|mediaUrl|clientId|isRetry|sdp", mcuUrl, mediaServer,
                CenterManager.getInstance().getClientId(), isRetry ,localSessionDescription.toJsonString());
        JSONObject exchangeSDP = new JSONObject();
        try {
            JSONObject sdpJson = new JSONObject();
            sdpJson.put("type", localSessionDescription.type.name().toLowerCase());
            sdpJson.put("sdp", localSessionDescription.description);

            exchangeSDP.put("sdp", sdpJson);
            exchangeSDP.put("liveUrl", mcuUrl);
            FinLog.i(TAG_2, "subscribeLive sdpInfo: " + exchangeSDP + "   \nclientId:"
                    + CenterManager.getInstance().getClientId());
        } catch (JSONException e) {
            e.printStackTrace();
            ReportUtil.libError(ReportUtil.TAG.SUBSCRIBELIVESTREAM, "liveUrl|code|desc", mcuUrl, RongRTCCodeParameterError.getValue(), "JSONException: " + e.getMessage());
            if (callback != null) {
                callback.onFailed(RongRTCCodeParameterError);
            }
        }
        // With isLive set to true, getRequest takes the Token header from liveRtcToken and UserId
        // from the client id; RoomId also carries the client id.
        Request request = getRequest(CenterManager.getInstance().getClientId(), SUBSCRIBE_LIVE_SDP, mediaServer, exchangeSDP, true);
        HttpClient.getDefault().request(request, new HttpClient.ResultCallback() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String resultCode = jsonObject.getString("resultCode");

                    RTCErrorCode errorCode = RTCErrorCode.valueOf(Integer.parseInt(resultCode));
                    if (errorCode == RongRTCCodeServerOK) {
                        retry = 0;
                        FinLog.d(TAG_2, "subscribeLive SDP success");
                        JSONObject sdpObject = jsonObject.getJSONObject("sdp");
                        String sdpInfo = sdpObject.getString("sdp");
                        String type = sdpObject.getString("type");
                        SessionDescription.Type descriptionType = SessionDescription.Type.ANSWER;
                        if (!TextUtils.isEmpty(type)) {
                            if (type.equals("answer")) {
                                descriptionType = SessionDescription.Type.ANSWER;
                            } else if (type.equals("offer")) {
                                descriptionType = SessionDescription.Type.OFFER;
                            }
                        }

                        SessionDescription remoteDescription = new SessionDescription(descriptionType, sdpInfo);
                        // The server assigns the room for the live stream; optString gives "" if
                        // it is absent, and that value is still passed to the stats manager.
                        String roomId = jsonObject.optString("roomId");
                        RongRtcStatMagr.instance.setRoomId(roomId);
                        ReportUtil.libRes(ReportUtil.TAG.SUBSCRIBELIVESTREAM, "code|roomId|sdp", 0, roomId, remoteDescription.toJsonString());
                        parseUDPObfuscation(jsonObject);
                        if (callback != null) {
                            callback.onSuccess(remoteDescription);
                        }
                    } else if (errorCode == RongRTCCodeTokenNotInRoom
                            ||errorCode == RongRTCCodeTokenExpired) {
                        // NotInRoom or Expired clears the live token first, so any later public
                        // subscribeLive also refetches. The first occurrence refetches; the second
                        // fails and is reported as TokenInvalid.
                        liveRtcToken = null;
                        if (retry > 0) {
                            ReportUtil.libError(ReportUtil.TAG.SUBSCRIBELIVESTREAM, "liveUrl|code|desc", mcuUrl, errorCode, result);
                            if (callback != null) {
                                callback.onFailed(RongRTCCodeTokenInvalid);
                            }
                            retry = 0;
                        } else {
                            retry++;
                            getTokenAndSubscribeLive(localSessionDescription, mcuUrl, callback);
                        }
                    } else {
                        ReportUtil.libError(ReportUtil.TAG.SUBSCRIBELIVESTREAM, "liveUrl|code|desc", mcuUrl, errorCode, result);
                        if (callback != null) {
                            callback.onFailed(errorCode);
                        }
                    }
                } catch (JSONException e) {
                    // A JSON problem in the reply leads to a try on the next server.
                    ReportUtil.libError(ReportUtil.TAG.SUBSCRIBELIVESTREAM, "liveUrl|code|desc", mcuUrl, RongRTCCodeMediaServerRequestError.getValue()
                            , "JSONException: " + e.getMessage() + " , result: " + result);
                    if (retrySubscribeLive(localSessionDescription, mcuUrl, backupIndex, callback)) return;
                    if (callback != null) {
                        callback.onFailed(RongRTCCodeMediaServerRequestError);
                    }
                } catch (Exception e) {
                    // Other exceptions fail without fallback.
                    ReportUtil.libError(ReportUtil.TAG.SUBSCRIBELIVESTREAM, "liveUrl|code|desc", mcuUrl, RongRTCCodeMediaServerRequestError.getValue(), "Exception: " + e.getMessage() + " , result: " + result);
                    if (callback != null) {
                        callback.onFailed(RongRTCCodeMediaServerRequestError);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode) {
                // The next server is tried before the HTTP failure code is reported.
                ReportUtil.libError(ReportUtil.TAG.SUBSCRIBELIVESTREAM, "liveUrl|code|desc", mcuUrl, errorCode, "HttpRequest Failured");
                if (retrySubscribeLive(localSessionDescription, mcuUrl, backupIndex, callback)) return;
                if (callback != null) {
                    callback.onFailed(RTCErrorCode.valueOf(errorCode));
                }
            }

            @Override
            public void onError(IOException exception) {
                ReportUtil.libError(ReportUtil.TAG.SUBSCRIBELIVESTREAM, "liveUrl|code|desc", mcuUrl, RongRTCCodeMediaServerRequestError.getValue(), exception.getMessage());
                if (retrySubscribeLive(localSessionDescription, mcuUrl, backupIndex, callback)) return;
                if (callback != null) {
                    callback.onFailed(RongRTCCodeMediaServerRequestError);
                }
            }
        });
    }

    private boolean retrySubscribeLive(SessionDescription localSessionDescription, String mcuUrl, int backupIndex, SubscribeSDPCallback callback) {
        if ( needRetry(backupIndex)) {
            // Advances one position in the shared list and keeps the live token and SDP unchanged.
            FinLog.i(TAG_2, "subscribeLive retry with mOrderedMediaServer: " + mOrderedMediaServer[backupIndex + 1]);
            subscribeLive(localSessionDescription, mcuUrl, true, mOrderedMediaServer[backupIndex + 1], backupIndex + 1, callback);
            return true;
        }
        return false;
    }

    /**
     * Builds a POST to url + endName. The token parameter fills the RoomId header, while the Token
     * header comes from the stored fields. isLive switches Token and UserId to their live values,
     * and the body is the JSON text.
     */
    private Request getRequest(String token, String endName, String url, JSONObject jsonObject, boolean isLive) {
        return new Request.Builder()
                .url(url + endName)
                .method("POST")
                .header("clientVersion", "3.2.2.5")
                .header("App-Key", CenterManager.getInstance().getAppKey())
                .header("Token", isLive ? getLiveRtcToken() : getRtcToken())
                .header("RoomId", token)
                .header("clientType", getClientType())
                .header("RoomType", String.valueOf(CenterManager.getInstance().getRoomConfig().getRoomType().value()))
                .header("UserId", isLive ? CenterManager.getInstance().getClientId() : CenterManager.getInstance().getUserId())
                .header(FEATURE_SUPPORT_OBFUSCATION,"XOR")
                .body(jsonObject.toString())
                .build();
    }

    /**
     * Room variant, always with the non-live headers.
     */
    private Request getRequest(String token, String endName, String url, JSONObject jsonObject) {
        return getRequest(token, endName, url, jsonObject, false);
    }

    /**
     * 向服务器上报本地当前的分辨率信息
     */
    private void changeResolution(String token, ResultCallback callback) {
        // Starts at the preferred server; fallback starts from index 0.
        changeResolution(token, getMediaServer(), false, callback);
    }

    /**
     * The JSON build error is only logged, and the request is sent anyway. Fallback goes through
     * request() on transport errors only.
     */
    private void changeResolution(String token, String url, boolean isRetry, final ResultCallback callback) {
        JSONObject infoObject = RongRTCLocalSourceManager.getInstance().getResolutinInfo();
        JSONObject jsObject = new JSONObject();
        try {
            jsObject.put("resolutionInfo", infoObject);
            FinLog.i(TAG_2, "changeResolution:: " + jsObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request(token, CHANGERESOLUTION, url, jsObject, false, getBackupMediaServerIndex(), callback);
    }

    /**
     * Produces "Android|<device model>|<OS release>" from the Build constants.
     */
    private String getClientType() {
        return "Android" + "|" + Build.MODEL + "|" + Build.VERSION.RELEASE;
    }

    /**
     * 从房间中解析出订阅资源内容
     *
     * @param rongRTCRoom 房间对象
     * @return 订阅的资源内容 JSON 格式
     */
    private JSONArray parseSubscribeList(RongRTCRoom rongRTCRoom) {
        // Walks every stream of every remote user and counts them all, but only SUBSCRIBING or
        // SUBSCRIBED streams enter the array, each as {"uri":…}. Video entries add simulcast 1
        // when the stream's simulcast string is "1" and 2 otherwise; audio entries carry no
        // simulcast.
        JSONArray jsonArray = new JSONArray();
        int streamSize = 0;

        Map<String, RongRTCRemoteUser> map = rongRTCRoom.getRemoteUsers();
        for (RongRTCRemoteUser remoteUser : map.values()) {
            for (RongRTCAVInputStream stream : remoteUser.getRemoteAVStreams()) {
                streamSize++;
                if (!stream.getAVInputStreamState().equals(RongRTCAVInputStreamState.SUBSCRIBING)
                        && !stream.getAVInputStreamState().equals(RongRTCAVInputStreamState.SUBSCRIBED)) {
                    continue;
                }
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("uri", stream.getMediaUrl());
                    if(MediaType.VIDEO.equals(stream.getMediaType())){
                        if (stream.getSimulcast().equals("1")) {
                            jsonObject.put("simulcast", 1);
                        }else {
                            jsonObject.put("simulcast", 2);
                        }
                    }
                    jsonArray.put(jsonObject);
                } catch (JSONException ignored) {

                }
            }
        }
        // Logs the total number of streams against the number included, for example "total:4 /
        // subscribed:2".
        FinLog.i(TAG_2, "subscribe stream total:" + streamSize + " / subscribed:" + jsonArray.length());
        Log.i(TAG_2, "parseSubscribeList () SubscribeList : " + jsonArray.toString());

        return jsonArray;
    }

    /**
     * A null array returns null and an empty array returns an empty list. Elements that throw
     * JSONException while being built are logged and skipped, so the list can be shorter than the
     * array.
     */
    private List<MediaResourceInfo> parsePublishList(JSONArray jsonArray) {
        List<MediaResourceInfo> publishMediaInfoList = null;
        if (jsonArray != null) {
            publishMediaInfoList = new ArrayList<MediaResourceInfo>();
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    MediaResourceInfo publishMediaInfo = new MediaResourceInfo(jsonObject);
                    publishMediaInfoList.add(publishMediaInfo);
                } catch (JSONException e) {
                    FinLog.v(TAG_2, "e.getMessage() = " + e.getMessage());
                }
            }
            FinLog.v(TAG_2, "parsePublishList size: " + publishMediaInfoList.size());
        }
        return publishMediaInfoList;
    }

    /**
     * 向服务器发送退出房间的信息
     *
     * @param roomId   房间 ID
     * @param callback 退出房间的回调
     */
    public void quit(final String roomId, final QuitCallback callback) {
        // The room id doubles as the RoomId header value; the address comes from getMediaServer.
        quit(roomId, getMediaServer(), false, callback);
    }

    private void quit(final String token, String url, boolean isRetry, final QuitCallback callback) {
        ReportUtil.libTask(ReportUtil.TAG.LEAVEROOM, "roomId|mediaUrl ", token, url);
        JSONObject jsonObject = new JSONObject();
        try {
            // The body repeats the room token that the header also carries.
            jsonObject.put("token", getRtcToken());
        } catch (JSONException e) {
            e.printStackTrace();
            ReportUtil.libError(ReportUtil.TAG.LEAVEROOM, RongRTCCodeParameterError, "roomId", token);
            if (callback != null) {
                callback.onFailed(RongRTCCodeParameterError);
            }
        }
        // Uses the generic request helper, so the next server is tried only on transport failure
        // or I/O error, never on a server-level result code.
        request(token, EXIT, url, jsonObject, false, getBackupMediaServerIndex(), new HttpClient.ResultCallback() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String resultCode = jsonObject.getString("resultCode");
                    // Only the literal result code "10000" counts as success. Every other code is
                    // reported as MediaServerRequestError rather than mapped.
                    if (resultCode.equals("10000")) {
                        ReportUtil.libRes(ReportUtil.TAG.LEAVEROOM, token);
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    } else {
                        ReportUtil.libError(ReportUtil.TAG.LEAVEROOM, "roomId|code|desc", token, resultCode, "Server Result: " + result);
                        if (callback != null) {
                            callback.onFailed(RongRTCCodeMediaServerRequestError);
                        }
                    }
                } catch (JSONException e) {
                    // An unparsable reply is reported with the HTTP error value but fails the
                    // callback with MediaServerRequestError.
                    ReportUtil.libError(ReportUtil.TAG.LEAVEROOM, "roomId|code|desc", token, RongRTCCodeHttpError.getValue(), "JSONException:" + e.getMessage());
                    if (callback != null) {
                        callback.onFailed(RongRTCCodeMediaServerRequestError);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode) {
                ReportUtil.libError(ReportUtil.TAG.LEAVEROOM, "roomId|code|desc", token, errorCode, "Http Request Failed");
                if (callback != null) {
                    callback.onFailed(RTCErrorCode.valueOf(errorCode));
                }
            }

            @Override
            public void onError(IOException exception) {
                ReportUtil.libError(ReportUtil.TAG.LEAVEROOM, "roomId|code|desc", token, RongRTCCodeHttpError.getValue(), "IOException:" + exception.getMessage());
                if (callback != null) {
                    callback.onFailed(RongRTCCodeMediaServerRequestError);
                }
            }
        });
    }

    /**
     * 退出 RongRTC 直播模式
     *
     * @param mcuUrl   直播合流的 url
     * @param callback 退出房间的回调
     */
    public void quitLive(final String mcuUrl, final QuitCallback callback) {
        // The server is read once and used both for the report and as the first target; fallback
        // starts from index 0.
        String mediaServer = getMediaServer();
        ReportUtil.libTask(ReportUtil.TAG.LEAVELIVE, "liveUrl|mediaUrl|clientId", mcuUrl, mediaServer, CenterManager.getInstance().getClientId());
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("liveUrl", mcuUrl);
        } catch (JSONException e) {
            ReportUtil.libError(ReportUtil.TAG.LEAVELIVE, "liveUrl|code|desc", mcuUrl, RongRTCCodeParameterError.getValue(), e.getMessage());
            e.printStackTrace();
            if (callback != null) {
                callback.onFailed(RongRTCCodeParameterError);
            }
        }
        // The live headers identify the viewer by client id, matching subscribeLive.
        request(CenterManager.getInstance().getClientId(), EXIT_LIVE, mediaServer, jsonObject, true, getBackupMediaServerIndex(), new HttpClient.ResultCallback() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String resultCode = jsonObject.getString("resultCode");
                    // As in quit, only the literal "10000" counts as success.
                    if (resultCode.equals("10000")) {
                        ReportUtil.libRes(ReportUtil.TAG.LEAVELIVE, "code", 0);
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    } else {
                        ReportUtil.libError(ReportUtil.TAG.LEAVELIVE, "liveUrl|code|desc", mcuUrl, resultCode, result);
                        if (callback != null) {
                            callback.onFailed(RongRTCCodeMediaServerRequestError);
                        }
                    }
                } catch (JSONException e) {
                    ReportUtil.libError(ReportUtil.TAG.LEAVELIVE, "liveUrl|code|desc", mcuUrl, RongRTCCodeHttpError.getValue(), "JSONException: " + e.getMessage() + " , result: " + result);
                    if (callback != null) {
                        callback.onFailed(RongRTCCodeMediaServerRequestError);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode) {
                ReportUtil.libError(ReportUtil.TAG.LEAVELIVE, "liveUrl|code|desc", mcuUrl, errorCode, "HttpRequest Failed");
                if (callback != null) {
                    callback.onFailed(RTCErrorCode.valueOf(errorCode));
                }
            }

            @Override
            public void onError(IOException exception) {
                ReportUtil.libError(ReportUtil.TAG.LEAVELIVE, "liveUrl|code|desc", mcuUrl, RongRTCCodeHttpError.getValue(), exception.getMessage());
                if (callback != null) {
                    callback.onFailed(RongRTCCodeMediaServerRequestError);
                }
            }
        });
    }

    /**
     * 设置媒资服务的 url 地址
     *
     * @param url 媒资服务的地址
     */
    public static void setMediaServerUrl(String url) {
        // Static, and it takes effect at once in getMediaServer, below clusterId only.
        // mOrderedMediaServer is not rebuilt until parseVoIPInfo runs again.
        RONG_RTC_MEDIA_SERVER_URL = url;
        FinLog.d(TAG_2, "setMediaServerUrl as:: " + url);
    }

    /**
     * Also read by getRequest for the Token header of every non-live request.
     */
    public String getRtcToken() {
        return rtcToken;
    }
    /**
     * A token set here is used by the next exchange, subscribe or quit.
     */
    public void setRtcToken(String token) {
        FinLog.i(TAG_2, "setRtcToken");
        rtcToken = token;
    }
    public String getLiveRtcToken() {
        return liveRtcToken;
    }

    public int getMaxStreamCount() {
        // Zero means navigation never supplied a value, so the default is 30.
        return maxStreamCount == 0 ? 30 : maxStreamCount;
    }

    private static final String PREFIX_HTTP = "http://";
    private static final String PREFIX_HTTPS = "https://";

    /**
     * Fills mOrderedMediaServer and mediaServer. A configured URL is used when present and
     * navigation is skipped; otherwise the "callEngine" entry of the navigation JSON whose
     * engineType equals ENGINE_RTC supplies the primary server, backups, maxStreamCount and
     * connect timeout.
     */
    private void parseVoIPInfo() {
        if ( RONG_RTC_CONFIG_SERVER_URL.contains("http")) {
            mediaServer = RONG_RTC_CONFIG_SERVER_URL;
            FinLog.i(TAG_2, "Change mediaServer as configured: " + mediaServer);
        }
        // A URL set through setMediaServerUrl overrides the value chosen just above.
        if (!TextUtils.isEmpty(RONG_RTC_MEDIA_SERVER_URL)) {
            mediaServer = RONG_RTC_MEDIA_SERVER_URL;
            FinLog.i(TAG_2, "Change mediaServer as set: " + mediaServer);
        }
        if (!TextUtils.isEmpty(mediaServer)) {
            mOrderedMediaServer = new String[1];
            mOrderedMediaServer[0] = mediaServer;
            mediaServer = solveAddress();
            return;
        }


        try {
            String voIPInfo = IMLibRTCClient.getInstance().getVoIPInfo();
            // With no navigation data the list stays null, so the next CONNECTED event calls this
            // method again.
            if (TextUtils.isEmpty(voIPInfo)) {
                FinLog.e(TAG_2, "Can't get VoIP info: please check whether is VoIP service available!!");
                return;
            }
            ReportUtil.libStatus(ReportUtil.TAG.RTCNAVIDATA, "navi", voIPInfo);
            JSONObject jsonObject = new JSONObject(voIPInfo);
            JSONArray jsonArray = jsonObject.getJSONArray("callEngine");
            boolean isRTCEngine = false;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject rtcInfo = (JSONObject) jsonArray.get(i);
                // Each matching entry overwrites the previous one, so if several entries match,
                // the last one wins.
                if (rtcInfo.getInt("engineType") == ENGINE_RTC) {
                    isRTCEngine = true;
                    mediaServer = rtcInfo.getString("mediaServer");
                    mOrderedMediaServer = new String[1];
                    mOrderedMediaServer[0] = mediaServer;

                    // getInt throws when maxStreamCount is missing. The catch then leaves the
                    // single raw, unexpanded primary entry in place.
                    maxStreamCount = rtcInfo.getInt("maxStreamCount");
                    JSONArray backupMediaServer = rtcInfo.optJSONArray("backupMediaServer");
                    FinLog.i(TAG_2, "backupMediaServers::" + backupMediaServer);
                    if (backupMediaServer != null) {
                        int length = backupMediaServer.length();
                        int start = mOrderedMediaServer.length;
                        String[] temp = new String[start + length];
                        for(int j = 0;j < start; j++) {
                            temp[j] = mOrderedMediaServer[j];
                        }
                        for (int j = 0; j < length; j++) {
                            temp[start + j] = backupMediaServer.optString(j);
                        }
                        mOrderedMediaServer = temp;
                    }
                    if (rtcInfo.has("timeOut")) {
                        int timeOut = rtcInfo.optInt("timeOut");
                        // The value is in seconds and is stored in milliseconds, so 5 becomes
                        // 5000. Zero or negative values keep the client default.
                        if (timeOut > 0) {
                            FinLog.d(TAG_2,"change timeOut as nav config : "+ timeOut);
                            HttpClient.getDefault().CONNECT_TIME_OUT = timeOut * 1000;
                        }
                    }
                    mediaServer = solveAddress();
                    printOrderedServer("nav parseVoIPInfo end ", mOrderedMediaServer);
                }
            }
            if (!isRTCEngine) {
                FinLog.e(TAG_2, "Current selection is not RTC Engine. Please check navigation settings:: " + voIPInfo);
            }
        } catch (Exception e) {
            FinLog.e(TAG_2, "parseVoIPInfo error: " + e.getMessage());
        }
    }

    /**
     * Expands and de-duplicates the list in order. An entry containing "http" is kept as it is;
     * any other entry becomes an https form followed by an http form. It returns the new first
     * entry, or the unchanged mediaServer when the list is null.
     */
    private String solveAddress() {
        if (null != mOrderedMediaServer) {
            List<String> addresses = new ArrayList<>();
            for (int i = 0; i< mOrderedMediaServer.length; i++) {
                String address = mOrderedMediaServer[i];
                if (!address.contains("http")) {
                    if (!addresses.contains(PREFIX_HTTPS+address)) {
                        addresses.add(PREFIX_HTTPS+address);
                    }
                    if (!addresses.contains(PREFIX_HTTP+address)) {
                        addresses.add(PREFIX_HTTP+address);
                    }
                } else {
                    if (!addresses.contains(address)) {
                        addresses.add(address);
                    }

                }
            }
            mOrderedMediaServer = new String[addresses.size()];
            for (int i = 0;i<mOrderedMediaServer.length; i++) {
                mOrderedMediaServer[i] = addresses.get(i);
            }
            FinLog.d(TAG_2, "mOrderedMediaServer = " + Arrays.toString(mOrderedMediaServer));
            return mOrderedMediaServer[0];
        }
        return mediaServer;
    }

    /**
     * Clears tokens and addresses so that the next CONNECTED rebuilds the list. lastSnifferTime
     * and mediaServerIndex keep their values, so a reconnect within two hours of the last sniff
     * does not sniff again.
     */
    public void release() {
        rtcToken = null;
        liveRtcToken = null;
        mediaServer = null;
        mOrderedMediaServer = null;
        clusterId = null;
    }

    /**
     * 本地分辨率变化后通知服务器
     *
     */
    public void onResolutionChanged(String roomId) {
        // Sends the current resolution and only logs the outcome; the caller gets no result.
        changeResolution(roomId, new ResultCallback() {

            @Override
            public void onResponse(String result) {
                String resultCode = null;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A reply without a string resultCode is logged and ignored.
                    resultCode = jsonObject.getString("resultCode");
                } catch (JSONException e) {
                    e.printStackTrace();
                    FinLog.v(TAG_2, "onResolutionChanged() failed result: " + result);
                    return;
                }
                RTCErrorCode errorCode = RTCErrorCode.valueOf(Integer.parseInt(resultCode));
                if (errorCode == RongRTCCodeServerOK) {
                    FinLog.v(TAG_2, "onResolutionChanged() success");
                } else {
                    FinLog.v(TAG_2, "onResolutionChanged() failed errorCode: " + errorCode);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                FinLog.v(TAG_2, "onResolutionChanged() onFailure() errorCode: " + errorCode);
            }

            @Override
            public void onError(IOException exception) {
                FinLog.v(TAG_2, "onResolutionChanged() onError() exception: " + exception.toString());
            }
        });
    }

    public void onIMConnectChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
        RLog.i(TAG_2, "onIMConnectChanged status " + status);
        // Builds the server list only once per lifetime of the list: on the first CONNECTED, or on
        // the first CONNECTED after release.
        if (mOrderedMediaServer == null && status == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            parseVoIPInfo();
        }
        // Example: with the last sniff at T, a CONNECTED event at T + 1 h skips sniffing and one
        // at T + 2 h sniffs again.
        boolean expired = System.currentTimeMillis() - lastSnifferTime >= TWO_HOURS;
        // A sniff also requires that no room is active and that a primary server is known, so it
        // never reorders the list during a call.
        if ( expired && status == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED && !CenterManager.getInstance().isInRoom() && !TextUtils.isEmpty(mediaServer)) {
            RLog.i(TAG_2, "onIMConnectChanged sniff ");
            isSniffing = true;
            // The timestamp is set before the sniff starts, so a failed sniff also waits two hours
            // before the next one.
            lastSnifferTime = System.currentTimeMillis();
            SnifferManager.getInstance().snifferServer(mediaServer, new SnifferUIListener() {
                @Override
                public void onUISuccess(final SnifferInfo snifferInfo) {
                    RLog.i(TAG_2, "sniff success() :");
                    printOrderedServer("before sniff host add ", mOrderedMediaServer);
                    try {
                        // Replaces the previously sniffed hosts with the new ones. Example: [h1,
                        // h2, s1, s2] with index 2 and new hosts [n1] gives sizeServers 2, temp
                        // [n1, s1, s2] and index 1. On the first sniff the index is 0, so the
                        // hosts are simply put in front.
                        int sizeServers = mOrderedMediaServer.length - mediaServerIndex;
                        int sizeHost = snifferInfo.getOrderedHosts().size();
                        String[] temp = new String[sizeServers + sizeHost];
                        List<String> orderHosts = snifferInfo.getOrderedHosts();
                        String[] hosts = orderHosts.toArray(new String[0]);
                        System.arraycopy(hosts, 0, temp, 0, hosts.length);
                        System.arraycopy(mOrderedMediaServer, mediaServerIndex, temp,
                                hosts.length, sizeServers);
                        mediaServerIndex = hosts.length;
                        mOrderedMediaServer = temp;
                    } catch (Exception e) {
                        // On any error, such as a list nulled by release, the list stays as it
                        // was; the flag is still cleared and completion is still signalled.
                        FinLog.e(TAG_2, "handle sniffer result error: " + e.getMessage());
                    }
                    printOrderedServer("after sniff host add ", mOrderedMediaServer);
                    isSniffing = false;
                    // CenterManager is told the sniff is over on both the success path and the
                    // failure path.
                    CenterManager.getInstance().onSnifferCompleted();
                }

                @Override
                public void onUIFailed() {
                    isSniffing = false;
                    RLog.i(TAG_2, "sniff failed()");
                    CenterManager.getInstance().onSnifferCompleted();

                }
            });
        }
    }

    private void reportIPList(SnifferInfo snifferInfo) {
        BlockingQueue<HostInfo> hostInfos = snifferInfo.getOrderedHostInfos();
        StringBuilder builder = new StringBuilder();
        for (HostInfo hostInfo : hostInfos) {
            builder.append("IP:").append(hostInfo.getHost())
                    .append(",time:")
                    .append(hostInfo.getCostTime())
                    .append(" ");
        }
    }

    /**
     * Address priority: clusterId, then the configured URL, then the first non-empty list entry.
     * It returns null when the list is null or empty, and "" when every entry is empty.
     */
    private String getMediaServer() {
        if (!TextUtils.isEmpty(clusterId)) {
            return clusterId;
        }
        if (!TextUtils.isEmpty(RONG_RTC_MEDIA_SERVER_URL)) {
            return RONG_RTC_MEDIA_SERVER_URL;
        }
        if (mOrderedMediaServer == null ||mOrderedMediaServer.length == 0) {
            FinLog.i(TAG_2, "getMediaServer() return null !");
            return null;
        }
        String tmpMediaServer = "";
        for (int i = 0; i < mOrderedMediaServer.length; i++) {
            if (!TextUtils.isEmpty(mOrderedMediaServer[i])) {
                tmpMediaServer = mOrderedMediaServer[i];
                break;
            }
        }
        FinLog.i(TAG_2, "Valid media server address :" + tmpMediaServer);
        return tmpMediaServer;
    }

    /**
     * Joins the entries with ", " and strips the final separator before logging.
     */
    private void printOrderedServer(String info, String[] orderedServer) {
        if (orderedServer == null) {
            FinLog.i(TAG_2, "printOrderedServer orderedServer is null!");
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (String str : orderedServer) {
            builder.append(str);
            builder.append(", ");
        }
        String servers = builder.substring(0, builder.length() - 2);
        FinLog.i(TAG_2, info + "printOrderedServer" + ": " + servers);
    }

    /**
     * True only while a sniff started by onIMConnectChanged is still running.
     */
    public boolean isSniffing() {
        return isSniffing;
    }

    /**
     * Generic POST with fallback. Replies are passed through unparsed, so only transport failures
     * and I/O errors move on to mOrderedMediaServer[backupIndex + 1]; a server error code does
     * not.
     */
    private void request(final String token, final String url, String mediaServer, JSONObject body,
                         boolean isLive, final int backupIndex,
                         final ResultCallback callback) {
        Request request = getRequest(token, url, mediaServer, body, isLive);
        HttpClient.getDefault().request(request, new ResultCallback() {
            @Override
            public void onResponse(String result) {
                if (callback != null) {
                    callback.onResponse(result);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                if (needRetry(backupIndex)) {
                    // The retry reuses the same path, body and headers, and only the base address
                    // and index change.
                    RongMediaSignalClient.this.request(token, url, mOrderedMediaServer[backupIndex + 1], body, isLive, backupIndex + 1, callback);
                    return;
                }
                if (callback != null) {
                    callback.onFailure(errorCode);
                }
            }

            @Override
            public void onError(IOException exception) {
                if (needRetry(backupIndex)) {
                    RongMediaSignalClient.this.request(token, url, mOrderedMediaServer[backupIndex + 1], body, isLive, backupIndex + 1, callback);
                    return;
                }
                if (callback != null) {
                    callback.onError(exception);
                }
            }
        });
    }

    /**
     * True when an entry exists after backupIndex. With a list of length 2: -1 gives true (index 0
     * is next), 0 gives true (index 1), and 1 gives false. A null list never retries.
     */
    private boolean needRetry(int backupIndex) {
        if (mOrderedMediaServer == null || mOrderedMediaServer.length <= backupIndex + 1) {
            return false;
        }
        return true;
    }

    private void parseUDPObfuscation(JSONObject jsonObject) {

        try {
            // Replies without the key leave the stored key unchanged.
            if (jsonObject == null || !jsonObject.has("udpObfuscationKey"))
                return;
            // A key that is not a string leads to a JSONException, which is ignored and leaves the
            // previous key in place.
            String udpObfuscationKey = jsonObject.getString("udpObfuscationKey");
            RongRTCLocalSourceManager.getInstance()
                    .setObfuscationKey(udpObfuscationKey);
        } catch (JSONException e) {

        }
    }
}
