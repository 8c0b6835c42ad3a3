package cn.rongcloud.rtc.proxy.message.messagebeans;

import org.json.JSONObject;

/**
 * One CDN entry of a room's "cdn_uris", kept as the JSON object it arrived as.
 */
public class CDNResourceInfo {

    private final JSONObject jsonObject;

    public CDNResourceInfo(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }
}
