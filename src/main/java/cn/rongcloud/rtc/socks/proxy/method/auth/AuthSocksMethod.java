/*
 * Contract for a SOCKS5 authentication method: its method code, proxy binding, and sub-negotiation
 * step.
 */
package cn.rongcloud.rtc.socks.proxy.method.auth;

import cn.rongcloud.rtc.socks.proxy.SocksProxy;

/**
 * @note Description: Socks5 鉴权方式接口
 */
public interface AuthSocksMethod {

    int getAuthType();

    void attachSocksProxy(SocksProxy proxy);

    void doAuthentication();
}
