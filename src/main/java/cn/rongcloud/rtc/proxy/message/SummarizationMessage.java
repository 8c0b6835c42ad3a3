/*
 * Holds a summarization result as three strings (status, taskId, message), filled from JSON
 * through the shared decodeJson by both the byte[] and the String constructors, or from a Parcel.
 * encode writes the same three keys back, and writeToParcel and the Parcel constructor must keep
 * the order status, taskId, message. The fields are public and mutable, so encode and
 * writeToParcel send whatever values they hold at call time.
 */
package cn.rongcloud.rtc.proxy.message;

import android.os.Parcel;

import androidx.annotation.NonNull;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(
        value = "RCRTC:Summarization",
        flag = 16
)
public class SummarizationMessage extends MessageContent {
    public String status;
    public String taskId;
    public String message;

    /**
     * Bytes are decoded as UTF-8 and handed to decodeJson; any failure is printed and leaves all
     * three fields null.
     */
    public SummarizationMessage(byte[] bytes) {
        try {
            String jsonStr = new String(bytes, "UTF-8");
            decodeJson(jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each field is set by optString, so a missing key gives an empty string, while malformed JSON
     * throws before any assignment and leaves the fields as they were.
     */
    private void decodeJson(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);

            this.status = jsonObject.optString("status");
            this.taskId = jsonObject.optString("taskId");
            this.message = jsonObject.optString("message");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes JSON text, not a status value; for example {"status":"done"} sets status to "done" and
     * taskId and message to empty strings.
     */
    public SummarizationMessage(String jsonStr) {
        decodeJson(jsonStr);
    }

    public String getSummarizationStatus() {
        return status;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();
        try {
            // A null field makes put drop that key, so encoding a freshly failed decode yields
            // "{}".
            jsonObject.put("status", status);
            jsonObject.put("taskId", taskId);
            jsonObject.put("message", message);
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
    public void writeToParcel(@NonNull Parcel parcel, int i) {
        parcel.writeString(status);
        parcel.writeString(taskId);
        parcel.writeString(message);
    }

    public static final Creator<SummarizationMessage> CREATOR = new Creator<SummarizationMessage>() {

        @Override
        public SummarizationMessage createFromParcel(Parcel in) {
            return new SummarizationMessage(in);
        }

        @Override
        public SummarizationMessage[] newArray(int size) {
            return new SummarizationMessage[size];
        }
    };

    /**
     * Reads in the same order writeToParcel writes: status, taskId, message.
     */
    public SummarizationMessage(Parcel in) {
        status = in.readString();
        taskId = in.readString();
        message = in.readString();
    }
}
