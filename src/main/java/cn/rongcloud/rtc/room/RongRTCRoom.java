/*
 * Holds the state of one RTC room: its id, its session id, the local user and a map of remote
 * users keyed by user id. It also passes room-level calls on to shared singletons. Custom room
 * attributes are set, deleted and read through IMLibRTCClient with type value 1. Each such call is
 * reported to ReportUtil as a task, then as a result or an error from the IM callback, and IM
 * error codes are turned into RTCErrorCode for the caller. Listener registration, resolution
 * changes and stream subscription go to CenterManager and RongRTCPubSubClient, so they act on
 * their shared state rather than on this instance. The remote-user map may be null until
 * addRemoteUser creates it, while release and addRemoteVideo expect it to be non-null.
 */
package cn.rongcloud.rtc.room;

import android.text.TextUtils;

import cn.rongcloud.rtc.CenterManager;
import cn.rongcloud.rtc.RTCErrorCode;
import cn.rongcloud.rtc.RongRTCConfig;
import cn.rongcloud.rtc.callback.RongRTCDataResultCallBack;
import cn.rongcloud.rtc.callback.RongRTCResultCallBack;
import cn.rongcloud.rtc.callback.RongRTCResultUICallBack;
import cn.rongcloud.rtc.core.VideoTrack;
import cn.rongcloud.rtc.events.RongRTCEglEventListener;
import cn.rongcloud.rtc.events.RongRTCEventsListener;
import cn.rongcloud.rtc.events.RongRTCStatusReportListener;
import cn.rongcloud.rtc.stream.MediaType;
import cn.rongcloud.rtc.stream.RongRTCPubSubClient;
import cn.rongcloud.rtc.stream.remote.RongRTCAVInputStream;
import cn.rongcloud.rtc.user.RongRTCLocalUser;
import cn.rongcloud.rtc.user.RongRTCRemoteUser;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.ReportUtil;
import cn.rongcloud.rtc.engine.binstack.util.RongRTCSessionManager;

import io.rong.imlib.IMLibRTCClient;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;

public class RongRTCRoom {

    private static final String TAG = "RongRTCRoom";
    /**
     * Key under which initUUID reads and stores the device UUID in RongRTCSessionManager.
     */
    public static final String RONG_RTC_UUID = "RongRTC_uuid";

    private RongRTCLocalUser localUser;
    /**
     * Keyed by remote user id; it is whatever map the constructor received, so it can be null
     * until addRemoteUser creates one.
     */
    private Map<String, RongRTCRemoteUser> remoteUsers;
    private String roomId;
    private String sessionId;


    /**
     * The map is stored by reference, so later addRemoteUser and removeRemoteUser calls also
     * change the caller's map. initUUID runs here, so a stored UUID exists once any room has been
     * built.
     */
    public RongRTCRoom(String roomId, RongRTCLocalUser localUser, Map<String, RongRTCRemoteUser> remoteUses, String sessionId) {
        this.roomId = roomId;
        this.remoteUsers = remoteUses;
        this.localUser = localUser;
        this.sessionId = sessionId;
        initUUID();
    }

    public RongRTCLocalUser getLocalUser() {
        return this.localUser;
    }

    public String getRoomId() {
        return roomId;
    }

    public Map<String, RongRTCRemoteUser> getRemoteUsers() {
        return remoteUsers;
    }

    /**
     * Returns null in two cases: when no map exists yet and when the id is not in the map.
     */
    public RongRTCRemoteUser getRemoteUser(String userId) {
        if (remoteUsers != null) {
            return remoteUsers.get(userId);
        } else {
            return null;
        }
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Creates the map on first use. A second user with the same id replaces the earlier entry.
     */
    public void addRemoteUser(RongRTCRemoteUser remoteUser) {
        if (remoteUsers == null) {
            remoteUsers = new HashMap<>();
        }
        remoteUsers.put(remoteUser.getUserId(), remoteUser);
    }

    /**
     * Returns the removed user, or null if there is no map or no such id.
     */
    public RongRTCRemoteUser removeRemoteUser(String userId) {
        if (remoteUsers == null) {
            return null;
        } else {
            return remoteUsers.remove(userId);
        }
    }

    /**
     * Only generates a value when none is stored or the stored one is empty, so the same UUID is
     * reused across rooms. Dashes become the character '0' and the length stays 36, e.g.
     * 123e4567-e89b-12d3-a456-426614174000 becomes 123e45670e89b012d30a4560426614174000. The value
     * is only persisted; this class does not keep it.
     */
    private void initUUID() {
        String uuid = RongRTCSessionManager.getInstance().getString(RONG_RTC_UUID);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            uuid = uuid.replaceAll("-", "0");
            RongRTCSessionManager.getInstance().put(RONG_RTC_UUID, uuid);
        }
    }

    public void setLocalUser(RongRTCLocalUser localUser) {
        this.localUser = localUser;
    }

    /**
     * Calls release on every remote user, but leaves them in the map. The map must be non-null
     * here.
     */
    public void release() {
        for (RongRTCRemoteUser remoteUser : remoteUsers.values()) {
            remoteUser.release();
        }
    }

    /**
     * Attaches a track to the first VIDEO stream of the given user whose tag matches, then stops.
     * If mediaType is not VIDEO, nothing is attached. An unknown user is logged as an error; a
     * user with no streams returns silently.
     */
    public void addRemoteVideo(String userID, String tag, MediaType mediaType, VideoTrack rongRTCVideoTrack) {
        FinLog.i(TAG, "addRemoteVideo() userID = " + userID + " ,tag = " + tag);
        RongRTCRemoteUser remoteUser = remoteUsers.get(userID);
        if (remoteUser == null) {
            FinLog.e(TAG, "addRemoteVideo() remoteUser is null");
            return;
        }
        List<RongRTCAVInputStream> streamInfos = remoteUser.getRemoteAVStreams();
        if (streamInfos == null || streamInfos.size() <= 0) {
            return;
        }
        for (RongRTCAVInputStream streamInfo : streamInfos) {
            if (mediaType == MediaType.VIDEO && streamInfo.getMediaType() == MediaType.VIDEO) {
                // equals is called on the stream's tag, so every video stream searched must have a
                // non-null tag.
                if (streamInfo.getTag().equals(tag)) {
                    streamInfo.setRongRTCVideoTrack(rongRTCVideoTrack);
                    break;
                }
            }
        }
    }

    /**
     * 设置房间的用户自定义数据
     *
     * @param value    属性value
     * @param key      属性key
     * @param message  通知消息
     * @param callback 回调
     */
    public void setRoomAttributeValue(String value, String key, MessageContent message, final RongRTCResultCallBack callback) {
        String objectName = null;
        String messageContent = null;
        // The message class must carry a MessageTag annotation. Its value becomes the object name,
        // and the encoded bytes, decoded with the platform default charset, become the content.
        if (message != null) {
            MessageTag messageTag = message.getClass().getAnnotation(MessageTag.class);
            objectName = messageTag.value();
            messageContent = new String(message.encode());
        }
        // With no message, an empty string is reported in place of the content.
        ReportUtil.appTask(ReportUtil.TAG.setRoomAttributeValue, "value|key|content", value, key, TextUtils.isEmpty(messageContent) ? "" : messageContent
        );
        // The same type value 1 is passed in deleteRoomAttributes and getRoomAttributes.
        int type = 1;
        RongIMClient.OperationCallback operationCallback = new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                ReportUtil.appRes(ReportUtil.TAG.setRoomAttributeValue, "roomId|code", roomId, 0);
                callback.onSuccess();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                ReportUtil.appError(ReportUtil.TAG.setRoomAttributeValue, "code|desc", errorCode.getValue(), errorCode.getMessage());
                // IM error codes are mapped to RTCErrorCode by their numeric value.
                callback.onFailed(RTCErrorCode.valueOf(errorCode.getValue()));
            }
        };
        // A null callback is replaced by a null IM callback, so callback is never called through
        // null. In that case no result or error is reported for this call.
        operationCallback = callback == null ? null : operationCallback;
        IMLibRTCClient.getInstance().rtcPutOuterDatum(roomId, type, key, value, objectName, messageContent, operationCallback);
    }

    /**
     * 移除房间的用户自定义数据
     *
     * @param attributeKeys 移除自定义数据的key
     * @param message       通知消息
     * @param callback      回调
     */
    public void deleteRoomAttributes(List<String> attributeKeys, MessageContent message, final RongRTCResultCallBack callback) {
        String messageContent = null;
        String objectName = null;
        if (message != null) {
            MessageTag messageTag = message.getClass().getAnnotation(MessageTag.class);
            objectName = messageTag.value();
            messageContent = new String(message.encode());
        }
        ReportUtil.appTask(ReportUtil.TAG.deleteRoomAttribute, "keys|content", AttributeListtoString(attributeKeys), TextUtils.isEmpty(messageContent) ? "" : messageContent
        );
        // A null key list passes null keys to IMLib. Otherwise the list is copied into an array of
        // its own size.
        String[] keys = null;
        if (attributeKeys != null) {
            keys = new String[attributeKeys.size()];
            attributeKeys.toArray(keys);
        }
        RongIMClient.OperationCallback operationCallback = new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                ReportUtil.appRes(ReportUtil.TAG.deleteRoomAttribute, roomId);
                callback.onSuccess();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                ReportUtil.appError(ReportUtil.TAG.deleteRoomAttribute, errorCode.getValue(), errorCode.getMessage());
                callback.onFailed(RTCErrorCode.valueOf(errorCode.getValue()));
            }
        };
        // Same null handling as setRoomAttributeValue: without a caller callback, IMLib gets none
        // and nothing is reported after the task.
        operationCallback = callback == null ? null : operationCallback;
        IMLibRTCClient.getInstance().rtcDeleteOuterData(roomId, 1, keys, objectName, messageContent, operationCallback);
    }

    /**
     * Used only for reporting. A null or empty list gives "", and otherwise a JSON array string,
     * e.g. keys a and b give ["a","b"].
     */
    private String AttributeListtoString(List<String> attributeKeys) {
        String keyStr = "";
        if (attributeKeys == null || attributeKeys.isEmpty()) {
            return keyStr;
        } else {
            JSONArray jsonArray = new JSONArray();
            for (String attributeKey : attributeKeys) {
                jsonArray.put(attributeKey);
            }
            keyStr = jsonArray.toString();
        }
        return keyStr;
    }


    /**
     * 获取房间的用户自定义数据
     *
     * @param attributeKeys 需要获取自定义数据的key
     * @param callback      回调
     */
    public void getRoomAttributes(List<String> attributeKeys, final RongRTCDataResultCallBack<Map<String, String>> callback) {
        String[] keys = null;
        if (attributeKeys != null) {
            keys = new String[attributeKeys.size()];
            attributeKeys.toArray(keys);
        }
        ReportUtil.appTask(ReportUtil.TAG.getRoomAttribute, "keys", AttributeListtoString(attributeKeys));
        // The attribute map from IMLib is passed to the caller as it was received.
        IMLibRTCClient.getInstance().rtcGetOuterData(roomId, 1, keys, new IRongCallback.IRtcIODataCallback() {
            @Override
            public void onSuccess(Map<String, String> map) {
                ReportUtil.appRes(ReportUtil.TAG.getRoomAttribute, roomId);
                callback.onSuccess(map);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                ReportUtil.appError(ReportUtil.TAG.getRoomAttribute, errorCode.getValue(), errorCode.getMessage());
                callback.onFailed(RTCErrorCode.valueOf(errorCode.getValue()));
            }
        });
    }


    /**
     * 注册RTC事件监听器
     *
     * @param eventsListener EventsListener 注册对象
     */
    public void registerEventsListener(RongRTCEventsListener eventsListener) {
        CenterManager.getInstance().registerEventsListener(eventsListener);
    }

    /**
     * 反注册RTC事件监听器
     */
    public void unregisterEventsListener(RongRTCEventsListener eventsListener) {
        // This method and unRegisterEventsListener behave the same; the other spelling calls this
        // one.
        CenterManager.getInstance().unRegisterEventListener(eventsListener);
    }

    /**
     * 反注册RTC事件监听器
     */
    public void unRegisterEventsListener(RongRTCEventsListener eventsListener) {
        // Alternate spelling that forwards to unregisterEventsListener.
        unregisterEventsListener(eventsListener);
    }

    /**
     * 注册状态统计监听器
     *
     * @param statusReportListener RongRTCStatusReportListener 注册对象
     */
    public void registerStatusReportListener(RongRTCStatusReportListener statusReportListener) {
        CenterManager.getInstance().registerStatusReportListener(statusReportListener);
    }

    /**
     * 反注册状态统计监听器
     */
    public void unregisterStatusReportListener(RongRTCStatusReportListener statusReportListener) {
        CenterManager.getInstance().unRegisterStatusReportListener(statusReportListener);
    }

    /**
     * 反注册状态统计监听器
     */
    public void unRegisterStatusReportListener(RongRTCStatusReportListener statusReportListener) {
        // Alternate spelling that forwards to unregisterStatusReportListener.
        unregisterStatusReportListener(statusReportListener);
    }

    /**
     * 发送消息至指定房间内
     *
     * @param roomId          房间名称
     * @param messageContent  消息内容
     * @param callback        是否发送成功的回调
     */
    public void sendMessage(String roomId, MessageContent messageContent, IRongCallback.ISendMessageCallback callback) {
        // Sends to the roomId argument, not to this room's id, as an RTC_ROOM conversation with
        // empty push content and push data.
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.RTC_ROOM, roomId, messageContent, "", "", callback);
    }

    /**
     * 动态更新相机分辨率
     *
     * @param videoProfile 分辨率
     */
    @Deprecated
    public void changeVideoSize(RongRTCConfig.RongRTCVideoProfile videoProfile) {
        // Older form that takes a single profile; the overload below takes resolution and frame
        // rate separately.
        CenterManager.getInstance().changeVideoSize(videoProfile);
    }

    /**
     * 动态更新相机分辨率
     *
     * @param videoResolution 分辨率
     * @param videoFps        帧率
     */
    public void changeVideoSize(RongRTCConfig.RongRTCVideoResolution videoResolution, RongRTCConfig.RongRTCVideoFps videoFps) {
        CenterManager.getInstance().changeVideoSize(videoResolution, videoFps);
    }

    /**
     * 订阅房间内其他用户的媒体资源
     */
    public void subscribeAvStream(List<RongRTCAVInputStream> avList,
                                  final RongRTCResultUICallBack el) {
        // The list and callback go unchanged to the shared pub-sub client, which performs the
        // subscription.
        RongRTCPubSubClient.getInstance().subscribeResources(avList, el);
    }

    /**
     * 取消订阅房间内用户的媒体资源（需要与订阅的资源一致）
     */
    public void unsubscribeAVStream(List<RongRTCAVInputStream> avList,
                                    final RongRTCResultUICallBack el) {
        RongRTCPubSubClient.getInstance().unSubscribeResources(avList, el);
    }

    /**
     * 注册EGL事件监听
     *
     * @param eventsListener EGL事件监听器
     */
    public void registerEglEventsListener(RongRTCEglEventListener eventsListener) {
        CenterManager.getInstance().registerEglEventsListener(eventsListener);
    }

    /**
     * 反注册RTC的EGL事件监听器
     */
    public void unRegisterEglEventsListener(RongRTCEglEventListener eventsListener) {
        // This method and unregisterEglEventsListener call the same CenterManager method.
        CenterManager.getInstance().unRegisterEglEventListener(eventsListener);
    }

    /**
     * 反注册RTC的EGL事件监听器
     */
    public void unregisterEglEventsListener(RongRTCEglEventListener eventsListener) {
        CenterManager.getInstance().unRegisterEglEventListener(eventsListener);
    }
}
