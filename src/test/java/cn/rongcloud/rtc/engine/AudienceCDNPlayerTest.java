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
import cn.rongcloud.rtc.center.RCRemoteUserImpl;
import cn.rongcloud.rtc.center.RCRoomImpl;
import cn.rongcloud.rtc.engine.EngineTestSupport.Result;
import cn.rongcloud.rtc.engine.EngineTestSupport.RoomListener;
import cn.rongcloud.rtc.media.player.TestWav;

import io.rong.imlib.IMServer;
import io.rong.imlib.RongCoreClient;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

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
 * The app has no public getter for the CDN stream (and onPublishCDNStream is not fired), so the
 * test takes it from the room's live user.
 */
@RunWith(RobolectricTestRunner.class)
public class AudienceCDNPlayerTest {
    private static final long WAIT = 10;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context context;

    private static class FirstFrames extends RoomListener {
        final BlockingQueue<Object[]> frames = new LinkedBlockingQueue<>();

        @Override
        public void onReportFirstFrame(RCRTCInputStream stream, RCRTCMediaType mediaType) {
            frames.add(new Object[]{stream, mediaType});
        }
    }

    @Before
    public void setUp() {
        context = EngineTestSupport.start("http://127.0.0.1:9");
        RCRTCEngine.getInstance();
    }

    @After
    public void tearDown() throws Exception {
        RCRTCEngine.getInstance().unInit();
        RongCoreClient.getInstance().logout();
        EngineTestSupport.awaitEngine();
    }

    @Test
    public void subscribingCDNStreamPlaysItsAddress() throws Exception {
        File wav = TestWav.write(folder.newFile("live.wav"), 8000, 1, TestWav.pcm(8000, 1));
        IMServer.join("live9", "anchor");
        IMServer.publish("live9", "anchor", "RongCloudRTC", 1, "anchor_uri_video");
        IMServer.setRoomData("live9", "cdn_uris",
                "[{\"url\":\"" + wav.getAbsolutePath() + "\",\"pull_safe\":false,\"width\":640,\"height\":480}]");
        EngineTestSupport.connect("viewer");
        assertEquals(RTCErrorCode.OK, RCRTCEngine.getInstance().init(context, RCRTCConfig.Builder.create().build()));
        Result<RCRTCRoom> joined = new Result<>();
        RCRTCEngine.getInstance().joinRoom("live9", RCRTCRoomConfig.Builder.create().setRoomType(RCRTCRoomType.LIVE_AUDIO_VIDEO)
                .setLiveRole(RCRTCLiveRole.AUDIENCE).build(), joined);
        assertNull(joined.await().error);
        RCRTCRoom room = joined.data;
        FirstFrames events = new FirstFrames();
        room.registerRoomListener(events);
        RCRTCCDNInputStream cdn = ((RCRemoteUserImpl) ((RCRoomImpl) room).getVirtualLiveUser()).getCDNInputStream();
        assertNotNull(cdn);

        Result<Object> subscribed = new Result<>();
        room.getLocalUser().subscribeStreams(Collections.singletonList(cdn), (IRCRTCResultCallback) subscribed);
        assertNull(subscribed.await().error);
        Object[] frame = events.frames.poll(WAIT, TimeUnit.SECONDS);
        assertNotNull("the player played nothing", frame);
        assertSame(cdn, frame[0]);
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
        RCRTCCDNInputStream cdn = ((RCRemoteUserImpl) ((RCRoomImpl) joined.data).getVirtualLiveUser()).getCDNInputStream();
        Result<Object> subscribed = new Result<>();
        joined.data.getLocalUser().subscribeStreams(Collections.singletonList(cdn), (IRCRTCResultCallback) subscribed);
        assertNull(subscribed.await().error);
        assertNotNull(events.frames.poll(WAIT, TimeUnit.SECONDS));

        Result<Object> configured = new Result<>();
        cdn.setVideoConfig(RCRTCParamsType.RCRTCVideoResolution.RESOLUTION_480_640, RCRTCParamsType.RCRTCVideoFps.Fps_24, configured);
        assertNull(configured.await().error);
        assertEquals(RCRTCParamsType.RCRTCVideoResolution.RESOLUTION_480_640, cdn.getVideoResolution());
        cdn.mute(true);
        assertTrue(cdn.isMute());
        events.frames.clear();
        cdn.mute(false);
        assertNotNull("unmuting did not play again", events.frames.poll(WAIT, TimeUnit.SECONDS));
    }
}
