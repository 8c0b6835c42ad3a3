/*
 * Holds the media settings as one RongConfigField per setting: video size, frame rate and bitrate
 * bounds, audio-processing switches and levels, and hardware codec options. Each field is seeded
 * from values persisted through RongRTCSessionManager, with fallbacks written inline.
 * createWithDefaultValue initializes the session manager, builds the object and runs
 * initWithDefault, which must happen before any getter is called because the fields start out
 * null. RongServerConfigAdapter takes a server JSON document in valueFromJson, pushes each present
 * key into its field through setServerValue and persists it under the same key, so the next
 * initWithDefault starts from the last server values. toJsonStr writes the current values back out
 * under those same keys.
 */
package cn.rongcloud.rtc.config;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import cn.rongcloud.rtc.RongRTCConfig;
import cn.rongcloud.rtc.engine.binstack.util.RongRTCSessionManager;

import org.json.JSONException;
import org.json.JSONObject;

public class RongServerConfig {
    /**
     * Each key names two things at once: the preference entry that initWithDefault reads and
     * valueFromJson writes, and the JSON property that valueFromJson parses and toJsonStr emits.
     * Changing a key's string therefore changes the persisted store, the accepted server format
     * and the serialized output together.
     */
    static final String KEY_CENTER_CONFIG_MINRATE = "minRate";
    static final String KEY_CENTER_CONFIG_MAXRATE = "maxRate";
    static final String KEY_CENTER_CONFIG_VIDEO_WIDTH = "videoWidth";
    static final String KEY_CENTER_CONFIG_VIDEO_HEIGHT = "videoHeight";
    static final String KEY_CENTER_CONFIG_VIDEO_FPS = "videoFps";

    static final String KEY_CENTER_CONFIG_SAMPLE_RATE = "audioSampleRate";
    static final String KEY_CENTER_CONFIG_AUDIO_BIT_RATE = "audioBitRate";
    static final String KEY_CENTER_CONFIG_AGC_CONTROL = "agcControl";
    static final String KEY_CENTER_CONFIG_AGC_TDBOV = "agcTargetDBOV";
    static final String KEY_CENTER_CONFIG_HIGH_PASS = "highPass";
    static final String KEY_CENTER_CONFIG_AGC_COMPRESSION = "agcCompression";

    static final String KEY_CENTER_CONFIG_PRE_AMPLIFIER = "preAmplifier";
    static final String KEY_CENTER_CONFIG_PRE_AMPLIFIER_LEVEL = "preAmplifierLevel";

    static final String KEY_CENTER_CONFIG_ECHOCANCEL = "echoCancel";
    static final String KEY_CENTER_CONFIG_ECHO_CANCEL_FILTER_ENABLE = "echoCancelFilterEnable";
    static final String KEY_CENTER_CONFIG_NOISE_SUPPRESSION = "noiseSuppression";
    static final String KEY_CENTER_CONFIG_NOISE_SUPPRESSION_LEVEL = "noiseSuppressionLevel";
    static final String KEY_CENTER_CONFIG_STEREO_ENABLE = "stereoEnable";
    static final String KEY_CENTER_CONFIG_TEXTURE_ENABLE = "textureEnable";
    static final String KEY_CENTER_CONFIG_HIGHT_PROFILE = "highProfile";
    static final String KEY_CENTER_CONFIG_HW_ENCODE = "hwEncode";
    static final String KEY_CENTER_CONFIG_HW_DECODE = "hwDecode";
    static final String KEY_CENTER_CONFIG_ENCODER_COLOR = "encodeColor";
    static final String KEY_CENTER_CONFIG_DECODE_COLOR = "decodeColor";
    static final String KEY_CENTER_CONFIG_HW_ENCODER_FRAME_RATE = "hwEncoderFrameRate";
    static final String KEY_CENTER_CONFIG_HW_ENCODER_KEY_FRAME_INTERVAL = "hwEncoderKeyFrameInterval";
    static final String KEY_CENTER_CONFIG_ENCODE_BITRATE_MODE = "encodeBitRateMode";
    static final String KEY_CENTER_CONFIG_USE_AUDIO_RECORDER = "useAudioRecorder";
    static final String KEY_CENTER_CONFIG_AUDIO_SOURCE = "audioSource";


    /**
     * Log tag, used only by the error log in valueFromJson when parsing fails.
     */
    private static final String TAG = RongServerConfig.class.getSimpleName();
    /**
     * RongConfigField.create wraps each setting's persisted or fallback value. The adapter later
     * hands the field a server value through setServerValue, and the getters read it back through
     * getValue.
     */
    protected RongConfigField<Integer> minRate;
    protected RongConfigField<Integer> maxRate;
    protected RongConfigField<Integer> videoWidth;
    protected RongConfigField<Integer> videoHeight;
    protected RongConfigField<Integer> videoFps;

    protected RongConfigField<Integer> audioSampleRate;
    protected RongConfigField<Integer> audioBitRate;
    protected RongConfigField<Boolean> highPass;
    protected RongConfigField<Boolean> agcControl;
    protected RongConfigField<Integer> agcTargetDBOV;

    protected RongConfigField<Integer> agcCompression;

    /**
     * The store behind both the reads in initWithDefault and the writes in valueFromJson. The
     * nested adapter reaches this private field directly through its serverConfig reference.
     */
    private RongRTCSessionManager preferenceUtils;
    protected RongConfigField<Boolean> preAmplifier;
    protected RongConfigField<Float> preAmplifierLevel;
    protected RongConfigField<RongRTCConfig.NSMode> noiseSuppression;
    protected RongConfigField<RongRTCConfig.NSLevel> noiseSuppressionLevel;
    protected RongConfigField<RongRTCConfig.AECMode> echoCancel;
    protected RongConfigField<Boolean> echoCancelFilterEnable;
    protected RongConfigField<Boolean> stereoEnable;
    protected RongConfigField<Boolean> textureEnable;
    protected RongConfigField<Boolean> highProfile;
    protected RongConfigField<Boolean> hwEncode;
    protected RongConfigField<Boolean> hwDecode;
    protected RongConfigField<Integer> encodeColor;
    protected RongConfigField<Integer> decodeColor;
    protected RongConfigField<Integer> hwEncoderFrameRate;
    protected RongConfigField<Integer> hwEncoderKeyFrameInterval;
    protected RongConfigField<RongRTCConfig.VideoBitrateMode> encodeBitRateMode;
    protected RongConfigField<Boolean> useAudioRecoder;
    protected RongConfigField<Integer> audioSource;
    /**
     * Cleared by initWithDefault and set at the start of valueFromJson, before any key is parsed.
     * It therefore records that a server document was handed in, not that any value from it was
     * applied.
     */
    private boolean serverConfiged = false;

    /**
     * Initializes the RongRTCSessionManager singleton with the context before fetching it through
     * getInstance, then loads every field through initWithDefault. Calling the constructor alone
     * leaves every field null.
     */
    public static RongServerConfig createWithDefaultValue(Context context) {
        RongRTCSessionManager.init(context);
        RongServerConfig config = new RongServerConfig(context, RongRTCSessionManager.getInstance());
        config.initWithDefault();
        return config;
    }

    /**
     * The context argument is neither kept nor used; only the store reference is stored, and the
     * fields stay unset until initWithDefault runs.
     */
    public RongServerConfig(Context context, RongRTCSessionManager utils) {
        this.preferenceUtils = utils;
    }

    /**
     * Resets serverConfiged and rebuilds every field from the store, using the inline value only
     * when the store has no entry. valueFromJson writes each applied key to the same store, so a
     * later call starts from the last server values rather than from these fallbacks. For example,
     * after a server sent videoFps 24, this reads 24 instead of Fps_15's rate. A repeat call also
     * replaces the field objects, so server values set on the old ones are dropped.
     */
    protected void initWithDefault() {
        serverConfiged = false;
        minRate = RongConfigField.create(preferenceUtils.getInt(KEY_CENTER_CONFIG_MINRATE, 0));
        maxRate = RongConfigField.create(preferenceUtils.getInt(KEY_CENTER_CONFIG_MAXRATE, 0));
        // Width and height fall back independently to the two sides of RESOLUTION_480_640. A store
        // holding only one of them therefore yields a stored side paired with a default side.
        videoWidth = RongConfigField.create(preferenceUtils.getInt(KEY_CENTER_CONFIG_VIDEO_WIDTH, RongRTCConfig.RongRTCVideoResolution.RESOLUTION_480_640.getWidth()));
        videoHeight = RongConfigField.create(preferenceUtils.getInt(KEY_CENTER_CONFIG_VIDEO_HEIGHT, RongRTCConfig.RongRTCVideoResolution.RESOLUTION_480_640.getHeight()));
        videoFps = RongConfigField.create(preferenceUtils.getInt(KEY_CENTER_CONFIG_VIDEO_FPS, RongRTCConfig.RongRTCVideoFps.Fps_15.getFps()));

        // Texture input defaults to on, and the hardware encoder frame rate and key-frame interval
        // default to 15 and 100. Once valueFromJson has stored server values for these keys, those
        // stored values win.
        textureEnable = RongConfigField.create(preferenceUtils.getBool(KEY_CENTER_CONFIG_TEXTURE_ENABLE, true));
        hwEncoderFrameRate = RongConfigField.create(preferenceUtils.getInt(KEY_CENTER_CONFIG_HW_ENCODER_FRAME_RATE,15));
        hwEncoderKeyFrameInterval = RongConfigField.create(preferenceUtils.getInt(KEY_CENTER_CONFIG_HW_ENCODER_KEY_FRAME_INTERVAL,100));

        // The sample rate falls back to 48000. The remaining audio-processing fields are loaded by
        // initWithDefaultAudio on the next line, before the codec fields.
        audioSampleRate = RongConfigField.create(preferenceUtils.getInt(KEY_CENTER_CONFIG_SAMPLE_RATE, 48000));
        initWithDefaultAudio();
        // Hardware encode and decode default to on and high profile to off. The encode and decode
        // colour settings default to 0 and are kept as raw integers, with no validation here.
        highProfile = RongConfigField.create(preferenceUtils.getBool(KEY_CENTER_CONFIG_HIGHT_PROFILE, false));
        hwEncode = RongConfigField.create(preferenceUtils.getBool(KEY_CENTER_CONFIG_HW_ENCODE, true));
        hwDecode = RongConfigField.create(preferenceUtils.getBool(KEY_CENTER_CONFIG_HW_DECODE, true));
        encodeColor = RongConfigField.create(preferenceUtils.getInt(KEY_CENTER_CONFIG_ENCODER_COLOR, 0));
        decodeColor = RongConfigField.create(preferenceUtils.getInt(KEY_CENTER_CONFIG_DECODE_COLOR, 0));
        // Enum settings are stored by constant name: the fallback is CBR's name(), and the stored
        // string is turned back into a constant with valueOf. valueFromJson stores name() for the
        // same reason, so any string in the store under this key must match a constant's name.
        encodeBitRateMode = RongConfigField.create(RongRTCConfig.VideoBitrateMode
                                                           .valueOf(preferenceUtils
                                                                            .getString(KEY_CENTER_CONFIG_ENCODE_BITRATE_MODE,
                                                                                    RongRTCConfig.VideoBitrateMode.CBR
                                                                                            .name())));
        useAudioRecoder = RongConfigField.create(preferenceUtils.getBool(KEY_CENTER_CONFIG_USE_AUDIO_RECORDER, true));
        // The audio source falls back to 7 and is stored and passed on as a plain integer.
        audioSource = RongConfigField.create(preferenceUtils.getInt(KEY_CENTER_CONFIG_AUDIO_SOURCE, 7));

    }

    /**
     * Kept separate from initWithDefault, which calls it partway through. It can be rerun to
     * reload only the audio-processing fields from the store, leaving the video fields and
     * serverConfiged untouched.
     */
    protected void initWithDefaultAudio() {
        agcControl = RongConfigField.create(preferenceUtils.getBool(KEY_CENTER_CONFIG_AGC_CONTROL, true));
        highPass = RongConfigField.create(preferenceUtils.getBool(KEY_CENTER_CONFIG_HIGH_PASS, true));
        agcTargetDBOV = RongConfigField.create(preferenceUtils.getInt(KEY_CENTER_CONFIG_AGC_TDBOV, -3));
        agcCompression = RongConfigField.create(preferenceUtils.getInt(KEY_CENTER_CONFIG_AGC_COMPRESSION, 9));
        preAmplifier = RongConfigField.create(preferenceUtils.getBool(KEY_CENTER_CONFIG_PRE_AMPLIFIER, true));
        // The pre-amplifier level is the only float setting. valueFromJson narrows the server's
        // double to float before storing it under this key.
        preAmplifierLevel = RongConfigField.create(preferenceUtils.getFloat(KEY_CENTER_CONFIG_PRE_AMPLIFIER_LEVEL, 1.0f));
        // The three audio enums use the same name() round trip as encodeBitRateMode. valueFromJson
        // maps the server's integers to constants with parseValue and then stores the constants'
        // names.
        noiseSuppression = RongConfigField.create(RongRTCConfig.NSMode
                                                          .valueOf(preferenceUtils.getString(KEY_CENTER_CONFIG_NOISE_SUPPRESSION, RongRTCConfig.NSMode.NS_MODE0
                                                                  .name())));
        noiseSuppressionLevel =
                RongConfigField.create(RongRTCConfig.NSLevel.valueOf(preferenceUtils
                                                                             .getString(KEY_CENTER_CONFIG_NOISE_SUPPRESSION_LEVEL, RongRTCConfig.NSLevel.NS_MODERATE
                                                                                     .name())));
        echoCancel = RongConfigField.create(RongRTCConfig.AECMode
                                                    .valueOf(preferenceUtils.getString(KEY_CENTER_CONFIG_ECHOCANCEL, RongRTCConfig.AECMode.AEC_MODE2
                                                            .name())));
        echoCancelFilterEnable = RongConfigField.create(preferenceUtils.getBool(KEY_CENTER_CONFIG_ECHO_CANCEL_FILTER_ENABLE, false));
        stereoEnable = RongConfigField.create(preferenceUtils.getBool(KEY_CENTER_CONFIG_STEREO_ENABLE, false));
        audioBitRate = RongConfigField.create(preferenceUtils.getInt(KEY_CENTER_CONFIG_AUDIO_BIT_RATE, 30));
    }

    /**
     * True after valueFromJson has been called on an adapter wrapping this object, until the next
     * initWithDefault resets it.
     */
    public boolean isServerConfiged() {
        return serverConfiged;
    }

    /**
     * Each getter unwraps the current value of its field. The fields are created only in
     * initWithDefault or initWithDefaultAudio, so a getter on an object built with the bare
     * constructor dereferences null.
     */
    public int getMinRate() {
        return minRate.getValue();
    }

    public int getMaxRate() {
        return maxRate.getValue();
    }

    public int getVideoWidth() {
        return videoWidth.getValue();
    }

    public int getVideoHeight() {
        return videoHeight.getValue();
    }

    public int getVideoFPS() {
        return videoFps.getValue();
    }

    public int getAudioSampleRate() {
        return audioSampleRate.getValue();
    }

    public boolean isAGCControl() {
        return agcControl.getValue();
    }

    public int getAGCTargetdbov() {
        return agcTargetDBOV.getValue();
    }

    public boolean isHighPass() {
        return highPass.getValue();
    }

    public int getAGCCompression() {
        return agcCompression.getValue();
    }

    public boolean isPreAmplifier() {
        return preAmplifier.getValue();
    }

    public float getPreAmplifierLevel() {
        return preAmplifierLevel.getValue();
    }

    /**
     * Enum getters return the constant itself, whereas toJsonStr emits the constant's own
     * getValue() for these keys.
     */
    public RongRTCConfig.NSMode getNoiseSuppression() {
        return noiseSuppression.getValue();
    }

    public RongRTCConfig.NSLevel getNoiseSuppressionLevel() {
        return noiseSuppressionLevel.getValue();
    }

    public RongRTCConfig.AECMode getEchoCancel() {
        return echoCancel.getValue();
    }

    public boolean isEchoCancelFilterEnable() {
        return echoCancelFilterEnable.getValue();
    }

    public boolean isStereo() {
        return stereoEnable.getValue();
    }

    public int getAudioBitRate() {
        return audioBitRate.getValue();
    }

    public boolean isHighProfile() {
        return highProfile.getValue();
    }

    public boolean isHardWareEncode() {
        return hwEncode.getValue();
    }

    public boolean isHardWareDecode() {
        return hwDecode.getValue();
    }

    public int getEnCodeColor() {
        return encodeColor.getValue();
    }

    public int getDeCodeColor() {
        return decodeColor.getValue();
    }

    public RongRTCConfig.VideoBitrateMode getEnCodeBitRateMode() {
        return encodeBitRateMode.getValue();
    }

    public boolean isUseAudioRecoder() {
        return useAudioRecoder.getValue();
    }

    public int getAudioSource() {
        return audioSource.getValue();
    }

    public boolean isTextureEnable() {
        return textureEnable.getValue();
    }

    public int getHardWareEncoderFrameRate() {
        return hwEncoderFrameRate.getValue();
    }

    public int getHardWareEncoderKeyFrameInterval() {
        return hwEncoderKeyFrameInterval.getValue();
    }


    /**
     * Serializes every field under the keys valueFromJson accepts. Booleans and numbers go in as
     * their boxed values. The four enum fields are written through their own getValue() rather
     * than name(), and valueFromJson reads those keys with getInt and converts them back with
     * parseValue or valueOf(int). The store, by contrast, holds names for those keys, so this
     * output and the persisted entries differ in form.
     */
    public String toJsonStr() {
        JSONObject object = new JSONObject();
        try {
            object.put(KEY_CENTER_CONFIG_MINRATE, minRate.getValue());
            object.put(KEY_CENTER_CONFIG_MAXRATE, maxRate.getValue());
            object.put(KEY_CENTER_CONFIG_VIDEO_WIDTH, videoWidth.getValue());
            object.put(KEY_CENTER_CONFIG_VIDEO_HEIGHT, videoHeight.getValue());
            object.put(KEY_CENTER_CONFIG_VIDEO_FPS, videoFps.getValue());

            object.put(KEY_CENTER_CONFIG_SAMPLE_RATE, audioSampleRate.getValue());
            object.put(KEY_CENTER_CONFIG_AUDIO_BIT_RATE, audioBitRate.getValue());
            object.put(KEY_CENTER_CONFIG_AGC_CONTROL, agcControl.getValue());
            object.put(KEY_CENTER_CONFIG_AGC_TDBOV, agcTargetDBOV.getValue());
            object.put(KEY_CENTER_CONFIG_AGC_COMPRESSION, agcCompression.getValue());
            object.put(KEY_CENTER_CONFIG_HIGH_PASS, highPass.getValue());
            object.put(KEY_CENTER_CONFIG_PRE_AMPLIFIER, preAmplifier.getValue());
            object.put(KEY_CENTER_CONFIG_PRE_AMPLIFIER_LEVEL, preAmplifierLevel.getValue());
            object.put(KEY_CENTER_CONFIG_ECHOCANCEL, echoCancel.getValue().getValue());
            object.put(KEY_CENTER_CONFIG_ECHO_CANCEL_FILTER_ENABLE, echoCancelFilterEnable.getValue());
            object.put(KEY_CENTER_CONFIG_NOISE_SUPPRESSION, noiseSuppression.getValue().getValue());
            object.put(KEY_CENTER_CONFIG_NOISE_SUPPRESSION_LEVEL, noiseSuppressionLevel.getValue().getValue());
            object.put(KEY_CENTER_CONFIG_STEREO_ENABLE, stereoEnable.getValue());
            object.put(KEY_CENTER_CONFIG_TEXTURE_ENABLE, textureEnable.getValue());
            object.put(KEY_CENTER_CONFIG_HIGHT_PROFILE, highProfile.getValue());
            object.put(KEY_CENTER_CONFIG_HW_ENCODE, hwEncode.getValue());
            object.put(KEY_CENTER_CONFIG_HW_DECODE, hwDecode.getValue());
            object.put(KEY_CENTER_CONFIG_ENCODER_COLOR, encodeColor.getValue());
            object.put(KEY_CENTER_CONFIG_DECODE_COLOR, decodeColor.getValue());
            object.put(KEY_CENTER_CONFIG_HW_ENCODER_FRAME_RATE, hwEncoderFrameRate.getValue());
            object.put(KEY_CENTER_CONFIG_HW_ENCODER_KEY_FRAME_INTERVAL, hwEncoderKeyFrameInterval.getValue());
            object.put(KEY_CENTER_CONFIG_ENCODE_BITRATE_MODE, encodeBitRateMode.getValue().getValue());
            object.put(KEY_CENTER_CONFIG_USE_AUDIO_RECORDER, useAudioRecoder.getValue());
            object.put(KEY_CENTER_CONFIG_AUDIO_SOURCE, audioSource.getValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Writes server-side values into a wrapped RongServerConfig. Each interface setter forwards to
     * setServerValue on one field, and valueFromJson drives those setters from a JSON document
     * while persisting each value. As a nested class it reaches the outer object's fields and
     * private store directly.
     */
    public static class RongServerConfigAdapter implements IRongConfigAdapter {
        private RongServerConfig serverConfig;

        /**
         * The wrapped object must already have run initWithDefault, since every setter
         * dereferences one of its fields.
         */
        public RongServerConfigAdapter(@NonNull RongServerConfig rongCenterConfig) {
            this.serverConfig = rongCenterConfig;
        }

        /**
         * The setters only hand the value to the field; they neither persist it nor set
         * serverConfiged, which valueFromJson does itself. A value set directly is lost when
         * initWithDefault next rebuilds the fields, and the store keeps its earlier entry.
         */
        @Override
        public void setMinRate(int minRate) {
            serverConfig.minRate.setServerValue(minRate);
        }

        @Override
        public void setMaxRate(int maxRate) {
            serverConfig.maxRate.setServerValue(maxRate);
        }

        @Override
        public void enableStereo(boolean isStereo) {
            serverConfig.stereoEnable.setServerValue(isStereo);
        }

        @Override
        public void setAudioSampleRate(int audioSampleRate) {
            serverConfig.audioSampleRate.setServerValue(audioSampleRate);
        }

        @Override
        public void setAudioBitrate(int audioBitrate) {
            serverConfig.audioBitRate.setServerValue(audioBitrate);
        }

        @Override
        public void setNoiseSuppression(RongRTCConfig.NSMode noiseSuppression) {
            serverConfig.noiseSuppression.setServerValue(noiseSuppression);
        }

        @Override
        public void setNoiseSuppressionLevel(RongRTCConfig.NSLevel noiseSuppressionLevel) {
            serverConfig.noiseSuppressionLevel.setServerValue(noiseSuppressionLevel);
        }

        @Override
        public void setEchoCancel(RongRTCConfig.AECMode echoCancel) {
            serverConfig.echoCancel.setServerValue(echoCancel);
        }

        @Override
        public void enableAGCControl(boolean agcControl) {
            serverConfig.agcControl.setServerValue(agcControl);
        }

        @Override
        public void enablePreAmplifier(boolean preAmplifier) {
            serverConfig.preAmplifier.setServerValue(preAmplifier);
        }

        @Override
        public void setPreAmplifierLevel(float preAmplifierLevel) {
            serverConfig.preAmplifierLevel.setServerValue(preAmplifierLevel);
        }

        @Override
        public void enableHardWareEncodeHighProfile(boolean highProfile) {
            serverConfig.highProfile.setServerValue(highProfile);
        }


        @Override
        public void enableHardWareEncode(boolean hwEncode) {
            serverConfig.hwEncode.setServerValue(hwEncode);

        }

        @Override
        public void enableHardWareDecode(boolean hwDecode) {
            serverConfig.hwDecode.setServerValue(hwDecode);
        }

        @Override
        public void enableHighPass(boolean highPass) {
            serverConfig.highPass.setServerValue(highPass);
        }

        @Override
        public void setHardWareEncodeColor(int encodeColor) {
            serverConfig.encodeColor.setServerValue(encodeColor);
        }

        @Override
        public void setHardWareDecodeColor(int decodeColor) {
            serverConfig.decodeColor.setServerValue(decodeColor);
        }

        @Override
        public void enableUseAudioRecoder(boolean useAudioRecoder) {
            serverConfig.useAudioRecoder.setServerValue(useAudioRecoder);
        }

        @Override
        public void setAudioSource(int audioSource) {
            serverConfig.audioSource.setServerValue(audioSource);
        }

        @Override
        public void setEncodeBitRateMode(RongRTCConfig.VideoBitrateMode encodeBitRateMode) {
            serverConfig.encodeBitRateMode.setServerValue(encodeBitRateMode);
        }

        @Override
        public void setAGCTargetdbov(int agcTargetDBOV) {
            serverConfig.agcTargetDBOV.setServerValue(agcTargetDBOV);
        }

        @Override
        public void setAGCCompression(int agcCompression) {
            serverConfig.agcCompression.setServerValue(agcCompression);
        }

        @Override
        public void setVideoWidth(int width) {
            serverConfig.videoWidth.setServerValue(width);
        }

        @Override
        public void setVideoHeight(int height) {
            serverConfig.videoHeight.setServerValue(height);
        }

        @Override
        public void setVideoFPS(int videoFps) {
            serverConfig.videoFps.setServerValue(videoFps);
        }
        /**
         * Forwards to echoCancelFilterEnable. valueFromJson uses this setter for the
         * echoCancelFilterEnable key.
         */
        @Override
        public void setEchoFilter(boolean echoFilter) {

            serverConfig.echoCancelFilterEnable.setServerValue(echoFilter);
        }

        @Override
        public void setHardWareEncoderFrameRate(int hwEncoderFrameRate) {
            serverConfig.hwEncoderFrameRate.setServerValue(hwEncoderFrameRate);
        }

        @Override
        public void setHardWareEncoderKeyFrameInterval(int keyFrameInterval) {
            serverConfig.hwEncoderKeyFrameInterval.setServerValue(keyFrameInterval);
        }

        @Override
        public void enableVideoTextureEnable(boolean textureEnable) {
            serverConfig.textureEnable.setServerValue(textureEnable);
        }

        /**
         * Applies a server JSON document key by key. The flag is set before parsing, so it ends up
         * true even when the text is not valid JSON and nothing is applied. Each block runs only
         * when its key is present and not JSON null; absent keys keep both the field's current
         * value and the stored entry. All keys are read in a fixed order inside one try block.
         */
        public void valueFromJson(String jsonData) {
            serverConfig.serverConfiged = true;
            try {
                // Example: for {"minRate":100,"maxRate":"x","videoWidth":720}, minRate is set and
                // stored as 100, then getInt fails on "x". The exception skips every later block,
                // so maxRate and videoWidth keep their previous values.
                JSONObject jsonObject = new JSONObject(jsonData);
                if (!jsonObject.isNull(KEY_CENTER_CONFIG_MINRATE)) {
                    // getInt also accepts numeric strings and truncates fractions, so "200" and
                    // 200.9 both yield 200.
                    int minRate = jsonObject.getInt(KEY_CENTER_CONFIG_MINRATE);
                    setMinRate(minRate);
                    // Storing under the same key makes initWithDefault read this value on its next
                    // run instead of the fallback.
                    serverConfig.preferenceUtils.putInt(KEY_CENTER_CONFIG_MINRATE, minRate);
                }

                if (!jsonObject.isNull(KEY_CENTER_CONFIG_MAXRATE)) {
                    int maxRate = jsonObject.getInt(KEY_CENTER_CONFIG_MAXRATE);
                    setMaxRate(maxRate);
                    serverConfig.preferenceUtils.putInt(KEY_CENTER_CONFIG_MAXRATE, maxRate);
                }

                if (!jsonObject.isNull(KEY_CENTER_CONFIG_VIDEO_WIDTH)) {
                    int videoWidth = jsonObject.getInt(KEY_CENTER_CONFIG_VIDEO_WIDTH);
                    setVideoWidth(videoWidth);
                    serverConfig.preferenceUtils.putInt(KEY_CENTER_CONFIG_VIDEO_WIDTH, videoWidth);
                }

                if (!jsonObject.isNull(KEY_CENTER_CONFIG_VIDEO_HEIGHT)) {
                    int videoHeight = jsonObject.getInt(KEY_CENTER_CONFIG_VIDEO_HEIGHT);
                    setVideoHeight(videoHeight);
                    serverConfig.preferenceUtils.putInt(KEY_CENTER_CONFIG_VIDEO_HEIGHT, videoHeight);
                }
                if (!jsonObject.isNull(KEY_CENTER_CONFIG_VIDEO_FPS)) {
                    int videoFps = jsonObject.getInt(KEY_CENTER_CONFIG_VIDEO_FPS);
                    setVideoFPS(videoFps);
                    serverConfig.preferenceUtils.putInt(KEY_CENTER_CONFIG_VIDEO_FPS, videoFps);
                }

                // Some blocks write the store before calling the setter and others after. Neither
                // step throws JSONException, so once a key is read successfully both steps happen.
                if (!jsonObject.isNull(KEY_CENTER_CONFIG_SAMPLE_RATE)) {
                    int audioSampleRate = jsonObject.getInt(KEY_CENTER_CONFIG_SAMPLE_RATE);
                    serverConfig.preferenceUtils.putInt(KEY_CENTER_CONFIG_SAMPLE_RATE, audioSampleRate);
                    setAudioSampleRate(audioSampleRate);
                }

                if (!jsonObject.isNull(KEY_CENTER_CONFIG_AUDIO_BIT_RATE)) {
                    int audioBitrate = jsonObject.getInt(KEY_CENTER_CONFIG_AUDIO_BIT_RATE);
                    serverConfig.preferenceUtils.putInt(KEY_CENTER_CONFIG_AUDIO_BIT_RATE, audioBitrate);
                    setAudioBitrate(audioBitrate);
                }

                if (!jsonObject.isNull(KEY_CENTER_CONFIG_AGC_CONTROL)) {
                    // getBoolean also accepts the strings "true" and "false" in any letter case.
                    // Any other value throws, which stops all remaining keys.
                    boolean agcControl = jsonObject.getBoolean(KEY_CENTER_CONFIG_AGC_CONTROL);
                    enableAGCControl(agcControl);
                    serverConfig.preferenceUtils.putBool(KEY_CENTER_CONFIG_AGC_CONTROL, agcControl);
                }

                if (!jsonObject.isNull(KEY_CENTER_CONFIG_AGC_TDBOV)) {
                    int agcTargetDBOV = jsonObject.getInt(KEY_CENTER_CONFIG_AGC_TDBOV);
                    setAGCTargetdbov(agcTargetDBOV);
                    serverConfig.preferenceUtils.putInt(KEY_CENTER_CONFIG_AGC_TDBOV, agcTargetDBOV);
                }

                if (!jsonObject.isNull(KEY_CENTER_CONFIG_AGC_COMPRESSION)) {
                    int agcCompress = jsonObject.getInt(KEY_CENTER_CONFIG_AGC_COMPRESSION);
                    setAGCCompression(agcCompress);
                    serverConfig.preferenceUtils.putInt(KEY_CENTER_CONFIG_AGC_COMPRESSION, agcCompress);
                }

                if (!jsonObject.isNull(KEY_CENTER_CONFIG_PRE_AMPLIFIER)) {
                    boolean preAmplifier = jsonObject.getBoolean(KEY_CENTER_CONFIG_PRE_AMPLIFIER);
                    enablePreAmplifier(preAmplifier);
                    serverConfig.preferenceUtils.putBool(KEY_CENTER_CONFIG_PRE_AMPLIFIER, preAmplifier);
                }

                if (!jsonObject.isNull(KEY_CENTER_CONFIG_PRE_AMPLIFIER_LEVEL)) {
                    // The double is narrowed to float before it is stored or applied, so a value
                    // such as 0.1 is kept as the nearest float rather than as the exact double.
                    float amplifierLevel = (float) jsonObject.getDouble(KEY_CENTER_CONFIG_PRE_AMPLIFIER_LEVEL);
                    serverConfig.preferenceUtils.putFloat(KEY_CENTER_CONFIG_PRE_AMPLIFIER_LEVEL, amplifierLevel);
                    setPreAmplifierLevel(amplifierLevel);
                }

                if (!jsonObject.isNull(KEY_CENTER_CONFIG_ECHOCANCEL)) {
                    // The server sends echo cancel as an integer, which parseValue maps to a
                    // constant. The constant's name() is stored because initWithDefaultAudio reads
                    // this key back with valueOf(String).
                    RongRTCConfig.AECMode rtcaecMode = RongRTCConfig.AECMode.parseValue(jsonObject.getInt(KEY_CENTER_CONFIG_ECHOCANCEL));
                    setEchoCancel(rtcaecMode);
                    serverConfig.preferenceUtils.putString(KEY_CENTER_CONFIG_ECHOCANCEL, rtcaecMode.name());
                }
                if (!jsonObject.isNull(KEY_CENTER_CONFIG_HIGH_PASS)) {
                    boolean highPass = jsonObject.getBoolean(KEY_CENTER_CONFIG_HIGH_PASS);
                    enableHighPass(highPass);
                    serverConfig.preferenceUtils.putBool(KEY_CENTER_CONFIG_HIGH_PASS, highPass);
                }
                if (!jsonObject.isNull(KEY_CENTER_CONFIG_ECHO_CANCEL_FILTER_ENABLE)) {
                    boolean echoFilter = jsonObject.getBoolean(KEY_CENTER_CONFIG_ECHO_CANCEL_FILTER_ENABLE);

                    setEchoFilter(echoFilter);
                    serverConfig.preferenceUtils.putBool(KEY_CENTER_CONFIG_ECHO_CANCEL_FILTER_ENABLE, echoFilter);
                }
                if (!jsonObject.isNull(KEY_CENTER_CONFIG_NOISE_SUPPRESSION)) {
                    RongRTCConfig.NSMode rongRTCNSMode = RongRTCConfig.NSMode
                            .parseValue(jsonObject.getInt(KEY_CENTER_CONFIG_NOISE_SUPPRESSION));
                    serverConfig.preferenceUtils
                            .putString(KEY_CENTER_CONFIG_NOISE_SUPPRESSION, rongRTCNSMode.name());
                    setNoiseSuppression(rongRTCNSMode);
                }

                if (!jsonObject.isNull(KEY_CENTER_CONFIG_NOISE_SUPPRESSION_LEVEL)) {
                    RongRTCConfig.NSLevel rtcnslevel =
                            RongRTCConfig.NSLevel.parseValue(jsonObject.getInt(KEY_CENTER_CONFIG_NOISE_SUPPRESSION_LEVEL));
                    serverConfig.preferenceUtils.putString(KEY_CENTER_CONFIG_NOISE_SUPPRESSION_LEVEL, rtcnslevel.name());
                    setNoiseSuppressionLevel(rtcnslevel);

                }

                if (!jsonObject.isNull(KEY_CENTER_CONFIG_STEREO_ENABLE)) {
                    boolean isStereo = jsonObject.getBoolean(KEY_CENTER_CONFIG_STEREO_ENABLE);
                    serverConfig.preferenceUtils.putBool(KEY_CENTER_CONFIG_STEREO_ENABLE, isStereo);
                    enableStereo(isStereo);
                }

                if (!jsonObject.isNull(KEY_CENTER_CONFIG_TEXTURE_ENABLE)) {
                    boolean textureEnable = jsonObject.getBoolean(KEY_CENTER_CONFIG_TEXTURE_ENABLE);
                    enableVideoTextureEnable(textureEnable);
                    serverConfig.preferenceUtils.putBool(KEY_CENTER_CONFIG_TEXTURE_ENABLE, textureEnable);
                }

                if (!jsonObject.isNull(KEY_CENTER_CONFIG_HIGHT_PROFILE)) {
                    boolean highProfile = jsonObject.getBoolean(KEY_CENTER_CONFIG_HIGHT_PROFILE);
                    serverConfig.preferenceUtils.putBool(KEY_CENTER_CONFIG_HIGHT_PROFILE, highProfile);
                    enableHardWareEncodeHighProfile(highProfile);
                }

                if (!jsonObject.isNull(KEY_CENTER_CONFIG_HW_ENCODE)) {
                    boolean hwEncoder = jsonObject.getBoolean(KEY_CENTER_CONFIG_HW_ENCODE);
                    enableHardWareEncode(hwEncoder);
                    serverConfig.preferenceUtils.putBool(KEY_CENTER_CONFIG_HW_ENCODE, hwEncoder);
                }
                if (!jsonObject.isNull(KEY_CENTER_CONFIG_HW_DECODE)) {
                    boolean hwDecoder = jsonObject.getBoolean(KEY_CENTER_CONFIG_HW_DECODE);
                    enableHardWareDecode(hwDecoder);
                    serverConfig.preferenceUtils.putBool(KEY_CENTER_CONFIG_HW_DECODE, hwDecoder);
                }

                if (!jsonObject.isNull(KEY_CENTER_CONFIG_ENCODER_COLOR)) {
                    int encoderColor = jsonObject.getInt(KEY_CENTER_CONFIG_ENCODER_COLOR);
                    setHardWareEncodeColor(encoderColor);
                    serverConfig.preferenceUtils.putInt(KEY_CENTER_CONFIG_ENCODER_COLOR, encoderColor);
                }

                if (!jsonObject.isNull(KEY_CENTER_CONFIG_DECODE_COLOR)) {
                    int decoderColor = jsonObject.getInt(KEY_CENTER_CONFIG_DECODE_COLOR);
                    setHardWareDecodeColor(decoderColor);
                    serverConfig.preferenceUtils.putInt(KEY_CENTER_CONFIG_DECODE_COLOR, decoderColor);
                }
                if (!jsonObject.isNull(KEY_CENTER_CONFIG_HW_ENCODER_FRAME_RATE)) {
                    int hwEncoderFrameRate = jsonObject.getInt(KEY_CENTER_CONFIG_HW_ENCODER_FRAME_RATE);
                    setHardWareEncoderFrameRate(hwEncoderFrameRate);
                    serverConfig.preferenceUtils.putInt(KEY_CENTER_CONFIG_HW_ENCODER_FRAME_RATE, hwEncoderFrameRate);
                }
                if (!jsonObject.isNull(KEY_CENTER_CONFIG_HW_ENCODER_KEY_FRAME_INTERVAL)) {
                    int keyFrameInterval = jsonObject.getInt(KEY_CENTER_CONFIG_HW_ENCODER_KEY_FRAME_INTERVAL);
                    setHardWareEncoderKeyFrameInterval(keyFrameInterval);
                    serverConfig.preferenceUtils.putInt(KEY_CENTER_CONFIG_HW_ENCODER_KEY_FRAME_INTERVAL, keyFrameInterval);
                }

                if (!jsonObject.isNull(KEY_CENTER_CONFIG_ENCODE_BITRATE_MODE)) {
                    // Unlike the audio enums, the bitrate mode goes through VideoBitrateMode's
                    // valueOf(int) overload. This is distinct from the valueOf(String) that
                    // initWithDefault applies to the stored name.
                    RongRTCConfig.VideoBitrateMode encoderBitrateMode =
                            RongRTCConfig.VideoBitrateMode.valueOf(jsonObject.getInt(KEY_CENTER_CONFIG_ENCODE_BITRATE_MODE));

                    setEncodeBitRateMode(encoderBitrateMode);
                    serverConfig.preferenceUtils.putString(KEY_CENTER_CONFIG_ENCODE_BITRATE_MODE, encoderBitrateMode.name());
                }

                if (!jsonObject.isNull(KEY_CENTER_CONFIG_USE_AUDIO_RECORDER)) {
                    boolean isAudioRecoder = jsonObject.getBoolean(KEY_CENTER_CONFIG_USE_AUDIO_RECORDER);
                    enableUseAudioRecoder(isAudioRecoder);

                    serverConfig.preferenceUtils.putBool(KEY_CENTER_CONFIG_USE_AUDIO_RECORDER, isAudioRecoder);
                }
                // The last key handled, so a failure in any earlier block leaves it unapplied.
                if (!jsonObject.isNull(KEY_CENTER_CONFIG_AUDIO_SOURCE)) {
                    int audioSource = jsonObject.getInt(KEY_CENTER_CONFIG_AUDIO_SOURCE);
                    setAudioSource(audioSource);
                    serverConfig.preferenceUtils.putInt(KEY_CENTER_CONFIG_AUDIO_SOURCE, audioSource);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "valueFromJson: " + e.toString());
            }
        }
    }
}
