/*
 * Tests publishing and unpublishing local streams, subscribing to remote ones, and live streaming
 * in older-generation rooms, plus viewers who watch by live URL. Remote users are set up on the
 * server side with mediaServer.publish and IMServer join and publish calls. What the local user
 * published is read back from IMServer's "uris" user data through published. Callbacks are
 * collected in a Result and checked with ok() or await().error, and waits for later events poll
 * with idle() for up to WAIT seconds. Tests that change shared state, such as network availability
 * or a system property, restore it in finally.
 */
package cn.rongcloud.rtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cn.rongcloud.rtc.callback.JoinLiveUICallBack;
import cn.rongcloud.rtc.media.RongMediaSignalClient;
import cn.rongcloud.rtc.room.RongRTCLiveInfo;
import cn.rongcloud.rtc.room.RongRTCRoom;
import cn.rongcloud.rtc.room.RongRTCRoomConfig;
import cn.rongcloud.rtc.stream.MediaType;
import cn.rongcloud.rtc.stream.local.RongRTCAVOutputStream;
import cn.rongcloud.rtc.stream.local.RongRTCCapture;
import cn.rongcloud.rtc.stream.remote.RongRTCAVInputStream;
import cn.rongcloud.rtc.stream.remote.RongRTCLiveAVInputStream;
import cn.rongcloud.rtc.user.RongRTCLocalUser;

import io.rong.imlib.IMServer;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Publishing and subscribing in an older-generation room through the media server stand-in, and
 * live streams.
 */
@RunWith(RobolectricTestRunner.class)
public class RongRTCPubSubTest extends OldGenTestBase {

    private static String published(String roomId) {
        // String.valueOf turns a missing entry into "null", so the contains checks give false
        // instead of throwing.
        return String.valueOf(IMServer.getUserData(roomId, ME).get("uris"));
    }

    /** A user who published audio and video through the media server before we join. */
    private static void remotePublisher(String roomId, String userId) {
        // The streams exist on the media server first and are then announced to the room under tag
        // RongCloudRTC. The 0 and 1 passed to IMServer.publish go with the _audio and _video URIs.
        mediaServer.publish(roomId, userId, "RongCloudRTC", true, true);
        IMServer.join(roomId, userId);
        IMServer.publish(roomId, userId, "RongCloudRTC", 0, userId + "_RongCloudRTC_audio");
        IMServer.publish(roomId, userId, "RongCloudRTC", 1, userId + "_RongCloudRTC_video");
    }

    @Test
    public void publishAndUnpublishTheDefaultStream() {
        RongRTCLocalUser user = join("pub1", null).getLocalUser();
        // Camera capture is started before publishing, and the checks below expect both an audio
        // and a video URI.
        RongRTCCapture.getInstance().startCameraCapture();
        Result<Void> publish = new Result<>();
        user.publishDefaultAVStream(publish.ui());
        publish.ok();
        // The URI list is the failure message, so a miss shows what was actually published.
        assertTrue(published("pub1"), published("pub1").contains(ME + "_RongCloudRTC_audio"));
        assertTrue(published("pub1"), published("pub1").contains(ME + "_RongCloudRTC_video"));
        Result<Void> unpublish = new Result<>();
        user.unpublishDefaultAVStream(unpublish.ui());
        unpublish.ok();
        // After unpublishing, no URI with the default tag remains.
        assertFalse(published("pub1"), published("pub1").contains("RongCloudRTC"));
    }

    @Test
    public void anExpiredTokenIsRefreshedEachTime() {
        RongRTCLocalUser user = join("pub9", null).getLocalUser();
        // The token is cleared before publish and again before unpublish, so each call begins
        // without one and must still succeed.
        RongMediaSignalClient.getInstance().setRtcToken(null);
        Result<Void> publish = new Result<>();
        user.publishDefaultAVStream(publish.ui());
        publish.ok();
        RongMediaSignalClient.getInstance().setRtcToken(null);
        Result<Void> unpublish = new Result<>();
        user.unpublishDefaultAVStream(unpublish.ui());
        unpublish.ok();
        assertFalse(published("pub9"), published("pub9").contains("RongCloudRTC"));
    }

    @Test
    public void publishAndUnpublishACustomStream() {
        RongRTCLocalUser user = join("pub2", null).getLocalUser();
        // The custom tag appears in the URI as ME_screen_video.
        RongRTCAVOutputStream screen = new RongRTCAVOutputStream(MediaType.VIDEO, "screen");
        Result<Void> publish = new Result<>();
        user.publishAVStream(screen, publish.ui());
        publish.ok();
        assertTrue(published("pub2"), published("pub2").contains(ME + "_screen_video"));
        Result<Void> unpublish = new Result<>();
        user.unpublishAVStream(screen, unpublish.ui());
        unpublish.ok();
        assertFalse(published("pub2"), published("pub2").contains("screen"));
    }

    @Test
    public void publishWithoutNetworkIsRefused() {
        RongRTCLocalUser user = join("pub3", null).getLocalUser();
        // The network is restored in finally, because IMServer state is shared with later tests.
        IMServer.setNetworkAvailable(false);
        try {
            Result<Void> publish = new Result<>();
            user.publishDefaultAVStream(publish.ui());
            assertEquals(RTCErrorCode.RongRTCCodeNetworkUnavailable, publish.await().error);
        } finally {
            IMServer.setNetworkAvailable(true);
        }
    }

    @Test
    public void subscribeRemoteStreamsGivesTracksAndFrames() throws Exception {
        // userB has already published before we join, so both of its streams are known at join
        // time.
        remotePublisher("sub1", "userB");
        RongRTCRoom room = join("sub1", null);
        Events events = new Events();
        room.registerEventsListener(events);
        List<RongRTCAVInputStream> streams = room.getRemoteUser("userB").getRemoteAVStreams();
        // One audio stream and one video stream.
        assertEquals(2, streams.size());
        for (RongRTCAVInputStream stream : streams) {
            if (stream.getMediaType() == MediaType.VIDEO) {
                // Only the video stream gets a view before subscribing; the frame event is checked
                // below.
                stream.setRongRTCVideoView(RongRTCEngine.getInstance().createVideoView(context));
            }
        }
        Result<Void> subscribe = new Result<>();
        room.subscribeAvStream(streams, subscribe.ui());
        subscribe.ok();
        // Events.next waits for the next event of the given kind and returns it as text: kind,
        // user and tag.
        assertEquals("track:userB:RongCloudRTC", events.next("track"));
        assertEquals("frame:userB:RongCloudRTC", events.next("frame"));
        Result<Void> unsubscribe = new Result<>();
        room.unsubscribeAVStream(streams, unsubscribe.ui());
        unsubscribe.ok();
    }

    @Test
    public void emptySubscribeListsAreRefused() {
        RongRTCRoom room = join("sub2", null);
        Result<Void> subscribe = new Result<>();
        // An empty list is refused with a parameter error, for subscribing and for unsubscribing
        // alike.
        room.subscribeAvStream(new ArrayList<RongRTCAVInputStream>(), subscribe.ui());
        assertEquals(RTCErrorCode.RongRTCCodeParameterError, subscribe.await().error);
        Result<Void> unsubscribe = new Result<>();
        room.unsubscribeAVStream(new ArrayList<RongRTCAVInputStream>(), unsubscribe.ui());
        assertEquals(RTCErrorCode.RongRTCCodeParameterError, unsubscribe.await().error);
    }

    @Test
    public void anchorPublishesLiveAndGetsTheLiveUrl() {
        // A live room, so the publish calls below return live information instead of plain
        // success.
        RongRTCRoomConfig live = new RongRTCRoomConfig.Builder().setRoomType(RongRTCRoomConfig.RoomType.LIVE).build();
        RongRTCLocalUser user = join("live1", live).getLocalUser();
        Result<RongRTCLiveInfo> publish = new Result<>();
        user.publishDefaultLiveAVStream(publish);
        RongRTCLiveInfo info = publish.ok();
        // The live URL is the media server URL followed by /live/ and the room id.
        assertEquals(mediaServer.getUrl() + "/live/live1", info.getLiveUrl());
        assertEquals("live1", info.getRoomId());
        assertEquals(ME, info.getUserId());
        RongRTCAVOutputStream extra = new RongRTCAVOutputStream(MediaType.VIDEO, "extra");
        Result<RongRTCLiveInfo> custom = new Result<>();
        user.publishLiveAVStream(extra, custom);
        // A second stream in the same room gets the same live URL.
        assertEquals(info.getLiveUrl(), custom.ok().getLiveUrl());
    }

    @Test
    public void liveStreamPastTheMaximumIsRefused() {
        // Read by the signal client as the maximum number of streams; it is cleared in finally so
        // later tests see the default.
        System.setProperty("rtc.mediaserver.maxstreams", "1");
        try {
            // The navigation data, read on connect, is read again with this maximum.
            RongMediaSignalClient.getInstance().release();
            RongMediaSignalClient.getInstance().onIMConnectChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
            RongRTCRoomConfig live = new RongRTCRoomConfig.Builder().setRoomType(RongRTCRoomConfig.RoomType.LIVE).build();
            RongRTCLocalUser user = join("live5", live).getLocalUser();
            Result<RongRTCLiveInfo> publish = new Result<>();
            user.publishDefaultLiveAVStream(publish);
            // With the maximum at 1, both the default live stream and extra1 are accepted, and the
            // refusal only comes on extra2.
            publish.ok();
            Result<RongRTCLiveInfo> first = new Result<>();
            user.publishLiveAVStream(new RongRTCAVOutputStream(MediaType.VIDEO, "extra1"), first);
            first.ok();
            Result<RongRTCLiveInfo> second = new Result<>();
            user.publishLiveAVStream(new RongRTCAVOutputStream(MediaType.VIDEO, "extra2"), second);
            assertEquals(RTCErrorCode.RongRTCCodePublishStreamsHasReachedMaxCount, second.await().error);
            // The refused stream never reaches the server's URI list.
            assertFalse(published("live5"), published("live5").contains("extra2"));
        } finally {
            System.clearProperty("rtc.mediaserver.maxstreams");
        }
    }

    /** A viewer by live URL, outside any room. */
    private static class Viewer extends JoinLiveUICallBack {
        /**
         * Gets the join outcome through the onUi success and failure callbacks.
         */
        final Result<Void> result = new Result<>();
        /**
         * Collects the media type of each stream callback, so the tests can see which kinds
         * arrived.
         */
        final BlockingQueue<MediaType> received = new LinkedBlockingQueue<>();

        @Override
        public void onUiSuccess() {
            result.onSuccess();
        }

        @Override
        public void onUiFailed(RTCErrorCode code) {
            result.onFailed(code);
        }

        @Override
        public void onUiVideoStreamReceived(RongRTCLiveAVInputStream stream) {
            received.add(stream.getMediaType());
        }

        @Override
        public void onUiAudioStreamReceived(RongRTCLiveAVInputStream stream) {
            received.add(stream.getMediaType());
        }
    }

    @Test
    public void viewerSubscribesAndUnsubscribesALiveStream() throws Exception {
        // The anchor publishes straight to the media server without joining a room; the viewer
        // only knows the URL.
        mediaServer.publish("live2", "anchor", "RongCloudRTC", true, true);
        String liveUrl = mediaServer.getUrl() + "/live/live2";
        Viewer viewer = new Viewer();
        RongRTCEngine.getInstance().subscribeLiveAVStream(liveUrl, RongRTCRoomConfig.LiveType.AUDIO_VIDEO, viewer);
        viewer.result.ok();
        long end = System.currentTimeMillis() + WAIT * 1000;
        // Waits until both the audio and the video stream have been reported, or WAIT seconds
        // pass.
        while (viewer.received.size() < 2 && System.currentTimeMillis() < end) {
            idle();
        }
        assertTrue(viewer.received.contains(MediaType.VIDEO));
        assertTrue(viewer.received.contains(MediaType.AUDIO));
        Result<Void> unsubscribe = new Result<>();
        RongRTCEngine.getInstance().unsubscribeLiveAVStream(liveUrl, unsubscribe.ui());
        unsubscribe.ok();
    }

    @Test
    public void audioOnlyViewerGetsTheAudioStreamOnly() {
        mediaServer.publish("live3", "anchor", "RongCloudRTC", true, true);
        String liveUrl = mediaServer.getUrl() + "/live/live3";
        Viewer viewer = new Viewer();
        RongRTCEngine.getInstance().subscribeLiveAVStream(liveUrl, RongRTCRoomConfig.LiveType.AUDIO, viewer);
        viewer.result.ok();
        long end = System.currentTimeMillis() + WAIT * 1000;
        while (viewer.received.isEmpty() && System.currentTimeMillis() < end) {
            idle();
        }
        // One more idle() after the first stream, so a late video callback would still show up in
        // the exact check below.
        idle();
        assertEquals("[AUDIO]", viewer.received.toString());
        Result<Void> unsubscribe = new Result<>();
        RongRTCEngine.getInstance().unsubscribeLiveAVStream(liveUrl, unsubscribe.ui());
        unsubscribe.ok();
    }

    @Test
    public void unknownLiveUrlFails() {
        Viewer viewer = new Viewer();
        RongRTCEngine.getInstance().subscribeLiveAVStream(mediaServer.getUrl() + "/live/none",
                RongRTCRoomConfig.LiveType.AUDIO, viewer);
        // Only that some error is reported is checked, not which code.
        assertNotNull(viewer.result.await().error);
        Result<Void> unsubscribe = new Result<>();
        RongRTCEngine.getInstance().unsubscribeLiveAVStream(mediaServer.getUrl() + "/live/none", unsubscribe.ui());
        // Awaited whatever the result, so the unsubscribe finishes before the next test.
        unsubscribe.await();
    }
}
