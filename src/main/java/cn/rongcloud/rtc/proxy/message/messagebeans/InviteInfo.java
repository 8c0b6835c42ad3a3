/*
 * Parses an invite's JSON string once, in the constructor, into fields that nothing changes
 * afterwards; the getters only return them.
 */
package cn.rongcloud.rtc.proxy.message.messagebeans;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The invite info JSON an inviter sends: "inviterRoomId", "inviterUserId", "inviteeRoomId",
 * "inviteeUserId", "inviterUserAutoMix", "extra".
 */
public class InviteInfo {

    private String inviterRoomId;
    private String inviterUserId;
    private String inviteeRoomId;
    private String inviteeUserId;
    private boolean inviterUserAutoMix;
    private String extra;

    /**
     * A string that is not a JSON object throws JSONException, while a missing key gives an empty
     * string, or false for inviterUserAutoMix, because optString and optBoolean supply those
     * defaults.
     */
    public InviteInfo(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        inviterRoomId = obj.optString("inviterRoomId");
        inviterUserId = obj.optString("inviterUserId");
        inviteeRoomId = obj.optString("inviteeRoomId");
        inviteeUserId = obj.optString("inviteeUserId");
        inviterUserAutoMix = obj.optBoolean("inviterUserAutoMix");
        extra = obj.optString("extra");
    }

    public String getInviterRoomId() {
        return inviterRoomId;
    }

    public String getInviterUserId() {
        return inviterUserId;
    }

    public String getInviteeRoomId() {
        return inviteeRoomId;
    }

    public String getInviteeUserId() {
        return inviteeUserId;
    }

    public boolean getInviterUserAutoMix() {
        return inviterUserAutoMix;
    }

    public String getExtra() {
        return extra;
    }
}
