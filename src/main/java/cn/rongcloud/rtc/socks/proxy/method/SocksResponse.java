package cn.rongcloud.rtc.socks.proxy.method;

/**
 * @note Description: Socks5 响应
 */
public interface SocksResponse {

    boolean isSuccess();
}
