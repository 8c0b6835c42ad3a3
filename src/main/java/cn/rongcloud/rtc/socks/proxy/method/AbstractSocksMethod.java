/*
 * Template for one request and response step over the proxy's socket: subclasses build the request
 * bytes and parse the reply from the same shared streams.
 */
package cn.rongcloud.rtc.socks.proxy.method;

import cn.rongcloud.rtc.socks.proxy.SocksProxy;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * @note Description: Socks5 请求：发送 buildRequest() 的内容，再由 onResponse() 读取响应
 */
public abstract class AbstractSocksMethod<T extends SocksResponse> {

    protected SocksProxy proxy;

    public AbstractSocksMethod(SocksProxy proxy) {
        this.proxy = proxy;
    }

    protected abstract byte[] buildRequest();

    public abstract T onResponse(InputStream inputStream) throws IOException;

    public T doRequest() {
        try {
            byte[] request = buildRequest();
            // A null request sends nothing and only reads, for a step that just waits for the
            // server's message.
            if (request != null) {
                OutputStream outputStream = proxy.getOutputStream();
                outputStream.write(request);
                outputStream.flush();
            }
            return onResponse(proxy.getInputStream());
        } catch (IOException e) {
            // IOException is wrapped unchecked, so callers see a RuntimeException whose cause is
            // the I/O failure.
            throw new RuntimeException(e);
        }
    }
}
