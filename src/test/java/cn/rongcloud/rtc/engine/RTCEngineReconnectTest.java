/*
 * Tests how the engine keeps a joined room alive and recovers it, using the IMServer and
 * MediaServer classes as the two servers. Each test connects as u1, initialises the engine, joins
 * a room and then drives it step by step. The heartbeat helper sends one heartbeat at a time and
 * waits until the engine's handler threads have acted on the answer. Switching the IMServer
 * network off and on makes heartbeats miss and succeed. Room callbacks are recorded as strings in
 * a shared queue, so each test can assert exactly which events happened and in what order.
 */
package cn.rongcloud.rtc.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.RemoteException;

import cn.rongcloud.rtc.api.RCRTCConfig;
import cn.rongcloud.rtc.api.RCRTCEngine;
import cn.rongcloud.rtc.api.RCRTCOtherRoom;
import cn.rongcloud.rtc.api.RCRTCRemoteUser;
import cn.rongcloud.rtc.api.RCRTCRoom;
import cn.rongcloud.rtc.api.RCRTCRoomConfig;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.center.RCRoomImpl;
import cn.rongcloud.rtc.monitor.NetworkConnectChangedReceiver;
import cn.rongcloud.rtc.signal.SignalManager;

import io.rong.imlib.IMLibRTCClient;
import io.rong.imlib.IMServer;
import io.rong.imlib.IRTCHeartbeatListener;
import io.rong.imlib.RongCoreClient;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import mediaserver.MediaServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Keep-alive and reconnect of the newer engine: heartbeats through the IM stand-in, the network
 * lost and back, network type changes, and the media server settings.
 */
@RunWith(RobolectricTestRunner.class)
public class RTCEngineReconnectTest {
    /**
     * Timeout in seconds for every wait here: latch awaits, queue polls, and awaitCondition, which
     * turns it into 10,000 ms.
     */
    private static final long WAIT = 10;
    /**
     * Static so the server started by the first test is reused by every later test in the class.
     */
    private static MediaServer mediaServer;
    private Context context;
    /**
     * Each test starts with a new, empty queue because JUnit builds a new instance per test, but
     * the engine itself is shared between tests.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();

    /**
     * Turns each room callback into a string such as "left:u2", "leave:<code>",
     * "unpublish:u2:VIDEO" or "otherRoomError:other1". Tests compare these strings directly.
     */
    private class RoomEvents extends EngineTestSupport.RoomListener {
        @Override
        public void onUserLeft(RCRTCRemoteUser remoteUser) {
            events.add("left:" + remoteUser.getUserId());
        }

        @Override
        public void onLeaveRoom(int reason) {
            events.add("leave:" + reason);
        }

        @Override
        public void onRemoteUserUnpublishResource(RCRTCRemoteUser remoteUser, List<RCRTCInputStream> resources) {
            for (RCRTCInputStream stream : resources) {
                // Adds one entry per stream, so a single callback for two streams queues two
                // events.
                events.add("unpublish:" + remoteUser.getUserId() + ":" + stream.getMediaType());
            }
        }

        @Override
        public void onOtherRoomConnectionError(String otherRoomId) {
            events.add("otherRoomError:" + otherRoomId);
        }
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        if (mediaServer == null) {
            mediaServer = new MediaServer();
            mediaServer.start();
        }
        // Set before the engine is created or initialised, so it is in place when the engine reads
        // it.
        System.setProperty("rtc.mediaserver.url", mediaServer.getUrl());
        IMServer.reset();
        // No media server address picked up by an earlier test's exchange.
        SignalManager.getInstance().reset();
        // The order is IM client init, then the engine singleton, then the IM connection as u1.
        // Each test's own init call comes after all three.
        RongCoreClient.init(context, "testAppKey");
        RCRTCEngine.getInstance();
        EngineTestSupport.connect("u1");
    }

    @After
    public void tearDown() throws Exception {
        // A test may end with the network switched off. It is turned back on first so that the
        // rest of the teardown can reach the server.
        IMServer.setNetworkAvailable(true);
        RCRTCEngine.getInstance().unregisterEventListener();
        RCRTCEngine.getInstance().unInit();
        RongCoreClient.getInstance().logout();
        EngineTestSupport.awaitSignedOut();
    }

    private void init(boolean autoReconnect) {
        // The flag only switches automatic reconnect. The media server address is set after init,
        // and a test can replace it afterwards.
        assertEquals(RTCErrorCode.OK, RCRTCEngine.getInstance().init(context,
                RCRTCConfig.Builder.create().enableAutoReconnect(autoReconnect).build()));
        RCRTCEngine.getInstance().setMediaServerUrl(mediaServer.getUrl());
    }

    /** Joins, listens to the room, and stops the ping timer: the test sends each heartbeat itself. */
    private RCRTCRoom join(String roomId) throws InterruptedException {
        EngineTestSupport.Result<RCRTCRoom> result = new EngineTestSupport.Result<>();
        RCRTCEngine.getInstance().joinRoom(roomId, RCRTCRoomConfig.Builder.create().build(), result);
        assertNull(result.await().error);
        result.data.registerRoomListener(new RoomEvents());
        ((RCRoomImpl) result.data).getPingManager().stopPing();
        return result.data;
    }

    private void publishDefaultStreams(RCRTCRoom room) throws InterruptedException {
        EngineTestSupport.Result<Object> published = new EngineTestSupport.Result<>();
        room.getLocalUser().publishDefaultStreams(published);
        assertNull(published.await().error);
    }

    /** One heartbeat as the ping timer sends it; returns when the engine has handled its answer. */
    private void heartbeat(String roomId) throws Exception {
        // Reads the engine's current heartbeat listener through reflection. It is wrapped so the
        // test knows when an answer has been delivered, and then restored.
        Field field = IMLibRTCClient.class.getDeclaredField("heartbeatListener");
        field.setAccessible(true);
        final IRTCHeartbeatListener pingListener = (IRTCHeartbeatListener) field.get(IMLibRTCClient.getInstance());
        final CountDownLatch answered = new CountDownLatch(1);
        IMLibRTCClient.getInstance().SetRTCHeartbeatListener(new IRTCHeartbeatListener.Stub() {
            @Override
            public void OnRTCHeartbeat(int code, String id) throws RemoteException {
                pingListener.OnRTCHeartbeat(code, id);
                answered.countDown();
            }
        });
        try {
            IMLibRTCClient.getInstance().SendRTCHeartbeat(new String[]{roomId});
            // Fails the test if no heartbeat answer, success or error, arrives within WAIT
            // seconds.
            assertTrue(answered.await(WAIT, TimeUnit.SECONDS));
        } finally {
            // Restored in finally so that a failed wait does not leave the wrapper installed for
            // later tests.
            IMLibRTCClient.getInstance().SetRTCHeartbeatListener(pingListener);
        }
        // The listener may post follow-up work to the engine handler, and that work may post again
        // to the callback handler. Draining them in this order means room callbacks have run
        // before the helper returns.
        waitFor(RTCEngineImpl.getInstance().getHandler());
        waitFor(RTCEngineImpl.getInstance().mCallbackHandler);
    }

    /** Waits until the pub/sub thread has run what was queued (a reconnect ends with its answer). */
    private static void waitForPubSub() throws InterruptedException {
        final CountDownLatch latch = new CountDownLatch(1);
        // Tasks on the queue run in order, so the latch opens only after everything posted earlier
        // has run.
        RTCEngineImpl.getInstance().mInRoomState.getPubSubQueue().post(new Runnable() {
            @Override
            public void run() {
                latch.countDown();
            }
        });
        assertTrue(latch.await(WAIT, TimeUnit.SECONDS));
    }

    /**
     * Same idea for any Handler. An empty task is posted and awaited, so every message queued
     * before it has been handled.
     */
    private static void waitFor(android.os.Handler handler) throws InterruptedException {
        final CountDownLatch latch = new CountDownLatch(1);
        handler.post(new Runnable() {
            @Override
            public void run() {
                latch.countDown();
            }
        });
        assertTrue(latch.await(WAIT, TimeUnit.SECONDS));
    }

    /** What the media server has of the user's published tracks (an empty extra publish reads them). */
    private static int tracksOnMediaServer(String roomId, String userId) throws Exception {
        // Relies on the media server answering a publish with a JSON array of the user's tracks.
        // Its length is the track count, and 0 means the server no longer knows the user.
        return new JSONArray(mediaServer.publish(roomId, userId, "probe", false, false)).length();
    }

    private static int urisInRoom(String roomId, String userId) throws Exception {
        java.util.Map<String, String> data = IMServer.getUserData(roomId, userId);
        // A missing user entry and a missing "uris" key both count as 0 published resources.
        String uris = data == null ? null : data.get("uris");
        return uris == null ? 0 : new JSONArray(uris).length();
    }

    private interface Condition {
        boolean met() throws Exception;
    }

    private static void awaitCondition(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + WAIT * 1000;
        // Polls every 20 ms until the condition holds or the deadline passes. The final assert
        // checks once more, so a timeout fails the test.
        while (!condition.met() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(condition.met());
    }

    @Test
    public void answeredHeartbeatsKeepTheRoomAndFourMissedOnesLeaveIt() throws Exception {
        init(false);
        join("hb1");
        IMServer.setNetworkAvailable(false);
        for (int i = 0; i < 3; i++) {
            heartbeat("hb1");
        }
        IMServer.setNetworkAvailable(true);
        heartbeat("hb1");
        IMServer.setNetworkAvailable(false);
        for (int i = 0; i < 3; i++) {
            heartbeat("hb1");
        }
        assertNotNull(RCRTCEngine.getInstance().getRoom());
        // A poll with no timeout only checks that nothing has been queued so far.
        assertNull(events.poll());

        heartbeat("hb1");
        assertEquals("leave:" + RTCErrorCode.RongRTCCodeNetworkUnavailable.getValue(), events.poll(WAIT, TimeUnit.SECONDS));
        assertNull(RCRTCEngine.getInstance().getRoom());
    }

    @Test
    public void otherRoomThatStopsAnsweringIsLeftAndReported() throws Exception {
        init(true);
        join("main1");
        EngineTestSupport.Result<RCRTCOtherRoom> other = new EngineTestSupport.Result<>();
        RCRTCEngine.getInstance().joinOtherRoom("other1", other);
        assertNull(other.await().error);
        IMServer.leave("other1", "u1");
        for (int i = 0; i < 3; i++) {
            heartbeat("other1");
        }
        assertNull(events.poll());
        heartbeat("other1");
        assertEquals("otherRoomError:other1", events.poll(WAIT, TimeUnit.SECONDS));
        // The other room is removed on the pub/sub thread, so that queue is drained before the
        // check.
        waitForPubSub();
        assertNull(RTCEngineImpl.getInstance().mInRoomState.getMultiRoomManager().getBaseRoomElemet().getOtherRoom("other1"));
        assertNotNull(RCRTCEngine.getInstance().getRoom());
    }

    @Test
    public void networkBackRenegotiatesWithTheMediaServer() throws Exception {
        init(true);
        RCRTCRoom room = join("rc1");
        publishDefaultStreams(room);
        IMServer.setNetworkAvailable(false);
        heartbeat("rc1");
        mediaServer.leave("rc1", "u1");
        assertEquals(0, tracksOnMediaServer("rc1", "u1"));
        IMServer.setNetworkAvailable(true);
        heartbeat("rc1");
        awaitCondition(new Condition() {
            @Override
            public boolean met() throws Exception {
                return tracksOnMediaServer("rc1", "u1") == 2;
            }
        });
        waitForPubSub();
        assertNotNull(RCRTCEngine.getInstance().getRoom());
    }

    @Test
    public void roomDroppedDuringOutageIsRejoinedAndResourcesSentAgain() throws Exception {
        IMServer.join("rc2", "u2");
        init(true);
        RCRTCRoom room = join("rc2");
        publishDefaultStreams(room);
        assertEquals(2, urisInRoom("rc2", "u1"));
        IMServer.setNetworkAvailable(false);
        IMServer.offline("rc2", "u1");
        IMServer.leave("rc2", "u2");
        heartbeat("rc2");
        assertNull(events.poll());
        IMServer.setNetworkAvailable(true);
        heartbeat("rc2");
        assertEquals("left:u2", events.poll(WAIT, TimeUnit.SECONDS));
        assertTrue(IMServer.getMembers("rc2").contains("u1"));
        awaitCondition(new Condition() {
            @Override
            public boolean met() throws Exception {
                return urisInRoom("rc2", "u1") == 2;
            }
        });
        assertTrue(room.getRemoteUsers().isEmpty());
    }

    @Test
    public void streamDroppedDuringOutageIsUnpublishedOnRejoin() throws Exception {
        IMServer.join("rc4", "u2");
        IMServer.publish("rc4", "u2", "RongCloudRTC", 0, "u2_uri_audio");
        IMServer.publish("rc4", "u2", "RongCloudRTC", 1, "u2_uri_video");
        init(true);
        RCRTCRoom room = join("rc4");
        assertEquals(2, room.getRemoteUser("u2").getStreams().size());
        IMServer.setNetworkAvailable(false);
        IMServer.offline("rc4", "u1");
        IMServer.unpublish("rc4", "u2", "RongCloudRTC", 1);
        heartbeat("rc4");
        IMServer.setNetworkAvailable(true);
        heartbeat("rc4");
        assertEquals("unpublish:u2:VIDEO", events.poll(WAIT, TimeUnit.SECONDS));
        // The stream list is updated on the engine handler, so that handler is drained before
        // counting.
        waitFor(RTCEngineImpl.getInstance().getHandler());
        assertEquals(1, room.getRemoteUser("u2").getStreams().size());
    }

    @Test
    public void networkTypeChangeReconnectsAndAFailureReachesTheEngineListener() throws Exception {
        init(true);
        BlockingQueue<RTCErrorCode> errors = EngineTestSupport.registerErrors();
        MediaServer gone = new MediaServer();
        // start() returns the server's URL, which becomes the engine's media server address.
        RCRTCEngine.getInstance().setMediaServerUrl(gone.start());
        RCRTCRoom room = join("rc3");
        publishDefaultStreams(room);
        gone.stop();

        // The receiver as the system calls it (each test has a new application context, which the
        // receiver registered at the first init does not belong to).
        NetworkConnectChangedReceiver receiver = new NetworkConnectChangedReceiver();
        Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        receiver.onReceive(context, intent);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 13, true, NetworkInfo.State.CONNECTED));
        receiver.onReceive(context, intent);
        assertEquals(RTCErrorCode.RECONNECT_ERROR, errors.poll(WAIT, TimeUnit.SECONDS));
    }

    @Test
    public void preconnectReachesTheMediaServerSet() throws Exception {
        init(true);
        EngineTestSupport.Result<Object> reached = new EngineTestSupport.Result<>();
        RTCEngineImpl.getInstance().preconnectMediaServer(reached);
        assertNull(reached.await().error);

        // A cluster address answered to an exchange still running from an earlier test would be
        // preferred to the address set here.
        SignalManager.getInstance().reset();
        // The reset just before this line clears any earlier cluster answer, so this refused
        // address is the one actually used.
        RCRTCEngine.getInstance().setMediaServerUrl("http://127.0.0.1:9");
        EngineTestSupport.Result<Object> refused = new EngineTestSupport.Result<>();
        RTCEngineImpl.getInstance().preconnectMediaServer(refused);
        assertNotNull(refused.await().error);
    }
}
