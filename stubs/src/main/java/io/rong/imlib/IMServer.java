// Stand-in for the IM server and its RTC room service, kept in memory in this JVM.
// Its public static methods are the server-side API: other users, who have no client in this process,
// join, publish, unpublish, change a resource's state, send SEI, leave, go offline, get kicked, send
// messages, and invite to a PK, answer an invitation and end a PK;
// the connected client hears of it the way the server tells it, through the RTC SDK's own room messages.
// Messages for users without a client here are kept in their inbox (getReceivedMessages).
package io.rong.imlib;

import cn.rongcloud.rtc.core.PeerConnection;
import cn.rongcloud.rtc.proxy.message.CancelInviteMessage;
import cn.rongcloud.rtc.proxy.message.EndInviteMessage;
import cn.rongcloud.rtc.proxy.message.InviteAnswerMessage;
import cn.rongcloud.rtc.proxy.message.InviteMessage;
import cn.rongcloud.rtc.proxy.message.InviteTimeoutMessage;
import cn.rongcloud.rtc.proxy.message.KickMessage;
import cn.rongcloud.rtc.proxy.message.ModifyResourceMessage;
import cn.rongcloud.rtc.proxy.message.PublishResourceMessage;
import cn.rongcloud.rtc.proxy.message.RoomUserStateMessage;
import cn.rongcloud.rtc.proxy.message.TotalContentResources;
import cn.rongcloud.rtc.proxy.message.UnPublishResourceMessage;
import cn.rongcloud.rtc.proxy.message.messagebeans.MediaResourceInfo;
import cn.rongcloud.rtc.proxy.message.messagebeans.UserState;

import io.rong.common.RLog;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UnknownMessage;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMServer {

    private static final String TAG = "IMServer";
    /** Data types and API types of the RTC data calls: room or user data, inner or outer (attributes). */
    static final int TYPE_ROOM = 1;
    static final int TYPE_USER = 2;
    static final int API_INNER = 1;

    private static final class Room {
        final String sessionId = UUID.randomUUID().toString();
        /** Members and their data ("uris", "extra", ...), in joining order. */
        final Map<String, Map<String, String>> members = new LinkedHashMap<>();
        final Map<String, Map<String, String>> userAttributes = new HashMap<>();
        final Map<String, String> roomData = new LinkedHashMap<>();
        final Map<String, String> roomAttributes = new LinkedHashMap<>();
        /** The RTC state texts (quality reports) each member sent, in order. */
        final Map<String, List<String>> userStates = new HashMap<>();
        final Map<String, Long> joinTimes = new HashMap<>();
        final Set<String> viewers = new LinkedHashSet<>();
    }

    private static final Map<String, Room> rooms = new HashMap<>();
    private static final Map<String, List<Message>> inboxes = new HashMap<>();
    private static final Map<String, Class<? extends MessageContent>> contentTypes = new HashMap<>();
    private static final Map<String, ScheduledFuture<?>> pendingInvites = new HashMap<>();
    private static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "IMServer-timer");
        thread.setDaemon(true);
        return thread;
    });
    private static final AtomicLong uids = new AtomicLong();
    /** The device of this process's client; users served only by this API have none. */
    private static final String clientDevice = UUID.randomUUID().toString();
    /** Texts a task produced (summaries under language "", transcripts under theirs): time and text. */
    private static final Map<String, List<Object[]>> taskTexts = new HashMap<>();

    static {
        for (Class<? extends MessageContent> type : Arrays.asList(PublishResourceMessage.class,
                UnPublishResourceMessage.class, ModifyResourceMessage.class, TotalContentResources.class,
                RoomUserStateMessage.class, KickMessage.class, InviteMessage.class, CancelInviteMessage.class,
                InviteAnswerMessage.class, EndInviteMessage.class, InviteTimeoutMessage.class)) {
            register(type);
        }
    }

    // ---------------------------------------------------------------- server-side API

    /** Another user joins the room; the members hear a join. */
    public static synchronized void join(String roomId, String userId) {
        joinRoom(roomId, userId, null, null);
    }

    /** The user publishes (or republishes) one resource; mediaType 0 audio, 1 video. */
    public static synchronized void publish(String roomId, String userId, String tag, int mediaType, String uri) {
        MediaResourceInfo info = resource(userId, tag, mediaType, uri, 1);
        List<MediaResourceInfo> list = resources(member(roomId, userId));
        removeResource(list, tag, mediaType);
        list.add(info);
        setResources(roomId, userId, list);
        fanOut(roomId, userId, new PublishResourceMessage(Collections.singletonList(info)));
    }

    public static synchronized void unpublish(String roomId, String userId, String tag, int mediaType) {
        List<MediaResourceInfo> list = resources(member(roomId, userId));
        MediaResourceInfo removed = removeResource(list, tag, mediaType);
        if (removed == null) {
            return;
        }
        setResources(roomId, userId, list);
        fanOut(roomId, userId, new UnPublishResourceMessage(Collections.singletonList(removed)));
    }

    /** Mutes (state 0) or unmutes (state 1) a published resource. */
    public static synchronized void setResourceState(String roomId, String userId, String tag, int mediaType, int state) {
        List<MediaResourceInfo> list = resources(member(roomId, userId));
        MediaResourceInfo old = removeResource(list, tag, mediaType);
        if (old == null) {
            return;
        }
        MediaResourceInfo info = resource(userId, tag, mediaType, old.getUri(), state);
        list.add(info);
        setResources(roomId, userId, list);
        fanOut(roomId, userId, new ModifyResourceMessage(Collections.singletonList(info)));
    }

    /** SEI text in the video of the user's published "RongCloudSEI" stream; whoever receives that video gets it. */
    public static synchronized void sendSei(String roomId, String userId, String sei) {
        for (MediaResourceInfo info : resources(member(roomId, userId))) {
            if (info.getTag().equals("RongCloudSEI") && info.getMediaType().getValue() == 1) {
                PeerConnection.receiveSei(info.getUri(), sei.getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    public static synchronized void leave(String roomId, String userId) {
        removeMember(roomId, userId, UserState.State.LEFT);
    }

    /** The user's connection is lost: the members hear the user went offline. */
    public static synchronized void offline(String roomId, String userId) {
        removeMember(roomId, userId, UserState.State.OFFLINE);
    }

    /** The server removes the user from the room and tells that user so. */
    public static synchronized void kick(String roomId, String userId) {
        if (removeMember(roomId, userId, UserState.State.LEFT)) {
            deliver(roomId, "", userId, new KickMessage(roomId), nextUid());
        }
    }

    /** A room message from a member to the other members. */
    public static synchronized void sendMessage(String roomId, String fromUserId, MessageContent content) {
        member(roomId, fromUserId);
        register(content.getClass());
        fanOut(roomId, fromUserId, content);
    }

    /** A line an ASR (lang: its language) or summarization (lang "") task produced at time (ms). */
    public static synchronized void addTaskText(String roomId, String taskId, String lang, long time, String text) {
        String key = roomId + "/" + taskId + "/" + lang;
        List<Object[]> texts = taskTexts.get(key);
        if (texts == null) {
            texts = new ArrayList<>();
            taskTexts.put(key, texts);
        }
        texts.add(new Object[]{time, text});
    }

    /** Room data the servers keep (e.g. the live room's "cdn_uris"); audiences pull it with the room. */
    public static synchronized void setRoomData(String roomId, String key, String value) {
        Room room = rooms.get(roomId);
        if (room == null) {
            room = new Room();
            rooms.put(roomId, room);
        }
        room.roomData.put(key, value);
    }

    /** The connected client's user signs in on another device. */
    public static void kickOffline(String userId) {
        RongCoreClient client = RongCoreClient.getInstance();
        if (userId.equals(client.getCurrentUserId())) {
            client.setStatus(IRongCoreListener.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
        }
    }

    /**
     * Cuts or restores the client's network. On restoring, the client is connected again and each
     * older-generation room listener is handed the room's member list, as on a rejoin.
     */
    public static void setNetworkAvailable(boolean available) {
        RongCoreClient client = RongCoreClient.getInstance();
        if (!available) {
            client.setStatus(IRongCoreListener.ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE);
            return;
        }
        client.setStatus(IRongCoreListener.ConnectionStatusListener.ConnectionStatus.CONNECTED);
        String userId = client.getCurrentUserId();
        synchronized (IMServer.class) {
            for (Map.Entry<String, Room> entry : rooms.entrySet()) {
                if (entry.getValue().members.containsKey(userId)) {
                    IMLibRTCClient.notifyJoined(entry.getKey(), members(entry.getKey()));
                }
            }
        }
    }

    public static synchronized Set<String> getMembers(String roomId) {
        Room room = rooms.get(roomId);
        return room == null ? Collections.<String>emptySet() : new LinkedHashSet<>(room.members.keySet());
    }

    /** A member's data: "uris" (the JSON array of published resources), "extra", ... */
    public static synchronized Map<String, String> getUserData(String roomId, String userId) {
        Room room = rooms.get(roomId);
        Map<String, String> data = room == null ? null : room.members.get(userId);
        return data == null ? null : new HashMap<>(data);
    }

    /** Every RTC state text (quality report) the user sent in the room, in order. */
    public static synchronized List<String> getUserStates(String roomId, String userId) {
        Room room = rooms.get(roomId);
        List<String> states = room == null ? null : room.userStates.get(userId);
        return states == null ? Collections.<String>emptyList() : new ArrayList<>(states);
    }

    public static synchronized List<Message> getReceivedMessages(String userId) {
        List<Message> inbox = inboxes.get(userId);
        return inbox == null ? Collections.<Message>emptyList() : new ArrayList<>(inbox);
    }

    /** Forgets every room, inbox and pending invite. */
    public static synchronized void reset() {
        rooms.clear();
        inboxes.clear();
        for (ScheduledFuture<?> future : pendingInvites.values()) {
            future.cancel(false);
        }
        pendingInvites.clear();
        taskTexts.clear();
    }

    // ---------------------------------------------------------------- the client's requests

    static synchronized boolean isMember(String roomId, String userId) {
        Room room = rooms.get(roomId);
        return room != null && (room.members.containsKey(userId) || room.viewers.contains(userId));
    }

    /** Adds the member (a rejoin keeps the data) and returns the room's session id. */
    static synchronized String joinRoom(String roomId, String userId, String key, String value) {
        Room room = rooms.get(roomId);
        if (room == null) {
            room = new Room();
            rooms.put(roomId, room);
        }
        Map<String, String> data = room.members.get(userId);
        boolean isNew = data == null;
        if (isNew) {
            data = new HashMap<>();
            room.members.put(userId, data);
            room.userAttributes.put(userId, new HashMap<String, String>());
            room.joinTimes.put(userId, System.currentTimeMillis());
        }
        if (key != null && !key.isEmpty()) {
            data.put(key, value);
        }
        if (isNew) {
            UserState state = new UserState(userId, UserState.State.JOIN, "");
            fanOut(roomId, userId, new RoomUserStateMessage(Collections.singletonList(state)));
        }
        return room.sessionId;
    }

    /** Each member with a copy of the data, the joining user included. */
    static synchronized Map<String, Map<String, String>> members(String roomId) {
        Map<String, Map<String, String>> copy = new LinkedHashMap<>();
        Room room = rooms.get(roomId);
        if (room != null) {
            for (Map.Entry<String, Map<String, String>> entry : room.members.entrySet()) {
                copy.put(entry.getKey(), new HashMap<>(entry.getValue()));
            }
        }
        return copy;
    }

    static synchronized boolean exit(String roomId, String userId) {
        Room room = rooms.get(roomId);
        if (room == null || !room.viewers.remove(userId)) {
            return removeMember(roomId, userId, UserState.State.LEFT);
        }
        if (room.members.isEmpty() && room.viewers.isEmpty()) {
            rooms.remove(roomId);
        }
        return true;
    }

    /** The client's user signs out: it leaves every room it is in. */
    static synchronized void signOut(String userId) {
        for (String roomId : new ArrayList<>(rooms.keySet())) {
            exit(roomId, userId);
        }
    }

    /** The rooms the user is in: [{"roomId", "deviceId", "joinTime"}]. */
    static synchronized JSONArray joinedRooms(String userId) throws JSONException {
        JSONArray joined = new JSONArray();
        String device = userId.equals(RongCoreClient.getInstance().getCurrentUserId()) ? clientDevice : "";
        for (Map.Entry<String, Room> entry : rooms.entrySet()) {
            Long joinTime = entry.getValue().joinTimes.get(userId);
            if (joinTime != null) {
                joined.put(new JSONObject().put("roomId", entry.getKey()).put("deviceId", device).put("joinTime", joinTime));
            }
        }
        return joined;
    }

    /** The task's texts between start and end (ms), in order; null for a task unknown in the room. */
    static synchronized JSONArray taskTexts(String roomId, String taskId, String lang, long start, long end) {
        List<Object[]> texts = taskTexts.get(roomId + "/" + taskId + "/" + lang);
        if (texts == null) {
            return null;
        }
        JSONArray parts = new JSONArray();
        for (Object[] text : texts) {
            long time = (Long) text[0];
            if (time >= start && time <= end) {
                parts.put(text[1]);
            }
        }
        return parts;
    }

    static synchronized void viewerJoin(String roomId, String userId) {
        Room room = rooms.get(roomId);
        if (room == null) {
            room = new Room();
            rooms.put(roomId, room);
        }
        room.viewers.add(userId);
    }

    /**
     * What an audience member pulls: "RC_ANCHOR_LIST" (the member ids as a JSON array),
     * "RC_RES_<userId>" ({"uris": [...], "mcu_uris": [...]}, the room's mix as the media server names
     * it standing in for missing live ones), "RC_RTC_SESSIONID" and, when the room has "cdn_uris",
     * "RC_CDN" (its first entry).
     */
    static synchronized Map<String, String> pullKv(String roomId) {
        Map<String, String> kv = new LinkedHashMap<>();
        Room room = rooms.get(roomId);
        if (room == null) {
            return kv;
        }
        kv.put("RC_ANCHOR_LIST", new JSONArray(room.members.keySet()).toString());
        for (Map.Entry<String, Map<String, String>> entry : room.members.entrySet()) {
            String uris = entry.getValue().get("uris");
            String mcuUris = entry.getValue().get("mcu_uris");
            kv.put("RC_RES_" + entry.getKey(), "{\"uris\":" + (uris == null ? "[]" : uris)
                    + ",\"mcu_uris\":" + (mcuUris == null ? mix(roomId, room) : mcuUris) + "}");
        }
        kv.put("RC_RTC_SESSIONID", room.sessionId);
        String cdnUris = room.roomData.get("cdn_uris");
        try {
            JSONArray cdn = new JSONArray(cdnUris == null ? "[]" : cdnUris);
            if (cdn.length() > 0) {
                kv.put("RC_CDN", cdn.get(0).toString());
            }
        } catch (JSONException e) {
            RLog.w(TAG, "cdn_uris of " + roomId + " is not a JSON array");
        }
        return kv;
    }

    /** The media server's mix of the room: "<roomId>_mcu_<kind>" for each kind some member publishes. */
    private static String mix(String roomId, Room room) {
        List<MediaResourceInfo> mix = new ArrayList<>();
        for (int kind = 0; kind < 2; kind++) {
            boolean published = false;
            for (Map<String, String> data : room.members.values()) {
                for (MediaResourceInfo info : resources(data)) {
                    published |= info.getMediaType().getValue() == kind;
                }
            }
            if (published) {
                mix.add(resource(roomId, "RongCloudRTC", kind, roomId + (kind == 0 ? "_mcu_audio" : "_mcu_video"), 1));
            }
        }
        return MediaResourceInfo.toJsonArray(mix).toString();
    }

    /** Null when the user is not a member. */
    private static Map<String, String> store(String roomId, String userId, int dataType, int apiType) {
        Room room = rooms.get(roomId);
        if (room == null || !room.members.containsKey(userId)) {
            return null;
        }
        if (dataType == TYPE_ROOM) {
            return apiType == API_INNER ? room.roomData : room.roomAttributes;
        }
        return apiType == API_INNER ? room.members.get(userId) : room.userAttributes.get(userId);
    }

    /** Stores the values and tells the other members with objectName/content when one is given. */
    static synchronized boolean setData(String roomId, String userId, int dataType, int apiType,
                                        Map<String, String> values, String objectName, String content) {
        Map<String, String> store = store(roomId, userId, dataType, apiType);
        if (store == null) {
            return false;
        }
        store.putAll(values);
        fanOut(roomId, userId, objectName, content);
        return true;
    }

    /** No keys deletes every entry. */
    static synchronized boolean deleteData(String roomId, String userId, int dataType, int apiType,
                                           Collection<String> keys, String objectName, String content) {
        Map<String, String> store = store(roomId, userId, dataType, apiType);
        if (store == null) {
            return false;
        }
        if (keys.isEmpty()) {
            store.clear();
        } else {
            store.keySet().removeAll(keys);
        }
        fanOut(roomId, userId, objectName, content);
        return true;
    }

    /** No keys gives every entry; null when the user is not a member. */
    static synchronized Map<String, String> queryData(String roomId, String userId, int dataType, int apiType,
                                                      Collection<String> keys) {
        Map<String, String> store = store(roomId, userId, dataType, apiType);
        if (store == null) {
            return null;
        }
        Map<String, String> result = new HashMap<>(store);
        if (!keys.isEmpty()) {
            result.keySet().retainAll(keys);
        }
        return result;
    }

    /**
     * A user's resource update: the values replace the user's data; each content entry (object
     * name, JSON) goes to the other members, then objectName with the user's whole data.
     */
    static synchronized boolean setUserResource(String roomId, String userId, Map<String, String> values,
                                                Map<String, String> contents, String objectName) {
        Map<String, String> store = store(roomId, userId, TYPE_USER, API_INNER);
        if (store == null) {
            return false;
        }
        store.putAll(values);
        for (Map.Entry<String, String> entry : contents.entrySet()) {
            fanOut(roomId, userId, entry.getKey(), entry.getValue());
        }
        fanOut(roomId, userId, objectName, new JSONObject(store).toString());
        return true;
    }

    static synchronized boolean setUserState(String roomId, String userId, String state) {
        Room room = rooms.get(roomId);
        if (room == null || !room.members.containsKey(userId)) {
            return false;
        }
        if (!room.userStates.containsKey(userId)) {
            room.userStates.put(userId, new ArrayList<String>());
        }
        room.userStates.get(userId).add(state);
        return true;
    }

    /** Null when the sender is not a member of the room. */
    static synchronized Message sendFromClient(String roomId, String userId, MessageContent content) {
        if (!isMember(roomId, userId)) {
            return null;
        }
        register(content.getClass());
        return new Message(roomId, userId, tag(content.getClass()), content, fanOut(roomId, userId, content));
    }

    /** The invitee hears the invite; without an answer in time the inviter hears a timeout. */
    public static synchronized boolean invite(final String roomId, final String inviterId, String inviteeRoomId,
                                              String inviteeUserId, int timeoutSeconds, final String sessionId, final String info) {
        if (!isMember(roomId, inviterId) || !isMember(inviteeRoomId, inviteeUserId)) {
            return false;
        }
        deliver(inviteeRoomId, inviterId, inviteeUserId, new InviteMessage(sessionId, info), nextUid());
        pendingInvites.put(sessionId, timer.schedule(() -> {
            synchronized (IMServer.class) {
                if (pendingInvites.remove(sessionId) != null) {
                    deliver(roomId, "", inviterId, new InviteTimeoutMessage(sessionId, info), nextUid());
                }
            }
        }, timeoutSeconds, TimeUnit.SECONDS));
        return true;
    }

    static synchronized boolean cancelInvite(String roomId, String inviterId, String inviteeRoomId, String inviteeUserId,
                                             String sessionId, String info) {
        ScheduledFuture<?> pending = pendingInvites.remove(sessionId);
        if (pending == null) {
            return false;
        }
        pending.cancel(false);
        deliver(inviteeRoomId, inviterId, inviteeUserId, new CancelInviteMessage(sessionId, info), nextUid());
        return true;
    }

    /** On agreement both rooms keep the PK entry (key, value) in their room data. */
    public static synchronized boolean answerInvite(String roomId, String inviteeId, String inviterRoomId, String inviterUserId,
                                                    String sessionId, int answerCode, String content, String key, String value) {
        ScheduledFuture<?> pending = pendingInvites.remove(sessionId);
        if (pending == null) {
            return false;
        }
        pending.cancel(false);
        if (answerCode == 1 && key != null && !key.isEmpty()) {
            for (String id : new String[]{roomId, inviterRoomId}) {
                Room room = rooms.get(id);
                if (room != null) {
                    room.roomData.put(key, value);
                }
            }
        }
        deliver(inviterRoomId, inviteeId, inviterUserId,
                new InviteAnswerMessage(sessionId, answerCode, content, key, value), nextUid());
        return true;
    }

    /** Ends a cross-room pairing: both rooms drop the keys, the other room's members hear of it. */
    public static synchronized boolean endInvite(String roomId, String userId, String otherRoomId, String sessionId,
                                                 List<String> keys, String content) {
        if (!isMember(roomId, userId)) {
            return false;
        }
        for (String id : new String[]{roomId, otherRoomId}) {
            Room room = rooms.get(id);
            if (room != null) {
                room.roomData.keySet().removeAll(keys);
            }
        }
        Room other = rooms.get(otherRoomId);
        if (other != null) {
            String uid = nextUid();
            for (String member : new ArrayList<>(other.members.keySet())) {
                deliver(otherRoomId, userId, member, new EndInviteMessage(sessionId, content), uid);
            }
        }
        return true;
    }

    // ---------------------------------------------------------------- delivery

    private static Map<String, String> member(String roomId, String userId) {
        Room room = rooms.get(roomId);
        Map<String, String> data = room == null ? null : room.members.get(userId);
        if (data == null) {
            throw new IllegalStateException(userId + " is not in room " + roomId);
        }
        return data;
    }

    private static boolean removeMember(String roomId, String userId, UserState.State state) {
        Room room = rooms.get(roomId);
        if (room == null || room.members.remove(userId) == null) {
            return false;
        }
        room.userAttributes.remove(userId);
        room.joinTimes.remove(userId);
        fanOut(roomId, userId, new RoomUserStateMessage(Collections.singletonList(new UserState(userId, state, ""))));
        if (room.members.isEmpty() && room.viewers.isEmpty()) {
            rooms.remove(roomId);
        }
        return true;
    }

    private static MediaResourceInfo resource(String userId, String tag, int mediaType, String uri, int state) {
        try {
            return new MediaResourceInfo(new JSONObject().put("msid", userId + "_" + tag).put("mediaType", mediaType)
                    .put("uri", uri).put("tag", tag).put("state", state));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static List<MediaResourceInfo> resources(Map<String, String> data) {
        try {
            String uris = data.get("uris");
            return MediaResourceInfo.parseList(uris == null || uris.isEmpty() ? null : new JSONArray(uris));
        } catch (JSONException e) {
            return new ArrayList<>();
        }
    }

    private static MediaResourceInfo removeResource(List<MediaResourceInfo> list, String tag, int mediaType) {
        for (Iterator<MediaResourceInfo> it = list.iterator(); it.hasNext(); ) {
            MediaResourceInfo info = it.next();
            if (info.getTag().equals(tag) && info.getMediaType().getValue() == mediaType) {
                it.remove();
                return info;
            }
        }
        return null;
    }

    private static void setResources(String roomId, String userId, List<MediaResourceInfo> list) {
        member(roomId, userId).put("uris", MediaResourceInfo.toJsonArray(list).toString());
    }

    /** Returns the message's uid, the same for every receiver. */
    private static String fanOut(String roomId, String senderId, MessageContent content) {
        String uid = nextUid();
        Room room = rooms.get(roomId);
        if (room == null) {
            return uid;
        }
        Set<String> receivers = new LinkedHashSet<>(room.members.keySet());
        receivers.addAll(room.viewers);
        receivers.remove(senderId);
        for (String receiver : receivers) {
            deliver(roomId, senderId, receiver, content, uid);
        }
        return uid;
    }

    /** A data call's message, given as object name and JSON; an object name without a class travels as an UnknownMessage. */
    private static void fanOut(String roomId, String senderId, String objectName, String content) {
        if (objectName == null || objectName.isEmpty()) {
            return;
        }
        Class<? extends MessageContent> type = contentTypes.get(objectName);
        fanOut(roomId, senderId, type == null ? new UnknownMessage(objectName, content.getBytes()) : decode(type, content.getBytes()));
    }

    /** Each receiver gets its own copy, rebuilt from the encoded bytes as it would travel. */
    private static void deliver(String roomId, String senderId, String receiverId, MessageContent content, String uid) {
        boolean unknown = content instanceof UnknownMessage;
        String objectName = unknown ? ((UnknownMessage) content).getObjectName() : tag(content.getClass());
        MessageContent copy = unknown ? new UnknownMessage(objectName, content.encode()) : decode(content.getClass(), content.encode());
        Message message = new Message(roomId, senderId, objectName, copy, uid);
        RongCoreClient client = RongCoreClient.getInstance();
        if (receiverId.equals(client.getCurrentUserId())) {
            client.receive(message);
        } else {
            List<Message> inbox = inboxes.get(receiverId);
            if (inbox == null) {
                inbox = new ArrayList<>();
                inboxes.put(receiverId, inbox);
            }
            inbox.add(message);
        }
    }

    private static MessageContent decode(Class<? extends MessageContent> type, byte[] bytes) {
        try {
            return type.getConstructor(byte[].class).newInstance((Object) bytes);
        } catch (Exception e) {
            throw new IllegalStateException("cannot decode " + type.getName(), e);
        }
    }

    private static void register(Class<? extends MessageContent> type) {
        contentTypes.put(tag(type), type);
    }

    static String tag(Class<? extends MessageContent> type) {
        return type.getAnnotation(MessageTag.class).value();
    }

    private static String nextUid() {
        return "M" + uids.incrementAndGet();
    }
}
