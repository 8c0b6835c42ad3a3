/*
 * Turns a live room's chat-room KV values into stream changes on remote users. An RC_RES_ value
 * sets either that user's own streams or the mixed streams of a virtual live user, and an RC_CDN
 * value sets that live user's CDN input stream. Incoming streams are matched against the user's
 * current streams by tag and media type, with removal done before addition, so unpublish callbacks
 * fire before publish callbacks. Callers keep the live user that updateLiveStreams returns and
 * pass it back into later calls.
 */
package cn.rongcloud.rtc.engine.tools;

import android.text.TextUtils;
import android.util.Pair;

import cn.rongcloud.rtc.api.RCRTCRemoteUser;
import cn.rongcloud.rtc.api.callback.IRCRTCRoomEventsListener;
import cn.rongcloud.rtc.api.stream.RCRTCCDNInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.base.RCRTCParamsType;
import cn.rongcloud.rtc.base.RCRTCRoomType;
import cn.rongcloud.rtc.center.RCRemoteUserImpl;
import cn.rongcloud.rtc.center.RCRoomImpl;
import cn.rongcloud.rtc.center.stream.RCRTCCDNInputStreamImpl;
import cn.rongcloud.rtc.utils.FinLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the live room's chat-room KV an audience gets:
 * RC_RES_&lt;userId&gt; = {"uris":"[resource...]", "mcu_uris":"[resource...]"} (a bare array is "uris"),
 * RC_CDN = {"url", "pull_safe", "width", "height", "fps"} (fps 15 when absent).
 */
public class HandleChatRoomKVTools {
    private static final String TAG = "HandleChatRoomKVTools";
    private static final String KEY_URIS = "uris";
    private static final String KEY_MCU_URIS = "mcu_uris";
    private static final int DEFAULT_FPS = 15;

    /**
     * Returns the JSON array text under key, or null. A value starting with '[' counts as the
     * "uris" array itself, so for "[{...}]" key "uris" gives the whole value and "mcu_uris" gives
     * null. An object value gives its member's toString, e.g. {"mcu_uris":[a]} gives "[a]". Any
     * other non-empty text throws JSONException.
     */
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
        // A stream whose tag and media type are unchanged is neither removed nor added, so only
        // real differences reach the listener.
        List<RCRTCInputStream> removed = removeGone(user, parsed.getStreams());
        List<RCRTCInputStream> added = addNew(user, parsed.getStreams());
        if (listener != null && !removed.isEmpty()) {
            listener.onRemoteUserUnpublishResource(user, removed);
        }
        if (listener != null && !added.isEmpty()) {
            listener.onRemoteUserPublishResource(user, added);
        }
    }

    /**
     * Whether the RC_RES_ value lists live (MCU) streams.
     */
    public static boolean hasLiveStreams(String value) throws JSONException {
        String mcuUris = optArray(value, KEY_MCU_URIS);
        // Null, empty or bare-array values give false, as does an mcu_uris of "[]".
        return !TextUtils.isEmpty(mcuUris) && new JSONArray(mcuUris).length() > 0;
    }

    /**
     * The mixed (MCU) live streams of the room belong to a virtual live user whose id is the room
     * id. Returns that user (null when there are no live streams and it had none) and the streams
     * added to it.
     */
    public static Pair<RCRTCRemoteUser, List<RCRTCInputStream>> updateLiveStreams(RCRemoteUserImpl liveUser, String value, String roomId,
                                                                                 RCRTCRoomType roomType, IRCRTCRoomEventsListener listener) throws JSONException {
        String mcuUris = optArray(value, KEY_MCU_URIS);
        // With nothing to publish and nothing to withdraw, this returns a null user and an empty
        // list without creating the virtual user.
        if (TextUtils.isEmpty(mcuUris) && liveUser == null) {
            return new Pair<RCRTCRemoteUser, List<RCRTCInputStream>>(null, new ArrayList<RCRTCInputStream>());
        }
        List<RCRTCInputStream> streams = new ArrayList<>();
        for (RCRTCInputStream stream : RCRemoteUserImpl.parseRemoteUsers(roomId, mcuUris).getStreams()) {
            // LIVE_AUDIO rooms keep only audio streams, so any video listed in mcu_uris is dropped
            // and later removed from the live user; other room types keep every parsed stream.
            if (roomType != RCRTCRoomType.LIVE_AUDIO || stream.getMediaType() == cn.rongcloud.rtc.base.RCRTCMediaType.AUDIO) {
                streams.add(stream);
            }
        }
        if (liveUser == null) {
            liveUser = new RCRemoteUserImpl(roomId, "");
        }
        List<RCRTCInputStream> removed = removeGone(liveUser, streams);
        List<RCRTCInputStream> added = addNew(liveUser, streams);
        if (listener != null && !removed.isEmpty()) {
            listener.onUnpublishLiveStreams(removed);
        }
        if (listener != null && !added.isEmpty()) {
            listener.onPublishLiveStreams(added);
        }
        // The second element holds only the newly added streams, not every stream the live user
        // has.
        return new Pair<RCRTCRemoteUser, List<RCRTCInputStream>>(liveUser, added);
    }

    /**
     * Removes the user's streams that have no stream of the same tag and media type in streams.
     */
    private static List<RCRTCInputStream> removeGone(RCRemoteUserImpl user, List<RCRTCInputStream> streams) {
        List<RCRTCInputStream> removed = new ArrayList<>();
        for (RCRTCInputStream stream : user.getStreams()) {
            boolean kept = false;
            for (RCRTCInputStream other : streams) {
                kept |= TextUtils.equals(other.getTag(), stream.getTag()) && other.getMediaType() == stream.getMediaType();
            }
            if (!kept) {
                user.removeStream(stream.getStreamId(), stream.getMediaType());
                removed.add(stream);
            }
        }
        return removed;
    }

    /**
     * Adds the streams the user has no stream of the same tag and media type for.
     */
    private static List<RCRTCInputStream> addNew(RCRemoteUserImpl user, List<RCRTCInputStream> streams) {
        List<RCRTCInputStream> added = new ArrayList<>();
        for (RCRTCInputStream stream : streams) {
            // The lookup uses the same tag and media type key that removeGone matches on.
            if (user.getStream(stream.getTag(), stream.getMediaType()) == null) {
                user.addStream(stream);
                added.add(stream);
            }
        }
        return added;
    }

    /**
     * Gives the live user a CDN input stream from the room's RC_CDN value; an empty value removes
     * it.
     */
    public static void updateCDNStream(RCRoomImpl room, RCRTCRemoteUser liveUser, String json, String roomId,
                                       RCRTCRoomType roomType, IRCRTCRoomEventsListener listener) {
        // Only an RCRemoteUserImpl carries a CDN stream; any other user, or null, counts as having
        // none.
        RCRTCCDNInputStream old = liveUser instanceof RCRemoteUserImpl ? ((RCRemoteUserImpl) liveUser).getCDNInputStream() : null;
        // An empty value withdraws the current CDN stream, notifying only if there was one, and
        // leaves the room's CDN info as it was.
        if (TextUtils.isEmpty(json)) {
            if (old != null) {
                ((RCRemoteUserImpl) liveUser).removeCDNStream();
                if (listener != null) {
                    listener.onUnpublishCDNStream(old);
                }
            }
            return;
        }
        // The room records the raw JSON even when there is no live user to attach a stream to, or
        // when parsing fails below.
        room.updateCDNResourceInfo(roomId, json);
        if (!(liveUser instanceof RCRemoteUserImpl)) {
            FinLog.w(TAG, "updateCDNStream: no live user");
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            // When the url matches the current stream's, nothing is replaced or reported, even if
            // width, height or fps differ.
            if (old != null && TextUtils.equals(((RCRTCCDNInputStreamImpl) old).getCDNServer(), object.optString("url"))) {
                return;
            }
            int width = object.optInt("width");
            int height = object.optInt("height");
            RCRTCParamsType.RCRTCVideoResolution resolution = null;
            for (RCRTCParamsType.RCRTCVideoResolution value : RCRTCParamsType.RCRTCVideoResolution.values()) {
                // The check ignores orientation: the short side must equal the enum width and the
                // long side its height, so 1280x720 and 720x1280 both match a 720-wide, 1280-high
                // value. With no match, resolution stays null; if several match, the last one
                // wins.
                if (value.getWidth() == Math.min(width, height) && value.getHeight() == Math.max(width, height)) {
                    resolution = value;
                }
            }
            RCRTCParamsType.RCRTCVideoFps fps = null;
            for (RCRTCParamsType.RCRTCVideoFps value : RCRTCParamsType.RCRTCVideoFps.values()) {
                // A missing fps reads as 15; an fps with no matching enum value leaves fps null.
                if (value.getFps() == object.optInt("fps", DEFAULT_FPS)) {
                    fps = value;
                }
            }
            RCRTCCDNInputStreamImpl cdnStream = new RCRTCCDNInputStreamImpl(object.optString("url"), roomType, roomId,
                    resolution, fps, object.optBoolean("pull_safe"), width, height);
            cdnStream.setStreamConfig(resolution, fps);
            // The old stream is withdrawn and reported before the new one is set and published.
            if (old != null) {
                ((RCRemoteUserImpl) liveUser).removeCDNStream();
                if (listener != null) {
                    listener.onUnpublishCDNStream(old);
                }
            }
            ((RCRemoteUserImpl) liveUser).setCDNInputStream(cdnStream);
            if (listener != null) {
                listener.onPublishCDNStream(cdnStream);
            }
        } catch (JSONException e) {
            // A parse failure is only logged: the current CDN stream stays and no callback fires.
            FinLog.e(TAG, "updateCDNStream: " + e.getMessage());
        }
    }
}
