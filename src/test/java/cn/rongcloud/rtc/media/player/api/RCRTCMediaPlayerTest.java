/*
 * Plays WAV files written to a temporary folder through RCRTCMediaPlayer and observes it through
 * two listeners. Events turns each state callback into a "STATE/ERROR" string in a queue and
 * counts down on the first audio frame; tests consume those strings in order through await. The
 * audio frame listener adds each frame's bytes and format under a lock on the output buffer, so
 * the test can compare the played PCM with what it wrote. The player is destroyed after each test.
 */
package cn.rongcloud.rtc.media.player.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cn.rongcloud.rtc.media.player.TestWav;
import cn.rongcloud.rtc.media.player.api.callback.RCRTCMediaPlayerAudioFrameListener;
import cn.rongcloud.rtc.media.player.api.callback.RCRTCMediaPlayerEventListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app-facing media player on a WAV file: open, prepared, play, the file's audio through the
 * audio frame listener to its end; a missing file ends in an error event.
 * RCMediaPlayerImpl asks the native player for 8000 Hz mono PCM frames (audio-filter-sink-*
 * options), so the file is written in that format and its samples must come out unchanged.
 */
@RunWith(RobolectricTestRunner.class)
public class RCRTCMediaPlayerTest {
    /**
     * Seconds for each queue poll and each latch wait.
     */
    private static final long WAIT = 10;
    /**
     * Must match the format the player requests, or the played bytes could not equal the written
     * ones.
     */
    private static final int RATE = 8000;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit makes a new test instance per test, so each test gets its own player.
     */
    private final RCRTCMediaPlayer player = new RCRTCMediaPlayer();

    /** Each state change as "STATE/ERROR". */
    private static class Events extends RCRTCMediaPlayerEventListener {
        final BlockingQueue<String> states = new LinkedBlockingQueue<>();
        final CountDownLatch firstAudioFrame = new CountDownLatch(1);

        @Override
        public void onPlayerStateChanged(IRCRTCMediaPlayer facade, RCRTCMediaPlayerState state, RCRTCMediaPlayerError error) {
            // Enum toString gives the constant names, so entries look like "PLAYING/NONE".
            states.add(state + "/" + error);
        }

        @Override
        public void onVideoSizeChanged(IRCRTCMediaPlayer facade, int width, int height) {
        }

        @Override
        public void onFirstVideoFrame(IRCRTCMediaPlayer facade, int width, int height) {
        }

        @Override
        public void onFirstAudioFrame(IRCRTCMediaPlayer facade) {
            firstAudioFrame.countDown();
        }

        @Override
        public void onReceiveSEI(IRCRTCMediaPlayer facade, String sei) {
        }

        /** Skips states until the wanted one; fails on timeout. */
        void await(String wanted) throws InterruptedException {
            List<String> seen = new ArrayList<>();
            String state;
            // Each poll waits up to WAIT seconds for the next state and returns null on timeout;
            // states before the wanted one are consumed and kept for the failure message, so a
            // later await starts after the matched state.
            while ((state = states.poll(WAIT, TimeUnit.SECONDS)) != null) {
                if (state.equals(wanted)) {
                    return;
                }
                seen.add(state);
            }
            throw new AssertionError("no " + wanted + ", saw " + seen);
        }
    }

    @After
    public void tearDown() {
        player.destroy();
    }

    @Test
    public void playsWavFileToItsEnd() throws Exception {
        // RATE * 3 / 10 = 2400 frames, 0.3 s of mono audio, 4800 bytes.
        final byte[] pcm = TestWav.pcm(RATE * 3 / 10, 1);
        File wav = TestWav.write(folder.newFile("tone.wav"), RATE, 1, pcm);
        Events events = new Events();
        final ByteArrayOutputStream played = new ByteArrayOutputStream();
        final List<int[]> formats = new ArrayList<>();
        final CountDownLatch wholeFile = new CountDownLatch(1);
        player.registerEventListener(events);
        player.registerAudioFrameListener(new RCRTCMediaPlayerAudioFrameListener() {
            @Override
            public void onFrame(RCRTCMediaPlayerAudioFrame frame) {
                // Frames can come from another thread, so both lists are only touched under this
                // lock; the latch releases once the played bytes reach or pass the file's PCM
                // length.
                synchronized (played) {
                    formats.add(new int[]{frame.getSampleRate(), frame.getChannels()});
                    played.write(frame.getBytes(), 0, frame.getBytes().length);
                    if (played.size() >= pcm.length) {
                        wholeFile.countDown();
                    }
                }
            }
        });

        // open returns NONE at once; the opened state arrives later as an event.
        assertEquals(RCRTCMediaPlayerError.NONE.getValue(), player.open(wav.getAbsolutePath()));
        events.await("OPEN_COMPLETED/NONE");
        // Stream info is read only after OPEN_COMPLETED has been seen.
        List<RCRTCMediaInfo> info = player.getStreamInfo();
        assertEquals(1, info.size());
        assertEquals(RCRTCMediaPlayerStreamType.AUDIO, info.get(0).getStreamType());
        assertEquals(RATE, info.get(0).getAudioSampleRate());
        assertEquals(1, info.get(0).getAudioChannels());

        assertEquals(RCRTCMediaPlayerError.NONE.getValue(), player.play());
        events.await("PLAYING/NONE");
        assertTrue(events.firstAudioFrame.await(WAIT, TimeUnit.SECONDS));
        assertTrue("the whole file was not played", wholeFile.await(WAIT, TimeUnit.SECONDS));
        synchronized (played) {
            for (int[] format : formats) {
                assertEquals(RATE, format[0]);
                assertEquals(1, format[1]);
            }
            // Only the first pcm.length bytes are compared, so output longer than the file does
            // not fail the test.
            assertArrayEquals(pcm, Arrays.copyOf(played.toByteArray(), pcm.length));
        }
    }

    @Test
    public void listenerRegisteredAfterUnregisterGetsStates() throws Exception {
        // RATE / 10 = 800 frames, 0.1 s of audio.
        File wav = TestWav.write(folder.newFile("tone.wav"), RATE, 1, TestWav.pcm(RATE / 10, 1));
        player.registerEventListener(new Events());
        // After the first listener is unregistered, one registered later must still get state
        // changes.
        player.unRegisterEventListener();
        Events events = new Events();
        player.registerEventListener(events);

        assertEquals(RCRTCMediaPlayerError.NONE.getValue(), player.open(wav.getAbsolutePath()));
        events.await("OPEN_COMPLETED/NONE");
    }

    @Test
    public void missingFileIsReportedAsError() throws Exception {
        Events events = new Events();
        player.registerEventListener(events);
        File missing = new File(folder.getRoot(), "missing.wav");

        // Even a missing file returns NONE from open; the failure has to arrive as an event.
        assertEquals(RCRTCMediaPlayerError.NONE.getValue(), player.open(missing.getAbsolutePath()));
        String state;
        // Consumes states without an error, failing if the open completes; stops at the first
        // state carrying an error or on timeout, when state is null.
        while ((state = events.states.poll(WAIT, TimeUnit.SECONDS)) != null && state.endsWith("/NONE")) {
            assertNotEquals("OPEN_COMPLETED/NONE", state);
        }
        assertNotNull("no error event", state);
        // The failure must be reported while still OPENING, with the UNKNOWN error.
        assertEquals("OPENING/" + RCRTCMediaPlayerError.UNKNOWN, state);
    }
}
