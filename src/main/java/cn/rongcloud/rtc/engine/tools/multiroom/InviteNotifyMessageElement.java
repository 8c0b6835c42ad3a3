/*
 * Holds at most one received InviteMessage per inviter user id, in a HashMap guarded by this
 * instance's lock. A later invitation from the same inviter replaces the earlier one, and get or
 * remove return null when none is held.
 */
package cn.rongcloud.rtc.engine.tools.multiroom;

import cn.rongcloud.rtc.proxy.message.InviteMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Invitations received, by inviter user id, kept until answered, cancelled or timed out.
 */
public class InviteNotifyMessageElement {
    private final Map<String, InviteMessage> mInvites = new HashMap<>();

    public synchronized void put(String inviterUserId, InviteMessage message) {
        mInvites.put(inviterUserId, message);
    }

    public synchronized InviteMessage get(String inviterUserId) {
        return mInvites.get(inviterUserId);
    }

    public synchronized InviteMessage remove(String inviterUserId) {
        return mInvites.remove(inviterUserId);
    }

    public synchronized void clear() {
        mInvites.clear();
    }
}
