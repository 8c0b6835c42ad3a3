/*
 * Keeps the engine in its pre-init state until two inputs have both arrived, in either order:
 * EVENT_INIT with the context and configs, and EVENT_IM_LOGIN with the user id and token. After
 * each one onNext checks whether both are present; once they are, it builds the audio, camera and
 * RTC core objects plus the default camera and mic streams, moves the engine to its idle state and
 * sets resultCode to OK. Threads that need init block in waitIniComplete and are released by
 * notifyAndReInitCountDownLatch each time an EVENT_INIT message is handled. The flags mIMConnected
 * and mCallInited stop repeated messages from redoing setup.
 */
package cn.rongcloud.rtc.engine;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;

import cn.rongcloud.rtc.RongRTCMessageRouter;
import cn.rongcloud.rtc.api.RCRTCConfig;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.stream.RCRTCAudioStreamConfig;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.center.config.RCRTCConfigImpl;
import cn.rongcloud.rtc.center.config.RCServerConfig;
import cn.rongcloud.rtc.center.stream.RCAudioStreamConfigImpl;
import cn.rongcloud.rtc.center.stream.RCCameraOutputStreamImpl;
import cn.rongcloud.rtc.center.stream.RCMicOutputStreamImpl;
import cn.rongcloud.rtc.core.MediaCodecProperties;
import cn.rongcloud.rtc.core.audio.AudioEffectManager;
import cn.rongcloud.rtc.core.audio.AudioMixer;
import cn.rongcloud.rtc.core.rongRTC.DevicesUtils;
import cn.rongcloud.rtc.module.AudioDeviceManager;
import cn.rongcloud.rtc.module.camera.CameraManagerImpl;
import cn.rongcloud.rtc.monitor.NetworkConnectChangedReceiver;
import cn.rongcloud.rtc.signal.SignalEventListener;
import cn.rongcloud.rtc.signal.SignalManager;
import cn.rongcloud.rtc.utils.DeviceUtils;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.ReportUtil;
import cn.rongcloud.rtc.engine.binstack.util.RongRTCSessionManager;
import cn.rongcloud.rtc.webrtc.IWebRTCCore;
import cn.rongcloud.rtc.webrtc.SeiReceiverObserverImpl;
import cn.rongcloud.rtc.webrtc.WebRTCCoreImpl;

import io.rong.common.RLog;
import io.rong.imlib.ModuleManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class UnInitState extends AbstractBaseState {

    private static final String TAG_2 = "UnInitState";
    /**
     * Set by EVENT_IM_LOGIN and cleared only by imSignOut; while it is false, enter() blanks the
     * stored credentials.
     */
    boolean mIMConnected;
    /**
     * Set on the first EVENT_INIT and never reset here, so later EVENT_INIT messages skip setup
     * and only release waiters.
     */
    boolean mCallInited;
    /**
     * 阻塞直到初始化完成
     */
    volatile CountDownLatch mDownLatch = new CountDownLatch(1);
    RongRTCMessageRouter mMessageRouter;
    /**
     * Kept so that a repeat registration can unregister the earlier receiver before registering a
     * new one.
     */
    NetworkConnectChangedReceiver networkConnectChangedReceiver;
    SignalEventListener signalEventListener;
    /**
     * Null until the first EVENT_INIT, then RTC_INIT_TIMEOUT until onNext finishes the setup and
     * sets it to OK.
     */
    RTCErrorCode resultCode;

    @Override
    public String getName() { return TAG_2; }

    public UnInitState(RTCEngineImpl engine) {
        super(engine);
    }

    @Override
    public void enter() {
        super.enter();
        // Without a login, the credentials are cleared on entry, so onNext cannot build the engine
        // with an id or token from before a sign-out.
        if (!mIMConnected) {
            mEngine.mUserId = "";
            mEngine.mToken = "";
        }
    }

    @Override
    public boolean handleMessage(Message msg, MsgObjectWraper obj) {
        switch (msg.what) {
            // The message carries the context at index 0, the RCRTCConfigImpl at 1 and the
            // RCAudioStreamConfigImpl at 2; another order or type makes the casts throw
            // ClassCastException.
            case RCEvent.EVENT_INIT:
                //整个生命周期内,只执行一次
                if (!mCallInited) {
                    ReportUtil.appStatus(ReportUtil.TAG.RTCINIT, "model|platform|rtcSDK", DeviceUtils.getBuildModel(),
                            "Android-" + Build.VERSION.RELEASE,
                            "5.1.6");
                    mCallInited = true;
                    // Stays a time-out until onNext completes the init (IM login may come later).
                    resultCode = RTCErrorCode.RTC_INIT_TIMEOUT;
                    mEngine.mContext = (Context) obj.getData(0);
                    mEngine.mConfig = (RCRTCConfigImpl) obj.getData(1);
                    mEngine.mAudioConfig = (RCAudioStreamConfigImpl) obj.getData(2);
                    // onPrepare runs first so the message router, network receiver, codec
                    // properties and beauty plugins exist before onNext may build the RTC core.
                    onPrepare(mEngine.mContext);
                    onNext();
                }
                // Runs on every EVENT_INIT, repeated ones included, so it means the message was
                // handled, not that the engine is ready.
                notifyAndReInitCountDownLatch();
                return true;
            case RCEvent.EVENT_IM_LOGIN:
                // A second login while connected is ignored, so the credentials and listener are
                // not replaced until sign-out clears the flag.
                if(!mIMConnected) {
                    mIMConnected = true;
                    mEngine.mUserId = (String) obj.getData(0);
                    mEngine.mToken = (String) obj.getData(1);
                    signalEventListener = new SignalEventListener();
                    SignalManager.getInstance().setRTCRoomEventListener(signalEventListener);
                    // The config fetch is asynchronous, and onNext below does not wait for its
                    // result.
                    doGetConfig();
                    // If EVENT_INIT came first, this call completes setup; otherwise it does
                    // nothing and the later EVENT_INIT completes it.
                    onNext();
                }
                return true;
            case RCEvent.EVENT_IM_SIGN_OUT:
                imSignOut();
                mEngine.mUserId = "";
                mEngine.mToken = "";
                return true;
            default:
                return false;
        }
    }

    private void doGetConfig() {
        SignalManager.getInstance().getRTCConfig(Build.MODEL, String.valueOf(Build.VERSION.SDK_INT),
                System.currentTimeMillis(), "5.1.6", new IRCRTCResultDataCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        // Only a non-empty response is saved; the failure callback takes no
                        // action.
                        if (!TextUtils.isEmpty(data)) {
                            RCServerConfig.saveConfig(RongRTCSessionManager.getInstance(), data);
                        } else FinLog.e(TAG_2, "doGetConfig Failed data is Null");
                    }

                    @Override
                    public void onFailed(RTCErrorCode errorCode) {
                    }
                });
    }

    private void onPrepare(Context context) {
        mMessageRouter = new RongRTCMessageRouter();
        ModuleManager.addMessageRouter(mMessageRouter);
        registerNetWorkReceiver(context);
        MediaCodecProperties.init();
        mEngine.initFaceBeautyPlugin(context);
        mEngine.initVoiceBeautyPlugin(context);
    }

    private void registerNetWorkReceiver(Context context) {
        try {
            // Unregistering first keeps a repeat call from leaving two receivers registered.
            if (null != networkConnectChangedReceiver) {
                //当不为空的时候,则取消注册
                context.unregisterReceiver(networkConnectChangedReceiver);
            }
            networkConnectChangedReceiver = new NetworkConnectChangedReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            intentFilter.addAction("action_reconnect");
            intentFilter.addAction(Intent.ACTION_USER_PRESENT);
            context.registerReceiver(networkConnectChangedReceiver, intentFilter);
        } catch (Exception e) {
            RLog.e(TAG_2, "registerNetWorkReceiver failed: " + e.getMessage());
        }
    }

    private void onNext() {
        if (mCallInited) {
            // Example: INIT then LOGIN — at INIT the user id is still blank, so nothing happens;
            // at LOGIN the context, id and token are all set, so the core is built and the state
            // becomes idle.
            if (mEngine.mContext != null && !TextUtils.isEmpty(mEngine.mUserId) && !TextUtils.isEmpty(mEngine.mToken)) {
                FinLog.d(TAG_2, "onNext --> enter");
                onInitRTC();
                mEngine.transitionTo(mEngine.mIdleState);
                resultCode = RTCErrorCode.OK;
                FinLog.d(TAG_2, "onNext --> over");
            }
        }
    }

    private void onInitRTC() {
        RCRTCConfigImpl config = mEngine.mConfig;
        // A missing config or audio config is replaced by a default built here, so setup never
        // dereferences null configs.
        if (config == null) {
            config = (RCRTCConfigImpl) RCRTCConfig.Builder.create().build();
        }
        // 同步设备相关参数
        updateRTCDevice(config);
        RCRTCAudioStreamConfig audioConfig = mEngine.mAudioConfig;
        if (audioConfig == null) {
            audioConfig = RCRTCAudioStreamConfig.Builder.create().buildDefaultMode();
        }
        AudioDeviceManager audioDeviceManager = new AudioDeviceManager(mEngine.mContext, config,
                (RCAudioStreamConfigImpl) audioConfig);
        audioDeviceManager.setVoiceBeautifier(mEngine.mVoiceBeautifierPlugin);

        AudioEffectManager audioEffectManager = new AudioEffectManager(mEngine.mContext,
                config.getAudioSampleRate(), config.isStereo() ? 2 : 1, 2);

        CameraManagerImpl mCameraManager = new CameraManagerImpl(config.isEncoderTexture(),
                mEngine.getEglBaseContext(), mEngine.mContext);

        // init RTC core
        mEngine.mRTCCore = new WebRTCCoreImpl(mEngine.mContext,
                config, audioDeviceManager.getAudioDeviceModule(),
                audioDeviceManager.getAudioConstraints());
        mEngine.mSeiReceiverObserver = new SeiReceiverObserverImpl();
        mEngine.mRTCCore.setSeiReceiverObserver(mEngine.mSeiReceiverObserver);

        // init default cameraStream and microphoneStream
        String uId = mEngine.mUserId;
        IWebRTCCore rtcCore = mEngine.mRTCCore;
        // The camera stream is assigned before bindCameraBeauty runs and before its track is bound
        // to the core.
        mEngine.mDefaultVideoStream = new RCCameraOutputStreamImpl(uId, mCameraManager);
        mEngine.bindCameraBeauty();
        rtcCore.bindingTrack(mEngine.mDefaultVideoStream);
        mEngine.mDefaultAudioStream = new RCMicOutputStreamImpl(uId, audioDeviceManager, audioEffectManager);
        AudioMixer.getInstance().setDefaultAudioStream(mEngine.mDefaultAudioStream);
    }

    @Deprecated
    private void updateRTCDevice(RCRTCConfigImpl rongRTCConfig) {
        // Copies encoder, decoder, camera and audio settings into DevicesUtils before the managers
        // and core are built from the same config.
        DevicesUtils.setHighProfile(rongRTCConfig.isEncoderHighProfile());
        DevicesUtils.setEnCodeColor(rongRTCConfig.getEncoderColor());
        DevicesUtils.setDeCodeColor(rongRTCConfig.getDecoderColor());
        DevicesUtils.setEnCodeBitRateMode(rongRTCConfig.getEncoderBitMode());
        DevicesUtils.setTexture(rongRTCConfig.isEncoderTexture());
        DevicesUtils.setCustomizedCameraParameter(rongRTCConfig.getCustomizedCameraParameter());

        DevicesUtils.setAudioSource(rongRTCConfig.getAudioSource());
        DevicesUtils.setAudioSampleRate(rongRTCConfig.getAudioSampleRate());
        DevicesUtils.setAudioStereo(rongRTCConfig.isStereo());
    }

    /***
     * 等待初始化完成
     * @param timeWait 等待时长,毫秒
     * @return 超时前是否完成
     * @throws InterruptedException
     */
    public boolean waitIniComplete(long timeWait) throws InterruptedException {
        // Returns false if the timeout passes first; since each release swaps in a new latch, a
        // caller that arrives after an EVENT_INIT waits for the next one.
        return mDownLatch.await(timeWait, TimeUnit.MILLISECONDS);
    }

    /***
     * 释放阻塞,并且重置阻塞对象
     */
    public void notifyAndReInitCountDownLatch() {
        // Counting down first releases threads holding the old latch; later callers get the fresh
        // one.
        mDownLatch.countDown();
        mDownLatch =  new CountDownLatch(1);
    }

    public void imSignOut() {
        // Only the flag is cleared; the EVENT_IM_SIGN_OUT case blanks the credentials itself.
        mIMConnected = false;
    }
}
