/*
 * Runs one RTC engine instance whose public calls check their arguments, log them through
 * ReportUtil and then queue numbered messages with sendMessage, so the registered state objects
 * (uninitialized, idle, observer, audience, switching, in-room, disconnecting) carry the work out
 * on the state machine's thread. Each state is built with this engine, and the package-private
 * fields hold what they share: context, config, user id, room, default streams and plugins.
 * Results come back through callback wrappers or postCallback, which run user code on a separate
 * "RTCCallback" thread. Messages that no state handles fail their callbacks with ILLEGALSTATE.
 * init must succeed before rooms or streams are used, and it blocks on UnInitState's latch for up
 * to ten seconds.
 */
package cn.rongcloud.rtc.engine;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.net.Uri;
import android.opengl.EGLContext;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import cn.rongcloud.rtc.RongRTCExtensionModule;
import cn.rongcloud.rtc.api.IAudioEffectManager;
import cn.rongcloud.rtc.api.RCRTCAudioRouteManager;
import cn.rongcloud.rtc.api.RCRTCConfig;
import cn.rongcloud.rtc.api.RCRTCEngine;
import cn.rongcloud.rtc.api.RCRTCGenerateSummarizationConfig;
import cn.rongcloud.rtc.api.RCRTCOtherRoom;
import cn.rongcloud.rtc.api.RCRTCRoom;
import cn.rongcloud.rtc.api.RCRTCRoomConfig;
import cn.rongcloud.rtc.api.callback.IRCRTCEngineEventListener;
import cn.rongcloud.rtc.api.callback.IRCRTCFailedCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCKickedCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCStatusReportListener;
import cn.rongcloud.rtc.api.callback.IRCRTCStreamDataCallback;
import cn.rongcloud.rtc.api.callback.RCRTCLiveCallback;
import cn.rongcloud.rtc.api.probe.IRCRTCProbeTestListener;
import cn.rongcloud.rtc.api.probe.RTCProbeTestListenerWrapper;
import cn.rongcloud.rtc.api.stream.RCRTCAudioInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCAudioStreamConfig;
import cn.rongcloud.rtc.api.stream.RCRTCCameraOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCFileVideoOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCLiveInfo;
import cn.rongcloud.rtc.api.stream.RCRTCMicOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCSEIOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCScreenShareOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoStreamConfig;
import cn.rongcloud.rtc.audioroute.RTCAudioRouteManagerImpl;
import cn.rongcloud.rtc.base.RCAttributeType;
import cn.rongcloud.rtc.base.RCRTCAVStreamType;
import cn.rongcloud.rtc.base.RCRTCAudioEventCode;
import cn.rongcloud.rtc.base.RCRTCJoinedRoomInfo;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCResourceState;
import cn.rongcloud.rtc.base.RCRTCRoomType;
import cn.rongcloud.rtc.base.RCRTCVideoEventCode;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.center.RCEngineEventListenerWrapper;
import cn.rongcloud.rtc.center.RCRoomImpl;
import cn.rongcloud.rtc.center.RCStatusReportListenerWrapper;
import cn.rongcloud.rtc.center.config.RCRTCConfigImpl;
import cn.rongcloud.rtc.center.config.RCServerConfig;
import cn.rongcloud.rtc.center.stream.RCAudioStreamConfigImpl;
import cn.rongcloud.rtc.center.stream.RCCameraOutputStreamImpl;
import cn.rongcloud.rtc.center.stream.RCFileVideoOutStreamImpl;
import cn.rongcloud.rtc.center.stream.RCMicOutputStreamImpl;
import cn.rongcloud.rtc.center.stream.RCNetFileVideoOutStreamImpl;
import cn.rongcloud.rtc.center.stream.RCOutputStreamImpl;
import cn.rongcloud.rtc.center.stream.RCScreenShareOutputStreamImpl;
import cn.rongcloud.rtc.center.stream.RCVideoOutStreamImpl;
import cn.rongcloud.rtc.core.EglBase;
import cn.rongcloud.rtc.core.EglBase14;
import cn.rongcloud.rtc.core.Logging;
import cn.rongcloud.rtc.core.RTCProbeServiceInterface;
import cn.rongcloud.rtc.core.audio.IAudioTrackFrameMixer;
import cn.rongcloud.rtc.core.audio.MixAudioTrack;
import cn.rongcloud.rtc.engine.tools.multiroom.InviteMessageElement;
import cn.rongcloud.rtc.engine.tools.quiclogfile.QuicLogFile;
import cn.rongcloud.rtc.detector.MediaServerDetector;
import cn.rongcloud.rtc.freeze.FreezeTimer;
import cn.rongcloud.rtc.module.HardwareTestManager;
import cn.rongcloud.rtc.plugin.FaceBeautifierPlugin;
import cn.rongcloud.rtc.plugin.HwVqePlugin;
import cn.rongcloud.rtc.plugin.PluginUtils;
import cn.rongcloud.rtc.plugin.VoiceBeautifierPlugin;
import cn.rongcloud.rtc.plugin.player.IPlayer;
import cn.rongcloud.rtc.plugin.quic.AbstractQuic;
import cn.rongcloud.rtc.proxy.message.InviteMessage;
import cn.rongcloud.rtc.proxy.message.messagebeans.InviteInfo;
import cn.rongcloud.rtc.signal.SignalManager;
import cn.rongcloud.rtc.sniffer.SnifferManager;
import cn.rongcloud.rtc.socks.proxy.Socks5ProxyHelper;
import cn.rongcloud.rtc.stat.PolarisManager;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.NavVoIPCallParser;
import cn.rongcloud.rtc.utils.NetState;
import cn.rongcloud.rtc.utils.PermissionManager;
import cn.rongcloud.rtc.utils.ReportUtil;
import cn.rongcloud.rtc.engine.binstack.util.RongRTCSessionManager;
import cn.rongcloud.rtc.utils.RongRTCUtils;
import cn.rongcloud.rtc.utils.StatisticsUtils;
import cn.rongcloud.rtc.utils.UUID22;
import cn.rongcloud.rtc.webrtc.IStreamResource;
import cn.rongcloud.rtc.webrtc.IWebRTCCore;
import cn.rongcloud.rtc.webrtc.SeiReceiverObserverImpl;

import io.rong.common.SystemUtils;
import io.rong.imlib.IMLibExtensionModuleManager;
import io.rong.imlib.IRongCoreCallback;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.IRongCoreListener;
import io.rong.imlib.RongCoreClient;
import io.rong.imlib.RongCoreClientImpl;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.navigation.NavigationCacheHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;

/**
 * 默认引擎实现类，是一个状态机
 *
 * 对外提供各种实时通话的操作
 */
public class RTCEngineImpl extends AbstractRTCEngineImpl{
    /**
     * Used with String.matches, so the whole tag must be letters and digits: "cam1" passes, while
     * "cam-1" or "cam 1" fail. Both stream factories below also reject the reserved tag
     * "RongCloudRTC".
     */
    private static final String STREAM_TAG_REGEX = "^[A-Za-z0-9]+";
    private static final String TAG = "RTCEngineImpl";
    /**
     * Room ids may use letters, digits, '+', '=', '-' and '_'. joinRoomBeforeCheck pairs this with
     * MAX_ROOM_ID_LENGTH, so "room_01" passes, while "room 01" or any 65-character id fails.
     */
    private static final String ROOM_ID_REGEX = "^[A-Za-z0-9+=\\-_]+$";
    private static final int MAX_ROOM_ID_LENGTH = 64;
    /**
     * Milliseconds that init() waits on the UnInitState latch before it returns RTC_INIT_TIMEOUT.
     */
    private static final long WAIT_INIT_TIMEOUT = 10000L;
    /**
     * Exposed only through isUserHwVqe and setUserHwVqe; nothing else in this class reads it.
     */
    private boolean mUserHwVqe = false;
    /**
     * Audio source overrides. Each constant's module string is its key in recordAudioSourceMap.
     */
    public enum EAudioSource {
        HUAWEIEAR("HuaweiEar"), //有关华为耳机的使用
        MUSICMODE("MusicMode"); //音乐模式

        String module;

        EAudioSource(String module) {
            this.module = module;
        }

        public String getModule() {
            return module;
        }
    }
    /**
     * Source overrides keyed by EAudioSource module name. getRecordAudioSource looks at HUAWEIEAR
     * before MUSICMODE, so that fixed order, not the order of insertion, decides which override
     * wins.
     */
    private ConcurrentHashMap<String, Integer> recordAudioSourceMap =new ConcurrentHashMap<>();

    /**
     * Adding the same module again replaces the source stored for it earlier.
     */
    public void addAudioSource(EAudioSource module, int source) {
        recordAudioSourceMap.put(module.getModule(), source);
    }

    public void removeAudioSource(EAudioSource module) {
        recordAudioSourceMap.remove(module.getModule());
    }
    /**
     * Scenario markers. The GAMING entry in recordAudioScenario both flags the scenario and
     * carries its sample rate.
     */
    public enum EAudioScenario {
        GAMING("Gaming");

        String module;

        EAudioScenario(String module) {
            this.module = module;
        }

        public String getModule() {
            return module;
        }
    }
    /**
     * Sample rate per scenario. The presence of the GAMING key alone makes isGamingScenario return
     * true.
     */
    private ConcurrentHashMap<String, Integer> recordAudioScenario = new ConcurrentHashMap<>();
    public void addAudioScenario(EAudioScenario module, int sampleRate) {
        recordAudioScenario.put(module.getModule(), sampleRate);
    }

    public void removeAudioScenario(EAudioScenario module) {
        recordAudioScenario.remove(module.getModule());
    }
    /**
     * Returns the GAMING sample rate when one is registered. Otherwise it returns
     * getAudioSampleRate(), which is the config's rate, or RCServerConfig's when no config is
     * stored.
     */
    public int getAudioScenarioSample() {
        Integer ret = null;
        if ((ret = recordAudioScenario.get(EAudioScenario.GAMING.getModule())) != null) {
            return ret;
        }
        return getAudioSampleRate();
    }

    /**
     * 是否标记为游戏场景
     * @return true 为游戏场景
     */
    public boolean isGamingScenario() {
        return recordAudioScenario.containsKey(EAudioScenario.GAMING.getModule());
    }


    /**
     * 按优先级返回音源：华为耳机、音乐模式，否则取配置的音源
     * @return 音源
     */
    public int getRecordAudioSource() {
        // Example: with HuaweiEar registered as 7 and MusicMode as 1, the result is 7. After
        // removeAudioSource(HUAWEIEAR) it is 1, and with neither registered the config or server
        // default is used.
        Integer ret;
        if ((ret = recordAudioSourceMap.get(EAudioSource.HUAWEIEAR.getModule())) != null){
            return ret;
        }
        if ((ret = recordAudioSourceMap.get(EAudioSource.MUSICMODE.getModule())) != null) {
            return ret;
        }
        if (mConfig != null) {
            return mConfig.getAudioSource();
        }else{
            return RCServerConfig.getAudioSource();
        }
    }

    /**
     * Public map for other engine code; this class neither reads nor writes it.
     */
    public ConcurrentHashMap<String, String> version2UserIDs = new ConcurrentHashMap<>(); //当前自身client新老版本与ID映射关系
    /**
     * Last network state seen by onNetStateChanged. It is null until the first report, so that
     * first report never queues a message.
     */
    private NetState mNetState = null;

    /**
     * Built by initStates and registered with the state machine. isInRoom and setEnableTinyStream
     * compare the current state against mInRoomState by identity.
     */
    UnInitState mUnInitState;
    IdleState mIdleState;
    @Deprecated
    ObserverState mObserverState;
    AudienceState mAudienceState;
    InRoomState mInRoomState;
    DisconnectingState mDisConnectingState;
    SwitchingState mSwitching;

    /**
     * Only read in this class: by getRTCCore and by case 2068 of unhandledMessage, which drops the
     * probe listener while this is null.
     */
    IWebRTCCore mRTCCore;

    Context mContext;
    /**
     * The config getters below read this when it is non-null and fall back to RCServerConfig
     * otherwise.
     */
    RCRTCConfigImpl mConfig;
    RCAudioStreamConfigImpl mAudioConfig;
    /**
     * onIMLogin hands the user id and token to the state machine as message 1010.
     * createVideoStream and createFileVideoOutputStream refuse to build streams while mUserId is
     * empty.
     */
    String mUserId, mToken;

    /**
     * Current room. While it is unset, getRoomId gives "" and the error reports write the text
     * "null".
     */
    RCRoomImpl mRoom;

    /**
     * bindCameraBeauty attaches the face beauty plugin to this camera stream when both exist.
     */
    RCCameraOutputStreamImpl mDefaultVideoStream;

    RCRTCSEIOutputStream mSeiOutputStream;

    SeiReceiverObserverImpl mSeiReceiverObserver;
    /**
     * Created lazily by getScreenShareVideoStream and then reused.
     */
    RCScreenShareOutputStreamImpl  screenShareOutputStream;


    /**
     * File video streams, the audio effect manager and the remote playback volume all need this
     * stream to be non-null.
     */
    RCMicOutputStreamImpl mDefaultAudioStream;


    /**
     * Returns false while no config is stored, which makes startEchoTest skip the test.
     */
    public boolean isMicrophoneEnabled() {
        if (mConfig != null) {
            return mConfig.isMicrophoneEnable();
        }
        return false;
    }

    /**
     * This getter and the next two read the stored config if there is one, else the server
     * defaults, so their values can change once a config is stored.
     */
    public int getAudioSampleRate(){
        if (mConfig!=null){
            return mConfig.getAudioSampleRate();
        }
        return RCServerConfig.getAudioSampleRate();
    }

    public int getAudioSource() {
        if (mConfig!=null){
            return mConfig.getAudioSource();
        }
        return RCServerConfig.getAudioSource();
    }

    public boolean isStereo() {
        if (mConfig!=null){
            return mConfig.isStereo();
        }
        return RCServerConfig.isStereo();
    }

    public RCRTCConfigImpl getRTCConfig(){
        return mConfig;
    }

    /**
     * Holder idiom: the JVM creates instance once, on the first getInstance call. The constructor,
     * with its callback thread and the start of the state machine, therefore runs lazily and
     * exactly once.
     */
    private static class RTCEngineHolder{
        static RTCEngineImpl instance = new RTCEngineImpl();
    }

    public static RTCEngineImpl getInstance() {
        return RTCEngineHolder.instance;
    }

    /**
     * Whether tiny streams are enabled. setEnableTinyStream changes it only outside InRoomState.
     */
    boolean mEnableTinyStream = true;

    /**
     * Set from the app's FLAG_DEBUGGABLE during init. When it is true, the IM/RTC version check
     * runs and checkIsOnEngineThread throws instead of only logging.
     */
    private static boolean isDebug;

    /**
     * Both are created together on the first getEglBaseContext call and shared after that.
     */
    EglBase mEglBase;
    EglBase.Context mEglContext;
    private FaceBeautifierPlugin mFaceBeautifierPlugin;
    VoiceBeautifierPlugin mVoiceBeautifierPlugin;

    private HwVqePlugin mHwVqePlugin;

    private String mAppKey;
    private Handler mUIHandler;

    /**
     * Holds at most one listener wrapper. registerEventListener fills it only when it is empty,
     * and internalRelease and unregisterEventListener clear it.
     */
    private final AtomicReference<RCEngineEventListenerWrapper> engineEventListenerWrapper = new AtomicReference<>(null);
    IPlayer mPlayer;

    private HardwareTestManager mHardwareTestManager;
    /**
     * Written by storePreSpeakerphoneState and written back by resetPreSpeakerphoneState. It stays
     * false unless a store has run.
     */
    private boolean speakerPhoneStore; //存储音频输入之前的音频通道，用于恢复


    MixAudioTrack mMixAudioTrack;
    /**
     * Handler on the "RTCCallback" thread built by initCallBackHandler. postCallback and the
     * listener wrappers use it, so user callbacks run off both the main thread and the engine
     * thread, one at a time in posting order.
     */
    Handler mCallbackHandler;

    /**
     * The callback handler and the states exist before start(), so the machine begins in
     * mUnInitState with the callback thread already running.
     */
    public RTCEngineImpl() {
        // RTC Extension Lib
        IMLibExtensionModuleManager.getInstance().registerModulesByName(
                Collections.singletonList(RongRTCExtensionModule.class.getName()));

        mUIHandler = new Handler(Looper.getMainLooper());
        initCallBackHandler();
        initStates();
        // 启动状态机
        start();
    }

    public HwVqePlugin getHwVqePlugin() {
        return mHwVqePlugin;
    }

    /**
     * Loaded lazily. If loading yields null, the next call tries again.
     */
    IPlayer getPlayer() {
        if (mPlayer == null) {
            mPlayer = PluginUtils.loadPlayerPlugin();
        }
        return mPlayer;
    }

    /**
     * The thread is started here and never quit in this class, so it lives as long as the process.
     */
    private void initCallBackHandler() {
        HandlerThread handlerThread = new HandlerThread("RTCCallback");
        handlerThread.start();

        mCallbackHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * Every state is given this engine. setInitialState makes UnInitState the first state, which
     * is the one whose latch init() waits on.
     */
    private void initStates() {

        mUnInitState = new UnInitState(this);
        mIdleState = new IdleState(this);
        mObserverState = new ObserverState(this);
        mAudienceState = new AudienceState(this);
        mSwitching = new SwitchingState(this);
        mInRoomState = new InRoomState(this);
        mDisConnectingState = new DisconnectingState(this);

        addState(mUnInitState);
        addState(mIdleState);
        addState(mAudienceState);
        addState(mObserverState);
        addState(mSwitching);
        addState(mInRoomState);
        addState(mDisConnectingState);

        setInitialState(mUnInitState);
    }

    /**
     * The user id and token go into the status report and then to the state machine as message
     * 1010, to be handled on the engine thread.
     */
    public void onIMLogin(String userId, String token) {
        ReportUtil.libStatus(ReportUtil.TAG.IMLOGIN, "userId|token", userId, token);
        sendMessage(1010, userId, token);
    }

    private AbstractQuic quic;
    /**
     * mAppKey is read here, so setAppKey must run first or the log file gets a null key. The same
     * QuicLogFile instance is shared by the idle, in-room and audience states.
     */
    public void setQuic(@NonNull Context context, AbstractQuic quic) {
        this.quic = quic;
        PolarisManager.getInstance().setAbstractQuic(quic);
        QuicLogFile quicLogFile = new QuicLogFile(this.quic, context, mAppKey);
        this.mIdleState.setQuic(quicLogFile);
        this.mInRoomState.setQuicLogFile(quicLogFile);
        this.mAudienceState.setQuicLogFile(quicLogFile);
    }





    /**
     * @param application 应用程序application, 使用appContext, 防止内存泄露
     * @param config 配置信息
     * @return 初始化结果码
     */
    @Override
    public RTCErrorCode init(Context application, RCRTCConfig config) {
        // Same as the three-argument init with no audio stream config.
        return init(application, config, null);
    }

    public IAudioTrackFrameMixer getAudioTrackFrameMixer() {
        return mMixAudioTrack;
    }

    /**
     * @param application 应用程序application, 使用appContext, 防止内存泄露
     * @param config 配置信息
     * @return 初始化结果码
     */
    public RTCErrorCode init(Context application, RCRTCConfig config, RCRTCAudioStreamConfig audioConfig) {
        // Nanosecond start mark, used only for the elapsed time in the reports below.
        long startTime = System.nanoTime();
        String currentProcess = SystemUtils.getCurrentProcessName(application);
        String mainProcess = application.getPackageName();
        isDebug = (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;  // 为FLAG_DEBUGGABLE 则 isDebug为true, 发行版本为false
        ReportUtil.appTask(ReportUtil.TAG.RTCINIT, "currentProcess|mainProcess|isDebug",
                           currentProcess, mainProcess,isDebug);
        // Session storage must be ready before initDetectServers, which reads cached server lists
        // from it.
        RongRTCSessionManager.getInstance().init(application);
        initDetectServers();
        mMediaServerDetector.detectorServer(null);
        // sniffer init
        SnifferManager.getInstance().init();
        StatisticsUtils.getInstance().init(application);
        RTCProbeServiceInterface.initContext(application);
        // 初始化硬件测试类
        mHardwareTestManager = new HardwareTestManager();
        // The audio settings come from the getters above: from mConfig if an earlier init stored
        // one, otherwise from RCServerConfig.
        mHardwareTestManager.init(application, getAudioSource(), getAudioSampleRate(), isStereo(), 2);

        // A null config is replaced by a default-built one. The casts below require the config to
        // be an RCRTCConfigImpl.
        if (config == null) {
            config = RCRTCConfig.Builder.create().build();
        }

        // Check IM/RTC Version Match
        if (isDebug && !((RCRTCConfigImpl) config).isEnableVersionMismatch()) {
            String imVer;
            try {
                imVer = RongCoreClient.getVersion();
            }
            catch (NoSuchMethodError e) {
                // If the IM library has no getVersion method, a fixed version string is compared
                // instead.
                imVer = "5.36.0";
            }
            checkVersionMatching(imVer, RCRTCEngine.getVersion());
        }

        ((RCRTCConfigImpl) config).updateServerConfig();
        // Taken before sending: the release swaps in a new latch, which a later read would wait on.
        CountDownLatch initLatch = mUnInitState.mDownLatch;
        // Message 1000 carries the context, the config and the audio config. Once the latch opens,
        // init reads mUnInitState.resultCode.
        sendMessage(1000, application, config, audioConfig);
        try {
            // The caller's thread blocks here for up to WAIT_INIT_TIMEOUT. A false result means no
            // count-down arrived in time.
            boolean res = initLatch.await(WAIT_INIT_TIMEOUT, TimeUnit.MILLISECONDS);
            // Converts nanoseconds to milliseconds: 250,000,000 ns becomes 250.0 ms.
            float useTime = ((System.nanoTime() - startTime) * 1.0F)/(1000 * 1000 * 1.0F);
            RTCErrorCode resultCode = mUnInitState.resultCode;
            if (res && resultCode == RTCErrorCode.OK) {
                ReportUtil.appRes(ReportUtil.TAG.RTCINIT, "useTime", useTime);
            } else {
                // 失败重置
                if(resultCode != RTCErrorCode.OK) {
                    // 初始化失败，复位初始化状态，恢复为未初始化的UnInitState
                    internalRelease();
                }
                // A timed-out wait reports RTC_INIT_TIMEOUT even if resultCode reads OK. The
                // state's own failure code is returned only when the latch opened, and
                // internalRelease above runs whenever that code is not OK.
                resultCode = res ? resultCode : RTCErrorCode.RTC_INIT_TIMEOUT;
                ReportUtil.appError(ReportUtil.TAG.RTCINIT, "code|desc", resultCode.getValue(), "init RTCLib Timeout, Time: " + useTime + "ms");
            }
            return resultCode;

        } catch (InterruptedException e) {
            ReportUtil.appError(ReportUtil.TAG.RTCINIT, "code|desc", RTCErrorCode.UnknownError.getValue(), "init RTCLib InterruptedException");
            // Restores the interrupt flag so callers further up still see the interruption.
            Thread.currentThread().interrupt();
            e.printStackTrace();
            return RTCErrorCode.UnknownError;
        }
    }

    /**
     * Starts network probing and time sync from server lists cached under these two keys. With
     * nothing cached, neither starts here.
     */
    private void initDetectServers() {
        String servers = RongRTCSessionManager.getInstance().getString("detector_cache_media");
        if (!TextUtils.isEmpty(servers)) {
            RTCProbeServiceInterface.netProbeStart(servers);
        }

        String ntpServers = RongRTCSessionManager.getInstance().getString("detector_cache_ntp");
        if (!TextUtils.isEmpty(ntpServers)) {
            RTCProbeServiceInterface.timeSyncStart(ntpServers);
        }
    }

    /**
     * Compares only the major and minor parts. im "5.6.1" with rtc "5.6.3" passes, while "5.7.0"
     * with "5.6.3" throws. Later parts are ignored, and an empty version or one with fewer than
     * two parts also throws.
     */
    void checkVersionMatching(String imVersion, String rtcVersion) {
        if (TextUtils.isEmpty(imVersion) || TextUtils.isEmpty(rtcVersion)) {
            throw new RuntimeException("im or rtc sdk version is null, rtc=" + rtcVersion
                                           + " , im=" + imVersion);
        }

        // compare version prefix: a.b (a:major version.   b:minor version)
        String[] imArr = imVersion.split("\\.");
        String[] rtcArr = rtcVersion.split("\\.");
        if (imArr.length < 2 || rtcArr.length < 2) {
            throw new RuntimeException("im or rtc sdk version length less thant 3, rtc=" + rtcVersion
                                           + " , im=" + imVersion);
        }
        for (int i = 0; i < 2; i++) {
            if (!TextUtils.equals(imArr[i].trim(), rtcArr[i].trim())) {
                throw new RuntimeException(
                    "im or rtc sdk version mismatch, rtc=" + rtcVersion + " , im=" + imVersion);
            }
        }
    }

    /**
     * Needs both the default camera stream and a loaded face beauty plugin; if either is missing,
     * only a warning is logged.
     */
    void bindCameraBeauty() {
        if (mDefaultVideoStream != null && mFaceBeautifierPlugin != null) {
            mDefaultVideoStream.setBeautyPlugin(mFaceBeautifierPlugin);
        } else {
            FinLog.w(TAG, "default Video Stream is null for bind beautyPlug");
        }
    }


    /**
     * SignalManager is told of every status first. Signing out or being kicked by another client
     * queues 1011 with the room id as it is at that moment. A new connection queues 1012 and
     * applies any engine parameter found in the navigation data.
     */
    public void onIMConnectChanged(IRongCoreListener.ConnectionStatusListener.ConnectionStatus connectionStatus) {
        SignalManager.getInstance().onIMConnectChanged(connectionStatus);

        if (connectionStatus == IRongCoreListener.ConnectionStatusListener.ConnectionStatus.SIGN_OUT
                || IRongCoreListener.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT == connectionStatus) {
            sendMessage(1011, connectionStatus, getRoomId());
        }
        else if(connectionStatus == IRongCoreListener.ConnectionStatusListener.ConnectionStatus.CONNECTED){
            sendMessage(1012);
            String engineParam = NavVoIPCallParser.optString(NavVoIPCallParser.KEY_RTC_ENGINE_PARAM);
            if (!TextUtils.isEmpty(engineParam)) {
                NavVoIPCallParser.parseEngineParameter(engineParam);
            }
        }
    }

    private final MediaServerDetector mMediaServerDetector = new MediaServerDetector();

    public void setAppKey(String appKey) {
        this.mAppKey = appKey;
    }

    @Override
    public RCRTCCameraOutputStream getDefaultVideoStream() {
        return mDefaultVideoStream;
    }

    @Override
    @RequiresApi(api= Build.VERSION_CODES.LOLLIPOP)
    public RCRTCScreenShareOutputStream getScreenShareVideoStream() {
        // Created on the first call with the user id, context and config of that moment. Later
        // calls return the same instance even if those fields have changed since.
        if(screenShareOutputStream==null){
            screenShareOutputStream = new RCScreenShareOutputStreamImpl(getUserId(), mContext,this.mConfig);
        }
        return screenShareOutputStream;
    }

    public boolean isNetProtocol(String path) {
        boolean ret = path.contains("http") || path.contains("rtmp") || path.contains("rtsp");
        return ret;
    }
    /**
     * Returns true only when the source can be opened now, or, for content URIs, when isAudio is
     * true. Any exception, such as a missing asset or file, is logged and yields false.
     * Descriptors opened for the check are closed in finally.
     */
    public boolean validateFilePath(boolean isAudio, String path) {
        if (mContext == null || TextUtils.isEmpty(path)) {
            FinLog.e(TAG, "- validateFilePath() mContext is null or path is null!");
            return false;
        }
        final String ASSET_DESCRIPTOR = "file:///android_asset/";
        final String ASSET_FLUTTER = "flutter_assets/";
        final String FILE_URI = "file://";
        final String CONTENT_URI = "content://";
        String assetFilePath;
        AssetFileDescriptor afd = null;
        ParcelFileDescriptor pfd = null;
        try {
            // Android asset URL: the prefix is stripped and the asset is opened only to prove it
            // exists. openFd throws for a missing asset, which lands in the catch.
            if (path.startsWith(ASSET_DESCRIPTOR)) {
                assetFilePath = path.substring((ASSET_DESCRIPTOR).length());
                afd = mContext.getAssets().openFd(assetFilePath);
                return true;
            } else if (path.startsWith(ASSET_FLUTTER)) {

                String key = path;
                afd = mContext.getAssets().openFd(key);

                return true;
            } else if (path.startsWith(FILE_URI)) {
                String filePath = Uri.parse(path).getPath();
                // 私有目录存在,则不需要权限认证
                if (isPrivateStorageDirectory(filePath)
                        || PermissionManager.checkPermissions(mContext,
                        PermissionManager.permissRead(mContext))) {
                    File file = new File(filePath);
                    pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                    return true;
                } else {
                    PermissionManager.report(mContext, PermissionManager.PermissionType.READ);
                    return false;
                }
            } else if (path.startsWith(CONTENT_URI)) {
                // Content URIs are not opened. They are accepted for audio and rejected for video,
                // so file video streams cannot use them.
                return isAudio;
            } else {
                // Bare paths: the privacy check uses the parsed path, but the file is opened with
                // the raw string.
                String filePath = Uri.parse(path).getPath();
                // 私有目录存在,则不需要权限认证
                if (isPrivateStorageDirectory(filePath)
                        || PermissionManager.checkPermissions(mContext,
                        PermissionManager.permissRead(mContext))) {
                    File file = new File(path);
                    pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                    return true;
                } else {
                    PermissionManager.report(mContext, PermissionManager.PermissionType.READ);
                    return false;
                }
            }
        } catch (Exception e) {
            FinLog.e(TAG, "- validateFilePath() ex:" + e);
        } finally {
            try {
                if (pfd != null) {
                    pfd.close();
                }

                if (afd != null) {
                    afd.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * 获取应用内部目录/data/data/包名/
     *
     * @return
     */
    private String getDataDir() {
        // From API 24 this is the context's data directory; before that it is the parent of the
        // files directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return mContext.getDataDir().getAbsolutePath();
        }
        return mContext.getFilesDir().getParent();
    }

    /**
     * 获取外部存储私有目录 /sdcard/Android/data/包名
     *
     * @return
     */
    private String getExternalPrivateDirectory() {
        // Parent of getExternalFilesDir, i.e. the app's own directory under external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return mContext.getExternalFilesDir("").getParent();
        } else {
            return "";
        }
    }

    /**
     * 判断文件是否为应用的私有目录存储的文件
     *
     * @return ture 为应用私有目录文件
     */
    private boolean isPrivateStorageDirectory(String filePath) {
        // A null path counts as not private. Example: with a data dir of "/data/user/0/pkg", the
        // path "/data/user/0/pkg/files/a.mp4" counts as private.
        if (filePath == null) {
            return false;
        }
        // 是否包含应用内部存储目录
        if (filePath.startsWith(getDataDir())) {
            return true;
        }

        // 是否包含外部存储的目录
        return filePath.startsWith(getExternalPrivateDirectory());
    }

    @Override
    public RCRTCFileVideoOutputStream createFileVideoOutputStream(String filePath, boolean repeat, boolean isAutoplay, String tag, RCRTCVideoStreamConfig videoStreamConfig) {
        // The text "null" appears only in the reports below.
        String roomId = mRoom != null ? mRoom.getRoomId() : "null";
        // Requires an alphanumeric tag other than the reserved one, a logged-in user, a context, a
        // config and the default mic stream, which the new stream is built on. If any is missing,
        // null is returned after a report.
        if(TextUtils.isEmpty(tag)
                || !tag.matches(STREAM_TAG_REGEX)
                || "RongCloudRTC".equals(tag)
                || TextUtils.isEmpty(mUserId)
                || mContext == null
                || mConfig == null
                || mDefaultAudioStream == null){
            ReportUtil.libError(ReportUtil.TAG.CREATEFILEVIDEOOUTSTREAM, RTCErrorCode.RongRTCCodeParameterError, "roomId|desc", roomId, "stream tag is illegal, it must be :[A-Za-z0-9]");
           return null;
        }else if(TextUtils.isEmpty(filePath)){
            ReportUtil.libError(ReportUtil.TAG.CREATEFILEVIDEOOUTSTREAM, RTCErrorCode.RongRTCCodeParameterError, "roomId|desc", roomId, "- createFileVideoOutputStream() path=null");
            return null;
        }
        RCRTCFileVideoOutputStream fileVideoStream = null;
        // Network sources need the player plugin. Local ones must pass validateFilePath with
        // isAudio false, which rejects content URIs. Only the local variant is given
        // mMixAudioTrack.
        if (isNetProtocol(filePath)) {
            if (!PluginUtils.hasPlayerPlugin()) {
                ReportUtil.libError(ReportUtil.TAG.CREATEFILEVIDEOOUTSTREAM, RTCErrorCode.RongRTCCodeParameterError, "roomId|desc", roomId, "- createFileVideoOutputStream() hasPlayerPlugin=false");
                return null;
            }
            fileVideoStream = new RCNetFileVideoOutStreamImpl(mContext, filePath, repeat, isAutoplay, tag, mUserId, mConfig, mDefaultAudioStream);

        } else {
            if(!validateFilePath(false, filePath)){
                ReportUtil.libError(ReportUtil.TAG.CREATEFILEVIDEOOUTSTREAM, RTCErrorCode.RongRTCCodeParameterError, "roomId|desc", roomId, "- createFileVideoOutputStream() path is invalid or not existed !");
                return null;
            }
            fileVideoStream = new RCFileVideoOutStreamImpl(mContext, filePath, repeat, isAutoplay, tag, mUserId, mConfig, mDefaultAudioStream, mMixAudioTrack);

        }
        // The video config is applied after either constructor and is passed on as given, even
        // when null.
        fileVideoStream.setVideoConfig(videoStreamConfig);
        return fileVideoStream;
    }

    @Override
    public RCRTCMicOutputStream getDefaultAudioStream() {
        return mDefaultAudioStream;
    }

    /** The local streams published in the room now. */
    public List<IStreamResource> getPublishedStreams() {
        // Delegates to InRoomState whatever state the engine is in.
        return mInRoomState.getPublishedStreams();
    }

    public RCRTCSEIOutputStream getSEIOutputStream() {
        return mSeiOutputStream;
    }

    public void setSeiOutputStream(RCRTCSEIOutputStream stream) {
        this.mSeiOutputStream = stream;
    }

    @Override
    public RCRTCVideoOutputStream createVideoStream(String tag, RCRTCVideoStreamConfig videoStreamConfig) {
        // Same tag rule as for file streams, but only a user id is needed, not a context or
        // config.
        if (TextUtils.isEmpty(tag) || !tag.matches(STREAM_TAG_REGEX) || "RongCloudRTC".equals(tag) || TextUtils.isEmpty(mUserId)) {
            FinLog.e(TAG, "stream tag is illegal, it must be : [A-Za-z0-9]");
            return null;
        }

        RCVideoOutStreamImpl videoOutputStream = new RCVideoOutStreamImpl(tag, mUserId);
        videoOutputStream.setVideoConfig(videoStreamConfig);
        return videoOutputStream;
    }

    /**
     * Reports the call, drops null entries and fails with a parameter error on an empty list, then
     * queues 4000 with a wrapped callback. The freeze timer starts as soon as the request is
     * queued, not when the subscribe succeeds.
     */
    public void subscribeStreams(List<? extends RCRTCInputStream> streams, IRCRTCResultCallback callBack) {
        ReportUtil.appTaskNotSplit(ReportUtil.TAG.SUBSCRIBEAVSTREAM, "roomId|streams", getRoomId(), ReportUtil.resourceToString(streams));
        if (checkStreams(streams, ReportUtil.TAG.SUBSCRIBEAVSTREAM, callBack)) {
            return;
        }
        sendMessage(4000, streams, new RTCResultCallbackWrapper(callBack, ReportUtil.TAG.SUBSCRIBEAVSTREAM, getRoomId()));
       FreezeTimer.getInstance().startTimer(streams);
    }

    /**
     * Same flow as the overload above, except that the wrapped data callback receives the list of
     * input streams.
     */
    public void subscribeStreams(List<? extends RCRTCInputStream> streams, IRCRTCResultDataCallback<List<RCRTCInputStream>> callBack) {
        ReportUtil.appTaskNotSplit(ReportUtil.TAG.SUBSCRIBEAVSTREAM, "roomId|streams", getRoomId(), ReportUtil.resourceToString(streams));
        if (checkStreams(streams, ReportUtil.TAG.SUBSCRIBEAVSTREAM, callBack)) {
            return;
        }
        sendMessage(4000, streams, new RTCResultDataCallbackWrapper(callBack, ReportUtil.TAG.SUBSCRIBEAVSTREAM, getRoomId()));
        FreezeTimer.getInstance().startTimer(streams);
    }

    /**
     * Queues 4040. The freeze timers for these streams stop at once, before the result is known.
     */
    public void unsubscribeStreams(List<? extends RCRTCInputStream> streams, IRCRTCResultCallback callBack) {
        ReportUtil.appTaskNotSplit(ReportUtil.TAG.UNSUBSCRIBEAVSTREAM, "roomId|streams", getRoomId(), ReportUtil.resourceToString(streams));
        if (checkStreams(streams, ReportUtil.TAG.UNSUBSCRIBEAVSTREAM, callBack)) {
            return;
        }
        sendMessage(4040, streams, new RTCResultCallbackWrapper(callBack, ReportUtil.TAG.UNSUBSCRIBEAVSTREAM, getRoomId()));
        FreezeTimer.getInstance().stopTimer(streams);
    }

    /**
     * Publish queues 3000 and unpublish queues 3080, each only after checkStreams passes.
     */
    public void publishStreams(List<? extends RCRTCOutputStream> streams, IRCRTCResultCallback callBack) {
        ReportUtil.appTask(ReportUtil.TAG.PUBLISHAVSTREAM, "roomId", getRoomId());
        if (checkStreams(streams, ReportUtil.TAG.PUBLISHAVSTREAM, callBack)) {
            return;
        }

        sendMessage(3000, streams, new RTCResultCallbackWrapper(callBack, ReportUtil.TAG.PUBLISHAVSTREAM, getRoomId()));
    }

    public void unpublishStreams(List<RCRTCOutputStream> streams, IRCRTCResultCallback callBack) {
        ReportUtil.appTask(ReportUtil.TAG.UNPUBLISHAVSTREAM, "roomId|streams", getRoomId(), ReportUtil.resourceToString(streams));
        if (checkStreams(streams, ReportUtil.TAG.UNPUBLISHAVSTREAM, callBack)) {
            return;
        }

        sendMessage(3080, streams, new RTCResultCallbackWrapper(callBack, ReportUtil.TAG.UNPUBLISHAVSTREAM, getRoomId()));
    }

    /**
     * Removes null elements from the caller's list in place, so the list must support
     * Iterator.remove. A null or now-empty list counts as a parameter error: the callback fails on
     * the callback thread and true tells the caller to stop. Example: [null, mic] becomes [mic]
     * and false is returned; [null] becomes [] and true is returned.
     */
    private <T> boolean checkStreams(List<T> streams, ReportUtil.TAG tag, IRCRTCResultCallback callBack) {
        if (streams != null) {
            Iterator<T> iterator = streams.iterator();
            while (iterator.hasNext()) {
                T t = iterator.next();
                if (t == null) {
                    iterator.remove();
                }
            }
        }

        if (RongRTCUtils.isEmpty(streams)) {
            onFailedCallback(RTCErrorCode.RongRTCCodeParameterError, callBack);
            String roomId = mRoom != null ? mRoom.getRoomId() : "null";
            ReportUtil.appError(tag, 3, RTCErrorCode.RongRTCCodeParameterError, "roomId", roomId);
            return true;
        }
        return false;
    }

    /**
     * Same as the overload above, for data callbacks.
     */
    private <T, U> boolean checkStreams(List<T> streams, ReportUtil.TAG tag, IRCRTCResultDataCallback<U> callback) {
        if (streams != null) {
            Iterator<T> iterator = streams.iterator();
            while (iterator.hasNext()) {
                T t = iterator.next();
                if (t == null) {
                    iterator.remove();
                }
            }
        }

        if (RongRTCUtils.isEmpty(streams)) {
            onFailedCallback(RTCErrorCode.RongRTCCodeParameterError, callback);
            String roomId = mRoom != null ? mRoom.getRoomId() : "null";
            ReportUtil.appError(tag, 3, RTCErrorCode.RongRTCCodeParameterError, "roomId", roomId);
            return true;
        }
        return false;
    }

    /**
     * The room type's name must contain "LIVE". In a LIVE_AUDIO room only the audio streams are
     * queued: [camera, mic] sends [mic], but with no audio stream [camera] is sent unchanged.
     * Other live room types send the list as given.
     */
    public void publishDefaultLiveStreams(List<RCRTCOutputStream> streams, IRCRTCResultDataCallback<RCRTCLiveInfo> callBack) {
        ReportUtil.appTask(ReportUtil.TAG.PUBLISHLIVEAVSTREAM, "roomId", getRoomId());
        if (checkStreams(streams, ReportUtil.TAG.PUBLISHLIVEAVSTREAM, callBack)) {
            return;
        }

        if (mRoom != null) {
            if (!mRoom.getRoomType().toString().contains("LIVE")) {
                String roomId = mRoom != null ? mRoom.getRoomId() : "null";
                ReportUtil.appError(ReportUtil.TAG.PUBLISHLIVEAVSTREAM, 3, RTCErrorCode.ILLEGALSTATE, "roomId", roomId);
                onFailedCallback(RTCErrorCode.ILLEGALSTATE, callBack);
                return;
            }

            List<RCRTCOutputStream> ret = new ArrayList<>();
            if (mRoom.getRoomType() == RCRTCRoomType.LIVE_AUDIO) {
                for (RCRTCOutputStream stream : streams) {
                    if (stream != null && stream.getMediaType() == RCRTCMediaType.AUDIO) {
                        ret.add(stream);
                    }
                }
            }
            if(!ret.isEmpty()){
                sendMessage(3010, ret, new RTCResultDataCallbackWrapper(callBack, ReportUtil.TAG.PUBLISHLIVEAVSTREAM, getRoomId()));
            }else{
                sendMessage(3010, streams, new RTCResultDataCallbackWrapper(callBack, ReportUtil.TAG.PUBLISHLIVEAVSTREAM, getRoomId()));
            }
        }
    }

    /**
     * Same filtering as publishDefaultLiveStreams, queued as 3083.
     */
    public void unpublishDefaultLiveStreams(List<RCRTCOutputStream> streams, IRCRTCResultCallback callBack) {
        ReportUtil.appTask(ReportUtil.TAG.UNPUBLISHLIVEAVSTREAM, "roomId", getRoomId());
        if (checkStreams(streams, ReportUtil.TAG.UNPUBLISHLIVEAVSTREAM, callBack)) {
            return;
        }

        if (mRoom != null) {
            if (!mRoom.getRoomType().toString().contains("LIVE")) {
                String roomId = mRoom != null ? mRoom.getRoomId() : "null";
                ReportUtil.appError(ReportUtil.TAG.UNPUBLISHLIVEAVSTREAM, 3, RTCErrorCode.ILLEGALSTATE, "roomId", roomId);
                onFailedCallback(RTCErrorCode.ILLEGALSTATE, callBack);
                return;
            }

            List<RCRTCOutputStream> ret = new ArrayList<>();
            if (mRoom.getRoomType() == RCRTCRoomType.LIVE_AUDIO) {
                for (RCRTCOutputStream stream : streams) {
                    if (stream != null && stream.getMediaType() == RCRTCMediaType.AUDIO) {
                        ret.add(stream);
                    }
                }
            }

            if(!ret.isEmpty()){
                sendMessage(3083, ret, new RTCResultCallbackWrapper(callBack, ReportUtil.TAG.UNPUBLISHLIVEAVSTREAM, getRoomId()));
            }else{
                sendMessage(3083, streams, new RTCResultCallbackWrapper(callBack, ReportUtil.TAG.UNPUBLISHLIVEAVSTREAM, getRoomId()));
            }
        }
    }

    // just for live
    public void publishLiveStreams(List<RCRTCOutputStream> streams, IRCRTCResultDataCallback<RCRTCLiveInfo> callBack) {
        // Stricter than the default variant: in a LIVE_AUDIO room any non-audio stream fails the
        // whole call with a parameter error instead of being dropped. With no room, the type
        // checks are skipped and the list is queued as 3010 anyway.
        ReportUtil.appTask(ReportUtil.TAG.PUBLISHLIVEAVSTREAM, "roomId", getRoomId());
        if (checkStreams(streams, ReportUtil.TAG.PUBLISHLIVEAVSTREAM, callBack)) {
            return;
        }

        if (mRoom != null) {
            if (!mRoom.getRoomType().toString().contains("LIVE")) {
                String roomId = mRoom != null ? mRoom.getRoomId() : "null";
                ReportUtil.appError(ReportUtil.TAG.PUBLISHLIVEAVSTREAM, 3, RTCErrorCode.ILLEGALSTATE, "roomId", roomId);
                onFailedCallback(RTCErrorCode.ILLEGALSTATE, callBack);
                return;
            }

            if (mRoom.getRoomType() == RCRTCRoomType.LIVE_AUDIO) {
                for (RCRTCOutputStream stream : streams) {
                    if (stream != null && stream.getMediaType() != RCRTCMediaType.AUDIO) {
                        String roomId = mRoom != null ? mRoom.getRoomId() : "null";
                        ReportUtil.appError(ReportUtil.TAG.PUBLISHLIVEAVSTREAM, 3, RTCErrorCode.RongRTCCodeParameterError, "roomId", roomId);
                        onFailedCallback(RTCErrorCode.RongRTCCodeParameterError, callBack);
                        return;
                    }
                }
            }
        }

        sendMessage(3010, streams, new RTCResultDataCallbackWrapper(callBack, ReportUtil.TAG.PUBLISHLIVEAVSTREAM, getRoomId()));
    }

    /**
     * Mirror of publishLiveStreams for unpublishing, queued as 3083.
     */
    public void unpublishLiveStreams(List<RCRTCOutputStream> streams, IRCRTCResultCallback callBack) {
        ReportUtil.appTask(ReportUtil.TAG.UNPUBLISHLIVEAVSTREAM, "roomId", getRoomId());
        if (checkStreams(streams, ReportUtil.TAG.UNPUBLISHLIVEAVSTREAM, callBack)) {
            return;
        }

        if (mRoom != null) {
            if (!mRoom.getRoomType().toString().contains("LIVE")) {
                String roomId = mRoom != null ? mRoom.getRoomId() : "null";
                ReportUtil.appError(ReportUtil.TAG.UNPUBLISHLIVEAVSTREAM, 3, RTCErrorCode.ILLEGALSTATE, "roomId", roomId);
                onFailedCallback(RTCErrorCode.ILLEGALSTATE, callBack);
                return;
            }

            if (mRoom.getRoomType() == RCRTCRoomType.LIVE_AUDIO) {
                for (RCRTCOutputStream stream : streams) {
                    if (stream != null && stream.getMediaType() != RCRTCMediaType.AUDIO) {
                        String roomId = mRoom != null ? mRoom.getRoomId() : "null";
                        ReportUtil.appError(ReportUtil.TAG.UNPUBLISHLIVEAVSTREAM, 3, RTCErrorCode.RongRTCCodeParameterError, "roomId", roomId);
                        onFailedCallback(RTCErrorCode.RongRTCCodeParameterError, callBack);
                        return;
                    }
                }
            }
        }

        sendMessage(3083, streams, new RTCResultCallbackWrapper(callBack, ReportUtil.TAG.UNPUBLISHLIVEAVSTREAM, getRoomId()));
    }

    @Override
    public void subscribeLiveStream(String liveUrl, RCRTCAVStreamType streamType, final RCRTCLiveCallback callBack) {
        // A null stream type fails before anything is reported or queued.
        if (streamType == null) {
            ReportUtil.appError(ReportUtil.TAG.SUBSCRIBELIVESTREAM,
                    3, "code|desc",
                    RTCErrorCode.RongRTCCodeParameterError.getValue(),
                    "RCRTCAVStreamType is null ");
            onFailedCallback(RTCErrorCode.RongRTCCodeParameterError, callBack);
            return;
        }
        ReportUtil.appTask(ReportUtil.TAG.SUBSCRIBELIVESTREAM, "liveUrl|liveType|simulcast",
                liveUrl, streamType.getMediaType(), streamType.getSimulcast());

        // The anonymous callback reports success and failure before forwarding them.
        // Stream-received events are forwarded without a report, and a null user callback is
        // tolerated.
        sendMessage(5000, liveUrl, streamType, new RCRTCLiveCallback(){
            @Override
            public void onSuccess() {
                ReportUtil.appRes(ReportUtil.TAG.SUBSCRIBELIVESTREAM, "code", 0);
                if(callBack != null){
                    callBack.onSuccess();
                }
            }

            @Override
            public void onVideoStreamReceived(RCRTCVideoInputStream videoInputStream) {
                if(callBack != null){
                    callBack.onVideoStreamReceived(videoInputStream);
                }
            }

            @Override
            public void onAudioStreamReceived(RCRTCAudioInputStream audioInputStream) {
                if(callBack != null){
                    callBack.onAudioStreamReceived(audioInputStream);
                }
            }

            @Override
            public void onFailed(RTCErrorCode code) {
                ReportUtil.appError(ReportUtil.TAG.SUBSCRIBELIVESTREAM, code);
                if(callBack != null){
                    callBack.onFailed(code);
                }
            }
        });
    }

    @Override
    public void unsubscribeLiveStream(String liveUrl, IRCRTCResultCallback callBack) {
        // No argument checks; liveUrl reaches the state machine as given.
        ReportUtil.appTask(ReportUtil.TAG.UNSUBSCRIBELIVESTREAM, "liveUrl|userId", liveUrl, getUserId());
        sendMessage(5010, liveUrl, new RTCResultCallbackWrapper(callBack, ReportUtil.TAG.UNSUBSCRIBELIVESTREAM));
    }

    @Override
    public RCRTCRoom getRoom() {
        return mRoom;
    }

    public String getUserId() {
        return mUserId;
    }

    @Override
    public void enableSpeaker(boolean useSpeaker) {
        ReportUtil.appStatus(ReportUtil.TAG.USESPEAKER, "useSpeaker ", useSpeaker);
        // Before the audio route manager is initialized, the speaker flag is set on the system
        // AudioManager and read back for the report. After that the route manager owns routing,
        // and any exception it throws is reported, not rethrown.
        if (!RCRTCAudioRouteManager.getInstance().hasInit()) {
            AudioManager audioManager = getAudioManager();
            if (audioManager != null) {
                audioManager.setSpeakerphoneOn(useSpeaker);
                boolean isSpeakerphoneOn = audioManager.isSpeakerphoneOn();
                ReportUtil.appStatus(ReportUtil.TAG.USESPEAKER, "isSpeakerphoneOn", isSpeakerphoneOn);
            } else {
                ReportUtil.appError(ReportUtil.TAG.USESPEAKER, "code|desc", -1, "AudioManager is Null");
            }
        }else{
            try {
                RTCAudioRouteManagerImpl.getInstance().setSpeakerphoneOn(useSpeaker);
            }catch (Exception e){
                ReportUtil.appError(ReportUtil.TAG.USESPEAKER, "code|desc", -1, "AudioRouteManager unInit");
            }
        }
    }

    /**
     * Reads from the same place enableSpeaker writes to, so both agree whether or not the route
     * manager is initialized.
     */
    public boolean isSpeakerphoneEnabled() {
        boolean isSpeakerphoneEnabled = false;
        if (!RCRTCAudioRouteManager.getInstance().hasInit()) {
            AudioManager audioManager = getAudioManager();
            if (audioManager != null) {
                isSpeakerphoneEnabled = audioManager.isSpeakerphoneOn();
            } else {
                ReportUtil.libError(ReportUtil.TAG.USESPEAKER, "desc", "audioManager is empty");
            }
        } else {
            isSpeakerphoneEnabled = RTCAudioRouteManagerImpl.getInstance().isSpeakerphoneEnabled();
        }
        ReportUtil.libStatus(ReportUtil.TAG.USESPEAKER, "isSpeakerphoneEnabled" , isSpeakerphoneEnabled);
        return isSpeakerphoneEnabled;
    }

    @Override
    public void setDefaultAudioRouteToSpeakerphone(boolean defaultToSpeaker) {
        // Goes straight to the route manager, without the hasInit check that enableSpeaker makes.
        ReportUtil.appTask(ReportUtil.TAG.SETDEFAULTTOSPEAKER, "defaultToSpeaker", defaultToSpeaker);
        RTCAudioRouteManagerImpl.getInstance().setDefaultToSpeaker(defaultToSpeaker);
    }

    /**
     * Pairs with resetPreSpeakerphoneState. Without a context, neither method does anything.
     */
    void storePreSpeakerphoneState() {
        AudioManager audioManager = getAudioManager();
        if (audioManager != null) {
            speakerPhoneStore = audioManager.isSpeakerphoneOn();
        }
    }

    public boolean isUserHwVqe() {
        return mUserHwVqe;
    }

    public void setUserHwVqe(boolean userHwVqe) {
        this.mUserHwVqe = userHwVqe;
    }

    void resetPreSpeakerphoneState() {
        AudioManager audioManager = getAudioManager();
        if (audioManager != null) {
            audioManager.setSpeakerphoneOn(speakerPhoneStore);
        }
    }

    /**
     * The plugin is loaded once and kept, but init runs on every call. unInitFaceBeautyPlugin
     * drops it, so the next init loads it again.
     */
    void initFaceBeautyPlugin(Context context) {
        if (mFaceBeautifierPlugin == null) {
            mFaceBeautifierPlugin = PluginUtils.loadFUFaceBeautyPlugin1st();
        }

        if (mFaceBeautifierPlugin != null) {
            mFaceBeautifierPlugin.init(context);
        }
    }

    void unInitFaceBeautyPlugin() {
        if (mFaceBeautifierPlugin != null) {
            mFaceBeautifierPlugin.unInit();
            mFaceBeautifierPlugin = null;
        }
    }
    /**
     * Same load-once, init-every-call pattern as the face beauty plugin, including the reload
     * after unInitVoiceBeautyPlugin.
     */
    void initVoiceBeautyPlugin(Context context) {
        if (mVoiceBeautifierPlugin == null) {
            mVoiceBeautifierPlugin = PluginUtils.loadVoiceBeautyPlugin();
        }

        if (mVoiceBeautifierPlugin != null) {
            mVoiceBeautifierPlugin.init(context);
        }
    }

    void unInitVoiceBeautyPlugin() {
        if (mVoiceBeautifierPlugin != null) {
            mVoiceBeautifierPlugin.unInit();
            mVoiceBeautifierPlugin = null;
        }
    }

    /**
     * Only the first call after an unInit loads the plugin and its AI model and sets up VQE with
     * the given sample rate and channel count. Later calls with other values change nothing until
     * unInitHwVqePlugin clears it.
     */
    void initHwVqePlugin(Context context, int sampleRate, int numOfChannels) {
        if (mHwVqePlugin == null) {
            mHwVqePlugin = PluginUtils.loadHwVqePlugin();
            Log.d(TAG,"- initHwVqePlugin: hasHwVqePlugin:" + (mHwVqePlugin!=null));
            if (mHwVqePlugin != null) {
                mHwVqePlugin.loadHwAiModel(context);
                ReportUtil.libStatus(ReportUtil.TAG.HUAWEI_AI_VAD_LOADED, "desc", "loadHwAiModel success !");
                mHwVqePlugin.initVqe(sampleRate, numOfChannels);
            }
        }
    }

    /**
     * Destroys the VQE engine and clears the reference, so the next initHwVqePlugin loads
     * everything again.
     */
    void unInitHwVqePlugin() {
        if (mHwVqePlugin != null) {
            Log.d(TAG,"- unInitHwVqePlugin: ");
            mHwVqePlugin.engineDestroyVqe();
            mHwVqePlugin = null;
        }
    }


    public VoiceBeautifierPlugin getVoiceBeautyPlugin() {
        return mVoiceBeautifierPlugin;
    }

    /**
     * Returns null while no context is stored. The speaker methods treat that as no AudioManager
     * being available.
     */
    private AudioManager getAudioManager() {
        if (mContext == null) {
            return null;
        } else {
            AudioManager audioMgr = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            return audioMgr;
        }
    }

    @Override
    public void joinRoom(String roomId, IRCRTCResultDataCallback<RCRTCRoom> callBack) {
        // Defaults to a MEETING room.
        joinRoom(roomId, RCRTCRoomType.MEETING, callBack);
    }

    @Override
    public void joinRoom(String roomId, RCRTCRoomType roomType, IRCRTCResultDataCallback<RCRTCRoom> callBack) {
        RCRTCRoomConfig config = RCRTCRoomConfig.Builder.create().setRoomType(roomType).build();
        joinRoom(roomId, config, callBack);
    }

    @Override
    public void joinRoom(String roomId, RCRTCRoomConfig config, IRCRTCResultDataCallback<RCRTCRoom> callBack) {
        // A null room config becomes a default one. The callback is wrapped so the join result is
        // reported with the room id before it reaches the caller.
        if (null == config) {
            config = RCRTCRoomConfig.Builder.create().build();
        }
        ReportUtil.appTask(ReportUtil.TAG.JOINROOM, "roomId|uid|roomType|role|isAudioEncryptionEnable|isVideoEncryptionEnable", roomId, mUserId, config.getRoomType(), config.getLiveRole(), config.isAudioEncryptionEnable(), config.isVideoEncryptionEnable());
        if (!joinRoomBeforeCheck(roomId, callBack)) {
            return;
        }

        sendMessage(2000, roomId, config, new RTCResultDataCallbackWrapper(callBack, ReportUtil.TAG.JOINROOM, roomId));
    }

    /**
     * Stops at the first failure, in this order: a public SDK with a private cloud config, an
     * invalid room id, no IM signal connection, VoIP disabled. Each failure fails the callback on
     * the callback thread. The Polaris reporter and the voice beautifier's server setting are
     * prepared only after every check passes.
     */
    protected boolean joinRoomBeforeCheck(String roomId, IRCRTCResultDataCallback<RCRTCRoom> callBack) {
        if (!RongCoreClientImpl.isPrivateSDK() && mContext != null
                && NavigationCacheHelper.getPrivateCloudConfig(mContext)) {
            onFailedCallback(RTCErrorCode.INCOMPATIBLE_WITH_PRIVATE_SERVER, callBack);
            ReportUtil.appError(ReportUtil.TAG.JOINROOM, 3,
                    "roomId|code|desc", roomId, RTCErrorCode.INCOMPATIBLE_WITH_PRIVATE_SERVER.getValue(),
                    "Public sdk can't be used as private");
            return false;

        }
        // Example: an empty id, "room 01" (space) or a 65-character id all fail here.
        if (TextUtils.isEmpty(roomId) || !roomId.matches(ROOM_ID_REGEX) || roomId.length() > MAX_ROOM_ID_LENGTH) {
            onFailedCallback(RTCErrorCode.RongRTCCodeParameterError, callBack);
            ReportUtil.appError(ReportUtil.TAG.JOINROOM, 3,
                    "roomId|code|desc", roomId, RTCErrorCode.RongRTCCodeParameterError.getValue(),
                    "RoomId Not Available");
            return false;
        }
        if (!SignalManager.getInstance().imSignalIsConnected()) {
            onFailedCallback(RTCErrorCode.RongRTCCodeSignalServerNotConnect, callBack);
            ReportUtil.appError(ReportUtil.TAG.JOINROOM, RTCErrorCode.RongRTCCodeSignalServerNotConnect, "roomId", roomId);
            return false;
        }
        if (!SignalManager.getInstance().voipIsEnable()) {
            FinLog.e(TAG, "Can't get VoIP info: please check whether is VoIP service available!!");
            ReportUtil.appError(ReportUtil.TAG.JOINROOM, RTCErrorCode.ServiceNotOpened, "roomId", roomId);
            onFailedCallback(RTCErrorCode.RongRTCCodeVoIPNotAvailable, callBack);
            return false;
        }

        // 初始化北极星上报
        PolarisManager.getInstance().init();

        // The voice beautifier is told by SignalManager whether its server-side switch is on.
        if (null!=mVoiceBeautifierPlugin){
            VoiceBeautifierPlugin.ServerConfig serverConfig = new VoiceBeautifierPlugin.ServerConfig();
            serverConfig.isOpen = SignalManager.getInstance().wisseIsEnable();
            mVoiceBeautifierPlugin.setServerConfig(serverConfig);
        }

        return true;
    }

    @Override
    public void leaveRoom(IRCRTCResultCallback callBack) {
        // After 9000 is queued, cleanup runs at once on the caller's thread: freeze timers stop
        // and the proxy socket closes without waiting for the leave result.
        ReportUtil.appTask(ReportUtil.TAG.LEAVEROOM, "roomId|uid", getRoomId(), mUserId);
        sendMessage(9000, new RTCResultCallbackWrapper(callBack, ReportUtil.TAG.LEAVEROOM, getRoomId()));

        FreezeTimer.getInstance().stopTimerByLeaveRoom();
        Socks5ProxyHelper.getInstance().closeSocket();
    }

    /**
     * Queues 10000 and then releases listeners and helpers immediately, without waiting for the
     * message to be handled.
     */
    @Override
    public void unInit() {
        ReportUtil.appOperate(ReportUtil.TAG.RTCUNINIT, "", "");
        sendMessage(10000);
        internalRelease();
    }

    /**
     * Shared by unInit and a failed init. It releases and clears the event listener wrapper, then
     * stops statistics and the hardware test manager if one exists.
     */
    private void internalRelease() {
        if (engineEventListenerWrapper.get() != null) {
            engineEventListenerWrapper.get().release();
        }
        engineEventListenerWrapper.getAndSet(null);
        StatisticsUtils.getInstance().unInit();
        if (mHardwareTestManager != null) {
            mHardwareTestManager.unInit();
        }


    }

    /**
     * @return 一个唯一的clientId，用于下行和主动请求上行时使用
     */
    public synchronized String getClientId() {
        // synchronized so concurrent first calls cannot each create and store a different id. Once
        // an id is stored under "RongRTC_uuid", later calls return that same value.
        String uuid = RongRTCSessionManager.getInstance()
                .getString("RongRTC_uuid");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID22.getUUID22();
            RongRTCSessionManager.getInstance().put("RongRTC_uuid", uuid);
        }
        return uuid;
    }

    @Override
    public void registerStatusReportListener(IRCRTCStatusReportListener statusReportListener) {
        // The listener is wrapped with the callback handler so reports reach it on the callback
        // thread. Message 2010 hands the wrapper to the state machine.
        sendMessage(2010, new RCStatusReportListenerWrapper(mCallbackHandler, statusReportListener));
    }

    @Override
    public void unregisterStatusReportListener() {
        sendMessage(2011);
    }

    @Override
    public void registerEventListener(IRCRTCEngineEventListener engineEventListener) {
        // A null listener is ignored, and so is a new one while another is registered. To replace
        // a listener, call unregisterEventListener first.
        if (engineEventListener != null
                && engineEventListenerWrapper.get() == null) {
            engineEventListenerWrapper.getAndSet(
                    new RCEngineEventListenerWrapper(mCallbackHandler, engineEventListener));
        }
    }

    @Override
    public void unregisterEventListener() {
        // The wrapper's listener is detached before the reference is cleared.
        if (engineEventListenerWrapper.get() != null) {
            engineEventListenerWrapper.get().setEventsListener(null);
            engineEventListenerWrapper.getAndSet(null);
        }
    }

    @Override
    public IAudioEffectManager getAudioEffectManager() {
        // Returns null until the default mic stream exists.
        if (mDefaultAudioStream != null) {
            return mDefaultAudioStream.getAudioEffectManager();
        }
        return null;
    }

    @Override
    public void joinOtherRoom(String otherRoomId, IRCRTCResultDataCallback<RCRTCOtherRoom> callBack) {
        ReportUtil.appTask(ReportUtil.TAG.JOINOTHERROOM, "otherRoomId", otherRoomId);
        // Failures in this method call the callback synchronously on the caller's thread, unlike
        // onFailedCallback. The checks are a non-empty id, being in the main room, and an id that
        // differs from the main room's.
        if (TextUtils.isEmpty(otherRoomId)) {
            if (callBack != null) {
                callBack.onFailed(RTCErrorCode.RongRTCCodeParameterError);
            }
            ReportUtil.appError(ReportUtil.TAG.JOINOTHERROOM, "otherRoomId|code",
                    otherRoomId, RTCErrorCode.RongRTCCodeParameterError.getValue());
            return;
        }

        if (!isInRoom()) {
            if (callBack != null) {
                callBack.onFailed(RTCErrorCode.NOT_JOINED_MAIN_ROOM);
            }
            ReportUtil.appError(ReportUtil.TAG.JOINOTHERROOM, "otherRoomId|code",
                    otherRoomId, RTCErrorCode.NOT_JOINED_MAIN_ROOM.getValue());
            return;
        }

        if (TextUtils.equals(getRoomId(), otherRoomId)) {
            if (callBack != null) {
                callBack.onFailed(RTCErrorCode.OTHER_ROOM_ID_CANNOT_THE_MAIN_ROOM);
            }
            ReportUtil.appError(ReportUtil.TAG.JOINOTHERROOM, "otherRoomId|code",
                    otherRoomId, RTCErrorCode.OTHER_ROOM_ID_CANNOT_THE_MAIN_ROOM.getValue());
            return;
        }

        sendMessage(2070, otherRoomId, new RTCResultDataCallbackWrapper(callBack, false));
    }

    @Override
    public void leaveOtherRoom(String otherRoomId, boolean notifyFinished, IRCRTCResultCallback callBack) {
        String keys = "otherRoomId|notifyFinished|code";
        ReportUtil.appTask(ReportUtil.TAG.LEAVEOTHERROOM, "otherRoomId|notifyFinished",
                otherRoomId, notifyFinished);
        // Same three checks as joinOtherRoom, all failing synchronously; notifyFinished travels
        // with message 2072.
        if (TextUtils.isEmpty(otherRoomId)) {
            if (callBack != null) {
                callBack.onFailed(RTCErrorCode.RongRTCCodeParameterError);
            }
            ReportUtil.appError(ReportUtil.TAG.LEAVEOTHERROOM, keys,
                    otherRoomId, notifyFinished, RTCErrorCode.RongRTCCodeParameterError.getValue());
            return;
        }

        if (!isInRoom()) {
            if (callBack != null) {
                callBack.onFailed(RTCErrorCode.NOT_JOINED_MAIN_ROOM);
            }
            ReportUtil.appError(ReportUtil.TAG.LEAVEOTHERROOM, keys,
                    otherRoomId, notifyFinished, RTCErrorCode.NOT_JOINED_MAIN_ROOM.getValue());
            return;
        }

        if (TextUtils.equals(getRoomId(), otherRoomId)) {
            if (callBack != null) {
                callBack.onFailed(RTCErrorCode.OTHER_ROOM_ID_CANNOT_THE_MAIN_ROOM);
            }
            ReportUtil.appError(ReportUtil.TAG.LEAVEOTHERROOM, keys,
                    otherRoomId, notifyFinished, RTCErrorCode.OTHER_ROOM_ID_CANNOT_THE_MAIN_ROOM.getValue());
            return;
        }

        sendMessage(2072, otherRoomId, notifyFinished, new RTCResultCallbackWrapper(callBack, false));
    }

    /**
     * Compares the current thread with the thread of the state machine's handler. A mismatch
     * throws IllegalStateException in debuggable apps; otherwise it is logged and false is
     * returned.
     */
    public boolean checkIsOnEngineThread() {
        final Thread currentThread = Thread.currentThread();
        if (currentThread != getHandler().getLooper().getThread()) {
            String msg = "Current Thread is " + currentThread.getName() + ", Not on Engine thread!";
            if (isDebug) {
                throw new IllegalStateException(msg);
            } else {
                FinLog.e(TAG, msg);
            }
            return false;
        }
        return true;
    }

    /**
     * Ignored while in a room, so the change must be made before joining.
     */
    public void setEnableTinyStream(boolean enableTinyStream) {
        if (getCurrentState() != mInRoomState) {
            this.mEnableTinyStream = enableTinyStream;
        }
    }

    /**
     * synchronized so two threads cannot create two EGL bases; the first caller's context is then
     * shared by everyone.
     */
    @Override
    public synchronized EglBase.Context getEglBaseContext() {
        if (mEglContext == null) {
            mEglBase = EglBase.create();
            mEglContext = mEglBase.getEglBaseContext();
        }
        return mEglContext;
    }

    public IWebRTCCore getRTCCore() {
        return mRTCCore;
    }

    @Override
    public EGLContext getEglContext() {
        EglBase.Context baseContext = getEglBaseContext();
        // Only an EglBase14 context exposes an EGLContext; other kinds give null.
        if (baseContext != null && baseContext instanceof EglBase14.Context) {
            return ((EglBase14.Context) baseContext).getEglContext();
        }
        return null;
    }

    @Override
    public void startEchoTest(int seconds) {
        // With the microphone disabled, or before any config exists, the test is skipped with only
        // a log line and no callback.
        if (!isMicrophoneEnabled()) {
            String msg = String.format("- isMicrophoneEnabled failed ! errorCode:%s", RTCErrorCode.START_PRETEST_HARDWARE_FAILED);
            Logging.e(TAG, msg);
            return;
        }
        sendMessage(2101, mHardwareTestManager, seconds);
    }

    @Override
    public void stopEchoTest() {
        sendMessage(2102, mHardwareTestManager);
    }

    @Override
    public void setRTCProbeTestListener(IRCRTCProbeTestListener listener) {
        // A null listener is still queued so that it can replace the current one. The cast makes
        // null a single Object argument to sendMessage.
        if (listener == null) {
            sendMessage(2068, (Object) null);
        } else {
            sendMessage(2068, new RTCProbeTestListenerWrapper(listener, mCallbackHandler));
        }
    }

    @Override
    public void startRTCProbeTest(IRCRTCResultCallback callback) {
        // Probe start (2066) and stop (2067) are reported and queued with wrapped callbacks.
        ReportUtil.appTask(ReportUtil.TAG.STARTPROBEFORENGINE, "", "");
        sendMessage(2066, new RTCResultCallbackWrapper(callback, ReportUtil.TAG.STARTPROBEFORENGINE));
    }

    @Override
    public void stopRTCProbeTest(IRCRTCResultCallback callback) {
        ReportUtil.appTask(ReportUtil.TAG.STOPPROBEFORENGINE, "", "");
        sendMessage(2067, new RTCResultCallbackWrapper(callback, ReportUtil.TAG.STOPPROBEFORENGINE));
    }

    @Override
    public void pauseAudioModule() {
        // Pause (5095) and resume (5096) carry no arguments and return no result.
        ReportUtil.appTask(ReportUtil.TAG.PAUSEAUDIOMODULE, "", "");
        sendMessage(5095);
    }

    @Override
    public void resumeAudioModule() {
        ReportUtil.appTask(ReportUtil.TAG.RESUMEAUDIOMODULE, "", "");
        sendMessage(5096);
    }

    @Override
    public void queryJoinedRoom(IRCRTCResultDataCallback<RCRTCJoinedRoomInfo[]> callBack) {
        // Uses the current room id, or "" without a room, together with the current user id.
        String roomId = getRoom() != null ? getRoom().getRoomId() : "";
        queryJoinedRoom(roomId, getUserId(), callBack);
    }


    @Override
    public void adjustRemotePlaybackVolume(int gain){
        ReportUtil.appTask(ReportUtil.TAG.ADJUSTREMOTEPLAYBACKVOLUME, "volume",gain);
        // The gain goes to the default mic stream. Without one, only an error report is made.
        RCMicOutputStreamImpl streamImpl = (RCMicOutputStreamImpl)getDefaultAudioStream();
        if(streamImpl != null){
            streamImpl.adjustRemotePlaybackVolume(gain);
            ReportUtil.appRes(ReportUtil.TAG.ADJUSTREMOTEPLAYBACKVOLUME, "code", 0);
        }else{
            ReportUtil.appError(ReportUtil.TAG.ADJUSTREMOTEPLAYBACKVOLUME, "desc", "defaultAudioStream is null");
        }
    }

    @Override
    public int getRemotePlaybackVolume(){
        RCMicOutputStreamImpl streamImpl = (RCMicOutputStreamImpl)getDefaultAudioStream();
        if(streamImpl != null){
            return streamImpl.getRemotePlaybackVolume();
        }
        // Reported when there is no default mic stream.
        return 100;
    }

    /**
     * The IM connection is checked first. When it is not CONNECTED, the IM APP_NOT_CONNECT value
     * is mapped to an RTCErrorCode and the callback fails at once on the caller's thread.
     * Otherwise SignalManager runs the query, and each result is reported before it is forwarded.
     */
    protected void queryJoinedRoom(String roomId, String userId, final IRCRTCResultDataCallback<RCRTCJoinedRoomInfo[]> callBack) {
        IRongCoreListener.ConnectionStatusListener.ConnectionStatus connectionStatus = RongCoreClient.getInstance().getCurrentConnectionStatus();
        ReportUtil.appTask(ReportUtil.TAG.QUERY_JOINED_ROOM, "roomId|userId|connectionStatus",roomId, userId, connectionStatus.getValue());
        if(connectionStatus !=  IRongCoreListener.ConnectionStatusListener.ConnectionStatus.CONNECTED){
            RTCErrorCode errorCode = RTCErrorCode.valueOf(IRongCoreEnum.CoreErrorCode.APP_NOT_CONNECT.getValue());
            FinLog.e(ReportUtil.TAG.QUERY_JOINED_ROOM.getTag(),"errorCode : " + errorCode.getValue());
            if(callBack != null){
                callBack.onFailed(errorCode);
            }
            return;
        }
        SignalManager.getInstance().queryJoinedRoom(roomId, userId, new IRCRTCResultDataCallback<RCRTCJoinedRoomInfo[]>() {
            @Override
            public void onSuccess(RCRTCJoinedRoomInfo[] roomInfos) {
                ReportUtil.appRes(ReportUtil.TAG.QUERY_JOINED_ROOM, "code", 0);
                if(callBack != null){
                    callBack.onSuccess(roomInfos);
                }
            }

            @Override
            public void onFailed(RTCErrorCode errorCode) {
                ReportUtil.appError(ReportUtil.TAG.QUERY_JOINED_ROOM, "code", errorCode.getValue());
                if(callBack != null){
                    callBack.onFailed(errorCode);
                }
            }
        });
    }

    public void changeVideoSize(){
        sendMessage(3050);
    }

    /**
     * The local resource state changes before 3100 is queued: muteFlag true gives DISABLED and
     * false gives NORMAL. The report logs the opposite flag as "isOpen".
     */
    public void modifyResource(RCOutputStreamImpl stream, boolean muteFlag) {
        ReportUtil.appOperate(ReportUtil.TAG.MODIFYRESOURCE, "media|isOpen", stream.getMediaType().getDescription(), !muteFlag);
        stream.setResourceState(muteFlag?RCRTCResourceState.DISABLED:RCRTCResourceState.NORMAL);

        sendMessage(3100, stream, muteFlag);
    }

    /**
     * A null stream fails with the not-exist code. Otherwise 3090 carries the tiny-or-normal
     * choice and the stream.
     */
    public void switchStream(boolean isTinyStream, RCRTCInputStream inputStream, IRCRTCResultCallback callBack) {
        ReportUtil.appTask(ReportUtil.TAG.SWITCHSTREAMTINYORNORMAL, "roomId|isTiny", getRoomId(), isTinyStream);

        if (null == inputStream) {
            ReportUtil.appError(ReportUtil.TAG.SWITCHSTREAMTINYORNORMAL, RTCErrorCode.RongRTCCodeSubscribeNotExistResources);
            onFailedCallback(RTCErrorCode.RongRTCCodeSubscribeNotExistResources, callBack);
            return;
        }
        sendMessage(3090, isTinyStream, inputStream, new RTCResultCallbackWrapper(callBack, ReportUtil.TAG.SWITCHSTREAMTINYORNORMAL));
    }

    /**
     * Incoming IM messages go to the state machine as 7000, so they are processed on the engine
     * thread in order with the other messages.
     */
    public void onReceivedMessage(final Message message) {
        sendMessage(7000, message);
    }


    @Override
    public void setMediaServerUrl(String serverUrl) {
        // Passed straight to SignalManager, bypassing the state machine.
        ReportUtil.appOperate(ReportUtil.TAG.SETMEDIASERVERURL, "mediaUrl", serverUrl);
        SignalManager.getInstance().setMediaServerUrl(serverUrl);
    }

    public void onNetStateChanged(NetState state) {
        FinLog.v(TAG, "onNetStateChanged state = " + state);
        // Only a change between two known states queues 8000, and a change to NONE never does.
        // Trace: null to X stores X silently; X to NONE stores NONE silently; NONE to Y queues
        // 8000; Y to Y does nothing.
        if (mNetState != null && mNetState != state && state != NetState.NONE) {
            sendMessage(8000, state);
        }

        mNetState = state;
    }

    /**
     * Older form without frame size; both forms queue 3301.
     */
    @Deprecated
    public void onFirstFrameRendered(String uid, String tag) {
        ReportUtil.libStatus(ReportUtil.TAG.ONFIRSTFRAME, "roomId|uid|tag", getRoomId(), uid, tag);
        sendMessage(3301, uid, tag);
    }

    public void onFirstFrameRendered(String uid, String tag, int width, int height) {
        ReportUtil.libStatus(ReportUtil.TAG.ONFIRSTFRAME, "roomId|uid|width|height", getRoomId(), uid, width, height);
        sendMessage(3301, uid, tag, width, height);
    }

    public void onReportFirstFrame(RCRTCInputStream stream, RCRTCMediaType mediaType) {
        // Reports the stream id, tag and media type, then queues 5052.
        ReportUtil.libStatus(ReportUtil.TAG.ONFIRSTFRAME, "roomId|streamId|mediaType|tag", getRoomId(), stream.getStreamId(), mediaType.getValue(), stream.getTag());
        sendMessage(5052, stream, mediaType);
    }

    public void onCreateEglFailed(String uid, String tag, Exception e) {
        // e must be non-null, since its message is read for the report.
        ReportUtil.libStatus(ReportUtil.TAG.CREATEEGLFAILED, "roomId|uid|tag|desc", getRoomId(), uid, tag, e.getMessage());
        sendMessage(3302, uid, tag, e);
    }

    /**
     * The report tag is chosen by attributeType, room or other. Key, value and roomId are all
     * required, and a missing one fails the callback synchronously. The content is encoded only
     * for the report text; the original object is still sent with 3303.
     */
    public void setAttributeValue(String roomId, RCAttributeType attributeType, String key, String value, MessageContent content, IRCRTCResultCallback callback) {
        ReportUtil.TAG tag = (attributeType == RCAttributeType.ROOM ? ReportUtil.TAG.SETROOMATTRIBUTEVALUE : ReportUtil.TAG.SETATTRIBUTEVALUE);
        String contentValue = content != null ? new String(content.encode()) : "";
        ReportUtil.appTask(tag, "roomId|value|key|content", roomId, value, key, contentValue);
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value) || TextUtils.isEmpty(roomId)) {
            ReportUtil.appError(tag, "roomId|value|key|code", roomId, value, key, RTCErrorCode.RongRTCCodeParameterError.getValue());
            if (callback != null) {
                callback.onFailed(RTCErrorCode.RongRTCCodeParameterError);
            }
            return;
        }
        sendMessage(3303, attributeType, key, value, content, new RTCResultCallbackWrapper(callback, tag, roomId), roomId);
    }

    /**
     * No validation: removeKeys and content pass to 3304 as given.
     */
    public void deleteAttributes(String roomId, RCAttributeType attributeType, List<String> removeKeys, MessageContent content, IRCRTCResultCallback callback) {
        ReportUtil.TAG tag = (attributeType == RCAttributeType.ROOM ? ReportUtil.TAG.DELETEROOMATTRIBUTE : ReportUtil.TAG.DELETEATTRIBUTE);
        String contentValue = content != null ? new String(content.encode()) : "";
        ReportUtil.appTask(tag, "roomId|keys|content", roomId, AttributeListtoString(removeKeys), contentValue);
        sendMessage(3304, attributeType, removeKeys, content, new RTCResultCallbackWrapper(callback, tag, roomId), roomId);
    }

    /**
     * Uses the current room id. attributeType must be non-null, since its value is read for the
     * report.
     */
    public void putInnerData(RCAttributeType attributeType, String key, String data, MessageContent content, IRCRTCResultCallback callback) {
        String contentValue = content != null ? new String(content.encode()) : "";
        ReportUtil.appTask(ReportUtil.TAG.PUT_INNER_DATA, "roomId|type|key|value|content", getRoomId(), attributeType.getValue(), key, data, contentValue);
        sendMessage(3307, attributeType, key, data, content, new RTCResultCallbackWrapper(callback, ReportUtil.TAG.PUT_INNER_DATA, getRoomId()));
    }

    /**
     * Turns the keys into JSON array text for reports: ["a","b"] gives ["a","b"], and a null or
     * empty list gives "".
     */
    private String AttributeListtoString(List<String> list) {
        String keyStr = "";
        if (list != null && !list.isEmpty()) {
            JSONArray array = new JSONArray();
            for (String key : list) {
                array.put(key);
            }
            keyStr = array.toString();
        }
        return keyStr;
    }

    public void getAttributes(String roomId, RCAttributeType attributeType, List<String> list, IRCRTCResultDataCallback<Map<String, String>> callback) {
        ReportUtil.TAG tag = (attributeType == RCAttributeType.ROOM ? ReportUtil.TAG.GETROOMATTRIBUTE : ReportUtil.TAG.GETATTRIBUTE);
        ReportUtil.appTask(tag, "roomId|keys", roomId, AttributeListtoString(list));
        // Only roomId is checked; a null key list is passed on as given.
        if (TextUtils.isEmpty(roomId)) {
            ReportUtil.appError(tag, "roomId|code|desc", roomId, RTCErrorCode.RongRTCCodeParameterError.getValue(), "roomId is empty.");
            if (callback != null) {
                callback.onFailed(RTCErrorCode.RongRTCCodeParameterError);
            }
            return;
        }
        sendMessage(3305, attributeType, list, new RTCResultDataCallbackWrapper(callback, tag, roomId), roomId);
    }

    public void sendIMSignal(MessageContent content, IRongCoreCallback.ISendMessageCallback callback){
        // The IM send callback is passed through without a wrapper.
        sendMessage(3306, content, callback);
    }

    public String getAppKey() {
        return mAppKey;
    }

    public String getToken() {
        return mToken;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Nothing is posted when either argument is null. Otherwise onFailed runs later, on the
     * callback thread.
     */
    public void onFailedCallback(final RTCErrorCode errorCode, final IRCRTCFailedCallback callback) {
        if (callback == null || errorCode == null) {
            return;
        }
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onFailed(errorCode);
            }
        });
    }

    /**
     * Same pattern as onFailedCallback for the kicked notification.
     */
    public void onKickedCallback(final IRCRTCKickedCallback callback) {
        if (callback == null) {
            return;
        }
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onKicked();
            }
        });
    }

    /**
     * Raw callback type: result goes to onSuccess unchecked, so the caller must make result and
     * callback types match.
     */
    public void onSuccessCallback(final Object  result, final IRCRTCResultDataCallback callback) {
        if (callback == null) {
            return;
        }
        postCallback(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    public void onSuccessCallback(final IRCRTCResultCallback callback) {
        if (callback == null) {
            return;
        }
        postCallback(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }

        });
    }

    /**
     * Only InRoomState counts. Audience, switching and all other states return false, so
     * other-room and invitation calls fail there with NOT_JOINED_MAIN_ROOM.
     */
    public boolean isInRoom() {
        return getCurrentState() == mInRoomState;
    }

    public void postCallback(final Runnable runnable){
        // The outer Runnable makes a null argument a no-op.
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                if(runnable != null){
                    runnable.run();
                }
            }
        });
    }

    protected String getRoomId() {
        return mRoom != null ? mRoom.getRoomId() : "";
    }

    public void postUIThread(final Runnable runnable){
        // Runs on the main looper.
        mUIHandler.post(runnable);
    }

    /**
     * After the base class handling, specific codes get special fallbacks below, and any other
     * request's failure callbacks are completed.
     */
    @Override
    public void unhandledMessage(android.os.Message msg) {
        super.unhandledMessage(msg);
        switch (msg.what) {
            // Opens the latch that init() waits on, so init returns without waiting for the full
            // timeout.
            case 1000: {//RTCEngine Init Failed
                mUnInitState.notifyAndReInitCountDownLatch();
                break;
            }
            case 1011: {//IMLib Sign out Notify Rtc Release
                mUnInitState.imSignOut();
                break;
            }
            case 2068:{
                if(mRTCCore == null){
                    break;
                }
                // The probe listener is applied directly to the core whenever a core exists,
                // whatever the state.
                mRTCCore.setRTCProbeTestListener((IRCRTCProbeTestListener) new MsgObjectWraper(msg.obj).getData());
                break;
            }
            default:
                // Any other unhandled request fails with ILLEGALSTATE. The payload is searched for
                // an IRCRTCFailedCallback, either as the payload itself, as an element of an
                // Object[], or as a value of a Map. These callbacks run directly on the engine
                // thread, not through postCallback.
                MsgObjectWraper obj = new MsgObjectWraper(msg.obj);

                if(obj.getData() instanceof  IRCRTCFailedCallback){
                    (( IRCRTCFailedCallback) obj.getData()).onFailed(RTCErrorCode.ILLEGALSTATE);
                }
                else if(obj.getData() instanceof Object[]){

                   Object[] data = ((Object[])obj.getData());

                    for(Object v : data){
                        if(v instanceof  IRCRTCFailedCallback){
                            (( IRCRTCFailedCallback) v).onFailed(RTCErrorCode.ILLEGALSTATE);
                        }
                    }

                }else if(obj.getData() instanceof Map){

                    Map data = ((Map)obj.getData());
                    for(Object v : data.values()){
                        if(v instanceof  IRCRTCFailedCallback){
                            (( IRCRTCFailedCallback) v).onFailed(RTCErrorCode.ILLEGALSTATE);
                        }
                    }
                }
        }
    }

    public void engineError(RTCErrorCode code) {
        // The reference is read once, so a concurrent unregister cannot clear it between the check
        // and the call; the two notify methods below do the same.
        RCEngineEventListenerWrapper wrapper = engineEventListenerWrapper.get();
        if (wrapper != null)
            wrapper.onError(code);
    }

    public void engineLocalAudioEventNotify(RCRTCAudioEventCode code) {
        ReportUtil.libStatus(ReportUtil.TAG.AUDIORECORDSTATUS, "status", code);
        RCEngineEventListenerWrapper wrapper = engineEventListenerWrapper.get();
        if (wrapper != null)
            wrapper.onLocalAudioEventNotify(code);
    }

    public void engineLocalVideoEventNotify(RCRTCVideoEventCode code) {
        ReportUtil.libStatus(ReportUtil.TAG.VIDEOVIEW_STATUS, "status", code);
        RCEngineEventListenerWrapper wrapper = engineEventListenerWrapper.get();
        if (wrapper != null) {
            wrapper.onLocalVideoEventNotify(code);
        }
    }

    public RCEngineEventListenerWrapper getEngineEventListener() {
        return engineEventListenerWrapper.get();
    }

    /**
     * Checks in-room first, then that the invitee room is not the main room; both fail
     * synchronously. A fresh invite session id travels with message 2073.
     */
    public void requestJoinOtherRoom(final String otherRoomId, String otherUserId, int timeoutDuration, boolean isAutoMix,
                                     String inviteExtra, IRCRTCResultCallback callback) {
        if (!isInRoom()) {
            if (callback != null) {
                callback.onFailed(RTCErrorCode.NOT_JOINED_MAIN_ROOM);
            }
            ReportUtil.appError(ReportUtil.TAG.REQUESTJOINOTHERROOM,
                    RongRTCUtils.append("inviteeRoomId", "inviteeUserId", "code"),
                    otherRoomId, otherUserId, RTCErrorCode.NOT_JOINED_MAIN_ROOM.getValue());
            return;
        }

        if (TextUtils.equals(otherRoomId, getRoomId())) {
            if (callback != null) {
                callback.onFailed(RTCErrorCode.OTHER_ROOM_ID_CANNOT_THE_MAIN_ROOM);
            }
            ReportUtil.appError(ReportUtil.TAG.REQUESTJOINOTHERROOM,
                    RongRTCUtils.append("inviteeRoomId", "inviteeUserId", "code"),
                    otherRoomId, otherUserId, RTCErrorCode.OTHER_ROOM_ID_CANNOT_THE_MAIN_ROOM.getValue());
            return;
        }

        String sessionId = RongRTCUtils.createInviteSessionId();
        sendMessage(2073, otherRoomId, otherUserId, timeoutDuration, isAutoMix, sessionId, inviteExtra,
                new RTCResultCallbackWrapper(callback, false));
    }

    /**
     * Checks run in the opposite order to requestJoinOtherRoom. The session id comes from the
     * pending invite recorded for otherUserId; with no record or an empty id, the call fails with
     * CANCELLED_INVITATION_DOES_NOT_EXIST and nothing is queued.
     */
    public void cancelRequestJoinOtherRoom(String otherRoomId, final String otherUserId, String extra, String action,
                                           IRCRTCResultCallback callback) {


        if (TextUtils.equals(otherRoomId, getRoomId())) {
            if (callback != null) {
                callback.onFailed(RTCErrorCode.OTHER_ROOM_ID_CANNOT_THE_MAIN_ROOM);
            }
            ReportUtil.appError(ReportUtil.TAG.CANCELREQUESTJOINOTHERROOM,
                    action, otherRoomId, otherUserId, RTCErrorCode.OTHER_ROOM_ID_CANNOT_THE_MAIN_ROOM.getValue());
            return;
        }

        if (!isInRoom()) {
            if (callback != null) {
                callback.onFailed(RTCErrorCode.NOT_JOINED_MAIN_ROOM);
            }
            ReportUtil.appError(ReportUtil.TAG.CANCELREQUESTJOINOTHERROOM,
                    action, otherRoomId, otherUserId, RTCErrorCode.NOT_JOINED_MAIN_ROOM.getValue());
            return;
        }

        String sessionId = "";
        InviteMessageElement.InviteTimeoutStatistics timeoutStatistics = this.mInRoomState.getMultiRoomManager().getInviteMessageElement().get(otherUserId);
        if (null != timeoutStatistics) {
            sessionId = timeoutStatistics.getInviteSessionId();
        }

        if (TextUtils.isEmpty(sessionId)) {
            if (callback != null) {
                callback.onFailed(RTCErrorCode.CANCELLED_INVITATION_DOES_NOT_EXIST);
            }
            ReportUtil.appError(ReportUtil.TAG.CANCELREQUESTJOINOTHERROOM,
                    action, otherRoomId, otherUserId, RTCErrorCode.CANCELLED_INVITATION_DOES_NOT_EXIST.getValue());
            return;
        }
        sendMessage(2074, otherRoomId, otherUserId, sessionId, extra, new RTCResultCallbackWrapper(callback, false));

    }

    /**
     * Needs an invitation received from otherUserId that has both a session id and invite info.
     * Both are sent back with the answer as 2075.
     */
    public void responseJoinOtherRoom(final String otherRoomId, final String otherUserId, boolean isAccepted, boolean isAutoMix,
                                      String extra, IRCRTCResultCallback callback) {
        if (!isInRoom()) {
            if (callback != null) {
                callback.onFailed(RTCErrorCode.NOT_JOINED_MAIN_ROOM);
            }
            ReportUtil.appError(ReportUtil.TAG.RESPONSEJOINOTHERROOM,
                    RongRTCUtils.append("inviterRoomId", "inviterUserId", "code"),
                    otherRoomId, otherUserId, RTCErrorCode.NOT_JOINED_MAIN_ROOM.getValue());
            return;
        }

        if (TextUtils.equals(otherRoomId, getRoomId())) {
            if (callback != null) {
                callback.onFailed(RTCErrorCode.OTHER_ROOM_ID_CANNOT_THE_MAIN_ROOM);
            }
            ReportUtil.appError(ReportUtil.TAG.RESPONSEJOINOTHERROOM,
                    RongRTCUtils.append("inviterRoomId", "inviterUserId", "code"),
                    otherRoomId, otherUserId, RTCErrorCode.OTHER_ROOM_ID_CANNOT_THE_MAIN_ROOM.getValue());
            return;
        }
        InviteMessage msg = this.mInRoomState.getMultiRoomManager().getInviteNotifyMessageElement().get(otherUserId);
        if (msg == null || TextUtils.isEmpty(msg.getInviteSessionId()) || msg.getInviteInfo() == null) {
            if (callback != null) {
                callback.onFailed(RTCErrorCode.RESPONDING_INVITATION_DOES_NOT_EXIST);
            }
            ReportUtil.appError(ReportUtil.TAG.RESPONSEJOINOTHERROOM,
                    RongRTCUtils.append("inviterRoomId", "inviterUserId", "code"),
                    otherRoomId, otherUserId, RTCErrorCode.RESPONDING_INVITATION_DOES_NOT_EXIST.getValue());
            return;
        }
        String sessionId = msg.getInviteSessionId();
        InviteInfo info = msg.getInviteInfo();
        sendMessage(2075, otherRoomId, otherUserId, isAccepted, isAutoMix, sessionId, info, extra,
                new RTCResultCallbackWrapper(callback, false));
    }

    /**
     * User-level form of setAttributeValue: the same 3303 message with the USER type and the
     * current room id, which is "" outside a room. Only key and value are checked.
     */
    public void setUserAttributeValue(String key, String value, MessageContent content, IRCRTCResultCallback callback) {
        ReportUtil.TAG tag = ReportUtil.TAG.SETATTRIBUTEVALUE;
        String contentValue = content != null ? new String(content.encode()) : "";

        ReportUtil.appTask(tag, "roomId|value|key|content", getRoomId(), value, key, contentValue);

        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            ReportUtil.appError(tag, "value|key|code", value, key, RTCErrorCode.RongRTCCodeParameterError.getValue());
            if (callback != null) {
                callback.onFailed(RTCErrorCode.RongRTCCodeParameterError);
            }
            return;
        }
        sendMessage(3303, RCAttributeType.USER, key, value, content,
                new RTCResultCallbackWrapper(callback, tag, getRoomId()), getRoomId());
    }

    /**
     * No validation; uses the USER type and the current room id with 3304.
     */
    public void deleteUserAttributes(List<String> removeKeys, MessageContent content, IRCRTCResultCallback callback) {
        ReportUtil.TAG tag = ReportUtil.TAG.DELETEATTRIBUTE;
        String contentValue = content != null ? new String(content.encode()) : "";

        ReportUtil.appTask(tag, "roomId|keys|content", getRoomId(), AttributeListtoString(removeKeys), contentValue);

        sendMessage(3304, RCAttributeType.USER, removeKeys, content,
                new RTCResultCallbackWrapper(callback, tag, getRoomId()), getRoomId());

    }

    /**
     * No validation; a null key list goes to 3305 unchanged.
     */
    public void getUserAttributes(List<String> list, IRCRTCResultDataCallback<Map<String, String>> callback) {
        ReportUtil.TAG tag = ReportUtil.TAG.GETATTRIBUTE;

        ReportUtil.appTask(tag, "roomId|keys", getRoomId(), AttributeListtoString(list));

        sendMessage(3305, RCAttributeType.USER, list,
                new RTCResultDataCallbackWrapper(callback, tag, getRoomId()), getRoomId());

    }

    /**
     * Queues 5076 with the mute flag only.
     */
    public void sendModifyResourceToMediaServer(boolean muteFlag) {
        sendMessage(5076, muteFlag);
    }

    public void preconnectMediaServer(IRCRTCResultCallback callback){
        SignalManager.getInstance().preconnect(false,callback);
    }

    /**
     * Unlike subscribeStreams, there is no null filtering or empty check, and the freeze timers
     * are left alone. Both lists go to 4050 as given.
     */
    public void subAndUnsubscribeStreams(List<? extends RCRTCInputStream> subscribeList, List<? extends RCRTCInputStream> unsubscribeList, IRCRTCResultCallback callBack){
        ReportUtil.libTaskNotSplit(ReportUtil.TAG.SUB_UNSUB_STREAMS, "roomId|subStreams|unsubStreams",
                                   getRoomId(), ReportUtil.resourceToString(subscribeList), ReportUtil.resourceToString(unsubscribeList));
        sendMessage(4050, subscribeList, unsubscribeList,
                    new RTCResultCallbackWrapper(callBack, ReportUtil.TAG.SUB_UNSUB_STREAMS, getRoomId()));
    }

    public void preheatQUICProtocol(IRCRTCResultCallback callback) {
        //目前不区分房间，这里写死为-1
        SignalManager.getInstance().preheatQUICProtocol("-1", callback);
    }

    /**
     *  生成单个房间内的音视频内容总结
     * @param roomId                 房间ID。不能为空
     * @param taskId                 总结任务ID。不能为空。
     * @param startTime              音频开始时间。
     * @param endTime                音频结束时间。
     * @param config                 生成总结配置。
     * @param callback               结果回调。
     */
    @Override
    public void generateSummarization(String roomId, String taskId, long startTime, long endTime, RCRTCGenerateSummarizationConfig config, IRCRTCStreamDataCallback<String> callback) {
        // The wrapper is built before validation, so even a parameter error reaches the caller
        // through it. An endTime equal to startTime is accepted.
        ReportUtil.appTask(ReportUtil.TAG.GEN_SUMMARIZATION, "roomId|taskId|startTime|endTime",roomId, taskId, startTime, endTime);
        RCStreamDataCallbackWrapper<String> callbackWrapper = new RCStreamDataCallbackWrapper<>(ReportUtil.TAG.GEN_SUMMARIZATION,mCallbackHandler, callback);
        if(config == null ||
            TextUtils.isEmpty(roomId) ||
            TextUtils.isEmpty(taskId) ||
            endTime < startTime){
            callbackWrapper.onFailed(RTCErrorCode.RongRTCCodeParameterError);
            return;
        }
        SignalManager.getInstance().generateSummarization(roomId, taskId, startTime, endTime, config, callbackWrapper);
    }

    /**
     *  获取房间内的 ASR 内容
     * @param roomId                房间ID 必须输入
     * @param taskId                任务ID 必须输入
     * @param startTime                音频开始时间。
     * @param endTime                  音频结束时间。
     * @param destLang                 目标语言编码。
     * @param callback                 回调。
     */
    @Override
    public void getASRContent(String roomId, String taskId, long startTime, long endTime, String destLang, IRCRTCStreamDataCallback<String> callback) {
        // Same checks as generateSummarization except the config; destLang is not checked.
        ReportUtil.appTask(ReportUtil.TAG.GET_ASR_CONTENT, "roomId|taskId|startTime|endTime|destLang",roomId, taskId, startTime, endTime,destLang);
        RCStreamDataCallbackWrapper<String> callbackWrapper = new RCStreamDataCallbackWrapper<>(ReportUtil.TAG.GET_ASR_CONTENT,mCallbackHandler, callback);
        if( TextUtils.isEmpty(roomId) ||
            TextUtils.isEmpty(taskId) ||
            endTime < startTime){
            callbackWrapper.onFailed(RTCErrorCode.RongRTCCodeParameterError);
            return;
        }
        SignalManager.getInstance().getASRContent(roomId, taskId, startTime, endTime, destLang, callbackWrapper);
    }
}
