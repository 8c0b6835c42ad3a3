/*
 * Drives the older generation's capture singleton in joined rooms and checks what reaches
 * listeners, IM-side user data, the audio manager and the engine's central config. Camera results
 * and frame or PCM counts are collected from callbacks and waited for by idling the main looper
 * for up to WAIT seconds, as the base class does. Frame rate is measured from the times at which
 * frames reach the local video frame listener. Mute state is read back from the "uris" entry
 * IMServer keeps for ME in a room. Listeners set on the shared capture are cleared after every
 * test.
 */
package cn.rongcloud.rtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import cn.rongcloud.rtc.callback.RongRTCStartCameraCallback;
import cn.rongcloud.rtc.config.RongServerConfig;
import cn.rongcloud.rtc.core.CameraVideoCapturer;
import cn.rongcloud.rtc.events.ILocalAudioPCMBufferListener;
import cn.rongcloud.rtc.events.ILocalVideoFrameListener;
import cn.rongcloud.rtc.events.IRemoteAudioPCMBufferListener;
import cn.rongcloud.rtc.events.RTCAudioFrame;
import cn.rongcloud.rtc.events.RTCVideoFrame;
import cn.rongcloud.rtc.room.RongRTCRoom;
import cn.rongcloud.rtc.stream.MediaType;
import cn.rongcloud.rtc.stream.local.RongRTCCapture;
import cn.rongcloud.rtc.stream.remote.RongRTCAVInputStream;
import cn.rongcloud.rtc.user.RongRTCLocalUser;

import io.rong.imlib.IMServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * RongRTCCapture as an app drives it in an older-generation room: camera, preview, mute, volumes,
 * audio scenario, the PCM and frame listeners, and changing the video size.
 */
@RunWith(RobolectricTestRunner.class)
public class RongRTCCaptureTest extends OldGenTestBase {
    /**
     * A singleton, so settings made in one test remain for later tests unless reset;
     * clearListeners resets only the three listeners.
     */
    private final RongRTCCapture capture = RongRTCCapture.getInstance();

    /** Camera start or switch results, as text. */
    private static class Camera implements RongRTCStartCameraCallback, CameraVideoCapturer.CameraSwitchHandler {
        /**
         * Start and switch outcomes share one queue, so next returns whichever came first.
         */
        final BlockingQueue<String> results = new LinkedBlockingQueue<>();

        @Override public void onDone(boolean mirror) { results.add("done:" + mirror); }
        @Override public void onError(int errorCode) { results.add("error:" + errorCode); }
        @Override public void onCameraSwitchDone(boolean front) { results.add("switched:" + front); }
        @Override public void onCameraSwitchError(String error) { results.add("error:" + error); }

        /**
         * Returns null if nothing arrives within WAIT seconds; unlike Events.next it skips no
         * result.
         */
        String next() {
            long end = System.currentTimeMillis() + WAIT * 1000;
            while (results.isEmpty() && System.currentTimeMillis() < end) {
                idle();
            }
            return results.poll();
        }
    }

    /**
     * Idles until the counter reaches atLeast, then fails with the count reached if the deadline
     * passed first.
     */
    private static void waitFor(AtomicInteger counter, int atLeast) {
        long end = System.currentTimeMillis() + WAIT * 1000;
        while (counter.get() < atLeast && System.currentTimeMillis() < end) {
            idle();
        }
        assertTrue("got " + counter.get(), counter.get() >= atLeast);
    }

    private static String uris(String roomId) {
        // String.valueOf turns a missing "uris" entry into "null" instead of throwing, so the
        // contains checks simply do not match.
        return String.valueOf(IMServer.getUserData(roomId, ME).get("uris"));
    }

    private static RongRTCLocalUser publishDefault(String roomId) {
        RongRTCLocalUser user = join(roomId, null).getLocalUser();
        RongRTCCapture.getInstance().startCameraCapture();
        Result<Void> publish = new Result<>();
        user.publishDefaultAVStream(publish.ui());
        publish.ok();
        return user;
    }

    @After
    public void clearListeners() {
        // Null listeners remove those the tests set, so an earlier test's listener cannot feed a
        // later test's counts.
        capture.setLocalVideoFrameListener(false, null);
        capture.setLocalAudioPCMBufferListener(null);
        capture.setRemoteAudioPCMBufferListener(null);
    }

    @Test
    public void cameraFeedsPreviewAndFrameListenerUntilStopped() throws Exception {
        final AtomicInteger frames = new AtomicInteger();
        capture.setLocalVideoFrameListener(false, new ILocalVideoFrameListener() {
            @Override
            public RTCVideoFrame processVideoFrame(RTCVideoFrame frame) {
                // Every frame handed to the listener must have a positive width and data.
                assertTrue(frame.getWidth() > 0 && frame.getData() != null);
                frames.incrementAndGet();
                return frame;
            }
        });
        Events events = joinWithEvents("cam1");
        capture.setRongRTCVideoView(RongRTCEngine.getInstance().createVideoView(context));
        Camera camera = new Camera();
        capture.startCameraCapture(1, true, camera);
        assertEquals("done:true", camera.next());
        // The first-frame event for ME with tag RongCloudRTC shows the video view set above drew a
        // frame.
        assertEquals("frame:" + ME + ":RongCloudRTC", events.next("frame"));
        waitFor(frames, 3);
        capture.stopCameraCapture();
        idle();
        // The count is taken after one idle, so frames already posted are included; 300 ms of real
        // time and another idle must then add none.
        int stopped = frames.get();
        Thread.sleep(300);
        idle();
        assertEquals(stopped, frames.get());
    }

    /** Frames a second that the camera gives the frame listener: the median of eleven frame gaps. */
    private double cameraFps() {
        // Times are added on the thread that calls the frame listener and read on the test thread,
        // so every access locks the list.
        final List<Long> times = new ArrayList<>();
        capture.setLocalVideoFrameListener(false, new ILocalVideoFrameListener() {
            @Override
            public RTCVideoFrame processVideoFrame(RTCVideoFrame frame) {
                synchronized (times) {
                    times.add(System.nanoTime());
                }
                return frame;
            }
        });
        capture.startCameraCapture();
        long end = System.currentTimeMillis() + WAIT * 1000;
        // Twelve frames give the eleven gaps used below.
        while (size(times) < 12 && System.currentTimeMillis() < end) {
            idle();
        }
        capture.stopCameraCapture();
        long[] gaps = new long[11];
        synchronized (times) {
            assertTrue("got " + times.size(), times.size() >= 12);
            for (int i = 0; i < gaps.length; i++) {
                gaps[i] = times.get(i + 1) - times.get(i);
            }
        }
        Arrays.sort(gaps);
        // After sorting, gaps[5] is the sixth of eleven, the median, so one unusually long or
        // short gap does not shift the result; a median gap of 66666667 ns gives about 15 fps.
        return 1e9 / gaps[5];
    }

    private static int size(List<Long> list) {
        synchronized (list) {
            return list.size();
        }
    }

    @Test
    public void captureFrameRateFollowsTheConfig() {
        join("fps1", null);
        double fps15 = cameraFps();
        // build() applies Fps_10 to the central config before the second measurement, so the
        // expected ratio is 10/15, about 0.67, accepted between 0.55 and 0.8.
        new RongRTCConfig.Builder().setVideoFps(RongRTCConfig.RongRTCVideoFps.Fps_10).build();
        double ratio = cameraFps() / fps15;
        assertTrue("fps 10 / fps 15 = " + ratio, ratio > 0.55 && ratio < 0.8);
    }

    @Test
    public void aCameraIdTheDeviceLacksIsReported() {
        join("cam2", null);
        Camera camera = new Camera();
        capture.startCameraCapture(7, false, camera);
        // Camera id 7 is one the test device lacks; the start callback must report error code -1.
        assertEquals("error:-1", camera.next());
    }

    @Test
    public void switchCameraTurnsToTheOtherOne() {
        join("cam3", null);
        capture.setPreviewMirror(true);
        capture.startCameraCapture();
        Camera camera = new Camera();
        capture.switchCamera(camera);
        // The switch callback reports which side capture ended on, and isFrontCamera must agree
        // with it.
        assertEquals("switched:false", camera.next());
        assertFalse(capture.isFrontCamera());
        capture.switchCamera(1, true, camera);
        assertEquals("switched:true", camera.next());
        assertTrue(capture.isFrontCamera());
    }

    @Test
    public void mutingInARoomTellsTheOthers() {
        publishDefault("mute1");
        capture.muteLocalVideo(true);
        capture.muteMicrophone(true);
        long end = System.currentTimeMillis() + WAIT * 1000;
        // Waits until the published uris no longer contain "state":1 after muting, then no longer
        // contain "state":0 after unmuting; both loops share one deadline, so together they get
        // WAIT seconds.
        while (uris("mute1").contains("\"state\":1") && System.currentTimeMillis() < end) {
            idle();
        }
        assertFalse(uris("mute1"), uris("mute1").contains("\"state\":1"));
        assertTrue(capture.isMuteVideo() && capture.isMuteAudio());
        capture.muteLocalVideo(false);
        capture.muteMicrophone(false);
        while (uris("mute1").contains("\"state\":0") && System.currentTimeMillis() < end) {
            idle();
        }
        assertFalse(uris("mute1"), uris("mute1").contains("\"state\":0"));
    }

    @Test
    public void microphonePcmReachesTheListener() {
        final AtomicInteger buffers = new AtomicInteger();
        capture.setLocalAudioPCMBufferListener(new ILocalAudioPCMBufferListener() {
            @Override
            public byte[] onLocalBuffer(RTCAudioFrame frame) {
                // Set before publishing so the first microphone buffers are counted; each must
                // arrive at 48000 Hz.
                assertEquals(48000, frame.getSampleRate());
                buffers.incrementAndGet();
                return null;
            }
        });
        publishDefault("pcm1");
        waitFor(buffers, 5);
        // A request above 100 must leave the recording volume reading 100.
        capture.adjustRecordingVolume(150);
        assertEquals(100, capture.getRecordingVolume());
    }

    @Test
    public void remotePcmReachesTheListener() {
        // userB's stream is set up on both servers before ME joins: first on the media server with
        // tag RongCloudRTC, then as room membership and a published resource on the IM side, so
        // the joined room already lists it.
        mediaServer.publish("pcm2", "userB", "RongCloudRTC", true, false);
        IMServer.join("pcm2", "userB");
        IMServer.publish("pcm2", "userB", "RongCloudRTC", 0, "userB_RongCloudRTC_audio");
        final AtomicInteger buffers = new AtomicInteger();
        capture.setRemoteAudioPCMBufferListener(new IRemoteAudioPCMBufferListener() {
            @Override
            public byte[] onRemoteBuffer(RTCAudioFrame frame) {
                buffers.incrementAndGet();
                return null;
            }
        });
        RongRTCRoom room = join("pcm2", null);
        Result<Void> subscribe = new Result<>();
        // Subscribes to all of userB's AV streams, after which PCM must reach the remote listener.
        room.subscribeAvStream(room.getRemoteUser("userB").getRemoteAVStreams(), subscribe.ui());
        subscribe.ok();
        waitFor(buffers, 5);
    }

    @Test
    public void speakerphoneAndAudioScenarioSetTheAudioManager() {
        join("audio1", null);
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        capture.setEnableSpeakerphone(true);
        assertTrue(audioManager.isSpeakerphoneOn());
        // The mode is checked after switching in both directions, so each scenario has to set its
        // own mode.
        capture.changeAudioScenario(RongRTCConfig.AudioScenario.MUSIC);
        assertEquals(AudioManager.MODE_NORMAL, audioManager.getMode());
        capture.changeAudioScenario(RongRTCConfig.AudioScenario.DEFAULT);
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audioManager.getMode());
    }

    @Test
    public void changeVideoSizeAppliesOnlyANewSize() {
        RongRTCRoom room = join("size1", null);
        capture.startCameraCapture();
        room.changeVideoSize(RongRTCConfig.RongRTCVideoResolution.RESOLUTION_720_1280, RongRTCConfig.RongRTCVideoFps.Fps_30);
        // changeVideoSize writes both values into the central config right away.
        assertEquals(RongRTCConfig.RongRTCVideoResolution.RESOLUTION_720_1280, CenterManager.getInstance().getCenterConfig().getVideoResolution());
        assertEquals(RongRTCConfig.RongRTCVideoFps.Fps_30, CenterManager.getInstance().getCenterConfig().getVideoFps());
        // A null resolution leaves the config untouched: Fps_15 is not applied either, so the fps
        // stays Fps_30.
        room.changeVideoSize(null, RongRTCConfig.RongRTCVideoFps.Fps_15);
        assertEquals(RongRTCConfig.RongRTCVideoFps.Fps_30, CenterManager.getInstance().getCenterConfig().getVideoFps());
    }

    @Test
    public void a1080pProfileSetsItsResolution() {
        RongRTCConfig.Builder builder = new RongRTCConfig.Builder();
        try {
            builder.setVideoProfile(RongRTCConfig.RongRTCVideoProfile.RONGRTC_VIDEO_PROFILE_1080P_15f).build();
            // The 1080p 15 fps profile must map to 1280 by 1920 once build() applies it.
            assertEquals(RongRTCConfig.RongRTCVideoResolution.RESOLUTION_1280_1920, CenterManager.getInstance().getCenterConfig().getVideoResolution());
        } finally {
            builder.setVideoProfile(RongRTCConfig.RongRTCVideoProfile.RONGRTC_VIDEO_PROFILE_480P_15f_1);
        }
    }

    @Test
    public void hardwareEncoderFrameRateAndKeyFrameIntervalAreKeptApart() {
        // Distinct values, 15 and 2, make a swap between the two setters show up as a failure.
        new RongRTCConfig.Builder().setHardWareEncodeFrameRate(15).setHardWareEncodeKeyFrameInterval(2).build();
        assertEquals(15, CenterManager.getInstance().getCenterConfig().getHardWareEncoderFrameRate());
        assertEquals(2, CenterManager.getInstance().getCenterConfig().getHardWareEncoderKeyFrameInterval());
    }

    @Test
    public void aServerConfigWithDefaultValuesIsMade() {
        // The default server config, made straight from the context, has a key frame interval of
        // 100.
        assertEquals(100, RongServerConfig.createWithDefaultValue(context).getHardWareEncoderKeyFrameInterval());
    }
}
