/*
 * Wraps a single sei_ai_uris string in an IM message tagged RCRTC:PublishSeiAi, decoded from JSON
 * bytes, encoded back to JSON, and copied through a Parcel via CREATOR and the Parcel constructor.
 * It has no String constructor, so instances come only from bytes or a parcel.
 */
package cn.rongcloud.rtc.proxy.message;

import android.os.Parcel;

import androidx.annotation.NonNull;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(
        value = "RCRTC:PublishSeiAi",
        flag = 16
)
public class PublishSeiAIMessage extends MessageContent {

    public final String sei_ai_uris;

    public PublishSeiAIMessage(byte[] bytes) {
        super(bytes);

        // null remains only if decoding throws; a JSON object lacking the key gives an empty
        // string.
        String uris = null;
        try {
            String jsonStr = new String(bytes, "UTF-8");
            JSONObject jsonObject = new JSONObject(jsonStr);
            uris = jsonObject.optString("sei_ai_uris");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {
            // The finally block assigns the final field on both the parsed and the
            // caught-exception paths.
            sei_ai_uris = uris;
        }

    }


    @Override
    public byte[] encode() {

        JSONObject jsonObject = new JSONObject();
        try {

            // With a null value, org.json's put drops the key, so the output is "{}" and decoding
            // it back yields an empty string rather than null.
            jsonObject.put("sei_ai_uris", sei_ai_uris);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString().getBytes();
    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {


        // The parcel holds this one string, read back in the same position by the Parcel
        // constructor.
        dest.writeString(sei_ai_uris);
    }

    public static final Creator<PublishSeiAIMessage> CREATOR = new Creator<PublishSeiAIMessage>() {

        @Override
        public PublishSeiAIMessage createFromParcel(Parcel source) {
            return new PublishSeiAIMessage(source);
        }

        @Override
        public PublishSeiAIMessage[] newArray(int size) {
            return new PublishSeiAIMessage[size];
        }
    };

    public PublishSeiAIMessage(Parcel source) {
        sei_ai_uris = source.readString();

    }
}
