/*
 * Carries a full snapshot of a sender's media and CDN entries as a JSON body with two lists.
 * Senders pass both lists to the constructor. Bytes and Parcels are parsed by decode, which goes
 * through the array helper so that either list may arrive as a real JSON array or as a string
 * holding one. encode always writes real arrays. writeToParcel stores that encode output, so a
 * Parcel round trip always takes the array path of the helper.
 */
package cn.rongcloud.rtc.proxy.message;

import android.os.Parcel;

import androidx.annotation.NonNull;

import cn.rongcloud.rtc.proxy.message.messagebeans.CDNResourceInfo;
import cn.rongcloud.rtc.proxy.message.messagebeans.MediaResourceInfo;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON: {"uris": [resource, ...], "cdn_uris": [cdn entry, ...]}: everything the sender publishes
 * now. Either list may also come as a string holding the JSON array, as user data keeps it.
 */
@MessageTag(
        value = "RCRTC:TotalContentResources",
        flag = 16
)
public class TotalContentResources extends MessageContent {

    private List<MediaResourceInfo> mediaResourceInfo;
    private List<CDNResourceInfo> cdnUris;

    public TotalContentResources(List<MediaResourceInfo> mediaResourceInfo, List<CDNResourceInfo> cdnUris) {
        this.mediaResourceInfo = mediaResourceInfo;
        this.cdnUris = cdnUris;
    }

    public TotalContentResources(byte[] bytes) {
        super(bytes);
        try {
            // UTF-8 is a charset every Java platform must provide, so the catch is there only for
            // the checked exception.
            decode(new String(bytes, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public TotalContentResources(Parcel source) {
        decode(source.readString());
    }

    private void decode(String json) {
        // cdnUris is replaced with an empty list before parsing, so it is never null after
        // decoding. mediaResourceInfo is assigned inside the try and stays null if parsing fails
        // first.
        cdnUris = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            // uris is read before cdn_uris. A string under uris that is not valid JSON throws
            // here, cdn_uris is then never read, and cdnUris stays empty.
            mediaResourceInfo = MediaResourceInfo.parseList(array(jsonObject, "uris"));
            JSONArray cdn = array(jsonObject, "cdn_uris");
            // A null from the helper skips the loop. A non-object entry throws and stops the loop,
            // keeping the entries added so far; for example, a bad second entry leaves one CDN
            // entry.
            for (int i = 0; cdn != null && i < cdn.length(); i++) {
                cdnUris.add(new CDNResourceInfo(cdn.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a JSONArray value as is and parses a non-empty string as an array. An empty string,
     * a missing key or any other type gives null. For example, a uris string holding "[]" gives an
     * empty array, while an empty string gives null. A string that is not a JSON array throws
     * JSONException, which decode catches.
     */
    private static JSONArray array(JSONObject jsonObject, String key) throws JSONException {
        Object value = jsonObject.opt(key);
        if (value instanceof String) {
            return ((String) value).isEmpty() ? null : new JSONArray((String) value);
        }
        return value instanceof JSONArray ? (JSONArray) value : null;
    }

    public List<MediaResourceInfo> getMediaResourceInfo() {
        return mediaResourceInfo;
    }

    /**
     * Never null for a decoded message. For one built by the constructor, it returns whatever list
     * the sender supplied.
     */
    public List<CDNResourceInfo> getCDN_Uris() {
        return cdnUris;
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Written as a real array, never a string, so decode of this output uses the JSONArray
            // branch of the helper.
            jsonObject.put("uris", MediaResourceInfo.toJsonArray(mediaResourceInfo));
            JSONArray cdn = new JSONArray();
            // A null cdnUris is encoded as an empty array instead of being left out, so cdn_uris
            // is present in every body this class writes.
            if (cdnUris != null) {
                for (CDNResourceInfo info : cdnUris) {
                    cdn.put(info.getJsonObject());
                }
            }
            jsonObject.put("cdn_uris", cdn);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The platform default charset used by getBytes() is UTF-8 on Android, matching the byte
        // constructor's decoding.
        return jsonObject.toString().getBytes();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(new String(encode()));
    }

    public static final Creator<TotalContentResources> CREATOR = new Creator<TotalContentResources>() {

        @Override
        public TotalContentResources createFromParcel(Parcel source) {
            return new TotalContentResources(source);
        }

        @Override
        public TotalContentResources[] newArray(int size) {
            return new TotalContentResources[size];
        }
    };
}
