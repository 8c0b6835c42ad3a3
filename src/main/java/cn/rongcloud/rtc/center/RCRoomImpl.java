/*
 * Models the main room after joining. It holds the identity and tokens, the local user, remote
 * users keyed by user id, the ids of linked other rooms, CDN resource info per room, the live
 * virtual user and the list of subscribed streams. App listener calls go through an
 * RCRoomEventListenerWrapper built with the callback handler. Each shared collection is guarded by
 * a synchronized wrapper or by its own lock, and release tears down remote users, stops pinging
 * and releases the wrapper.
 */
package cn.rongcloud.rtc.center;

import android.os.Handler;

import cn.rongcloud.rtc.api.RCRTCRemoteUser;
import cn.rongcloud.rtc.api.RCRTCRoom;
import cn.rongcloud.rtc.api.callback.IRCRTCRoomEventsListener;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.base.RCRTCRoomType;
import cn.rongcloud.rtc.module.RTCPingManager;
import cn.rongcloud.rtc.utils.UUID22;
import cn.rongcloud.rtc.webrtc.IStreamResource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The joined main room: its users, tokens and the rooms its users come from.
 */
public class RCRoomImpl extends RCRTCRoom {
    private final String roomId;
    private final RCRTCRoomType roomType;
    private final RCLocalUserImpl localUser;
    private final Map<String, RCRTCRemoteUser> remoteUsers;
    private final String sessionId;
    private final String rtcToken;
    /**
     * Generated once when the object is built and never changed.
     */
    private final String clientSessionId = UUID22.getUUID22();
    private final RTCPingManager pingManager;
    private final RCRoomEventListenerWrapper eventsListener;
    private final List<String> otherRoomIds = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Keyed by room id and guarded by synchronizing on the map itself, not by a synchronized
     * wrapper.
     */
    private final Map<String, String> cdnResourceInfo = new LinkedHashMap<>();
    /**
     * Guarded by synchronizing on the list; readers receive copies.
     */
    private final List<IStreamResource> subscribedStreams = new ArrayList<>();
    private RCRTCRemoteUser virtualLiveUser;
    private String asrTrackId;
    private String destLangCode;
    private boolean receiveASR;

    public RCRoomImpl(String roomId, RCRTCRoomType roomType, RCLocalUserImpl localUser,
                      Map<String, RCRTCRemoteUser> remoteUsers, String sessionId, String rtcToken,
                      RTCPingManager pingManager, Handler callbackHandler, List<String> otherRoomIds) {
        this.roomId = roomId;
        this.roomType = roomType;
        this.localUser = localUser;
        // Copied into an insertion-ordered synchronized map, so the caller's map is not shared.
        this.remoteUsers = Collections.synchronizedMap(new LinkedHashMap<>(remoteUsers));
        this.sessionId = sessionId;
        this.rtcToken = rtcToken;
        this.pingManager = pingManager;
        // The wrapper exists from construction; registerRoomListener only changes the listener
        // inside it.
        this.eventsListener = new RCRoomEventListenerWrapper(callbackHandler);
        if (otherRoomIds != null) {
            this.otherRoomIds.addAll(otherRoomIds);
        }
    }

    @Override
    public String getRoomId() {
        return roomId;
    }

    public RCRTCRoomType getRoomType() {
        return roomType;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    public String getRtcToken() {
        return rtcToken;
    }

    /**
     * Names this client's media session of the room to the media server.
     */
    public String getClientSessionId() {
        return clientSessionId;
    }

    public RTCPingManager getPingManager() {
        return pingManager;
    }

    @Override
    public RCLocalUserImpl getLocalUser() {
        return localUser;
    }

    @Override
    public RCRTCRemoteUser getRemoteUser(String userId) {
        return userId == null ? null : remoteUsers.get(userId);
    }

    @Override
    public List<RCRTCRemoteUser> getRemoteUsers() {
        synchronized (remoteUsers) {
            return new ArrayList<>(remoteUsers.values());
        }
    }

    public void addRemoteUser(RCRTCRemoteUser user) {
        remoteUsers.put(user.getUserId(), user);
    }

    public void removeRemoteUser(String userId) {
        RCRTCRemoteUser user = remoteUsers.remove(userId);
        if (user instanceof RCRemoteUserImpl) {
            ((RCRemoteUserImpl) user).release();
        }
    }

    @Override
    public void registerRoomListener(IRCRTCRoomEventsListener listener) {
        eventsListener.setEventsListener(listener);
    }

    @Override
    public void unregisterRoomListener() {
        eventsListener.setEventsListener(null);
    }

    public IRCRTCRoomEventsListener getEventsListener() {
        // Returns the wrapper, not the listener the app registered.
        return eventsListener;
    }

    public void addOtherRoomId(String otherRoomId) {
        // Keeps each id once: adding an id already in the list does nothing.
        if (!otherRoomIds.contains(otherRoomId)) {
            otherRoomIds.add(otherRoomId);
        }
    }

    public void removeOtherRoomId(String otherRoomId) {
        otherRoomIds.remove(otherRoomId);
    }

    public void setCDNResourceInfo(String info) {
        // Stores the info under this room's own id. Other rooms use updateCDNResourceInfo with
        // their own id, and a later call for the same id overwrites the earlier value.
        updateCDNResourceInfo(roomId, info);
    }

    public void updateCDNResourceInfo(String roomId, String info) {
        synchronized (cdnResourceInfo) {
            cdnResourceInfo.put(roomId, info);
        }
    }

    public RCRTCRemoteUser getVirtualLiveUser() {
        return virtualLiveUser;
    }

    public void setVirtualLiveUser(RCRTCRemoteUser virtualLiveUser) {
        this.virtualLiveUser = virtualLiveUser;
    }

    @Override
    public List<RCRTCInputStream> getLiveStreams() {
        // Reads the field once so that a concurrent setVirtualLiveUser cannot swap users partway
        // through.
        RCRTCRemoteUser liveUser = virtualLiveUser;
        List<RCRTCInputStream> streams = new ArrayList<>();
        if (liveUser != null) {
            streams.addAll(liveUser.getStreams());
            // The live user must be an RCRemoteUserImpl or this cast throws. Its CDN stream, when
            // present, is added after its regular streams.
            RCRTCInputStream cdnStream = ((RCRemoteUserImpl) liveUser).getCDNInputStream();
            if (cdnStream != null) {
                streams.add(cdnStream);
            }
        }
        return streams;
    }

    /**
     * The remote streams subscribed now, in this room and in the other rooms.
     */
    public List<IStreamResource> getAllSubscribedStreams() {
        synchronized (subscribedStreams) {
            return new ArrayList<>(subscribedStreams);
        }
    }

    public void setSubscribedStreams(List<IStreamResource> streams) {
        synchronized (subscribedStreams) {
            // Replaces the whole set in one locked step, so readers never see a half-updated list.
            subscribedStreams.clear();
            subscribedStreams.addAll(streams);
        }
    }

    public String getAsrTrackId() {
        return asrTrackId;
    }

    public String getDestLangCode() {
        return destLangCode;
    }

    public boolean isReceiveASR() {
        return receiveASR;
    }

    /**
     * Releases every remote user's streams and the listener; called when the room is left.
     */
    public void release() {
        // Releases each user from a snapshot before clearing the map, then stops pinging only if a
        // ping manager was given.
        for (RCRTCRemoteUser user : getRemoteUsers()) {
            if (user instanceof RCRemoteUserImpl) {
                ((RCRemoteUserImpl) user).release();
            }
        }
        remoteUsers.clear();
        if (pingManager != null) {
            pingManager.stopPing();
        }
        eventsListener.release();
    }
}
