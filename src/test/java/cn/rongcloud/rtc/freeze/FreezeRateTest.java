package cn.rongcloud.rtc.freeze;

import static org.junit.Assert.assertEquals;

import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.freeze.impl.AudioFreezeRate;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The freeze windows of the audio rate (a gap of 200 ms or more is a freeze): gaps inside a
 * window, a gap that crosses a report, a whole window without frames, and the tail of that
 * freeze in the next window.
 */
@RunWith(RobolectricTestRunner.class)
public class FreezeRateTest {

    /** {duration, count, window} of each report. */
    private final List<long[]> reports = new ArrayList<>();

    private final AudioFreezeRate rate = new AudioFreezeRate(RCRTCMediaType.AUDIO, "remote_RongCloudRTC") {
        @Override
        public void reportFreezeStatistics(long freezeTime, int freezeCount, long reportTime) {
            reports.add(new long[] {freezeTime, freezeCount, reportTime});
        }
    };

    private void frames(long from, long to) {
        for (long t = from; t <= to; t += 100) {
            rate.updateFrame(t);
        }
    }

    private void assertReport(int index, long duration, long count, long window) {
        long[] report = reports.get(index);
        assertEquals("duration of report " + index, duration, report[0]);
        assertEquals("count of report " + index, count, report[1]);
        assertEquals("window of report " + index, window, report[2]);
    }

    @Test
    public void freezesAreSplitAtReportBoundaries() {
        rate.onStartFreezeTimer();
        frames(1000, 2900);
        rate.onReportFreeze(3000);
        // 2900 -> 3100 crosses the report, 3600 -> 5000 ends the window
        frames(3100, 3600);
        rate.onReportFreeze(5000);
        rate.onReportFreeze(7000);
        frames(7100, 8900);
        rate.onReportFreeze(9000);

        assertEquals(4, reports.size());
        // a first window without freeze stays negative (not logged)
        assertReport(0, -1, 0, 2000);
        assertReport(1, 200 + 1400, 2, 2000);
        // the freeze goes on from the last window: counted there already
        assertReport(2, 2000, 0, 2000);
        assertReport(3, 100, 0, 2000);
    }

    @Test
    public void nothingIsReportedBeforeTheFirstFrameOrAfterStop() {
        rate.onStartFreezeTimer();
        rate.onReportFreeze(2000);
        assertEquals(0, reports.size());
        frames(2100, 2500);
        rate.onStopFreezeTimer();
        rate.onReportFreeze(4000);
        assertEquals(0, reports.size());
    }
}
