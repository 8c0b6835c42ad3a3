package cn.rongcloud.rtc;

import android.content.Context;

import cn.rongcloud.rtc.engine.RTCEngineImpl;
import cn.rongcloud.rtc.utils.FinLog;

import io.rong.imlib.IExtensionModule;
import io.rong.imlib.IRongCoreListener;

/**
 * The RTC module the IM library loads by name: hands IM start, login and connection changes to
 * the engine.
 */
public class RongRTCExtensionModule implements IExtensionModule {
    private static final String TAG = "RongRTCExtensionModule";

    public RongRTCExtensionModule() {
    }

    @Override
    public void onCreate(Context context, String appKey) {
        FinLog.d(TAG, "onCreate");
        RTCEngineImpl.getInstance().setAppKey(appKey);
    }

    @Override
    public void onLogin(String userId, String token) {
        RTCEngineImpl.getInstance().onIMLogin(userId, token);
    }

    @Override
    public void onConnectionStatusChanged(IRongCoreListener.ConnectionStatusListener.ConnectionStatus status) {
        RTCEngineImpl.getInstance().onIMConnectChanged(status);
    }
}
