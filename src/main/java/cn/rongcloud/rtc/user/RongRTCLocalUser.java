/*
 * Local participant in a room: holds the list of output streams this user publishes and drives
 * publishing through RongRTCPubSubClient, video-file publishing through RongRTCVideoFileSender,
 * and room attribute storage through IMLibRTCClient. The list starts with the shared capture
 * stream as video plus a new audio stream; release restores that pair, and both the constructor
 * and release hand the list to CenterManager. Most network calls first check the IM connection and
 * fail with RongRTCCodeNetworkUnavailable when it is NETWORK_UNAVAILABLE. The live publish methods
 * and the three attribute methods skip that check.
 */
package cn.rongcloud.rtc.user;

import android.text.TextUtils;
import android.util.Log;

import cn.rongcloud.rtc.CenterManager;
import cn.rongcloud.rtc.RTCErrorCode;
import cn.rongcloud.rtc.callback.RongRTCDataResultCallBack;
import cn.rongcloud.rtc.callback.RongRTCResultCallBack;
import cn.rongcloud.rtc.callback.RongRTCResultUICallBack;
import cn.rongcloud.rtc.callback.RongRTCUsersResultCallBack;
import cn.rongcloud.rtc.custom.OnSendListener;
import cn.rongcloud.rtc.custom.RongRTCVideoFileSender;
import cn.rongcloud.rtc.room.RongRTCLiveInfo;
import cn.rongcloud.rtc.stream.MediaType;
import cn.rongcloud.rtc.stream.ResourceState;
import cn.rongcloud.rtc.stream.RongRTCPubSubClient;
import cn.rongcloud.rtc.stream.local.RongRTCAVOutputStream;
import cn.rongcloud.rtc.stream.local.RongRTCCapture;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.ReportUtil;

import io.rong.imlib.IMLibRTCClient;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RongRTCLocalUser extends RongRTCUser {
    private final static String TAG_2 = "RongRTCLocalUser";
    /**
     * Copy-on-write list: the loops in release and contains walk a snapshot, so adds from other
     * methods during a loop do not throw ConcurrentModificationException.
     */
    private List<RongRTCAVOutputStream> localAvStreams;
    private RongRTCAVOutputStream defaultVideoStream;
    private RongRTCAVOutputStream defaultAudioStream;
    /**
     * At most one sender is kept; publishVideoFile replaces it and unPublishVideoFile sets it to
     * null.
     */
    private RongRTCVideoFileSender mMediaFileSender;
    private String roomId;


    public RongRTCLocalUser(String roomId, String userId, String data) {
        super(userId, data);
        this.roomId = roomId;
        localAvStreams = new CopyOnWriteArrayList<>();
        // The capture singleton is shared by every local user, which is why its media type is set
        // to VIDEO on each construction.
        defaultVideoStream = RongRTCCapture.getInstance();
        defaultAudioStream = new RongRTCAVOutputStream(MediaType.AUDIO, "RongCloudRTC");
        defaultVideoStream.setMediaType(MediaType.VIDEO);
        localAvStreams.add(defaultVideoStream);
        localAvStreams.add(defaultAudioStream);
        CenterManager.getInstance().changeOldLocalAvStreams(localAvStreams);
    }

    @Override
    public void release() {
        Log.i(TAG_2, "release()");
        // The two default streams are released along with the rest, then the same objects are put
        // back so the user can publish again.
        for (RongRTCAVOutputStream rongRTCAVOutputStream : localAvStreams) {
            rongRTCAVOutputStream.release();
        }
        localAvStreams.clear();
        localAvStreams.add(defaultVideoStream);
        localAvStreams.add(defaultAudioStream);
        CenterManager.getInstance().changeOldLocalAvStreams(localAvStreams);
    }

    public List<RongRTCAVOutputStream> getLocalAVStreams() {
        // Returns the field itself, so callers see and can change the live list.
        return localAvStreams;
    }

    /**
     * @See RongRTCLocalUser#getLocalAVStreams()
     */
    @Deprecated
    public List<RongRTCAVOutputStream> getLocalAvStreams() {
        return getLocalAVStreams();
    }

    /**
     * Matches on media id, not identity, so a different object with the same id counts; the
     * argument and its media id must be non-null.
     */
    public boolean contains(RongRTCAVOutputStream rongRTCAVOutputStream) {
        for (RongRTCAVOutputStream stream : localAvStreams) {
            String id = stream.getMediaId();
            if (rongRTCAVOutputStream.getMediaId().equals(id)) {
                return true;
            }
        }
        return false;

    }

    public void publishDefaultAVStream(final RongRTCResultUICallBack callBack) {
        if (RongIMClient.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE) {
            ReportUtil.appError(
                    ReportUtil.TAG.PUBLISHAVSTREAM,
                    RTCErrorCode.RongRTCCodeNetworkUnavailable, "roomId", roomId);
            if (callBack != null) {
                callBack.onFailed(RTCErrorCode.RongRTCCodeNetworkUnavailable);
            }
            return;
        }
        // unpublishAVStream may have removed a default stream, so both are restored before the
        // whole list is published, including extra streams added by publishAVStream.
        if (!localAvStreams.contains(defaultVideoStream)) {
            localAvStreams.add(defaultVideoStream);
        }
        if (!localAvStreams.contains(defaultAudioStream)) {
            localAvStreams.add(defaultAudioStream);
        }
        FinLog.i(TAG_2, "publishDefaultAVStream()");
        RongRTCPubSubClient.getInstance().publishResource(localAvStreams, callBack);
    }

    /**
     * @See RongRTCLocalUser#unpublishDefaultAVStream(RongRTCResultUICallBack)
     */
    @Deprecated
    public void unPublishDefaultAVStream(final RongRTCResultUICallBack callback) {
        unpublishDefaultAVStream(callback);
    }

    public void publishDefaultLiveAVStream(final RongRTCDataResultCallBack<RongRTCLiveInfo> callBack) {
        // No connection check and no re-adding of the defaults; the list is published exactly as
        // it stands.
        ReportUtil.appTask(ReportUtil.TAG.PUBLISHAVSTREAM, "roomId", roomId);
        RongRTCPubSubClient.getInstance().publishLiveResource(localAvStreams, callBack);
    }

    public void unpublishDefaultAVStream(final RongRTCResultUICallBack callback) {
        if (RongIMClient.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE) {
            ReportUtil.appError(
                    ReportUtil.TAG.UNPUBLISHAVSTREAM,
                    RTCErrorCode.RongRTCCodeNetworkUnavailable, "roomId", roomId);
            if (callback != null) {
                callback.onFailed(RTCErrorCode.RongRTCCodeNetworkUnavailable);
            }
            return;
        }
        FinLog.i(TAG_2, "unPublishDefaultAVStream()");
        // The whole list is unpublished, but the streams stay in localAvStreams for a later
        // publish.
        RongRTCPubSubClient.getInstance().unPublishResource(localAvStreams, callback);
    }

    public void publishAVStream(final RongRTCAVOutputStream rongRTCAVOutputStream, final RongRTCResultUICallBack callback) {
        if (RongIMClient.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE) {
            ReportUtil.appError(
                    ReportUtil.TAG.PUBLISHAVSTREAM,
                    RTCErrorCode.RongRTCCodeNetworkUnavailable, "roomId", roomId);
            if (callback != null) {
                callback.onFailed(RTCErrorCode.RongRTCCodeNetworkUnavailable);
            }
            FinLog.e(TAG_2, "publishAVStream NETWORK_UNAVAILABLE");
            return;
        }
        // The list gains the stream once, while only this stream is sent to the server.
        if (!localAvStreams.contains(rongRTCAVOutputStream)) {
            localAvStreams.add(rongRTCAVOutputStream);
        }
        List<RongRTCAVOutputStream> streams = new ArrayList<>();
        streams.add(rongRTCAVOutputStream);
        FinLog.i(TAG_2, "publishAVStream");
        RongRTCPubSubClient.getInstance().publishResource(streams, callback);
    }

    public void publishLiveAVStream(final RongRTCAVOutputStream rongRTCAVOutputStream, final RongRTCDataResultCallBack callback) {
        // Identity check against the two defaults only; other streams are added without a contains
        // check, so repeated calls add duplicate entries.
        if (rongRTCAVOutputStream != defaultAudioStream && rongRTCAVOutputStream != defaultVideoStream) {
            localAvStreams.add(rongRTCAVOutputStream);
        }
        List<RongRTCAVOutputStream> outputStreams = new ArrayList<>();
        outputStreams.add(rongRTCAVOutputStream);
        FinLog.i(TAG_2, "publishLiveAVStream");
        RongRTCPubSubClient.getInstance().publishLiveResource(outputStreams, callback);
    }


    /**
     * @See RongRTCLocalUser#unpublishAVStream(RongRTCAVOutputStream, RongRTCResultUICallBack)
     */
    @Deprecated
    public void unPublishAVStream(final RongRTCAVOutputStream rongRTCAVOutputStream, final RongRTCResultUICallBack callback) {
        unpublishAVStream(rongRTCAVOutputStream, callback);
    }

    public void unpublishAVStream(final RongRTCAVOutputStream rongRTCAVOutputStream, final RongRTCResultUICallBack callback) {
        if (RongIMClient.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE) {
            ReportUtil.appError(
                    ReportUtil.TAG.UNPUBLISHAVSTREAM,
                    RTCErrorCode.RongRTCCodeNetworkUnavailable, "roomId", roomId);
            if (callback != null) {
                callback.onFailed(RTCErrorCode.RongRTCCodeNetworkUnavailable);
            }
            return;
        }
        // Removed from the list before the request is sent, so the list no longer holds it
        // whatever the server replies.
        localAvStreams.remove(rongRTCAVOutputStream);
        List<RongRTCAVOutputStream> streams = new ArrayList<>();
        streams.add(rongRTCAVOutputStream);
        FinLog.i(TAG_2, "unpublishAVStream");
        RongRTCPubSubClient.getInstance().unPublishResource(streams, callback);

    }

    /**
     * Synchronized together with unPublishVideoFile, so creating and tearing down the sender
     * cannot interleave.
     */
    public synchronized void publishVideoFile(String path, boolean repeat, boolean enableVoice, OnSendListener sendListener) {
        if (RongIMClient.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE) {
            if (sendListener != null) {
                sendListener.onSendFailed();
            }
            return;
        }
        // The previous sender is released first so only one file is sent at a time.
        if (mMediaFileSender != null) {
            mMediaFileSender.release();
        }
        mMediaFileSender = new RongRTCVideoFileSender(path, enableVoice);
        mMediaFileSender.setOnSendListener(sendListener);
        // init must run before start; a network failure above returns before any sender is
        // touched.
        mMediaFileSender.init(CenterManager.getInstance().getContext(), repeat);
        mMediaFileSender.start();
    }

    public synchronized void unPublishVideoFile(final RongRTCDataResultCallBack<RongRTCAVOutputStream> callback) {
        if (RongIMClient.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE) {
            if (callback != null) {
                callback.onFailed(RTCErrorCode.RongRTCCodeNetworkUnavailable);
            }
            return;
        }
        if (mMediaFileSender != null) {
            // The stream is read before release so the callback receives the stream that was being
            // sent.
            RongRTCAVOutputStream outputStream = mMediaFileSender.getOutputStream();
            mMediaFileSender.release();
            if (callback != null) {
                callback.onSuccess(outputStream);
            }
            mMediaFileSender = null;
        } else {
            if (callback != null) {
                // With no sender running, the call fails with PublishMediaStreamIsNull instead of
                // succeeding.
                callback.onFailed(RTCErrorCode.PublishMediaStreamIsNull);
            }
        }
    }

    public void setAttributeValue(String key, String value, MessageContent content, final RongRTCResultCallBack callback) {
        String configureType = null;
        String message = null;
        // The content's class must carry @MessageTag: its value becomes the configure type and the
        // encoded bytes, read with the default charset, become the message.
        if (content != null) {
            Class<? extends MessageContent> clazz = content.getClass();
            MessageTag tag = clazz.getAnnotation(MessageTag.class);
            configureType = tag.value();
            message = new String(content.encode());
        }
        int type = 2;
        // A missing content is reported as an empty string.
        ReportUtil.appTask(ReportUtil.TAG.setAttributeValue, "value|key|content", value, key, TextUtils.isEmpty(message) ? "" : message);
        RongIMClient.OperationCallback setAttributeValueCallback = new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                ReportUtil.appRes(ReportUtil.TAG.setAttributeValue, roomId);
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                ReportUtil.appError(
                        ReportUtil.TAG.setAttributeValue,
                        errorCode.getValue(), errorCode.getMessage());
                if (callback != null) {
                    // The IM error's int value is mapped to RTCErrorCode through valueOf.
                    callback.onFailed(RTCErrorCode.valueOf(errorCode.getValue()));
                }
            }
        };
        // With no caller callback, null is passed down, so neither appRes nor appError is logged
        // for the result.
        setAttributeValueCallback = callback == null ? null : setAttributeValueCallback;
        IMLibRTCClient.getInstance().rtcPutOuterDatum(roomId, type, key, value, configureType, message, setAttributeValueCallback);
    }

    public void deleteAttributes(List<String> keys, MessageContent content, final RongRTCResultCallBack callback) {
        String configureType = null;
        String message = null;
        if (content != null) {
            Class<? extends MessageContent> clazz = content.getClass();
            MessageTag tag = clazz.getAnnotation(MessageTag.class);
            configureType = tag.value();
            message = new String(content.encode());
        }
        // Reporting runs before the null check; AttributeListtoString turns a null list into an
        // empty string.
        ReportUtil.appTask(ReportUtil.TAG.deleteAttribute, "keys|content", AttributeListtoString(keys), TextUtils.isEmpty(message) ? "" : message);
        if (keys == null) {
            ReportUtil.appError(ReportUtil.TAG.deleteAttribute, RTCErrorCode.RongRTCCodeParameterError);
            if (callback != null) {
                callback.onFailed(RTCErrorCode.RongRTCCodeParameterError);
            }
            return;
        }
        // Sized here and filled at toArray below, after the callback is built.
        String[] dataKeyArray = new String[keys.size()];
        RongIMClient.OperationCallback deleteAttributeCallback = new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                ReportUtil.appRes(ReportUtil.TAG.deleteAttribute, roomId);
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                ReportUtil.appError(
                        ReportUtil.TAG.deleteAttribute,
                        errorCode.getValue(), errorCode.getMessage());
                if (callback != null) {
                    callback.onFailed(RTCErrorCode.valueOf(errorCode.getValue()));
                }
            }
        };
        // As in setAttributeValue, no callback means the result goes unreported.
        deleteAttributeCallback = callback == null ? null : deleteAttributeCallback;
        keys.toArray(dataKeyArray);
        IMLibRTCClient.getInstance().rtcDeleteOuterData(roomId, 2, dataKeyArray, configureType, message, deleteAttributeCallback);


    }

    /**
     * Turns the keys into JSON array text for reporting; for example, [a, b] gives ["a","b"], and
     * a null or empty list gives "".
     */
    private String AttributeListtoString(List<String> keys) {
        String keystr = "";
        if (keys != null && !keys.isEmpty()) {
            JSONArray data = new JSONArray();
            for (String key : keys) {
                data.put(key);
            }
            keystr = data.toString();
        }
        return keystr;
    }

    public void getAttributes(List<String> keys, final RongRTCUsersResultCallBack<Map<String, String>> callback) {
        ReportUtil.appTask(ReportUtil.TAG.getAttribute, "keys", AttributeListtoString(keys));
        // A null key list fails with RongRTCCodeParameterError before any request; an empty list
        // is still sent.
        if (keys == null) {
            ReportUtil.appError(ReportUtil.TAG.getAttribute, RTCErrorCode.RongRTCCodeParameterError);
            if (callback != null) {
                callback.onFailed(RTCErrorCode.RongRTCCodeParameterError);
            }
            return;
        }
        String[] dataKeyArray = new String[keys.size()];
        keys.toArray(dataKeyArray);
        IMLibRTCClient.getInstance().rtcGetOuterData(roomId, 2, dataKeyArray, new IRongCallback.IRtcIODataCallback() {
            @Override
            public void onSuccess(Map<String, String> stringStringMap) {
                ReportUtil.appRes(ReportUtil.TAG.getAttribute, roomId);
                if (callback != null) {
                    // The map from the server goes to the caller as is.
                    callback.onSuccess(stringStringMap);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                ReportUtil.appError(
                        ReportUtil.TAG.getAttribute,
                        errorCode.getValue(), errorCode.getMessage());
                if (callback != null) {
                    callback.onFailed(RTCErrorCode.valueOf(errorCode.getValue()));
                }
            }
        });
    }

    public RongRTCAVOutputStream getDefaultVideoStream() {
        return defaultVideoStream;
    }

    public RongRTCAVOutputStream getDefaultAudioStream() {
        return defaultAudioStream;
    }

    /**
     * Parses a JSON array of objects with msid, mediaType, uri, state and an optional tag into
     * output streams owned by the given user, skipping APPLICATION entries. A missing required
     * field throws JSONException, which ends parsing; the streams built so far are returned.
     */
    public static List<RongRTCAVOutputStream> parseOutputStreams(String user, String json) {
        ArrayList<RongRTCAVOutputStream> rongRTCAVInputStreams = new ArrayList<>();
        // A null or empty string gives an empty list.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    String mediaId = jsonObject.getString("msid");
                    int mediaType = jsonObject.getInt("mediaType");
                    String mediaUrl = jsonObject.getString("uri");
                    String tag = "";
                    if (jsonObject.has("tag")) {
                        tag = jsonObject.getString("tag");
                    }
                    // The state is read before the type check, so an APPLICATION entry without
                    // state still aborts parsing.
                    ResourceState resourceState = ResourceState.valueOf(jsonObject.getInt("state"));
                    MediaType streamType = MediaType.getMediaType(mediaType);
                    if (streamType == MediaType.APPLICATION) {
                        continue;
                    }
                    RongRTCAVOutputStream rongRTCAVInputStream = new RongRTCAVOutputStream();
                    rongRTCAVInputStream.setMediaId(mediaId);
                    rongRTCAVInputStream.setMediaType(streamType);
                    rongRTCAVInputStream.setMediaUrl(mediaUrl);
                    rongRTCAVInputStream.setResourceState(resourceState);
                    rongRTCAVInputStream.setTag(tag);
                    rongRTCAVInputStream.setUserId(user);
                    rongRTCAVInputStreams.add(rongRTCAVInputStream);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return rongRTCAVInputStreams;
    }
}
