/*
 * Carries one string, asr_status, as an IM message tagged RCRTC:AsrStatus, and moves it between
 * JSON bytes (byte[] constructor and encode), an Android Parcel (writeToParcel, CREATOR and the
 * Parcel constructor) and a direct String constructor. The JSON key "asr_status" and the
 * single-string parcel layout must stay matched on both the writing and the reading side.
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
        value = "RCRTC:AsrStatus",
        flag = 16
)
public class ASRStatusMessage extends MessageContent {

    public final String asr_status;

    public ASRStatusMessage(byte[] bytes) {
        super(bytes);

        // "0" survives only when decoding throws before optString runs; a parsed object without
        // the key yields optString's empty string instead.
        String status = "0";
        try {
            String jsonStr = new String(bytes, "UTF-8");
            JSONObject jsonObject = new JSONObject(jsonStr);
            status = jsonObject.optString("asr_status");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {
            // Assigning in finally gives the final field a value whether parsing succeeds or one
            // of the caught exceptions is thrown.
            asr_status = status;
        }

    }

    public ASRStatusMessage(String asr_status) {

        this.asr_status = asr_status;
    }

    @Override
    public byte[] encode() {

        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("asr_status", asr_status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // getBytes() uses the default charset, which is UTF-8 on Android, matching the UTF-8
        // decode in the byte[] constructor.
        return jsonObject.toString().getBytes();
    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {


        // Exactly one string is written; the Parcel constructor reads it back from the same
        // position.
        dest.writeString(asr_status);
    }

    public static final Creator<ASRStatusMessage> CREATOR = new Creator<ASRStatusMessage>() {

        @Override
        public ASRStatusMessage createFromParcel(Parcel source) {
            return new ASRStatusMessage(source);
        }

        @Override
        public ASRStatusMessage[] newArray(int size) {
            return new ASRStatusMessage[size];
        }
    };

    public ASRStatusMessage(Parcel source) {


        asr_status = source.readString();

    }
}
