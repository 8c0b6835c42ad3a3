/*
 * Routes IM events to the engines: login and connection changes go only to CenterManager, while
 * each received message goes to CenterManager first and then to RTCEngineImpl.
 */
package cn.rongcloud.rtc;

import cn.rongcloud.rtc.engine.RTCEngineImpl;

import io.rong.imlib.ModuleManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

/**
 * 接收 IM 模块的登录、连接状态和消息，交给两代引擎处理
 */
public class RongRTCMessageRouter implements ModuleManager.MessageRouter {

    @Override
    public void onLogin(String userId, String token) {
        CenterManager.getInstance().onLogin(userId, token);
    }

    @Override
    public void onConnectionStatusChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
        CenterManager.getInstance().onIMConnectChanged(status);
    }

    @Override
    public boolean onReceived(Message message) {
        CenterManager.getInstance().onReceivedMessage(message);
        RTCEngineImpl.getInstance().onReceivedMessage(message);
        // Returns true for every message, regardless of what either receiver did with it.
        return true;
    }
}
