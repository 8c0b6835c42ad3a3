/*
 * Checks the engine's quality reports end to end against two test servers. setUp starts a media
 * server and a log server, publishes the log server URL and a navigation token through system
 * properties, and brings the engine up logged in as u1. The first test reads the reports back as
 * u1's state texts in IMServer. The second installs a QUIC plug-in that forwards each request to
 * HttpClient and reads protobuf reports from the log server, and the third builds a
 * PolarisQualityReport directly. R3 only arrives once the Robolectric clock moves, so both wait
 * helpers can advance it while they poll.
 */
package cn.rongcloud.rtc.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.rongcloud.rtc.api.RCRTCEngine;
import cn.rongcloud.rtc.api.RCRTCRoom;
import cn.rongcloud.rtc.api.RCRTCRoomConfig;
import cn.rongcloud.rtc.engine.EngineTestSupport.Result;
import cn.rongcloud.rtc.engine.EngineTestSupport;
import cn.rongcloud.rtc.engine.RTCEngineImpl;
import cn.rongcloud.rtc.media.http.HttpClient;
import cn.rongcloud.rtc.media.http.Request;
import cn.rongcloud.rtc.plugin.quic.AbstractQuic;
import cn.rongcloud.rtc.proto.RcRtcPbPolaris.RCRTCPBPolaris;
import cn.rongcloud.rtc.proto.RcRtcPbStreamInfo.RCRTCPBStreamInfo;

import io.rong.imlib.IMServer;
import io.rong.imlib.RongCoreClient;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import logserver.LogServer;

import mediaserver.MediaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Quality reports as the engine sends them: R1 on join, R2 on publish and R3 from the stats poll.
 * Without a QUIC plug-in they reach the server as the user's RTC state texts; with one (here a
 * plug-in that sends over HTTP) they go as protobuf to the navigation's log server.
 */
@RunWith(RobolectricTestRunner.class)
public class PolarisReportTest {
    /**
     * The wait is in seconds; both wait helpers multiply it by 1000 to get a deadline in
     * milliseconds.
     */
    private static final long WAIT = 10;
    /**
     * The room is used both to join and as the key for reading u1's states back from IMServer.
     */
    private static final String ROOM = "polaris1";
    private Context context;
    private MediaServer mediaServer;
    private LogServer logServer;

    @Before
    public void setUp() throws Exception {
        mediaServer = new MediaServer();
        logServer = new LogServer();
        // start returns the log server's URL; aTokenGivenAfterAnEmptyOneIsSent reads it back from
        // this property.
        System.setProperty("rtc.logserver.url", logServer.start());
        System.setProperty("rtc.nav.jwt", "nav-jwt");
        // The engine is started against the media server's URL and returns the Robolectric context
        // that setQuic needs.
        context = EngineTestSupport.start(mediaServer.start());
        EngineTestSupport.initConnected(context, "u1");
        RCRTCEngine.getInstance().setMediaServerUrl(mediaServer.getUrl());
    }

    @After
    public void tearDown() throws Exception {
        RCRTCEngine.getInstance().unInit();
        RongCoreClient.getInstance().logout();
        // the plug-in an app set stays for the process
        PolarisManager.getInstance().setAbstractQuic(null);
        // the next test starts logged out
        EngineTestSupport.awaitSignedOut();
        // The properties are cleared after the servers stop, so a later test class does not
        // inherit them.
        mediaServer.stop();
        logServer.stop();
        System.clearProperty("rtc.logserver.url");
        System.clearProperty("rtc.nav.jwt");
    }

    /** The first state text of u1 that starts with the prefix, waiting for it. */
    private static String awaitState(String prefix, boolean moveClock) throws InterruptedException {
        // Polls every 100 ms until the deadline. Each prefix ends in a separator, so "R1\t" cannot
        // match a longer type name that begins with R1.
        long end = System.currentTimeMillis() + WAIT * 1000;
        while (System.currentTimeMillis() < end) {
            List<String> states = IMServer.getUserStates(ROOM, "u1");
            for (String state : states) {
                if (state.startsWith(prefix)) {
                    return state;
                }
            }
            Thread.sleep(100);
            if (moveClock) {
                // the stats poll runs every 2 s of the looper clock
                ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
            }
        }
        // The prefix is trimmed only for the message, so "R1\t" is printed as "R1".
        throw new AssertionError("no " + prefix.trim() + " state in " + IMServer.getUserStates(ROOM, "u1"));
    }

    @Test
    public void joinPublishAndStatsAreReported() throws Exception {
        Result<RCRTCRoom> joined = new Result<>();
        RCRTCEngine.getInstance().joinRoom(ROOM, RCRTCRoomConfig.Builder.create().build(), joined);
        assertNull(joined.await().error);
        String r1 = awaitState("R1\t", false);
        // The state text is separated by tabs: the platform field must be Android and the last
        // field must be 1.
        assertTrue(r1, r1.contains("\tAndroid\t"));
        assertTrue(r1, r1.endsWith("\t1"));

        Result<Object> published = new Result<>();
        joined.data.getLocalUser().publishDefaultStreams(published);
        assertNull(published.await().error);
        // The R2 prefix fixes the action as publish and the status as begin, followed by a
        // carriage return before the next part.
        String r2 = awaitState("R2\tpublish\tbegin\r", false);
        assertTrue(r2, r2.contains("u1_RongCloudRTC_audio"));
        assertTrue(r2, r2.endsWith("\r1"));

        // Passing true moves the clock on each round, which is what lets the stats poll run and
        // produce R3.
        String r3 = awaitState("R3\t", true);
        // The audio track's entry can follow either a carriage return or a newline, depending on
        // where it falls in the text, so both are accepted.
        assertTrue(r3, r3.contains("\ru1_RongCloudRTC_audio\t") || r3.contains("\nu1_RongCloudRTC_audio\t"));
    }

    /** The first report of the type the log server took, waiting for it. */
    private RCRTCPBPolaris awaitReport(String type, boolean moveClock) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT * 1000;
        while (System.currentTimeMillis() < end) {
            for (RCRTCPBPolaris report : logServer.getReports()) {
                if (type.equals(report.getType())) {
                    return report;
                }
            }
            Thread.sleep(100);
            if (moveClock) {
                ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
            }
        }
        throw new AssertionError("no " + type + " report");
    }

    @Test
    public void withQuicPluginReportsGoToTheLogServer() throws Exception {
        // The plug-in sends every request over plain HTTP through HttpClient, so the log server on
        // this machine receives what would go out over QUIC.
        RTCEngineImpl.getInstance().setQuic(context, new AbstractQuic() {
            @Override
            public void request(boolean enableDebugLog, Request request, HttpClient.ResultCallback callback) {
                HttpClient.getDefault().request(request, callback);
            }
        });
        Result<RCRTCRoom> joined = new Result<>();
        RCRTCEngine.getInstance().joinRoom(ROOM, RCRTCRoomConfig.Builder.create().build(), joined);
        assertNull(joined.await().error);
        RCRTCPBPolaris r1 = awaitReport("R1", false);
        assertEquals(ROOM, r1.getRoomId());
        assertEquals("u1", r1.getUserId());
        // The role and app key are checked against the values this setup produces: role 1 and the
        // key "testAppKey".
        assertEquals(1, r1.getUserRole());
        assertEquals("testAppKey", r1.getAppKey());
        assertEquals("Android", r1.getR1Info().getPlatform());

        Result<Object> published = new Result<>();
        joined.data.getLocalUser().publishDefaultStreams(published);
        assertNull(published.await().error);
        RCRTCPBPolaris r2 = awaitReport("R2", false);
        assertEquals("publish", r2.getR2Info().getRtcActionType());
        assertEquals("begin", r2.getR2Info().getRtcActionStatus());
        assertTrue(r2.getR2Info().getTrackIdList().toString(), r2.getR2Info().getTrackIdList().contains("u1_RongCloudRTC_audio"));

        // The clock has to move here as well; the audio track's id is then looked for among the R3
        // stream infos.
        RCRTCPBPolaris r3 = awaitReport("R3", true);
        List<String> trackIds = new ArrayList<>();
        for (RCRTCPBStreamInfo stream : r3.getR3Info().getInfo().getStreamsList()) {
            trackIds.add(stream.getTrackId());
        }
        assertTrue(trackIds.toString(), trackIds.contains("u1_RongCloudRTC_audio"));
        // nothing fell back to the signalling channel
        assertEquals(new ArrayList<String>(), IMServer.getUserStates(ROOM, "u1"));
    }

    @Test
    public void aTokenGivenAfterAnEmptyOneIsSent() throws Exception {
        // The report is built directly with the HTTP-forwarding plug-in, the log server URL and
        // two empty strings; updateJwt supplies the token before the first report is sent.
        PolarisQualityReport report = new PolarisQualityReport(new AbstractQuic() {
            @Override
            public void request(boolean enableDebugLog, Request request, HttpClient.ResultCallback callback) {
                HttpClient.getDefault().request(request, callback);
            }
        }, System.getProperty("rtc.logserver.url"), "", "");
        report.updateJwt("nav-jwt");
        report.reportR1("testAppKey", ROOM, 1, 1000, 1000, "session1", null);
        // The R1 reaches the log server, which shows that the token given later was used.
        assertEquals(ROOM, awaitReport("R1", false).getRoomId());
    }
}
