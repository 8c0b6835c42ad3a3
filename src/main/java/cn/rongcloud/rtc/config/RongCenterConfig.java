/*
 * Holds the RTC client's settings. Fields declared here keep plain values, while the
 * RongConfigField fields inherited from RongServerConfig keep values that local code or the server
 * may set. Callers get a RongLocalConfigAdapter from getLocalConfig, and its setters write
 * straight into this object, so the getters here see changes at once. initWithDefault restores
 * every field declared here and builds fresh adapters and a fresh camera-parameter map. toString,
 * toJsonString and formatLogString render the current values as text for logs.
 */
package cn.rongcloud.rtc.config;

import android.content.Context;
import android.support.annotation.NonNull;

import cn.rongcloud.rtc.RongRTCConfig;
import cn.rongcloud.rtc.engine.binstack.util.RongRTCSessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 参数配置中心
 */
public class RongCenterConfig extends RongServerConfig {

    private static final String TAG = RongCenterConfig.class.getSimpleName();

    private RongRTCConfig.RongRTCVideoResolution videoResolution; // 视频分辨率
    /**
     * Hides the inherited RongServerConfig field of the same name. Every unqualified use of
     * videoFps in this class, including the getter and the three render methods, reaches this
     * enum. The inherited field is reached only through a cast, as in setVideoFPS.
     */
    private RongRTCConfig.RongRTCVideoFps videoFps; // 帧率
    private RongRTCConfig.RongRTCVideoCodecs videoCodecs; // 编码方式
    private boolean enableTinyStream; // 是否打开tiny流
    private int cameraDisplayOrientation; // 预览方向
    private int frameOrientation; // 帧旋转角度
    private boolean isAudioOnly; // 仅音频呼叫
    private RongRTCConfig.AudioScenario audioEffectMode;
    /**
     * The getter hands out this map itself, not a copy, so the setter in the adapter must not
     * assume the incoming map is a different object.
     */
    protected Map<String, String> customizedCameraParameter; // 自定义摄像头采集参数
    private boolean enableAutoReconnect; // 是否开启断线重连
    private boolean isSelfCertificate;  //是否使用自签证书
    private boolean isMicrophoneEnabled; // 是否开启麦克风

    /**
     * Both adapters are built in initWithDefault over this object; they hold no settings of their
     * own.
     */
    private RongLocalConfigAdapter localConfig;
    private RongServerConfigAdapter serverConfig;

    /**
     * 配置类构造
     */
    public RongCenterConfig(Context context, RongRTCSessionManager sessionManager) {
        // The superclass is constructed first; then initWithDefault sets the fields declared here
        // and, through its super call, the inherited defaults as well.
        super(context, sessionManager);
        initWithDefault();
    }

    @Override
    protected void initWithDefault() {
        // Inherited settings are reset before the fields declared here, so a single call restores
        // both layers.
        super.initWithDefault();
        videoResolution = RongRTCConfig.RongRTCVideoResolution.RESOLUTION_480_640;
        videoFps = RongRTCConfig.RongRTCVideoFps.Fps_15;
        videoCodecs = RongRTCConfig.RongRTCVideoCodecs.H264;
        enableTinyStream = true;
        cameraDisplayOrientation = 0;
        frameOrientation = -1;
        isAudioOnly = false;
        audioEffectMode = RongRTCConfig.AudioScenario.DEFAULT;
        // A new map on every reset drops all camera parameters, and a map obtained earlier from
        // getmUserCustomizedCameraParameter is no longer the one in use.
        customizedCameraParameter = new HashMap<>();
        // Adapters are recreated on each reset, but an adapter handed out earlier still points at
        // this same object, so its setters keep working after the reset.
        localConfig = new RongCenterConfig.RongLocalConfigAdapter(this);
        serverConfig = new RongServerConfigAdapter(this);
        enableAutoReconnect = true;
        isSelfCertificate = false;
        isMicrophoneEnabled = true;
    }

    /**
     * Returned as the interface type; every setter writes directly into this object, so no
     * separate apply step is needed.
     */
    public IRongConfigLocalAdapter getLocalConfig() {
        return localConfig;
    }

    public RongRTCConfig.AudioScenario getAudioEffectMode() {
        return audioEffectMode;
    }

    public IRongConfigAdapter getServerConfig() {
        return serverConfig;
    }

    public RongRTCConfig.RongRTCVideoCodecs getVideoCodecs() {
        return videoCodecs;
    }

    public boolean isEnableTinyStream() {
        return enableTinyStream;
    }

    public int getCameraDisplayOrientation() {
        return cameraDisplayOrientation;
    }


    public int getFrameOrientation() {
        return frameOrientation;
    }


    public RongRTCConfig.RongRTCVideoResolution getVideoResolution() {
        return videoResolution;
    }

    public RongRTCConfig.RongRTCVideoFps getVideoFps() {
        return videoFps;
    }

    public boolean isAudioOnly() {
        return isAudioOnly;
    }

    /**
     * Returns the live map, so a caller's edits change the configuration directly, until the next
     * reset replaces it.
     */
    public Map<String, String> getmUserCustomizedCameraParameter() {
        return customizedCameraParameter;
    }

    public boolean isEnableAutoReconnect() {
        return enableAutoReconnect;
    }

    public boolean isSelfCertificate() {
        return isSelfCertificate;
    }

    public boolean isMicrophoneEnabled() {
        return isMicrophoneEnabled;
    }

    /**
     * 参数配置接口，只供本地操作。
     */
    public static class RongLocalConfigAdapter implements IRongConfigLocalAdapter {
        /**
         * The only state. Plain fields are assigned outright. Inherited settings go through
         * setLocalValue, which also marks them as locally set so later server values are ignored.
         */
        private RongCenterConfig rongCenterConfig;

        /**
         * The annotation is not checked at run time; a null argument would only fail at the first
         * setter call.
         */
        public RongLocalConfigAdapter(@NonNull RongCenterConfig rongCenterConfig) {
            this.rongCenterConfig = rongCenterConfig;
        }

        @Override
        public void setAudioOnly(boolean audioOnly) {
            // Plain fields such as this one have no local-or-server distinction, so the last write
            // wins.
            rongCenterConfig.isAudioOnly = audioOnly;
        }

        @Override
        public void setVideoCodecs(RongRTCConfig.RongRTCVideoCodecs codecs) {
            rongCenterConfig.videoCodecs = codecs;
        }

        @Override
        public void setEnableTinyStream(boolean enableTinyStream) {
            rongCenterConfig.enableTinyStream = enableTinyStream;
        }

        @Override
        public void setMinRate(int minRate) {
            // Marks the inherited field as locally set, so a server value arriving afterwards
            // cannot override this rate.
            rongCenterConfig.minRate.setLocalValue(minRate);
        }

        @Override
        public void setMaxRate(int maxRate) {
            rongCenterConfig.maxRate.setLocalValue(maxRate);
        }

        @Override
        public void setCameraDisplayOrientation(int cameraDisplayOrientation) {
            rongCenterConfig.cameraDisplayOrientation = cameraDisplayOrientation;
        }

        @Override
        public void setFrameOrientation(int orientation) {
            rongCenterConfig.frameOrientation = orientation;
        }

        @Override
        public void setVideoResolution(RongRTCConfig.RongRTCVideoResolution videoResolution) {
            rongCenterConfig.videoResolution = videoResolution;
        }

        @Override
        public void setVideoFps(RongRTCConfig.RongRTCVideoFps videoFps) {
            rongCenterConfig.videoFps = videoFps;
        }

        /********************************以下为本地值参数配置**************************************/

        @Override
        public void enableStereo(boolean isStereo) {
            // From here on, each setter pins its inherited setting against server values in the
            // same way as the rate setters.
            rongCenterConfig.stereoEnable.setLocalValue(isStereo);
        }

        @Override
        public void setAudioSampleRate(int audioSampleRate) {
            rongCenterConfig.audioSampleRate.setLocalValue(audioSampleRate);
        }

        @Override
        public void setAudioBitrate(int audioBitrate) {
            rongCenterConfig.audioBitRate.setLocalValue(audioBitrate);
        }

        @Override
        public void setNoiseSuppression(RongRTCConfig.NSMode noiseSuppression) {
            rongCenterConfig.noiseSuppression.setLocalValue(noiseSuppression);
        }

        @Override
        public void setNoiseSuppressionLevel(RongRTCConfig.NSLevel noiseSuppressionLevel) {
            rongCenterConfig.noiseSuppressionLevel.setLocalValue(noiseSuppressionLevel);
        }

        @Override
        public void setEchoCancel(RongRTCConfig.AECMode echoCancel) {
            rongCenterConfig.echoCancel.setLocalValue(echoCancel);
        }

        @Override
        public void enableAGCControl(boolean agcControl) {
            rongCenterConfig.agcControl.setLocalValue(agcControl);
        }

        @Override
        public void enableHighPass(boolean highPass) {
            rongCenterConfig.highPass.setLocalValue(highPass);
        }

        @Override
        public void enablePreAmplifier(boolean preAmplifier) {
            rongCenterConfig.preAmplifier.setLocalValue(preAmplifier);
        }

        @Override
        public void setPreAmplifierLevel(float preAmplifierLevel) {
            rongCenterConfig.preAmplifierLevel.setLocalValue(preAmplifierLevel);
        }

        @Override
        public void enableHardWareEncodeHighProfile(boolean highProfile) {
            rongCenterConfig.highProfile.setLocalValue(highProfile);
        }

        @Override
        public void enableHardWareEncode(boolean hwEncode) {
            rongCenterConfig.hwEncode.setLocalValue(hwEncode);
        }

        @Override
        public void enableHardWareDecode(boolean hwDecode) {
            rongCenterConfig.hwDecode.setLocalValue(hwDecode);
        }

        @Override
        public void setHardWareEncodeColor(int enCodeColor) {
            rongCenterConfig.encodeColor.setLocalValue(enCodeColor);
        }

        @Override
        public void setHardWareDecodeColor(int deCodeColor) {
            rongCenterConfig.decodeColor.setLocalValue(deCodeColor);
        }

        @Override
        public void enableUseAudioRecoder(boolean useAudioRecoder) {
            rongCenterConfig.useAudioRecoder.setLocalValue(useAudioRecoder);
        }

        @Override
        public void setAudioSource(int audioSource) {
            rongCenterConfig.audioSource.setLocalValue(audioSource);
        }

        @Override
        public void setCustomizedCameraParameter(Map<String, String> cameraParameter) {
            // A null map is ignored and the current parameters stay; an empty map clears them.
            if (cameraParameter != null) {
                // Copying first matters when the caller passes the map from
                // getmUserCustomizedCameraParameter: clearing the shared map before the copy would
                // also empty the source and leave nothing to add.
                Map<String, String> entries = new HashMap<>(cameraParameter);
                rongCenterConfig.customizedCameraParameter.clear();
                rongCenterConfig.customizedCameraParameter.putAll(entries);
            }
        }

        @Override
        public void setEncodeBitRateMode(RongRTCConfig.VideoBitrateMode encodeBitRateMode) {
            rongCenterConfig.encodeBitRateMode.setLocalValue(encodeBitRateMode);
        }

        @Override
        public void setAGCTargetdbov(int agcTargetDBOV) {
            rongCenterConfig.agcTargetDBOV.setLocalValue(agcTargetDBOV);
        }

        @Override
        public void setAGCCompression(int agcCompression) {
            rongCenterConfig.agcCompression.setLocalValue(agcCompression);
        }

        @Override
        public void setVideoWidth(int width) {
            rongCenterConfig.videoWidth.setLocalValue(width); // 更新当前width的值
        }

        @Override
        public void setVideoHeight(int height) {
            rongCenterConfig.videoHeight.setLocalValue(height); // 更新当前height的值
        }

        /**
         * The cast selects the RongServerConfig field; without it the name would resolve to this
         * class's RongRTCVideoFps enum field instead.
         */
        @Override
        public void setVideoFPS(int fps) {
            // The number goes to the inherited field, which getVideoFPS and the camera read.
            ((RongServerConfig) rongCenterConfig).videoFps.setLocalValue(fps);
        }

        @Override
        public void setEchoFilter(boolean echoFilter) {
            rongCenterConfig.echoCancelFilterEnable.setLocalValue(echoFilter);
        }

        @Override
        public void setHardWareEncoderFrameRate(int frameRate) {
            rongCenterConfig.hwEncoderFrameRate.setLocalValue(frameRate);
        }

        @Override
        public void setHardWareEncoderKeyFrameInterval(int keyFrameInterval) {
            rongCenterConfig.hwEncoderKeyFrameInterval.setLocalValue(keyFrameInterval);
        }

        @Override
        public void enableVideoTextureEnable(boolean textureEnable) {
            rongCenterConfig.textureEnable.setLocalValue(textureEnable);
        }

        @Override
        public void enableAutoReconnect(boolean enableAutoReconnect) {
            rongCenterConfig.enableAutoReconnect = enableAutoReconnect;
        }

        @Override
        public void setAudioEFCTMode(RongRTCConfig.AudioScenario audioScenario) {
            rongCenterConfig.audioEffectMode = audioScenario;
        }

        @Override
        public void resetDefaultValue() {
            // Runs the full reset, including the inherited defaults, and replaces the adapter held
            // by the config; this adapter still writes to the same object afterwards.
            rongCenterConfig.initWithDefault();
        }

        @Override
        public void enableHttpsSelfCertificate(boolean isEnable) {
            rongCenterConfig.isSelfCertificate = isEnable;
        }

        /**
         * 音频恢复到默认配置
         */
        @Override
        public void resetDefaultAudioValue() {
            // Delegates to the superclass, which decides which audio settings go back to their
            // defaults.
            rongCenterConfig.initWithDefaultAudio();
        }

        @Override
        public void enableMicrophone(boolean isMicrophoneEnabled) {
            rongCenterConfig.isMicrophoneEnabled = isMicrophoneEnabled;
        }
    }


    @Override
    public @NonNull
    String toString() {
        // Inherited settings come first, read through getValue, then the fields declared here.
        // Each entry ends in a semicolon except the last, giving a string like "RTCConfig:
        // minRate: 100;...;isMicrophoneEnabled: true".
        StringBuilder config = new StringBuilder();
        config.append("RTCConfig: ");
        config.append("minRate: ").append(minRate.getValue()).append(";");
        config.append("maxRate: ").append(maxRate.getValue()).append(";");
        config.append("videoWidth: ").append(videoWidth.getValue()).append(";");
        config.append("videoHeight: ").append(videoHeight.getValue()).append(";");
        // Both this entry and the videoFrame entry below read this class's enum field, not the
        // inherited one: this one through getFps, the other through the enum's toString.
        config.append("videoFps: ").append(videoFps.getFps()).append(";");
        config.append("audioSampleRate: ").append(audioSampleRate.getValue()).append(";");
        config.append("audioBitRate: ").append(audioBitRate.getValue()).append(";");
        config.append("agcControl: ").append(agcControl.getValue()).append(";");
        config.append("agcTargetDBOV: ").append(agcTargetDBOV.getValue()).append(";");
        config.append("agcCompression: ").append(agcCompression.getValue()).append(";");
        config.append("highPass: ").append(highPass.getValue()).append(";");
        config.append("preAmplifier: ").append(preAmplifier.getValue()).append(";");
        config.append("preAmplifierLevel: ").append(preAmplifierLevel.getValue()).append(";");
        config.append("echoCancel: ").append(echoCancel.getValue()).append(";");
        config.append("echoCancelFilterEnable: ").append(echoCancelFilterEnable.getValue()).append(";");
        config.append("noiseSuppression: ").append(noiseSuppression.getValue()).append(";");
        config.append("noiseSuppressionLevel: ").append(noiseSuppressionLevel.getValue()).append(";");
        config.append("stereoEnable: ").append(stereoEnable.getValue()).append(";");
        config.append("textureEnable: ").append(textureEnable.getValue()).append(";");
        config.append("highProfile: ").append(highProfile.getValue()).append(";");
        config.append("hwEncode: ").append(hwEncode.getValue()).append(";");
        config.append("hwDecode: ").append(hwDecode.getValue()).append(";");
        config.append("encodeColor: ").append(encodeColor.getValue()).append(";");
        config.append("decodeColor: ").append(decodeColor.getValue()).append(";");
        config.append("hwEncoderFrameRate: ").append(hwEncoderFrameRate.getValue()).append(";");
        config.append("hwEncoderKeyFrameInterval: ").append(hwEncoderKeyFrameInterval.getValue()).append(";");
        config.append("encodeBitRateMode: ").append(encodeBitRateMode.getValue()).append(";");
        config.append("useAudioRecoder: ").append(useAudioRecoder.getValue()).append(";");
        config.append("audioSource: ").append(audioSource.getValue()).append(";");

        config.append("videoResolution: ").append(videoResolution).append(";");
        config.append("videoFrame: ").append(videoFps).append(";");
        config.append("videoCodecs: ").append(videoCodecs).append(";");
        config.append("enableTinyStream: ").append(enableTinyStream).append(";");
        config.append("cameraDisplayOrientation: ").append(cameraDisplayOrientation).append(";");
        config.append("frameOrientation: ").append(frameOrientation).append(";");
        config.append("isAudioOnly: ").append(isAudioOnly).append(";");
        // The map is printed with its own toString, so its entries appear inline as {key=value,
        // ...}.
        config.append("customizedCameraParameter:").append(customizedCameraParameter).append(";");
        config.append("enableAutoReconnect: ").append(enableAutoReconnect).append(";");
        config.append("audioEFCTMode:").append(audioEffectMode).append(";");
        config.append("isSelfCertificate: ").append(isSelfCertificate).append(";");
        config.append("isMicrophoneEnabled: ").append(isMicrophoneEnabled);
        return config.toString();
    }

    //转化为JsonObject
    public String toJsonString() {
        // Each key carries its trailing ": " literally; for example, the minimum rate is stored
        // under "minRate: ", so readers must look keys up with that suffix. Audio scenario and
        // microphone state are not included here, though toString lists them.
        JSONObject config = new JSONObject();
        try {
            config.put("minRate: ", minRate.getValue());
            config.put("maxRate: ", maxRate.getValue());
            config.put("videoWidth: ", videoWidth.getValue());
            config.put("videoHeight: ", videoHeight.getValue());
            config.put("videoFps: ", videoFps.getFps());
            config.put("audioSampleRate: ", audioSampleRate.getValue());
            config.put("audioBitRate: ", audioBitRate.getValue());
            config.put("agcControl: ", agcControl.getValue());
            config.put("agcTargetDBOV: ", agcTargetDBOV.getValue());
            config.put("agcCompression: ", agcCompression.getValue());
            config.put("highPass: ", highPass.getValue());
            config.put("preAmplifier: ", preAmplifier.getValue());
            config.put("preAmplifierLevel: ", preAmplifierLevel.getValue());
            config.put("echoCancel: ", echoCancel.getValue());
            config.put("echoCancelFilterEnable: ", echoCancelFilterEnable.getValue());
            config.put("noiseSuppression: ", noiseSuppression.getValue());
            config.put("noiseSuppressionLevel: ", noiseSuppressionLevel.getValue());
            config.put("stereoEnable: ", stereoEnable.getValue());
            config.put("textureEnable: ", textureEnable.getValue());
            config.put("highProfile: ", highProfile.getValue());
            config.put("hwEncode: ", hwEncode.getValue());
            config.put("hwDecode: ", hwDecode.getValue());
            config.put("encodeColor: ", encodeColor.getValue());
            config.put("decodeColor: ", decodeColor.getValue());
            config.put("hwEncoderFrameRate: ", hwEncoderFrameRate.getValue());
            config.put("hwEncoderKeyFrameInterval: ", hwEncoderKeyFrameInterval.getValue());
            config.put("encodeBitRateMode: ", encodeBitRateMode.getValue());
            config.put("useAudioRecoder: ", useAudioRecoder.getValue());
            config.put("audioSource: ", audioSource.getValue());
            config.put("videoResolution: ", videoResolution);
            config.put("videoFrame: ", videoFps);
            config.put("videoCodecs: ", videoCodecs);
            config.put("enableTinyStream: ", enableTinyStream);
            config.put("cameraDisplayOrientation: ", cameraDisplayOrientation);
            config.put("frameOrientation: ", frameOrientation);
            config.put("isAudioOnly: ", isAudioOnly);
            config.put("customizedCameraParameter:", customizedCameraParameter);
            config.put("enableAutoReconnect: ", enableAutoReconnect);
            config.put("isSelfCertificate: ", isSelfCertificate);
            // The argument is the indent width, so each nesting level is indented by four spaces.
            return config.toString(4);
        } catch (JSONException e) {
            // JSONObject.put rejects numbers that are NaN or infinite; a NaN preAmplifierLevel,
            // for example, would end here.
            e.printStackTrace();
        }
        // Reached only when a put threw, so callers receive null rather than a partial JSON text.
        return null;
    }

    /**
     * 格式化用户配置的参数
     *
     * @return 格式化字符串
     */
    public String formatLogString() {
        // A compact form for logs. Booleans become 1 or 0, and enum settings become their own
        // numeric codes through a second getValue. With agcControl true and hwEncode false, the
        // output holds "agcControl:1;" and "hwEncode:0;", and the whole string is wrapped in
        // braces.
        StringBuilder config = new StringBuilder();
        config.append("{");
        config.append("minRate:").append(minRate.getValue()).append(";");
        config.append("maxRate:").append(maxRate.getValue()).append(";");
        config.append("videoWidth:").append(videoWidth.getValue()).append(";");
        config.append("videoHeight:").append(videoHeight.getValue()).append(";");
        config.append("videoFps:").append(videoFps.getFps()).append(";");
        config.append("audioSampleRate:").append(audioSampleRate.getValue()).append(";");
        config.append("audioBitRate:").append(audioBitRate.getValue()).append(";");
        // Relies on the stored Boolean being non-null, because the conditional unboxes it.
        config.append("agcControl:").append(agcControl.getValue() ? 1 : 0).append(";");
        config.append("agcTargetDBOV:").append(agcTargetDBOV.getValue()).append(";");
        config.append("agcCompression:").append(agcCompression.getValue()).append(";");
        config.append("highPass:").append(highPass.getValue() ? 1 : 0).append(";");
        config.append("preAmplifier:").append(preAmplifier.getValue() ? 1 : 0).append(";");
        config.append("preAmplifierLevel:").append(preAmplifierLevel.getValue()).append(";");
        // The first getValue unwraps the RongConfigField; the second reads the code of the
        // RongRTCConfig enum stored in it.
        config.append("echoCancel:").append(echoCancel.getValue().getValue()).append(";");
        config.append("echoCancelFilterEnable:").append(echoCancelFilterEnable.getValue() ? 1 : 0).append(";");
        config.append("noiseSuppression:").append(noiseSuppression.getValue().getValue()).append(";");
        config.append("noiseSuppressionLevel:").append(noiseSuppressionLevel.getValue().getValue()).append(";");
        config.append("stereo:").append(stereoEnable.getValue() ? 1 : 0).append(";");
        config.append("texture:").append(textureEnable.getValue() ? 1 : 0).append(";");
        config.append("highProfile:").append(highProfile.getValue() ? 1 : 0).append(";");
        config.append("hwEncode:").append(hwEncode.getValue() ? 1 : 0).append(";");
        config.append("hwDecode:").append(hwDecode.getValue() ? 1 : 0).append(";");
        config.append("encodeColor:").append(encodeColor.getValue()).append(";");
        config.append("decodeColor:").append(decodeColor.getValue()).append(";");
        config.append("hwEncoderFrameRate:").append(hwEncoderFrameRate.getValue()).append(";");
        config.append("hwEncoderKeyFrameInterval:").append(hwEncoderKeyFrameInterval.getValue()).append(";");
        config.append("encodeBitRateMode:").append(encodeBitRateMode.getValue().getValue()).append(";");
        config.append("useAudioRecord:").append(useAudioRecoder.getValue() ? 1 : 0).append(";");
        config.append("audioSource:").append(audioSource.getValue()).append(";");

        // From here the fields declared in this class are written, in the same order as in
        // toString, using shortened key names.
        config.append("videoResolution:").append(videoResolution).append(";");
        config.append("videoCodecs:").append(videoCodecs).append(";");
        config.append("tinyStream:").append(enableTinyStream ? 1 : 0).append(";");
        config.append("cameraOrientation:").append(cameraDisplayOrientation).append(";");
        config.append("frameOrientation:").append(frameOrientation).append(";");
        config.append("audioOnly:").append(isAudioOnly ? 1 : 0).append(";");
        config.append("customizedCameraParameter:").append(customizedCameraParameter).append(";");
        config.append("autoReconnect:").append(enableAutoReconnect ? 1 : 0).append(";");
        // Like the inherited enum settings, the scenario is logged by its code, not its name.
        config.append("audioScenario:").append(audioEffectMode.getValue()).append(";");
        config.append("selfCertificate:").append(isSelfCertificate ? 1 : 0).append(";");
        config.append("microphoneEnabled: ").append(isMicrophoneEnabled);
        config.append("}");
        return config.toString();
    }

}
