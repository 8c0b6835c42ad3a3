/*
 * Carries one member's join, leave or offline change together with the room the user came from,
 * and converts it to and from JSON with the state written as the enum ordinal.
 */
package cn.rongcloud.rtc.proxy.message.messagebeans;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A member's change in a room: {"userId", "state": 0 join, 1 left, 2 offline, "sourceRoomId"}. A
 * non-empty source room marks a user who came from another room.
 */
public class UserState {

    /**
     * Declaration order is the wire encoding (JOIN 0, LEFT 1, OFFLINE 2), so reordering or
     * inserting constants changes what is sent and how received values are read.
     */
    public enum State {
        JOIN, LEFT, OFFLINE
    }

    private final String userId;
    private final State state;
    private final String sourceRoomId;

    public UserState(String userId, State state, String sourceRoomId) {
        this.userId = userId;
        this.state = state;
        // Storing null as "" means getSourceRoomId never returns null and the other-room test is a
        // plain emptiness check.
        this.sourceRoomId = sourceRoomId == null ? "" : sourceRoomId;
    }

    public UserState(JSONObject jsonObject) {
        // A missing "state" reads as 0 and becomes JOIN; a number outside 0 to 2 throws
        // ArrayIndexOutOfBoundsException.
        this(jsonObject.optString("userId"), State.values()[jsonObject.optInt("state")],
                jsonObject.optString("sourceRoomId"));
    }

    public String getUserId() {
        return userId;
    }

    public State getState() {
        return state;
    }

    public String getSourceRoomId() {
        return sourceRoomId;
    }

    public JSONObject getJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("state", state.ordinal());
            jsonObject.put("sourceRoomId", sourceRoomId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
