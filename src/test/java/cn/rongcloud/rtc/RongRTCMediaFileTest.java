/*
 * Tests that media files reach an older-generation room: a video file published as its own stream,
 * an audio file fed through the microphone by a file sender, and the audio mixer playing a file to
 * its end. Each test first writes a short WAV with mediaFile, which also registers the file's
 * tracks with Robolectric's MediaExtractor and pass-through decoders with its MediaCodec.
 * joinPublished then makes the default stream live before any file is sent. Send callbacks are
 * turned into text by Sending and waited for by polling with idle(), and start and complete are
 * compared only after sorting. One test swaps in TimedMediaExtractor so video samples carry
 * timestamps.
 */
package cn.rongcloud.rtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import cn.rongcloud.rtc.api.RCRTCConfig;
import cn.rongcloud.rtc.api.RCRTCEngine;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.custom.OnSendListener;
import cn.rongcloud.rtc.custom.RongRTCMediaFileSender;
import cn.rongcloud.rtc.engine.report.StatusBean;
import cn.rongcloud.rtc.engine.report.StatusReport;
import cn.rongcloud.rtc.events.ILocalAudioPCMBufferListener;
import cn.rongcloud.rtc.events.RTCAudioFrame;
import cn.rongcloud.rtc.events.RongRTCStatusReportListener;
import cn.rongcloud.rtc.media.player.TestWav;
import cn.rongcloud.rtc.stream.local.RongRTCAVOutputStream;
import cn.rongcloud.rtc.stream.local.RongRTCCapture;
import cn.rongcloud.rtc.user.RongRTCLocalUser;

import io.rong.imlib.IMServer;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

/**
 * Media files in the older generation: the file senders and the audio mixer, on files the test
 * writes (Robolectric's MediaExtractor is handed their tracks, its MediaCodec passes raw data).
 */
@RunWith(RobolectricTestRunner.class)
public class RongRTCMediaFileTest extends OldGenTestBase {
    /**
     * A fresh directory for each test; the files mediaFile writes are deleted with it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Robolectric's MediaExtractor gives every sample the time 0; this one gives video samples
     * 40 ms apart, as a file's frames have, so the sender paces them against the audio clock.
     */
    @Implements(MediaExtractor.class)
    public static class TimedMediaExtractor extends ShadowMediaExtractor {
        /**
         * Set from the selected track's MIME type; it decides whether getSampleTime returns paced
         * times or 0.
         */
        private boolean video;
        /**
         * Counts calls to advance on this extractor; after n advances a video sample reports n
         * times 40 ms.
         */
        private long samples;

        @Implementation
        @Override
        protected void selectTrack(int index) {
            super.selectTrack(index);
            // Selecting an audio track after a video one sets this back to false, so the last
            // selection decides the mode.
            video = getTrackFormat(index).getString(MediaFormat.KEY_MIME).startsWith("video/");
        }

        @Implementation
        @Override
        protected boolean advance() {
            // Counted before delegating, so the call that runs off the end of the track also
            // raises the count.
            samples++;
            return super.advance();
        }

        @Implementation
        protected long getSampleTime() {
            // Times are in microseconds, as MediaExtractor uses: after three advances a video
            // sample reports 120000 (3 * 40_000), a rate of 25 frames a second. Audio keeps the
            // base shadow's time of 0.
            return video ? samples * 40_000 : 0;
        }
    }

    /** Send events as text. */
    private static class Sending implements OnSendListener {
        /**
         * Callbacks add to the queue from whatever thread the sender uses, while next polls it on
         * the test thread.
         */
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();
        /**
         * volatile so the stream stored in onSendStart on a callback thread is visible to the test
         * thread that reads it after both().
         */
        volatile RongRTCAVOutputStream stream;

        @Override public void onSendStart(RongRTCAVOutputStream s) { stream = s; events.add("start"); }
        @Override public void onSendComplete(RongRTCAVOutputStream s) { events.add("complete"); }
        @Override public void onSendFailed() { events.add("failed"); }

        /**
         * Polls, calling idle() between checks, until an event is queued or WAIT seconds pass. It
         * returns the head event, or null on timeout.
         */
        String next() {
            long end = System.currentTimeMillis() + WAIT * 1000;
            while (events.isEmpty() && System.currentTimeMillis() < end) {
                idle();
            }
            return events.poll();
        }

        /** The next two events, sorted: the end of a short file may be told before its start. */
        String both() {
            // Two separate waits, so a missing event shows up as null rather than blocking.
            List<String> two = new ArrayList<>(Arrays.asList(next(), next()));
            // nullsFirst keeps a timed-out null from throwing in the sort: if only "complete"
            // arrives the result is "[null, complete]", which fails the caller's comparison with a
            // readable message.
            Collections.sort(two, Comparator.nullsFirst(Comparator.<String>naturalOrder()));
            return two.toString();
        }
    }

    /** A WAV file of 0.2 s of 48 kHz mono sound, with a raw video track of five 4x4 frames if video. */
    private String mediaFile(boolean video) throws Exception {
        // 48000 / 5 = 9600 mono samples, which is 0.2 s at 48 kHz.
        byte[] pcm = TestWav.pcm(48000 / 5, 1);
        File file = TestWav.write(folder.newFile(), 48000, 1, pcm);
        // The extractor looks tracks up by this data source, so tracks added under the WAV's own
        // path are the ones returned when the SDK opens that path.
        DataSource source = DataSource.toDataSource(file.getPath());
        MediaFormat audio = MediaFormat.createAudioFormat("audio/raw", 48000, 1);
        // The duration is in microseconds: 200000 is the same 0.2 s as the 9600 samples.
        audio.setLong(MediaFormat.KEY_DURATION, 200000);
        ShadowMediaExtractor.addTrack(source, audio, pcm);
        // 4096-byte buffers, and the decoder copies input to output unchanged, so the decoded PCM
        // is exactly the samples written.
        ShadowMediaCodec.addDecoder("audio/raw", new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
        if (video) {
            // Each 4x4 frame in YUV 4:2:0 takes 16 luma plus 8 chroma bytes, which is 24; five
            // all-zero frames give 120 bytes.
            ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat("video/raw", 4, 4), new byte[24 * 5]);
            // Input and output buffers of 24 bytes hold exactly one frame each.
            ShadowMediaCodec.addDecoder("video/raw", new ShadowMediaCodec.CodecConfig(24, 24, (in, out) -> out.put(in)));
        }
        return file.getPath();
    }

    /** Joins with the default stream published: its microphone reads the file's audio. */
    private static RongRTCLocalUser joinPublished(String roomId) {
        RongRTCLocalUser user = join(roomId, null).getLocalUser();
        Result<Void> publish = new Result<>();
        // The default stream must be published before a file is sent, because the file's audio is
        // read by this stream's microphone.
        user.publishDefaultAVStream(publish.ui());
        publish.ok();
        return user;
    }

    @Test
    public void videoFileIsPublishedSentAndUnpublished() throws Exception {
        String path = mediaFile(true);
        RongRTCLocalUser user = joinPublished("file1");
        Sending sending = new Sending();
        // With false as the second argument, this short file finishes on its own, so complete may
        // be reported before start; both() sorts them.
        user.publishVideoFile(path, false, true, sending);
        assertEquals("[complete, start]", sending.both());
        // The file stream carries its own tag, which the next check finds inside the video URI the
        // server recorded for this user.
        assertEquals("RongRTCFileVideo", sending.stream.getTag());
        assertTrue(String.valueOf(IMServer.getUserData("file1", ME).get("uris")).contains(ME + "_RongRTCFileVideo_video"));
        Result<RongRTCAVOutputStream> unpublish = new Result<>();
        user.unPublishVideoFile(unpublish);
        // Unpublishing hands back the very stream object that onSendStart received.
        assertSame(sending.stream, unpublish.ok());
    }

    @Test
    public void aSecondVideoFileEndsTheFirst() throws Exception {
        String path = mediaFile(true);
        RongRTCLocalUser user = joinPublished("file5");
        Sending first = new Sending();
        // With true as the second argument, the first send does not complete by itself here: its
        // complete arrives only after the second publish replaces it.
        user.publishVideoFile(path, true, true, first);
        assertEquals("start", first.next());
        Sending second = new Sending();
        user.publishVideoFile(path, true, true, second);
        assertEquals("complete", first.next());
        assertEquals("start", second.next());
        // The callback is never awaited; this only clears the file stream before the test ends.
        user.unPublishVideoFile(new Result<RongRTCAVOutputStream>());
    }

    @Test
    @Config(shadows = TimedMediaExtractor.class)
    public void videoFileWithoutVoiceSendsVideoAndLeavesTheMicrophoneSilent() throws Exception {
        String path = mediaFile(true);
        RongRTCLocalUser user = joinPublished("file4");
        final AtomicInteger buffers = new AtomicInteger();
        final AtomicInteger peak = new AtomicInteger();
        // Every microphone buffer is read as little-endian 16-bit samples, and the largest
        // magnitude seen is kept. A peak of 0 therefore means only silence passed through the
        // microphone while the file played.
        RongRTCCapture.getInstance().setLocalAudioPCMBufferListener(new ILocalAudioPCMBufferListener() {
            @Override
            public byte[] onLocalBuffer(RTCAudioFrame frame) {
                ByteBuffer pcm = ByteBuffer.wrap(frame.getBytes()).order(ByteOrder.LITTLE_ENDIAN);
                while (pcm.remaining() >= 2) {
                    peak.set(Math.max(peak.get(), Math.abs(pcm.getShort())));
                }
                buffers.incrementAndGet();
                return null;
            }
        });
        final BlockingQueue<Integer> videoWidths = new LinkedBlockingQueue<>();
        CenterManager.getInstance().getRongRTCRoom().registerStatusReportListener(new RongRTCStatusReportListener() {
            @Override
            public void onConnectionStats(StatusReport report) {
                // Each report's video send entries give their frame width. A width of 4 can only
                // come from the file's 4x4 frames.
                for (StatusBean bean : report.statusVideoSends.values()) {
                    videoWidths.add(bean.frameWidth);
                }
            }

            @Override public void onAudioInputLevel(String level) { }
            @Override public void onAudioReceivedLevel(HashMap<String, String> levels) { }
        });
        try {
            Sending sending = new Sending();
            user.publishVideoFile(path, false, false, sending);
            assertEquals("[complete, start]", sending.both());
            long end = System.currentTimeMillis() + WAIT * 1000;
            // Reports come periodically, so this waits up to WAIT seconds for one that shows a
            // 4-wide frame.
            while (!videoWidths.contains(4) && System.currentTimeMillis() < end) {
                idle();
            }
            assertTrue("the file's 4x4 frames are sent", videoWidths.contains(4));
            // At least one buffer must have arrived, so a peak of 0 means silence rather than no
            // data at all.
            assertTrue(buffers.get() > 0);
            assertEquals(0, peak.get());
        } finally {
            // Both the file stream and the listener are removed in finally, because RongRTCCapture
            // is a singleton that later tests reuse.
            user.unPublishVideoFile(null);
            RongRTCCapture.getInstance().setLocalAudioPCMBufferListener(null);
        }
    }

    @Test
    public void audioFileIsSentThroughTheMicrophone() throws Exception {
        String path = mediaFile(false);
        joinPublished("file2");
        // The sender is driven directly here rather than through publishVideoFile, with only the
        // default stream published.
        RongRTCMediaFileSender sender = new RongRTCMediaFileSender(path);
        Sending sending = new Sending();
        sender.setOnSendListener(sending);
        sender.init(context, 1);
        sender.start();
        assertEquals("[complete, start]", sending.both());
        sender.release();
    }

    @Test
    public void theMicrophoneGoesOnAfterTheFilesSound() throws Exception {
        String path = mediaFile(false);
        joinPublished("file5");
        final AtomicInteger buffers = new AtomicInteger();
        RongRTCCapture.getInstance().setLocalAudioPCMBufferListener(new ILocalAudioPCMBufferListener() {
            @Override
            public byte[] onLocalBuffer(RTCAudioFrame frame) {
                buffers.incrementAndGet();
                return null;
            }
        });
        RongRTCMediaFileSender sender = new RongRTCMediaFileSender(path);
        Sending sending = new Sending();
        sender.setOnSendListener(sending);
        try {
            sender.init(context, 1);
            sender.start();
            assertEquals("[complete, start]", sending.both());
            // the file's 0.2 s fill 20 buffers of 10 ms, the last read taking all that is left
            int atLeast = buffers.get() + 40;
            long end = System.currentTimeMillis() + WAIT * 1000;
            while (buffers.get() < atLeast && System.currentTimeMillis() < end) {
                idle();
            }
            // The message carries the count reached, to show how far short a timeout fell.
            assertTrue("got " + buffers.get(), buffers.get() >= atLeast);
        } finally {
            sender.release();
            RongRTCCapture.getInstance().setLocalAudioPCMBufferListener(null);
        }
    }

    @Test
    public void fileSendingRefusals() throws Exception {
        RongRTCLocalUser user = join("file3", null).getLocalUser();
        Result<RongRTCAVOutputStream> unpublish = new Result<>();
        // No file stream has been published yet, so unpublishing it is refused.
        user.unPublishVideoFile(unpublish);
        // The fully qualified cn.rongcloud.rtc.RTCErrorCode is a different enum from the imported
        // cn.rongcloud.rtc.base.RTCErrorCode that the mixer test checks.
        assertEquals(cn.rongcloud.rtc.RTCErrorCode.PublishMediaStreamIsNull, unpublish.await().error);
        // With the network off, publishing the file reports failed. The network is switched back
        // on in finally because IMServer state is shared with later tests.
        IMServer.setNetworkAvailable(false);
        try {
            Sending sending = new Sending();
            user.publishVideoFile(mediaFile(true), false, true, sending);
            assertEquals("failed", sending.next());
        } finally {
            IMServer.setNetworkAvailable(true);
        }
    }

    @Test
    public void mixerPlaysAFileToItsEnd() throws Exception {
        String path = mediaFile(false);
        // The mixer is used only after the newer engine has been initialised; unInit in finally
        // undoes this for later tests.
        assertEquals(RTCErrorCode.OK, RCRTCEngine.getInstance().init(context, RCRTCConfig.Builder.create().build()));
        try {
            final BlockingQueue<String> ended = new LinkedBlockingQueue<>();
            RongRTCAudioMixer mixer = RongRTCAudioMixer.getInstance();
            mixer.setAudioMixingStateChangeListener(new RongRTCAudioMixer.AudioMixingStateChangeListener() {
                @Override
                public void onMixEnd() {
                    ended.add("end");
                }
            });
            // One loop of the 0.2 s file, so onMixEnd should follow without any stop.
            assertTrue(mixer.startMix(path, RongRTCAudioMixer.Mode.MIX, true, 1));
            mixer.setMixingVolume(150);
            // A volume of 150 reads back as 100, so values above 100 are clamped.
            assertEquals(100, mixer.getMixingVolume());
            long end = System.currentTimeMillis() + WAIT * 1000;
            while (ended.isEmpty() && System.currentTimeMillis() < end) {
                idle();
            }
            assertEquals("end", ended.poll());
            // 20 loops (4 s) cannot end by themselves before the user stops them
            assertTrue(mixer.startMix(path, RongRTCAudioMixer.Mode.REPLACE, false, 20));
            // Stopping by hand does not fire onMixEnd: the queue stays empty.
            mixer.stop();
            assertTrue(ended.isEmpty());
        } finally {
            RongRTCAudioMixer.getInstance().setAudioMixingStateChangeListener(null);
            RCRTCEngine.getInstance().unInit();
        }
    }
}
