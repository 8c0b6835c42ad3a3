/*
 * Holds one cross-room pairing: inviter and invitee, each with a user id, room id and auto-mix
 * flag, plus an invite session id. One constructor reads it back from a KV key and its stored JSON
 * value, the other builds it from parts without a key. getJSON writes the seven value fields under
 * the same names the first constructor reads, so the key itself is never part of the value.
 */
package cn.rongcloud.rtc.proxy.message.messagebeans;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A cross-room (PK) pairing, stored as a room KV entry: the key names it, the value is the JSON
 * that getJSON() writes.
 */
public class PKInfo {

    private String key;
    private String inviterUserId;
    private String inviterRoomId;
    private boolean inviterUserAutoMix;
    private String inviteeUserId;
    private String inviteeRoomId;
    private boolean inviteeUserAutoMix;
    private String inviteSessionId;

    /**
     * A value that is not JSON leaves every field empty.
     */
    public PKInfo(String key, String value) {
        this.key = key;
        JSONObject obj;
        try {
            obj = new JSONObject(value);
        } catch (JSONException e) {
            obj = new JSONObject();
        }
        // Missing keys give "" for the strings and false for the two auto-mix flags, so getters
        // return empty strings rather than null.
        inviterUserId = obj.optString("inviterUserId");
        inviterRoomId = obj.optString("inviterRoomId");
        inviterUserAutoMix = obj.optBoolean("inviterUserAutoMix");
        inviteeUserId = obj.optString("inviteeUserId");
        inviteeRoomId = obj.optString("inviteeRoomId");
        inviteeUserAutoMix = obj.optBoolean("inviteeUserAutoMix");
        inviteSessionId = obj.optString("inviteSessionId");
    }

    /**
     * No key is set here, so getKey returns null for an object built this way.
     */
    public PKInfo(String inviterUserId, String inviterRoomId, boolean inviterUserAutoMix, String inviteeUserId,
                  String inviteeRoomId, boolean inviteeUserAutoMix, String inviteSessionId) {
        this.inviterUserId = inviterUserId;
        this.inviterRoomId = inviterRoomId;
        this.inviterUserAutoMix = inviterUserAutoMix;
        this.inviteeUserId = inviteeUserId;
        this.inviteeRoomId = inviteeRoomId;
        this.inviteeUserAutoMix = inviteeUserAutoMix;
        this.inviteSessionId = inviteSessionId;
    }

    public String getKey() {
        return key;
    }

    public String getInviterUserId() {
        return inviterUserId;
    }

    public String getInviterRoomId() {
        return inviterRoomId;
    }

    public String getInviteeUserId() {
        return inviteeUserId;
    }

    public String getInviteeRoomId() {
        return inviteeRoomId;
    }

    /**
     * The key is left out of the output; JSONObject.put with a null value removes the mapping, so
     * a null field is omitted and reads back as "".
     */
    public String getJSON() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("inviterUserId", inviterUserId);
            obj.put("inviterRoomId", inviterRoomId);
            obj.put("inviterUserAutoMix", inviterUserAutoMix);
            obj.put("inviteeUserId", inviteeUserId);
            obj.put("inviteeRoomId", inviteeRoomId);
            obj.put("inviteeUserAutoMix", inviteeUserAutoMix);
            obj.put("inviteSessionId", inviteSessionId);
        } catch (JSONException e) {
            // A JSONException is only logged, and the string holds whatever was put before it.
            e.printStackTrace();
        }
        return obj.toString();
    }
}
