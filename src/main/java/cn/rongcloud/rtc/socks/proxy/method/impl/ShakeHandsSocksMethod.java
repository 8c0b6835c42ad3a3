/*
 * Runs the SOCKS5 greeting: the constructor registers each offered method by its code, the request
 * lists those codes, and the two-byte reply names the server's choice. A reply with the wrong
 * version closes the proxy and throws; otherwise the chosen method's handler is looked up and run
 * before the response is returned.
 */
package cn.rongcloud.rtc.socks.proxy.method.impl;

import cn.rongcloud.rtc.socks.proxy.SocksProxy;
import cn.rongcloud.rtc.socks.proxy.method.AbstractSocksMethod;
import cn.rongcloud.rtc.socks.proxy.method.SocksResponse;
import cn.rongcloud.rtc.socks.proxy.method.auth.AuthSocksMethod;
import cn.rongcloud.rtc.socks.proxy.method.auth.AuthSocksMethodRegister;
import cn.rongcloud.rtc.socks.proxy.utils.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * @note Description: Socks5 握手验证
 */
public class ShakeHandsSocksMethod extends AbstractSocksMethod<ShakeHandsSocksMethod.ShakeHandsSocksResponse> {

    private List<AuthSocksMethod> acceptableMethods;

    public ShakeHandsSocksMethod(SocksProxy proxy, List<AuthSocksMethod> acceptableMethods) {
        super(proxy);
        this.acceptableMethods = acceptableMethods;
        // 注册子鉴权方式
        for (AuthSocksMethod method : acceptableMethods) {
            AuthSocksMethodRegister.registerAuthSocksMethod(method.getAuthType(), method);
        }
    }

    @Override
    public byte[] buildRequest() {
        // For methods with codes 0 and 2 this builds 0x05, 0x02, 0x00, 0x02: version, count, then
        // the codes in list order.
        byte[] buffer = new byte[2 + acceptableMethods.size()];
        buffer[0] = 0x05;
        int size = acceptableMethods.size();
        buffer[1] = (byte) size;
        for (int i = 0; i < size; i++) {
            buffer[2 + i] = (byte) acceptableMethods.get(i).getAuthType();
        }
        return buffer;
    }

    @Override
    public ShakeHandsSocksResponse onResponse(InputStream inputStream) throws IOException {
        byte[] receivedData = StreamUtil.read(inputStream, 2);
        final ShakeHandsSocksResponse response = new ShakeHandsSocksResponse(receivedData);
        if (!response.isSuccess()) {
            proxy.close();
            throw new RuntimeException("ShakeHands failed");
        }
        // 分发鉴权方式
        AuthSocksMethodRegister.dispatchAuthentication(proxy, response.authType);
        return response;
    }

    public static class ShakeHandsSocksResponse implements SocksResponse {

        public byte socksVersion;
        public byte authType;

        ShakeHandsSocksResponse(byte[] replyBytes) {
            this.socksVersion = replyBytes[0];
            this.authType = replyBytes[1];
        }

        @Override
        public boolean isSuccess() {
            // Success depends on the version byte alone.
            return socksVersion == 0x05;
        }
    }
}
