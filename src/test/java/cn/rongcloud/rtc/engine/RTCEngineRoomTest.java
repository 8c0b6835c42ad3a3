/*
 * Drives RCRTCEngine the way an app does: init, joins as meeting member, live broadcaster or
 * audience, room events, leave, unInit and re-init, kick, echo test, version check and room-id
 * validation. Server-side users and published streams are arranged through IMServer, usually
 * before the local user logs in and joins, so the joined room must already reflect them. setUp
 * only starts EngineTestSupport and creates the singleton, and each test calls initConnected
 * itself. This lets initWithoutIMLoginTimesOut call init with no IM login. Listener events go into
 * blocking queues that are polled for up to WAIT seconds.
 */
package cn.rongcloud.rtc.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.rongcloud.rtc.api.RCRTCConfig;
import cn.rongcloud.rtc.api.RCRTCEngine;
import cn.rongcloud.rtc.api.RCRTCRemoteUser;
import cn.rongcloud.rtc.api.RCRTCRoom;
import cn.rongcloud.rtc.api.RCRTCRoomConfig;
import cn.rongcloud.rtc.api.callback.IRCRTCEngineEventListener;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.base.RCRTCLiveRole;
import cn.rongcloud.rtc.base.RCRTCParamsType;
import cn.rongcloud.rtc.base.RCRTCRoomType;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.engine.EngineTestSupport.Result;
import cn.rongcloud.rtc.engine.EngineTestSupport.RoomListener;

import io.rong.imlib.IMServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The newer engine as an app drives it: init, join (meeting, live host, audience), room events,
 * leave, unInit and kick, against the IM stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RTCEngineRoomTest {
    private static final long WAIT = 10;
    private Context context;

    /**
     * Records join, leave and offline callbacks as strings such as joined:u3, so both the order
     * and the user can be checked with one compare.
     */
    private static class RoomEvents extends RoomListener {
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();

        @Override
        public void onUserJoined(RCRTCRemoteUser remoteUser) {
            events.add("joined:" + remoteUser.getUserId());
        }

        @Override
        public void onUserLeft(RCRTCRemoteUser remoteUser) {
            events.add("left:" + remoteUser.getUserId());
        }

        @Override
        public void onUserOffline(RCRTCRemoteUser remoteUser) {
            events.add("offline:" + remoteUser.getUserId());
        }
    }

    @Before
    public void setUp() throws Exception {
        context = EngineTestSupport.start("http://127.0.0.1:9");
        // Only creates the singleton; no login happens here.
        RCRTCEngine.getInstance();
    }

    @After
    public void tearDown() throws Exception {
        EngineTestSupport.tearDown();
    }

    private void initConnected(String userId) throws InterruptedException {
        EngineTestSupport.initConnected(context, userId);
    }

    /**
     * Takes the config as a parameter so each test picks the room type and live role; it fails the
     * test on any callback error and returns the delivered room.
     */
    private RCRTCRoom join(String roomId, RCRTCRoomConfig config) throws InterruptedException {
        Result<RCRTCRoom> result = new Result<>();
        RCRTCEngine.getInstance().joinRoom(roomId, config, result);
        result.await();
        assertEquals(null, result.error);
        return result.data;
    }

    /**
     * Collects remote user ids in the order getRemoteUsers yields them, for comparing against
     * expected lists.
     */
    private static List<String> userIds(RCRTCRoom room) {
        List<String> ids = new ArrayList<>();
        for (RCRTCRemoteUser user : room.getRemoteUsers()) {
            ids.add(user.getUserId());
        }
        return ids;
    }

    @Test
    public void initWithoutIMLoginTimesOut() {
        // With no IM login, init returns RTC_INIT_TIMEOUT as its own return value rather than
        // through a callback.
        assertEquals(RTCErrorCode.RTC_INIT_TIMEOUT,
                RCRTCEngine.getInstance().init(context, RCRTCConfig.Builder.create().build()));
    }

    @Test
    public void joinMeetingGivesRoomWithServerUsers() throws Exception {
        // u2 joins the server room before u1, so the join result already lists u2. The engine's
        // current room is the very object join returned.
        IMServer.join("meeting1", "u2");
        initConnected("u1");
        RCRTCRoom room = join("meeting1", RCRTCRoomConfig.Builder.create().setRoomType(RCRTCRoomType.MEETING).build());
        assertEquals("meeting1", room.getRoomId());
        assertEquals("u1", room.getLocalUser().getUserId());
        assertEquals(java.util.Collections.singletonList("u2"), userIds(room));
        assertSame(room, RCRTCEngine.getInstance().getRoom());
    }

    @Test
    public void remoteUsersJoiningAndLeavingReachRoomListener() throws Exception {
        initConnected("u1");
        RCRTCRoom room = join("meeting2", RCRTCRoomConfig.Builder.create().build());
        RoomEvents events = new RoomEvents();
        room.registerRoomListener(events);
        IMServer.join("meeting2", "u3");
        // Each server-side membership change produces one callback and also updates
        // getRemoteUsers; after u3 leaves the list is empty.
        assertEquals("joined:u3", events.events.poll(WAIT, TimeUnit.SECONDS));
        assertTrue(userIds(room).contains("u3"));
        IMServer.leave("meeting2", "u3");
        assertEquals("left:u3", events.events.poll(WAIT, TimeUnit.SECONDS));
        assertTrue(room.getRemoteUsers().isEmpty());
    }

    @Test
    public void remoteMuteFlagsAreTrueWhileTheResourceIsDisabled() throws Exception {
        IMServer.join("meeting6", "u2");
        // Audio is published as type 0 and video as type 1 before u1 joins, so the remote user
        // already holds both resources.
        IMServer.publish("meeting6", "u2", "RongCloudRTC", 0, "u2_uri_audio");
        IMServer.publish("meeting6", "u2", "RongCloudRTC", 1, "u2_uri_video");
        initConnected("u1");
        RCRTCRoom room = join("meeting6", RCRTCRoomConfig.Builder.create().build());
        final BlockingQueue<String> mutes = new LinkedBlockingQueue<>();
        room.registerRoomListener(new RoomListener() {
            @Override
            public void onRemoteUserMuteAudio(RCRTCRemoteUser remoteUser, RCRTCInputStream stream, boolean isMute) {
                mutes.add("audio:" + isMute);
            }

            @Override
            public void onRemoteUserMuteVideo(RCRTCRemoteUser remoteUser, RCRTCInputStream stream, boolean isMute) {
                mutes.add("video:" + isMute);
            }
        });
        // Per the assertions, a state of 0 reports isMute true and a state of 1 reports false.
        // Changing type 1 fires only the video callback, and type 0 only the audio one.
        IMServer.setResourceState("meeting6", "u2", "RongCloudRTC", 1, 0);
        assertEquals("video:true", mutes.poll(WAIT, TimeUnit.SECONDS));
        IMServer.setResourceState("meeting6", "u2", "RongCloudRTC", 1, 1);
        assertEquals("video:false", mutes.poll(WAIT, TimeUnit.SECONDS));
        IMServer.setResourceState("meeting6", "u2", "RongCloudRTC", 0, 0);
        assertEquals("audio:true", mutes.poll(WAIT, TimeUnit.SECONDS));
    }

    @Test
    public void joinAsLiveHost() throws Exception {
        initConnected("host1");
        // A broadcaster joining a live room becomes a server-side member of it.
        RCRTCRoom room = join("live1", RCRTCRoomConfig.Builder.create().setRoomType(RCRTCRoomType.LIVE_AUDIO_VIDEO)
                .setLiveRole(RCRTCLiveRole.BROADCASTER).build());
        assertEquals("live1", room.getRoomId());
        assertTrue(IMServer.getMembers("live1").contains("host1"));
    }

    @Test
    public void joinAsAudienceSeesTheHosts() throws Exception {
        // The anchor publishes one video resource, so the audience sees the anchor with exactly
        // that one stream.
        IMServer.join("live2", "anchor");
        IMServer.publish("live2", "anchor", "RongCloudRTC", 1, "anchor_uri_video");
        initConnected("viewer");
        RCRTCRoom room = join("live2", RCRTCRoomConfig.Builder.create().setRoomType(RCRTCRoomType.LIVE_AUDIO_VIDEO)
                .setLiveRole(RCRTCLiveRole.AUDIENCE).build());
        assertEquals(java.util.Collections.singletonList("anchor"), userIds(room));
        assertEquals(1, room.getRemoteUser("anchor").getStreams().size());
        // Joining as audience does not add the viewer to the server member list.
        assertTrue(!IMServer.getMembers("live2").contains("viewer"));
    }

    @Test
    public void leaveRoomThenJoinAgain() throws Exception {
        initConnected("u1");
        join("meeting3", RCRTCRoomConfig.Builder.create().build());
        Result<Object> left = new Result<>();
        // After leaving, getRoom is null and u1 is gone from the server, yet the same room id can
        // be joined again.
        RCRTCEngine.getInstance().leaveRoom(left);
        left.await();
        assertEquals(null, left.error);
        assertEquals(null, RCRTCEngine.getInstance().getRoom());
        assertTrue(!IMServer.getMembers("meeting3").contains("u1"));
        assertNotNull(join("meeting3", RCRTCRoomConfig.Builder.create().build()));
    }

    @Test
    public void unInitThenInitAgain() throws Exception {
        initConnected("u1");
        RCRTCEngine.getInstance().unInit();
        // awaitEngine waits for the engine after unInit before init runs again. init then returns
        // OK without another initConnected call, and a join succeeds.
        EngineTestSupport.awaitEngine();
        assertEquals(RTCErrorCode.OK, RCRTCEngine.getInstance().init(context, RCRTCConfig.Builder.create().build()));
        assertNotNull(join("meeting4", RCRTCRoomConfig.Builder.create().build()));
    }

    @Test
    public void kickedByOtherClientReachesEngineListener() throws Exception {
        initConnected("u1");
        join("meeting5", RCRTCRoomConfig.Builder.create().build());
        final BlockingQueue<Object[]> kicked = new LinkedBlockingQueue<>();
        // The listener is registered after the join, so the kick is reported with the joined room
        // id.
        RCRTCEngine.getInstance().registerEventListener(new IRCRTCEngineEventListener() {
            @Override
            public void onKicked(String roomId, RCRTCParamsType.RCRTCKickedReason kickedReason) {
                kicked.add(new Object[]{roomId, kickedReason});
            }

            @Override
            public void onError(RTCErrorCode errorCode) {
            }
        });
        // Kicking u1 offline reaches onKicked with meeting5 and OTHER_CLIENT_LOGIN. The listener
        // is unregistered afterwards.
        IMServer.kickOffline("u1");
        Object[] event = kicked.poll(WAIT, TimeUnit.SECONDS);
        assertNotNull(event);
        assertEquals("meeting5", event[0]);
        assertEquals(RCRTCParamsType.RCRTCKickedReason.OTHER_CLIENT_LOGIN, event[1]);
        RCRTCEngine.getInstance().unregisterEventListener();
    }

    @Test
    public void echoTestPlaysBackWhatTheMicRecorded() throws Exception {
        // The shadow microphone fills every read with byte 0x11, and the playback listener counts
        // 0x11 bytes written to any AudioTrack. A positive count therefore shows that recorded
        // audio was played back.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                java.util.Arrays.fill(audioData, offsetInBytes, offsetInBytes + sizeInBytes, (byte) 0x11);
                return sizeInBytes;
            }
        });
        final java.util.concurrent.atomic.AtomicInteger played = new java.util.concurrent.atomic.AtomicInteger();
        ShadowAudioTrack.OnAudioDataWrittenListener listener = new ShadowAudioTrack.OnAudioDataWrittenListener() {
            @Override
            public void onAudioDataWritten(android.media.AudioTrack audioTrack, byte[] data, android.media.AudioFormat format) {
                for (byte b : data) {
                    if (b == 0x11) {
                        played.incrementAndGet();
                    }
                }
            }
        };
        ShadowAudioTrack.addAudioDataListener(listener);
        try {
            initConnected("u1");
            RCRTCEngine.getInstance().startEchoTest(1);
            // Polls every 20 ms for up to WAIT seconds and stops as soon as any marked byte has
            // played.
            long end = System.currentTimeMillis() + WAIT * 1000;
            while (played.get() == 0 && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            assertTrue(played.get() > 0);
            RCRTCEngine.getInstance().stopEchoTest();
        } finally {
            ShadowAudioTrack.removeAudioDataListener(listener);
            ShadowAudioRecord.clearSource();
        }
    }

    @Test
    public void imAndRtcVersionsMustShareMajorAndMinor() {
        // The same major and minor with different patches (5.36.0 against 5.36.2) is accepted. A
        // minor mismatch, a version lacking its minor, and an empty version each throw a
        // RuntimeException whose message mentions version.
        RTCEngineImpl engine = RTCEngineImpl.getInstance();
        engine.checkVersionMatching("5.36.0", "5.36.2");
        for (String[] pair : new String[][]{{"5.35.1", "5.36.0"}, {"5", "5.36.0"}, {"", "5.36.0"}}) {
            try {
                engine.checkVersionMatching(pair[0], pair[1]);
                org.junit.Assert.fail("accepted " + pair[0] + " / " + pair[1]);
            } catch (RuntimeException expected) {
                assertTrue(expected.getMessage().contains("version"));
            }
        }
    }

    @Test
    public void badRoomIdIsRefused() throws Exception {
        initConnected("u1");
        StringBuilder longId = new StringBuilder();
        // Builds a 65-character id. It, the empty id and an id containing a space are each refused
        // through the callback with RongRTCCodeParameterError.
        for (int i = 0; i < 65; i++) {
            longId.append('a');
        }
        for (String roomId : new String[]{"", longId.toString(), "room 1"}) {
            Result<RCRTCRoom> result = new Result<>();
            RCRTCEngine.getInstance().joinRoom(roomId, result);
            assertEquals(RTCErrorCode.RongRTCCodeParameterError, result.await().error);
        }
    }
}
