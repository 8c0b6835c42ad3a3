/*
 * Builds and owns the local media side of a call: a connection factory, the camera capturer, one
 * audio track, a full-size video track and a smaller video track fed from the same camera frames.
 * init stores the config and runs factory setup, which builds the audio constraints, then the
 * capturer and tracks, and finally applies the per-model AGC level. createLocalMediaStream can
 * only run after that, since it reads the factory and tracks. Subclasses own the peer connections
 * through closeRongRTCConnection and isInCall, while hangup tears everything down in a fixed
 * order.
 */
package cn.rongcloud.rtc.media;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cn.rongcloud.rtc.RongRTCConfig;
import cn.rongcloud.rtc.core.AudioSource;
import cn.rongcloud.rtc.core.AudioTrack;
import cn.rongcloud.rtc.core.Camera1Enumerator;
import cn.rongcloud.rtc.core.CameraEnumerationAndroid;
import cn.rongcloud.rtc.core.CameraEnumerator;
import cn.rongcloud.rtc.core.CameraVideoCapturer;
import cn.rongcloud.rtc.core.EglBase14;
import cn.rongcloud.rtc.core.ManualVideoCapture;
import cn.rongcloud.rtc.core.MediaCodecVideoEncoder;
import cn.rongcloud.rtc.core.MediaConstraints;
import cn.rongcloud.rtc.core.MediaStream;
import cn.rongcloud.rtc.core.RongRTCConnectionFactory;
import cn.rongcloud.rtc.core.VideoSource;
import cn.rongcloud.rtc.core.VideoTrack;
import cn.rongcloud.rtc.core.voiceengine.RongRTCAudioManager;
import cn.rongcloud.rtc.engine.connection.AudioVideoClientOperator;
import cn.rongcloud.rtc.engine.view.RongRTCVideoViewManager;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.engine.binstack.util.RongRTCSessionManager;
import cn.rongcloud.rtc.utils.RongRTCUtils;
import cn.rongcloud.rtc.utils.debug.RTCDevice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * AudioVideoClient 音视频流相关以及Factory相关内容
 */
public abstract class AudioVideoClient implements AudioVideoClientOperator {

    private final static String TAG = "AudioVideoClient";
    /* 媒體流默認配置參數 */
    private static final String RONG_RTC_UUID = "RongRTC_uuid";
    /**
     * Keys for the mandatory audio constraints built in createMediaConstraints and passed to
     * createAudioSource.
     */
    private static final String AUDIO_ECHO_CANCELLATION_CONSTRAINT = "echoCancellation";
    private static final String AUDIO_GOOGECHO_CANCELLATION_CONSTRAINT = "googEchoCancellation";
    private static final String AUDIO_GOOGECHO_CANCELLATION2_CONSTRAINT = "googEchoCancellation2";
    private static final String AUDIO_GOOGDAE_ECHOCANCELLATION_CONSTRAINT = "googDAEchoCancellation";
    private static final String AUDIO_AUTO_GAIN_CONTROL_CONSTRAINT = "googAutoGainControl";
    private static final String AUDIO_HIGH_PASS_FILTER_CONSTRAINT = "googHighpassFilter";
    private static final String AUDIO_NOISE_SUPPRESSION_CONSTRAINT = "googNoiseSuppression";

    private static final String MAX_VIDEO_WIDTH_CONSTRAINT = "maxWidth";
    private static final String MIN_VIDEO_WIDTH_CONSTRAINT = "minWidth";
    private static final String MAX_VIDEO_HEIGHT_CONSTRAINT = "maxHeight";
    private static final String MIN_VIDEO_HEIGHT_CONSTRAINT = "minHeight";
    private static final String MAX_VIDEO_FPS_CONSTRAINT = "maxFrameRate";
    private static final String MIN_VIDEO_FPS_CONSTRAINT = "minFrameRate";

    private static final int MAX_VIDEO_WIDTH = 640;
    private static final int MAX_VIDEO_HEIGHT = 640;
    private static final int MIN_VIDEO_FPS = 15;

    /**
     * AGC level handed to factory.setDefaultAgcConfig; 6 unless AGC_CONFIG_MAP holds an entry for
     * the current Build.MODEL.
     */
    private int agcDefaultConfig = 6;
    /**
     * Per-model AGC overrides keyed by the exact Build.MODEL string, read during factory setup.
     */
    private static final Map<String, Integer> AGC_CONFIG_MAP = new HashMap<>();

    static {
        AGC_CONFIG_MAP.put("Nexus 5", 6);
    }

    // 这些机型强制关闭纹理
    private static final String[] TEXTURE_BLACK_LIST = new String[]{
            "BLA-AL00",
            "SM-C7100",
            "KDX3S100"
          ,"HD Z3"
    };

    /**
     * Filled by createLocalMediaStream: mediaStream carries the audio and full video tracks,
     * mediaStreamTiny only the tiny video track.
     */
    protected MediaStream mediaStream;
    protected MediaStream mediaStreamTiny;
    /**
     * Count of devices the enumerator reported; switchCameraInternal does nothing below 2.
     */
    private int numberOfCameras;

    /**
     * Stays null when no device yields a capturer, and then no video source or video tracks are
     * built; closeInternal also nulls it.
     */
    private CameraVideoCapturer videoCapturer;
    /**
     * Receives frames from videoCapturer through setManualCaptureDataObserver and is the capturer
     * behind tinyVideoSource.
     */
    private ManualVideoCapture manualVideoCaptuer;
    protected RongRTCConnectionFactory factory;
    private VideoTrack tinyVideoTrack;
    private VideoTrack localVideoTrack;
    private AudioTrack localAudioTrack;
    private VideoSource videoSource;
    private VideoSource tinyVideoSource;
    private AudioSource audioSource;
    private MediaConstraints videoConstraints;
    private MediaConstraints audioConstraints;
    private Context context;
    /**
     * Set true once factory setup reaches the track step, false if any exception escapes setup.
     */
    boolean isRTCconnectionFactoryInited = false;
    /**
     * Starts as the result of setVideoHwAccelerationOptions, is forced false for models in
     * TEXTURE_BLACK_LIST, and then decides whether Camera1Enumerator captures to textures.
     */
    boolean isCaptureToTextureAvailable = false;
    protected RongRTCConfig rongRTCConfig;

    /**
     * Must run before any track, stream or capture method. Resetting isClosing lets a later hangup
     * tear down again; the factory is rebuilt only if a previous hangup disposed and nulled it.
     */
    public void init(Context context,RongRTCConfig rongRTCConfig){
        this.context = context;
        this.rongRTCConfig = rongRTCConfig;
        isClosing = false;
        createRongRTCConnectionFactory(context);
    }

    private void createRongRTCConnectionFactory(Context context) {
        try {
            FinLog.v(TAG,"createRongRTCConnectionFactory");
            // A second init without hangup keeps the existing factory and tracks; only context and
            // config are replaced.
            if (factory != null) {
                FinLog.v(TAG,"factory is not null!");
                return;
            }

            // The OpenSL ES blacklist flag goes to the audio manager before the factory is built.
            boolean isBlacklistDeviceForOpenSLESUsage = RTCDevice.getInstance().isBlacklistDeviceForOpenSLESUsage();
            RongRTCAudioManager.setBlacklistDeviceForOpenSLESUsage(isBlacklistDeviceForOpenSLESUsage);
            // Field trials are set before the factory constructor runs, enabling the improved
            // bitrate estimate and FlexFEC trials.
            String fieldTrials = "WebRTC-ImprovedBitrateEstimate/Enabled/WebRTC-FlexFEC-03/Enabled/";
            RongRTCConnectionFactory.initializeFieldTrials(fieldTrials);
            RongRTCConnectionFactory.Options options = new RongRTCConnectionFactory.Options();
            options.disableNetworkMonitor = true;
            options.disableEncryption = true;
            factory = new RongRTCConnectionFactory(options);
            boolean isH264Supported = MediaCodecVideoEncoder.isH264HwSupported();
            FinLog.e(TAG,"isH264Supported = "+isH264Supported);
            // Hardware acceleration is set up only with EGL 1.4 and a base context from the video
            // view manager; otherwise isCaptureToTextureAvailable keeps its current value.
            if (EglBase14.isEGL14Supported()) {
                if (RongRTCVideoViewManager.getInstance().getBaseContext() != null){
                    FinLog.v(TAG,"setVideoHwAccelerationOptions");
                    isCaptureToTextureAvailable = factory.setVideoHwAccelerationOptions(RongRTCVideoViewManager.getInstance().getBaseContext(), RongRTCVideoViewManager.getInstance().getBaseContext());
                }
            }
            // Constraints come first because createAudioTrack reads audioConstraints.
            createMediaConstraints();
            createAudioVideoTrack();
            // createAudioVideoTrack catches its own exceptions, so this flag is still set when
            // track creation failed partway.
            isRTCconnectionFactoryInited = true;
            // Example: when Build.MODEL is "Nexus 5" the map value 6 is used; any other model
            // keeps the field's current value.
            if (AGC_CONFIG_MAP.get(Build.MODEL) != null) {
                agcDefaultConfig = AGC_CONFIG_MAP.get(Build.MODEL);
            }
            factory.setDefaultAgcConfig(agcDefaultConfig);
        } catch (Exception e) {
            isRTCconnectionFactoryInited = false;
            FinLog.e(TAG, e.getMessage());
        }
    }

    /**
     * Picks texture or buffer capture, opens a camera, then builds the audio track and, only when
     * a camera opened, the full and tiny video tracks; the tiny track taps frames from the same
     * capturer the full track starts.
     */
    private void createAudioVideoTrack() {
        try {
            // Exact, case-sensitive match against Build.MODEL; a hit overrides whatever
            // setVideoHwAccelerationOptions returned.
            for (int i = 0; i < TEXTURE_BLACK_LIST.length; i++){
                if (TextUtils.equals(Build.MODEL, TEXTURE_BLACK_LIST[i])){
                    isCaptureToTextureAvailable = false;
                    break;
                }
            }
            CameraEnumerator cameraEnumerator;
            if (isCaptureToTextureAvailable){
                cameraEnumerator = new Camera1Enumerator(true);
            }else {
                cameraEnumerator = new Camera1Enumerator(false);
            }
            createCapturer(cameraEnumerator);
            createAudioTrack();
            if (videoCapturer != null) {
                createVideoTrack(videoCapturer);
                createTinyVideoTrack();

            }
        } catch (Exception e) {
          FinLog.e(TAG,e.getMessage());
        }
    }

    /**
     * Needs a successful init, since it dereferences factory and adds localAudioTrack; video
     * tracks are added only when present. Example: userID "u1" yields streams created with IDs
     * "u1" and "u1_tiny".
     */
    public void createLocalMediaStream(String userID) {
        mediaStream = factory.createLocalMediaStream(userID);
        mediaStream.addTrack(localAudioTrack);
        if (localVideoTrack != null) {
            mediaStream.addTrack(localVideoTrack);
        }
        mediaStreamTiny = factory.createLocalMediaStream(userID + TINY);
        if (tinyVideoTrack != null) {
            mediaStreamTiny.addTrack(tinyVideoTrack);
        }
    }



    /**
     * Prefers front-facing devices and takes the first whose capturer is non-null; only if none
     * works does it try the others in enumerator order. With no devices both loops are skipped,
     * numberOfCameras is 0 and videoCapturer is left unchanged.
     */
    private void createCapturer(CameraEnumerator cameraEnumerator) {
        final String[] deviceNames = cameraEnumerator.getDeviceNames();
        // First, try to find front facing camera
        numberOfCameras = deviceNames.length;
        FinLog.v(TAG,"Looking for front facing cameras. numberOfCameras = "+numberOfCameras);
        for (String deviceName : deviceNames) {
            if (cameraEnumerator.isFrontFacing(deviceName)) {
                List<CameraEnumerationAndroid.CaptureFormat> captureFormats = cameraEnumerator.getSupportedFormats(deviceName);
                for (CameraEnumerationAndroid.CaptureFormat captureFormat : captureFormats) {
                    // Formats are only logged; the capture size comes from rongRTCConfig later.
                    FinLog.v("capture format:  ", "W: " + captureFormat.width + "   H:" + captureFormat.height + "   FPS:" + captureFormat.framerate);
                }
                FinLog.v(TAG,"Creating front facing camera capturer. deviceName : "+deviceName);
                videoCapturer = cameraEnumerator.createCapturer(deviceName, null);
                if (videoCapturer != null) {
                    return;
                }
            }
        }
        // Front facing camera not found, try something else
        FinLog.v(TAG,"Looking for other cameras.");
        for (String deviceName : deviceNames) {
            if (!cameraEnumerator.isFrontFacing(deviceName)) {
                FinLog.v(TAG,"Creating other camera capturer.");
                videoCapturer = cameraEnumerator.createCapturer(deviceName, null);
                if (videoCapturer != null) {
                    return;
                }
            }
        }
    }

    private AudioTrack createAudioTrack() {
        audioSource = factory.createAudioSource(audioConstraints);
        // Track ID is the session's RONG_RTC_UUID value plus "_audio"; the video tracks use
        // "_video" and "_tiny_video" on the same value.
        localAudioTrack = factory.createAudioTrack(RongRTCSessionManager.getInstance().getString(RONG_RTC_UUID) + "_audio", audioSource);
        localAudioTrack.setEnabled(true);
        FinLog.v(TAG,"Create audio track");
        return localAudioTrack;
    }

    /**
     * Capture starts right away, height passed before width, so frames flow before any stream
     * exists; adaptOutputFormat takes the same order.
     */
    private VideoTrack createVideoTrack(CameraVideoCapturer capturer) {
        if (capturer == null)
            return null;
        videoSource = factory.createVideoSource(capturer);
        videoSource.adaptOutputFormat(rongRTCConfig.getVideoHeight(), rongRTCConfig.getVideoWidth(), rongRTCConfig.getVideoFps());// height width
        capturer.startCapture(rongRTCConfig.getVideoHeight(), rongRTCConfig.getVideoWidth(), rongRTCConfig.getVideoFps());
        localVideoTrack = factory.createVideoTrack(RongRTCSessionManager.getInstance().getString(RONG_RTC_UUID) + "_video", videoSource);
        return localVideoTrack;
    }

    /**
     * Frames from the main camera are mirrored into manualVideoCaptuer, started at the full config
     * size, while tinyVideoSource scales them down to the size from tinyVideoTrackConfig.
     */
    private void createTinyVideoTrack() {
        if (videoCapturer == null) {
            return;
        }
        manualVideoCaptuer = new ManualVideoCapture();
        videoCapturer.setManualCaptureDataObserver(manualVideoCaptuer);
        tinyVideoSource = factory.createVideoSource(manualVideoCaptuer);
        int[] temp = tinyVideoTrackConfig();
        tinyVideoSource.adaptOutputFormat(temp[0], temp[1], rongRTCConfig.getVideoFps());// height width
        manualVideoCaptuer.startCapture(rongRTCConfig.getVideoHeight(), rongRTCConfig.getVideoWidth(), rongRTCConfig.getVideoFps());
        tinyVideoTrack = factory.createVideoTrack(RongRTCSessionManager.getInstance().getString(RONG_RTC_UUID) + "_tiny_video", tinyVideoSource);
    }
    public static final String TINY = "_tiny";

    /**
     * Call after setRongRTCConfig to rescale the tiny track to the new config; does nothing when
     * no camera produced a tiny source.
     */
    public void changeTinyVideoTrack() {
        if (tinyVideoSource != null) {
            int[] temp = tinyVideoTrackConfig();
            tinyVideoSource.adaptOutputFormat(temp[0], temp[1], rongRTCConfig.getVideoFps());
        }
    }

    /**
     * Fits the config size inside a 176-high, 144-wide box by dividing both sides by the larger
     * ratio, then snaps each side to a multiple of 16 through h264ReslutionTimes. Index 0 follows
     * the config width, index 1 the height. Example: height 704 and width 256 give ratios 4 and
     * about 1.78; dividing by 4 gives 176 and 64, both multiples of 16, so the result is {64,
     * 176}. On an exception the array is returned as it stands, starting from {144, 176}.
     */
    private int[] tinyVideoTrackConfig() {
        int[] tinyVideoProfile = {144, 176};
        try {
            final int h264ReslutionTimes = 16;
            double i = RongRTCUtils.div(rongRTCConfig.getVideoHeight(), tinyVideoProfile[1]);
            double j = RongRTCUtils.div(rongRTCConfig.getVideoWidth(), tinyVideoProfile[0]);
            double max = Math.max(i, j);
            double tempHeight = RongRTCUtils.div(rongRTCConfig.getVideoHeight(), max);
            tinyVideoProfile[1] = RongRTCUtils.getInt(RongRTCUtils.div(tempHeight, h264ReslutionTimes)) * h264ReslutionTimes;
            double tempWidth = RongRTCUtils.div(rongRTCConfig.getVideoWidth(), max);
            tinyVideoProfile[0] = RongRTCUtils.getInt(RongRTCUtils.div(tempWidth, h264ReslutionTimes)) * h264ReslutionTimes;

            FinLog.v(TAG,"tinyVideoTrackConfig videoHeight=" + rongRTCConfig.getVideoHeight() + ",videoWidth=" + rongRTCConfig.getVideoWidth() + "\n" +
                    "tinyVideoTrackWidth=" + tinyVideoProfile[0] + ",tinyVideoTrackHeight=" + tinyVideoProfile[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tinyVideoProfile;
    }
    /**
     * No-op until createAudioTrack has run; only the track's enabled state changes.
     */
    public void setAudioEnabled(final boolean enable) {
        if (localAudioTrack != null) {
            localAudioTrack.setEnabled(enable);
        }
    }

    public void setVideoEnabled(final boolean enable) {
        if (localVideoTrack != null) {
            localVideoTrack.setEnabled(enable);
        }
    }

    /**
     * Only audio constraints are built: standard echo cancellation and the second and DA variants
     * are off, while goog echo cancellation, auto gain control, high-pass filter and noise
     * suppression are on, all mandatory and read by createAudioSource.
     */
    private void createMediaConstraints() {
        //创建音频约束
        audioConstraints = new MediaConstraints();
        FinLog.v(TAG,"Disabling audio processing");
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_ECHO_CANCELLATION_CONSTRAINT, "false"));
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_GOOGECHO_CANCELLATION_CONSTRAINT, "true"));
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_GOOGECHO_CANCELLATION2_CONSTRAINT, "false"));
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_GOOGDAE_ECHOCANCELLATION_CONSTRAINT, "false"));
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_AUTO_GAIN_CONTROL_CONSTRAINT, "true"));
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_HIGH_PASS_FILTER_CONSTRAINT, "true"));
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_NOISE_SUPPRESSION_CONSTRAINT, "true"));
    }

    /**
     * Needs at least two cameras and an open capturer; otherwise the request is dropped without a
     * log.
     */
    private void switchCameraInternal() {
        if (numberOfCameras < 2 || videoCapturer == null) {
            return;
        }
        FinLog.v(TAG,"Switch camera");
        videoCapturer.switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
            @Override
            public void onCameraSwitchDone(boolean b) {
            }

            @Override
            public void onCameraSwitchError(String s) {
            }

        });
    }

    public void changeCaptureFormat(final int width, final int height, final int framerate) {
        changeCaptureFormatInternal(width, height, framerate);
    }

    /**
     * Only the video source's output format changes, height before width; the camera keeps
     * capturing at its started size. videoSource is built only when videoCapturer is, so the null
     * check covers both.
     */
    private void changeCaptureFormatInternal(int width, int height, int framerate) {
        if (videoCapturer == null) {
            FinLog.e(TAG,"Failed to change capture format. Video:  Error : ");
            return;
        }
        FinLog.v(TAG,"changeCaptureFormat: " + width + "x" + height + "@" + framerate);
        videoSource.adaptOutputFormat(height, width, framerate);
    }
    /*    close section    */
    boolean isClosing = false;
    /**
     * Capturers stop first so no frames reach sources being disposed, then the subclass closes its
     * connections, then the video, tiny and audio sources go, and the factory is disposed last
     * after everything built from it. Any exception is printed and ends the teardown at that step.
     */
    private void closeInternal() {
        try {
            FinLog.v(TAG,"closing RongRTCConnectionFactory");
            // A repeated hangup returns here until init clears the flag.
            if (isClosing) {
                return;
            }
            isClosing = true;
            FinLog.v(TAG,"closing BlinkConnectionFactory");
            if (videoCapturer != null) {
                videoCapturer.stopCapture();
                videoCapturer = null;
                FinLog.v(TAG,"stop videoCapture!");
            }
            if (manualVideoCaptuer != null) {
                manualVideoCaptuer.stopCapture();
                manualVideoCaptuer = null;
            }
            closeRongRTCConnection();
            if (videoSource != null) {
                videoSource.dispose();
                videoSource = null;

                FinLog.v(TAG,"close video source.");
            }
            if (tinyVideoSource != null) {
                tinyVideoSource.dispose();
                tinyVideoSource = null;
            }
            if (audioSource != null) {
                audioSource.dispose();
                audioSource = null;
                FinLog.v(TAG,"close audio source.");
            }
            if (factory != null) {
                factory.dispose();
                factory = null;
            }
        } catch (Exception e) {
           e.printStackTrace();
        }
    }

    /**
     * Called by closeInternal after capture stops and before sources and factory are disposed.
     */
    protected abstract void closeRongRTCConnection();

    public void hangup() {        
        closeInternal();
    }

    public void switchCamera() {
        switchCameraInternal();
    }

    public void switchSpeaker(boolean enableSpeaker) {
    }

    /**
     * Inverted: muteAudio(true) disables the local audio track, muteAudio(false) enables it.
     */
    public void muteAudio(boolean enable) {
        setAudioEnabled(!enable);
    }

    /**
     * Same inversion for the full-size video track; the tiny track is not touched.
     */
    public void muteVideo(boolean enable) {
        setVideoEnabled(!enable);
    }

    /**
     * Base version returns null; subclasses that keep connections override it.
     */
    public RongRTCConnectionClient getRongRTCConnection(String userID) {
        return null;
    }

    public abstract boolean isInCall();

    /**
     * Restarts the camera after stopCapture using the current rongRTCConfig, height before width;
     * the tiny track's manual capturer is not restarted here.
     */
    public void startCapture() {
        try {
            if (videoCapturer != null) {
                videoCapturer.startCapture(rongRTCConfig.getVideoHeight(), rongRTCConfig.getVideoWidth(), rongRTCConfig.getVideoFps());
            }
        } catch (Exception e) {
            FinLog.e(TAG, e.getMessage());
        }
    }

    public void stopCapture() {
        try {
            if (videoCapturer != null) {
                videoCapturer.stopCapture();
            }
        } catch (Exception e) {
            FinLog.e(TAG, e.getMessage());
        }
    }

    /**
     * Both recording calls return 0 when there is no factory, before init or after hangup;
     * otherwise they return the factory's result.
     */
    public int startAudioRecording(String fileName) {
        return factory != null ? factory.startAudioRecording(fileName) : 0;
    }

    public int stopAudioRecording() {
        return factory != null ? factory.stopAudioRecording() : 0;
    }

    /**
     * Only stores the config; running capture and sources keep their format until startCapture or
     * changeTinyVideoTrack reads it.
     */
    public void setRongRTCConfig(RongRTCConfig rongRTCConfig) {
        this.rongRTCConfig = rongRTCConfig;
    }

    /**
     * Both getters return null before track creation or when no camera opened.
     */
    public VideoTrack getLocalVideoTrack() {
        return localVideoTrack;
    }

    public VideoTrack getTinyVideoTrack() {
        return tinyVideoTrack;
    }
}
