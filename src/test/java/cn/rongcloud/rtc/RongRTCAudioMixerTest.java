/*
 * Checks that audio mixed from a file reaches the microphone of a published default stream, with
 * only the older generation running. A 0.4 s raw-audio track is registered with Robolectric's
 * ShadowMediaExtractor, and a decoder that copies input to output is registered with
 * ShadowMediaCodec. The test then joins a room, publishes, starts mixing and taps the local audio
 * buffers. It records the largest sample magnitude until the mixer reports its end.
 */
package cn.rongcloud.rtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import cn.rongcloud.rtc.core.OnAudioBufferAvailableListener;
import cn.rongcloud.rtc.media.player.TestWav;
import cn.rongcloud.rtc.stream.local.RongRTCLocalSourceManager;
import cn.rongcloud.rtc.user.RongRTCLocalUser;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

/**
 * The older generation's audio mixer with only the older generation started: a file is mixed
 * into the microphone of the published default stream.
 */
@RunWith(RobolectricTestRunner.class)
public class RongRTCAudioMixerTest extends OldGenTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void fileIsMixedIntoTheMicrophone() throws Exception {
        // The track is made at the sample rate the engine's central config holds.
        int sampleRate = CenterManager.getInstance().getCenterConfig().getAudioSampleRate();
        File file = folder.newFile();
        MediaFormat audio = MediaFormat.createAudioFormat("audio/raw", sampleRate, 1);
        // 400000 µs is 0.4 s; sampleRate * 2 / 5 is the mono sample count for 0.4 s, e.g. 19200 at
        // 48000 Hz.
        audio.setLong(MediaFormat.KEY_DURATION, 400000);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), audio, TestWav.pcm(sampleRate * 2 / 5, 1));
        // Small decoder buffers, more than the mixer holds: the file ends only while the mic reads it.
        ShadowMediaCodec.addDecoder("audio/raw", new ShadowMediaCodec.CodecConfig(1920, 1920, (in, out) -> out.put(in)));
        RongRTCLocalUser user = join("oldmix1", null).getLocalUser();
        Result<Void> publish = new Result<>();
        user.publishDefaultAVStream(publish.ui());
        publish.ok();

        final BlockingQueue<String> ended = new LinkedBlockingQueue<>();
        RongRTCAudioMixer mixer = RongRTCAudioMixer.getInstance();
        mixer.setAudioMixingStateChangeListener(new RongRTCAudioMixer.AudioMixingStateChangeListener() {
            @Override
            public void onMixEnd() {
                ended.add("end");
            }
        });
        final AtomicInteger peak = new AtomicInteger();
        OnAudioBufferAvailableListener tap = new OnAudioBufferAvailableListener() {
            @Override
            public void onAudioBuffer(ByteBuffer buffer, int size, int rate, int channels, int format) {
                // duplicate() gives the tap its own byte order and position, leaving the
                // listener's buffer untouched; samples are read as 16-bit little-endian.
                ByteBuffer samples = buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN);
                // Steps two bytes per sample with absolute getShort, stopping before a trailing
                // odd byte.
                for (int i = 0; i + 1 < size; i += 2) {
                    peak.set(Math.max(peak.get(), Math.abs(samples.getShort(i))));
                }
            }
        };
        try {
            // startMix must accept the file in MIX mode before the tap is registered.
            assertTrue(mixer.startMix(file.getPath(), RongRTCAudioMixer.Mode.MIX, false, 1));
            RongRTCLocalSourceManager.getInstance().registerAudioBufferListener(tap);
            long end = System.currentTimeMillis() + WAIT * 1000;
            // Sleeps as well as idling, so work on other threads gets real time; the loop ends at
            // the first onMixEnd or after WAIT seconds.
            while (ended.isEmpty() && System.currentTimeMillis() < end) {
                idle();
                Thread.sleep(10);
            }
            // poll returns null if the end never came, which fails against "end".
            assertEquals("end", ended.poll());
        } finally {
            // Removed in finally so the tap and the state listener do not outlive this test, even
            // when an assertion fails.
            RongRTCLocalSourceManager.getInstance().unregisterAudioBufferListener(tap);
            mixer.setAudioMixingStateChangeListener(null);
        }
        // The microphone records silence here: what it carried came from the file.
        assertTrue("peak " + peak.get(), peak.get() > 0);
    }
}
