/*
 * Carries a batch of member changes as a JSON body holding a users array. The list constructor
 * serves senders. Bytes and Parcels are parsed entry by entry in decode, each entry becoming a
 * UserState. encode turns each state back through its getJsonObject. writeToParcel writes that
 * encode output, so the Parcel and wire forms are the same text.
 */
package cn.rongcloud.rtc.proxy.message;

import android.os.Parcel;

import androidx.annotation.NonNull;

import cn.rongcloud.rtc.proxy.message.messagebeans.UserState;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON: {"users": [user state, ...]}, each entry one member joining, leaving or going offline.
 */
@MessageTag(
        value = "RCRTC:RoomUserState",
        flag = 16
)
public class RoomUserStateMessage extends MessageContent {

    private List<UserState> userStates;

    public RoomUserStateMessage(List<UserState> userStates) {
        this.userStates = userStates;
    }

    public RoomUserStateMessage(byte[] bytes) {
        super(bytes);
        try {
            // UTF-8 is available on every Java platform, so only JSON errors can cut decoding
            // short.
            decode(new String(bytes, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public RoomUserStateMessage(Parcel source) {
        decode(source.readString());
    }

    private void decode(String json) {
        // The list is created before any parsing. After decoding, getUserStates therefore returns
        // a list, possibly empty, even when the JSON is malformed.
        userStates = new ArrayList<>();
        try {
            JSONArray users = new JSONObject(json).optJSONArray("users");
            // A missing or non-array users key gives an empty list. If entry i is not a JSON
            // object, getJSONObject throws and parsing stops with the earlier entries kept; for
            // example, a bad third entry leaves two states in the list.
            for (int i = 0; users != null && i < users.length(); i++) {
                userStates.add(new UserState(users.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public List<UserState> getUserStates() {
        return userStates;
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray users = new JSONArray();
            // Entries are written in list order, and an empty list still produces the users key
            // with an empty array.
            for (UserState userState : userStates) {
                users.put(userState.getJsonObject());
            }
            jsonObject.put("users", users);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // getBytes() encodes with the default charset, UTF-8 on Android, the same charset used by
        // the byte constructor.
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

    public static final Creator<RoomUserStateMessage> CREATOR = new Creator<RoomUserStateMessage>() {

        @Override
        public RoomUserStateMessage createFromParcel(Parcel source) {
            return new RoomUserStateMessage(source);
        }

        @Override
        public RoomUserStateMessage[] newArray(int size) {
            return new RoomUserStateMessage[size];
        }
    };
}
