/*
 * Turns each received broadcast into one of three network states and passes it to two singletons,
 * the pub/sub client first and then the engine. The state comes from querying the Context at that
 * moment; the Intent supplies only the action, and only for the log line.
 */
package cn.rongcloud.rtc.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.rongcloud.rtc.engine.RTCEngineImpl;
import cn.rongcloud.rtc.stream.RongRTCPubSubClient;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.NetState;
import cn.rongcloud.rtc.utils.NetUtils;

/**
 * 网络变化时把当前网络状态通知两代引擎，二者都只在状态改变时处理
 */
public class NetworkConnectChangedReceiver extends BroadcastReceiver {
    private static final String TAG = "NetworkConnectChangedReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        int networkState = NetUtils.getNetworkState(context);
        // Any value other than NETWORK_NONE or NETWORK_WIFI falls through to MOBILE, so a
        // connection type NetUtils reports by some third value is passed on as mobile.
        NetState state = networkState == NetUtils.NETWORK_NONE ? NetState.NONE
            : networkState == NetUtils.NETWORK_WIFI ? NetState.WIFI : NetState.MOBILE;
        FinLog.i(TAG, "onReceive action = " + intent.getAction() + ", state = " + state);
        RongRTCPubSubClient.getInstance().onNetStateChanged(state);
        RTCEngineImpl.getInstance().onNetStateChanged(state);
    }
}
