/*
 * Carries an invite as a JSON body with a session id and the inviter's info string. Like its
 * sibling messages, it is built from fields for sending, or from bytes or a Parcel through decode.
 * writeToParcel reuses encode, so both forms hold identical JSON. The info stays a raw string
 * internally. It is parsed into an InviteInfo only when getInviteInfo or getExtra is called, and
 * each call parses it again.
 */
package cn.rongcloud.rtc.proxy.message;

import android.os.Parcel;

import androidx.annotation.NonNull;

import cn.rongcloud.rtc.proxy.message.messagebeans.InviteInfo;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON: {"inviteSessionId", "inviteInfo"}, the info being the inviter's invite JSON. Info that is
 * not JSON gives a null getInviteInfo().
 */
@MessageTag(
        value = "RCRTC:Invite",
        flag = 16
)
public class InviteMessage extends MessageContent {

    private String inviteSessionId;
    private String inviteInfo;

    public InviteMessage(String inviteSessionId, String inviteInfo) {
        this.inviteSessionId = inviteSessionId;
        this.inviteInfo = inviteInfo;
    }

    public InviteMessage(byte[] bytes) {
        super(bytes);
        try {
            // UTF-8 is a mandatory Java charset, so this decoding does not fail on charset
            // grounds.
            decode(new String(bytes, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public InviteMessage(Parcel source) {
        decode(source.readString());
    }

    private void decode(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // optString turns an absent key into an empty string. A null field on the sender's
            // side is removed by put and arrives the same way.
            inviteSessionId = jsonObject.optString("inviteSessionId");
            inviteInfo = jsonObject.optString("inviteInfo");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getInviteSessionId() {
        return inviteSessionId;
    }

    /**
     * Builds a new InviteInfo from the stored string on each call, with no caching. A string the
     * InviteInfo constructor rejects with JSONException yields null instead of an exception.
     */
    public InviteInfo getInviteInfo() {
        try {
            return new InviteInfo(inviteInfo);
        } catch (JSONException e) {
            return null;
        }
    }

    public String getExtra() {
        InviteInfo info = getInviteInfo();
        // Calls getInviteInfo, so the string is parsed once more here. An unparsable info gives an
        // empty string, so callers never see null from this path; otherwise the result is whatever
        // InviteInfo.getExtra returns.
        return info == null ? "" : info.getExtra();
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
        // getBytes() uses the platform default charset, UTF-8 on Android, so the bytes decode with
        // the UTF-8 constructor above.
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

    public static final Creator<InviteMessage> CREATOR = new Creator<InviteMessage>() {

        @Override
        public InviteMessage createFromParcel(Parcel source) {
            return new InviteMessage(source);
        }

        @Override
        public InviteMessage[] newArray(int size) {
            return new InviteMessage[size];
        }
    };
}
