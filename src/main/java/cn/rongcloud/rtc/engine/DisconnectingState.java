package cn.rongcloud.rtc.engine;

import android.os.Message;

import cn.rongcloud.rtc.core.audio.AudioMixer;
import cn.rongcloud.rtc.freeze.FreezeTimer;
import cn.rongcloud.rtc.signal.SignalManager;
import cn.rongcloud.rtc.stat.PolarisManager;
import cn.rongcloud.rtc.utils.FinLog;

/**
 * 离开房间（或订阅）后的清理状态：关闭连接、释放房间，然后回到空闲状态；反初始化时释放引擎资源并回到未初始化状态
 */
public class DisconnectingState extends AbstractBaseState {
    private static final String TAG = "DisconnectingState";

    public DisconnectingState(RTCEngineImpl engine) {
        super(engine);
    }

    @Override
    public void enter() {
        super.enter();
        releaseRoom();
        // Without a pending uninit the engine is idle again at once.
        if (!mEngine.hasDeferredMessage(10000) && !mEngine.hasDeferredMessage(1011)) {
            transitionTo(mEngine.mIdleState);
        }
    }

    private void releaseRoom() {
        if (mEngine.mRTCCore != null) {
            mEngine.mRTCCore.closePeerConnection();
        }
        if (mEngine.mInRoomState.getMultiRoomManager() != null) {
            mEngine.mInRoomState.getMultiRoomManager().release();
            mEngine.mInRoomState.setMultiRoomManager(null);
        }
        if (mEngine.mRoom != null) {
            FinLog.d(TAG, "release room : " + mEngine.mRoom.getRoomId());
            mEngine.mRoom.release();
            mEngine.mRoom = null;
        }
        // Leaving by unInit, kick or sign-out stops the freeze timers as leaveRoom does.
        FreezeTimer.getInstance().stopTimerByLeaveRoom();
        // Stops the Polaris worker that the join started; it releases RongRtcStatMagr too.
        PolarisManager.getInstance().unInit();
        // The next join reads the media server from the navigation data again.
        SignalManager.getInstance().reset();
    }

    @Override
    protected boolean handleMessage(Message msg, MsgObjectWraper obj) {
        switch (msg.what) {
            case 1011:
                mEngine.mUnInitState.imSignOut();
                unInit();
                break;
            case 10000:
                unInit();
                break;
            default:
                return false;
        }
        return true;
    }

    private void unInit() {
        if (mEngine.mDefaultVideoStream != null) {
            mEngine.mDefaultVideoStream.release();
            mEngine.mDefaultVideoStream = null;
        }
        if (mEngine.mDefaultAudioStream != null) {
            mEngine.mDefaultAudioStream.release();
            mEngine.mDefaultAudioStream = null;
            AudioMixer.getInstance().setDefaultAudioStream(null);
        }
        if (mEngine.mRTCCore != null) {
            mEngine.mRTCCore.release();
            mEngine.mRTCCore = null;
        }
        if (mEngine.mPlayer != null) {
            mEngine.mPlayer.quitLooper();
            mEngine.mPlayer = null;
        }
        // The next EVENT_INIT runs the init work again.
        mEngine.mUnInitState.mCallInited = false;
        transitionTo(mEngine.mUnInitState);
    }

    @Override
    public String getName() {
        return TAG;
    }
}
