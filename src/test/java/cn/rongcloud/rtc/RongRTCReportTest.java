/*
 * Tests that connection statistics and audio levels reach a room's status listener once streams
 * flow, and the network sniffer, which gets hosts from a sniffer server, probes them and reports
 * back. Reports puts every callback into a queue, and next waits for a queue with idle() for up to
 * WAIT seconds, giving null on timeout. Sniffing records a single outcome and releases a latch for
 * either success or failure.
 */
package cn.rongcloud.rtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cn.rongcloud.rtc.engine.binstack.util.RongRTCSessionManager;
import cn.rongcloud.rtc.engine.report.StatusReport;
import cn.rongcloud.rtc.events.RongRTCStatusReportListener;
import cn.rongcloud.rtc.room.RongRTCRoom;
import cn.rongcloud.rtc.sniffer.SnifferInfo;
import cn.rongcloud.rtc.sniffer.SnifferListener;
import cn.rongcloud.rtc.sniffer.SnifferManager;

import io.rong.imlib.IMServer;

import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import snifferserver.SnifferServer;

/**
 * Status reports of an older-generation room, and the network sniffer against its server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RongRTCReportTest extends OldGenTestBase {

    private static class Reports implements RongRTCStatusReportListener {
        /**
         * Each listener callback feeds its own queue, so each can be waited on separately.
         */
        final BlockingQueue<StatusReport> reports = new LinkedBlockingQueue<>();
        final BlockingQueue<String> inputLevels = new LinkedBlockingQueue<>();
        final BlockingQueue<HashMap<String, String>> receivedLevels = new LinkedBlockingQueue<>();

        @Override public void onConnectionStats(StatusReport report) { reports.add(report); }
        @Override public void onAudioInputLevel(String level) { inputLevels.add(level); }
        @Override public void onAudioReceivedLevel(HashMap<String, String> levels) { receivedLevels.add(levels); }
    }

    private static <T> T next(BlockingQueue<T> queue) {
        long end = System.currentTimeMillis() + WAIT * 1000;
        while (queue.isEmpty() && System.currentTimeMillis() < end) {
            idle();
        }
        // Returns the head of the queue, or null if nothing came within WAIT seconds.
        return queue.poll();
    }

    @Test
    public void statusReportsReachTheRoomListener() {
        // userB publishes audio only on the media server and announces it to the room before we
        // join.
        mediaServer.publish("stat1", "userB", "RongCloudRTC", true, false);
        IMServer.join("stat1", "userB");
        IMServer.publish("stat1", "userB", "RongCloudRTC", 0, "userB_RongCloudRTC_audio");
        RongRTCRoom room = join("stat1", null);
        Reports reports = new Reports();
        room.registerStatusReportListener(reports);
        Result<Void> publish = new Result<>();
        room.getLocalUser().publishDefaultAVStream(publish.ui());
        publish.ok();
        Result<Void> subscribe = new Result<>();
        room.subscribeAvStream(room.getRemoteUser("userB").getRemoteAVStreams(), subscribe.ui());
        subscribe.ok();
        StatusReport report = next(reports.reports);
        // Early reports may not yet have audio entries in both directions, so they are skipped. A
        // timeout gives null, which ends the loop and fails the assertNotNull below.
        while (report != null && (report.statusAudioSends.isEmpty() || report.statusAudioRcvs.isEmpty())) {
            report = next(reports.reports);
        }
        assertNotNull(report);
        // Bit rate and round-trip time must be non-negative.
        assertTrue(report.bitRateSend >= 0 && report.rtt >= 0);
        assertNotNull(next(reports.inputLevels));
        assertNotNull(next(reports.receivedLevels));
    }

    private static class Sniffing implements SnifferListener {
        /**
         * One count, released by whichever callback comes first.
         */
        final CountDownLatch done = new CountDownLatch(1);
        volatile SnifferInfo info;
        volatile boolean failed;

        @Override
        public void onSuccess(SnifferInfo snifferInfo) {
            info = snifferInfo;
            done.countDown();
        }

        @Override
        public void onFailed() {
            failed = true;
            done.countDown();
        }
    }

    @Test
    public void snifferPingsTheListedHostsAndReports() throws Exception {
        SnifferServer server = new SnifferServer();
        server.addHost("127.0.0.1", 8080, 1, 2, 56);
        // start returns the server's address, which the sniffer reads from this property; the
        // property is cleared and the server stopped in finally.
        System.setProperty(SnifferManager.SERVER_PROPERTY, server.start());
        try {
            // The stored device id is expected to come back in the server's report.
            RongRTCSessionManager.getInstance().put("RongRTC_uuid", "device-1");
            Sniffing sniffing = new Sniffing();
            SnifferManager.getInstance().snifferServer(mediaServer.getUrl(), sniffing);
            Sniffing busy = new Sniffing();
            // A second sniff while the first is still running is refused at once: failed is
            // checked without any waiting.
            SnifferManager.getInstance().snifferServer(mediaServer.getUrl(), busy);
            assertTrue(busy.failed);
            await(sniffing.done);
            assertFalse(sniffing.failed);
            // The single host registered above comes back as an http URL of its address and port.
            assertEquals(Collections.singletonList("http://127.0.0.1:8080"), sniffing.info.getOrderedHosts());
            long end = System.currentTimeMillis() + WAIT * 1000;
            // Polls the server's report list every 10 ms, for up to WAIT seconds.
            while (server.getReports().isEmpty() && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
            SnifferServer.Report report = server.getReports().get(0);
            assertEquals("device-1", report.deviceId);
            assertEquals(mediaServer.getUrl(), report.uri);
            // The JSON report is the failure message, so a miss shows what was sent.
            assertTrue(report.json, report.json.contains("127.0.0.1"));
        } finally {
            System.clearProperty(SnifferManager.SERVER_PROPERTY);
            server.stop();
        }
    }

    @Test
    public void snifferWithoutServerFails() {
        Sniffing sniffing = new Sniffing();
        // With no sniffer server property set, the sniff reports failure before this call returns.
        SnifferManager.getInstance().snifferServer(mediaServer.getUrl(), sniffing);
        assertTrue(sniffing.failed);
    }
}
