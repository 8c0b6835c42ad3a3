/*
 * Checks that a network URL given to the audio mixer the app gets is fetched over HTTP and played,
 * and that the mixer reports its states to the app's listener. Each test writes a WAV file into a
 * temporary folder and serves it from a local HttpServer. The server's handler records every
 * request path in a shared queue, and a registered listener turns each state change into a
 * "STATE/REASON" string in a second queue. The test starts the mix and then polls both queues with
 * a timeout. tearDown clears the listener from the shared mixer and stops the server.
 */
package cn.rongcloud.rtc.core.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.rongcloud.rtc.RongRTCAudioMixer;
import cn.rongcloud.rtc.api.RCRTCAudioMixer;
import cn.rongcloud.rtc.api.callback.RCRTCAudioMixingStateChangeListener;
import cn.rongcloud.rtc.media.player.TestWav;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The audio mixer the app gets mixes a network URL: the local mixer refuses it, the network player
 * plug-in fetches and plays it, and the mixing states come back through the app's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class NetAudioMixerTest {
    /**
     * Seconds each poll waits before it returns null; the assertion that follows then fails
     * instead of hanging.
     */
    private static final long WAIT = 10;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    /**
     * Paths of the HTTP requests the handler received, in arrival order. The server's thread adds
     * them and the test thread polls them, so the queue is a blocking one.
     */
    private final BlockingQueue<String> requests = new LinkedBlockingQueue<>();

    @After
    public void tearDown() {
        // Every test gets the mixer from getInstance, so clearing the listener here stops one
        // test's queue from collecting the next test's states.
        RCRTCAudioMixer.getInstance().setAudioMixingStateChangeListener((RCRTCAudioMixingStateChangeListener) null);
        if (server != null) {
            server.stop(0);
        }
    }

    private String serve(final File file) throws Exception {
        // Port 0 lets the system pick a free port; serve reads the real port back from getAddress
        // to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                requests.add(exchange.getRequestURI().getPath());
                // The file is checked on each request, so a file deleted before serving makes
                // every request answer 404 with no body (length -1).
                if (!file.exists()) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        // Any path under / reaches the handler; the /music/ prefix only fixes the path the tests
        // expect, for example /music/song.wav.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/music/" + file.getName();
    }

    /** Each mixing state change as "STATE/REASON". */
    private BlockingQueue<String> listenToStates(RCRTCAudioMixer mixer) {
        final BlockingQueue<String> states = new LinkedBlockingQueue<>();
        mixer.setAudioMixingStateChangeListener(new RCRTCAudioMixingStateChangeListener() {
            @Override
            public void onMixEnd() {
            }

            @Override
            public void onStateChanged(RCRTCAudioMixer.MixingState state, RCRTCAudioMixer.MixingStateReason reason) {
                states.add(state + "/" + reason);
            }
        });
        return states;
    }

    @Test
    public void networkUrlIsPlayedByNetPlayer() throws Exception {
        // A short stereo WAV at 16000 Hz built from a count of 16000 / 5 = 3200, so its single
        // loop ends well within WAIT.
        File wav = TestWav.write(folder.newFile("song.wav"), 16000, 2, TestWav.pcm(16000 / 5, 2));
        String url = serve(wav);
        RCRTCAudioMixer mixer = RCRTCAudioMixer.getInstance();
        BlockingQueue<String> states = listenToStates(mixer);

        // startMix should return true at once; the fetch and the playback are observed afterwards
        // through the two queues.
        assertTrue(mixer.startMix(url, RongRTCAudioMixer.Mode.MIX, true, 1));
        // The first request must carry the served path, which proves the URL was fetched over
        // HTTP.
        assertEquals("/music/song.wav", requests.poll(WAIT, TimeUnit.SECONDS));
        List<String> seen = new ArrayList<>();
        String state;
        // Collects states until one starts with STOPPED or a poll times out; on a timeout state is
        // null and the last assertion fails.
        while ((state = states.poll(WAIT, TimeUnit.SECONDS)) != null && !state.startsWith("STOPPED")) {
            seen.add(state);
        }
        assertEquals("[PREPAREING/STARTED_BY_USER, PLAY/STARTED_BY_USER]", seen.toString());
        // The state that ended the loop is still held in state, so it is checked apart from the
        // states before it.
        assertEquals("STOPPED/ALL_LOOPS_COMPLETED", state);
    }

    @Test
    public void unreachableUrlEndsInIOError() throws Exception {
        File wav = TestWav.write(folder.newFile("song.wav"), 8000, 1, TestWav.pcm(800, 1));
        // Deleting the file after writing it keeps its name for the URL, but every request then
        // gets 404.
        wav.delete();
        String url = serve(wav);
        RCRTCAudioMixer mixer = RCRTCAudioMixer.getInstance();
        BlockingQueue<String> states = listenToStates(mixer);

        assertTrue(mixer.startMix(url, RongRTCAudioMixer.Mode.MIX, true, 1));
        assertEquals("PREPAREING/STARTED_BY_USER", states.poll(WAIT, TimeUnit.SECONDS));
        // The 404 must come through as an ERROR state with an I/O reason after preparing starts,
        // and not as PLAY.
        assertEquals("ERROR/MEDIA_ERROR_IO", states.poll(WAIT, TimeUnit.SECONDS));
    }
}
