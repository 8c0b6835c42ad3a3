package cn.rongcloud.rtc.signal;

import android.text.TextUtils;

import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.RCRTCGenerateSummarizationConfig;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCStreamDataCallback;
import cn.rongcloud.rtc.base.AsyncResult;
import cn.rongcloud.rtc.base.RCAttributeType;
import cn.rongcloud.rtc.base.RCRTCJoinedRoomInfo;
import cn.rongcloud.rtc.base.RCRTCAVStreamType;
import cn.rongcloud.rtc.base.RCRTCRoomType;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.core.SessionDescription;
import cn.rongcloud.rtc.proto.APIType;
import cn.rongcloud.rtc.proxy.message.messagebeans.ExchangeSDPDataResult;
import cn.rongcloud.rtc.proxy.message.messagebeans.InviteInfo;
import cn.rongcloud.rtc.proxy.message.messagebeans.SubscribeLiveDataResult;
import cn.rongcloud.rtc.utils.NavVoIPCallParser;
import cn.rongcloud.rtc.webrtc.IStreamResource;

import io.rong.imlib.IMLibRTCClient;
import io.rong.imlib.IRongCoreCallback;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.IRongCoreListener;
import io.rong.imlib.IRongCoreRTCCallback;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.RTCStatusDate;

import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignalManager implements IUpdateUdpObfuscationKeyListener {
    /**
     * Built in init after the IM wrapper, because its constructor takes that wrapper; it is never
     * replaced after that.
     */
    private MediaSignalWrapper mMediaSignal;
    private IMSignalWrapper mIMSignal;
    /**
     * Holder idiom: the JVM creates the instance when getInstance first touches this class, and
     * class initialization makes that creation happen once even across threads.
     */
    private static class SignalManagerHolder
    {
        private static SignalManager instance= new SignalManager();
    }

    public static SignalManager getInstance(){
        return SignalManagerHolder.instance;
    }

    /**
     * Target for onUpdate; while it is null, key updates from the media wrapper are dropped.
     */
    private IUpdateUdpObfuscationKeyListener mObfuscationKeyListener;
    /**
     * Private, so getInstance is the only way in, and both wrappers exist before any other method
     * can run.
     */
    private SignalManager() {
        init();
    }

    public IUpdateUdpObfuscationKeyListener getObfuscationKeyListener() {
        return mObfuscationKeyListener;
    }

    /**
     * Replaces any earlier listener; passing null stops forwarding in onUpdate.
     */
    public void setObfuscationKeyListener(IUpdateUdpObfuscationKeyListener obfuscationKeyListener) {
        mObfuscationKeyListener = obfuscationKeyListener;
    }

    public int getMaxStreamCount() {
        return mMediaSignal.getMaxStreamCount();
    }

    /**
     * Starts as UNCONNECTED and changes only through onIMConnectChanged, so it holds the last
     * status pushed in and is not queried live.
     */
    private IRongCoreListener.ConnectionStatusListener.ConnectionStatus mConnectionStatus = IRongCoreListener.ConnectionStatusListener.ConnectionStatus.UNCONNECTED;

    /**
     * True only for CONNECTED; every other status, including the initial UNCONNECTED, gives false.
     */
    public boolean imSignalIsConnected(){
        return (mConnectionStatus == IRongCoreListener.ConnectionStatusListener.ConnectionStatus.CONNECTED);
    }

    public void quitLive(String liveUrl, int mediaType,String serverSessionId,String clientSessionId, IRCRTCResultCallback callback) {
        mMediaSignal.quitLive(liveUrl, mediaType,serverSessionId,clientSessionId, callback);
    }

    /**
     * Order matters: the media wrapper receives mIMSignal, so that field must be assigned first,
     * and it also receives this as its key-update listener.
     */
    private void init() {
        mIMSignal = new IMSignalWrapper();
        mMediaSignal = new MediaSignalWrapper(mIMSignal,this);
    }

    /**
     * Stores the status before forwarding it, so imSignalIsConnected already reports the new
     * status while the media wrapper handles the change.
     */
    public void onIMConnectChanged(IRongCoreListener.ConnectionStatusListener.ConnectionStatus connectionStatus) {
        mConnectionStatus= connectionStatus;
        mMediaSignal.onIMConnectChanged(connectionStatus);
    }

    public void setMediaServerUrl(String url) {
        mMediaSignal.setMediaServerUrl(url);
    }

    /**
     * Turns the callback-based SDP offer into an AsyncResult: on success it holds the exchange
     * result, and on failure it holds the media wrapper's error code unchanged.
     */
    public AsyncResult<ExchangeSDPDataResult> syncSendSDPOffer(String roomId,
                                                               SessionDescription sdp,
                                                               String token,
                                                               List<? extends IStreamResource> pubStreams,
                                                               List<? extends IStreamResource> subStreams,
                                                               RCRTCRoomType mediaType,
                                                               String autoMixJSONInfo, String videoSubType) {
        // The result is bound to the calling thread and given CANCEL_OPERATOR at creation, before
        // the request is started.
        final AsyncResult.TemporaryResult<ExchangeSDPDataResult> res =
                AsyncResult.create(Thread.currentThread()
                        , RTCErrorCode.CANCEL_OPERATOR);
        mMediaSignal.sendSDPOffer(roomId, sdp, token,pubStreams, subStreams, mediaType,autoMixJSONInfo,
                videoSubType,
                new IRCRTCResultDataCallback<ExchangeSDPDataResult>() {
                    @Override
                    public void onSuccess(ExchangeSDPDataResult data) {
                        res.setAndNotify(data);
                    }

                    @Override
                    public void onFailed(RTCErrorCode errorCode) {
                        res.setAndNotify(errorCode);
                    }
                });
        // Reached after sendSDPOffer returns, and reads back whatever one of the two callbacks
        // stored through setAndNotify.
        return res.waitForGetResult();
    }

    public AsyncResult<SessionDescription> syncSendProbeOffer(SessionDescription sdp, String clientSessionId) {
        return mMediaSignal.syncSendProbeOffer(sdp, clientSessionId);
    }

    public void rtcPutInnerData(String roomId,
                                RCAttributeType persistAttr,
                                String deleteKeys,
                                String setAttrJson,
                                MessageContent messageContent,
                                final IRCRTCResultCallback callback){

        // persistAttr is turned into its value here, so a null persistAttr throws before the IM
        // wrapper is called.
        mIMSignal.rtcPutInnerData(roomId, persistAttr.getValue(),
                deleteKeys, setAttrJson,messageContent,callback);
    }

    /**
     * Success stores null. Any failure stores RongRTCCodeIMError, so the wrapper's own error code
     * is not passed on, unlike syncSendSDPOffer.
     */
    public AsyncResult syncRtcPutInnerData(String roomId,
                                                        RCAttributeType persistAttr,
                                                        String deleteKeys,
                                                        String setAttrJson,
                                                        MessageContent messageContent) {
        final AsyncResult.TemporaryResult<Object> res =
                AsyncResult.create(Thread.currentThread()
                        , RTCErrorCode.CANCEL_OPERATOR);

        mIMSignal.rtcPutInnerData(roomId, persistAttr.getValue(),
                deleteKeys, setAttrJson,messageContent, new IRCRTCResultCallback() {
                    @Override
                    public void onSuccess() {
                        res.setAndNotify(null);
                    }

                    @Override
                    public void onFailed(RTCErrorCode errorCode) {
                        res.setAndNotify(RTCErrorCode.RongRTCCodeIMError);
                    }
                });
        return res.waitForGetResult();
    }

    /**
     * True when the IM wrapper's VoIP info is neither null nor empty.
     */
    public boolean voipIsEnable(){
        return !TextUtils.isEmpty(mIMSignal.getVoIPInfo());
    }


    public void joinRoom(String roomId, final RCRTCRoomType mediaType, final boolean isReconnect, final IRongCoreRTCCallback.IRTCJoinRoomCallbackEx<Object[]> callback) {
        mIMSignal.joinRoom(roomId, mediaType,isReconnect, callback);
    }

    public void viewerJoinRoom(String roomId, final RCRTCRoomType mediaType,final IRCRTCResultDataCallback<Object[]> callback) {
        mIMSignal.viewerJoinRoom(roomId, mediaType, callback);
    }

    public void joinOtherRoom(final String otherRoomInfo,
                              final RCRTCRoomType roomType,
                              final String extra,
                              final String token, final IRongCoreRTCCallback.IRTCJoinRoomCallbackEx<Object[]> callback){

        mIMSignal.joinOtherRoom(otherRoomInfo, roomType, extra, token, callback);
    }

    /**
     * Passes true and a null callback, so the caller sees the outcome only through the returned
     * AsyncResult.
     */
    public AsyncResult syncRTCSetUserResource(String roomId, RTCStatusDate[] userKV, String objName,
                                              RTCStatusDate[] statusData){
        return mIMSignal.rtcSetUserResource(roomId,userKV,objName,statusData,true,null);
    }
    /**
     * Same IM call and the same true flag as syncRTCSetUserResource, but the outcome goes to the
     * callback and the returned value is ignored.
     */
    public void diffusionKV(String roomId, RTCStatusDate[] userKV, String objName,
                            RTCStatusDate[] statusData,IRCRTCResultCallback callback){
        mIMSignal.rtcSetUserResource(roomId,userKV,objName,statusData,true,callback);

    }

    /**
     * Differs from diffusionKV only in passing false as the flag.
     */
    public void rtcSetUserResource(String roomId, RTCStatusDate[] userKV, String objName, RTCStatusDate[] statusData, IRCRTCResultCallback callback){
        mIMSignal.rtcSetUserResource(roomId, userKV, objName, statusData, false, callback);
    }


    /**
     * Same pattern as syncSendSDPOffer: success stores the live subscription result, and failure
     * stores the media wrapper's error code.
     */
    public AsyncResult<SubscribeLiveDataResult> syncSubscribeLive(SessionDescription sessionDescription,
                                                                  String liveUrl,
                                                                  RCRTCAVStreamType avType,
                                                                  List<? extends IStreamResource> allSubStreams,
                                                                  String serverSessionId, String clientSessionId){

        final AsyncResult.TemporaryResult<SubscribeLiveDataResult> tmp = AsyncResult.create(Thread.currentThread()
                , RTCErrorCode.CANCEL_OPERATOR);

        mMediaSignal.subscribeLive(sessionDescription, liveUrl, avType, allSubStreams, serverSessionId,clientSessionId,
                                    new IRCRTCResultDataCallback<SubscribeLiveDataResult>() {
            @Override
            public void onSuccess(SubscribeLiveDataResult data) {
                tmp.setAndNotify(data);
            }

            @Override
            public void onFailed(RTCErrorCode errorCode) {
                tmp.setAndNotify(errorCode);
            }
        });
        return tmp.waitForGetResult();
    }

    /**
     * Success stores null and failure stores the media wrapper's error code; the caller checks the
     * returned AsyncResult for either.
     */
    public AsyncResult syncResolutionChanged(String token, RCRTCRoomType mcuType, String videoSubType, List<? extends IStreamResource> pubStreamRes) {
        final AsyncResult.TemporaryResult<Object> tmp = AsyncResult.create(Thread.currentThread(), RTCErrorCode.CANCEL_OPERATOR);
        mMediaSignal.onResolutionChanged(token, mcuType, videoSubType, pubStreamRes, new IRCRTCResultCallback() {
            @Override
            public void onSuccess() {
                tmp.setAndNotify(null);
            }

            @Override
            public void onFailed(RTCErrorCode errorCode) {
                tmp.setAndNotify(errorCode);
            }
        });
        return tmp.waitForGetResult();
    }

    /**
     * The caller's callback reports only the IM leave outcome; it may be null.
     */
    public void leaveRoom(final String roomId,final RCRTCRoomType roomType,
                          final String token, final IRCRTCResultCallback callback) {
        // Leave the IM room first, then quit the media server whatever the outcome
        mIMSignal.leaveRoom(roomId, new IRCRTCResultCallback() {
             @Override
             public void onFailed(RTCErrorCode errorCode) {
                 // The media quit gets a null callback, so its own outcome is never reported, and
                 // it runs before the caller is notified.
                 mMediaSignal.quit(roomId,roomType, token, null);
                 if(callback != null)
                     callback.onFailed(errorCode);
             }

             @Override
             public void onSuccess() {
                 // Same media quit as in the failure branch, so the media session is closed on
                 // both paths.
                 mMediaSignal.quit(roomId,roomType, token, null);
                 if(callback != null)
                     callback.onSuccess();
             }
        });
    }

    /**
     * Routed to the IM wrapper, like joinOtherRoom, and takes the same otherRoomInfo string.
     */
    public void sendleaveOtherRoomMessage(String otherRoomInfo, IRCRTCResultCallback mRongResultCallBack) {
           mIMSignal.sendleaveOtherRoomMessage(otherRoomInfo,mRongResultCallBack);
    }

    public void getRTCConfig(String model,String osVersion,long nTimeout,String sdkVersion,IRCRTCResultDataCallback<String> callback){
        mIMSignal.getRTCConfig(model,osVersion,nTimeout,sdkVersion,callback);
    }

    /**
     * persistAttr is passed as the enum here, while rtcPutInnerData converts it to its value
     * first.
     */
    public void setAttributeValue(String roomId, RCAttributeType persistAttr, String setAttrJson, String title,
                                  MessageContent message,
                                  IRCRTCResultCallback callback){
        mIMSignal.setAttributeValue(roomId,persistAttr,setAttrJson,title,message,callback);
    }

    public void deleteAttributes(String roomId,RCAttributeType persistAttr,List<String> deleteList,
                                 MessageContent message,
                                 IRCRTCResultCallback callback){
        mIMSignal.deleteAttributes(roomId,persistAttr,deleteList,message,callback);
    }

    /**
     * The answer arrives as a map from key to value through callBack.
     */
    public void getAttributes(String roomId,RCAttributeType persistAttr,List<String> idList,
                              APIType apiType,
                              IRCRTCResultDataCallback<Map<String,String>> callBack){
        mIMSignal.getAttributes(roomId,persistAttr,idList,apiType,callBack);
    }
    public void sendIMSignal(String channelName,
                             MessageContent message,
                             IRongCoreCallback.ISendMessageCallback callback){
        mIMSignal.sendIMSignal(channelName,message,callback);
    }


    /**
     * These cross-room invitation calls (request, cancel, response, finish) are all forwarded
     * unchanged to the IM wrapper.
     */
    public void requestJoinOtherRoom(String inviteeRoomID,
                                     String inviteeUserId,
                                     String extra,
                                     int timeout,
                                     String inviteSessionId,
                                     String inviterUserId,
                                     IRCRTCResultCallback callback){
        mIMSignal.requestJoinOtherRoom(inviteeRoomID,inviteeUserId,extra,timeout,inviteSessionId,inviterUserId,callback);
    }
    public void cancelRequestJoinOtherRoom(String inviteeRoomID,
                                           String inviteeUserId,
                                           String extra,
                                           String inviterUserId,
                                           String inviteSessionId,
                                           String inviterExtra,
                                           IRCRTCResultCallback callback){
        mIMSignal.cancelRequestJoinOtherRoom(inviteeRoomID,inviteeUserId,extra,inviterUserId,inviteSessionId,inviterExtra,callback);
    }
    public void responseJoinOtherRoom(String responserRoomId,
                                      String inviteSessionId,
                                      boolean isAgree,
                                      String responserRoomExtraInfo,
                                      boolean responserAutoMix,
                                      String inviterRoomId,
                                      InviteInfo inviteInfo,
                                      String rtcToken,
                                      String responserUserId,
                                      IRCRTCResultCallback callback){
        mIMSignal.responseJoinOtherRoom(responserRoomId,inviteSessionId,isAgree,responserRoomExtraInfo,responserAutoMix,inviterRoomId,inviteInfo,rtcToken,responserUserId,callback);
    }

    public void finishOtherRoom(String responseRoomId,
                                String responseRoomExtraInfo,
                                String responseAutoMixTitle,
                                String inviteSessionId,
                                String responseRtcToken,
                                String [] responseAttKeys,
                                IRCRTCResultCallback callback){
        mIMSignal.finishOtherRoom(responseRoomId,responseRoomExtraInfo,responseAutoMixTitle,inviteSessionId,responseRtcToken,responseAttKeys,callback);
    }



    /**
     * The MCU and CDN calls go to the media wrapper, and each answers with a string through
     * callBack.
     */
    public void setMCUConfig(String token, String title, String videoSubType,
                             String roomConfig, IRCRTCResultDataCallback<String> callBack) {
        mMediaSignal.setMCUConfig(token, title, videoSubType, roomConfig, callBack);
    }

    public void enableInnerCDN(String token, String title, String videoSubType, final String roomConfig, final IRCRTCResultDataCallback<String> callBack) {
        mMediaSignal.enableInnerCDN(token, title, videoSubType, roomConfig, callBack);
    }

    /**
     * The answer arrives as an Object array whose contents are defined by the media wrapper.
     */
    public void getCDNUri(String roomTitle, String videoSubType, final String token, int mediaType, int frequency, int encodeMode, IRCRTCResultDataCallback<Object[]> callBack) {
        mMediaSignal.getCDNUri(roomTitle, videoSubType, token, mediaType, frequency, encodeMode, callBack);
    }
    public void viewerQuitRoom(String roomId, IRCRTCResultCallback callback){
        mIMSignal.viewerQuitRoom(roomId, callback);
    }


    /**
     * Room events are delivered by the IM wrapper, so the listener is registered there and not
     * stored here.
     */
    public void setRTCRoomEventListener(SignalEventListener signalEventListener){
        mIMSignal.setRTCRoomEventListener(signalEventListener);
    }
    public void pullKV(String roomId, IRCRTCResultDataCallback<Map<String,String>> callback){
        mIMSignal.pullKV(roomId, callback);
    }

    /**
     * Called by the media wrapper, which was given this object in init; data is passed on
     * unchanged.
     */
    @Override
    public void onUpdate(String data) {
        if(mObfuscationKeyListener != null){
            mObfuscationKeyListener.onUpdate(data);
        }

    }

    /**
     * reset clears only the media wrapper; neither the IM wrapper nor the stored connection status
     * is touched.
     */
    public void setRtcToken(String rtcToken){
        mMediaSignal.setRtcToken(rtcToken);
    }
    public void reset() {
        mMediaSignal.reset();
    }

    /**
     * The voice beautifier's server switch, from the engine parameters of the navigation data.
     */
    public boolean wisseIsEnable() {
        // Boolean.parseBoolean gives true only for "true" in any letter case; a missing value
        // (null) or any other text gives false.
        return Boolean.parseBoolean(NavVoIPCallParser.optString("wisse"));
    }

    public void preconnect(boolean isAudience, IRCRTCResultCallback callback) {
        mMediaSignal.preconnect(callback);
    }

    public void preheatQUICProtocol(String roomId, IRCRTCResultCallback callback) {
        mMediaSignal.preconnect(callback);
    }

    /**
     * The rooms the user is in: the answer is [{"roomId","deviceId","joinTime"}].
     */
    public void queryJoinedRoom(String roomId, String userId, final IRCRTCResultDataCallback<RCRTCJoinedRoomInfo[]> callback) {
        // roomId is not placed in the body; it goes to RTCSignaling as the target, and only userId
        // travels in the JSON.
        JSONObject request = new JSONObject();
        try {
            // put with a null value removes the key, so a null userId sends an empty object.
            request.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply is parsed in onSuccess; a reply that cannot be parsed becomes JsonParseError,
        // and a signaling error is passed through.
        jsonSignaling(roomId, "rtcQryUserRoom", request, new IRCRTCResultDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONArray array = new JSONArray(data);
                    // The array length sets the result size, so an empty array "[]" gives a
                    // zero-length array on success and not a failure.
                    RCRTCJoinedRoomInfo[] infos = new RCRTCJoinedRoomInfo[array.length()];
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject info = array.getJSONObject(i);
                        // roomId is required: an entry without it throws and fails the whole
                        // query. deviceId and joinTime are optional and default to "" and 0
                        // through optString and optLong.
                        infos[i] = new RCRTCJoinedRoomInfo(info.getString("roomId"), info.optString("deviceId"),
                                info.optLong("joinTime"));
                    }
                    // Reached only if every entry parsed; one bad entry at any index means
                    // onSuccess is never called with partial results.
                    callback.onSuccess(infos);
                } catch (JSONException e) {
                    callback.onFailed(RTCErrorCode.JsonParseError);
                }
            }

            @Override
            public void onFailed(RTCErrorCode errorCode) {
                callback.onFailed(errorCode);
            }
        });
    }

    public void generateSummarization(String roomId, String taskId, long startTime, long endTime,
                                      RCRTCGenerateSummarizationConfig config, IRCRTCStreamDataCallback<String> callback) {
        // destLang is null here, so putOpt leaves that key out of the summary request.
        streamSignaling(roomId, "rtcGenSummary", taskId, startTime, endTime, null, callback);
    }

    public void getASRContent(String roomId, String taskId, long startTime, long endTime, String destLang,
                              IRCRTCStreamDataCallback<String> callback) {
        // Same request shape as generateSummarization, plus destLang when it is not null.
        streamSignaling(roomId, "rtcQryAsr", taskId, startTime, endTime, destLang, callback);
    }

    /**
     * A task's text is answered as a JSON array of parts, each handed to onData in order.
     */
    private void streamSignaling(String roomId, String method, String taskId, long startTime, long endTime,
                                 String destLang, final IRCRTCStreamDataCallback<String> callback) {
        JSONObject request = new JSONObject();
        try {
            request.put("taskId", taskId);
            request.put("startTime", startTime);
            request.put("endTime", endTime);
            // putOpt skips null values, so destLang appears only when given; the three put calls
            // above always add their keys.
            request.putOpt("destLang", destLang);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An empty reply arrives as "" and cannot be parsed as an array, so it ends in
        // JsonParseError, not in onComplete.
        jsonSignaling(roomId, method, request, new IRCRTCResultDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                try {
                    // Parts are delivered in array order. If part 2 of 3 fails to read, onData has
                    // already run for part 0, then onFailed runs and onComplete never does.
                    JSONArray parts = new JSONArray(data);
                    for (int i = 0; i < parts.length(); i++) {
                        callback.onData(parts.getString(i));
                    }
                    // Runs once, after every part; an empty array "[]" gives onComplete with no
                    // onData calls.
                    callback.onComplete();
                } catch (JSONException e) {
                    callback.onFailed(RTCErrorCode.JsonParseError);
                }
            }

            @Override
            public void onFailed(RTCErrorCode errorCode) {
                callback.onFailed(errorCode);
            }
        });
    }

    /**
     * The request object is sent as UTF-8 bytes and the reply is decoded as UTF-8, so both ends
     * agree on the charset.
     */
    private void jsonSignaling(String roomId, String method, JSONObject request, final IRCRTCResultDataCallback<String> callback) {
        IMLibRTCClient.getInstance().RTCSignaling(roomId, method, true, request.toString().getBytes(Charset.forName("UTF-8")),
                new IRongCoreCallback.ResultCallback<byte[]>() {
                    @Override
                    public void onSuccess(byte[] bytes) {
                        // A null reply is turned into "", so callers always receive a non-null
                        // string and the JSON parsers above report it as a parse error.
                        callback.onSuccess(bytes == null ? "" : new String(bytes, Charset.forName("UTF-8")));
                    }

                    @Override
                    public void onError(IRongCoreEnum.CoreErrorCode errorCode) {
                        // The core error code is converted into an RTCErrorCode through its
                        // integer value.
                        callback.onFailed(RTCErrorCode.valueOf(errorCode.getValue()));
                    }
                });
    }

    /**
     * Like most calls here, forwarded unchanged to the IM wrapper, which reports the outcome
     * through callback.
     */
    public void setRTCUserState(String roomId, String value, IRCRTCResultCallback callback) {
        mIMSignal.setRTCUserState(roomId, value, callback);
    }
}
