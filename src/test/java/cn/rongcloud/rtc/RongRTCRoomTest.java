/*
 * Tests the older-generation engine's start and its rooms: the login hook that fills CenterManager
 * with app key, user, token and server config, and room ids and joins that are refused. It also
 * covers quitting, room events caused by users acting through IMServer, messages both ways, room
 * and user attributes, the client id and a media server URL set by the app. Note and Notice are
 * message contents whose text is encoded as bytes. Results are collected in a Result, and waits
 * poll with idle() for up to WAIT seconds.
 */
package cn.rongcloud.rtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import cn.rongcloud.rtc.engine.binstack.util.RongRTCSessionManager;
import cn.rongcloud.rtc.room.RongRTCRoom;
import cn.rongcloud.rtc.room.RongRTCRoomConfig;
import cn.rongcloud.rtc.stream.MediaType;
import cn.rongcloud.rtc.stream.remote.RongRTCAVInputStream;
import cn.rongcloud.rtc.user.RongRTCLocalUser;

import io.rong.imlib.IMServer;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongCoreClient;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The older generation's start and rooms (RongRTCEngine, CenterManager): login hook, join and quit,
 * room events fed by server-side users, attributes and messages.
 */
@RunWith(RobolectricTestRunner.class)
public class RongRTCRoomTest extends OldGenTestBase {

    @MessageTag("App:Note")
    public static class Note extends MessageContent {
        /**
         * The whole payload; it is the only thing encode and writeToParcel write.
         */
        final String text;

        public Note(String text) {
            this.text = text;
        }

        /**
         * Used to decode a received message: it turns bytes from encode back into text with the
         * platform default charset.
         */
        public Note(byte[] data) {
            this(new String(data));
        }

        @Override
        public byte[] encode() {
            // Encodes with the platform default charset, which the byte[] constructor reverses.
            return text.getBytes();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(text);
        }
    }

    /** A notice type never sent as a message, so the server has no class for it. */
    @MessageTag("App:Notice")
    public static class Notice extends Note {
        /**
         * Has the same text encoding as Note, but a different message tag.
         */
        public Notice(String text) {
            super(text);
        }
    }

    private static void awaitServerConfig() {
        long end = System.currentTimeMillis() + WAIT * 1000;
        // The login hook fetches the server config after connecting, so this waits until
        // CenterManager reports it as set.
        while (!CenterManager.getInstance().getCenterConfig().isServerConfiged() && System.currentTimeMillis() < end) {
            idle();
        }
    }

    @Test
    public void loginHookTakesUserTokenAndServerConfig() throws Exception {
        awaitServerConfig();
        // Read when the server config is fetched, so it must be set before the logout and
        // reconnect below; it is cleared in finally.
        System.setProperty("rtc.server.config", "{\"maxRate\":900}");
        try {
            RongCoreClient.getInstance().logout();
            // Logging out and connecting again runs the login hook once more, this time with the
            // property set.
            startAndConnect();
            CenterManager center = CenterManager.getInstance();
            assertEquals("testAppKey", center.getAppKey());
            assertSame(context, center.getContext());
            assertEquals(ME, center.getUserId());
            assertNotNull(center.getToken());
            // the config reports itself set before the payload is parsed: wait for the value
            long end = System.currentTimeMillis() + WAIT * 1000;
            while (center.getCenterConfig().getMaxRate() != 900 && System.currentTimeMillis() < end) {
                idle();
            }
            assertEquals(900, center.getCenterConfig().getMaxRate());
        } finally {
            System.clearProperty("rtc.server.config");
        }
    }

    @Test
    public void joinSeesTheUsersAlreadyInTheRoom() {
        // userB is in the room with a video resource before we join, so the join itself must
        // discover it.
        IMServer.join("room1", "userB");
        IMServer.publish("room1", "userB", "RongCloudRTC", 1, "userB_RongCloudRTC_video");
        RongRTCRoom room = join("room1", null);
        assertEquals("room1", room.getRoomId());
        assertEquals(ME, room.getLocalUser().getUserId());
        // userB is the only remote user.
        assertEquals(Collections.singleton("userB"), room.getRemoteUsers().keySet());
        RongRTCAVInputStream stream = room.getRemoteUser("userB").getRemoteAVStreams().get(0);
        assertEquals(MediaType.VIDEO, stream.getMediaType());
        assertEquals("RongCloudRTC", stream.getTag());
        assertTrue(IMServer.getMembers("room1").contains(ME));
        // The joined room becomes CenterManager's current room.
        assertSame(room, CenterManager.getInstance().getRongRTCRoom());
    }

    @Test
    public void joinWithRoomConfigKeepsIt() {
        RongRTCRoomConfig config = new RongRTCRoomConfig.Builder().setRoomType(RongRTCRoomConfig.RoomType.LIVE)
                .setLiveType(RongRTCRoomConfig.LiveType.AUDIO).build();
        join("live1", config);
        assertSame(config, CenterManager.getInstance().getRoomConfig());
        assertTrue(IMServer.getMembers("live1").contains(ME));
    }

    @Test
    public void badRoomIdsAreRefused() {
        char[] longId = new char[65];
        Arrays.fill(longId, 'a');
        // An empty id, a 65-character id and an id with a space are each refused with a parameter
        // error.
        for (String roomId : new String[]{"", new String(longId), "room 1"}) {
            assertEquals(RTCErrorCode.RongRTCCodeParameterError, joinResult(roomId, null).await().error);
        }
        // None of the refused joins leaves a room behind.
        assertNull(CenterManager.getInstance().getRongRTCRoom());
    }

    @Test
    public void joinTwiceIsRefused() {
        join("room2", null);
        // While in room2, joining any other room is refused.
        assertEquals(RTCErrorCode.RongRTCCodeJoinRepeatedRoom, joinResult("room3", null).await().error);
    }

    @Test
    public void joinWhileDisconnectedIsRefused() {
        RongCoreClient.getInstance().logout();
        long end = System.currentTimeMillis() + WAIT * 1000;
        // Logout changes the status asynchronously, so this waits for it to leave CONNECTED before
        // joining.
        while (CenterManager.getInstance().getIMStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED
                && System.currentTimeMillis() < end) {
            idle();
        }
        assertEquals(RTCErrorCode.RongRTCCodeSignalServerNotConnect, joinResult("room4", null).await().error);
    }

    @Test
    public void quitLeavesTheRoom() {
        join("room5", null);
        Result<Void> quit = new Result<>();
        RongRTCEngine.getInstance().quitRoom("room5", quit.ui());
        quit.ok();
        assertFalse(IMServer.getMembers("room5").contains(ME));
        long end = System.currentTimeMillis() + WAIT * 1000;
        // The room is cleared only after the quit callback, so this waits for it.
        while (CenterManager.getInstance().getRongRTCRoom() != null && System.currentTimeMillis() < end) {
            idle();
        }
        assertNull(CenterManager.getInstance().getRongRTCRoom());
        // After quitting, the same room can be joined again.
        assertNotNull(join("room5", null));
    }

    @Test
    public void remoteUsersJoinPublishMuteUnpublishAndLeave() throws Exception {
        Events events = joinWithEvents("room6");
        IMServer.join("room6", "userC");
        // Each server-side change is awaited as its own event kind, in the order the calls are
        // made.
        assertEquals("joined:userC", events.next("joined"));
        IMServer.publish("room6", "userC", "RongCloudRTC", 0, "userC_RongCloudRTC_audio");
        assertEquals("published:userC:1", events.next("published"));
        IMServer.setResourceState("room6", "userC", "RongCloudRTC", 0, 0);
        assertEquals("audioMute:userC:true", events.next("audioMute"));
        IMServer.publish("room6", "userC", "RongCloudRTC", 1, "userC_RongCloudRTC_video");
        IMServer.setResourceState("room6", "userC", "RongCloudRTC", 1, 0);
        assertEquals("videoEnabled:userC:false", events.next("videoEnabled"));
        IMServer.unpublish("room6", "userC", "RongCloudRTC", 0);
        assertEquals("unpublished:userC:1", events.next("unpublished"));
        IMServer.leave("room6", "userC");
        assertEquals("left:userC", events.next("left"));
        // After userC leaves, no remote users remain.
        assertTrue(CenterManager.getInstance().getRongRTCRoom().getRemoteUsers().isEmpty());
        IMServer.join("room6", "userD");
        // Going offline is reported as its own event, distinct from leaving.
        IMServer.offline("room6", "userD");
        assertEquals("offline:userD", events.next("offline"));
    }

    @Test
    public void kickedByServerEndsTheRoom() throws Exception {
        Events events = joinWithEvents("room7");
        IMServer.kick("room7", ME);
        assertEquals("kicked", events.next("kicked"));
        long end = System.currentTimeMillis() + WAIT * 1000;
        while (CenterManager.getInstance().getRongRTCRoom() != null && System.currentTimeMillis() < end) {
            idle();
        }
        assertNull(CenterManager.getInstance().getRongRTCRoom());
    }

    @Test
    public void messagesGoBothWays() throws Exception {
        // userB joins first so that it is in the room when its message is sent.
        IMServer.join("room8", "userB");
        Events events = joinWithEvents("room8");
        IMServer.sendMessage("room8", "userB", new Note("hi"));
        assertEquals("message:userB", events.next("message"));
        // events.message holds the last message received, its content decoded back into a Note.
        assertEquals("hi", ((Note) events.message.getContent()).text);

        final CountDownLatch sent = new CountDownLatch(1);
        CenterManager.getInstance().getRongRTCRoom().sendMessage("room8", new Note("hello"), new IRongCallback.ISendMessageCallback() {
            @Override
            public void onSuccess(Message message) {
                sent.countDown();
            }

            // Left empty: a failed send shows up only as await(sent) running out of time.
            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
            }
        });
        await(sent);
        Message received = null;
        // The last Note among userB's received messages is the one checked.
        for (Message message : IMServer.getReceivedMessages("userB")) {
            if (message.getContent() instanceof Note) {
                received = message;
            }
        }
        assertEquals(ME, received.getSenderUserId());
        assertEquals("hello", ((Note) received.getContent()).text);
    }

    @Test
    public void roomAttributesSetGetDelete() {
        RongRTCRoom room = join("room9", null);
        // The double-brace initializer makes the call with the new Result as its own callback, and
        // ok() then waits on it. With null as the third argument no notice message is sent.
        new Result<Void>() {{ room.setRoomAttributeValue("v1", "k1", null, this); }}.ok();
        Result<Map<String, String>> got = new Result<>();
        room.getRoomAttributes(Arrays.asList("k1"), got);
        assertEquals(Collections.singletonMap("k1", "v1"), got.ok());
        new Result<Void>() {{ room.deleteRoomAttributes(Arrays.asList("k1"), null, this); }}.ok();
        Result<Map<String, String>> after = new Result<>();
        room.getRoomAttributes(Arrays.asList("k1"), after);
        // After deleting, either no data or an empty map is accepted.
        assertTrue(after.await().data == null || after.data.isEmpty());
    }

    @Test
    public void attributeNoticeReachesTheOtherMembers() {
        IMServer.join("room11", "userB");
        RongRTCRoom room = join("room11", null);
        // The Notice passed here is delivered to the other member, userB.
        new Result<Void>() {{ room.setRoomAttributeValue("v1", "k1", new Notice("k1 set"), this); }}.ok();
        Message notice = null;
        for (Message message : IMServer.getReceivedMessages("userB")) {
            // Matched by object name, not by class.
            if ("App:Notice".equals(message.getObjectName())) {
                notice = message;
            }
        }
        assertNotNull(notice);
        assertEquals(ME, notice.getSenderUserId());
        // The content's bytes are the encoded text, so they decode back to what was set.
        assertEquals("k1 set", new String(notice.getContent().encode()));
    }

    @Test
    public void userAttributesSetGetDelete() {
        RongRTCLocalUser user = join("room10", null).getLocalUser();
        // Unlike the room test, a Note is passed as the third argument.
        new Result<Void>() {{ user.setAttributeValue("uk", "uv", new Note("attr"), this); }}.ok();
        Result<Map<String, String>> got = new Result<>();
        user.getAttributes(Arrays.asList("uk"), got);
        assertEquals("uv", got.ok().get("uk"));
        new Result<Void>() {{ user.deleteAttributes(Arrays.asList("uk"), null, this); }}.ok();
        Result<Map<String, String>> after = new Result<>();
        user.getAttributes(Arrays.asList("uk"), after);
        // After deleting, either no data or a map without the key is accepted.
        assertTrue(after.await().data == null || !after.data.containsKey("uk"));
    }

    @Test
    public void clientIdIsMadeOnceAndKept() {
        // An empty stored id makes getClientId create a new one.
        RongRTCSessionManager.getInstance().put("RongRTC_uuid", "");
        String id = RongRTCEngine.getInstance().getClientId();
        assertFalse(id.isEmpty());
        // The new id is written back to the session store, and a second call returns the same id.
        assertEquals(id, RongRTCSessionManager.getInstance().getString("RongRTC_uuid"));
        assertEquals(id, RongRTCEngine.getInstance().getClientId());
    }

    @Test
    public void mediaServerUrlSetByTheAppIsUsed() {
        // Publishing should go to this URL instead of the test media server, so it must fail. The
        // URL is reset to null in finally for later tests.
        RongRTCEngine.getInstance().setMediaServerUrl("http://127.0.0.1:9");
        try {
            RongRTCRoom room = join("room11", null);
            Result<Void> publish = new Result<>();
            room.getLocalUser().publishDefaultAVStream(publish.ui());
            assertNotNull(publish.await().error);
        } finally {
            RongRTCEngine.getInstance().setMediaServerUrl(null);
        }
    }
}
