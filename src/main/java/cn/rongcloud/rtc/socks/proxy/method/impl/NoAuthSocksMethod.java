/*
 * SOCKS5 method 0x00 (no authentication): it advertises that code in the handshake and, when the
 * server selects it, has no sub-negotiation to run.
 */
package cn.rongcloud.rtc.socks.proxy.method.impl;

import cn.rongcloud.rtc.socks.proxy.SocksProxy;
import cn.rongcloud.rtc.socks.proxy.method.AbstractSocksMethod;
import cn.rongcloud.rtc.socks.proxy.method.SocksResponse;
import cn.rongcloud.rtc.socks.proxy.method.auth.AuthSocksMethod;

import java.io.IOException;
import java.io.InputStream;

/**
 * @note Description: 不需要鉴权
 */
public class NoAuthSocksMethod extends AbstractSocksMethod<NoAuthSocksMethod.NoAuthSocksResponse>
        implements AuthSocksMethod {

    private static final int NO_AUTHENTICATION_REQUIRED = 0;

    /**
     * The proxy stays null here until dispatch attaches one through attachSocksProxy.
     */
    public NoAuthSocksMethod() {
        super(null);
    }

    public NoAuthSocksMethod(SocksProxy proxy) {
        super(proxy);
    }

    @Override
    protected byte[] buildRequest() {
        return null;
    }

    @Override
    public NoAuthSocksResponse onResponse(InputStream inputStream) throws IOException {
        // Nothing is read from the stream, since this method exchanges no bytes.
        return new NoAuthSocksResponse();
    }

    @Override
    public int getAuthType() {
        // Zero is the code written into the handshake's method list and used as the register key.
        return NO_AUTHENTICATION_REQUIRED;
    }

    @Override
    public void attachSocksProxy(SocksProxy socksProxy) {
        this.proxy = socksProxy;
    }

    @Override
    public void doAuthentication() {
        // do nothing
    }

    public static class NoAuthSocksResponse implements SocksResponse {

        @Override
        public boolean isSuccess() {
            return true;
        }
    }
}
