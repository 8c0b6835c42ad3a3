/*
 * Sets up each test the way an app starts the older RTC generation, and gives subclasses blocking
 * helpers around its callbacks. Before each test, a shared MediaServer is started once per JVM and
 * its URL is put in a system property. IM state is then reset, the signal client is released, and
 * the core client is initialised and connected as ME. After each test, any room CenterManager
 * still holds is quit and the client logs out. Result turns success or failure callbacks into a
 * latch, and Events turns room events into text in a queue; both wait by repeatedly idling the
 * Robolectric main looper, so work posted there runs while the test thread waits.
 */
package cn.rongcloud.rtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import cn.rongcloud.rtc.callback.JoinRoomUICallBack;
import cn.rongcloud.rtc.callback.RongRTCDataResultCallBack;
import cn.rongcloud.rtc.callback.RongRTCResultCallBack;
import cn.rongcloud.rtc.callback.RongRTCResultUICallBack;
import cn.rongcloud.rtc.callback.RongRTCUsersResultCallBack;
import cn.rongcloud.rtc.events.RongRTCEventsListener;
import cn.rongcloud.rtc.media.RongMediaSignalClient;
import cn.rongcloud.rtc.room.RongRTCRoom;
import cn.rongcloud.rtc.room.RongRTCRoomConfig;
import cn.rongcloud.rtc.stream.remote.RongRTCAVInputStream;
import cn.rongcloud.rtc.user.RongRTCRemoteUser;

import io.rong.imlib.IMServer;
import io.rong.imlib.IRongCoreCallback;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.RongCoreClient;
import io.rong.imlib.model.Message;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import mediaserver.MediaServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * Start of the older generation as an app has it: the IM library initialised (it starts the RTC
 * module) and connected as {@link #ME}; a media server stand-in. Callbacks of the older API come
 * on the main looper, which the waits below keep running.
 */
public abstract class OldGenTestBase {
    /**
     * Seconds every wait in these tests allows; it is multiplied by 1000 for a millisecond
     * deadline, so 10 gives 10000 ms.
     */
    static final long WAIT = 10;
    static final String ME = "userA";
    static MediaServer mediaServer;
    Context context;

    /** One callback's outcome: the data on success, or the error code. */
    static class Result<T> implements RongRTCResultCallBack, RongRTCDataResultCallBack<T>, RongRTCUsersResultCallBack<T> {
        /**
         * Opened by whichever callback arrives first; a later callback still writes its field, but
         * await has already returned.
         */
        final CountDownLatch latch = new CountDownLatch(1);
        /**
         * Volatile so the waiting thread sees values written by the thread the callback ran on;
         * data stays null after the no-argument onSuccess, as with Result<Void>.
         */
        volatile T data;
        /**
         * Stays null on success, which is what ok() asserts.
         */
        volatile RTCErrorCode error;

        @Override
        public void onSuccess() {
            latch.countDown();
        }

        @Override
        public void onSuccess(T t) {
            data = t;
            latch.countDown();
        }

        @Override
        public void onFailed(RTCErrorCode errorCode) {
            error = errorCode;
            latch.countDown();
        }

        Result<T> await() {
            OldGenTestBase.await(latch);
            return this;
        }

        /** Awaits and asserts success. */
        T ok() {
            // If onFailed ran, the assertion fails with the error code shown against null; on
            // success it returns data.
            assertEquals(null, await().error);
            return data;
        }

        /**
         * Adapts this Result to the UI callback type that publishDefaultAVStream,
         * subscribeAvStream and quitRoom take, sending both outcomes to the same latch.
         */
        RongRTCResultUICallBack ui() {
            return new RongRTCResultUICallBack() {
                @Override
                public void onUiSuccess() {
                    Result.this.onSuccess();
                }

                @Override
                public void onUiFailed(RTCErrorCode errorCode) {
                    Result.this.onFailed(errorCode);
                }
            };
        }
    }

    /** Room events as text, e.g. "joined:userB", "published:userB:1". */
    static class Events implements RongRTCEventsListener {
        /**
         * Unbounded and thread-safe, so listener methods can add from any thread while next polls
         * on the test thread.
         */
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();
        /**
         * Only the most recent message is kept; the queue records just its sender.
         */
        volatile Message message;

        @Override public void onLeaveRoom() { events.add("leave"); }
        @Override public void onUserJoined(RongRTCRemoteUser user) { events.add("joined:" + user.getUserId()); }
        @Override public void onUserLeft(RongRTCRemoteUser user) { events.add("left:" + user.getUserId()); }
        @Override public void onUserOffline(RongRTCRemoteUser user) { events.add("offline:" + user.getUserId()); }
        @Override public void onReceiveMessage(Message m) { message = m; events.add("message:" + m.getSenderUserId()); }
        @Override public void onRemoteUserPublishResource(RongRTCRemoteUser user, List<RongRTCAVInputStream> streams) {
            events.add("published:" + user.getUserId() + ":" + streams.size());
        }
        @Override public void onRemoteUserUnpublishResource(RongRTCRemoteUser user, List<RongRTCAVInputStream> streams) {
            events.add("unpublished:" + user.getUserId() + ":" + streams.size());
        }
        @Override public void onRemoteUserAudioStreamMute(RongRTCRemoteUser user, RongRTCAVInputStream stream, boolean mute) {
            events.add("audioMute:" + user.getUserId() + ":" + mute);
        }
        @Override public void onRemoteUserVideoStreamEnabled(RongRTCRemoteUser user, RongRTCAVInputStream stream, boolean enabled) {
            events.add("videoEnabled:" + user.getUserId() + ":" + enabled);
        }
        @Override public void onVideoTrackAdd(String userId, String tag) { events.add("track:" + userId + ":" + tag); }
        @Override public void onFirstFrameDraw(String userId, String tag) { events.add("frame:" + userId + ":" + tag); }
        @Override public void onKickedByServer() { events.add("kicked"); }

        /** The next event that starts with prefix (others are skipped). */
        String next(String prefix) throws InterruptedException {
            long end = System.currentTimeMillis() + WAIT * 1000;
            while (System.currentTimeMillis() < end) {
                // Runs posted looper work first, so events delivered through the main looper reach
                // the queue before the poll.
                idle();
                // The short poll keeps the loop turning so idle keeps running. An event with
                // another prefix is consumed and lost: next("published") drops a queued
                // "joined:userB".
                String event = events.poll(10, TimeUnit.MILLISECONDS);
                if (event != null && event.startsWith(prefix)) {
                    return event;
                }
            }
            // Null after WAIT seconds with no match, so assertEquals in the caller fails instead
            // of hanging.
            return null;
        }
    }

    /** Runs the main looper (where the older API calls back) until the latch opens. */
    static void await(CountDownLatch latch) {
        long end = System.currentTimeMillis() + WAIT * 1000;
        try {
            // After each 10 ms wait that finds the latch still closed, the deadline is checked
            // before idling, so a timeout fails with "no callback".
            while (!latch.await(10, TimeUnit.MILLISECONDS)) {
                assertTrue("no callback", System.currentTimeMillis() < end);
                idle();
            }
        } catch (InterruptedException e) {
            // Interruption becomes a test failure rather than a checked exception, so callers need
            // no throws clause.
            throw new AssertionError(e);
        }
        // One more idle after the latch opens runs any work posted while the callback was running
        // before the caller continues.
        idle();
    }

    /** Lets the main looper run posted work, its clock moving 10 ms. */
    static void idle() {
        // idleFor moves the shadow looper's clock 10 ms forward and runs the tasks due by then, so
        // each call also advances delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    @Before
    public void startAndConnect() throws Exception {
        context = RuntimeEnvironment.getApplication();
        if (mediaServer == null) {
            mediaServer = new MediaServer();
            mediaServer.start();
        }
        // Set before RongCoreClient.init and connect below, so code they run can read this
        // server's URL.
        System.setProperty("rtc.mediaserver.url", mediaServer.getUrl());
        IMServer.reset();
        // As in a new app process, no token or media server is kept from an earlier test.
        RongMediaSignalClient.getInstance().release();
        RongCoreClient.init(context, "testAppKey");
        // Counted down only on a successful connect; onError leaves it closed, so a failed connect
        // fails through await's "no callback" assertion after WAIT seconds.
        final CountDownLatch connected = new CountDownLatch(1);
        RongCoreClient.getInstance().connect(ME, new IRongCoreCallback.ConnectCallback() {
            @Override
            public void onSuccess(String userId) {
                connected.countDown();
            }

            @Override
            public void onError(IRongCoreEnum.CoreErrorCode e) {
            }
        });
        await(connected);
    }

    @After
    public void quitAndLogout() {
        // Quits only if the test left a room joined. The result is awaited but not checked with
        // ok(), so a failed quit does not fail the test.
        if (CenterManager.getInstance().getRongRTCRoom() != null) {
            Result<Void> quit = new Result<>();
            RongRTCEngine.getInstance().quitRoom(CenterManager.getInstance().getRoomId(), quit.ui());
            quit.await();
        }
        RongCoreClient.getInstance().logout();
        // Runs looper work posted by logout before the next test's setup.
        idle();
    }

    static RongRTCRoom join(String roomId, RongRTCRoomConfig config) {
        // ok() fails the test on any join error, and the returned room must also be non-null.
        RongRTCRoom room = joinResult(roomId, config).ok();
        assertNotNull(room);
        return room;
    }

    /**
     * Unlike join, returns the Result without asserting, so a test can inspect an expected join
     * failure in its error field.
     */
    static Result<RongRTCRoom> joinResult(String roomId, RongRTCRoomConfig config) {
        final Result<RongRTCRoom> result = new Result<>();
        JoinRoomUICallBack callBack = new JoinRoomUICallBack() {
            @Override
            protected void onUiSuccess(RongRTCRoom room) {
                result.onSuccess(room);
            }

            @Override
            protected void onUiFailed(RTCErrorCode errorCode) {
                result.onFailed(errorCode);
            }
        };
        // A null config selects the joinRoom overload that takes no config.
        if (config == null) {
            RongRTCEngine.getInstance().joinRoom(roomId, callBack);
        } else {
            RongRTCEngine.getInstance().joinRoom(roomId, config, callBack);
        }
        return result.await();
    }

    /** Joins roomId with an events listener registered on the room. */
    static Events joinWithEvents(String roomId) {
        Events events = new Events();
        // The listener is registered only after join returns, so events raised during the join
        // itself are not recorded.
        join(roomId, null).registerEventsListener(events);
        return events;
    }
}
