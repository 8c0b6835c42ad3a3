/*
 * Keeps a map from invitee user id to an InviteTimeoutStatistics record, which pairs an invite
 * session id with a start time. Each access method locks the same instance, so put, get, remove
 * and clear called from different threads never interleave.
 */
package cn.rongcloud.rtc.engine.tools.multiroom;

import java.util.HashMap;
import java.util.Map;

/**
 * Invitations sent from the main room, by invitee user id, with when they started.
 */
public class InviteMessageElement {
    /**
     * One entry is kept per invitee. A second put for the same id replaces the first, and get or
     * remove of an id that is not held returns null.
     */
    private final Map<String, InviteTimeoutStatistics> mInvites = new HashMap<>();

    public synchronized void put(String inviteeUserId, InviteTimeoutStatistics statistics) {
        mInvites.put(inviteeUserId, statistics);
    }

    public synchronized InviteTimeoutStatistics get(String inviteeUserId) {
        return mInvites.get(inviteeUserId);
    }

    public synchronized InviteTimeoutStatistics remove(String inviteeUserId) {
        return mInvites.remove(inviteeUserId);
    }

    public synchronized void clear() {
        mInvites.clear();
    }

    public static class InviteTimeoutStatistics {
        private final String inviteSessionId;
        private final long startInviteTime;

        public InviteTimeoutStatistics(String inviteSessionId, long startInviteTime) {
            this.inviteSessionId = inviteSessionId;
            this.startInviteTime = startInviteTime;
        }

        public String getInviteSessionId() {
            return inviteSessionId;
        }

        public long getStartInviteTime() {
            return startInviteTime;
        }
    }
}
