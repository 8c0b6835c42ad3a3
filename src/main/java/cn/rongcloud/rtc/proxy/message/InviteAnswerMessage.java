/*
 * Carries the reply to an invite as a five-field JSON message body. Sending code fills every field
 * through the constructor. Received bytes and Parcels are parsed by decode. writeToParcel stores
 * the encode output, so a Parcel round trip gives the same JSON that was sent. The answer code and
 * content come out unchanged. key and value only leave the object through getPKInfo, which pairs
 * them into a PKInfo when value is non-empty.
 */
package cn.rongcloud.rtc.proxy.message;

import android.os.Parcel;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.rongcloud.rtc.proxy.message.messagebeans.PKInfo;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON: {"inviteSessionId", "answerCode": 1 agreed / 0 refused, "inviteContent", "key", "value"}.
 * On agreement, key and value are the PK entry the room keeps.
 */
@MessageTag(
        value = "RCRTC:InviteAnswer",
        flag = 16
)
public class InviteAnswerMessage extends MessageContent {

    private String inviteSessionId;
    private int answerCode;
    private String inviteContent;
    private String key;
    private String value;

    public InviteAnswerMessage(String inviteSessionId, int answerCode, String inviteContent, String key, String value) {
        this.inviteSessionId = inviteSessionId;
        this.answerCode = answerCode;
        this.inviteContent = inviteContent;
        this.key = key;
        this.value = value;
    }

    public InviteAnswerMessage(byte[] bytes) {
        super(bytes);
        try {
            // The catch exists only because of the checked exception; UTF-8 is a charset every
            // Java platform supports.
            decode(new String(bytes, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public InviteAnswerMessage(Parcel source) {
        decode(source.readString());
    }

    private void decode(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            inviteSessionId = jsonObject.optString("inviteSessionId");
            // optInt falls back to 0 when answerCode is absent or not a number, so such an answer
            // reads as a refusal. A string "1" is coerced to 1.
            answerCode = jsonObject.optInt("answerCode");
            inviteContent = jsonObject.optString("inviteContent");
            // Absent key or value keys decode to empty strings. A null key or value on the sending
            // side is dropped by put and also decodes to an empty string.
            key = jsonObject.optString("key");
            value = jsonObject.optString("value");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getAnswerCode() {
        return answerCode;
    }

    public String getInviteContent() {
        return inviteContent;
    }

    public PKInfo getPKInfo() {
        // Null whenever value is empty, which after decode includes a missing or null value. key
        // is not checked, so a decoded answer with a value but no key gives a PKInfo whose key is
        // an empty string.
        return TextUtils.isEmpty(value) ? null : new PKInfo(key, value);
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("inviteSessionId", inviteSessionId);
            // The int is always written, so a receiver never falls back to optInt's 0 for a
            // message built here.
            jsonObject.put("answerCode", answerCode);
            jsonObject.put("inviteContent", inviteContent);
            jsonObject.put("key", key);
            jsonObject.put("value", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The platform default charset, UTF-8 on Android, is what getBytes() uses, matching the
        // decoding side.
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

    public static final Creator<InviteAnswerMessage> CREATOR = new Creator<InviteAnswerMessage>() {

        @Override
        public InviteAnswerMessage createFromParcel(Parcel source) {
            return new InviteAnswerMessage(source);
        }

        @Override
        public InviteAnswerMessage[] newArray(int size) {
            return new InviteAnswerMessage[size];
        }
    };
}
