/*
 * Carries a removal from a room as a JSON body with a single roomId key. decode and encode each
 * touch only that key. The Parcel form is the encode output read back through decode, so both
 * forms hold the same text. The class exposes no getter for the room id.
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
 * JSON: {"roomId"}: the server has removed the receiver from that room.
 */
@MessageTag(
        value = "RCRTC:Kick",
        flag = 16
)
public class KickMessage extends MessageContent {

    private String roomId;

    public KickMessage(String roomId) {
        this.roomId = roomId;
    }

    public KickMessage(byte[] bytes) {
        super(bytes);
        try {
            // UTF-8 is always available on Java platforms, so only a JSON problem in decode can
            // leave roomId unset.
            decode(new String(bytes, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public KickMessage(Parcel source) {
        decode(source.readString());
    }

    private void decode(String json) {
        try {
            // An absent roomId decodes to an empty string. Text that is not a JSON object throws,
            // which is printed, and roomId stays null.
            roomId = new JSONObject(json).optString("roomId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();
        try {
            // A null roomId is dropped by put, producing an empty object {}, which decodes back to
            // an empty string.
            jsonObject.put("roomId", roomId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Encoded with the platform default charset, UTF-8 on Android, the same charset decoding
        // assumes.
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

    public static final Creator<KickMessage> CREATOR = new Creator<KickMessage>() {

        @Override
        public KickMessage createFromParcel(Parcel source) {
            return new KickMessage(source);
        }

        @Override
        public KickMessage[] newArray(int size) {
            return new KickMessage[size];
        }
    };
}
