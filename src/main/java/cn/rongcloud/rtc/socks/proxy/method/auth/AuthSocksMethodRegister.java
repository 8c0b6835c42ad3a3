/*
 * Keeps one process-wide table from SOCKS5 method code to authentication handler; handshakes fill
 * it, and after the server picks a code the matching handler is bound to the proxy and run.
 */
package cn.rongcloud.rtc.socks.proxy.method.auth;

import cn.rongcloud.rtc.socks.proxy.SocksProxy;

import java.util.HashMap;
import java.util.Map;

/**
 * @note Description: 子鉴权方式方法注册和分发类
 */
public class AuthSocksMethodRegister {

    private static final Map<Integer, AuthSocksMethod> sAuthMethodMaps;

    static {
        sAuthMethodMaps = new HashMap<>();
    }

    // 注册子方法
    public static void registerAuthSocksMethod(Integer authType, AuthSocksMethod authSocksMethod) {
        // Only the first handler per code is kept; later registrations for the same code are
        // ignored, even when they come from another proxy.
        if (!sAuthMethodMaps.containsKey(authType)) {
            sAuthMethodMaps.put(authType, authSocksMethod);
        }
    }

    // 分发鉴权方式
    public static void dispatchAuthentication(SocksProxy proxy, int authType) {
        if (sAuthMethodMaps.containsKey(authType)) {
            AuthSocksMethod authSocksMethod = sAuthMethodMaps.get(authType);
            if (authSocksMethod == null) {
                return;
            }
            authSocksMethod.attachSocksProxy(proxy);
            authSocksMethod.doAuthentication();
        }
    }
}
