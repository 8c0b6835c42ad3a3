/*
 * Exercises RTCEngineImpl's room-data features against IMServer, with every test acting as user u1
 * after joining a main room. The features covered are room and user attributes, incoming room
 * messages, PK invitations, other-room joins, ASR and summarization streaming, and the joined-room
 * query. Each asynchronous call reports through an EngineTestSupport.Result whose await() blocks
 * until the callback fires, so error and data are read only after it returns. Remote users act by
 * calling IMServer directly. Room callbacks are gathered into the Events queue, which tests poll
 * with a timeout.
 */
package cn.rongcloud.rtc.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.rongcloud.rtc.api.RCRTCEngine;
import cn.rongcloud.rtc.api.RCRTCGenerateSummarizationConfig;
import cn.rongcloud.rtc.api.RCRTCOtherRoom;
import cn.rongcloud.rtc.api.RCRTCRoom;
import cn.rongcloud.rtc.api.RCRTCRoomConfig;
import cn.rongcloud.rtc.api.callback.IRCRTCStreamDataCallback;
import cn.rongcloud.rtc.base.RCAttributeType;
import cn.rongcloud.rtc.base.RCRTCJoinedRoomInfo;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.engine.EngineTestSupport.Result;
import cn.rongcloud.rtc.engine.EngineTestSupport.RoomListener;
import cn.rongcloud.rtc.proxy.message.InviteAnswerMessage;
import cn.rongcloud.rtc.proxy.message.SummarizationMessage;

import io.rong.imlib.IMServer;
import io.rong.imlib.model.Message;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Room and user attributes, room messages, other rooms and PK invitations, joined-room query.
 */
@RunWith(RobolectricTestRunner.class)
public class RTCEngineRoomDataTest {
    /**
     * Seconds to wait for any queued event or latch. A poll that times out returns null, which
     * then fails the following assertion instead of hanging the test.
     */
    private static final long WAIT = 10;
    private RTCEngineImpl engine;

    /**
     * Turns the three room callbacks these tests use into one ordered queue. A message is queued
     * as the Message object itself. Invitation and finish events are queued as colon-joined
     * strings such as invite:pk2:u9:hi, so one string compare checks the room, the user and the
     * extra together.
     */
    private static class Events extends RoomListener {
        final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

        @Override
        public void onReceiveMessage(Message message) {
            events.add(message);
        }

        @Override
        public void onRequestJoinOtherRoom(String inviterRoomId, String inviterUserId, String extra) {
            events.add("invite:" + inviterRoomId + ":" + inviterUserId + ":" + extra);
        }

        @Override
        public void onFinishOtherRoom(String roomId, String userId) {
            events.add("finish:" + roomId + ":" + userId);
        }
    }

    @Before
    public void setUp() throws Exception {
        // The support is started first, then the singleton is fetched, and only then is u1 logged
        // in; every test in this class acts as u1.
        Context context = EngineTestSupport.start("http://127.0.0.1:9");
        engine = (RTCEngineImpl) RCRTCEngine.getInstance();
        EngineTestSupport.initConnected(context, "u1");
    }

    @After
    public void tearDown() throws Exception {
        EngineTestSupport.tearDown();
    }

    /**
     * Joins with a default config and fails the test at once if the callback reports any error,
     * otherwise returns the room the callback delivered.
     */
    private RCRTCRoom join(String roomId) throws InterruptedException {
        Result<RCRTCRoom> result = new Result<>();
        engine.joinRoom(roomId, RCRTCRoomConfig.Builder.create().build(), result);
        assertNull(result.await().error);
        return result.data;
    }

    @Test
    public void roomAttributesSetGetDelete() throws Exception {
        // Set, read, delete, read again. The final get still succeeds but its map no longer holds
        // topic, so deletion is checked as absence of the key rather than as an error.
        join("attr1");
        Result<Object> set = new Result<>();
        engine.setAttributeValue("attr1", RCAttributeType.ROOM, "topic", "music", null, set);
        assertNull(set.await().error);
        Result<Map<String, String>> got = new Result<>();
        engine.getAttributes("attr1", RCAttributeType.ROOM, Collections.singletonList("topic"), got);
        assertEquals("music", got.await().data.get("topic"));
        Result<Object> deleted = new Result<>();
        engine.deleteAttributes("attr1", RCAttributeType.ROOM, Collections.singletonList("topic"), null, deleted);
        assertNull(deleted.await().error);
        Result<Map<String, String>> after = new Result<>();
        engine.getAttributes("attr1", RCAttributeType.ROOM, Collections.singletonList("topic"), after);
        assertNull(after.await().data.get("topic"));
    }

    @Test
    public void emptyAttributeKeyIsRefused() throws Exception {
        join("attr2");
        Result<Object> set = new Result<>();
        // An empty key is rejected through the callback with RongRTCCodeParameterError, not by a
        // thrown exception.
        engine.setUserAttributeValue("", "v", null, set);
        assertEquals(RTCErrorCode.RongRTCCodeParameterError, set.await().error);
    }

    @Test
    public void userAttributeSetAndGet() throws Exception {
        join("attr3");
        Result<Object> set = new Result<>();
        engine.setUserAttributeValue("mood", "happy", null, set);
        assertNull(set.await().error);
        Result<Map<String, String>> got = new Result<>();
        engine.getUserAttributes(Collections.singletonList("mood"), got);
        assertEquals("happy", got.await().data.get("mood"));
    }

    @Test
    public void incomingRoomMessageReachesListener() throws Exception {
        RCRTCRoom room = join("msg1");
        Events events = new Events();
        // The listener is registered before IMServer acts, so the message cannot arrive before
        // anyone is listening.
        room.registerRoomListener(events);
        IMServer.join("msg1", "u9");
        // u9 joins msg1 before sending. The SummarizationMessage content only carries the message;
        // the test checks just that a Message from u9 arrives.
        IMServer.sendMessage("msg1", "u9", new SummarizationMessage("{}"));
        Object event = events.events.poll(WAIT, TimeUnit.SECONDS);
        // The event itself is used as the failure text, so an unexpected string event, or the null
        // from a timed-out poll, appears in the report.
        assertTrue(String.valueOf(event), event instanceof Message);
        assertEquals("u9", ((Message) event).getSenderUserId());
    }

    @Test
    public void pkInvitationFromAnotherRoomIsAcceptedOnceAndEnded() throws Exception {
        RCRTCRoom room = join("pk1");
        Events events = new Events();
        room.registerRoomListener(events);
        // The inviter and extra fields of this payload are what the listener is expected to echo
        // back as invite:pk2:u9:hi.
        JSONObject info = new JSONObject().put("inviterRoomId", "pk2").put("inviterUserId", "u9")
                .put("inviteeRoomId", "pk1").put("inviteeUserId", "u1").put("inviterUserAutoMix", true).put("extra", "hi");
        IMServer.join("pk2", "u9");
        // u9 in pk2 invites u1 in pk1. The session id session1 is reused below to end this same
        // invitation.
        assertTrue(IMServer.invite("pk2", "u9", "pk1", "u1", 30, "session1", info.toString()));
        assertEquals("invite:pk2:u9:hi", events.events.poll(WAIT, TimeUnit.SECONDS));
        Result<Object> answered = new Result<>();
        // Accepting clears the pending invitation, so the identical second answer fails with
        // RESPONDING_INVITATION_DOES_NOT_EXIST; this is the accepted-once part of the test.
        engine.responseJoinOtherRoom("pk2", "u9", true, true, "ok", answered);
        assertNull(answered.await().error);
        Result<Object> again = new Result<>();
        engine.responseJoinOtherRoom("pk2", "u9", true, true, "ok", again);
        assertEquals(RTCErrorCode.RESPONDING_INVITATION_DOES_NOT_EXIST, again.await().error);
        // The newest message in u9's inbox is the answer, and its answer code of 1 is what the
        // accept above produced.
        List<Message> inbox = IMServer.getReceivedMessages("u9");
        assertEquals(1, ((InviteAnswerMessage) inbox.get(inbox.size() - 1).getContent()).getAnswerCode());

        JSONObject end = new JSONObject().put("inviterRoomId", "pk2").put("inviteeRoomId", "pk1").put("userId", "u9");
        // Ending session1 from the inviter side reaches u1 as onFinishOtherRoom, carrying the
        // inviter's room pk2 and user u9.
        assertTrue(IMServer.endInvite("pk2", "u9", "pk1", "session1", Collections.singletonList("session1"), end.toString()));
        assertEquals("finish:pk2:u9", events.events.poll(WAIT, TimeUnit.SECONDS));
    }

    @Test
    public void joinAndLeaveOtherRoom() throws Exception {
        // u5 is placed in other1 before u1 joins, so the returned room can already list u5 as a
        // remote user.
        IMServer.join("other1", "u5");
        join("main1");
        Result<RCRTCOtherRoom> joined = new Result<>();
        engine.joinOtherRoom("other1", joined);
        assertNull(joined.await().error);
        assertEquals("other1", joined.data.getRoomId());
        assertNotNull(joined.data.getRemoteUser("u5"));
        // Joining another room makes u1 a server-side member of it, and leaving removes u1 again.
        assertTrue(IMServer.getMembers("other1").contains("u1"));
        Result<Object> left = new Result<>();
        engine.leaveOtherRoom("other1", false, left);
        assertNull(left.await().error);
        assertTrue(!IMServer.getMembers("other1").contains("u1"));
    }

    @Test
    public void otherRoomCannotBeTheMainRoom() throws Exception {
        join("main2");
        Result<RCRTCOtherRoom> joined = new Result<>();
        // Passing the currently joined main room as the other room is refused with a dedicated
        // error code.
        engine.joinOtherRoom("main2", joined);
        assertEquals(RTCErrorCode.OTHER_ROOM_ID_CANNOT_THE_MAIN_ROOM, joined.await().error);
    }

    @Test
    public void asrContentComesInParts() throws Exception {
        join("asr1");
        // Two text segments for task1 in language en. The query below passes 0 and 5000, and both
        // segments come back.
        IMServer.addTaskText("asr1", "task1", "en", 1000, "hello");
        IMServer.addTaskText("asr1", "task1", "en", 2000, "world");
        // Callbacks may arrive on another thread, hence the thread-safe list and the latch.
        // onFailed also releases the latch, so a failure ends the wait early and is recorded in
        // error[0].
        final List<String> parts = new java.util.concurrent.CopyOnWriteArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        final RTCErrorCode[] error = new RTCErrorCode[1];
        engine.getASRContent("asr1", "task1", 0, 5000, "en", new IRCRTCStreamDataCallback<String>() {
            @Override
            public void onData(String data) {
                parts.add(data);
            }

            @Override
            public void onComplete() {
                done.countDown();
            }

            @Override
            public void onFailed(RTCErrorCode errorCode) {
                error[0] = errorCode;
                done.countDown();
            }
        });
        // Parts must arrive in insertion order, one onData per segment, before onComplete.
        assertTrue(done.await(WAIT, TimeUnit.SECONDS));
        assertNull(error[0]);
        assertEquals(java.util.Arrays.asList("hello", "world"), parts);
    }

    @Test
    public void summarizationIsGeneratedOnlyWithAConfig() throws Exception {
        join("sum1");
        // The text is stored with an empty language string.
        IMServer.addTaskText("sum1", "task1", "", 1000, "we agreed");
        final List<String> parts = new java.util.concurrent.CopyOnWriteArrayList<>();
        // A count of two: one completion from the call with a config and one failure from the call
        // with null, both reporting to the same callback.
        final CountDownLatch done = new CountDownLatch(2);
        final List<RTCErrorCode> errors = new java.util.concurrent.CopyOnWriteArrayList<>();
        IRCRTCStreamDataCallback<String> callback = new IRCRTCStreamDataCallback<String>() {
            @Override
            public void onData(String data) {
                parts.add(data);
            }

            @Override
            public void onComplete() {
                done.countDown();
            }

            @Override
            public void onFailed(RTCErrorCode errorCode) {
                errors.add(errorCode);
                done.countDown();
            }
        };
        engine.generateSummarization("sum1", "task1", 0, 5000, new RCRTCGenerateSummarizationConfig(), callback);
        engine.generateSummarization("sum1", "task1", 0, 5000, null, callback);
        assertTrue(done.await(WAIT, TimeUnit.SECONDS));
        // Only the configured call produced data. The null-config call added just
        // RongRTCCodeParameterError, so each list holds exactly one entry.
        assertEquals(Collections.singletonList("we agreed"), parts);
        assertEquals(Collections.singletonList(RTCErrorCode.RongRTCCodeParameterError), errors);
    }

    @Test
    public void queryJoinedRoomListsTheMainRoom() throws Exception {
        join("q1");
        Result<RCRTCJoinedRoomInfo[]> result = new Result<>();
        // After a single join the query returns one entry, the main room q1.
        engine.queryJoinedRoom(result);
        assertNull(result.await().error);
        assertEquals(1, result.data.length);
        assertEquals("q1", result.data[0].getRoomId());
    }
}
