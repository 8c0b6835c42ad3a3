/*
 * Owns the local capture side of a WebRTC session: it builds one PeerConnectionFactory, then
 * creates camera, tiny (simulcast) and custom video tracks and one audio track from it. init must
 * run first: it pushes the config into DevicesUtils, builds the audio MediaConstraints and then
 * the factory, and every lazy getter returns null until the factory exists. Camera frames go from
 * the capturer into a ManualVideoCapture, which feeds the main VideoSource and, once
 * getTinyVideoTrack runs, a second tiny source. Recorded PCM goes through a callback that mutes,
 * scales volume, lets one PCM listener replace the data and then hands the buffer to registered
 * listeners. release drops tracks and sources but keeps the factory, which only unInit disposes.
 */
package cn.rongcloud.rtc.stream.local;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.text.TextUtils;
import android.util.Log;

import cn.rongcloud.rtc.CenterManager;
import cn.rongcloud.rtc.RongRTCConfig;
import cn.rongcloud.rtc.config.RongCenterConfig;
import cn.rongcloud.rtc.core.AudioSource;
import cn.rongcloud.rtc.core.AudioTrack;
import cn.rongcloud.rtc.core.Camera1Enumerator;
import cn.rongcloud.rtc.core.CameraEnumerator;
import cn.rongcloud.rtc.core.CameraVideoCapturer;
import cn.rongcloud.rtc.core.DefaultVideoDecoderFactory;
import cn.rongcloud.rtc.core.DefaultVideoEncoderFactory;
import cn.rongcloud.rtc.core.EglBase;
import cn.rongcloud.rtc.core.ManualVideoCapture;
import cn.rongcloud.rtc.core.MediaConstraints;
import cn.rongcloud.rtc.core.MediaStream;
import cn.rongcloud.rtc.core.OnAudioBufferAvailableListener;
import cn.rongcloud.rtc.core.PeerConnectionFactory;
import cn.rongcloud.rtc.core.RongAudioRecord;
import cn.rongcloud.rtc.core.RongAudioTrack;
import cn.rongcloud.rtc.core.SenderVideoCapture;
import cn.rongcloud.rtc.core.SoftwareVideoDecoderFactory;
import cn.rongcloud.rtc.core.SoftwareVideoEncoderFactory;
import cn.rongcloud.rtc.core.SurfaceTextureHelper;
import cn.rongcloud.rtc.core.VideoDecoderFactory;
import cn.rongcloud.rtc.core.VideoEncoderFactory;
import cn.rongcloud.rtc.core.VideoSource;
import cn.rongcloud.rtc.core.VideoTrack;
import cn.rongcloud.rtc.core.audio.AudioDeviceModule;
import cn.rongcloud.rtc.core.audio.CustomAudioDeviceModule;
import cn.rongcloud.rtc.core.rongRTC.DevicesUtils;
import cn.rongcloud.rtc.engine.view.RongRTCVideoViewManager;
import cn.rongcloud.rtc.events.RTCAudioFrame;
import cn.rongcloud.rtc.utils.AudioUtil;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.RongRTCUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A process-wide singleton whose fields hold the state that the getters, capture controls and
 * release share, so callers never build their own instance.
 */
public class RongRTCLocalSourceManager {
    private static final String TAG = RongRTCLocalSourceManager.class.getSimpleName();
    private Context mContext;
    /**
     * Built eagerly when the class loads, so getInstance never returns null, but nothing works
     * until init has set the context and config.
     */
    private static RongRTCLocalSourceManager instance = new RongRTCLocalSourceManager();
    /**
     * Stays null until createRongRTCConnectionFactory succeeds; every track and stream getter
     * checks it and returns null or an existing object while it is null.
     */
    private PeerConnectionFactory factory;

    // 增强音频处理（AGC、NS、AEC）
    private static final String AUDIO_GOOGECHO_CANCELLATION_CONSTRAINT = "googEchoCancellation";

    /**
     * Set from isEchoCancelFilterEnable, separately from the AEC mode switch in
     * createMediaConstraints.
     */
    private static final String AUDIO_GOOGECHO_CANCELLATION2_CONSTRAINT =
            "googEchoCancellation2"; //AEC2 for aecm

    /**
     * Only "true" when the configured echo-cancel mode is AEC_MODE2; AEC_MODE1 turns on the plain
     * googEchoCancellation key instead.
     */
    private static final String AUDIO_GOOGDAE_ECHOCANCELLATION_CONSTRAINT =
            "googDAEchoCancellation"; //Delay Agnostic AEC

    private static final String AUDIO_AUTO_GAIN_CONTROL_CONSTRAINT =
            "googAutoGainControl"; //audio Auto Gain Control

    /**
     * createMediaConstraints always sends "false" for this key, whatever the config says.
     */
    private static final String AUDIO_EXPERIMENTAL_AGC =
            "googAutoGainControl2"; //experimental Auto Gain Control

    /**
     * Filled from getAGCTargetdbov, next to the compression gain from getAGCCompression and a
     * limiter that is always on.
     */
    private static final String AUDIO_AGC_TX_AGC_TARGET_DBOV =
            "txAgcTargetDbov"; //Target peak level of the audio signal
    private static final String AUDIO_AGC_TX_AGC_DIGITAL_COMPRESSION_GAIN =
            "txAgcDigitaCompressionGain"; //Config compression gain in the digital domain
    private static final String AUDIO_AGC_TX_AGC_LIMITER =
            "txAgcLimiter"; //Config whether limiter should be on or off.

    private static final String AUDIO_PRE_AMPLIFIER = "preAmplifier"; //Config fixed gain
    private static final String AUDIO_PRE_AMPLIFIER_LEVEL =
            "fixedGainFactor"; //Config level of fixed gain

    private static final String AUDIO_NOISE_SUPPRESSION_CONSTRAINT =
            "googNoiseSuppression"; //Audio NS filter
    /**
     * Only sent in NS_MODE2 and NS_MODE3, the modes that turn the classic noise filter on.
     */
    private static final String AUDIO_NOISE_SUPPRESSION_CONSTRAINT_LEVEL =
            "googNoiseSuppressionLevel"; //Config level of audio NS filter

    private static final String AUDIO_EXPERIMENTAL_NS =
            "googNoiseSuppression2"; //Audio experimental NS filter

    private static final String AUDIO_HIGH_PASS_FILTER_CONSTRAINT =
            "googHighpassFilter"; //Audio HP filter

    private static final String AUDIO_TYPING_DETECTION =
            "googTypingNoiseDetection";

    private static final String AUDIO_RESIDUAL_ECHO_DETECTOR = "residualEchoDetector";

    private static final String AUDIO_STEREO_SWAPPING =
            "googAudioMirroring";     // Audio stereo swapping.

    /**
     * createMediaConstraints sends the fixed value "200" under this key.
     */
    private static final String AUDIO_JITTER_BUFFER_MAX_PACKETS = "jitterBufferMaxPackets";
    private static final String AUDIO_JITTER_BUFFER_FAST_ACCELERATE =
            "jitterBufferFastAccelerate";
    private static final String AUDIO_JITTER_BUFFER_MIN_DELAY_MS = "jitterBufferMinDelayMs";
    private static final String AUDIO_JITTER_BUFFER_ENABLE_RTX_HANDLING =
            "jitterBufferEnableRtxHandling";

    /* UDP传输数据加密开关设置。如果使用需要将 key 配置成自己需要的内容*/
    private static final boolean UDP_ENCRYPT_SUPPORT = true;
    /**
     * A factor of 1.0 passed to AudioUtil.adjustVolumeAsShort for every recorded buffer until
     * adjustRecordingVolume sets another value.
     */
    private static final float DEFAULT_RECORDING_VOLUME = 1.0f;

    /**
     * 基于适配，按机型对应的 AGC 参数
     */
    private static final Map<String, Integer> AGC_CONFIG_MAP = new HashMap<>();

    /**
     * Created lazily by getVideoTrack and cleared by release; it needs both the factory and a
     * camera capturer.
     */
    protected VideoTrack videoTrack;
    /**
     * Built by getTinyVideoTrack from its own VideoSource, which takes frames through the
     * ManualVideoCapture tiny observer.
     */
    private VideoTrack tinyVideoTrack;
    protected AudioTrack audioTrack;
    private VideoSource videoSource;
    private VideoSource tinyVideoSource;
    protected AudioSource audioSource;
    private MediaStream mediaStream;
    private MediaStream tinyMediaStream;
    /**
     * Rebuilt from scratch each time createMediaConstraints runs; getAudioTrack uses it for a new
     * source and switchAudioSource pushes it into the existing one.
     */
    private MediaConstraints audioConstraints;
    protected RongCenterConfig rongRTCConfig;
    private String userID;
    /**
     * Suffix that tells the tiny stream id apart from the main one built from the same user id.
     */
    public static final String TINY = "_tiny";
    /**
     * True only after the factory build finishes without an exception; a failure inside the try
     * sets it back to false.
     */
    boolean isRTConnectionFactoryInited = false;

    /**
     * Copied from the config's texture flag when the factory is built; createCaptures only logs
     * it.
     */
    boolean isCaptureToTextureAvailable = true;
    /**
     * Holds the tiny track size as "firstXsecond" from configTinyVideoResolution, reported by
     * getTinyVideoResolution.
     */
    private String tinyVideoResloution = "";
    private String videoResloution = "";
    /**
     * Set when getMediaStream first creates the main stream, and used as the JSON key in
     * getResolutinInfo.
     */
    private String videoStreamId = "";
    private String tinyVideoStreamId = "";

    /**
     * These three maps share the RongRTCAVOutputStream tag as key, so one custom output has at
     * most one source, one track and one stream; releaseMediaStream removes all three together.
     */
    private HashMap<String, MediaStream> customStreams = new HashMap<>();
    private HashMap<String, VideoTrack> customVideoTracks = new HashMap<>();
    private HashMap<String, VideoSource> customVideoSources = new HashMap<>();

    /**
     * Read on the audio record thread in the PCM callback and changed from callers' threads, so
     * every add, remove and iteration holds audioBufferListenerLock.
     */
    private List<OnAudioBufferAvailableListener> audioBufferListeners = new ArrayList<>();
    private final Object audioBufferListenerLock = new Object();

    /**
     * Wraps the main source's capturer observer and is the observer the camera capturer is
     * initialized with, so every camera frame passes through it.
     */
    protected ManualVideoCapture manualVideoCapture;
    protected CameraVideoCapturer videoCapturer;
    private SurfaceTextureHelper surfaceTextureHelper;
    /**
     * Set from the enumerator's device count in createCameraCapture; switchCameraInternal does
     * nothing when fewer than two cameras exist.
     */
    private int numberOfCameras;
    private AudioDeviceModule audioDeviceModule;
    private RongAudioRecord rongAudioRecord;
    /**
     * Read by the audio callback for every buffer; when true, the recorded data is replaced by
     * zeros before anyone sees it.
     */
    private boolean isAudioMute = false;
    private float recordingVolume = DEFAULT_RECORDING_VOLUME;//音量大小

    /**
     * Callback for camera selection: onDone reports whether the chosen camera faces front, onError
     * gets -1 for any failure here.
     */
    public interface CameraSelection {
        void onDone(boolean front);

        void onError(int errorCode);
    }

    //需要缩放的比例基数
    private static final int TINT_BASE_SIDE = 132;
    // 纹理相关的机型黑名单
    private static final String[] TEXTURE_BLACK_LIST = {
            "BLA-AL00",
            "SM-C7100",
            "KDX3S100",
            "HD Z3",
            "COR-AL10",
            "COL-AL10",
            "M5",
            "Letv X500",
            "OPPO R7",
            "R7c",
            "HTC U-3w",
            "MX5",
            "DSJ-HECH1A1",
            "C350"
    };
    /**
     * Scratch copy of one PCM buffer given to the local PCM listener; it is reused and only
     * reallocated when the buffer size changes.
     */
    private byte[] localFrame;
    /**
     * A single frame object reused for every callback, so a listener must copy what it needs
     * before returning.
     */
    private RTCAudioFrame rtcAudioFrame = null;

    static {
        // The only preset entry: an AGC value of 6 for the "Nexus 5" model name.
        AGC_CONFIG_MAP.put("Nexus 5", 6);
    }

    /**
     * Returns the eager singleton; callers still need init before any media object can be made.
     */
    public static RongRTCLocalSourceManager getInstance() {
        return instance;
    }

    /**
     * Order matters: the config must be stored before initLocalSource reads it, and the
     * constraints are built before the factory so getAudioTrack can use them.
     */
    public void init(Context context, RongCenterConfig config) {
        mContext = context;
        rongRTCConfig = config;
        initLocalSource();
        createRongRTCConnectionFactory(context);
    }

    /**
     * Listeners added here get every recorded buffer after muting, volume scaling and the local
     * PCM listener's changes.
     */
    public void registerAudioBufferListener(OnAudioBufferAvailableListener audioBufferListener) {
        synchronized (audioBufferListenerLock) {
            audioBufferListeners.add(audioBufferListener);
        }
    }

    /**
     * Removal uses the listener's equals, so the same instance that was registered must be passed
     * in.
     */
    public void unregisterAudioBufferListener(OnAudioBufferAvailableListener
                                                      audioBufferListener) {
        synchronized (audioBufferListenerLock) {
            audioBufferListeners.remove(audioBufferListener);
        }
    }

    /**
     * Empties the list without taking audioBufferListenerLock.
     */
    private void clearAudioBufferListeners() {
        audioBufferListeners.clear();
    }

    /**
     * Pushes the config into DevicesUtils first, then builds audioConstraints from the same
     * config.
     */
    private void initLocalSource() {
        updateRTCDevice();
        createMediaConstraints();
    }

    /**
     * Builds the single factory with codec factories chosen by the config and a custom audio
     * device module whose record path runs through the PCM callback below. Any exception is logged
     * and leaves factory null with the init flag false.
     */
    private void createRongRTCConnectionFactory(Context context) {
        try {
            FinLog.v(TAG, "createRongRTCConnectionFactory");
            // A second init keeps the existing factory, and with it the codec and audio choices it
            // was built with.
            if (factory != null) {
                FinLog.v(TAG, "factory is not null!  " + factory);
                return;
            }
            FinLog.d(TAG, "rtcConfig - " + rongRTCConfig.toString());
            PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
            // Turns off the factory's network monitor and its built-in encryption.
            options.disableNetworkMonitor = true;
            options.disableEncryption = true;
            // Global WebRTC setup must run before the factory builder; the field trial string
            // turns on the improved bitrate estimate and advertises FlexFEC.
            PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(context)
                    .setFieldTrials("WebRTC-ImprovedBitrateEstimate/Enabled/" + "WebRTC-FlexFEC-03-Advertised/Enabled/")
                    .setEnableInternalTracer(true)
                    .createInitializationOptions());

            // With textures off, the hardware codec factories get a null EGL context instead of
            // the shared one from the view manager.
            EglBase.Context eglContext = rongRTCConfig.isTextureEnable() ? RongRTCVideoViewManager.getInstance().getBaseContext() : null;
            isCaptureToTextureAvailable = rongRTCConfig.isTextureEnable();

            VideoEncoderFactory encoderFactory;
            FinLog.d(TAG, "videoConfig: isHardWareEncode " + rongRTCConfig.isHardWareEncode());
            // Software codec factories are used when the hardware flag is off; otherwise the
            // default factory gets the EGL context and the high-profile flag.
            if (!rongRTCConfig.isHardWareEncode()) {
                encoderFactory = new SoftwareVideoEncoderFactory();
                FinLog.e(TAG, "No use HW encoder !");
            } else {
                encoderFactory = new DefaultVideoEncoderFactory(eglContext, true, rongRTCConfig.isHighProfile());
            }
            VideoDecoderFactory decoderFactory;
            FinLog.v(TAG, "videoConfig: isHardWareDecode " + rongRTCConfig.isHardWareDecode());
            if (!rongRTCConfig.isHardWareDecode()) {
                decoderFactory = new SoftwareVideoDecoderFactory();
                FinLog.e(TAG, "No use HW decoder !");
            } else {
                decoderFactory = new DefaultVideoDecoderFactory(eglContext);
            }

            // This recorder is given to the audio device module, so its listener sees every
            // captured buffer before the audio is sent.
            rongAudioRecord = new RongAudioRecord();
            rongAudioRecord.setOnAudioBufferAvailableListener(
                    new OnAudioBufferAvailableListener() {
                        // 用于消音
                        byte[] emptyData;

                        @Override
                        public void onAudioBuffer(ByteBuffer byteBuffer, int sizeInBytes,
                                                  int sampleRate, int channelCount,
                                                  int audioFormat) {
                            // Muting overwrites the real samples here, so both the sent audio and
                            // every later listener get silence.
                            if (isAudioMute) {
                                // Reallocated only when the buffer size changes; for example two
                                // 1920-byte buffers in a row reuse one array.
                                if (emptyData == null || emptyData.length != sizeInBytes) {
                                    emptyData = new byte[sizeInBytes];
                                }
                                // clear resets the position to zero so put writes the zeros from
                                // the start of the buffer.
                                byteBuffer.clear();
                                byteBuffer.put(emptyData);
                            }
                            // Scales the samples as 16-bit values by recordingVolume, muted or
                            // not.
                            AudioUtil.adjustVolumeAsShort(byteBuffer, recordingVolume);
                            // 处理前数据
                            if (!isAudioMute && CenterManager.getInstance().getCenterConfig().isMicrophoneEnabled() && RongRTCCapture.getInstance().getLocalAudioPCMBufferListener() != null) {
                                // The local PCM listener path only runs when not muted, the
                                // microphone is enabled and a listener is set.
                                if (localFrame == null || localFrame.length != sizeInBytes) {
                                    localFrame = new byte[sizeInBytes];
                                }
                                // rewind moves back to the start after earlier writes so the copy
                                // reads the whole buffer, while the limit stays as it is.
                                byteBuffer.rewind();
                                byteBuffer.get(localFrame, 0, localFrame.length);

                                // Created once on the first buffer that reaches the PCM listener,
                                // then filled again with each new buffer.
                                if (rtcAudioFrame == null) {
                                    rtcAudioFrame = new RTCAudioFrame();
                                }
                                rtcAudioFrame.setBytes(localFrame);
                                rtcAudioFrame.setLength(localFrame.length);
                                rtcAudioFrame.setChannels(channelCount);
                                rtcAudioFrame.setSampleRate(sampleRate);
                                rtcAudioFrame.setAudioFormat(audioFormat);
                                //按照 ByteBuffer 长度处理，容量与 localFrames 相同，因为 localFrames 也是通过 byteBuffer 填充

                                byte[] tmp = null;
                                // The listener is fetched again because it can be cleared between
                                // the outer check and this call.
                                if (RongRTCCapture.getInstance().getLocalAudioPCMBufferListener() != null) {
                                    tmp = RongRTCCapture.getInstance().getLocalAudioPCMBufferListener().onLocalBuffer(rtcAudioFrame);
                                }
                                // 回传处理后数据，重新赋值
                                if (tmp != null) {
                                    // Data is only written back when its length equals the buffer
                                    // capacity; other lengths are logged and the scaled original
                                    // stays in the buffer.
                                    if (tmp.length == byteBuffer.capacity()) {
                                        byteBuffer.clear();
                                        byteBuffer.put(tmp);
                                    } else {
                                        FinLog.e(TAG, "Error:The processed data is not the same length as the original data.");
                                    }
                                    tmp = null;
                                }
                            }

                            // 外部自定义消费
                            synchronized (audioBufferListenerLock) {
                                // Runs for every buffer, muted or not, with the byte buffer in
                                // whatever position the steps above left it.
                                for (OnAudioBufferAvailableListener callback : audioBufferListeners) {
                                    callback.onAudioBuffer(
                                            byteBuffer,
                                            sizeInBytes,
                                            sampleRate,
                                            channelCount,
                                            audioFormat);
                                }
                            }

                        }
                    });
            FinLog.v(TAG, "audioConfig: audioSource " + rongRTCConfig.getAudioSource() +
                    " sampleRate " + rongRTCConfig.getAudioSampleRate() + " is stereo = " +
                    rongRTCConfig.isStereo());
            // The recorder and track classes are passed in here, and the source, sample rate and
            // one stereo flag for both input and output come from the config.
            audioDeviceModule =
                    CustomAudioDeviceModule
                            .builder(context)
                            .setAudioSource(rongRTCConfig.getAudioSource())
                            .setSampleRate(rongRTCConfig.getAudioSampleRate())
                            .setUseStereoInput(rongRTCConfig.isStereo())
                            .setUseStereoOutput(rongRTCConfig.isStereo())
                            .createAudioDeviceModule(rongAudioRecord, new RongAudioTrack());

            // Decoder, encoder and audio device module all feed this one factory; every source and
            // track in this class is created from it.
            factory = PeerConnectionFactory.builder()
                    .setOptions(options)
                    .setVideoDecoderFactory(decoderFactory)
                    .setVideoEncoderFactory(encoderFactory)
                    .setAudioDeviceModule(audioDeviceModule)
                    .createPeerConnectionFactory();
            // Only reached when every step above finished without throwing.
            isRTConnectionFactoryInited = true;
        } catch (Exception e) {
            // The exception is caught and logged; factory is assigned only in the last step, so it
            // stays null after a failure.
            isRTConnectionFactoryInited = false;
            FinLog.e(TAG, e.getMessage());
        }
    }

    /**
     * Takes effect on the next recorded buffer, because the callback reads recordingVolume each
     * time.
     */
    public void adjustRecordingVolume(float volume) {
        this.recordingVolume = volume;
    }

    /**
     * Picks a camera, builds the main and tiny tracks and starts capture; cameraSelection hears
     * the result of the pick and gets onError(-1) for any exception thrown here.
     */
    public void createCaptures(final CameraSelection cameraSelection) {
        // With both a capturer and a manual capture already made, it just starts capture again and
        // skips camera selection.
        if (videoCapturer != null && manualVideoCapture != null) {
            startCapture();
            return;
        }
        try {
            FinLog.d(TAG, "videoConfig: isCaptureToTextureAvailable :" + isCaptureToTextureAvailable + " ,  isTexture :" + rongRTCConfig.isTextureEnable());
            // 这里配置是否单独使用texture 进行h264 硬编码，还是使用手动捕获，然后喂给h264硬编码器
            CameraEnumerator cameraEnumerator = new Camera1Enumerator(rongRTCConfig.isTextureEnable());
            // This step either sets videoCapturer, returns after reporting an error, or throws
            // when no camera can be created.
            createCameraCapture(cameraEnumerator, cameraSelection);
            // The custom-device path returns without throwing when no name matches, so a null
            // capturer is logged and nothing else is built.
            if (videoCapturer == null) {
                FinLog.e(TAG, "videoCapture is null");
                return;
            }
            // getVideoTrack creates manualVideoCapture, which getTinyVideoTrack requires, so the
            // main track must come first.
            getVideoTrack();
            getTinyVideoTrack();
            startCapture();
        } catch (Exception e) {
            FinLog.e(TAG, e.getMessage());
            // Any throw, including the "No camera found" exception, is reported here with -1.
            if (cameraSelection != null) {
                cameraSelection.onError(-1);
            }
        }
    }

    /**
     * Chooses a camera in this order: the device name from RongRTCUtils when set, else the first
     * front camera that can be opened, else the first other camera. It throws when none can be
     * created.
     */
    private void createCameraCapture(CameraEnumerator enumerator, final CameraSelection cameraSelection) {

        String[] deviceNames = enumerator.getDeviceNames();
        numberOfCameras = deviceNames.length;
        FinLog.v(TAG, "Looking for front facing cameras. numberOfCameras = " + numberOfCameras);

        // A non-empty custom name only uses that exact device; there is no fallback to front or
        // back cameras when it fails.
        String customDeviceName = RongRTCUtils.getDeviceName();
        if (!TextUtils.isEmpty(customDeviceName)) {
            // The name "Unknown" is reported as an error at once, before any device is tried.
            if (customDeviceName.equals("Unknown")) {
                if (cameraSelection != null) {
                    cameraSelection.onError(-1);
                }
                return;
            }
            for (String deviceName : deviceNames) {
                if (deviceName.equals(customDeviceName)) {
                    FinLog.v(TAG, "Creating camera capturer. deviceName : " + customDeviceName);
                    videoCapturer = enumerator.createCapturer(customDeviceName, null);
                    if (videoCapturer != null) {
                        if (cameraSelection != null) {
                            cameraSelection.onDone(true);
                        }
                        return;
                    }
                }
            }

            // Reached when no listed device has the custom name, or the matching one could not be
            // created.
            if (cameraSelection != null) {
                cameraSelection.onError(-1);
            }
            return;
        }
        // First, try to find front facing camera
        for (String deviceName : deviceNames) {
            // Every front camera is tried in order until one gives a capturer; onDone(true)
            // reports a front pick.
            if (enumerator.isFrontFacing(deviceName)) {
                FinLog.v(TAG, "Creating front facing camera capturer. deviceName : " + deviceName);
                videoCapturer = enumerator.createCapturer(deviceName, null);

                if (videoCapturer != null) {
                    if (cameraSelection != null) {
                        cameraSelection.onDone(true);
                    }
                    return;
                }
            }
        }
        // Front facing camera not found, try something else
        FinLog.v(TAG, "Looking for other cameras.");
        // Only non-front devices are tried here, and success is reported with onDone(false).
        for (String deviceName : deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                FinLog.v(TAG, "Creating other camera capturer.");
                videoCapturer = enumerator.createCapturer(deviceName, null);

                if (videoCapturer != null) {
                    if (cameraSelection != null) {
                        cameraSelection.onDone(false);
                    }
                    return;
                }
            }
        }
        // Thrown only when every device failed or none exist; createCaptures catches it and calls
        // onError(-1).
        throw new RuntimeException("No camera found for this device!");
    }

    /**
     * With fewer than two cameras or no capturer it returns without calling the handler.
     */
    public void switchCameraInternal(final CameraVideoCapturer.CameraSwitchHandler cameraSwitchHandler) {
        if (numberOfCameras < 2 || videoCapturer == null) {
            return;
        }
        FinLog.v(TAG, "Switch camera");
        videoCapturer.switchCamera(cameraSwitchHandler);
    }

    /**
     * Does nothing until a capturer exists; otherwise starts the camera and then the manual
     * capture that passes its frames to the sources.
     */
    public void startCapture() {
        if (videoCapturer == null) {
            return;
        }
        try {
            // Height is passed first and width second, in the order this capturer takes them.
            videoCapturer.startCapture(rongRTCConfig.getVideoHeight(),
                    rongRTCConfig.getVideoWidth(),
                    rongRTCConfig.getVideoFPS(),
                    rongRTCConfig.getCameraDisplayOrientation(),
                    rongRTCConfig.getFrameOrientation());
            // Any exception here, such as from a capture that is not yet created, is caught and
            // logged.
            manualVideoCapture.startCapture();
        } catch (Exception e) {
            FinLog.e(TAG, e.getMessage());
        }
    }

    /**
     * Each capture is stopped only if it exists; an exception is logged and not rethrown.
     */
    public void stopCapture() {
        try {
            if (videoCapturer != null)
                videoCapturer.stopCapture();
            if (manualVideoCapture != null)
                manualVideoCapture.stopCapture();
        } catch (Exception e) {
            FinLog.e(TAG, e.getMessage());
        }
    }

    public void switchSpeaker(boolean on) {
    }

    /**
     * Only sets the flag; the record callback turns it into silence for the next buffer.
     */
    public void muteAudio(boolean mute) {
        isAudioMute = mute;
    }

    /**
     * Video mute stops the camera instead of disabling the track, so unmute goes through
     * startCapture again.
     */
    public void muteVideo(boolean mute) {
        if (mute) {
            stopCapture();
        } else {
            startCapture();
        }
    }

    /**
     * Ignored until the factory has built the audio device module, and after release.
     */
    public void setSpeakerMute(boolean mute) {
        if (audioDeviceModule != null) {
            audioDeviceModule.setSpeakerMute(mute);
        }
    }

    /**
     * Only works after getAudioTrack has made the track; before that the call has no effect.
     */
    public void setAudioEnabled(final boolean enable) {
        if (audioTrack != null) {
            audioTrack.setEnabled(enable);
        }
    }

    public int startAudioRecording(String filePath) {
        if (factory != null) {
        }
        return 0;
    }

    public int stopAudioRecording() {
        if (factory != null) {

        }
        return 0;
    }

    /**
     * Null until init has built the factory and again after unInit.
     */
    public PeerConnectionFactory getFactory() {
        return factory;
    }

    /**
     * Translates the config into WebRTC audio constraint pairs, all added as mandatory;
     * getAudioTrack uses them for new sources and switchAudioSource for live updates.
     */
    protected void createMediaConstraints() {
        audioConstraints = new MediaConstraints();
        FinLog.v(TAG, "audioConfig: highPassFilter: isOn = " + rongRTCConfig.isHighPass());
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_HIGH_PASS_FILTER_CONSTRAINT, String.valueOf(rongRTCConfig.isHighPass())));

        FinLog.v(TAG, "audioConfig: echo cancel: mode " + rongRTCConfig.getEchoCancel().name() + " filter " + rongRTCConfig.isEchoCancelFilterEnable());
        // Each AEC key is set from its own test on the mode, so at most one of these two is
        // "true".
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_GOOGECHO_CANCELLATION_CONSTRAINT,
                String.valueOf(rongRTCConfig.getEchoCancel() == RongRTCConfig.AECMode.AEC_MODE1)));
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_GOOGDAE_ECHOCANCELLATION_CONSTRAINT,
                String.valueOf(rongRTCConfig.getEchoCancel() == RongRTCConfig.AECMode.AEC_MODE2)));
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_GOOGECHO_CANCELLATION2_CONSTRAINT,
                String.valueOf(rongRTCConfig.isEchoCancelFilterEnable())));

        FinLog.v(TAG, "audioConfig: noise suppression: mode " + rongRTCConfig.getNoiseSuppression().getValue() +
                " level " + rongRTCConfig.getNoiseSuppressionLevel().getValue());
        // Typing detection and the residual echo detector are always off.
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_TYPING_DETECTION, "false"));
        // 回声残差检测
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_RESIDUAL_ECHO_DETECTOR, "false"));
        // NS_MODE0 turns both filters off, NS_MODE1 only the experimental one on, NS_MODE2 only
        // the classic one, NS_MODE3 both; the level key is only sent when the classic filter is
        // on.
        switch (rongRTCConfig.getNoiseSuppression()) {
            case NS_MODE0:
                audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_NOISE_SUPPRESSION_CONSTRAINT, "false"));
                audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_EXPERIMENTAL_NS, "false"));
                break;
            case NS_MODE1:
                audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_NOISE_SUPPRESSION_CONSTRAINT, "false"));
                audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_EXPERIMENTAL_NS, "true"));
                break;
            case NS_MODE2:
                audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_NOISE_SUPPRESSION_CONSTRAINT, "true"));
                audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_EXPERIMENTAL_NS, "false"));
                // level
                audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_NOISE_SUPPRESSION_CONSTRAINT_LEVEL, String.valueOf(rongRTCConfig.getNoiseSuppressionLevel().getValue())));
                break;
            case NS_MODE3:
                audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_NOISE_SUPPRESSION_CONSTRAINT, "true"));
                audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_EXPERIMENTAL_NS, "true"));
                // level
                audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_NOISE_SUPPRESSION_CONSTRAINT_LEVEL, String.valueOf(rongRTCConfig.getNoiseSuppressionLevel().getValue())));

                break;
            // Any other value adds no noise suppression keys at all.
            default:
        }

        FinLog.v(TAG, "audioConfig: agc: isOn " + rongRTCConfig.isAGCControl());
        // AGC on or off follows the config, while target, compression and limiter are always sent.
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_AUTO_GAIN_CONTROL_CONSTRAINT, String.valueOf(rongRTCConfig.isAGCControl())));
        //		实验性，可调
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_EXPERIMENTAL_AGC, "false"));
        FinLog.v(TAG, "audioConfig: agc config: targetDBOV " + rongRTCConfig.getAGCTargetdbov() +
                " compressionLevel " + rongRTCConfig.getAGCCompression());
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_AGC_TX_AGC_LIMITER, "true"));
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_AGC_TX_AGC_TARGET_DBOV, String.valueOf(rongRTCConfig.getAGCTargetdbov())));
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_AGC_TX_AGC_DIGITAL_COMPRESSION_GAIN, String.valueOf(rongRTCConfig.getAGCCompression())));

        FinLog.v(TAG, "audioConfig: agc config: MIC PreAmplifier isOn " + rongRTCConfig.isPreAmplifier() +
                " MIC level " + rongRTCConfig.getPreAmplifierLevel());
        // Pre-amplifier switch and level come from the config and are sent as text.
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_PRE_AMPLIFIER, String.valueOf(rongRTCConfig.isPreAmplifier())));
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_PRE_AMPLIFIER_LEVEL, String.valueOf(rongRTCConfig.getPreAmplifierLevel())));

        // jitter buffer 配置
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_JITTER_BUFFER_MAX_PACKETS, "200"));
        // Fast accelerate and RTX handling are always on for the jitter buffer.
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_JITTER_BUFFER_FAST_ACCELERATE, "true"));
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_JITTER_BUFFER_ENABLE_RTX_HANDLING, "true"));
    }

    /**
     * Creates an empty stream with id "<userId>_RongCloudRTC" the first time; no tracks are added
     * here, so callers must add them.
     */
    public MediaStream getMediaStream() {
        FinLog.v(TAG, "getMediaStream()");
        if (mediaStream == null && factory != null) {
            videoStreamId = getUserID() + "_" + "RongCloudRTC";
            FinLog.v(TAG, "getMediaStream() streamId: " + videoStreamId);
            mediaStream = factory.createLocalMediaStream(videoStreamId);
        }
        return mediaStream;
    }

    /**
     * Created only when a tiny track can be made, that is after the camera capture exists;
     * otherwise it returns null and tries again on the next call.
     */
    public MediaStream getTinyMediaStream() {
        if (tinyMediaStream == null && factory != null) {
            VideoTrack tinyVideoTrack = getTinyVideoTrack();
            if (tinyVideoTrack != null) {
                tinyVideoStreamId = getUserID() + "_" + "RongCloudRTC" + TINY;
                FinLog.v(TAG, "getTinyMediaStream() tinyStreamId: " + tinyVideoStreamId);
                tinyMediaStream = factory.createLocalMediaStream(tinyVideoStreamId);
                tinyMediaStream.addTrack(tinyVideoTrack);
            }
        }
        return tinyMediaStream;
    }

    /**
     * Returns the cached stream for this output's tag, or builds one with the custom video track;
     * it returns null if no track can be made.
     */
    public MediaStream getCustomMediaStream(RongRTCAVOutputStream outputStream) {
        FinLog.v(TAG, "getCustomMediaStream()");
        MediaStream stream = customStreams.get(outputStream.getTag());
        if (stream != null) {
            return stream;
        }

        // When the factory is null the result is the null stream from the cache lookup.
        if (factory != null) {
            String streamId = getUserID() + "_" + outputStream.getTag();
            FinLog.v(TAG, "getCustomMediaStream() streamId: " + streamId);
            VideoTrack customTrack = getCustomVideoTrack(outputStream);
            if (customTrack == null) {
                return null;
            }
            stream = factory.createLocalMediaStream(streamId);
            stream.addTrack(customTrack);
            customStreams.put(outputStream.getTag(), stream);
        }
        return stream;
    }

    /**
     * Reads the current user id from CenterManager each time, so ids built later follow a change
     * of user.
     */
    private String getUserID() {
        userID = CenterManager.getInstance().getUserId();
        return userID;
    }

    /**
     * Creates the audio source from audioConstraints once and returns the same enabled track until
     * release.
     */
    public AudioTrack getAudioTrack() {
        FinLog.v(TAG, "Create audio track " + getUserID());
        if (audioTrack == null && factory != null) {
            audioSource = factory.createAudioSource(audioConstraints);
            audioTrack = factory.createAudioTrack(getUserID() + "_" + "RongCloudRTC" + "_audio", audioSource);
            audioTrack.setEnabled(true);
        }
        return audioTrack;
    }

    /**
     * Needs both the factory and a capturer; it wires capturer, manual capture and source together
     * before creating the track.
     */
    public VideoTrack getVideoTrack() {
        if (videoTrack == null && factory != null && videoCapturer != null) {
            surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", RongRTCVideoViewManager.getInstance().getBaseContext());
            videoSource = factory.createVideoSource(videoCapturer.isScreencast());
            // The manual capture wraps this source's observer, so frames reach the source only
            // through it.
            manualVideoCapture = new ManualVideoCapture(videoSource.getCapturerObserver());
            // The capturer runs on the "CaptureThread" texture helper and reports frames to
            // manualVideoCapture.
            videoCapturer.initialize(surfaceTextureHelper, mContext, manualVideoCapture);
            videoResloution = rongRTCConfig.getVideoWidth() + "X" + rongRTCConfig.getVideoHeight();
            // Height is passed as the first size argument, matching the height-first order used by
            // startCapture.
            videoSource.adaptOutputFormat(rongRTCConfig.getVideoHeight(), rongRTCConfig.getVideoWidth(), rongRTCConfig.getVideoFPS());

            videoTrack = factory.createVideoTrack(getUserID() + "_" + "RongCloudRTC" + "_video", videoSource);
        }
        return videoTrack;
    }

    /**
     * Cached by tag; on a miss it makes a non-screencast source, asks the output stream for a
     * sender capture bound to that source and builds the track.
     */
    public VideoTrack getCustomVideoTrack(RongRTCAVOutputStream outputStream) {
        VideoTrack videoTrack = customVideoTracks.get(outputStream.getTag());
        if (videoTrack != null) {
            return videoTrack;
        }

        VideoSource customSource = factory.createVideoSource(false);
        SenderVideoCapture senderVideoCapture = outputStream.getSenderVideoCapture(customSource.getCapturerObserver());
        // Without a sender capture the new source is disposed at once and nothing is cached, so a
        // later call tries again.
        if (senderVideoCapture == null) {
            FinLog.v(TAG, "getCustomMediaStream() senderVideoCapture: " + senderVideoCapture);
            customSource.dispose();
            return null;
        }
        // The sender capture is told capture has started, with true, before the source is given a
        // format.
        senderVideoCapture.onCapturerStarted(true);

        // The output format is only changed when the output stream sets both a resolution and a
        // frame rate.
        if (outputStream.getVideoResolution() != null && outputStream.getVideoFps() != null) {
            customSource.adaptOutputFormat(outputStream.getVideoResolution().getWidth(),
                    outputStream.getVideoResolution().getHeight(), outputStream.getVideoFps().getFps());
        }

        String trackId = getUserID() + "_" + outputStream.getTag() + "_video";
        videoTrack = factory.createVideoTrack(trackId, customSource);
        // The source is cached so releaseMediaStream and release can dispose it later.
        customVideoSources.put(outputStream.getTag(), customSource);
        customVideoTracks.put(outputStream.getTag(), videoTrack);
        FinLog.v(TAG, "getCustomMediaStream() videoTrack: " + videoTrack);
        return videoTrack;
    }

    /**
     * Drops the cached track and stream for this output's tag and disposes its source; a null
     * output or unknown tag does nothing.
     */
    public void releaseMediaStream(RongRTCAVOutputStream outputStream) {
        if (outputStream == null) {
            return;
        }
        customVideoTracks.remove(outputStream.getTag());
        customStreams.remove(outputStream.getTag());
        VideoSource customSource = customVideoSources.remove(outputStream.getTag());
        if (customSource != null) {
            customSource.dispose();
        }
    }

    /**
     * Needs the factory, the capturer and the manual capture from getVideoTrack; the manual
     * capture then copies frames to this second source.
     */
    public VideoTrack getTinyVideoTrack() {
        if (tinyVideoTrack == null && factory != null && manualVideoCapture != null && videoCapturer != null) {
            tinyVideoSource = factory.createVideoSource(videoCapturer.isScreencast());
            // From here on the manual capture feeds both the main and the tiny source.
            manualVideoCapture.setTinyCaptureObserver(tinyVideoSource.getCapturerObserver());
            int[] tinyVideoProfile = configTinyVideoResolution();
            tinyVideoResloution = tinyVideoProfile[0] + "X" + tinyVideoProfile[1];
            tinyVideoSource.adaptOutputFormat(tinyVideoProfile[0], tinyVideoProfile[1], rongRTCConfig.getVideoFPS());
            tinyVideoTrack = factory.createVideoTrack(getUserID() + "_" + "RongCloudRTC" + "_tiny_video", tinyVideoSource);
        }
        return tinyVideoTrack;
    }

    /**
     * MUSIC selects the music play mode; every other scenario falls back to speech mode.
     */
    private void initAudioScenario(RongRTCConfig.AudioScenario mode) {
        if (mode == RongRTCConfig.AudioScenario.MUSIC) {
            DevicesUtils.setPlayMode(DevicesUtils.AudioPlayMode.MUSIC);
        } else {
            DevicesUtils.setPlayMode(DevicesUtils.AudioPlayMode.SPEEK);
        }
    }

    /**
     * Returns {132, longSide} scaled so the short side becomes 132, with the long side rounded
     * down to a multiple of 4; sizes below 132 on either side are returned unchanged.
     */
    private int[] configTinyVideoResolution() {
        // For example a 120x160 capture is kept as {120, 160}.
        if (rongRTCConfig.getVideoWidth() < TINT_BASE_SIDE || rongRTCConfig.getVideoHeight() < TINT_BASE_SIDE) {
            // 如果采集尺寸，宽高其中一项小于基准值，认为不需要进行缩放操作，使用原始宽高
            return new int[]{rongRTCConfig.getVideoWidth(), rongRTCConfig.getVideoHeight()};
        }
        int[] result = new int[2];

        //按照缩放比例，缩放最短的边，与另一边按照最初比例，等比例缩放
        int baseSide = Math.min(rongRTCConfig.getVideoWidth(), rongRTCConfig.getVideoHeight());
        double scale = RongRTCUtils.div(TINT_BASE_SIDE, baseSide);
        // Taking the scale as 132/480 for 640x480 gives 0.275 * 640 = 176, already a multiple of
        // 4, so {132, 176}; 1280x720 gives 234.67, floored to 234, then 232.
        double tempScaleSide = Math.floor(scale * (Math.max(rongRTCConfig.getVideoWidth(), rongRTCConfig.getVideoHeight())));
        // 向下保证是4的倍数
        int scaleSide = ((int) tempScaleSide) >> 2 << 2;
        // 输出分辨率一定满足，短边是 TINT_BASE_SIDE
        // 输出分辨率一定是4的倍数
        result[0] = TINT_BASE_SIDE;
        // The first value is always 132 and the second the scaled long side, regardless of which
        // config side was the shorter one.
        result[1] = scaleSide;

        return result;
    }

    /**
     * Scales the configured size by one factor so it covers a 144x176 box, then rounds each side
     * to a multiple of 16; any exception leaves the 144x176 default.
     */
    private int[] tinyVideoTrackConfig() {
        int[] tinyVideoProfile = {144, 176};
        try {
            // 分辨率取 16 的倍数
            int h264ResolutionTimes = 16;

            //just for scale
            double i = RongRTCUtils.div(rongRTCConfig.getVideoHeight(), tinyVideoProfile[1]);
            double j = RongRTCUtils.div(rongRTCConfig.getVideoWidth(), tinyVideoProfile[0]);
            // The smaller ratio wins; for 640x480 it is 480/176, about 2.73, against 640/144,
            // about 4.44, so the height lands on 176.
            double scale = Math.min(i, j);

            //calculate really width,height and 保证能被16整除
            double tempHeight = RongRTCUtils.div(rongRTCConfig.getVideoHeight(), scale);
            // Each side is divided by 16, passed through getInt and multiplied by 16 again to get
            // a multiple of 16.
            tinyVideoProfile[1] = (RongRTCUtils.getInt(RongRTCUtils.div(tempHeight, h264ResolutionTimes))) * h264ResolutionTimes;
            double tempWidth = RongRTCUtils.div(rongRTCConfig.getVideoWidth(), scale);
            tinyVideoProfile[0] = (RongRTCUtils.getInt(RongRTCUtils.div(tempWidth, h264ResolutionTimes))) * h264ResolutionTimes;

            FinLog.v(TAG, "tinyVideoTrackConfig videoHeight=" + rongRTCConfig.getVideoHeight() + ",videoWidth=" + rongRTCConfig.getVideoWidth()
                    + "\ntinyVideoTrackWidth=" + tinyVideoProfile[0] + ",tinyVideoTrackHeight=" + tinyVideoProfile[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tinyVideoProfile;
    }


    /**
     * Frees everything made per session: custom sources, main, tiny and audio sources, the texture
     * helper and the audio device module; the factory survives for unInit.
     */
    public void release() {
        FinLog.v(TAG, "release()");
        try {
            // Custom sources are disposed before their maps are cleared, since the maps hold the
            // only references here.
            for (VideoSource source :
                    customVideoSources.values()) {
                source.dispose();
            }
            customVideoSources.clear();
            customVideoTracks.clear();
            customStreams.clear();

            if (videoSource != null) {
                videoSource.dispose();
                videoSource = null;
                FinLog.v(TAG, "close video source.");
            }
            if (tinyVideoSource != null) {
                tinyVideoSource.dispose();
                tinyVideoSource = null;
                FinLog.v(TAG, "close tiny video source.");
            }
            if (audioSource != null) {
                audioSource.dispose();
                audioSource = null;
                FinLog.v(TAG, "close audio source.");
            }
            if (surfaceTextureHelper != null) {
                surfaceTextureHelper.dispose();
                surfaceTextureHelper = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // These are cleared outside the try, so they reset even when a dispose throws.
        mediaStream = null;
        videoTrack = null;
        audioTrack = null;
        tinyMediaStream = null;
        tinyVideoTrack = null;
        videoCapturer = null;
        manualVideoCapture = null;
        isAudioMute = false;
        // Runs after the sources are gone and resets the field, so setSpeakerMute does nothing
        // afterwards.
        if (audioDeviceModule != null) {
            audioDeviceModule.release();
            audioDeviceModule = null;
        }
    }

    /**
     * Disposes the factory and sets it to null, so a later init builds a new one.
     */
    public void unInit() {
        if (factory != null) {
            FinLog.v(TAG, "release factory " + factory);
            factory.dispose();
            factory = null;
        }
    }

    public RongCenterConfig getRongRTCConfig() {
        return rongRTCConfig;
    }

    /**
     * Only changes the main source's output format, not the camera's capture size.
     */
    public void changeCaptureFormat(int width, int height, int framerate) {
        changeCaptureFormatInternal(width, height, framerate);
    }

    private void changeCaptureFormatInternal(final int width, final int height,
                                             final int framerate) {
        if (videoCapturer == null) {
            FinLog.e(TAG, "Failed to change capture format. Video:  Error : ");
            return;
        }

        FinLog.v(TAG, "changeCaptureFormat: " + width + "x" + height + "@" + framerate);
        // Stored as height first, the same order as the adaptOutputFormat call below.
        videoResloution = height + "X" + width;
        videoSource.adaptOutputFormat(height, width, framerate);
    }

    /**
     * Applies the tiny size again from the current config; it does nothing before
     * getTinyVideoTrack has made the tiny source.
     */
    public void changeTinyVideoTrack() {
        if (tinyVideoSource != null) {
            int[] temp = configTinyVideoResolution();
            tinyVideoResloution = temp[0] + "X" + temp[1];
            tinyVideoSource.adaptOutputFormat(temp[0], temp[1], rongRTCConfig.getVideoFPS());
        }
    }

    /**
     * Builds a JSON object keyed by stream id; the tiny entry is added only when the tiny stream
     * is enabled in the config.
     */
    public JSONObject getResolutinInfo() {
        JSONObject result = new JSONObject();
        try {
            result.put(videoStreamId, getVideoResolution());

            if (rongRTCConfig.isEnableTinyStream()) {
                result.put(tinyVideoStreamId, getTinyVideoResolution());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reports the tiny stream as simulcast layer 2, with "0X0" whenever video is muted.
     */
    public JSONArray getTinyVideoResolution() {
        JSONObject info = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            info.put("simulcast", 2);
            info.put("resolution", RongRTCCapture.getInstance().isMuteVideo() ? "0X0" : tinyVideoResloution);
            array.put(info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    /**
     * Reports the main stream as simulcast layer 1, with "0X0" whenever video is muted.
     */
    public JSONArray getVideoResolution() {
        JSONObject info = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            info.put("simulcast", 1);
            info.put("resolution", RongRTCCapture.getInstance().isMuteVideo() ? "0X0" : videoResloution);
            array.put(info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    public boolean isAudioMute() {
        return isAudioMute;
    }

    /**
     * Copies play mode, codec, texture, audio and camera options from the config into DevicesUtils
     * before the factory is built.
     */
    private void updateRTCDevice() {
        //是否支持音乐模式
        initAudioScenario(rongRTCConfig.getAudioEffectMode());

        //是否是高规格
        DevicesUtils.setHighProfile(rongRTCConfig.isHighProfile());
        //设置默认编码颜色格式
        DevicesUtils.setEnCodeColor(rongRTCConfig.getEnCodeColor());
        //是否设置默认解码颜色格式
        DevicesUtils.setDeCodeColor(rongRTCConfig.getDeCodeColor());

        //设置编码比特率模式
        DevicesUtils.setEnCodeBitRateMode(rongRTCConfig.getEnCodeBitRateMode());

        //是否使用纹理
        DevicesUtils.setTexture(rongRTCConfig.isTextureEnable());

        DevicesUtils.setUseAudioRecoder(rongRTCConfig.isUseAudioRecoder());
        DevicesUtils.setAudioSource(rongRTCConfig.getAudioSource());
        DevicesUtils.setAudioSampleRate(rongRTCConfig.getAudioSampleRate());
        DevicesUtils.setAudioStereo(rongRTCConfig.isStereo());
        DevicesUtils.setAudioBitRate(rongRTCConfig.getAudioBitRate());

        // 设置自定义摄像头参数
        DevicesUtils.setCustomizedCameraParameter(rongRTCConfig.getmUserCustomizedCameraParameter());
    }

    /**
     * Works only when the audio track and source already exist; getAudioTrack is called first, so
     * it may create them.
     */
    private void switchAudioSource(RongRTCConfig.AudioScenario audioScenario, RongRTCSyncCallBack otherActions) {
        AudioTrack myAudioTrack = getAudioTrack();
        if (myAudioTrack != null && audioSource != null) {
            // The track is disabled while the new options are applied and enabled again
            // afterwards.
            myAudioTrack.setEnabled(false);

            refreshAudioConstraints(audioScenario, otherActions);

            FinLog.i(TAG, "update audio constraints for config: " + rongRTCConfig.toString());
            audioSource.updateOptions(audioConstraints);

            myAudioTrack.setEnabled(true);
        } else {
            FinLog.w(TAG, "update audio constraints for config failed");
        }
    }

    /**
     * 更新音频采集等信息，刷新音频配置（ Config 和 MediaConstraints ）
     *
     * @param audioScenario 模式，音频场景
     * @param otherActions  设置成自定义处理音频模式时调用
     * @return 刷新后的音频 MediaConstraints
     */
    private MediaConstraints refreshAudioConstraints(RongRTCConfig.AudioScenario audioScenario, RongRTCSyncCallBack otherActions) {
        if (audioScenario == RongRTCConfig.AudioScenario.MUSIC) {
            new RongRTCConfig.Builder().buildMusicMode();
        } else {
            // default mode
            new RongRTCConfig.Builder().buildDefaultMode();
        }
        if (otherActions != null) {
            // 自定义设置音频模式，通知业务层同步设置
            otherActions.syncActions();
        }
        Log.d(TAG, rongRTCConfig.toString());
        // The constraints are rebuilt from rongRTCConfig after syncActions has run, so that
        // callback must finish its changes before returning.
        createMediaConstraints();
        return audioConstraints;
    }

    /**
     * Does nothing without an AudioManager; otherwise it updates the audio options, the play mode,
     * the recorder's source and the system audio mode, in that order.
     */
    public void switchSpeechMusicMode(AudioManager audioManager, RongRTCConfig.AudioScenario audioScenario, RongRTCSyncCallBack otherActions) {
        if (audioManager == null) {
            FinLog.e(TAG, "changeAudioScenario failed ! audioManager is null");
            return;
        }
        switchAudioSource(audioScenario, otherActions);
        DevicesUtils.setPlayMode(audioScenario == RongRTCConfig.AudioScenario.MUSIC ?
                DevicesUtils.AudioPlayMode.MUSIC : DevicesUtils.AudioPlayMode.SPEEK);
        // 根据当前，切换目标状态，语音
        int mode = AudioManager.MODE_IN_COMMUNICATION;
        // The mode is toggled from the one DevicesUtils reports: IN_COMMUNICATION becomes NORMAL,
        // and any other mode becomes IN_COMMUNICATION.
        if (DevicesUtils.getAudioMode() == AudioManager.MODE_IN_COMMUNICATION) {
            mode = AudioManager.MODE_NORMAL;
        }
        if (rongAudioRecord != null) {
            // MUSIC records from the DEFAULT source, every other scenario from
            // VOICE_COMMUNICATION.
            int audioSource = audioScenario == RongRTCConfig.AudioScenario.MUSIC ?
                    MediaRecorder.AudioSource.DEFAULT : MediaRecorder.AudioSource.VOICE_COMMUNICATION;
            rongAudioRecord.switchAudioSource(audioSource);
        }
        // The system mode changes last, after the recorder has already switched its source.
        audioManager.setMode(mode);

    }

    /**
     * Returns the last tiny size text, which is the same even while video is muted.
     */
    public String getTinyVideoResolutionInfo() {
        return tinyVideoResloution;
    }

    /**
     * Returns the last main size text, whose order depends on which method set it last.
     */
    public String getVideoResolutionInfo() {
        return videoResloution;
    }

    /**
     * Passes the key as the value of the "RongcloudUdpEncryptKey" field trial; field trials use
     * "/" between parts, so a key containing "/" would split the entry.
     */
    public void setObfuscationKey(String key) {
        PeerConnectionFactory.initializeFieldTrials("RongcloudUdpEncryptKey/" + key + "/");
    }


}
