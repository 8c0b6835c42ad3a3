/*
 * Keeps the current proxy connection in a lazily created singleton so that other code can close it
 * later; setting and closing both lock the instance.
 */
package cn.rongcloud.rtc.socks.proxy;

import cn.rongcloud.rtc.utils.FinLog;

import java.io.IOException;

/**
 * @note Description: 持有当前 Socks5 代理连接，离开房间时关闭
 */
public class Socks5ProxyHelper {

    private static final String TAG = "Socks5ProxyHelper";
    private SocksProxy socksProxy;

    private static class Holder {
        private static final Socks5ProxyHelper INSTANCE = new Socks5ProxyHelper();
    }

    public static Socks5ProxyHelper getInstance() {
        return Holder.INSTANCE;
    }

    public synchronized void setSocksProxy(SocksProxy proxy) {
        // Replacing the field does not close the proxy held before.
        this.socksProxy = proxy;
    }

    public synchronized void closeSocket() {
        if (socksProxy == null) {
            return;
        }
        try {
            socksProxy.close();
        } catch (IOException e) {
            // A failed close is only logged; the field is still cleared, so a second closeSocket
            // returns at once.
            FinLog.e(TAG, "closeSocket: " + e.getMessage());
        }
        socksProxy = null;
    }
}
