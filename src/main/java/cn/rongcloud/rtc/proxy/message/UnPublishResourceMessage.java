/*
 * Carries withdrawn media as a JSON body with a resource list and an ignore flag. The list
 * constructor is used for sending. Received bytes or a Parcel are turned back into fields by
 * decode. writeToParcel writes exactly what encode returns, so the Parcel form equals the wire
 * form. MediaResourceInfo does the list conversion in both directions.
 */
package cn.rongcloud.rtc.proxy.message;

import android.os.Parcel;

import androidx.annotation.NonNull;

import cn.rongcloud.rtc.proxy.message.messagebeans.MediaResourceInfo;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON: {"uris": [resource, ...], "ignore": boolean}. A receiver skips an ignored message, which
 * only stands beside a full resource list sent with it.
 */
@MessageTag(
        value = "RCRTC:UnpublishResource",
        flag = 16
)
public class UnPublishResourceMessage extends MessageContent {

    private List<MediaResourceInfo> resources;
    private boolean ignore;

    /**
     * Leaves ignore at false, so any message created this way encodes as one receivers should act
     * on.
     */
    public UnPublishResourceMessage(List<MediaResourceInfo> resources) {
        this.resources = resources;
    }

    public UnPublishResourceMessage(byte[] bytes) {
        super(bytes);
        try {
            // UTF-8 is guaranteed on Java platforms, so the exception branch is not expected.
            decode(new String(bytes, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public UnPublishResourceMessage(Parcel source) {
        decode(source.readString());
    }

    private void decode(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // optJSONArray gives null for an absent uris key or a non-array value such as a
            // string, and parseList receives that null unchanged. This differs from
            // TotalContentResources, which also accepts the string form.
            resources = MediaResourceInfo.parseList(jsonObject.optJSONArray("uris"));
            // Absent, the flag defaults to false via optBoolean, so only bodies that say true are
            // marked as skippable.
            ignore = jsonObject.optBoolean("ignore");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public List<MediaResourceInfo> getUnPublishResource() {
        return resources;
    }

    public boolean isIgnore() {
        return ignore;
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uris", MediaResourceInfo.toJsonArray(resources));
            // The flag is written every time, so decoding never has to fall back to the default
            // for bodies produced here.
            jsonObject.put("ignore", ignore);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // getBytes() uses the platform default charset, which is UTF-8 on Android, in line with
        // the decoding side.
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

    public static final Creator<UnPublishResourceMessage> CREATOR = new Creator<UnPublishResourceMessage>() {

        @Override
        public UnPublishResourceMessage createFromParcel(Parcel source) {
            return new UnPublishResourceMessage(source);
        }

        @Override
        public UnPublishResourceMessage[] newArray(int size) {
            return new UnPublishResourceMessage[size];
        }
    };
}
