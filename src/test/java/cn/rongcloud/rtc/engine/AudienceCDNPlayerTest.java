/*
 * Tests what an audience member of a live audio-video room sees and plays. setUp starts the engine
 * support with a fixed loopback media server URL. Tests that need a working media server start the
 * MediaServer field and pass its URL to setMediaServerUrl. tearDown unregisters the listener,
 * uninits, logs out, waits for the engine thread and stops both servers. The first two tests list
 * a CDN entry that points at a local WAV file, join as audience, subscribe the last live stream as
 * the CDN stream and expect an audio first frame. The third test drives publish, CDN and unpublish
 * changes through IMServer and MediaServer, and checks the room events recorded as strings.
 */
package cn.rongcloud.rtc.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.rongcloud.rtc.api.RCRTCConfig;
import cn.rongcloud.rtc.api.RCRTCEngine;
import cn.rongcloud.rtc.api.RCRTCRoom;
import cn.rongcloud.rtc.api.RCRTCRoomConfig;
import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.stream.RCRTCCDNInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.base.RCRTCLiveRole;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCParamsType;
import cn.rongcloud.rtc.base.RCRTCRoomType;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.engine.EngineTestSupport.Result;
import cn.rongcloud.rtc.engine.EngineTestSupport.RoomListener;
import cn.rongcloud.rtc.media.player.TestWav;
import cn.rongcloud.rtc.proxy.message.TotalContentResources;
import cn.rongcloud.rtc.proxy.message.messagebeans.CDNResourceInfo;
import cn.rongcloud.rtc.proxy.message.messagebeans.MediaResourceInfo;

import com.sun.net.httpserver.HttpServer;

import io.rong.imlib.IMServer;
import io.rong.imlib.RongCoreClient;
import mediaserver.MediaServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An audience member of a live room with a CDN address subscribes the CDN stream: the engine has
 * the player plug-in play that address, the subscription succeeds once the player is prepared,
 * and the player's first audio frame reaches the room listener.
 * As the live room changes, the audience hears of the media server's mix and the CDN stream.
 */
@RunWith(RobolectricTestRunner.class)
public class AudienceCDNPlayerTest {
    /**
     * Seconds each poll or callback wait allows.
     */
    private static final long WAIT = 10;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context context;
    /**
     * Started only by the third test, but stopped in every tearDown.
     */
    private final MediaServer mediaServer = new MediaServer();
    /**
     * HTTP server that timestamps each CDN request and answers 404; it stays null unless the third
     * test creates it.
     */
    private HttpServer cdnServer;

    /**
     * Keeps each first-frame report as a pair of stream and media type, so a test can check which
     * stream played which kind of media.
     */
    private static class FirstFrames extends RoomListener {
        final BlockingQueue<Object[]> frames = new LinkedBlockingQueue<>();

        @Override
        public void onReportFirstFrame(RCRTCInputStream stream, RCRTCMediaType mediaType) {
            // The blocking queue lets the test wait for the first report with a timeout.
            frames.add(new Object[]{stream, mediaType});
        }
    }

    @Before
    public void setUp() {
        context = EngineTestSupport.start("http://127.0.0.1:9");
        RCRTCEngine.getInstance();
    }

    /** Records the live and CDN events as "live:[uri...]", "unlive:[uri...]", "cdn:resolution/fps", "uncdn". */
    private static class LiveEvents extends RoomListener {
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();

        @Override
        public void onPublishLiveStreams(List<RCRTCInputStream> streams) {
            events.add("live:" + uris(streams));
        }

        @Override
        public void onUnpublishLiveStreams(List<RCRTCInputStream> streams) {
            events.add("unlive:" + uris(streams));
        }

        @Override
        public void onPublishCDNStream(RCRTCCDNInputStream stream) {
            // Records the stream's video settings; the 640x480, 24 fps entry in the third test
            // gives cdn:RESOLUTION_480_640/Fps_24.
            events.add("cdn:" + stream.getVideoResolution() + "/" + stream.getVideoFps());
        }

        @Override
        public void onUnpublishCDNStream(RCRTCCDNInputStream stream) {
            events.add("uncdn");
        }
    }

    @After
    public void tearDown() throws Exception {
        // Unregisters before unInit so no later engine event reaches this test's listener.
        // awaitEngine then lets the engine thread handle what unInit and logout posted before the
        // servers stop.
        RCRTCEngine.getInstance().unregisterEventListener();
        RCRTCEngine.getInstance().unInit();
        RongCoreClient.getInstance().logout();
        EngineTestSupport.awaitEngine();
        mediaServer.stop();
        if (cdnServer != null) {
            cdnServer.stop(0);
        }
    }

    private static List<String> uris(List<RCRTCInputStream> streams) {
        List<String> uris = new ArrayList<>();
        for (RCRTCInputStream stream : streams) {
            // A CDN stream is written as the literal cdn and any other stream by its URI, so
            // assertions name the CDN stream without knowing its address.
            uris.add(stream instanceof RCRTCCDNInputStream ? "cdn" : stream.getUri());
        }
        return uris;
    }

    @Test
    public void subscribingCDNStreamPlaysItsAddress() throws Exception {
        // Mono 8000 Hz WAV whose absolute path becomes the CDN url, so the player reads a local
        // file rather than a network address.
        File wav = TestWav.write(folder.newFile("live.wav"), 8000, 1, TestWav.pcm(8000, 1));
        IMServer.join("live9", "anchor");
        IMServer.publish("live9", "anchor", "RongCloudRTC", 1, "anchor_uri_video");
        // The CDN list is stored as room data: one entry with url, pull_safe false and a 640x480
        // size.
        IMServer.setRoomData("live9", "cdn_uris",
                "[{\"url\":\"" + wav.getAbsolutePath() + "\",\"pull_safe\":false,\"width\":640,\"height\":480}]");
        // The room data is in place before the viewer connects and joins, so the CDN stream is
        // already listed right after joining.
        EngineTestSupport.connect("viewer");
        assertEquals(RTCErrorCode.OK, RCRTCEngine.getInstance().init(context, RCRTCConfig.Builder.create().build()));
        Result<RCRTCRoom> joined = new Result<>();
        RCRTCEngine.getInstance().joinRoom("live9", RCRTCRoomConfig.Builder.create().setRoomType(RCRTCRoomType.LIVE_AUDIO_VIDEO)
                .setLiveRole(RCRTCLiveRole.AUDIENCE).build(), joined);
        // A null error means joinRoom called onSuccess; data then holds the room.
        assertNull(joined.await().error);
        RCRTCRoom room = joined.data;
        FirstFrames events = new FirstFrames();
        room.registerRoomListener(events);
        // Takes the last live stream as the CDN stream; if the last one is not a CDN stream, the
        // cast throws and the test fails.
        RCRTCCDNInputStream cdn = (RCRTCCDNInputStream) room.getLiveStreams().get(room.getLiveStreams().size() - 1);
        assertNotNull(cdn);

        Result<Object> subscribed = new Result<>();
        // The cast picks the no-data callback type; Result implements both callback types, so one
        // object serves either overload.
        room.getLocalUser().subscribeStreams(Collections.singletonList(cdn), (IRCRTCResultCallback) subscribed);
        assertNull(subscribed.await().error);
        Object[] frame = events.frames.poll(WAIT, TimeUnit.SECONDS);
        assertNotNull("the player played nothing", frame);
        // The report must name the same stream object the room returned.
        assertSame(cdn, frame[0]);
        // The WAV holds only audio, so the first frame must be AUDIO.
        assertEquals(RCRTCMediaType.AUDIO, frame[1]);
    }

    @Test
    public void cdnStreamChangesVideoConfigAndMutes() throws Exception {
        File wav = TestWav.write(folder.newFile("live.wav"), 8000, 1, TestWav.pcm(8000, 1));
        IMServer.join("live8", "anchor");
        IMServer.publish("live8", "anchor", "RongCloudRTC", 1, "anchor_uri_video");
        IMServer.setRoomData("live8", "cdn_uris",
                "[{\"url\":\"" + wav.getAbsolutePath() + "\",\"pull_safe\":false,\"width\":640,\"height\":480}]");
        EngineTestSupport.connect("viewer");
        assertEquals(RTCErrorCode.OK, RCRTCEngine.getInstance().init(context, RCRTCConfig.Builder.create().build()));
        Result<RCRTCRoom> joined = new Result<>();
        RCRTCEngine.getInstance().joinRoom("live8", RCRTCRoomConfig.Builder.create().setRoomType(RCRTCRoomType.LIVE_AUDIO_VIDEO)
                .setLiveRole(RCRTCLiveRole.AUDIENCE).build(), joined);
        assertNull(joined.await().error);
        FirstFrames events = new FirstFrames();
        joined.data.registerRoomListener(events);
        RCRTCCDNInputStream cdn = (RCRTCCDNInputStream) joined.data.getLiveStreams().get(joined.data.getLiveStreams().size() - 1);
        Result<Object> subscribed = new Result<>();
        joined.data.getLocalUser().subscribeStreams(Collections.singletonList(cdn), (IRCRTCResultCallback) subscribed);
        assertNull(subscribed.await().error);
        assertNotNull(events.frames.poll(WAIT, TimeUnit.SECONDS));

        Result<Object> configured = new Result<>();
        // Asks for 480x640 at 24 fps, waits for the callback and then reads the resolution back
        // from the stream.
        cdn.setVideoConfig(RCRTCParamsType.RCRTCVideoResolution.RESOLUTION_480_640, RCRTCParamsType.RCRTCVideoFps.Fps_24, configured);
        assertNull(configured.await().error);
        assertEquals(RCRTCParamsType.RCRTCVideoResolution.RESOLUTION_480_640, cdn.getVideoResolution());
        cdn.mute(true);
        assertTrue(cdn.isMute());
        // Clearing after the mute means any frame found next comes from unmuting.
        events.frames.clear();
        cdn.mute(false);
        assertNotNull("unmuting did not play again", events.frames.poll(WAIT, TimeUnit.SECONDS));
    }

    @Test
    public void audienceFollowsTheLiveRoom() throws Exception {
        final List<Long> gets = Collections.synchronizedList(new ArrayList<Long>());
        cdnServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Each GET is timestamped and refused with 404, so the player's attempts can be counted
        // and their spacing measured.
        cdnServer.createContext("/", exchange -> {
            gets.add(System.currentTimeMillis());
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        cdnServer.start();
        String cdnUrl = "http://127.0.0.1:" + cdnServer.getAddress().getPort() + "/live.flv";
        String mediaServerUrl = mediaServer.start();
        IMServer.join("live7", "dave");
        // With true, false the room lists only live7_mcu_audio after joining; the later call with
        // true, true brings live7_mcu_video.
        mediaServer.publish("live7", "dave", "RongCloudRTC", true, false);
        IMServer.publish("live7", "dave", "RongCloudRTC", 0, "dave_RongCloudRTC_audio");
        EngineTestSupport.initConnected(context, "viewer");
        // Points the engine at the MediaServer started above instead of the URL setUp gave.
        RCRTCEngine.getInstance().setMediaServerUrl(mediaServerUrl);
        // The error queue is registered before joining, so the later CDN failure reaches it.
        BlockingQueue<RTCErrorCode> errors = EngineTestSupport.registerErrors();
        Result<RCRTCRoom> joined = new Result<>();
        RCRTCEngine.getInstance().joinRoom("live7", RCRTCRoomConfig.Builder.create().setRoomType(RCRTCRoomType.LIVE_AUDIO_VIDEO)
                .setLiveRole(RCRTCLiveRole.AUDIENCE).build(), joined);
        RCRTCRoom room = joined.await().data;
        // Right after joining, the only listed live stream is the audio mix.
        assertEquals(Collections.singletonList("live7_mcu_audio"), uris(room.getLiveStreams()));
        LiveEvents events = new LiveEvents();
        room.registerRoomListener(events);

        mediaServer.publish("live7", "dave", "RongCloudRTC", true, true);
        IMServer.publish("live7", "dave", "RongCloudRTC", 1, "dave_RongCloudRTC_video");
        assertEquals("live:[live7_mcu_video]", events.events.poll(WAIT, TimeUnit.SECONDS));
        // The CDN list in room data is updated first; the message then carries the user's current
        // resources plus the CDN url, which the listener reports as one cdn event.
        IMServer.setRoomData("live7", "cdn_uris", "[{\"url\":\"" + cdnUrl + "\",\"width\":640,\"height\":480,\"fps\":24}]");
        IMServer.sendMessage("live7", "dave", new TotalContentResources(
                MediaResourceInfo.parseList(new JSONArray(IMServer.getUserData("live7", "dave").get("uris"))),
                Collections.singletonList(new CDNResourceInfo(new JSONObject().put("url", cdnUrl)))));
        assertEquals("cdn:RESOLUTION_480_640/Fps_24", events.events.poll(WAIT, TimeUnit.SECONDS));
        List<RCRTCInputStream> live = room.getLiveStreams();
        // Order after the change: the audio mix, the video mix, then the CDN stream.
        assertEquals(Arrays.asList("live7_mcu_audio", "live7_mcu_video", "cdn"), uris(live));

        Result<Object> subscribed = new Result<>();
        // subList(0, 2) holds just the two mix streams; the CDN stream is subscribed separately
        // below.
        room.getLocalUser().subscribeStreams(live.subList(0, 2), (IRCRTCResultCallback) subscribed);
        assertNull(subscribed.await().error);
        assertNotNull("the mix did not play", live.get(1).getTrack());
        Result<Object> cdnSubscribed = new Result<>();
        room.getLocalUser().subscribeStreams(live.subList(2, 3), (IRCRTCResultCallback) cdnSubscribed);
        // Subscribing the CDN stream still succeeds; the 404s come through later as an engine
        // error.
        assertNull(cdnSubscribed.await().error);
        assertNotNull("the failing CDN address was not reported", errors.poll(WAIT, TimeUnit.SECONDS));
        // Three GETs in total: the first try plus two retries.
        assertEquals("the first try and the player's two retries", 3, gets.size());
        // The time is measured from the first GET to the third, so the 600 ms bound covers both
        // retries together.
        assertTrue("retries not spaced by the reconnect delay", gets.get(2) - gets.get(0) >= 600);

        // Clears the CDN list and then unpublishes the video; the events must arrive as unlive
        // first and uncdn second.
        IMServer.setRoomData("live7", "cdn_uris", "[]");
        IMServer.unpublish("live7", "dave", "RongCloudRTC", 1);
        assertEquals("unlive:[live7_mcu_video]", events.events.poll(WAIT, TimeUnit.SECONDS));
        assertEquals("uncdn", events.events.poll(WAIT, TimeUnit.SECONDS));
    }
}
