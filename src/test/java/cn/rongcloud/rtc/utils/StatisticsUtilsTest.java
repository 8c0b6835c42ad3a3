/*
 * Drives StatisticsUtils through its public record calls while the engine is initialised and
 * logged in as statUser. It then reads the written records back from Robolectric's ShadowLog under
 * the FwLog tag. Because records are written on a work thread, the tests poll for them with a time
 * limit instead of checking at once.
 */
package cn.rongcloud.rtc.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.rongcloud.rtc.api.RCRTCEngine;
import cn.rongcloud.rtc.engine.EngineTestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The statistics event log as the engine runs it: started by init, records written to the log on
 * its work thread, a first packet that comes before its subscribe record written after it with
 * the time measured from the subscribe; nothing written after unInit.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsUtilsTest {
    /**
     * The wait is in seconds and is used by awaitRecords.
     */
    private static final long WAIT = 10;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // These tests only use the statistics log, so the media server address is never contacted
        // in them.
        context = EngineTestSupport.start("http://127.0.0.1:9");
        EngineTestSupport.initConnected(context, "statUser");
    }

    @After
    public void tearDown() throws Exception {
        EngineTestSupport.tearDown();
    }

    /** The FwLog lines of the given record tags, in order. */
    private static List<String> records(String... tags) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FwLog")) {
            for (String tag : tags) {
                if (item.msg.startsWith(tag + " ")) {
                    lines.add(item.msg);
                }
            }
        }
        return lines;
    }

    /**
     * Polls every 20 ms until at least count lines exist or the deadline passes, then returns
     * whatever is there, so callers still check the size.
     */
    private static List<String> awaitRecords(int count, String... tags) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT * 1000;
        while (records(tags).size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return records(tags);
    }

    @Test
    public void firstPacketIsWrittenAfterItsSubscribe() throws Exception {
        StatisticsUtils statistics = StatisticsUtils.getInstance();
        StatisticsUtils.ReceiveFirstPacketInfo packet = statistics.obtain(StatisticsUtils.ReceiveFirstPacketInfo.class);
        packet.setRoomId("room1");
        packet.setSsrc(1234);
        packet.setTime(1300);
        // The packet, at time 1300, is recorded before its subscribe, matched by room and ssrc
        // 1234.
        statistics.recordStatisticsInfo(packet);

        StatisticsUtils.SubscribeStreamInfo subscribe = statistics.obtain(StatisticsUtils.SubscribeStreamInfo.class);
        subscribe.setRoomId("room1");
        subscribe.setRsId("request1");
        subscribe.setSsrc(1234);
        subscribe.setResid("remote_RongCloudRTC");
        // The subscribe ends at 1000, which gives the expected duration 1300 - 1000 = 300.
        subscribe.setEndTime(1000);
        subscribe.setSmct(1);
        subscribe.setStp(StatisticsUtils.STP_RTC);
        subscribe.setMtp(0);
        statistics.recordStatisticsInfo(subscribe);

        List<String> lines = awaitRecords(2, "RTC-subscribe-S", "RTC-rcvPacket-S");
        assertEquals(2, lines.size());
        assertTrue(lines.get(0), lines.get(0).startsWith("RTC-subscribe-S rid|"));
        // resid, smct and rsid in the packet line come from the subscribe record, since the packet
        // set none of them.
        assertEquals("RTC-rcvPacket-S rid|time|resid|smct|stp|rsid|mtp|dur [room1, 1300, remote_RongCloudRTC, 1, 0, request1, 0, 300]",
                lines.get(1));
    }

    @Test
    public void nothingIsWrittenAfterUnInit() throws Exception {
        StatisticsUtils statistics = StatisticsUtils.getInstance();
        StatisticsUtils.JoinRoomInfo join = statistics.obtain(StatisticsUtils.JoinRoomInfo.class);
        join.setRoomId("room1");
        join.dur = 120;
        statistics.recordStatisticsInfo(join);
        assertEquals(1, awaitRecords(1, "RTC-joinRoomRtc-S").size());

        // After unInit the room2 record must not be written; the 300 ms sleep gives the work
        // thread time to write it if it would.
        RCRTCEngine.getInstance().unInit();
        join = statistics.obtain(StatisticsUtils.JoinRoomInfo.class);
        join.setRoomId("room2");
        statistics.recordStatisticsInfo(join);
        Thread.sleep(300);
        assertEquals(1, records("RTC-joinRoomRtc-S").size());
    }
}
