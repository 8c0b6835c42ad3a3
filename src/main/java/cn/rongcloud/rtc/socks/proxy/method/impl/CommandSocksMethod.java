/*
 * Builds and parses the SOCKS5 request that follows authentication: a command and a destination IP
 * address are encoded into a request, and the server's reply is read from the stream according to
 * its address type. The reply bytes are wrapped in a response that judges success from the REP
 * byte and can decode the bound address and port. A failed reply closes the proxy before the
 * response is returned.
 */
package cn.rongcloud.rtc.socks.proxy.method.impl;

import cn.rongcloud.rtc.socks.proxy.SocksProxy;
import cn.rongcloud.rtc.socks.proxy.method.AbstractSocksMethod;
import cn.rongcloud.rtc.socks.proxy.method.SocksResponse;

import io.rong.common.utils.checks.Preconditions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * @note Description: Socks5 协议和代理服务器进行请求与响应
 */
public class CommandSocksMethod extends AbstractSocksMethod<CommandSocksMethod.CommandSocksResponse> {

    /**
     * Command and address-type codes as carried in the CMD and ATYP bytes; LENGTH_OF_IPV4 and
     * LENGTH_OF_IPV6 are raw address sizes in bytes.
     */
    private static final int COMMAND_CONNECT = 0x01;
    private static final int COMMAND_BIND = 0x02;
    private static final int COMMAND_UDP_ASSOCIATE = 0x03;
    private static final int RESERVED = 0x00;
    private static final int LENGTH_OF_IPV4 = 0x04;
    private static final int LENGTH_OF_IPV6 = 0x10;
    private static final int ADDRESS_IPV4 = 0x01;
    private static final int ADDRESS_DOMAIN_NAME = 0x03;
    private static final int ADDRESS_IPV46 = 0x04;

    private SocksCommand socksCommand;
    private InetSocketAddress destSocketAddress;

    public CommandSocksMethod(SocksProxy proxy, SocksCommand socksCommand, InetSocketAddress destSocketAddress) {
        super(proxy);
        Preconditions.checkNotNull(destSocketAddress, "socketAddress is null");
        this.socksCommand = socksCommand;
        this.destSocketAddress = destSocketAddress;
    }

    @Override
    protected byte[] buildRequest() {
        InetSocketAddress address = this.destSocketAddress;
        byte[] bytesOfAddress = address.getAddress().getAddress();
        int addressLen = bytesOfAddress.length;
        int port = address.getPort();
        byte addressType = -1;
        byte[] buffer = null;

        // Only 4- and 16-byte addresses are encoded; an IPv4 target yields a 10-byte request and
        // an IPv6 one 22 bytes.
        if (addressLen == LENGTH_OF_IPV4) { //说明是IPV4包裹
            addressType = ADDRESS_IPV4;
            buffer = new byte[6 + addressLen]; //VER+CMD+RSV+ATYP+4位addressBytes+2位port
        } else if (addressLen == LENGTH_OF_IPV6) { //说明是IPV6包裹
            addressType = ADDRESS_IPV46;
            buffer = new byte[6 + addressLen];
        }

        // For any other address length a single zero byte is returned instead of a request.
        if (buffer == null) return new byte[1];

        buffer[0] = 0x05;
        buffer[1] = (byte) this.socksCommand.getValue();
        buffer[2] = RESERVED;
        buffer[3] = addressType;
        System.arraycopy(bytesOfAddress, 0, buffer, 4, addressLen);
        // The port goes out big-endian: 1080 (0x0438) is written as 0x04 then 0x38.
        buffer[4 + addressLen] = (byte) ((port & 0xff00) >> 8);
        buffer[5 + addressLen] = (byte) (port & 0xff);

        return buffer;
    }

    @Override
    public CommandSocksResponse onResponse(InputStream inputStream) throws IOException {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // read 前四位拿到ADDRESS_TYPE
        int data = 0;
        // The fixed header VER, REP, RSV, ATYP is copied whole; after the loop data holds ATYP,
        // which selects how many bytes remain.
        for (int i = 0; i < 4; i++) {
            data = inputStream.read();
            byteArrayOutputStream.write(data);
        }

        byte addressType = (byte) data;

        switch (addressType) {
            // ADDRESS_TYPE IPV4
            case ADDRESS_IPV4:
                // 加上读的两个port端口长度
                for (int i = 0; i < 6; i++) byteArrayOutputStream.write(inputStream.read());
                break;
            // ADDRESS_TYPE 域名
            case ADDRESS_DOMAIN_NAME:
                // A domain reply carries a length byte first; for a length of 11 this reads 11
                // name bytes plus 2 port bytes, 18 bytes in all with the header.
                data = inputStream.read();
                byteArrayOutputStream.write(data);
                for (int i = 0; i < data + 2; i++) byteArrayOutputStream.write(inputStream.read());
                break;
            // ADDRESS_TYPE IPV46
            case ADDRESS_IPV46:
                // 加上读的两个port端口长度
                for (int i = 0; i < 18; i++) byteArrayOutputStream.write(inputStream.read());
                break;
            default:
                // An unknown address type aborts parsing without closing the proxy.
                throw new RuntimeException("Address type not support, type value: " + addressType);
        }

        byte[] receivedData = byteArrayOutputStream.toByteArray();
        final int length = receivedData.length;
        final byte[] receivedBytes = new byte[length];
        System.arraycopy(receivedData, 0, receivedBytes, 0, length);

        CommandSocksResponse response = new CommandSocksResponse(receivedBytes);
        // A failed reply closes the proxy but is still returned, so callers must check isSuccess
        // themselves.
        if (!response.isSuccess()) {
            this.proxy.close();
        }
        return response;
    }

    public enum SocksCommand {
        /**
         * connect
         */
        CONNECT(COMMAND_CONNECT),
        /**
         * bind
         */
        BIND(COMMAND_BIND),
        /**
         * udp_associate
         */
        UDP_ASSOCIATE(COMMAND_UDP_ASSOCIATE);

        private int value;

        SocksCommand(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Holds the full reply as read, header included, so fixed offsets index into it.
     */
    public static class CommandSocksResponse implements SocksResponse {

        private byte[] replyBytes;

        public CommandSocksResponse(byte[] replyBytes) {
            this.replyBytes = replyBytes;
        }

        /**
         * Ten bytes is the size of the shortest complete reply, an IPv4 one; a REP value of zero
         * means the request succeeded.
         */
        @Override
        public boolean isSuccess() {
            // replyBytes 大小长度至少10
            if (this.replyBytes.length < 10) return false;
            // replyBytes 1 响应的是REP的相应
            return replyBytes[1] == 0x00;
        }

        /**
         * 获取ip地址
         *
         * @return
         */
        public String getIp() {
            // Returns an empty string for domain-name replies and when the address bytes cannot be
            // converted.
            String ip = "";

            byte[] addressBytes = null;

            if (this.replyBytes[3] == ADDRESS_IPV4) { //说明是IPV4包裹
                addressBytes = new byte[4];
            } else if (this.replyBytes[3] == ADDRESS_IPV46) { //说明是IPV6包裹
                addressBytes = new byte[16];
            }

            if (addressBytes == null) return ip;

            // The address starts right after the four header bytes.
            System.arraycopy(this.replyBytes, 4, addressBytes, 0, addressBytes.length);

            try {
                InetAddress address = InetAddress.getByAddress(addressBytes);
                ip = address.getHostAddress();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ip;
        }

        /**
         * 获取端口
         *
         * @return
         */
        public int getPort() {
            // The port is always the last two bytes whatever the address type, e.g. 0x04, 0x38
            // gives 1080.
            return bytesToInt(this.replyBytes[this.replyBytes.length - 2], this.replyBytes[this.replyBytes.length - 1]);
        }

        public static int bytesToInt(byte b1, byte b2) {
            // toInt masks sign extension so a byte of 0x90 counts as 144, not -112, before
            // shifting.
            return toInt(b1) << 8 | toInt(b2);
        }

        public static int toInt(byte b) {
            return b & 0xff;
        }
    }
}
