/*
 * Tests media server detection as started by engine init, and the failure path of a single
 * detection request. One MediaServer runs for the whole class. Its URL goes into the system
 * properties for the detector manager address and the navigation token, and each test then starts
 * the engine support with that URL and connects a user. tearDown uninits, logs out and clears both
 * properties. The first test polls the session manager until the probe address is cached, then
 * reads the cached result list back through MediaServerDetector and checks each field against the
 * server URL.
 */
package cn.rongcloud.rtc.detector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.rongcloud.rtc.api.RCRTCConfig;
import cn.rongcloud.rtc.api.RCRTCEngine;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.engine.EngineTestSupport;
import cn.rongcloud.rtc.engine.binstack.util.RongRTCSessionManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import mediaserver.MediaServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Media server detection as the engine starts it at init: the detector manager named by the
 * navigation data (the media server stand-in) lists its detectors, they are pinged, and the best
 * one is cached and handed to the network probe. Needs the system ping binary.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaServerDetectionTest {
    /**
     * Seconds for each latch wait and for the deadline on cache polling.
     */
    private static final long WAIT = 10;
    // One server for the class: the detector keeps the first manager address it reads.
    private static MediaServer mediaServer;
    private static String url;
    private Context context;

    @BeforeClass
    public static void startServer() throws Exception {
        mediaServer = new MediaServer();
        url = mediaServer.start();
    }

    @AfterClass
    public static void stopServer() {
        mediaServer.stop();
    }

    @Before
    public void setUp() throws Exception {
        // Both properties are set before the engine support is started and cleared in tearDown, so
        // they apply only to this class's tests.
        System.setProperty("rtc.detectormanager.url", url);
        System.setProperty("rtc.nav.jwt", "nav-jwt");
        context = EngineTestSupport.start(url);
        EngineTestSupport.connect("detectUser");
    }

    @After
    public void tearDown() throws Exception {
        EngineTestSupport.tearDown();
        System.clearProperty("rtc.detectormanager.url");
        System.clearProperty("rtc.nav.jwt");
    }

    @Test
    public void initDetectsAndCachesTheMediaServer() throws Exception {
        // init returns OK at once, while detection finishes later, so the cache is polled below.
        assertEquals(RTCErrorCode.OK, RCRTCEngine.getInstance().init(context, RCRTCConfig.Builder.create().build()));

        // what the next init hands to the network probe, written last
        long end = System.currentTimeMillis() + WAIT * 1000;
        // Polls every 50 ms until the string is non-empty or WAIT seconds pass; an empty string
        // means nothing has been cached yet.
        while (RongRTCSessionManager.getInstance().getString("detector_cache_media").isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        DetectorResultList cache = new MediaServerDetector().getDetectorCache();
        assertNotNull("no detection result cached", cache);
        assertEquals(url, cache.getDetectorManager());
        assertEquals(1, cache.getResultList().size());
        DetectorResult result = cache.getResultList().get(0);
        assertEquals(url, result.getMediaServer());
        assertEquals("127.0.0.1", result.getDetectorServer());
        assertEquals(url.replace("http://", ""), result.getProbeAddr());
        // Only a non-negative cost is required, because ping times vary.
        assertTrue(result.getCostTime() >= 0);
        // The persisted session string must equal the probe address in the cached list.
        assertEquals(result.getProbeAddr(), RongRTCSessionManager.getInstance().getString("detector_cache_media"));
    }

    @Test
    public void refusedRequestReachesTheCallback() throws Exception {
        final CountDownLatch latch = new CountDownLatch(1);
        final AtomicInteger code = new AtomicInteger();
        // With an empty first argument the request is expected to be refused. onSuccess leaves
        // code at 0, so a wrong success fails the equality check below.
        new MediaServerDetector().getMediaDetectorServer("", url, new Detector.Callback<DetectorResultList>() {
            @Override
            public void onSuccess(DetectorResultList data) {
                latch.countDown();
            }

            @Override
            public void onFailed(int errorCode, String errorInfo) {
                code.set(errorCode);
                latch.countDown();
            }
        });
        // Either callback releases the latch; the code value tells them apart.
        assertTrue(latch.await(WAIT, TimeUnit.SECONDS));
        assertEquals(41001, code.get());
    }
}
