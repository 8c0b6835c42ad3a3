/*
 * Sends RTC signalling to a media server over HTTP POST with JSON bodies and turns the JSON
 * replies into SDP answers, publish lists and result codes. The server address comes from
 * getMediaServer: a pinned clusterId first, then a developer URL, then an ordered list built from
 * a config value, that URL or the IM connection's VoIP info. solveAddress expands that list into
 * https and http forms, and a sniff after IM connect can put faster hosts in front. Several calls
 * move to the next list entry on failure, and the SDP exchange also refetches an invalid token
 * once. Results reach callbacks, except the probe, which blocks.
 */
package cn.rongcloud.rtc.signal;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.base.AsyncResult;
import cn.rongcloud.rtc.base.RCRTCAVStreamType;
import cn.rongcloud.rtc.base.RCRTCParamsType;
import cn.rongcloud.rtc.base.RCRTCRoomType;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.center.stream.RCMicOutputStreamImpl;
import cn.rongcloud.rtc.core.SessionDescription;
import cn.rongcloud.rtc.engine.RTCEngineImpl;
import cn.rongcloud.rtc.media.http.HttpClient;
import cn.rongcloud.rtc.media.http.Request;
import cn.rongcloud.rtc.media.http.Response;
import cn.rongcloud.rtc.proxy.message.messagebeans.ExchangeSDPDataResult;
import cn.rongcloud.rtc.proxy.message.messagebeans.MediaResourceInfo;
import cn.rongcloud.rtc.proxy.message.messagebeans.SubscribeLiveDataResult;
import cn.rongcloud.rtc.sniffer.SnifferInfo;
import cn.rongcloud.rtc.sniffer.SnifferListener;
import cn.rongcloud.rtc.sniffer.SnifferManager;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.ReportUtil;
import cn.rongcloud.rtc.utils.RongRTCUtils;
import cn.rongcloud.rtc.webrtc.ILocalVideoStreamResource;
import cn.rongcloud.rtc.webrtc.IRemoteVideoStreamResource;
import cn.rongcloud.rtc.webrtc.IStreamResource;

import io.rong.common.RLog;
import io.rong.imlib.IMLibRTCClient;
import io.rong.imlib.IRongCoreListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaSignalWrapper {

    private static final String TAG = "MediaSignalWrapper";

    /**
     * parseVoIPInfo uses this value as the server only when it contains "http"; otherwise it is
     * ignored and the developer URL or the VoIP info decides.
     */
    private static String RONG_RTC_CONFIG_SERVER_URL = "MESERVER";

    /**
     * Static, so a URL set through any instance applies to all of them. getMediaServer ranks it
     * just after clusterId, and parseVoIPInfo lets it override the config value.
     */
    private static String RONG_RTC_MEDIA_SERVER_URL = "";

    /**
     * Sent as the RoomType header of live subscribe requests in place of a type supplied by the
     * caller.
     */
    private static final int LIVE_ROOM_TYPE = 2;

    /**
     * The resultCode that marks success in server JSON. quit and quitLive compare the string
     * "10000" directly, which is the same value.
     */
    private static final int RESPONSE_OK = 10000;

    private static String EXCHANGE_SDP = "/exchange";

    private static String EXIT = "/exit";

    private final String SUBSCRIBE_SDP = "/subscribe";

    /**
     * Live endpoints, reached through getRequestBuilder with the user id as RoomId and isAudience
     * set to true.
     */
    private final String SUBSCRIBE_LIVE_SDP = "/broadcast/subscribe";

    private final String EXIT_LIVE = "/broadcast/exit";

    private static String CHANGERESOLUTION = "/server/resolution/change";

    private static String PROBE = "/probe";

    private static final String FEATURE_SUPPORT_OBFUSCATION = "Udp-Obfuscation";

    // Session id of client
    private static final String HEAD_CLIENT_SESSION_ID = "Client-Session-Id";
    // Request-id
    private static final String HEAD_REQUEST_ID = "Request-Id";

    /**
     * The server address pinned after a successful SDP exchange or live subscribe. getMediaServer
     * returns it before anything else, and only reset clears it.
     */
    private String clusterId;

    private IMSignalWrapper mImSignal;

    /**
     * Token sent both in the Token header and in the JSON body of exchange and subscribe. The
     * exchange path replaces it after a token-invalid reply, and quit clears it if it has not
     * changed in the meantime.
     */
    private String rtcToken;

    /**
     * 媒体服务器地址列表，按使用优先级排序
     */
    private String[] mOrderedMediaServer;

    /**
     * 列表头部 sniff 返回地址的个数
     */
    private int mediaServerIndex;

    /**
     * 信令服务器地址
     */
    private static String mediaServer;

    /**
     * Read from the VoIP info. The value 0 means it was never set, and getMaxStreamCount then
     * reports 30.
     */
    private int maxStreamCount;

    /**
     * engineType value that marks the RTC entry in the callEngine array of the VoIP info.
     */
    private static final int ENGINE_RTC = 4;

    /**
     * Set to true when a sniff starts and cleared by both listener outcomes, including a sniff
     * whose result could not be merged.
     */
    private boolean isSniffing;//是否正在探测

    /**
     * Starts at 0, so the first CONNECTED event is always past the interval. It is stamped when a
     * sniff starts, not when it ends, so a failed sniff also waits the full interval.
     */
    private long lastSnifferTime = 0;//上次探测时间
    /**
     * 2 × 60 × 60 × 1000 = 7,200,000 ms between sniffs.
     */
    private final int TWO_HOURS = 2 * 60 * 60 * 1000;//探测间隔时间


    /**
     * Prefixes that solveAddress adds to scheme-less addresses, https first.
     */
    private static final String PREFIX_HTTP = "http://";
    private static final String PREFIX_HTTPS = "https://";

    private IUpdateUdpObfuscationKeyListener mObfuscationKeyListener;

    /**
     * Counts token refreshes within one SDP exchange chain so that only one refetch happens. It is
     * an instance field, so concurrent exchanges share the same counter.
     */
    private int retry = 0;

    /**
     * Only stores the collaborators. No address is resolved and no request is made until a method
     * needs a server.
     */
    public MediaSignalWrapper(IMSignalWrapper IMSignal, IUpdateUdpObfuscationKeyListener listener) {
        mObfuscationKeyListener = listener;
        mImSignal = IMSignal;
    }

    public String getRtcToken() {
        return rtcToken;
    }

    public void setRtcToken(String rtcToken) {
        // The log shows only "empty" or "****", never the token itself.
        FinLog.i(TAG, "setRtcToken :: " + (TextUtils.isEmpty(rtcToken) ? "empty" : "****"));
        this.rtcToken = rtcToken;
    }

    /**
     * 由开发者设置媒体服务地址<b>url</b>。
     *
     * @param url 由开发者配置的地址
     */
    public void setMediaServerUrl(String url) {
        // The field is static and read lazily. getMediaServer picks up the new URL at once unless
        // a clusterId is pinned, while the ordered list changes only on the next parseVoIPInfo.
        RONG_RTC_MEDIA_SERVER_URL = url;
        FinLog.d(TAG, "setMediaServerUrl as:: " + url);
    }

    // 优先返回 clusterId，其次 setMediaServerUrl 设置的地址，否则返回 navi 解析的首个有效地址
    private String getMediaServer() {
        // Priority order: clusterId, then the developer URL, then the first non-empty entry of the
        // ordered list.
        if (!TextUtils.isEmpty(clusterId)) {
            return clusterId;
        }

        if (!TextUtils.isEmpty(RONG_RTC_MEDIA_SERVER_URL)) {
            return RONG_RTC_MEDIA_SERVER_URL;
        }

        // The list is built lazily here when onIMConnectChanged has not built it yet. If parsing
        // still yields nothing, callers receive null.
        if (mOrderedMediaServer == null || mOrderedMediaServer.length == 0) {
            FinLog.i(TAG, "getMediaServer() return null !");
            parseVoIPInfo();
            if (mOrderedMediaServer == null || mOrderedMediaServer.length == 0) {
                return null;
            }
        }

        // If every entry is empty, the result is "" rather than null. preconnect rejects that, but
        // the other callers build a URL from it.
        String tmpMediaServer = "";
        // 遍历信令服务器数组以查找到一个有效的信令服务器地址
        for (int i = 0; i < mOrderedMediaServer.length; i++) {
            if (!TextUtils.isEmpty(mOrderedMediaServer[i])) {
                tmpMediaServer = mOrderedMediaServer[i];
                break;
            }
        }

        FinLog.i(TAG, "Valid media server address :" + tmpMediaServer);
        return tmpMediaServer;
    }

    /**
     * Builds the address list on the first CONNECTED event and, no more than once per two hours,
     * sniffs for better hosts while no room is joined.
     */
    public void onIMConnectChanged(IRongCoreListener.ConnectionStatusListener.ConnectionStatus status) {

        RLog.i(TAG, "onIMConnectChanged status " + status);

        // Parsing happens only while the list is still null, so later reconnects keep the current
        // list, including any sniffed hosts.
        if (mOrderedMediaServer == null
                && status == IRongCoreListener.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            parseVoIPInfo();
        }

        // Example: with the last sniff at time t, a reconnect at t plus one hour is skipped and a
        // reconnect at t plus two hours sniffs again.
        boolean sniffable = System.currentTimeMillis() - lastSnifferTime >= TWO_HOURS;
        if (sniffable
                && status == IRongCoreListener.ConnectionStatusListener.ConnectionStatus.CONNECTED
                && !RTCEngineImpl.getInstance().isInRoom()
                && !TextUtils.isEmpty(mediaServer)) {
            RLog.i(TAG, "onIMConnectChanged sniff ");
            isSniffing = true;
            // Stamped before the asynchronous sniff, so a reconnect that arrives while the sniff
            // is still running does not start a second one.
            lastSnifferTime = System.currentTimeMillis();
            SnifferManager.getInstance().snifferServer(mediaServer, new SnifferListener() {
                @Override
                public void onSuccess(SnifferInfo snifferInfo) {
                    RLog.i(TAG, "sniff success() :");

                    printOrderedServer("before sniff host add ", mOrderedMediaServer);
                    // 处理sniffer返回信息
                    try {
                        // The front mediaServerIndex entries are the previous sniff's hosts and
                        // are replaced. Example: a 4-entry list with index 0 plus hosts [h1,h2]
                        // gives [h1,h2,…4 entries] and index 2; a later sniff with [h3] keeps
                        // 6−2=4 entries and gives [h3,…]. Sniffed hosts are inserted as returned,
                        // without the scheme expansion of solveAddress.
                        int sizeServers = mOrderedMediaServer.length - mediaServerIndex;
                        int sizeHost = snifferInfo.getOrderedHosts().size();
                        String[] temp = new String[sizeServers + sizeHost];
                        List<String> orderHosts = snifferInfo.getOrderedHosts();
                        String[] hosts = orderHosts.toArray(new String[0]);
                        System.arraycopy(hosts, 0, temp, 0, hosts.length);
                        System.arraycopy(mOrderedMediaServer, mediaServerIndex,
                                temp, hosts.length, sizeServers);
                        mediaServerIndex = hosts.length;
                        mOrderedMediaServer = temp;
                    } catch (Exception e) {
                        FinLog.e(TAG, "handle sniffer result error: " + e.getMessage());
                    }
                    printOrderedServer("after sniff host add ", mOrderedMediaServer);
                    isSniffing = false;
                }

                @Override
                public void onFailed() {
                    isSniffing = false;
                    RLog.i(TAG, "sniff failed()");
                }
            });
        }
    }

    /**
     * Fills mOrderedMediaServer and the static mediaServer. Explicit addresses come first;
     * otherwise the RTC entry of the VoIP info supplies the addresses, the stream limit and the
     * connect timeout.
     */
    private void parseVoIPInfo() {

        if (RONG_RTC_CONFIG_SERVER_URL.contains("http")) {
            mediaServer = RONG_RTC_CONFIG_SERVER_URL;
            FinLog.i(TAG, "Change mediaServer as configured: " + mediaServer);
        }

        // Runs after the config check, so a developer URL wins over a config value that contains
        // "http".
        if (!TextUtils.isEmpty(RONG_RTC_MEDIA_SERVER_URL)) {
            mediaServer = RONG_RTC_MEDIA_SERVER_URL;
            FinLog.i(TAG, "Change mediaServer as set: " + mediaServer);
        }

        if (!TextUtils.isEmpty(mediaServer)) {
            mOrderedMediaServer = new String[1];
            mOrderedMediaServer[0] = mediaServer;
            mediaServer = solveAddress();
            return;
        }

        try {
            // Expected shape: a callEngine array whose entries carry engineType, mediaServer and
            // maxStreamCount, plus an optional backupMediaServer array and an optional timeOut.
            String voIPInfo = IMLibRTCClient.getInstance().getVoIPInfo();

            if (TextUtils.isEmpty(voIPInfo)) {
                FinLog.e(TAG, "Can't get VoIP info: please check whether is VoIP service available!!");
                return;
            }

            // The raw VoIP info goes to the status report before parsing, so it is recorded even
            // when parsing then fails.
            ReportUtil.libStatus(ReportUtil.TAG.RTCNAVIDATA, "navi", voIPInfo);
            JSONObject jsonObject = new JSONObject(voIPInfo);
            JSONArray jsonArray = jsonObject.getJSONArray("callEngine");
            boolean isRTCEngine = false;

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject rtcInfo = (JSONObject) jsonArray.get(i);
                // 本地化参数配置，使用 RTC 数据
                if (rtcInfo.getInt("engineType") == ENGINE_RTC) {
                    // Every matching entry rebuilds the list, so if several RTC entries are
                    // present, the last one decides.
                    isRTCEngine = true;

                    mediaServer = rtcInfo.getString("mediaServer");
                    mOrderedMediaServer = new String[1];
                    mOrderedMediaServer[0] = mediaServer;

                    // getInt throws when the key is missing. The catch below then keeps the
                    // single-entry list that has just been set, without backups or scheme
                    // expansion.
                    maxStreamCount = rtcInfo.getInt("maxStreamCount");

                    JSONArray backupMediaServer = rtcInfo.optJSONArray("backupMediaServer");
                    FinLog.i(TAG, "backupMediaServers::" + backupMediaServer);
                    // 处理备用的 Server (mediaServer 放在了首位)
                    if (backupMediaServer != null) {
                        // The primary address stays first and the backups follow in server order.
                        // Example: m with [b1,b2] gives [m,b1,b2], and solveAddress later turns
                        // that into six entries.
                        int length = backupMediaServer.length();
                        int start = mOrderedMediaServer.length;
                        String[] temp = new String[start + length];
                        for (int j = 0; j < start; j++) {
                            temp[j] = mOrderedMediaServer[j];
                        }
                        for (int j = 0; j < length; j++) {
                            temp[start + j] = backupMediaServer.optString(j);
                        }
                        mOrderedMediaServer = temp;
                    }

                    // 覆盖默认接口超时时间
                    if (rtcInfo.has("timeOut")) {
                        int timeOut = rtcInfo.optInt("timeOut");
                        if (timeOut > 0) {
                            FinLog.d(TAG, "change timeOut as nav config : " + timeOut);
                            // timeOut is in seconds and is stored as milliseconds (5 becomes
                            // 5000). It changes the connect timeout of the shared default
                            // HttpClient, so it applies to every request made through that client.
                            HttpClient.getDefault().CONNECT_TIME_OUT = timeOut * 1000;
                        }
                    }

                    // mediaServer becomes the first expanded address, which is the https form when
                    // the navi address has no scheme.
                    mediaServer = solveAddress();

                    printOrderedServer("nav parseVoIPInfo end ", mOrderedMediaServer);
                }
            }
            // Without an RTC entry the list and mediaServer keep whatever they held before, and
            // the problem is only logged.
            if (!isRTCEngine) {
                FinLog.e(TAG, "Current selection is not RTC Engine. Please check navigation settings:: " + voIPInfo);
            }
        } catch (Exception e) {
            FinLog.e(TAG, "parseVoIPInfo error: " + e.getMessage());
        }
    }

    /**
     * Joins the entries with ", " and cuts the two trailing characters for a single log line.
     */
    private void printOrderedServer(String info, String[] orderedServer) {
        if (orderedServer == null) {
            FinLog.i(TAG, "printOrderedServer orderedServer is null!");
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (String str : orderedServer) {
            builder.append(str).append(", ");
        }
        String servers = builder.substring(0, builder.length() - 2);
        FinLog.i(TAG, info + "printOrderedServer: " + servers);
    }

    private String solveAddress() {
        if (null != mOrderedMediaServer) {
            List<String> addresses = new ArrayList<>();

            for (int i = 0; i < mOrderedMediaServer.length; i++) {
                String address = mOrderedMediaServer[i];
                if (!address.contains("http")) {
                    if (!addresses.contains(PREFIX_HTTPS + address)) {
                        addresses.add(PREFIX_HTTPS + address);
                    }
                    if (!addresses.contains(PREFIX_HTTP + address)) {
                        addresses.add(PREFIX_HTTP + address);
                    }
                } else {
                    if (!addresses.contains(address)) {
                        addresses.add(address);
                    }
                }
            }

            mOrderedMediaServer = new String[addresses.size()];
            for (int i = 0; i < mOrderedMediaServer.length; i++) {
                mOrderedMediaServer[i] = addresses.get(i);
            }

            FinLog.d(TAG, "mOrderedMediaServer = " + Arrays.toString(mOrderedMediaServer));

            return mOrderedMediaServer[getBackupMediaServerIndex()];
        } else {
            // With no list, the current mediaServer is returned unchanged.
            return mediaServer;
        }
    }

    /**
     * Always 0. First attempts are therefore tagged with index 0, and retries continue from list
     * index 1.
     */
    private int getBackupMediaServerIndex() {
        return 0;
    }

    /* ************************************** RTC 公有云 Http Server 接口 ********************************************* */

    public void sendSDPOffer(String roomId,
                             SessionDescription sdp,
                             String clientSessionId,
                             List<? extends IStreamResource> pubStreams,
                             List<? extends IStreamResource> subStreams,
                             RCRTCRoomType roomType,
                             String autoMixJSONInfo,
                             String role,
                             IRCRTCResultDataCallback<ExchangeSDPDataResult> callback) {
        // The first attempt goes to getMediaServer(), which may be a clusterId or a URL that is
        // not list entry 0, yet it is tagged with index 0, so fallbacks begin at entry 1.
        // RCRTCRoomType is split into its room type and its media type; the media type is needed
        // if a token has to be refetched.
        sendSDPOffer(roomId, sdp, getMediaServer(), false, clientSessionId, getBackupMediaServerIndex(),
                pubStreams, subStreams, roomType.getRoomType(), roomType.getMediaType(),
                autoMixJSONInfo, role, callback);
    }

    // 处理 Sdp 协商的接口请求，失败时若有备用地址则重试
    // backupIndex 请求使用的地址在 mOrderedMediaServer 中的 index
    private void sendSDPOffer(String roomId,
                              SessionDescription sdp,
                              final String mediaServerAddress,
                              boolean isRetry,
                              String clientSessionId,
                              final int backupIndex,
                              List<? extends IStreamResource> pubStreams,
                              List<? extends IStreamResource> subStreams,
                              int roomType,
                              int liveType,
                              String autoMixJSONInfo,
                              String role,
                              final IRCRTCResultDataCallback<ExchangeSDPDataResult> callback) {

        // An empty roomId fails at once with NotInRoom, and no request is sent.
        if (TextUtils.isEmpty(roomId)) {
            if (callback != null) {
                callback.onFailed(RTCErrorCode.RongRTCCodeNotInRoom);
            }
            return;
        }

        // The token is checked before building the body because the body and the headers both
        // embed it.
        if (TextUtils.isEmpty(rtcToken)) {
            ReportUtil.libError(ReportUtil.TAG.SDPEXCHANGE, "roomId|code|desc", roomId,
                    RTCErrorCode.RongRTCCodeRTCTokenIsNull.getValue(),
                    RTCErrorCode.RongRTCCodeRTCTokenIsNull.getReason());
            if (callback != null) {
                callback.onFailed(RTCErrorCode.RongRTCCodeRTCTokenIsNull);
            }
            return;
        }

        JSONObject exchangeSDP = new JSONObject();

        try {
            JSONObject sdpJson = new JSONObject();
            // extend carries the published video resolutions, the audio scenario and the role (see
            // getExtentInfo). resolutionInfo below repeats the resolutions keyed by stream id.
            JSONObject extendJson = getExtentInfo(pubStreams, role);
            JSONArray subscribeArray = parseSubscribeList(subStreams);

            ReportUtil.libTask(ReportUtil.TAG.SDPEXCHANGE, "roomId|mediaUrl|isRetry|subList|sdp",
                    roomId, mediaServerAddress, isRetry,
                    subscribeArray.toString(), sdp.toJsonString());

            sdpJson.put("type", sdp.type.name().toLowerCase());
            sdpJson.put("sdp", sdp.description);

            exchangeSDP.put("sdp", sdpJson);
            exchangeSDP.put("subscribeList", subscribeArray);
            exchangeSDP.put("resolutionInfo", getResolutionInfo(pubStreams));
            exchangeSDP.put("token", rtcToken);
            exchangeSDP.put("extend", extendJson);

            // pushOtherRooms is added only for live audio or live audio-video rooms with a
            // non-empty JSON array. A string that is not a JSON array throws and ends as
            // ParameterError.
            if ((roomType == RCRTCRoomType.LIVE_AUDIO.getRoomType()
                    || roomType == RCRTCRoomType.LIVE_AUDIO_VIDEO.getRoomType())
                    && !TextUtils.isEmpty(autoMixJSONInfo)) {
                JSONArray jsonArray = new JSONArray(autoMixJSONInfo);
                exchangeSDP.put("pushOtherRooms", jsonArray);
                FinLog.i(TAG, "sendSDPOffer autoMixJSON: " + autoMixJSONInfo);
                ReportUtil.libStatus(ReportUtil.TAG.SDPEXCHANGE, "pushOtherRooms", autoMixJSONInfo);
            }

            FinLog.i(TAG, "sendSDPOffer extend: " + extendJson);
        } catch (JSONException e) {
            e.printStackTrace();
            ReportUtil.libError(ReportUtil.TAG.SDPEXCHANGE,
                    "roomId|code|desc",
                    roomId,
                    RTCErrorCode.RongRTCCodeParameterError.getValue(),
                    e.getMessage());
            if (callback != null) {
                callback.onFailed(RTCErrorCode.RongRTCCodeParameterError);
            }
            return;
        }

        // The request captures the current rtcToken in its header and body. A token refresh
        // therefore calls this method again so that the body is rebuilt.
        final Request request =
                getRequest(roomId, roomType, clientSessionId, EXCHANGE_SDP, mediaServerAddress, exchangeSDP);

        HttpClient.getDefault()
                .request(request, new HttpClient.ResultCallback() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String resultCode = jsonObject.getString("resultCode");
                            int reposeCode = Integer.parseInt(resultCode);

                            if (reposeCode == RESPONSE_OK) {
                                // A success ends the token-refresh chain, so the next
                                // token-invalid reply may refetch again.
                                retry = 0;
                                // Pins this server, or the clusterId the server returns, for later
                                // getMediaServer calls. This happens before the sdp and
                                // publishList fields are read.
                                changeMediaServer2ClusterId(mediaServerAddress, jsonObject);
                                JSONObject sdpObject = jsonObject.getJSONObject("sdp");
                                String sdpInfo = sdpObject.getString("sdp");
                                String type = sdpObject.getString("type");

                                // Defaults to ANSWER. Only an exact "offer" switches the type, and
                                // any other value stays ANSWER.
                                SessionDescription.Type descriptionType = SessionDescription.Type.ANSWER;
                                if (!TextUtils.isEmpty(type)) {
                                    if (type.equals("answer")) {
                                        descriptionType = SessionDescription.Type.ANSWER;
                                    } else if (type.equals("offer")) {
                                        descriptionType = SessionDescription.Type.OFFER;
                                    }
                                }
                                SessionDescription remoteDescription = new SessionDescription(descriptionType, sdpInfo);
                                // publishList is required. If a success reply lacks it, the
                                // JSONException path sends the offer to the next address even
                                // though clusterId has already been pinned.
                                JSONArray jsonArray = jsonObject.getJSONArray("publishList");
                                FinLog.d(TAG, "sendSDPOffer success res = \n" + jsonArray.toString());

                                JSONObject urlsObject = null;
                                String urls = "";
                                if (jsonObject.has("urls")) {
                                    urlsObject = jsonObject.optJSONObject("urls");
                                    if (urlsObject != null) {
                                        urls = urlsObject.toString();
                                    }
                                }

                                parseUDPObfuscation(jsonObject);

                                List<MediaResourceInfo> publishMediaInfoList = parsePublishList(jsonArray);

                                List<MediaResourceInfo> mcuPubMediaInfoList = null;
                                if (jsonObject.has("mcuPublishList")) {
                                    // mcuPublishList is optional and stays null when absent.
                                    // jsonArray is reused, so the report below logs the MCU list
                                    // when one exists.
                                    jsonArray = jsonObject.getJSONArray("mcuPublishList");
                                    mcuPubMediaInfoList = parsePublishList(jsonArray);
                                }

                                ReportUtil.libRes(ReportUtil.TAG.SDPEXCHANGE, "roomId|liveInfo|clusterId|code|pubList|sdp",
                                        roomId, urls, clusterId, 0, jsonArray.toString(), remoteDescription.toJsonString());
                                if (callback != null) {
                                    callback.onSuccess(new ExchangeSDPDataResult(remoteDescription,
                                            publishMediaInfoList, urlsObject, mcuPubMediaInfoList));
                                }
                                return;
                            } else {
                                RTCErrorCode errorCode = RTCErrorCode.valueOf(reposeCode);
                                if (errorCode == RTCErrorCode.RongRTCCodeTokenInvalid) {
                                    ReportUtil.libError(ReportUtil.TAG.SDPEXCHANGE, "roomId|code|desc", roomId,
                                            errorCode.getValue(), result);
                                    // Trace: the first token-invalid reply sees retry 0, refetches
                                    // the token, sets retry to 1 and resends. A second consecutive
                                    // token-invalid reply sees retry 1, resets it to 0 and fails
                                    // with TokenInvalid.
                                    if (retry > 0) { // 不再尝试第>1次去重新获取 Token (防止无穷循环)
                                        retry = 0;
                                        if (callback != null) {
                                            callback.onFailed(RTCErrorCode.RongRTCCodeTokenInvalid);
                                        }
                                        return;
                                    }

                                    retry++;
                                    // The token is fetched synchronously inside the response
                                    // callback, so that callback waits for it. A failed fetch ends
                                    // the chain with the fetch's own error code.
                                    AsyncResult<String> tokenRes = mImSignal.syncGetRTCToken(roomId, roomType,
                                            liveType);
                                    if (tokenRes.isFailed()) {
                                        retry = 0;
                                        if (callback != null) {
                                            callback.onFailed(tokenRes.getErrorCode());
                                        }
                                        return;
                                    }

                                    // 更新 token 后再次请求
                                    rtcToken = tokenRes.getData();
                                    // The resend uses the same address and backupIndex, so a later
                                    // fallback still starts from the correct next entry.
                                    sendSDPOffer(roomId, sdp, mediaServerAddress, isRetry, clientSessionId, backupIndex,
                                            pubStreams, subStreams, roomType, liveType, autoMixJSONInfo, role,
                                            callback);
                                    return;
                                }
                                ReportUtil.libError(ReportUtil.TAG.SDPEXCHANGE, "roomId|code|desc", roomId,
                                        errorCode.getValue(), result);
                                if (callback != null) {
                                    callback.onFailed(errorCode);
                                }
                                return;
                            }
                        } catch (JSONException e) {
                            ReportUtil.libError(ReportUtil.TAG.SDPEXCHANGE, "roomId|code|desc",
                                    roomId, RTCErrorCode.JsonParseError.getValue(),
                                    "Exception: " + e.getMessage() + " , result: " + result);

                            // Unparsable JSON and missing required fields move on to the next
                            // address. Other exceptions, such as a non-numeric resultCode failing
                            // Integer.parseInt, fail at once with UnknownError.
                            retrySendSDPOffer(roomId, sdp, clientSessionId,
                                    backupIndex, RTCErrorCode.JsonParseError, pubStreams, subStreams,
                                    roomType, liveType, autoMixJSONInfo, role, callback);
                            return;
                        } catch (Exception e) {
                            ReportUtil.libError(ReportUtil.TAG.SDPEXCHANGE, "roomId|code|desc",
                                    roomId, RTCErrorCode.UnknownError.getValue(),
                                    "Exception: " + e.getMessage() + " , result: " + result);

                            if (callback != null) {
                                callback.onFailed(RTCErrorCode.UnknownError);
                            }
                            return;
                        }
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        ReportUtil.libError(ReportUtil.TAG.SDPEXCHANGE, 2, "roomId|code|desc", roomId, errorCode,
                                "sendSDPOffer onFailure");

                        // Transport failures also move on to the next address, and the last
                        // address's HTTP error becomes the reported code.
                        retrySendSDPOffer(roomId, sdp, clientSessionId,
                                backupIndex, RTCErrorCode.valueOf(errorCode), pubStreams, subStreams, roomType,
                                liveType, autoMixJSONInfo, role, callback);
                    }
                });
    }

    /**
     * Argument order here is (subStreams, pubStreams), the reverse of sendSDPOffer.
     */
    public void subscribeSDP(String roomId,
                             RCRTCRoomType roomType,
                             String clientSessionId,
                             List<? extends IStreamResource> subStreams,
                             List<? extends IStreamResource> pubStreams,
                             IRCRTCResultDataCallback<SessionDescription> callback) {
        subscribe(roomId, roomType, clientSessionId, getMediaServer(), subStreams, pubStreams, callback);
    }

    /**
     * Same checks and body fields as the exchange, but with no fallback address, no token refresh
     * and no clusterId pinning. Every non-success result goes straight to the callback.
     */
    private void subscribe(String roomId,
                           RCRTCRoomType roomType,
                           String clientSessionId,
                           String mediaServerAddress,
                           List<? extends IStreamResource> subStreams,
                           List<? extends IStreamResource> pubStreams,
                           final IRCRTCResultDataCallback<SessionDescription> callback) {

        if (TextUtils.isEmpty(roomId)) {
            if (callback != null) {
                callback.onFailed(RTCErrorCode.RongRTCCodeNotInRoom);
            }
            return;
        }

        if (TextUtils.isEmpty(rtcToken)) {
            ReportUtil.libError(ReportUtil.TAG.SUBSCRIBEAVSTREAM, "code|desc",
                    RTCErrorCode.RongRTCCodeRTCTokenIsNull.getValue(),
                    RTCErrorCode.RongRTCCodeRTCTokenIsNull.getReason());
            if (callback != null) {
                callback.onFailed(RTCErrorCode.RongRTCCodeRTCTokenIsNull);
            }
            return;
        }

        JSONObject subscribeInfo = new JSONObject();
        try {

            JSONArray subscribeArray = parseSubscribeList(subStreams);

            ReportUtil.libTask(ReportUtil.TAG.SUBSCRIBEAVSTREAM, "roomId|mediaUrl|subList",
                    roomId, mediaServerAddress, subscribeArray.toString());

            subscribeInfo.put("subscribeList", subscribeArray);
            subscribeInfo.put("resolutionInfo", getResolutionInfo(pubStreams));
            subscribeInfo.put("token", rtcToken);

            FinLog.i(TAG, "subscribe subscribeList: " + subscribeArray);
        } catch (JSONException e) {
            ReportUtil.libError(ReportUtil.TAG.SUBSCRIBEAVSTREAM,
                    "roomId|code|desc",
                    roomId,
                    RTCErrorCode.RongRTCCodeParameterError.getValue(),
                    e.getMessage());
            e.printStackTrace();
            if (callback != null) {
                callback.onFailed(RTCErrorCode.RongRTCCodeParameterError);
            }
            return;
        }

        final Request request = getRequest(roomId, roomType.getRoomType(),
                clientSessionId, SUBSCRIBE_SDP, mediaServerAddress, subscribeInfo);

        HttpClient.getDefault()
                .request(request, new HttpClient.ResultCallback() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String resultCode = jsonObject.getString("resultCode");
                            int reposeCode = Integer.parseInt(resultCode);

                            if (reposeCode == RESPONSE_OK) {
                                FinLog.d(TAG, "subscribe sdp success");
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

                                ReportUtil.libRes(ReportUtil.TAG.SUBSCRIBEAVSTREAM, "roomId|code|SDP", roomId, 0,
                                        sdpObject.toString());

                                parseUDPObfuscation(jsonObject);

                                if (callback != null) {
                                    callback.onSuccess(remoteDescription);
                                }
                                return;
                            } else {
                                RTCErrorCode errorCode = RTCErrorCode.valueOf(reposeCode);
                                ReportUtil.libError(ReportUtil.TAG.SUBSCRIBEAVSTREAM, "roomId|code|desc",
                                        roomId, errorCode.getValue(), result);

                                if (callback != null) {
                                    callback.onFailed(errorCode);
                                }
                                return;
                            }
                        } catch (JSONException e) {
                            ReportUtil.libError(ReportUtil.TAG.SUBSCRIBEAVSTREAM, "roomId|code|desc",
                                    roomId, RTCErrorCode.JsonParseError.getValue(),
                                    "Exception: " + e.getMessage() + " , result: " + result);
                            if (callback != null) {
                                callback.onFailed(RTCErrorCode.JsonParseError);
                            }
                            return;
                        } catch (Exception e) {
                            ReportUtil.libError(ReportUtil.TAG.SUBSCRIBEAVSTREAM, "roomId|code|desc",
                                    roomId, RTCErrorCode.UnknownError.getValue(),
                                    "Exception: " + e.getMessage() + " , result: " + result);
                            if (callback != null) {
                                callback.onFailed(RTCErrorCode.UnknownError);
                            }
                            return;
                        }
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        ReportUtil.libError(ReportUtil.TAG.SUBSCRIBEAVSTREAM, 2, "roomId|code|desc", roomId,
                                errorCode, "HttpRequest Failed");

                        // A transport failure is reported directly; the request is not retried on
                        // the next address.
                        if (callback != null) {
                            callback.onFailed(RTCErrorCode.valueOf(errorCode));
                        }
                    }
                });
    }

    /*
     * 处理分辨率改变后通知信令服务的请求
     */
    public void onResolutionChanged(String roomId,
                                    RCRTCRoomType roomType,
                                    String clientSessionId,
                                    List<? extends IStreamResource> pubStreamRes,
                                    final IRCRTCResultCallback callback) {
        // Starts at backupIndex −1, so the first fallback uses list entry 0. The raw body from
        // changeResolution is parsed here, and any exception during that parse is reported as
        // ParameterError.
        changeResolution(roomId, roomType.getRoomType(), clientSessionId, getMediaServer(), pubStreamRes, -1,
                new IRCRTCResultDataCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            String resultCode = jsonObject.getString("resultCode");
                            int reposeCode = Integer.parseInt(resultCode);

                            if (reposeCode == RESPONSE_OK) {
                                FinLog.v(TAG, "onResolutionChanged() success");

                                if (callback != null) {
                                    callback.onSuccess();
                                }
                            } else {
                                RTCErrorCode errorCode = RTCErrorCode.valueOf(reposeCode);
                                FinLog.v(TAG, "onResolutionChanged() failed errorCode: " + errorCode);

                                if (callback != null) {
                                    callback.onFailed(errorCode);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onFailed(RTCErrorCode.RongRTCCodeParameterError);
                            }
                        }
                    }

                    @Override
                    public void onFailed(RTCErrorCode errorCode) {
                        FinLog.v(TAG, "onResolutionChanged() onFailure() errorCode: " + errorCode);
                        if (callback != null) {
                            callback.onFailed(errorCode);
                        }
                    }
                });
    }

    /**
     * Posts only the resolutionInfo of the published local video streams. The token travels only
     * in the header.
     */
    private void changeResolution(final String roomId,
                                  final int roomType,
                                  final String clientSessionId,
                                  final String mediaServerAddress,
                                  final List<? extends IStreamResource> pubStreamRes,
                                  final int backupIndex,
                                  final IRCRTCResultDataCallback<String> callback) {
        JSONObject resolutionInfo = new JSONObject();
        try {
            resolutionInfo.put("resolutionInfo", getResolutionInfo(pubStreamRes));
            FinLog.i(TAG, "changeResolution:: " + resolutionInfo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailed(RTCErrorCode.RongRTCCodeParameterError);
            }
            return;
        }

        final Request request = getRequest(roomId, roomType,
                clientSessionId, CHANGERESOLUTION, mediaServerAddress, resolutionInfo, false);
        HttpClient.getDefault()
                .request(request, new HttpClient.ResultCallback() {
                    @Override
                    public void onResponse(String result) {
                        // Every HTTP response, even one with a failing resultCode, is passed on
                        // raw. Only transport failures trigger a fallback.
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode) {

                        // Example with a 2-entry list: index −1 retries entry 0, index 0 retries
                        // entry 1, and index 1 reports the error.
                        if (needRetry(backupIndex)) {
                            changeResolution(roomId, roomType, clientSessionId,
                                    mOrderedMediaServer[backupIndex + 1], pubStreamRes, backupIndex + 1, callback);
                            return;
                        }

                        if (callback != null) {
                            callback.onFailed(RTCErrorCode.valueOf(errorCode));
                        }
                    }
                });

    }

    public void quit(String roomId, RCRTCRoomType roomType, String clientSessionId,
                     IRCRTCResultCallback callback) {
        quit(roomId, roomType.getRoomType(), clientSessionId, getMediaServer(), callback);
    }

    private void quit(String roomId, int roomType, String clientSessionId, String mediaServer,
                      IRCRTCResultCallback callback) {

        // Unlike the other paths, an empty roomId uses the callback without checking it for null.
        if (TextUtils.isEmpty(roomId)) {
            callback.onFailed(RTCErrorCode.RongRTCCodeNotInRoom);
            return;
        }

        ReportUtil.libTask(ReportUtil.TAG.LEAVEROOM, "roomId|mediaUrl ", roomId, mediaServer);
        JSONObject quitInfo = new JSONObject();
        // The token is captured before the asynchronous request so that the reply can tell whether
        // a newer room has replaced it.
        final String quitToken = getRtcToken();
        try {
            quitInfo.put("token", quitToken);
        } catch (JSONException e) {
            e.printStackTrace();
            ReportUtil.libError(ReportUtil.TAG.LEAVEROOM, RTCErrorCode.RongRTCCodeParameterError, "roomId", roomId);
            if (callback != null) {
                callback.onFailed(RTCErrorCode.RongRTCCodeParameterError);
            }
        }

        // Goes through request(), which falls back through the list from entry 1 on transport
        // failures.
        request(roomId, roomType, clientSessionId, EXIT, mediaServer, quitInfo, false, getBackupMediaServerIndex(),
                new HttpClient.ResultCallback() {

                    @Override
                    public void onResponse(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // A reply without resultCode throws here, before the token is cleared,
                            // and so ends as JsonParseError with the token kept.
                            String resultCode = jsonObject.getString("resultCode");

                            // A room joined since then keeps its own token.
                            if (TextUtils.equals(getRtcToken(), quitToken)) {
                                setRtcToken(null);
                            }

                            if (resultCode.equals("10000")) {
                                ReportUtil.libRes(ReportUtil.TAG.LEAVEROOM, roomId);
                                if (callback != null) {
                                    callback.onSuccess();
                                }
                            } else {
                                ReportUtil.libError(ReportUtil.TAG.LEAVEROOM, "roomId|code|desc", roomId, resultCode,
                                        "Server Result: " + result);

                                if (callback != null) {
                                    // A non-numeric resultCode is passed to RTCErrorCode.valueOf
                                    // as −1.
                                    int errorCode = -1;
                                    try {
                                        errorCode = Integer.valueOf(resultCode);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    callback.onFailed(RTCErrorCode.valueOf(errorCode));
                                }
                            }
                        } catch (JSONException e) {
                            ReportUtil.libError(ReportUtil.TAG.LEAVEROOM, "roomId|code|desc", roomId,
                                    RTCErrorCode.JsonParseError.getValue(), "JSONException:" + e.getMessage());
                            if (callback != null) {
                                callback.onFailed(RTCErrorCode.JsonParseError);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        ReportUtil.libError(ReportUtil.TAG.LEAVEROOM, "roomId|code|desc", roomId, errorCode,
                                "Http Request Failed");

                        // The token is cleared after a transport failure as well, once every
                        // fallback has failed, because the room is treated as left either way.
                        if (TextUtils.equals(getRtcToken(), quitToken)) {
                            setRtcToken(null);
                        }
                        if (callback != null) {
                            callback.onFailed(RTCErrorCode.valueOf(errorCode));
                        }
                    }
                });
    }

    /**
     * 网络探测：探测连接的 offer 交给媒体服务（不在任何房间里），返回媒体服务的 answer
     */
    public AsyncResult<SessionDescription> syncSendProbeOffer(SessionDescription sdp, String clientSessionId) {
        // Blocks the calling thread until the probe answer arrives or every address has failed.
        // Outside a room, the user id serves as RoomId and the meeting room type is used. The
        // reply SDP is always taken as ANSWER, and a JSON error becomes JsonParseError.
        try {
            JSONObject sdpJson = new JSONObject();
            sdpJson.put("type", sdp.type.name().toLowerCase());
            sdpJson.put("sdp", sdp.description);
            JSONObject body = new JSONObject();
            body.put("sdp", sdpJson);
            AsyncResult<String> res = syncRequest(getUserId(), RCRTCRoomType.MEETING.getRoomType(), clientSessionId,
                    PROBE, getMediaServer(), body, false, getBackupMediaServerIndex());
            if (res.isFailed()) {
                return AsyncResult.<SessionDescription>create(res.getErrorCode()).getResult();
            }
            JSONObject jsonObject = new JSONObject(res.getData());
            int resultCode = jsonObject.getInt("resultCode");
            // resultCode is read with getInt here, whereas the asynchronous paths parse it from a
            // string.
            if (resultCode != RESPONSE_OK) {
                return AsyncResult.<SessionDescription>create(RTCErrorCode.valueOf(resultCode)).getResult();
            }
            return AsyncResult.create(new SessionDescription(SessionDescription.Type.ANSWER,
                    jsonObject.getJSONObject("sdp").getString("sdp"))).getResult();
        } catch (JSONException e) {
            FinLog.e(TAG, "syncSendProbeOffer: " + e.getMessage());
            return AsyncResult.<SessionDescription>create(RTCErrorCode.JsonParseError).getResult();
        }
    }

    /**
     * Blocking request that moves through the list while responses are unsuccessful. Example: with
     * 3 entries and backupIndex 0, entries 1 and 2 are tried, and entry 2's response code is
     * returned if all fail.
     */
    private AsyncResult<String> syncRequest(String roomId, int roomType, String clientSessionId, String command,
                                            String mediaServerAddress, JSONObject body, boolean isAudience, final int backupIndex) {
        Request request = getRequest(roomId, roomType, clientSessionId, command, mediaServerAddress, body, isAudience);
        Response<String> res = HttpClient.getDefault().syncRequest(request);

        if (res.isSuccess()) {
            return AsyncResult.create(res.getData()).getResult();
        }

        if (needRetry(backupIndex)) {
            return syncRequest(roomId, roomType, clientSessionId, command,
                    mOrderedMediaServer[backupIndex + 1], body, isAudience, backupIndex + 1);
        }

        return AsyncResult.<String>create(RTCErrorCode.valueOf(res.getResponseCode())).getResult();

    }

    /**
     * Asynchronous counterpart of syncRequest. Every HTTP response goes to the callback unread,
     * while transport failures move to entry backupIndex+1 until the list runs out.
     */
    private void request(final String roomId,
                         final int roomType,
                         String clientSessionId,
                         String command,
                         String mediaServerAddress,
                         final JSONObject body,
                         boolean isAudience,
                         final int backupIndex,
                         final HttpClient.ResultCallback callback) {
        Request request = getRequest(roomId, roomType, clientSessionId, command,
                mediaServerAddress, body, isAudience);
        HttpClient.getDefault().request(request, new HttpClient.ResultCallback() {
            @Override
            public void onResponse(String result) {
                if (callback != null) {
                    callback.onResponse(result);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                if (needRetry(backupIndex)) {
                    request(roomId, roomType,
                            clientSessionId, command, mOrderedMediaServer[backupIndex + 1],
                            body, isAudience, backupIndex + 1, callback);
                    return;
                }

                if (callback != null) {
                    callback.onFailure(errorCode);
                }
            }
        });
    }

    /* *********************** private method ***************************** */

    private List<MediaResourceInfo> parsePublishList(JSONArray jsonArray) {
        // A null array gives null rather than an empty list. Entries that are not JSON objects or
        // that fail MediaResourceInfo parsing are skipped one by one, so the list can be shorter
        // than the array.
        List<MediaResourceInfo> publishMediaInfoList = null;
        if (jsonArray != null) {
            publishMediaInfoList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    MediaResourceInfo publishMediaInfo = new MediaResourceInfo(jsonObject, getUserId());
                    publishMediaInfoList.add(publishMediaInfo);
                } catch (JSONException e) {
                    FinLog.v(TAG, "e.getMessage() = " + e.getMessage());
                }
            }
            FinLog.v(TAG, "parsePublishList size: " + publishMediaInfoList.size());
        }

        return publishMediaInfoList;
    }

    /**
     * Maps each local video stream id to a one-element array of {simulcast, "WxH"}, for example
     * {"id":[{"simulcast":1,"resolution":"1280X720"}]}. Non-video resources are skipped, and an
     * empty or null list gives {}. A repeated stream id overwrites the earlier one, and a JSON
     * error stops the loop but returns what was built so far.
     */
    private JSONObject getResolutionInfo(List<? extends IStreamResource> pubStreamRes) {
        JSONObject result = new JSONObject();
        if (RongRTCUtils.isEmpty(pubStreamRes)) {
            return result;
        }
        try {
            for (IStreamResource resource : pubStreamRes) {
                if (!(resource instanceof ILocalVideoStreamResource)) {
                    continue;
                }
                ILocalVideoStreamResource videoResource = (ILocalVideoStreamResource) resource;
                JSONObject info = new JSONObject();
                JSONArray array = new JSONArray();
                info.put("simulcast", videoResource.getStreamType().getValue());
                info.put("resolution", videoResource.getWidth() + "X" + videoResource.getHeight());
                array.put(info);
                result.put(resource.getStreamId(), array);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Builds {"resolutionInfo":[{trackId,simulcast,resolution}…],"audioScenario":n,"role":r}. With
     * no published streams it returns {} at once, so role and audioScenario are left out even when
     * a role is given.
     */
    private JSONObject getExtentInfo(List<? extends IStreamResource> pubStreamRes, String role) {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();

        try {
            if (RongRTCUtils.isEmpty(pubStreamRes)) {
                return jsonObject;
            }
            // Stays DEFAULT unless a mic stream is published. When several mic streams are
            // present, the last one in the list decides.
            int audioScenario = RCRTCParamsType.AudioScenario.DEFAULT.getValue();
            for (IStreamResource resource : pubStreamRes) {
                if (resource instanceof RCMicOutputStreamImpl) {
                    audioScenario = ((RCMicOutputStreamImpl) resource).getAudioScenario().getValue();
                }

                if (!(resource instanceof ILocalVideoStreamResource)) {
                    continue;
                }

                ILocalVideoStreamResource outputStream = (ILocalVideoStreamResource) resource;
                JSONObject normalStream = new JSONObject();
                normalStream.put("trackId", outputStream.getStreamId());

                normalStream.put("simulcast", outputStream.getStreamType().getValue());
                normalStream.put("resolution", outputStream.getWidth() + "X" + outputStream.getHeight());

                jsonArray.put(normalStream);
            }
            jsonObject.put("resolutionInfo", jsonArray);
            jsonObject.put("audioScenario", audioScenario);
            if (!TextUtils.isEmpty(role)) {
                jsonObject.put("role", role);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Turns each resource into {"uri":…} and adds simulcast for remote video streams only. An
     * entry whose put fails is dropped silently, which is why the log compares the total count
     * with the subscribed count.
     */
    private JSONArray parseSubscribeList(List<? extends IStreamResource> subStreamRes) {
        JSONArray jsonArray = new JSONArray();

        for (IStreamResource resource : subStreamRes) {
            try {
                JSONObject jsonObject = new JSONObject();

                jsonObject.put("uri", resource.getUri());

                if (resource instanceof IRemoteVideoStreamResource) {
                    jsonObject.put("simulcast", ((IRemoteVideoStreamResource) resource).getStreamType().getValue());
                }

                jsonArray.put(jsonObject);
            } catch (JSONException e) {

            }
        }
        FinLog.i(TAG, "subscribe stream total:" + subStreamRes.size() + " / subscribed:" + jsonArray.length());

        Log.i(TAG, "parseSubscribeList () SubscribeList : " + jsonArray.toString());
        return jsonArray;
    }

    /**
     * Resends the offer to entry backupIndex+1 with isRetry set to true. When no entry remains,
     * the caller's error code is reported.
     */
    private void retrySendSDPOffer(String roomId,
                                   SessionDescription sdp,
                                   String clientSessionId,
                                   int backupIndex,
                                   RTCErrorCode errorCode,
                                   List<? extends IStreamResource> pubStreams,
                                   List<? extends IStreamResource> subStreams,
                                   int roomType,
                                   int liveType,
                                   String autoMixJSONInfo,
                                   String role,
                                   IRCRTCResultDataCallback<ExchangeSDPDataResult> callback) {
        if (needRetry(backupIndex)) {
            String backupUrl = mOrderedMediaServer[backupIndex + 1];
            FinLog.i(TAG, "sendSDPOffer retry with mOrderedMediaServer: " + backupUrl);

            sendSDPOffer(roomId, sdp, backupUrl,
                    true, clientSessionId, backupIndex + 1, pubStreams,
                    subStreams, roomType, liveType, autoMixJSONInfo, role, callback);
            return;
        }

        if (callback != null) {
            callback.onFailed(errorCode);
        }
    }

    /* 判断是否需要使用备用地址，重新发起请求 */
    private boolean needRetry(int backupIndex) {
        // True while an entry exists after backupIndex. Example with length 2: −1 and 0 give true,
        // and 1 gives false.
        if (mOrderedMediaServer != null && mOrderedMediaServer.length > backupIndex + 1) {
            return true;
        }

        return false;
    }

    /**
     * Forwards the key only when the listener exists and the field is present. A read error is
     * ignored, and the listener is not called.
     */
    private void parseUDPObfuscation(JSONObject jsonObject) {
        try {
            // Process udp obfuscation config
            if (mObfuscationKeyListener != null && jsonObject != null && jsonObject.has("udpObfuscationKey")) {
                String udpObfuscationKey = jsonObject.getString("udpObfuscationKey");
                mObfuscationKeyListener.onUpdate(udpObfuscationKey);
            }
        } catch (JSONException e) {
            // Nothing to do here
        }
    }

    private Request getRequest(String roomId, int roomType, String clientSessionId, String command,
                               String mediaServerAddress, JSONObject body) {
        // Uses isAudience false.
        return getRequest(roomId, roomType, clientSessionId, command, mediaServerAddress, body, false);
    }

    private Request getRequest(String roomId, int roomType, String clientSessionId, String command,
                               String mediaServerAddress, JSONObject body, boolean isAudience) {
        return getRequestBuilder(roomId, roomType, clientSessionId, command, mediaServerAddress, isAudience)
                .body(body.toString()).build();
    }

    private Request.Builder getRequestBuilder(String roomId, int roomType, String clientSessionId, String command,
                                              String mediaServerAddress, boolean isAudience) {
        // The URL is the address plus the command. The token, user id and app key are read fresh
        // for each request, clientType joins the device model and OS release, and Request-Id is
        // the current time in milliseconds, so two requests built in the same millisecond share an
        // id.
        return new Request.Builder()
                .url(mediaServerAddress + command)
                .method("POST")
                .header("clientVersion", "5.1.2")
                .header("App-Key", getAppKey())
                .header("Token", getRtcToken())
                .header("RoomId", roomId)
                .header("clientType", "Android|" + Build.MODEL + "|" + Build.VERSION.RELEASE)
                .header("RoomType", String.valueOf(roomType))
                .header("UserId", getUserId())
                .header(FEATURE_SUPPORT_OBFUSCATION, "XOR").header(HEAD_CLIENT_SESSION_ID, clientSessionId)
                .header(HEAD_REQUEST_ID, String.valueOf(System.currentTimeMillis()));
    }

    public int getMaxStreamCount() {
        // 0 means the VoIP info supplied no maxStreamCount, and 30 is returned in that case.
        if (maxStreamCount == 0) {
            return 30;
        }
        return maxStreamCount;
    }

    /* ************************************** 直播接口 ********************************************* */

    public void subscribeLive(SessionDescription sessionDescription,
                              String mcuUrl,
                              RCRTCAVStreamType avStreamType,
                              List<? extends IStreamResource> allSubStreams,
                              final String serverSessionId,
                              String clientSessionId,
                              IRCRTCResultDataCallback<SubscribeLiveDataResult> callback) {
        // Starts at backupIndex −1, so the first fallback uses list entry 0 (see needRetry).
        subscribeLive(sessionDescription, mcuUrl, avStreamType, allSubStreams, false,
                getMediaServer(), serverSessionId, clientSessionId, -1, callback);
    }

    private String getUserId() {
        // Read from the IM signal on every call and logged each time. The live paths use it as
        // RoomId.
        String userId = mImSignal.getUserId();
        FinLog.i(TAG, "userId = " + userId);
        return userId;
    }

    private void subscribeLive(SessionDescription sessionDescription,
                               String mcuUrl,
                               RCRTCAVStreamType avStreamType,
                               List<? extends IStreamResource> allSubStreams,
                               boolean isRetry,
                               String mediaServerAddress,
                               String serverSessionId,
                               String clientSessionId,
                               final int backupIndex,
                               final IRCRTCResultDataCallback<SubscribeLiveDataResult> callback) {

        ReportUtil.libTask(ReportUtil.TAG.SUBSCRIBELIVESTREAM, "liveUrl|mediaUrl|userId|isRetry|sdp", mcuUrl,
                mediaServerAddress, getUserId(), isRetry, sessionDescription.toJsonString());

        JSONObject exchangeSDP = new JSONObject();
        try {
            JSONObject sdpJson = new JSONObject();
            sdpJson.put("type", sessionDescription.type.name().toLowerCase());
            sdpJson.put("sdp", sessionDescription.description);

            exchangeSDP.put("sdp", sdpJson);
            // With an MCU URL, the server is asked for that mixed stream, with simulcast added
            // only when it is not −1. Without one, the full subscribe list is sent and
            // newVersionFlag is set.
            if (!TextUtils.isEmpty(mcuUrl)) {
                exchangeSDP.put("liveUrl", mcuUrl);
                if (avStreamType.getSimulcast() != -1) {
                    exchangeSDP.put("simulcast", avStreamType.getSimulcast());
                }
                exchangeSDP.put("mediaType", avStreamType.getMediaType());
            } else {
                exchangeSDP.put("newVersionFlag", true);
                exchangeSDP.put("subscribeList", parseSubscribeList(allSubStreams));
            }

            FinLog.i(TAG, "subscribeLive sdpInfo: " + exchangeSDP + "   \nuserId:" + getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
            ReportUtil.libError(ReportUtil.TAG.SUBSCRIBELIVESTREAM,
                    "liveUrl|code|desc",
                    mcuUrl,
                    RTCErrorCode.RongRTCCodeParameterError.getValue(),
                    "JSONException: " + e.getMessage());

            if (callback != null) {
                callback.onFailed(RTCErrorCode.RongRTCCodeParameterError);
            }
            return;
        }

        // The user id stands in for the room id, the room type is fixed at 2, and Session-Id is
        // added only when the server has issued one.
        final Request.Builder builder = getRequestBuilder(getUserId(), LIVE_ROOM_TYPE, clientSessionId, SUBSCRIBE_LIVE_SDP,
                mediaServerAddress, true);
        if (!TextUtils.isEmpty(serverSessionId)) {
            builder.header("Session-Id", serverSessionId);
        }
        final Request request = builder.body(exchangeSDP.toString()).build();
        HttpClient.getDefault().request(request, new HttpClient.ResultCallback() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String resultCode = jsonObject.getString("resultCode");
                    int reposeCode = Integer.parseInt(resultCode);

                    if (reposeCode == RESPONSE_OK) {
                        FinLog.d(TAG, "subscribeLive SDP success");
                        // Pins the server before the reply is fully read, as in the exchange path.
                        changeMediaServer2ClusterId(mediaServerAddress, jsonObject);

                        List<MediaResourceInfo> mcuPubMediaInfoList = null;
                        // mcuPublishList and roomId are optional, giving null and "" when absent.
                        // Only their absence is logged; it does not fail the call.
                        if (jsonObject.has("mcuPublishList")) {
                            mcuPubMediaInfoList = parsePublishList(jsonObject.optJSONArray("mcuPublishList"));
                        } else {
                            FinLog.e(TAG, "subscribeLive: not have <mcuPublishList> Field");
                        }

                        String roomId = jsonObject.optString("roomId");
                        FinLog.d(TAG, "subscribeLive: roomId =" + roomId);
                        if (TextUtils.isEmpty(roomId)) {
                            FinLog.e(TAG, "subscribeLive response roomId is Null");
                        }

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

                        ReportUtil.libRes(ReportUtil.TAG.SUBSCRIBELIVESTREAM, "code|roomId|sdp", 0, roomId,
                                remoteDescription.toJsonString());

                        parseUDPObfuscation(jsonObject);

                        if (callback != null) {
                            callback.onSuccess(new SubscribeLiveDataResult(remoteDescription,
                                    mcuPubMediaInfoList, roomId));
                        }
                    } else {
                        RTCErrorCode errorCode = RTCErrorCode.valueOf(reposeCode);
                        ReportUtil.libError(ReportUtil.TAG.SUBSCRIBELIVESTREAM, "liveUrl|code|desc", mcuUrl,
                                errorCode.getValue(), result);
                        if (callback != null) {
                            callback.onFailed(errorCode);
                        }
                    }
                } catch (JSONException e) {
                    ReportUtil.libError(ReportUtil.TAG.SUBSCRIBELIVESTREAM, "liveUrl|code|desc",
                            mcuUrl, RTCErrorCode.JsonParseError.getValue(),
                            "JSONException: " + e.getMessage() + " , result: " + result);

                    // As in the exchange, malformed JSON or a missing sdp field moves on to the
                    // next address, while other exceptions fail at once with UnknownError.
                    if (needRetry(backupIndex)) {
                        FinLog.i(TAG, "subscribeLive retry with mOrderedMediaServer: " +
                                mOrderedMediaServer[backupIndex + 1]);

                        subscribeLive(sessionDescription, mcuUrl, avStreamType, allSubStreams,
                                true, mOrderedMediaServer[backupIndex + 1], serverSessionId,
                                clientSessionId,
                                backupIndex + 1, callback);
                        return;
                    }

                    if (callback != null) {
                        callback.onFailed(RTCErrorCode.JsonParseError);
                    }
                } catch (Exception e) {
                    ReportUtil.libError(ReportUtil.TAG.SUBSCRIBELIVESTREAM, "liveUrl|code|desc",
                            mcuUrl, RTCErrorCode.UnknownError.getValue(),
                            "Exception: " + e.getMessage() + " , result: " + result);

                    if (callback != null) {
                        callback.onFailed(RTCErrorCode.UnknownError);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode) {

                ReportUtil.libError(ReportUtil.TAG.SUBSCRIBELIVESTREAM, 2, "liveUrl|code|desc", mcuUrl, errorCode,
                        "HttpRequest Failed");

                // A transport failure moves on to the next address; the last address's HTTP error
                // becomes the reported code.
                if (needRetry(backupIndex)) {
                    FinLog.i(TAG, "subscribeLive retry with mOrderedMediaServer: " +
                            mOrderedMediaServer[backupIndex + 1]);

                    subscribeLive(sessionDescription, mcuUrl, avStreamType, allSubStreams, true,
                            mOrderedMediaServer[backupIndex + 1], serverSessionId,
                            clientSessionId, backupIndex + 1, callback);
                    return;
                }

                if (callback != null) {
                    callback.onFailed(RTCErrorCode.valueOf(errorCode));
                }
            }
        });
    }

    // 处理后台返回的ClusterId
    private void changeMediaServer2ClusterId(String mediaServerAddress, JSONObject jsonObject) {
        clusterId = jsonObject.optString("clusterId");
        if (!TextUtils.isEmpty(clusterId)) {
            // 优先使用后台返回的可用地址
            String[] newMediaServers = new String[mOrderedMediaServer.length + 1];
            System.arraycopy(mOrderedMediaServer, 0, newMediaServers, 1, newMediaServers.length - 1);
            newMediaServers[0] = clusterId;
            mOrderedMediaServer = newMediaServers;

            clusterId = solveAddress();
            FinLog.i(TAG, "Change media server to clusterId: " + clusterId);
        } else {
            // 使用访问成功的地址
            clusterId = mediaServerAddress;
            FinLog.i(TAG, "Change media server to clusterId: " + clusterId);

        }

    }

    /**
     * Leaves a live room through getMediaServer() only, with no fallback, and does not clear
     * rtcToken. The user id serves as RoomId, and liveUrl goes into the body only when it is
     * given.
     */
    public void quitLive(String liveUrl, int roomType, String serverSessionId,
                         String clientSessionId, IRCRTCResultCallback callback) {

        final String mediaServer = getMediaServer();

        ReportUtil.libTask(ReportUtil.TAG.LEAVELIVE, "liveUrl|mediaUrl|userId", liveUrl, mediaServer, getUserId());

        JSONObject quitInfo = new JSONObject();

        try {
            if (!TextUtils.isEmpty(liveUrl)) {
                quitInfo.put("liveUrl", liveUrl);
            }
        } catch (JSONException e) {
            ReportUtil.libError(ReportUtil.TAG.LEAVELIVE, "liveUrl|code|desc",
                    liveUrl, RTCErrorCode.RongRTCCodeParameterError.getValue(), e.getMessage());
            e.printStackTrace();
            if (callback != null) {
                callback.onFailed(RTCErrorCode.RongRTCCodeParameterError);
            }
        }

        Request.Builder builder = getRequestBuilder(getUserId(), roomType, clientSessionId, EXIT_LIVE,
                mediaServer, true);
        if (!TextUtils.isEmpty(serverSessionId)) {
            builder.header("Session-Id", serverSessionId);
        }

        Request request = builder.body(quitInfo.toString()).build();
        HttpClient.getDefault()
                .request(request, new HttpClient.ResultCallback() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String resultCode = jsonObject.getString("resultCode");

                            // Compared as a string; a non-numeric code is passed to
                            // RTCErrorCode.valueOf as −1, as in quit.
                            if (resultCode.equals("10000")) {
                                ReportUtil.libRes(ReportUtil.TAG.LEAVELIVE, "code", 0);
                                if (callback != null) {
                                    callback.onSuccess();
                                }
                            } else {
                                ReportUtil.libError(ReportUtil.TAG.LEAVELIVE, "code|mediaUrl|liveUrl|desc", resultCode,
                                        mediaServer, liveUrl, result);
                                if (callback != null) {
                                    int errorCode = -1;
                                    try {
                                        errorCode = Integer.valueOf(resultCode);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    callback.onFailed(RTCErrorCode.valueOf(errorCode));
                                }
                            }
                        } catch (JSONException e) {
                            ReportUtil.libError(ReportUtil.TAG.LEAVELIVE, "liveUrl|code|desc",
                                    liveUrl, RTCErrorCode.JsonParseError.getValue(),
                                    "JSONException: " + e.getMessage() + " , result: " + result);
                            if (callback != null) {
                                callback.onFailed(RTCErrorCode.JsonParseError);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        ReportUtil.libError(ReportUtil.TAG.LEAVELIVE, "code|mediaUrl|liveUrl|desc", errorCode,
                                mediaServer, liveUrl, "HttpRequest Failed");

                        if (callback != null) {
                            callback.onFailed(RTCErrorCode.valueOf(errorCode));
                        }
                    }
                });
    }

    /* ************************************** mcu 配置接口 ********************************************* */
    public void setMCUConfig(String serverUrl, String roomId, String sessionId, String configJson,
                             final IRCRTCResultDataCallback<String> callBack) {
        // Targets a server URL supplied by the caller rather than the media list, with headers
        // named AppKey and SessionId instead of those from getRequestBuilder. configJson is sent
        // as given, and any HTTP response counts as success and is passed on raw.
        final Request request = new Request.Builder()
                .url(serverUrl + "/server/mcu/config")
                .method("POST")
                .addHeader("RoomId", roomId)
                .addHeader("UserId", getUserId())
                .addHeader("AppKey", getAppKey())
                .addHeader("SessionId", sessionId)
                .addHeader("Token", getRtcToken())
                .body(configJson)
                .build();
        HttpClient.getDefault().request(request, new HttpClient.ResultCallback() {
            @Override
            public void onResponse(String result) {
                if (callBack != null) {
                    callBack.onSuccess(result);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                if (callBack != null) {
                    callBack.onFailed(RTCErrorCode.valueOf(errorCode));
                }
            }
        });
    }

    /**
     * Opens a connection to the media server ahead of the first exchange; any answer counts.
     */
    public void preconnect(final IRCRTCResultCallback callback) {
        // Posts "{}" to the bare server address with no path and no headers; any HTTP response
        // counts as success. When no address can be found, NetworkUnavailable is reported and
        // nothing is sent.
        String server = getMediaServer();
        if (TextUtils.isEmpty(server)) {
            if (callback != null) {
                callback.onFailed(RTCErrorCode.RongRTCCodeNetworkUnavailable);
            }
            return;
        }
        Request request = new Request.Builder().url(server).method("POST").body("{}").build();
        HttpClient.getDefault().request(request, new HttpClient.ResultCallback() {
            @Override
            public void onResponse(String result) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(int errorCode) {
                if (callback != null) {
                    callback.onFailed(RTCErrorCode.valueOf(errorCode));
                }
            }
        });
    }

    /**
     * The inner CDN switch is part of the room's MCU config.
     */
    public void enableInnerCDN(String serverUrl, String roomId, String sessionId, String configJson,
                               IRCRTCResultDataCallback<String> callBack) {
        // Sends the config through setMCUConfig unchanged, so replies and errors match it exactly.
        setMCUConfig(serverUrl, roomId, sessionId, configJson, callBack);
    }

    /**
     * Asks the MCU config server for the room's CDN pull uris: {"urls":[...]} gives Object[] of
     * the uri strings.
     */
    public void getCDNUri(String serverUrl, String roomId, String sessionId, int mediaType, int frequency, int encodeMode,
                          final IRCRTCResultDataCallback<Object[]> callBack) {
        // The body carries mediaType, frequency and encodeMode. A put error is only printed, and
        // the request is sent anyway.
        JSONObject body = new JSONObject();
        try {
            body.put("mediaType", mediaType);
            body.put("frequency", frequency);
            body.put("encodeMode", encodeMode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final Request request = new Request.Builder()
                .url(serverUrl + "/server/cdn/uri")
                .method("POST")
                .addHeader("RoomId", roomId)
                .addHeader("UserId", getUserId())
                .addHeader("AppKey", getAppKey())
                .addHeader("SessionId", sessionId)
                .addHeader("Token", getRtcToken())
                .body(body.toString())
                .build();
        HttpClient.getDefault().request(request, new HttpClient.ResultCallback() {
            @Override
            public void onResponse(String result) {
                try {
                    // A reply without a urls array, or with an entry that cannot be read, fails
                    // with JsonParseError; nothing is passed on partially.
                    JSONArray urls = new JSONObject(result).getJSONArray("urls");
                    Object[] data = new Object[urls.length()];
                    for (int i = 0; i < urls.length(); i++) {
                        data[i] = urls.getString(i);
                    }
                    if (callBack != null) {
                        callBack.onSuccess(data);
                    }
                } catch (JSONException e) {
                    if (callBack != null) {
                        callBack.onFailed(RTCErrorCode.JsonParseError);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode) {
                if (callBack != null) {
                    callBack.onFailed(RTCErrorCode.valueOf(errorCode));
                }
            }
        });
    }

    private String getAppKey() {
        // Read from the engine singleton on every request, so a changed app key applies to the
        // next request built.
        return RTCEngineImpl.getInstance().getAppKey();
    }

    /**
     * Clears only the static mediaServer and the pinned clusterId. The ordered list stays, so
     * getMediaServer falls back to the developer URL or the list and does not reparse the VoIP
     * info. onIMConnectChanged neither reparses, because the list is not null, nor sniffs, because
     * mediaServer is empty.
     */
    public void reset() {
        mediaServer = null;
        clusterId = null;
    }
}
