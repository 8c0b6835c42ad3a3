/*
 * Represents a remote user as an id, the raw json it was built from and a list of its input
 * streams. parseRemoteUsers turns a json array into such a user, skipping application entries. The
 * list can then be searched by media type and tag, handed to the pub/sub client for subscription
 * and released stream by stream.
 */
package cn.rongcloud.rtc.user;

import android.text.TextUtils;

import cn.rongcloud.rtc.callback.RongRTCResultUICallBack;
import cn.rongcloud.rtc.proxy.message.messagebeans.MediaResourceInfo;
import cn.rongcloud.rtc.stream.MediaType;
import cn.rongcloud.rtc.stream.ResourceState;
import cn.rongcloud.rtc.stream.RongRTCPubSubClient;
import cn.rongcloud.rtc.stream.remote.RongRTCAVInputStream;
import cn.rongcloud.rtc.utils.FinLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 远端用户，持有其发布的媒体流
 */
public class RongRTCRemoteUser extends RongRTCUser {
    private static final String TAG = "RongRTCRemoteUser";
    /**
     * CopyOnWriteArrayList lets getInputStream and release iterate while other threads add or
     * remove streams without a ConcurrentModificationException; each add or remove copies the
     * backing array.
     */
    private List<RongRTCAVInputStream> remoteAVStreams = new CopyOnWriteArrayList<>();

    public RongRTCRemoteUser(String userId, String data) {
        super(userId, data);
    }

    public List<RongRTCAVInputStream> getRemoteAVStreams() {
        return remoteAVStreams;
    }

    public void addAVStream(RongRTCAVInputStream stream) {
        remoteAVStreams.add(stream);
    }

    public void removeAVStream(RongRTCAVInputStream stream) {
        remoteAVStreams.remove(stream);
    }

    public void clearAVInputStreams() {
        remoteAVStreams.clear();
    }

    /**
     * Matches by media type and tag, as the publish messages do.
     */
    public RongRTCAVInputStream getInputStream(MediaResourceInfo mediaResourceInfo) {
        for (RongRTCAVInputStream stream : remoteAVStreams) {
            // TextUtils.equals counts two null tags as equal, so an untagged stream matches
            // untagged resource info. The first match wins, and null comes back when nothing
            // matches.
            if (stream.getMediaType() == mediaResourceInfo.getMediaType() && TextUtils.equals(stream.getTag(), mediaResourceInfo.getTag())) {
                return stream;
            }
        }
        return null;
    }

    public void subscribeAVStream(List<RongRTCAVInputStream> streams, RongRTCResultUICallBack callBack) {
        RongRTCPubSubClient.getInstance().subscribeResources(streams, callBack);
    }

    @Override
    public void release() {
        // The streams are released but stay in the list; only clearAVInputStreams empties it.
        for (RongRTCAVInputStream stream : remoteAVStreams) {
            stream.release();
        }
    }

    /**
     * Reads the user's "uris" json, the same form RongRTCLocalUser.parseOutputStreams reads.
     */
    public static RongRTCRemoteUser parseRemoteUsers(String userId, String json) {
        RongRTCRemoteUser remoteUser = new RongRTCRemoteUser(userId, json);
        // A null or empty json string yields a user with no streams rather than an error.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    MediaType mediaType = MediaType.getMediaType(jsonObject.getInt("mediaType"));
                    // Application entries never become streams, so they are neither matched by
                    // getInputStream nor released here.
                    if (mediaType == MediaType.APPLICATION) {
                        continue;
                    }
                    // "tag" is optional and optString gives "" when it is absent, while a missing
                    // msid, uri, mediaType or state throws JSONException.
                    remoteUser.addAVStream(new RongRTCAVInputStream(jsonObject.getString("msid"), mediaType,
                            jsonObject.getString("uri"), jsonObject.optString("tag"), userId,
                            ResourceState.valueOf(jsonObject.getInt("state"))));
                }
            } catch (JSONException e) {
                // A bad entry stops the loop; streams added before it remain, and the partly
                // filled user is still returned.
                FinLog.e(TAG, "parseRemoteUsers error: " + e.getMessage());
            }
        }
        return remoteUser;
    }
}
