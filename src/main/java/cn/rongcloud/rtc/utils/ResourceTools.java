/*
 * Builds the JSON body of a resource message and wraps a key and value into an RTCStatusDate. The
 * body carries the resource list, an ignore flag and optional extra text.
 */
package cn.rongcloud.rtc.utils;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import cn.rongcloud.rtc.proxy.message.messagebeans.MediaResourceInfo;
import io.rong.imlib.model.RTCStatusDate;

public class ResourceTools {
    private static final String TAG = "ResourceTools";

    public static RTCStatusDate getStatusDate(String key, String value) {
        return new RTCStatusDate(key, value);
    }

    /**
     * 资源消息内容，如 {"uris": [resource, ...], "ignore": true}
     */
    public static String getURIS(List<MediaResourceInfo> resources, boolean ignore, String extra) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uris", MediaResourceInfo.toJsonArray(resources));
            jsonObject.put("ignore", ignore);
            // A null or empty extra leaves the key out, so the body holds only uris and ignore.
            if (!TextUtils.isEmpty(extra)) {
                jsonObject.put("extra", extra);
            }
        } catch (JSONException e) {
            // On a JSON error the failure is logged, and the object as filled so far is still
            // serialised, so the result is never null.
            FinLog.e(TAG, "getURIS: " + e.getMessage());
        }
        return jsonObject.toString();
    }
}
