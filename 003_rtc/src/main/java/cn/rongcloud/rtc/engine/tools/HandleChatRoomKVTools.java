package cn.rongcloud.rtc.engine.tools;

import android.text.TextUtils;
import android.util.Pair;

import cn.rongcloud.rtc.api.RCRTCRemoteUser;
import cn.rongcloud.rtc.api.callback.IRCRTCRoomEventsListener;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.base.RCRTCRoomType;
import cn.rongcloud.rtc.center.RCRemoteUserImpl;
import cn.rongcloud.rtc.center.RCRoomImpl;
import cn.rongcloud.rtc.center.stream.RCRTCCDNInputStreamImpl;
import cn.rongcloud.rtc.utils.FinLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the live room's chat-room KV an audience gets:
 * RC_RES_&lt;userId&gt; = {"uris":"[resource...]", "mcu_uris":"[resource...]"} (a bare array is "uris"),
 * RC_CDN = {"url", "pull_safe", "width", "height"}.
 */
public class HandleChatRoomKVTools {
    private static final String TAG = "HandleChatRoomKVTools";
    private static final String KEY_URIS = "uris";
    private static final String KEY_MCU_URIS = "mcu_uris";

    private static String optArray(String value, String key) throws JSONException {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        if (value.trim().startsWith("[")) {
            return KEY_URIS.equals(key) ? value : null;
        }
        Object uris = new JSONObject(value).opt(key);
        return uris == null ? null : uris.toString();
    }

    /**
     * Sets the anchor's own published streams from its RC_RES_ value.
     */
    public static void updateRemoteUserRes(RCRemoteUserImpl user, String value, IRCRTCRoomEventsListener listener) throws JSONException {
        RCRemoteUserImpl parsed = RCRemoteUserImpl.parseRemoteUsers(user.getUserId(), optArray(value, KEY_URIS));
        List<RCRTCInputStream> added = new ArrayList<>();
        for (RCRTCInputStream stream : parsed.getStreams()) {
            if (!user.containsStream(stream)) {
                user.addStream(stream);
                added.add(stream);
            }
        }
        if (listener != null && !added.isEmpty()) {
            listener.onRemoteUserPublishResource(user, added);
        }
    }

    /**
     * The mixed (MCU) live streams of the room belong to a virtual live user whose id is the room
     * id. Returns that user (null when the value has no live streams) and the streams added to it.
     */
    public static Pair<RCRTCRemoteUser, List<RCRTCInputStream>> updateLiveStreams(RCRemoteUserImpl liveUser, String value, String roomId,
                                                                                 RCRTCRoomType roomType, IRCRTCRoomEventsListener listener) throws JSONException {
        String mcuUris = optArray(value, KEY_MCU_URIS);
        List<RCRTCInputStream> added = new ArrayList<>();
        if (TextUtils.isEmpty(mcuUris)) {
            return new Pair<RCRTCRemoteUser, List<RCRTCInputStream>>(liveUser, added);
        }
        RCRemoteUserImpl parsed = RCRemoteUserImpl.parseRemoteUsers(roomId, mcuUris);
        if (liveUser == null) {
            liveUser = new RCRemoteUserImpl(roomId, "");
        }
        for (RCRTCInputStream stream : parsed.getStreams()) {
            if (roomType == RCRTCRoomType.LIVE_AUDIO && stream.getMediaType() != cn.rongcloud.rtc.base.RCRTCMediaType.AUDIO) {
                continue;
            }
            liveUser.addStream(stream);
            added.add(stream);
        }
        if (listener != null && !added.isEmpty()) {
            listener.onRemoteUserPublishResource(liveUser, added);
        }
        return new Pair<RCRTCRemoteUser, List<RCRTCInputStream>>(liveUser, added);
    }

    /**
     * Gives the live user a CDN input stream from the room's RC_CDN value.
     */
    public static void updateCDNStream(RCRoomImpl room, RCRTCRemoteUser liveUser, String json, String roomId,
                                       RCRTCRoomType roomType, IRCRTCRoomEventsListener listener) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        room.updateCDNResourceInfo(roomId, json);
        if (!(liveUser instanceof RCRemoteUserImpl)) {
            FinLog.w(TAG, "updateCDNStream: no live user");
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            RCRTCCDNInputStreamImpl cdnStream = new RCRTCCDNInputStreamImpl(object.optString("url"), roomType, roomId,
                    null, null, object.optBoolean("pull_safe"), object.optInt("width"), object.optInt("height"));
            ((RCRemoteUserImpl) liveUser).setCDNInputStream(cdnStream);
        } catch (JSONException e) {
            FinLog.e(TAG, "updateCDNStream: " + e.getMessage());
        }
    }
}
