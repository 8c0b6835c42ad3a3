package cn.rongcloud.rtc.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.rongcloud.rtc.api.RCRTCConfig;
import cn.rongcloud.rtc.api.RCRTCEngine;
import cn.rongcloud.rtc.api.RCRTCRemoteUser;
import cn.rongcloud.rtc.api.RCRTCRoom;
import cn.rongcloud.rtc.api.RCRTCRoomConfig;
import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCStatusReportListener;
import cn.rongcloud.rtc.api.callback.RCRTCLiveCallback;
import cn.rongcloud.rtc.api.report.StatusReport;
import cn.rongcloud.rtc.api.stream.RCRTCAudioInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCLiveInfo;
import cn.rongcloud.rtc.api.stream.RCRTCVideoInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCOutputStream;
import cn.rongcloud.rtc.base.RCRTCAVStreamType;
import cn.rongcloud.rtc.base.RCRTCLiveRole;
import cn.rongcloud.rtc.base.RCRTCRoomType;
import cn.rongcloud.rtc.base.RTCErrorCode;

import io.rong.imlib.IMServer;
import io.rong.imlib.IRongCoreCallback;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.RongCoreClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import mediaserver.MediaServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Publishing the default streams and subscribing a server-side user's streams, against the IM
 * and media server stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class RTCEnginePubSubTest {
    private static final long WAIT = 10;
    private Context context;
    private static MediaServer mediaServer;

    private static class Result<T> extends IRCRTCResultDataCallback<T> implements IRCRTCResultCallback {
        final CountDownLatch latch = new CountDownLatch(1);
        volatile T data;
        volatile RTCErrorCode error;

        @Override
        public void onSuccess(T t) {
            data = t;
            latch.countDown();
        }

        @Override
        public void onSuccess() {
            latch.countDown();
        }

        @Override
        public void onFailed(RTCErrorCode errorCode) {
            error = errorCode;
            latch.countDown();
        }

        Result<T> await() throws InterruptedException {
            assertTrue("no callback", latch.await(WAIT, TimeUnit.SECONDS));
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        if (mediaServer == null) {
            mediaServer = new MediaServer();
            mediaServer.start();
        }
        System.setProperty("rtc.mediaserver.url", mediaServer.getUrl());
        IMServer.reset();
        RongCoreClient.init(context, "testAppKey");
        RCRTCEngine.getInstance();
        final CountDownLatch latch = new CountDownLatch(1);
        RongCoreClient.getInstance().connect("u1", new IRongCoreCallback.ConnectCallback() {
            @Override
            public void onSuccess(String id) {
                latch.countDown();
            }

            @Override
            public void onError(IRongCoreEnum.CoreErrorCode e) {
            }
        });
        assertTrue(latch.await(WAIT, TimeUnit.SECONDS));
        assertEquals(RTCErrorCode.OK, RCRTCEngine.getInstance().init(context, RCRTCConfig.Builder.create().build()));
        RCRTCEngine.getInstance().setMediaServerUrl(mediaServer.getUrl());
    }

    @After
    public void tearDown() throws Exception {
        RCRTCEngine.getInstance().unInit();
        RongCoreClient.getInstance().logout();
        RTCEngineRoomTest.awaitSignedOut();
    }

    private RCRTCRoom join(String roomId) throws InterruptedException {
        Result<RCRTCRoom> result = new Result<>();
        RCRTCEngine.getInstance().joinRoom(roomId, RCRTCRoomConfig.Builder.create().build(), result);
        assertNull(result.await().error);
        return result.data;
    }

    /** A user without a client here publishes audio and video under the default tag. */
    private void remotePublish(String roomId, String userId) throws Exception {
        IMServer.join(roomId, userId);
        JSONArray uris = new JSONArray(mediaServer.publish(roomId, userId, "RongCloudRTC", true, true));
        for (int i = 0; i < uris.length(); i++) {
            JSONObject uri = uris.getJSONObject(i);
            IMServer.publish(roomId, userId, "RongCloudRTC", uri.getInt("mediaType"), uri.getString("uri"));
        }
    }

    private static int publishedCount(String roomId, String userId) throws Exception {
        String uris = IMServer.getUserData(roomId, userId).get("uris");
        return uris == null ? 0 : new JSONArray(uris).length();
    }

    @Test
    public void publishAndUnpublishDefaultStreams() throws Exception {
        RCRTCRoom room = join("pub1");
        Result<Object> published = new Result<>();
        room.getLocalUser().publishDefaultStreams(published);
        assertNull(published.await().error);
        assertEquals(2, publishedCount("pub1", "u1"));
        JSONArray uris = new JSONArray(IMServer.getUserData("pub1", "u1").get("uris"));
        assertTrue(uris.getJSONObject(0).getString("uri").length() > 0);

        Result<Object> unpublished = new Result<>();
        room.getLocalUser().unpublishDefaultStreams(unpublished);
        assertNull(unpublished.await().error);
        assertEquals(0, publishedCount("pub1", "u1"));
    }

    @Test
    public void subscribeRemoteStreamsDeliversTracks() throws Exception {
        remotePublish("sub1", "u2");
        RCRTCRoom room = join("sub1");
        RCRTCRemoteUser remote = room.getRemoteUser("u2");
        assertNotNull(remote);
        List<RCRTCInputStream> streams = remote.getStreams();
        assertEquals(2, streams.size());
        Result<List<RCRTCInputStream>> subscribed = new Result<>();
        room.getLocalUser().subscribeStreams(streams, (IRCRTCResultDataCallback<List<RCRTCInputStream>>) subscribed);
        assertNull(subscribed.await().error);
        assertEquals(2, subscribed.data.size());
        long end = System.currentTimeMillis() + WAIT * 1000;
        while ((streams.get(0).getTrack() == null || streams.get(1).getTrack() == null) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertNotNull(streams.get(0).getTrack());
        assertNotNull(streams.get(1).getTrack());

        Result<Object> unsubscribed = new Result<>();
        room.getLocalUser().unsubscribeStreams(streams, unsubscribed);
        assertNull(unsubscribed.await().error);
    }

    @Test
    public void liveHostPublishGivesLiveInfo() throws Exception {
        Result<RCRTCRoom> joined = new Result<>();
        RCRTCEngine.getInstance().joinRoom("live1", RCRTCRoomConfig.Builder.create()
                .setRoomType(RCRTCRoomType.LIVE_AUDIO_VIDEO).setLiveRole(RCRTCLiveRole.BROADCASTER).build(), joined);
        assertNull(joined.await().error);
        Result<RCRTCLiveInfo> live = new Result<>();
        joined.data.getLocalUser().publishDefaultLiveStreams(live);
        assertNull(live.await().error);
        assertEquals("live1", live.data.getRoomId());
        assertTrue(live.data.getLiveUrl().length() > 0);
        assertEquals(2, publishedCount("live1", "u1"));
    }

    @Test
    public void subscribeLiveStreamByUrlDeliversStreams() throws Exception {
        mediaServer.publish("live2", "u2", "RongCloudRTC", true, true);
        final CountDownLatch done = new CountDownLatch(3);
        final List<Object> received = new java.util.concurrent.CopyOnWriteArrayList<>();
        RCRTCLiveCallback callback = new RCRTCLiveCallback() {
            @Override
            public void onSuccess() {
                done.countDown();
            }

            @Override
            public void onVideoStreamReceived(RCRTCVideoInputStream videoStream) {
                received.add(videoStream);
                done.countDown();
            }

            @Override
            public void onAudioStreamReceived(RCRTCAudioInputStream audioStream) {
                received.add(audioStream);
                done.countDown();
            }

            @Override
            public void onFailed(RTCErrorCode errorCode) {
                received.add(errorCode);
            }
        };
        String liveUrl = mediaServer.getUrl() + "/live/live2";
        RCRTCEngine.getInstance().subscribeLiveStream(liveUrl, RCRTCAVStreamType.AUDIO_VIDEO, callback);
        assertTrue(String.valueOf(received), done.await(WAIT, TimeUnit.SECONDS));
        assertEquals(2, received.size());
        Result<Object> unsubscribed = new Result<>();
        RCRTCEngine.getInstance().unsubscribeLiveStream(liveUrl, unsubscribed);
        assertNull(unsubscribed.await().error);
    }

    @Test
    public void statusReportsArriveWhileInRoom() throws Exception {
        remotePublish("rep1", "u2");
        RCRTCRoom room = join("rep1");
        Result<Object> published = new Result<>();
        room.getLocalUser().publishDefaultStreams(published);
        assertNull(published.await().error);
        Result<List<RCRTCInputStream>> subscribed = new Result<>();
        room.getLocalUser().subscribeStreams(room.getRemoteUser("u2").getStreams(),
                (IRCRTCResultDataCallback<List<RCRTCInputStream>>) subscribed);
        assertNull(subscribed.await().error);
        final BlockingQueue<StatusReport> reports = new LinkedBlockingQueue<>();
        RCRTCEngine.getInstance().registerStatusReportListener(new IRCRTCStatusReportListener() {
            @Override
            public void onConnectionStats(StatusReport statusReport) {
                reports.add(statusReport);
            }
        });
        StatusReport report = null;
        for (int i = 0; i < 100 && report == null; i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            report = reports.poll(50, TimeUnit.MILLISECONDS);
        }
        assertNotNull(report);
        RCRTCEngine.getInstance().unregisterStatusReportListener();
    }

    @Test
    public void emptyStreamListIsRefused() throws Exception {
        RCRTCRoom room = join("pub2");
        Result<Object> result = new Result<>();
        room.getLocalUser().publishStreams(new ArrayList<RCRTCOutputStream>(), result);
        assertEquals(RTCErrorCode.RongRTCCodeParameterError, result.await().error);
    }

    @Test
    public void publishingOutsideARoomIsRefused() throws Exception {
        List<RCRTCOutputStream> streams = new ArrayList<>();
        streams.add(RCRTCEngine.getInstance().getDefaultAudioStream());
        Result<Object> result = new Result<>();
        ((RTCEngineImpl) RCRTCEngine.getInstance()).publishStreams(streams, result);
        assertEquals(RTCErrorCode.ILLEGALSTATE, result.await().error);
    }
}
