/*
 * Holds a second room the local user has joined: its id, session and token, a map of its remote
 * users keyed by user id, and the app's listener for it. Users are added and removed as the room
 * changes, and release frees each remote user before clearing the map.
 */
package cn.rongcloud.rtc.center;

import cn.rongcloud.rtc.api.RCRTCOtherRoom;
import cn.rongcloud.rtc.api.RCRTCRemoteUser;
import cn.rongcloud.rtc.api.callback.IRCRTCOtherRoomEventsListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A room joined next to the main room (cross-room / PK): its users and the app's listener.
 */
public class RCOtherRoomImpl extends RCRTCOtherRoom {
    private final String roomId;
    private final String sessionId;
    private final String rtcToken;
    private final Map<String, RCRTCRemoteUser> remoteUsers;
    private IRCRTCOtherRoomEventsListener mListener;

    public RCOtherRoomImpl(String roomId, Map<String, RCRTCRemoteUser> remoteUsers, String sessionId, String rtcToken) {
        this.roomId = roomId;
        this.sessionId = sessionId;
        this.rtcToken = rtcToken;
        // Copies the given map into a synchronized map that keeps insertion order, so later
        // changes to the caller's map do not reach this room.
        this.remoteUsers = Collections.synchronizedMap(new LinkedHashMap<>(remoteUsers));
    }

    @Override
    public String getRoomId() {
        return roomId;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    public String getRtcToken() {
        return rtcToken;
    }

    @Override
    public RCRTCRemoteUser getRemoteUser(String userId) {
        // A null id returns null without touching the map.
        return userId == null ? null : remoteUsers.get(userId);
    }

    @Override
    public List<RCRTCRemoteUser> getRemoteUsers() {
        // Iterating a synchronized map's view needs the map's own lock, so the copy is made under
        // it.
        synchronized (remoteUsers) {
            return new ArrayList<>(remoteUsers.values());
        }
    }

    public void addRemoteUser(RCRTCRemoteUser user) {
        // A user whose id is already present replaces the old entry.
        remoteUsers.put(user.getUserId(), user);
    }

    public void removeRemoteUser(String userId) {
        RCRTCRemoteUser user = remoteUsers.remove(userId);
        if (user instanceof RCRemoteUserImpl) {
            ((RCRemoteUserImpl) user).release();
        }
    }

    @Override
    public void registerOtherRoomEventsListener(IRCRTCOtherRoomEventsListener listener) {
        this.mListener = listener;
    }

    @Override
    public void unregisterOtherRoomEventsListener() {
        this.mListener = null;
    }

    public IRCRTCOtherRoomEventsListener getRCRoomListener() {
        return mListener;
    }

    public IRCRTCOtherRoomEventsListener getEventsListener() {
        return mListener;
    }

    public void release() {
        // Iterates a snapshot, so releasing users does not happen inside the map's lock.
        for (RCRTCRemoteUser user : getRemoteUsers()) {
            if (user instanceof RCRemoteUserImpl) {
                ((RCRemoteUserImpl) user).release();
            }
        }
        remoteUsers.clear();
        mListener = null;
    }
}
