/*
 * Carries the end of an invite session as a JSON message body. Outgoing instances come from the
 * two-string constructor. Incoming ones come from bytes or a Parcel, and both call decode.
 * writeToParcel reuses encode, so the Parcel form and the wire form are the same JSON text. Only
 * the info string is exposed; the session id is kept just to be re-encoded.
 */
package cn.rongcloud.rtc.proxy.message;

import android.os.Parcel;

import androidx.annotation.NonNull;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON: {"inviteSessionId", "inviteInfo"}; the info names both rooms and the leaving "userId".
 */
@MessageTag(
        value = "RCRTC:EndInvite",
        flag = 16
)
public class EndInviteMessage extends MessageContent {

    private String inviteSessionId;
    private String inviteInfo;

    public EndInviteMessage(String inviteSessionId, String inviteInfo) {
        this.inviteSessionId = inviteSessionId;
        this.inviteInfo = inviteInfo;
    }

    public EndInviteMessage(byte[] bytes) {
        super(bytes);
        try {
            // UTF-8 support is required of every Java platform, so the catch below should never
            // fire.
            decode(new String(bytes, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public EndInviteMessage(Parcel source) {
        decode(source.readString());
    }

    private void decode(String json) {
        try {
            // Only this constructor call can throw here. If it does, neither field is assigned,
            // and both remain null.
            JSONObject jsonObject = new JSONObject(json);
            inviteSessionId = jsonObject.optString("inviteSessionId");
            // A missing key yields an empty string rather than null, so getInviteInfo after
            // decoding never returns null unless the JSON itself failed to parse.
            inviteInfo = jsonObject.optString("inviteInfo");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getInviteInfo() {
        return inviteInfo;
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("inviteSessionId", inviteSessionId);
            jsonObject.put("inviteInfo", inviteInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On Android the default charset used by getBytes() is UTF-8, matching the decoding in the
        // byte constructor.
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

    public static final Creator<EndInviteMessage> CREATOR = new Creator<EndInviteMessage>() {

        @Override
        public EndInviteMessage createFromParcel(Parcel source) {
            return new EndInviteMessage(source);
        }

        @Override
        public EndInviteMessage[] newArray(int size) {
            return new EndInviteMessage[size];
        }
    };
}
