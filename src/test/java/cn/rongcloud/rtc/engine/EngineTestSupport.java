/*
 * Shared set-up for the engine tests. start sets the media server system property, resets IMServer
 * and initialises the IM client, and connect, initConnected and registerErrors build on it.
 * tearDown undoes this: it uninits and logs out, waits for the signal connection to drop, then
 * waits for the engine handler to run everything already posted. Result and RoomListener adapt the
 * engine callback types, so a test can block on a latch or override only the room events it
 * records.
 */
package cn.rongcloud.rtc.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.rongcloud.rtc.api.RCRTCConfig;
import cn.rongcloud.rtc.api.RCRTCEngine;
import cn.rongcloud.rtc.api.RCRTCRemoteUser;
import cn.rongcloud.rtc.api.callback.IRCRTCEngineEventListener;
import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCRoomEventsListener;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.base.RCRTCParamsType;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.signal.SignalManager;

import io.rong.imlib.IMServer;
import io.rong.imlib.IRongCoreCallback;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.RongCoreClient;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;

/** Set-up the newer engine's tests share: IM start and connect, engine init, tearDown, callback results. */
public final class EngineTestSupport {
    /**
     * Seconds any wait here allows before failing or giving up.
     */
    private static final long WAIT = 10;

    /**
     * Static helpers only, never instantiated.
     */
    private EngineTestSupport() {
    }

    /** Result of one engine callback: the data on success, or the error code. */
    public static class Result<T> extends IRCRTCResultDataCallback<T> implements IRCRTCResultCallback {
        /**
         * The first callback to arrive releases the latch; later callbacks still change the fields
         * but release nothing more.
         */
        public final CountDownLatch latch = new CountDownLatch(1);
        /**
         * Written on the callback thread and read by the test thread after await.
         */
        public volatile T data;
        public volatile RTCErrorCode error;

        @Override
        public void onSuccess(T t) {
            data = t;
            latch.countDown();
        }

        @Override
        public void onSuccess() {
            // Success without data leaves both data and error null, so callers test error, not
            // data.
            latch.countDown();
        }

        @Override
        public void onFailed(RTCErrorCode errorCode) {
            error = errorCode;
            latch.countDown();
        }

        public Result<T> await() throws InterruptedException {
            // Fails the test if no callback arrives within WAIT seconds; returning this allows
            // chains such as joined.await().data.
            assertTrue("no callback", latch.await(WAIT, TimeUnit.SECONDS));
            return this;
        }
    }

    /** Room listener that ignores every event a test does not override. */
    public static class RoomListener extends IRCRTCRoomEventsListener {
        @Override
        public void onUserJoined(RCRTCRemoteUser remoteUser) {
        }

        @Override
        public void onUserLeft(RCRTCRemoteUser remoteUser) {
        }

        @Override
        public void onUserOffline(RCRTCRemoteUser remoteUser) {
        }

        @Override
        public void onRemoteUserPublishResource(RCRTCRemoteUser remoteUser, List<RCRTCInputStream> resources) {
        }

        @Override
        public void onRemoteUserUnpublishResource(RCRTCRemoteUser remoteUser, List<RCRTCInputStream> resources) {
        }

        @Override
        public void onRemoteUserMuteAudio(RCRTCRemoteUser remoteUser, RCRTCInputStream stream, boolean isMute) {
        }

        @Override
        public void onRemoteUserMuteVideo(RCRTCRemoteUser remoteUser, RCRTCInputStream stream, boolean isMute) {
        }

        @Override
        public void onLeaveRoom(int reason) {
        }

        @Override
        public void onPublishLiveStreams(List<RCRTCInputStream> streams) {
        }

        @Override
        public void onUnpublishLiveStreams(List<RCRTCInputStream> streams) {
        }
    }

    /** Points the engine at the media server, resets the IM stand-in and starts the IM client. */
    public static Context start(String mediaServerUrl) {
        Context context = RuntimeEnvironment.getApplication();
        // Set before the IM client is initialised, so that everything started afterwards sees this
        // URL.
        System.setProperty("rtc.mediaserver.url", mediaServerUrl);
        // Resets IMServer before init, so each test begins from a reset IMServer.
        IMServer.reset();
        RongCoreClient.init(context, "testAppKey");
        return context;
    }

    public static void connect(String userId) throws InterruptedException {
        final CountDownLatch latch = new CountDownLatch(1);
        RongCoreClient.getInstance().connect(userId, new IRongCoreCallback.ConnectCallback() {
            @Override
            public void onSuccess(String id) {
                latch.countDown();
            }

            // onError never releases the latch, so a failed connect shows up as the assertion
            // below timing out after WAIT seconds.
            @Override
            public void onError(IRongCoreEnum.CoreErrorCode e) {
            }
        });
        assertTrue(latch.await(WAIT, TimeUnit.SECONDS));
    }

    /** Connects the user and inits the engine with the default config. */
    public static void initConnected(Context context, String userId) throws InterruptedException {
        connect(userId);
        assertEquals(RTCErrorCode.OK, RCRTCEngine.getInstance().init(context, RCRTCConfig.Builder.create().build()));
    }

    /** Registers an engine listener; its errors come in the queue. */
    public static BlockingQueue<RTCErrorCode> registerErrors() {
        final BlockingQueue<RTCErrorCode> errors = new LinkedBlockingQueue<>();
        // Only onError feeds the queue; kicks are ignored.
        RCRTCEngine.getInstance().registerEventListener(new IRCRTCEngineEventListener() {
            @Override
            public void onKicked(String roomId, RCRTCParamsType.RCRTCKickedReason kickedReason) {
            }

            @Override
            public void onError(RTCErrorCode errorCode) {
                errors.add(errorCode);
            }
        });
        return errors;
    }

    /** Uninits the engine and logs out, so the next test starts logged out. */
    public static void tearDown() throws InterruptedException {
        RCRTCEngine.getInstance().unInit();
        RongCoreClient.getInstance().logout();
        // Logout finishes later, so the helper waits for it before the next test can connect.
        awaitSignedOut();
    }

    /** Waits until the engine has heard of the sign-out. */
    public static void awaitSignedOut() throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT * 1000;
        // Polls every 10 ms until the IM signal is disconnected or WAIT passes. There is no
        // assertion here, so a timeout just falls through to awaitEngine.
        while (SignalManager.getInstance().imSignalIsConnected() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        awaitEngine();
    }

    /** Waits until the engine thread has handled everything sent so far. */
    public static void awaitEngine() throws InterruptedException {
        final CountDownLatch latch = new CountDownLatch(1);
        // The handler runs posted work in order, so once this runnable runs, everything posted
        // before it has been handled.
        RTCEngineImpl.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                latch.countDown();
            }
        });
        assertTrue(latch.await(WAIT, TimeUnit.SECONDS));
    }
}
