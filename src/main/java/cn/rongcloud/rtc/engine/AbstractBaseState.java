/*
 * Base for every engine state. enter and exit log transitions. processMessage first offers each
 * message to the subclass's handleMessage and then falls back to cases that are common to all
 * states. The remaining helpers forward message posting, transitions and result callbacks to the
 * owning engine. When processMessage returns false, the engine logs the message as unhandled.
 */
package cn.rongcloud.rtc.engine;

import android.os.Message;

import cn.rongcloud.rtc.api.callback.IRCRTCFailedCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.engine.tools.quiclogfile.QuicLogFile;
import cn.rongcloud.rtc.module.HardwareTestManager;
import cn.rongcloud.rtc.utils.FinLog;

/**
 * 引擎状态基类
 */
public abstract class AbstractBaseState {
    protected RTCEngineImpl mEngine;
    protected QuicLogFile mQuicLogFile;

    public AbstractBaseState(RTCEngineImpl engine) {
        this.mEngine = engine;
    }

    public void enter() {
        FinLog.d(getName(), "enter");
    }

    public void exit() {
        FinLog.d(getName(), "exit");
    }

    public String getName() {
        return getClass().getSimpleName();
    }

    /**
     * The echo test and pausing the audio module run the same in every state, so a state that does
     * not take them leaves them here.
     */
    boolean processMessage(Message msg) {
        // The arguments are wrapped once, so both handleMessage and the fallback cases below read
        // them by index.
        MsgObjectWraper obj = new MsgObjectWraper(msg.obj);
        if (handleMessage(msg, obj)) {
            return true;
        }
        // Reached only when the subclass returned false.
        switch (msg.what) {
            case 2101:
                ((HardwareTestManager) obj.getData(0)).startEchoTest((Integer) obj.getData(1));
                return true;
            case 2102:
                ((HardwareTestManager) obj.getData(0)).stopEchoTest();
                return true;
            case 5095:
            case 5096:
                // 5095 passes true and 5096 passes false. Either message counts as handled even
                // when no default audio stream exists.
                if (mEngine.mDefaultAudioStream != null) {
                    mEngine.mDefaultAudioStream.pauseAudioModule(msg.what == 5095);
                }
                return true;
            default:
                return false;
        }
    }

    protected abstract boolean handleMessage(Message msg, MsgObjectWraper obj);

    public void setQuic(QuicLogFile quicLogFile) {
        this.mQuicLogFile = quicLogFile;
    }

    public void setQuicLogFile(QuicLogFile quicLogFile) {
        this.mQuicLogFile = quicLogFile;
    }

    /**
     * cdn_uris 为 JSON 数组时取第一项
     */
    protected String setCDNResourceInfo(String cdnUris) {
        try {
            // A JSON array yields its first element as text, and an empty array yields null. Input
            // that does not parse as an array comes back unchanged: '["a","b"]' gives "a", while a
            // plain a is returned as is.
            org.json.JSONArray array = new org.json.JSONArray(cdnUris);
            return array.length() > 0 ? array.get(0).toString() : null;
        } catch (org.json.JSONException e) {
            return cdnUris;
        }
    }

    protected void sendMessage(int what, Object... args) {
        // Only queues the message; it is handled later on the engine thread by whichever state is
        // current then.
        mEngine.sendMessage(what, args);
    }

    protected void transitionTo(AbstractBaseState state) {
        mEngine.transitionTo(state);
    }

    protected void postCallback(Runnable runnable) {
        mEngine.postCallback(runnable);
    }

    protected void onFailedCallback(RTCErrorCode errorCode, IRCRTCFailedCallback callback) {
        mEngine.onFailedCallback(errorCode, callback);
    }

    protected void onSuccessCallback(Object result, IRCRTCResultDataCallback callback) {
        mEngine.onSuccessCallback(result, callback);
    }

    protected void onSuccessCallback(IRCRTCResultCallback callback) {
        mEngine.onSuccessCallback(callback);
    }
}
