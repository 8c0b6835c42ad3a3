/*
 * Converts a published media resource from any of three sources (a local output stream, a stream
 * resource, or a "uris" JSON entry) into one flat form, and back to JSON. Every constructor
 * funnels into the private one, which turns null strings into empty ones, so the three string
 * getters never return null. The numeric mediaType and state are kept raw and mapped to enums only
 * when read, so one value serves both the MediaType/ResourceState and the RCRTC enum families.
 * parseList and toJsonArray apply the same key layout to whole arrays.
 */
package cn.rongcloud.rtc.proxy.message.messagebeans;

import android.text.TextUtils;

import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCResourceState;
import cn.rongcloud.rtc.stream.MediaType;
import cn.rongcloud.rtc.stream.ResourceState;
import cn.rongcloud.rtc.stream.local.RongRTCAVOutputStream;
import cn.rongcloud.rtc.webrtc.IStreamResource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One published resource as it travels in "uris": {"msid", "mediaType", "uri", "tag", "state"}.
 */
public class MediaResourceInfo {

    private String streamId;
    private int mediaType;
    private String uri;
    private String tag;
    private int state;

    /**
     * The stream's media type and resource state are dereferenced directly, so both must be
     * non-null; only their numeric values are kept.
     */
    public MediaResourceInfo(RongRTCAVOutputStream stream) {
        this(stream.getMediaId(), stream.getMediaType().getValue(), stream.getMediaUrl(), stream.getTag(),
                stream.getResourceState().getValue());
    }

    public MediaResourceInfo(IStreamResource stream) {
        this(stream.getStreamId(), stream.getMediaType().getValue(), stream.getUri(), stream.getTag(),
                stream.getResourceState().getValue());
    }

    public MediaResourceInfo(JSONObject jsonObject) {
        this(jsonObject, null);
    }

    /**
     * A stream id is "<userId>_<tag>": with the user id, either part may be left out of the JSON.
     */
    public MediaResourceInfo(JSONObject jsonObject, String userId) {
        // A missing "state" becomes ResourceState.NORMAL's value, a missing "mediaType" becomes 0,
        // and missing strings arrive as "" from optString.
        this(jsonObject.optString("msid"), jsonObject.optInt("mediaType"), jsonObject.optString("uri"),
                jsonObject.optString("tag"), jsonObject.optInt("state", ResourceState.NORMAL.getValue()));
        // Example with userId "u1": {"msid":"u1_video"} with no tag gets tag "video";
        // {"tag":"video"} with no msid gets streamId "u1_video". If both are present nothing
        // changes, and an msid without the "u1_" prefix leaves the tag empty.
        if (!TextUtils.isEmpty(userId)) {
            // This tests the fields already normalised by the private constructor, not the JSON,
            // so streamId is never null here.
            if (TextUtils.isEmpty(tag) && streamId.startsWith(userId + "_")) {
                tag = streamId.substring(userId.length() + 1);
            } else if (TextUtils.isEmpty(streamId) && !TextUtils.isEmpty(tag)) {
                streamId = userId + "_" + tag;
            }
        }
    }

    /**
     * Null strings are stored as "", which is what lets the userId logic above call startsWith and
     * isEmpty without null checks.
     */
    private MediaResourceInfo(String streamId, int mediaType, String uri, String tag, int state) {
        this.streamId = streamId == null ? "" : streamId;
        this.mediaType = mediaType;
        this.uri = uri == null ? "" : uri;
        this.tag = tag == null ? "" : tag;
        this.state = state;
    }

    public String getStreamId() {
        return streamId;
    }

    /**
     * getType and getMediaType map the same stored number through two different enum lookups.
     */
    public RCRTCMediaType getType() {
        return RCRTCMediaType.getMediaType(mediaType);
    }

    public MediaType getMediaType() {
        return MediaType.getMediaType(mediaType);
    }

    public String getUri() {
        return uri;
    }

    public String getTag() {
        return tag;
    }

    public ResourceState getResourceState() {
        return ResourceState.valueOf(state);
    }

    public RCRTCResourceState getRCRTCResourceState() {
        return RCRTCResourceState.valueOf(state);
    }

    /**
     * Only the numeric value is stored, so getResourceState and getRCRTCResourceState both reflect
     * the change.
     */
    public void setResourceState(ResourceState resourceState) {
        this.state = resourceState.getValue();
    }

    /**
     * Writes the same five keys the JSON constructors read, so a tag or msid that was inferred
     * from a user id is now written out explicitly.
     */
    public JSONObject getJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msid", streamId);
            jsonObject.put("mediaType", mediaType);
            jsonObject.put("uri", uri);
            jsonObject.put("tag", tag);
            jsonObject.put("state", state);
        } catch (JSONException e) {
            // A JSONException is only logged; the object is returned with whatever keys were put
            // before it.
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Entries that are not JSON objects are skipped. A null array gives an empty list.
     */
    public static List<MediaResourceInfo> parseList(JSONArray jsonArray) {
        List<MediaResourceInfo> list = new ArrayList<>();
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            if (jsonObject != null) {
                // The one-argument constructor is used, so no tag or stream id is inferred from a
                // user id here.
                list.add(new MediaResourceInfo(jsonObject));
            }
        }
        return list;
    }

    public static JSONArray toJsonArray(List<MediaResourceInfo> list) {
        JSONArray jsonArray = new JSONArray();
        // A null list gives an empty array rather than null.
        if (list != null) {
            for (MediaResourceInfo info : list) {
                jsonArray.put(info.getJsonObject());
            }
        }
        return jsonArray;
    }

    @Override
    public String toString() {
        // Builds a fresh JSON object on every call and returns its compact string form.
        return getJsonObject().toString();
    }
}
