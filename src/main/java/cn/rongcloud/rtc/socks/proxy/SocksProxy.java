/*
 * Thin wrapper over one socket to the proxy server; its streams and close go straight to that
 * socket, and closing the socket also closes both streams.
 */
package cn.rongcloud.rtc.socks.proxy;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * @note Description: 与 Socks5 代理服务器之间的连接
 */
public class SocksProxy {

    private final Socket socket;

    public SocksProxy(Socket socket) {
        this.socket = socket;
    }

    public InputStream getInputStream() throws IOException {
        return socket.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    public void close() throws IOException {
        socket.close();
    }
}
