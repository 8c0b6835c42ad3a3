/*
 * Tests publishing and subscribing streams on an engine connected as user u1. It covers default,
 * camera, custom, screen-share and file streams, subscriptions to users who publish without a
 * client, live rooms and CDN settings, status reports and the probe test. The first setUp starts a
 * MediaServer and keeps it in a static field for every test in the class. Remote users are set up
 * directly on the media server and IMServer: remotePublish announces their uris, and rawExchange
 * sends a hand-written SDP offer. Results are read back from IMServer user data through
 * publishedCount and uriOf. Waits either poll with a deadline or idle the Robolectric main looper,
 * so that callbacks posted there can run.
 */
package cn.rongcloud.rtc.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.MediaFormat;

import cn.rongcloud.rtc.api.RCRTCEngine;
import cn.rongcloud.rtc.api.RCRTCRemoteUser;
import cn.rongcloud.rtc.api.RCRTCRoom;
import cn.rongcloud.rtc.api.RCRTCRoomConfig;
import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCStatusReportListener;
import cn.rongcloud.rtc.api.callback.RCRTCLiveCallback;
import cn.rongcloud.rtc.api.probe.IRCRTCProbeTestListener;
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
import cn.rongcloud.rtc.center.RCRoomImpl;
import cn.rongcloud.rtc.api.RCRTCMixConfig;
import cn.rongcloud.rtc.api.callback.IRCRTCVideoInputFrameListener;
import cn.rongcloud.rtc.api.callback.IRCRTCVideoOutputFrameListener;
import cn.rongcloud.rtc.api.callback.IRCRTCVideoSource;
import cn.rongcloud.rtc.api.stream.RCRTCCameraOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCFileVideoOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoStreamConfig;
import cn.rongcloud.rtc.api.stream.RCRTCVideoView;
import cn.rongcloud.rtc.base.RCRTCParamsType;
import cn.rongcloud.rtc.base.RCRTCRemoteVideoFrame;
import cn.rongcloud.rtc.base.RCRTCStreamType;
import cn.rongcloud.rtc.base.RCRTCVideoFrame;
import cn.rongcloud.rtc.core.CameraVideoCapturer;
import cn.rongcloud.rtc.core.RendererCommon;
import cn.rongcloud.rtc.engine.EngineTestSupport.Result;
import cn.rongcloud.rtc.engine.EngineTestSupport.RoomListener;
import cn.rongcloud.rtc.proxy.message.ModifyResourceMessage;

import io.rong.imlib.IMServer;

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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

/**
 * Local streams (camera, custom, file, screen share) published, a server-side user's streams
 * subscribed (tiny/normal, frames), live info and mute, against the IM and media server stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class RTCEnginePubSubTest {
    /**
     * Seconds used for every deadline and latch wait in this class.
     */
    private static final long WAIT = 10;
    private Context context;
    /**
     * Shared by all tests and started only once, by the first setUp.
     */
    private static MediaServer mediaServer;

    @Before
    public void setUp() throws Exception {
        if (mediaServer == null) {
            mediaServer = new MediaServer();
            mediaServer.start();
        }
        context = EngineTestSupport.start(mediaServer.getUrl());
        // Obtains the engine singleton before the connection is set up. The returned value is not
        // kept.
        RCRTCEngine.getInstance();
        EngineTestSupport.initConnected(context, "u1");
        RCRTCEngine.getInstance().setMediaServerUrl(mediaServer.getUrl());
    }

    @After
    public void tearDown() throws Exception {
        EngineTestSupport.tearDown();
    }

    private RCRTCRoom join(String roomId) throws InterruptedException {
        // Joins with a default room config and asserts no error before returning the room.
        Result<RCRTCRoom> result = new Result<>();
        RCRTCEngine.getInstance().joinRoom(roomId, RCRTCRoomConfig.Builder.create().build(), result);
        assertNull(result.await().error);
        return result.data;
    }

    /** A user without a client here publishes audio and video under the default tag. */
    private void remotePublish(String roomId, String userId) throws Exception {
        IMServer.join(roomId, userId);
        // The server returns a JSON array of uris, each with mediaType and uri. Each one is
        // announced through IMServer, so u1 sees the streams when it joins.
        JSONArray uris = new JSONArray(mediaServer.publish(roomId, userId, "RongCloudRTC", true, true));
        for (int i = 0; i < uris.length(); i++) {
            JSONObject uri = uris.getJSONObject(i);
            IMServer.publish(roomId, userId, "RongCloudRTC", uri.getInt("mediaType"), uri.getString("uri"));
        }
    }

    private static int publishedCount(String roomId, String userId) throws Exception {
        // The "uris" entry in IMServer user data is a JSON array. When the entry is missing, the
        // count is 0.
        String uris = IMServer.getUserData(roomId, userId).get("uris");
        return uris == null ? 0 : new JSONArray(uris).length();
    }

    @Test
    public void publishAndUnpublishDefaultStreams() throws Exception {
        RCRTCRoom room = join("pub1");
        Result<Object> published = new Result<>();
        room.getLocalUser().publishDefaultStreams(published);
        assertNull(published.await().error);
        // Two uris for the default streams. The first one must carry a non-empty uri string.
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
        // u2 publishes before u1 joins, so the two remote streams are already listed at join.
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
        // Subscription success does not mean tracks are set. The loop polls every 50 ms for up to
        // WAIT seconds until both streams have one.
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
    public void subAndUnsubscribeSwapsStreamsInOneExchange() throws Exception {
        remotePublish("sub2", "u2");
        RCRTCRoom room = join("sub2");
        RCRTCInputStream audio = null;
        RCRTCInputStream video = null;
        // The remote streams are split by type: the video-input stream goes to video and the other
        // to audio.
        for (RCRTCInputStream stream : room.getRemoteUser("u2").getStreams()) {
            if (stream instanceof RCRTCVideoInputStream) {
                video = stream;
            } else {
                audio = stream;
            }
        }
        Result<Object> subscribed = new Result<>();
        room.getLocalUser().subscribeStreams(java.util.Collections.singletonList(audio), (IRCRTCResultCallback) subscribed);
        assertNull(subscribed.await().error);
        Result<Object> swapped = new Result<>();
        // In one call, video is subscribed and audio unsubscribed. Afterwards only video must
        // remain subscribed, with the track id checked below.
        room.getLocalUser().subAndUnsubscribeStreams(java.util.Collections.singletonList(video),
                java.util.Collections.singletonList(audio), swapped);
        assertNull(swapped.await().error);
        awaitTrack(video, "u2_RongCloudRTC_video");
        assertEquals(java.util.Collections.singletonList(video), ((RCRoomImpl) room).getAllSubscribedStreams());
    }

    @Test
    public void liveHostPublishGivesLiveInfo() throws Exception {
        Result<RCRTCRoom> joined = new Result<>();
        // A live audio-video room joined as broadcaster, which publishDefaultLiveStreams needs
        // here.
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
        // Published only at the media server, with nothing in IMServer. The stream is reached
        // through its live URL below.
        mediaServer.publish("live2", "u2", "RongCloudRTC", true, true);
        // Three countdowns are expected: onSuccess, one video stream and one audio stream.
        // onFailed does not count down, so a failure shows up as a timeout, with the error code in
        // the message.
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
        // Exactly the two streams, so no error code was added as well.
        assertEquals(2, received.size());
        Result<Object> unsubscribed = new Result<>();
        RCRTCEngine.getInstance().unsubscribeLiveStream(liveUrl, unsubscribed);
        assertNull(unsubscribed.await().error);
    }

    @Test
    public void unknownLiveUrlReportsTheServersError() throws Exception {
        Result<Object> failed = new Result<>();
        RCRTCEngine.getInstance().subscribeLiveStream(mediaServer.getUrl() + "/live/none", RCRTCAVStreamType.AUDIO_VIDEO,
                liveOutcome(failed));
        // A live URL the server does not know gives LIVEURLNOTINCURRENTROOM.
        assertEquals(RTCErrorCode.LIVEURLNOTINCURRENTROOM, failed.await().error);
    }

    @Test
    public void liveStreamWithoutUrlFailsAndLeavesJoinsOpen() throws Exception {
        Result<Object> failed = new Result<>();
        // An empty URL is refused with a parameter error. The join that follows must still
        // succeed.
        RCRTCEngine.getInstance().subscribeLiveStream("", RCRTCAVStreamType.AUDIO_VIDEO, liveOutcome(failed));
        assertEquals(RTCErrorCode.RongRTCCodeParameterError, failed.await().error);
        join("live4");
    }

    /** A live callback that hands only the outcome of the subscription to result. */
    private static RCRTCLiveCallback liveOutcome(final Result<Object> result) {
        return new RCRTCLiveCallback() {
            @Override
            public void onSuccess() {
                result.onSuccess();
            }

            @Override
            public void onVideoStreamReceived(RCRTCVideoInputStream videoStream) {
            }

            @Override
            public void onAudioStreamReceived(RCRTCAudioInputStream audioStream) {
            }

            @Override
            public void onFailed(RTCErrorCode errorCode) {
                result.onFailed(errorCode);
            }
        };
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
        // Registered after publish and subscribe, so reports cover an active connection.
        RCRTCEngine.getInstance().registerStatusReportListener(new IRCRTCStatusReportListener() {
            @Override
            public void onConnectionStats(StatusReport statusReport) {
                reports.add(statusReport);
            }
        });
        StatusReport report = null;
        // Up to 100 rounds, each advancing the main looper by 500 ms and then polling for 50 ms,
        // until one report arrives.
        for (int i = 0; i < 100 && report == null; i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            report = reports.poll(50, TimeUnit.MILLISECONDS);
        }
        assertNotNull(report);
        RCRTCEngine.getInstance().unregisterStatusReportListener();
    }

    /** The next probe event (a StatusReport, "finished" or the failure's code), idling the clock meanwhile. */
    private static Object nextProbeEvent(BlockingQueue<Object> events, boolean skipStats) throws InterruptedException {
        // Up to 100 rounds of 500 ms looper time plus a 50 ms poll. With skipStats, StatusReports
        // are dropped so the caller gets "finished" or an error code. Returns null when nothing
        // fits.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            Object event = events.poll(50, TimeUnit.MILLISECONDS);
            if (event != null && !(skipStats && event instanceof StatusReport)) {
                return event;
            }
        }
        return null;
    }

    @Test
    public void probeTestReportsStatsUntilStoppedOnlyOutsideARoom() throws Exception {
        final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
        RCRTCEngine.getInstance().setRTCProbeTestListener(new IRCRTCProbeTestListener() {
            @Override
            public void onProbeStats(StatusReport report) {
                events.add(report);
            }

            @Override
            public void onProbeFinished() {
                events.add("finished");
            }

            @Override
            public void onProbeFailed(RTCErrorCode errorCode) {
                events.add(errorCode);
            }
        });
        // Stopping before any probe has started must fail.
        Result<Object> stopNone = new Result<>();
        RCRTCEngine.getInstance().stopRTCProbeTest(stopNone);
        assertNotNull(stopNone.await().error);
        Result<Object> started = new Result<>();
        RCRTCEngine.getInstance().startRTCProbeTest(started);
        assertNull(started.await().error);
        // A second start while one is running must fail.
        Result<Object> again = new Result<>();
        RCRTCEngine.getInstance().startRTCProbeTest(again);
        assertNotNull(again.await().error);
        for (int i = 0; i < 2; i++) {
            // The first two events must both be StatusReports with exactly one audio-send entry. A
            // different event type fails on the cast.
            StatusReport report = (StatusReport) nextProbeEvent(events, false);
            assertEquals(1, report.statusAudioSends.size());
        }
        Result<Object> stopped = new Result<>();
        RCRTCEngine.getInstance().stopRTCProbeTest(stopped);
        assertNull(stopped.await().error);
        assertEquals("finished", nextProbeEvent(events, true));

        // An unreachable address: the start call itself still succeeds, and the failure arrives
        // later as an RTCErrorCode event.
        RCRTCEngine.getInstance().setMediaServerUrl("http://127.0.0.1:9");
        Result<Object> dead = new Result<>();
        RCRTCEngine.getInstance().startRTCProbeTest(dead);
        assertNull(dead.await().error);
        assertTrue(nextProbeEvent(events, true) instanceof RTCErrorCode);

        RCRTCEngine.getInstance().setMediaServerUrl(mediaServer.getUrl());
        join("probe1");
        Result<Object> inRoom = new Result<>();
        RCRTCEngine.getInstance().startRTCProbeTest(inRoom);
        // Inside a room the probe is refused with ILLEGALSTATE. The server URL was restored first,
        // so the join can succeed.
        assertEquals(RTCErrorCode.ILLEGALSTATE, inRoom.await().error);
    }

    @Test
    public void emptyStreamListIsRefused() throws Exception {
        RCRTCRoom room = join("pub2");
        Result<Object> result = new Result<>();
        // An empty list is refused with a parameter error.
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

    private static RCRTCCameraOutputStream startCamera() throws InterruptedException {
        Result<Boolean> started = new Result<>();
        RCRTCEngine.getInstance().getDefaultVideoStream().startCamera(started);
        assertNull(started.await().error);
        return RCRTCEngine.getInstance().getDefaultVideoStream();
    }

    /**
     * Finds the uri published by userId with this mediaType and tag in IMServer user data. Returns
     * null when none matches.
     */
    private static String uriOf(String roomId, String userId, int mediaType, String tag) throws Exception {
        JSONArray uris = new JSONArray(IMServer.getUserData(roomId, userId).get("uris"));
        for (int i = 0; i < uris.length(); i++) {
            JSONObject uri = uris.getJSONObject(i);
            if (uri.getInt("mediaType") == mediaType && uri.getString("tag").equals(tag)) {
                return uri.getString("uri");
            }
        }
        return null;
    }

    /** A client-less user's own offer to the media server; returns the answer's SDP. */
    private static String rawExchange(String roomId, String userId, String offer, JSONArray subscribeList) throws Exception {
        // Posts an offer to the media server's /exchange endpoint as userId. Room, user and token
        // go in headers; the offer and subscribe list go in a JSON body.
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(mediaServer.getUrl() + "/exchange").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("RoomId", roomId);
        connection.setRequestProperty("UserId", userId);
        connection.setRequestProperty("Token", "token");
        JSONObject body = new JSONObject().put("sdp", new JSONObject().put("type", "offer").put("sdp", offer))
                .put("subscribeList", subscribeList);
        connection.getOutputStream().write(body.toString().getBytes("UTF-8"));
        // The "\\A" delimiter makes next() return the whole response body as one token.
        JSONObject answer = new JSONObject(new java.util.Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        // 10000 is the result code the test accepts as success.
        assertEquals(10000, answer.getInt("resultCode"));
        // Any streams the offer published are announced through IMServer under their tag and
        // mediaType, so joined clients learn of them.
        if (answer.has("publishList")) {
            JSONArray list = answer.getJSONArray("publishList");
            for (int i = 0; i < list.length(); i++) {
                JSONObject uri = list.getJSONObject(i);
                IMServer.publish(roomId, userId, uri.getString("tag"), uri.getInt("mediaType"), uri.getString("uri"));
            }
        }
        return answer.getJSONObject("sdp").getString("sdp");
    }

    private static String msidTrack(String sdp, String streamId) {
        // Splitting on "\r?\n" handles both line endings.
        for (String line : sdp.split("\r?\n")) {
            // The space after streamId keeps "u1_RongCloudRTC" from matching
            // "u1_RongCloudRTC_tiny". The text after the first space is the track id: "a=msid:s
            // t1" gives "t1".
            if (line.startsWith("a=msid:" + streamId + " ")) {
                return line.substring(line.indexOf(' ') + 1).trim();
            }
        }
        return null;
    }

    private static void awaitTrack(RCRTCInputStream stream, String trackId) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT * 1000;
        // Waits in 20 ms steps, up to WAIT seconds, for the stream's track id to become trackId. A
        // track with another id keeps it waiting.
        while ((stream.getTrack() == null || !trackId.equals(stream.getTrack().id())) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertNotNull(stream.getTrack());
        assertEquals(trackId, stream.getTrack().id());
    }

    @Test
    public void publishedCameraCarriesATinyLayer() throws Exception {
        join("tiny1");
        startCamera();
        Result<Object> published = new Result<>();
        RCRTCEngine.getInstance().getRoom().getLocalUser().publishDefaultStreams(published);
        assertNull(published.await().error);
        assertEquals(2, publishedCount("tiny1", "u1"));
        // In this class, mediaType 1 marks the video entry.
        String video = uriOf("tiny1", "u1", 1, "RongCloudRTC");
        // A minimal offer with a single video m-line, enough for the server to answer.
        String offer = "v=0\r\nm=video 9 UDP/TLS/RTP/SAVPF 96\r\n";
        // Two subscriptions to the same video uri, with simulcast 1 and simulcast 2. The u1 track
        // named in the two answers must differ.
        String normal = msidTrack(rawExchange("tiny1", "u2", offer,
                new JSONArray().put(new JSONObject().put("uri", video).put("simulcast", 1))), "u1_RongCloudRTC");
        String tiny = msidTrack(rawExchange("tiny1", "u2", offer,
                new JSONArray().put(new JSONObject().put("uri", video).put("simulcast", 2))), "u1_RongCloudRTC");
        assertNotNull(normal);
        assertNotNull(tiny);
        assertTrue(normal + " / " + tiny, !normal.equals(tiny));
    }

    @Test
    public void switchStreamChangesTheReceivedLayer() throws Exception {
        IMServer.join("tiny2", "u2");
        // u2 publishes through a raw offer with two msid lines, one under u2_RongCloudRTC and one
        // under u2_RongCloudRTC_tiny. The room must still list one stream for u2.
        rawExchange("tiny2", "u2", "v=0\r\nm=video 9 UDP/TLS/RTP/SAVPF 96\r\na=msid:u2_RongCloudRTC u2big\r\n"
                + "a=msid:u2_RongCloudRTC_tiny u2small\r\n", new JSONArray());
        RCRTCRoom room = join("tiny2");
        RCRTCRemoteUser remote = room.getRemoteUser("u2");
        assertEquals(1, remote.getStreams().size());
        RCRTCInputStream video = remote.getStreams().get(0);
        Result<Object> subscribed = new Result<>();
        room.getLocalUser().subscribeStreams(remote.getStreams(), (IRCRTCResultCallback) subscribed);
        assertNull(subscribed.await().error);
        Result<Object> toNormal = new Result<>();
        remote.switchToNormalStream(toNormal);
        assertNull(toNormal.await().error);
        // After switching to normal the track must be u2big; after switching to tiny it must be
        // u2small.
        awaitTrack(video, "u2big");
        Result<Object> toTiny = new Result<>();
        remote.switchToTinyStream(toTiny);
        assertNull(toTiny.await().error);
        assertEquals(RCRTCStreamType.TINY, ((RCRTCVideoInputStream) video).getStreamType());
        awaitTrack(video, "u2small");
    }

    @Test
    public void stoppingThePublishedCameraTellsTheRoom() throws Exception {
        // u2 is in the room so it receives the ModifyResourceMessage that stopping the camera must
        // send.
        IMServer.join("mute1", "u2");
        join("mute1");
        startCamera();
        Result<Object> published = new Result<>();
        RCRTCEngine.getInstance().getRoom().getLocalUser().publishDefaultStreams(published);
        assertNull(published.await().error);
        RCRTCEngine.getInstance().getDefaultVideoStream().stopCamera();
        ModifyResourceMessage modified = null;
        // Scans u2's received messages every 20 ms, for up to 200 rounds (about four seconds).
        for (int i = 0; i < 200 && modified == null; i++) {
            for (io.rong.imlib.model.Message message : IMServer.getReceivedMessages("u2")) {
                if (message.getContent() instanceof ModifyResourceMessage) {
                    modified = (ModifyResourceMessage) message.getContent();
                }
            }
            Thread.sleep(20);
        }
        assertNotNull(modified);
        JSONArray uris = new JSONArray(IMServer.getUserData("mute1", "u1").get("uris"));
        for (int i = 0; i < uris.length(); i++) {
            // After the camera stops, each video entry (mediaType 1) must have state 0 and every
            // other entry state 1.
            assertEquals(uris.getJSONObject(i).getInt("mediaType") == 1 ? 0 : 1, uris.getJSONObject(i).getInt("state"));
        }
    }

    @Test
    public void mutingALocalStreamDisablesItsTrack() throws Exception {
        join("mute2");
        startCamera();
        RCRTCCameraOutputStream camera = RCRTCEngine.getInstance().getDefaultVideoStream();
        Result<Object> published = new Result<>();
        RCRTCEngine.getInstance().getRoom().getLocalUser().publishDefaultStreams(published);
        assertNull(published.await().error);
        camera.mute(true);
        assertTrue(camera.isMute());
        // Muting must disable the track; unmuting enables it again.
        assertTrue(!camera.getTrack().enabled());
        camera.mute(false);
        assertTrue(camera.getTrack().enabled());
    }

    /** A view whose renderer events also count the first frame rendered. */
    private RCRTCVideoView countingView(final CountDownLatch firstFrame) {
        return new RCRTCVideoView(context) {
            @Override
            public void init(cn.rongcloud.rtc.core.EglBase.Context shared, final RendererCommon.RendererEvents events, String tag) {
                // The renderer's own events are wrapped. onFirstFrameRendered is passed on and
                // also counts down the latch. The other two events are not passed on.
                super.init(shared, new RendererCommon.RendererEvents() {
                    @Override
                    public void onFirstFrameRendered() {
                        events.onFirstFrameRendered();
                        firstFrame.countDown();
                    }

                    @Override
                    public void onFrameResolutionChanged(int w, int h, int rotation) {
                    }

                    @Override
                    public void onCreateEglFailed(Exception e) {
                    }
                }, tag);
            }
        };
    }

    private static void awaitOnMainLooper(CountDownLatch latch) throws InterruptedException {
        // Up to 200 rounds, each advancing the main looper by 50 ms and waiting 20 ms, because
        // rendering callbacks run on the main looper.
        for (int i = 0; i < 200 && latch.getCount() > 0; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            latch.await(20, TimeUnit.MILLISECONDS);
        }
        assertEquals(0, latch.getCount());
    }

    @Test
    public void customAndScreenShareStreamsArePublishedUnderTheirTags() throws Exception {
        RCRTCRoom room = join("custom1");
        RCRTCVideoOutputStream custom = RCRTCEngine.getInstance().createVideoStream("screen2",
                RCRTCVideoStreamConfig.Builder.create().build());
        assertNotNull(custom);
        // One-element arrays let the anonymous source hand its state back to the test.
        final boolean[] started = new boolean[1];
        final IRCRTCVideoSource.IRCVideoConsumer[] consumer = new IRCRTCVideoSource.IRCVideoConsumer[1];
        custom.setSource(new IRCRTCVideoSource() {
            @Override
            public void onInit(IRCVideoConsumer videoConsumer) {
                consumer[0] = videoConsumer;
            }

            @Override
            public void onStart() {
                started[0] = true;
            }

            @Override
            public void onStop() {
                started[0] = false;
            }

            @Override
            public void onDispose() {
            }
        });
        CountDownLatch firstFrame = new CountDownLatch(1);
        custom.setVideoView(countingView(firstFrame));
        List<RCRTCOutputStream> streams = new ArrayList<>();
        streams.add(custom);
        streams.add(RCRTCEngine.getInstance().getScreenShareVideoStream());
        Result<Object> published = new Result<>();
        room.getLocalUser().publishStreams(streams, published);
        assertNull(published.await().error);
        assertNotNull(uriOf("custom1", "u1", 1, "screen2"));
        assertNotNull(uriOf("custom1", "u1", 1, "RongCloudScreenShare"));
        // The local user's streams must equal the published list in the same order.
        assertEquals(streams, room.getLocalUser().getStreams());
        // Publishing must have called onStart on the custom source.
        assertTrue(started[0]);
        for (int i = 0; i < 200 && firstFrame.getCount() > 0; i++) {
            // A 16x16 YUV 4:2:0 frame is 16 * 16 * 3 / 2 = 384 bytes: 256 luma plus 128 chroma.
            // Frames are written until the view renders one.
            consumer[0].writeYuvData(new byte[16 * 16 * 3 / 2], 16, 16, 0);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            firstFrame.await(20, TimeUnit.MILLISECONDS);
        }
        assertEquals(0, firstFrame.getCount());
        Result<Object> unpublished = new Result<>();
        room.getLocalUser().unpublishStream(custom, unpublished);
        assertNull(unpublished.await().error);
        assertNull(uriOf("custom1", "u1", 1, "screen2"));
        // After the custom stream is unpublished, only the screen-share stream remains.
        assertEquals(streams.subList(1, 2), room.getLocalUser().getStreams());
    }

    @Test
    public void remoteVideoFramesReachViewListenerAndRoom() throws Exception {
        remotePublish("frame1", "u2");
        RCRTCRoom room = join("frame1");
        final CountDownLatch roomFirstFrame = new CountDownLatch(1);
        room.registerRoomListener(new RoomListener() {
            @Override
            public void onFirstRemoteVideoFrame(String userId, String tag) {
                if ("u2".equals(userId)) {
                    roomFirstFrame.countDown();
                }
            }
        });
        RCRTCVideoInputStream video = null;
        for (RCRTCInputStream stream : room.getRemoteUser("u2").getStreams()) {
            if (stream instanceof RCRTCVideoInputStream) {
                video = (RCRTCVideoInputStream) stream;
            }
        }
        final CountDownLatch frames = new CountDownLatch(1);
        // The frame listener and view are set before subscribing, so the first frames are not
        // missed.
        video.setVideoFrameListener(new IRCRTCVideoInputFrameListener() {
            @Override
            public void onFrame(RCRTCRemoteVideoFrame frame) {
                frames.countDown();
            }
        });
        CountDownLatch firstFrame = new CountDownLatch(1);
        video.setVideoView(countingView(firstFrame));
        Result<Object> subscribed = new Result<>();
        room.getLocalUser().subscribeStreams(room.getRemoteUser("u2").getStreams(), (IRCRTCResultCallback) subscribed);
        assertNull(subscribed.await().error);
        awaitOnMainLooper(firstFrame);
        awaitOnMainLooper(roomFirstFrame);
        assertTrue(frames.await(WAIT, TimeUnit.SECONDS));
    }

    @Test
    public void streamTagsWithOtherCharactersAreRefused() throws Exception {
        join("custom2");
        RCRTCVideoStreamConfig config = RCRTCVideoStreamConfig.Builder.create().build();
        // Both are refused: a tag containing an underscore, and the default tag "RongCloudRTC".
        assertNull(RCRTCEngine.getInstance().createVideoStream("my_tag", config));
        assertNull(RCRTCEngine.getInstance().createVideoStream("RongCloudRTC", config));
    }

    @Test
    public void fileVideoStreamSendsTheFilesFrames() throws Exception {
        RCRTCRoom room = join("file1");
        java.io.File file = new java.io.File(context.getCacheDir(), "clip.mp4");
        // The file on disk is empty. Its content comes from the track registered for the path
        // below.
        new java.io.FileOutputStream(file).close();
        // Robolectric's extractor and codec: a raw video track of five 4x4 frames, decoded as is.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getAbsolutePath()),
                MediaFormat.createVideoFormat("video/raw", 4, 4), new byte[24 * 5]);
        // 24 bytes per frame: a 4x4 4:2:0 frame is 16 + 8 bytes. That makes 120 bytes for the five
        // frames, and one frame per decoder buffer, passed through unchanged.
        ShadowMediaCodec.addDecoder("video/raw", new ShadowMediaCodec.CodecConfig(24, 24, (in, out) -> out.put(in)));
        RCRTCFileVideoOutputStream stream = RCRTCEngine.getInstance().createFileVideoOutputStream(file.getAbsolutePath(),
                true, true, "file", RCRTCVideoStreamConfig.Builder.create().build());
        assertNotNull(stream);
        CountDownLatch firstFrame = new CountDownLatch(1);
        stream.setVideoView(countingView(firstFrame));
        Result<Object> published = new Result<>();
        room.getLocalUser().publishStream(stream, published);
        assertNull(published.await().error);
        assertNotNull(uriOf("file1", "u1", 1, "file"));
        awaitOnMainLooper(firstFrame);
        Result<Object> unpublished = new Result<>();
        room.getLocalUser().unpublishStream(stream, unpublished);
        assertNull(unpublished.await().error);
        // A path that does not exist yields no stream.
        assertNull(RCRTCEngine.getInstance().createFileVideoOutputStream(file.getAbsolutePath() + ".missing",
                false, true, "file", RCRTCVideoStreamConfig.Builder.create().build()));
    }

    @Test
    public void tinyConfigTakesAnFpsEqualToTheBigStreams() throws Exception {
        RCRTCCameraOutputStream camera = RCRTCEngine.getInstance().getDefaultVideoStream();
        camera.setVideoConfig(RCRTCVideoStreamConfig.Builder.create()
                .setVideoFps(RCRTCParamsType.RCRTCVideoFps.Fps_30).build());
        RCRTCVideoStreamConfig tiny = RCRTCVideoStreamConfig.Builder.create()
                .setVideoResolution(camera.getTinyVideoConfig().getVideoResolution())
                .setVideoFps(RCRTCParamsType.RCRTCVideoFps.Fps_30).build();
        // The tiny config keeps the current tiny resolution and asks for Fps_30, the same as the
        // big stream's. setTinyVideoConfig must accept it.
        assertTrue(camera.setTinyVideoConfig(tiny));
        assertEquals(RCRTCParamsType.RCRTCVideoFps.Fps_30, camera.getTinyVideoConfig().getVideoFps());
    }

    @Test
    public void cameraFramesReachListenerAndView() throws Exception {
        RCRTCCameraOutputStream camera = RCRTCEngine.getInstance().getDefaultVideoStream();
        camera.setVideoConfig(RCRTCVideoStreamConfig.Builder.create()
                .setVideoResolution(RCRTCParamsType.RCRTCVideoResolution.RESOLUTION_360_640).build());
        final CountDownLatch frames = new CountDownLatch(1);
        final int[] size = new int[2];
        camera.setVideoFrameListener(new IRCRTCVideoOutputFrameListener() {
            @Override
            public RCRTCVideoFrame processVideoFrame(RCRTCVideoFrame frame) {
                size[0] = frame.getWidth();
                size[1] = frame.getHeight();
                frames.countDown();
                return frame;
            }
        });
        CountDownLatch firstFrame = new CountDownLatch(1);
        camera.setVideoView(countingView(firstFrame));
        // The camera must start on the front side. The switch must then report front as false.
        assertTrue(startCamera().isFrontCamera());
        final Boolean[] switched = new Boolean[1];
        final CountDownLatch switchDone = new CountDownLatch(1);
        camera.switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
            @Override
            public void onCameraSwitchDone(boolean front) {
                switched[0] = front;
                switchDone.countDown();
            }

            @Override
            public void onCameraSwitchError(String error) {
                // An error also releases the wait but leaves switched null, so the check below
                // fails.
                switchDone.countDown();
            }
        });
        assertTrue(switchDone.await(WAIT, TimeUnit.SECONDS));
        assertEquals(Boolean.FALSE, switched[0]);
        assertTrue(frames.await(WAIT, TimeUnit.SECONDS));
        // Only the area is checked, so either orientation passes: 360 * 640 = 230400.
        assertEquals(360 * 640, size[0] * size[1]);
        awaitOnMainLooper(firstFrame);
        camera.stopCamera();
    }

    @Test
    public void liveInfoChangesCdnUrlsAndMix() throws Exception {
        Result<RCRTCRoom> joined = new Result<>();
        RCRTCEngine.getInstance().joinRoom("live3", RCRTCRoomConfig.Builder.create()
                .setRoomType(RCRTCRoomType.LIVE_AUDIO_VIDEO).setLiveRole(RCRTCLiveRole.BROADCASTER).build(), joined);
        assertNull(joined.await().error);
        Result<RCRTCLiveInfo> live = new Result<>();
        joined.data.getLocalUser().publishDefaultLiveStreams(live);
        assertNull(live.await().error);
        Result<String[]> added = new Result<>();
        live.data.addPublishStreamUrl("rtmp://cdn.test/live/a", added);
        assertNull(added.await().error);
        // After adding one CDN URL the returned list holds one entry. After removing it, the list
        // is empty.
        assertEquals(1, added.data.length);
        Result<String[]> removed = new Result<>();
        live.data.removePublishStreamUrl("rtmp://cdn.test/live/a", removed);
        assertNull(removed.await().error);
        assertEquals(0, removed.data.length);
        RCRTCMixConfig mix = new RCRTCMixConfig();
        // Mix config with u1, the publishing broadcaster, as host.
        mix.setHostUserId("u1");
        Result<Object> mixed = new Result<>();
        live.data.setMixConfig(mix, mixed);
        assertNull(mixed.await().error);
        Result<Object> inner = new Result<>();
        live.data.enableInnerCDN(true, inner);
        assertNull(inner.await().error);

        Result<Object> unpublished = new Result<>();
        joined.data.getLocalUser().unpublishDefaultLiveStreams(unpublished);
        assertNull(unpublished.await().error);
        // Unpublishing the live streams must leave no uris for u1.
        assertEquals(0, publishedCount("live3", "u1"));
    }
}
