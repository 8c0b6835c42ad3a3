/*
 * Runs a full join-and-subscribe flow against a locally started media server, then checks the
 * freeze-statistics log output. setUp starts the media server, passes its start result to
 * EngineTestSupport to get the engine's Context, connects as user u1 and points the engine at the
 * server's URL; tearDown reverses this. The single test has a second user publish a resource,
 * joins the room, subscribes to that user's streams, then moves the Robolectric clock until a
 * FwLog message with the render prefix appears, and checks that record's field header and values.
 */
package cn.rongcloud.rtc.freeze;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.rongcloud.rtc.api.RCRTCEngine;
import cn.rongcloud.rtc.api.RCRTCRoom;
import cn.rongcloud.rtc.api.RCRTCRoomConfig;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.engine.EngineTestSupport.Result;
import cn.rongcloud.rtc.engine.EngineTestSupport;

import io.rong.imlib.IMServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mediaserver.MediaServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Freeze statistics as the engine runs them: subscribing a remote audio stream starts the freeze
 * timer, the media engine binds the played track and feeds its frames, and every 2 s a
 * "RTC-render-S" record for that stream is logged.
 */
@RunWith(RobolectricTestRunner.class)
public class FreezeStatisticsTest {
    /**
     * In seconds: the polling loop multiplies it by 1000 to get a wall-clock deadline.
     */
    private static final long WAIT = 10;
    /**
     * The trailing space is part of the prefix: records are matched with startsWith, and the
     * header assertion appends the field names directly after it.
     */
    private static final String TAG = "RTC-render-S ";
    private Context context;
    private MediaServer mediaServer;

    @Before
    public void setUp() throws Exception {
        mediaServer = new MediaServer();
        // mediaServer.start() runs before EngineTestSupport.start, so the server is already up
        // when the engine is started with its result.
        context = EngineTestSupport.start(mediaServer.start());
        EngineTestSupport.initConnected(context, "u1");
        // Sends the engine's media requests to the local server started above.
        RCRTCEngine.getInstance().setMediaServerUrl(mediaServer.getUrl());
    }

    @After
    public void tearDown() throws Exception {
        EngineTestSupport.tearDown();
        mediaServer.stop();
    }

    /**
     * Re-reads ShadowLog on each call, so the polling loop sees records logged since the last
     * pass; messages under FwLog without the prefix, and all other tags, are dropped, and the
     * order of logging is kept.
     */
    private static List<String> renderRecords() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FwLog")) {
            if (item.msg.startsWith(TAG)) {
                lines.add(item.msg);
            }
        }
        return lines;
    }

    @Test
    public void subscribedAudioIsReported() throws Exception {
        // u2 joins and publishes on the media server first, and only the first resource of the
        // returned JSON array is announced through IMServer, so u2 is in the room with that
        // resource before u1 joins.
        IMServer.join("freeze1", "u2");
        JSONObject uri = new JSONArray(mediaServer.publish("freeze1", "u2", "RongCloudRTC", true, false)).getJSONObject(0);
        IMServer.publish("freeze1", "u2", "RongCloudRTC", uri.getInt("mediaType"), uri.getString("uri"));

        Result<RCRTCRoom> joined = new Result<>();
        RCRTCEngine.getInstance().joinRoom("freeze1", RCRTCRoomConfig.Builder.create().build(), joined);
        assertNull(joined.await().error);
        // u2 must already be known here, since joinRoom's callback has returned with no error.
        List<RCRTCInputStream> streams = joined.data.getRemoteUser("u2").getStreams();
        Result<List<RCRTCInputStream>> subscribed = new Result<>();
        // The cast selects the data-callback overload of subscribeStreams for the shared Result
        // helper.
        joined.data.getLocalUser().subscribeStreams(streams, (IRCRTCResultDataCallback<List<RCRTCInputStream>>) subscribed);
        assertNull(subscribed.await().error);

        // The timer posts on the looper clock, which the test moves one period at a time; frames
        // and windows are in real time. A first window without freeze is not logged.
        long end = System.currentTimeMillis() + WAIT * 1000;
        // Each pass sleeps 300 ms of real time so frames and windows advance, then runs the posted
        // timer by one period; the loop ends as soon as one record exists, or at the WAIT
        // deadline, after which the assertion below fails.
        while (renderRecords().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(300);
            ShadowSystemClock.advanceBy(Duration.ofMillis(FreezeConstant.UNIT_DURATION));
        }
        List<String> records = renderRecords();
        assertTrue("no freeze record", records.size() > 0);
        String record = records.get(0);
        // The record must begin with the prefix, the pipe-separated field names and the opening
        // bracket of the value list.
        assertTrue(record, record.startsWith(TAG + "frdur|frcnt|cdur|rid|csnid|snid|rsid|time|resid|smct|stp|mtp|uid|dlt ["));
        // The first three values must be integers and the fourth the room id.
        assertTrue(record, record.matches(".*\\[\\d+, \\d+, \\d+, freeze1, .*"));
        // The value list must end with the subscribed stream's id, the fixed values shown, the
        // local user u1 and -1.
        assertTrue(record, record.endsWith(", u2_RongCloudRTC_0, 1, 0, 0, u1, -1]"));
    }
}
