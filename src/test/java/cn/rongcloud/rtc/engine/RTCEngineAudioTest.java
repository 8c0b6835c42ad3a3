/*
 * Tests audio mixing, file-stream audio, speaker routing, playback volume, pausing the audio
 * module and SEI delivery on an engine connected as user u1. One MediaServer is started by the
 * first setUp and kept in a static field for every later test. Each test then brings up the engine
 * against it, usually joins a room and publishes the default streams. Two helpers observe results
 * from the main flow. MicTap counts and measures the buffers on the default audio stream, and
 * listenToStates turns mixer callbacks into strings that next() polls. Because the engine runs on
 * the Robolectric main looper, runFor and next() both idle that looper while waiting in real time.
 * tearDown stops the mixer, clears its listener, releases the route manager and stops any HTTP
 * server a test opened.
 */
package cn.rongcloud.rtc.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaFormat;

import cn.rongcloud.rtc.RongRTCAudioMixer;
import cn.rongcloud.rtc.api.RCRTCAudioMixer;
import cn.rongcloud.rtc.api.RCRTCAudioRouteManager;
import cn.rongcloud.rtc.api.RCRTCEngine;
import cn.rongcloud.rtc.api.RCRTCRoom;
import cn.rongcloud.rtc.api.RCRTCRoomConfig;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.callback.RCRTCAudioMixingStateChangeListener;
import cn.rongcloud.rtc.api.stream.RCRTCFileVideoOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoStreamConfig;
import cn.rongcloud.rtc.core.audio.AudioMixer;
import cn.rongcloud.rtc.core.audio.OnAudioBufferAvailableListener;
import cn.rongcloud.rtc.engine.EngineTestSupport.Result;
import cn.rongcloud.rtc.engine.EngineTestSupport.RoomListener;
import cn.rongcloud.rtc.media.player.TestWav;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import io.rong.imlib.IMServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import mediaserver.MediaServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

/**
 * Audio of the newer generation: a file (local or over HTTP) mixed into the published mic stream
 * and the mixing states, a file stream's own audio, speaker and route, remote playback volume,
 * pausing the audio module; SEI from a remote user's SEI stream.
 */
@RunWith(RobolectricTestRunner.class)
public class RTCEngineAudioTest {
    /**
     * Seconds to wait on a queue or future. next() and the progress loop also use it as a round
     * count: WAIT * 20 rounds there, or WAIT * 10 rounds of 100 ms, each giving about ten seconds.
     */
    private static final long WAIT = 10;
    /**
     * Static, so the server outlives single tests. It is created once and never stopped in this
     * class.
     */
    private static MediaServer mediaServer;
    private Context context;
    private RTCEngineImpl engine;
    private HttpServer server;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        if (mediaServer == null) {
            mediaServer = new MediaServer();
            mediaServer.start();
        }
        context = EngineTestSupport.start(mediaServer.getUrl());
        // The cast to RTCEngineImpl gives the tests access to mDefaultAudioStream, where MicTap is
        // registered.
        engine = (RTCEngineImpl) RCRTCEngine.getInstance();
        EngineTestSupport.initConnected(context, "u1");
        engine.setMediaServerUrl(mediaServer.getUrl());
    }

    @After
    public void tearDown() throws Exception {
        // The mixer is stopped while the test's listener is still set. The listener is then
        // cleared, so a later test's startMix does not feed an old queue.
        RCRTCAudioMixer.getInstance().stop();
        RCRTCAudioMixer.getInstance().setAudioMixingStateChangeListener((RCRTCAudioMixingStateChangeListener) null);
        RCRTCAudioRouteManager.getInstance().unInit();
        EngineTestSupport.tearDown();
        // server is only set by tests that called serve(), so the null check skips the rest.
        if (server != null) {
            server.stop(0);
        }
    }

    /** Serves the file over HTTP on 127.0.0.1 and gives its URL. */
    private String serve(File file) throws Exception {
        // The body is read once, up front. Every request on any path gets these same bytes.
        final byte[] body = Files.readAllBytes(file.toPath());
        // Port 0 lets the system pick a free port, read back through getAddress() below. Backlog 0
        // means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The length is given in advance, so the response is sent with that exact length
                // rather than chunked.
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        // The handler is bound at "/" and ignores the path, so the file name only makes the URL
        // end in the file's name.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + file.getName();
    }

    /**
     * Joins with a default room config, then publishes the default streams. Both steps must report
     * no error before the room is returned.
     */
    private RCRTCRoom joinAndPublish(String roomId) throws InterruptedException {
        Result<RCRTCRoom> joined = new Result<>();
        engine.joinRoom(roomId, RCRTCRoomConfig.Builder.create().build(), joined);
        assertNull(joined.await().error);
        Result<Object> published = new Result<>();
        joined.data.getLocalUser().publishDefaultStreams(published);
        assertNull(published.await().error);
        return joined.data;
    }

    /** Lets the recorder's clock (the Robolectric one) go on with real time for a while. */
    private static void runFor(long millis) throws InterruptedException {
        // Each step advances the main looper's clock by 10 ms and sleeps 10 ms of real time, so
        // both clocks move together. For example, runFor(400) runs 40 steps, with i going 0, 10,
        // …, 390.
        for (long i = 0; i < millis; i += 10) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /** Counts the mic buffers and keeps their peak sample. */
    private static class MicTap implements OnAudioBufferAvailableListener {
        /**
         * Atomics, because onAudioBuffer runs on the audio thread while the test thread reads
         * these values.
         */
        final AtomicLong buffers = new AtomicLong();
        final AtomicInteger peak = new AtomicInteger();

        @Override
        public void onAudioBuffer(ByteBuffer buffer, int size, int sampleRate, int channels, int audioFormat) {
            // duplicate() leaves the caller's buffer order and position untouched. Absolute
            // getShort(i) then reads little-endian 16-bit samples from index 0.
            ByteBuffer samples = buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN);
            // i + 1 < size stops before a trailing odd byte. A 1920-byte buffer gives 960 samples.
            for (int i = 0; i + 1 < size; i += 2) {
                peak.set(Math.max(peak.get(), Math.abs(samples.getShort(i))));
            }
            buffers.incrementAndGet();
        }
    }

    /** The mic goes on delivering buffers once the mixer has handed on all it held. */
    private static void assertMicRuns(MicTap tap) throws InterruptedException {
        // The first 400 ms let the mixer hand on what it held. The count must then still rise over
        // another 200 ms.
        runFor(400);
        long before = tap.buffers.get();
        runFor(200);
        assertTrue("the mic stopped after " + before + " buffers", tap.buffers.get() > before);
    }

    /** A raw 16-bit PCM file the shadowed extractor reads and the shadowed decoder passes through. */
    private String pcmFile(String name, int frames) throws Exception {
        int sampleRate = engine.getAudioSampleRate();
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, sampleRate, 1);
        // Duration in microseconds, computed in long. At 48000 Hz, 40 * 960 = 38400 frames give
        // 38400 * 1000000 / 48000 = 800000 µs. The product 38.4e9 would overflow an int.
        format.setLong(MediaFormat.KEY_DURATION, frames * 1000000L / sampleRate);
        return pcmFile(name, format, frames);
    }

    /** The same with the format given, so that a test can leave the duration out. */
    private String pcmFile(String name, MediaFormat format, int frames) throws Exception {
        // newFile leaves an empty file on disk. The audio the engine reads comes from the track
        // the extractor registers for this path.
        File file = folder.newFile(name);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getAbsolutePath()), format, TestWav.pcm(frames, 1));
        // CodecConfig(1920, 1920, …) sets 1920-byte input and output buffers, which hold 960 mono
        // 16-bit samples each. 40 * 960 frames is therefore 76800 bytes, or 40 decoder buffers.
        // process copies each input buffer to the output unchanged.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_RAW, new ShadowMediaCodec.CodecConfig(1920, 1920,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        out.put(in);
                    }
                }));
        return file.getAbsolutePath();
    }

    /** Each mixing state as "STATE/REASON", and "END" for onMixEnd. */
    private static BlockingQueue<String> listenToStates(RCRTCAudioMixer mixer) {
        // Each callback adds one entry. State and reason appear in their toString form, so PLAY
        // with STARTED_BY_USER becomes "PLAY/STARTED_BY_USER".
        final BlockingQueue<String> states = new LinkedBlockingQueue<>();
        mixer.setAudioMixingStateChangeListener(new RCRTCAudioMixingStateChangeListener() {
            @Override
            public void onMixEnd() {
                states.add("END");
            }

            @Override
            public void onStateChanged(RCRTCAudioMixer.MixingState state, RCRTCAudioMixer.MixingStateReason reason) {
                states.add(state + "/" + reason);
            }
        });
        return states;
    }

    private static String next(BlockingQueue<String> states) throws InterruptedException {
        // Up to WAIT * 20 = 200 rounds: a 40 ms poll, then 10 ms of main-looper time, so callbacks
        // posted to the main looper can run. The method returns null when nothing came, which
        // fails the callers' assertEquals.
        for (int i = 0; i < WAIT * 20; i++) {
            String state = states.poll(40, TimeUnit.MILLISECONDS);
            if (state != null) {
                return state;
            }
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        return null;
    }

    @Test
    public void fileIsMixedIntoThePublishedMicStream() throws Exception {
        joinAndPublish("mix1");
        assertNotNull(engine.getAudioEffectManager());
        // 40 decoder buffers: more than the mixer holds, so the file ends only while the mic reads it.
        String path = pcmFile("song.pcm", 40 * 960);
        RCRTCAudioMixer mixer = RCRTCAudioMixer.getInstance();
        BlockingQueue<String> states = listenToStates(mixer);
        MicTap tap = new MicTap();
        assertTrue(mixer.startMix(path, RongRTCAudioMixer.Mode.MIX, false, 1));
        // The tap is registered only after startMix has returned true.
        engine.mDefaultAudioStream.registerAudioBufferListener(tap);
        try {
            // The expected order is the start, then onMixEnd, then the stop after the last loop.
            // Any other first state fails the test.
            assertEquals("PLAY/STARTED_BY_USER", next(states));
            assertEquals("END", next(states));
            assertEquals("STOPPED/ALL_LOOPS_COMPLETED", next(states));
            // The mic must keep delivering after the mixer has ended.
            assertMicRuns(tap);
        } finally {
            engine.mDefaultAudioStream.unregisterAudioBufferListener(tap);
        }
        // The mic itself records silence here: what the mic stream carried came from the file.
        assertTrue("peak " + tap.peak.get(), tap.peak.get() > 0);
    }

    @Test
    public void networkMixesOneAfterAnotherBothEndAndTheMicGoesOn() throws Exception {
        joinAndPublish("mix3");
        int rate = engine.getAudioSampleRate();
        // The WAV holds rate / 4 mono frames, a quarter second; at 48000 Hz that is 12000 frames.
        // The same URL is mixed twice below.
        final String url = serve(TestWav.write(folder.newFile("song.wav"), rate, 1, TestWav.pcm(rate / 4, 1)));
        final RCRTCAudioMixer mixer = RCRTCAudioMixer.getInstance();
        BlockingQueue<String> states = listenToStates(mixer);
        MicTap tap = new MicTap();
        engine.mDefaultAudioStream.registerAudioBufferListener(tap);
        // A single worker thread. get(WAIT, SECONDS) throws TimeoutException if startMix does not
        // return.
        ExecutorService app = Executors.newSingleThreadExecutor();
        try {
            // The second round starts a new mix after the first has ended, on the same listener
            // queue and tap.
            for (int mix = 0; mix < 2; mix++) {
                // Started from another thread, so that a startMix which never returns fails here.
                assertTrue(app.submit(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        return mixer.startMix(url, RongRTCAudioMixer.Mode.MIX, false, 2);
                    }
                }).get(WAIT, TimeUnit.SECONDS));
                String state;
                // Earlier states such as PLAY and END are skipped until the all-loops stop arrives
                // or next() gives up with null.
                do {
                    state = next(states);
                } while (state != null && !state.equals("STOPPED/ALL_LOOPS_COMPLETED"));
                assertEquals("mix " + mix, "STOPPED/ALL_LOOPS_COMPLETED", state);
                assertMicRuns(tap);
            }
        } finally {
            app.shutdownNow();
        }
        // Not in finally: with the mic blocked in the mixer this would wait for ever (unInit ends it).
        engine.mDefaultAudioStream.unregisterAudioBufferListener(tap);
        // The network PCM started the local mixer, which the next test's startMix would stop.
        AudioMixer.getInstance().stop();
    }

    @Test
    public void fileStreamOverHttpMixesItsAudioIntoTheMicStream() throws Exception {
        RCRTCRoom room = joinAndPublish("file2");
        int rate = engine.getAudioSampleRate();
        // The WAV holds rate frames, one second of mono audio, served over HTTP.
        String url = serve(TestWav.write(folder.newFile("clip.wav"), rate, 1, TestWav.pcm(rate, 1)));
        RCRTCFileVideoOutputStream stream = engine.createFileVideoOutputStream(url, false, true, "file",
                RCRTCVideoStreamConfig.Builder.create().build());
        Result<Object> published = new Result<>();
        room.getLocalUser().publishStream(stream, published);
        assertNull(published.await().error);
        // The stream plays from its publishing on, so the tap comes after its mixer.
        MicTap tap = new MicTap();
        engine.mDefaultAudioStream.registerAudioBufferListener(tap);
        try {
            // Up to 100 rounds of runFor(50), about five seconds, ending as soon as any non-zero
            // sample is seen.
            for (int i = 0; i < 100 && tap.peak.get() == 0; i++) {
                runFor(50);
            }
        } finally {
            engine.mDefaultAudioStream.unregisterAudioBufferListener(tap);
        }
        // The mic itself records silence: what the mic stream carried is the file's audio.
        assertTrue(tap.peak.get() > 0);
        Result<Object> unpublished = new Result<>();
        // The stream is unpublished, and this must succeed after its audio has played.
        room.getLocalUser().unpublishStream(stream, unpublished);
        assertNull(unpublished.await().error);
    }

    @Test
    public void mixingStatesFollowPauseResumeAndStop() throws Exception {
        joinAndPublish("mix2");
        RCRTCAudioMixer mixer = RCRTCAudioMixer.getInstance();
        BlockingQueue<String> states = listenToStates(mixer);
        // REPLACE mode, with 40 decoder buffers of audio. The states below must follow each of
        // pause, resume and stop in turn.
        assertTrue(mixer.startMix(pcmFile("song.pcm", 40 * 960), RongRTCAudioMixer.Mode.REPLACE, false, -1));
        assertEquals("PLAY/STARTED_BY_USER", next(states));
        mixer.pause();
        assertEquals("PAUSED/PAUSED_BY_USER", next(states));
        mixer.resume();
        assertEquals("PLAY/RESUMED_BY_USER", next(states));
        mixer.stop();
        String state;
        // States that arrive between resume and the stop are skipped. Only the first state
        // starting with STOPPED is checked.
        do {
            state = next(states);
        } while (state != null && !state.startsWith("STOPPED"));
        assertEquals("STOPPED/STOPPED_BY_USER", state);
    }

    @Test
    public void localPlaybackPausesAndResumesWithTheMix() throws Exception {
        joinAndPublish("mix5");
        // Each write on a shadowed AudioTrack adds that track. The first one taken below is the
        // track whose play state is then checked.
        final BlockingQueue<AudioTrack> written = new LinkedBlockingQueue<>();
        ShadowAudioTrack.OnAudioDataWrittenListener listener = new ShadowAudioTrack.OnAudioDataWrittenListener() {
            @Override
            public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
                written.add(track);
            }
        };
        ShadowAudioTrack.addAudioDataListener(listener);
        try {
            RCRTCAudioMixer mixer = RCRTCAudioMixer.getInstance();
            BlockingQueue<String> states = listenToStates(mixer);
            assertTrue(mixer.startMix(pcmFile("song.pcm", 40 * 960), RongRTCAudioMixer.Mode.MIX, true, -1));
            // poll returns null after WAIT seconds without a write, which would fail on the next
            // line.
            AudioTrack track = written.poll(WAIT, TimeUnit.SECONDS);
            assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());
            assertEquals("PLAY/STARTED_BY_USER", next(states));
            mixer.pause();
            assertEquals("PAUSED/PAUSED_BY_USER", next(states));
            assertEquals(AudioTrack.PLAYSTATE_PAUSED, track.getPlayState());
            // A seek while paused must leave the track paused.
            mixer.seekTo(0.5f);
            // Asked after the seek, on the same thread, so the seek has run.
            mixer.getCurrentPosition();
            assertEquals(AudioTrack.PLAYSTATE_PAUSED, track.getPlayState());
            mixer.resume();
            assertEquals("PLAY/RESUMED_BY_USER", next(states));
            assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());
        } finally {
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
    }

    @Test
    public void fileOfUnknownLengthReportsANumberAsProgress() throws Exception {
        joinAndPublish("mix4");
        // Built without KEY_DURATION, so the file's length is unknown.
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, engine.getAudioSampleRate(), 1);
        String path = pcmFile("live.pcm", format, 40 * 960);
        final BlockingQueue<Float> progress = new LinkedBlockingQueue<>();
        RCRTCAudioMixer mixer = RCRTCAudioMixer.getInstance();
        mixer.setAudioMixingStateChangeListener(new RCRTCAudioMixingStateChangeListener() {
            @Override
            public void onMixEnd() {
            }

            @Override
            public void onStateChanged(RCRTCAudioMixer.MixingState state, RCRTCAudioMixer.MixingStateReason reason) {
            }

            @Override
            public void onReportPlayingProgress(float value) {
                progress.add(value);
            }
        });
        assertTrue(mixer.startMix(path, RongRTCAudioMixer.Mode.MIX, false, 1));
        // Up to WAIT * 10 rounds of runFor(100), about ten seconds, stopping at the first progress
        // report.
        for (int i = 0; i < WAIT * 10 && progress.isEmpty(); i++) {
            runFor(100);
        }
        // The first reported progress must be exactly 0.0. A null from poll would fail on
        // unboxing.
        assertEquals(0.0f, progress.poll(), 0.0f);
    }

    @Test
    public void pausedAudioModuleRecordsNothingUntilResumed() throws Exception {
        joinAndPublish("adm1");
        MicTap tap = new MicTap();
        engine.mDefaultAudioStream.registerAudioBufferListener(tap);
        try {
            runFor(200);
            // The mic must deliver buffers before the pause, so that the unchanged count
            // afterwards means something.
            assertTrue(tap.buffers.get() > 0);
            engine.pauseAudioModule();
            // awaitEngine runs after pauseAudioModule and before the count is read, so the pause
            // has taken effect first.
            EngineTestSupport.awaitEngine();
            long paused = tap.buffers.get();
            runFor(200);
            // No buffer may arrive during 200 ms while paused.
            assertEquals(paused, tap.buffers.get());
            engine.resumeAudioModule();
            EngineTestSupport.awaitEngine();
            runFor(200);
            assertTrue(tap.buffers.get() > paused);
        } finally {
            engine.mDefaultAudioStream.unregisterAudioBufferListener(tap);
        }
    }

    @Test
    public void enableSpeakerSwitchesTheSpeakerphone() throws Exception {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The route manager has not been initialised yet, so the AudioManager's speakerphone flag
        // must follow directly.
        engine.enableSpeaker(true);
        assertTrue(audioManager.isSpeakerphoneOn());
        assertTrue(engine.isSpeakerphoneEnabled());
        // Once the app starts the route manager, the switch goes through it.
        RCRTCAudioRouteManager.getInstance().init(context);
        engine.enableSpeaker(false);
        assertFalse(audioManager.isSpeakerphoneOn());
        assertFalse(engine.isSpeakerphoneEnabled());
    }

    @Test
    public void defaultRouteIsKeptUntilAHeadsetIsPlugged() throws Exception {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        RCRTCAudioRouteManager.getInstance().init(context);
        // With the route manager initialised, the default route decides the speakerphone flag
        // whenever no headset is present.
        engine.setDefaultAudioRouteToSpeakerphone(false);
        assertFalse(audioManager.isSpeakerphoneOn());
        engine.setDefaultAudioRouteToSpeakerphone(true);
        assertTrue(audioManager.isSpeakerphoneOn());
        // ACTION_HEADSET_PLUG with state 1 means plugged and 0 means unplugged. idleMainLooper
        // delivers the broadcast to the receiver before the flag is checked.
        context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        ShadowLooper.idleMainLooper();
        assertFalse(audioManager.isSpeakerphoneOn());
        context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        ShadowLooper.idleMainLooper();
        assertTrue(audioManager.isSpeakerphoneOn());
    }

    @Test
    public void remotePlaybackVolumeStaysWithinZeroToHundred() {
        // The volume is clamped to 0…100: 0 stays 0, and 150 is read back as 100.
        engine.adjustRemotePlaybackVolume(0);
        assertEquals(0, engine.getRemotePlaybackVolume());
        engine.adjustRemotePlaybackVolume(150);
        assertEquals(100, engine.getRemotePlaybackVolume());
    }

    @Test
    public void seiOfASubscribedSeiStreamReachesTheRoomListener() throws Exception {
        // u2 has no client here. It joins the IM room, publishes under the "RongCloudSEI" tag at
        // the media server, and each returned uri is announced in the room.
        IMServer.join("sei1", "u2");
        JSONArray uris = new JSONArray(mediaServer.publish("sei1", "u2", "RongCloudSEI", false, true));
        for (int i = 0; i < uris.length(); i++) {
            JSONObject uri = uris.getJSONObject(i);
            IMServer.publish("sei1", "u2", "RongCloudSEI", uri.getInt("mediaType"), uri.getString("uri"));
        }
        RCRTCRoom room = joinAndPublish("sei1");
        final BlockingQueue<String> seis = new LinkedBlockingQueue<>();
        room.registerRoomListener(new RoomListener() {
            @Override
            public void onReceiveSEI(String userId, String sei) {
                seis.add(userId + ":" + sei);
            }

            @Override
            public void onReceiveMessage(io.rong.imlib.model.Message message) {
            }
        });
        // SEI is sent before the subscription. The first entry polled below must be "hello", so
        // this earlier one must not reach the listener.
        IMServer.sendSei("sei1", "u2", "before subscribing");
        Result<List<RCRTCInputStream>> subscribed = new Result<>();
        room.getLocalUser().subscribeStreams(room.getRemoteUser("u2").getStreams(),
                (IRCRTCResultDataCallback<List<RCRTCInputStream>>) subscribed);
        assertNull(subscribed.await().error);

        IMServer.sendSei("sei1", "u2", "hello");
        IMServer.sendSei("sei1", "u2", "again");
        assertEquals("u2:hello", seis.poll(WAIT, TimeUnit.SECONDS));
        assertEquals("u2:again", seis.poll(WAIT, TimeUnit.SECONDS));
    }
}
