/*
 * Performs username and password authentication with a SOCKS proxy. buildRequest encodes the
 * stored credentials as a version byte followed by a length-prefixed name and a length-prefixed
 * password. doAuthentication starts the inherited doRequest. onResponse reads a two-byte reply
 * into a UserNamePwdAuthSocksResponse; on failure it closes the proxy and throws. A proxy must be
 * set, either by the two-argument constructor or by attachSocksProxy, before a failed reply
 * reaches proxy.close.
 */
package cn.rongcloud.rtc.socks.proxy.method.impl;

import android.text.TextUtils;

import cn.rongcloud.rtc.socks.proxy.SocksProxy;
import cn.rongcloud.rtc.socks.proxy.method.AbstractSocksMethod;
import cn.rongcloud.rtc.socks.proxy.method.SocksResponse;
import cn.rongcloud.rtc.socks.proxy.method.auth.AuthSocksMethod;

import io.rong.common.utils.checks.Preconditions;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * @note Description: 账号密码鉴权协议实现
 */
public class UserNamePwdAuthSocksMethod extends AbstractSocksMethod<UserNamePwdAuthSocksMethod.UserNamePwdAuthSocksResponse>
        implements AuthSocksMethod {

    /**
     * Method code 2, returned by getAuthType to identify this authentication method.
     */
    private static final int USERNAME_PASSWORD_REQUIRED = 2;
    /**
     * Compared against the reply's status byte in isSuccess.
     */
    private static final byte AUTHENTICATION_SUCCEEDED = 0x00;

    /**
     * Read by buildRequest; its fields are private with no setters, so the name and password stay
     * fixed after construction.
     */
    private UserCredentials userCredentials;

    public UserNamePwdAuthSocksMethod(UserCredentials userCredentials) {
        // Built without a proxy for use in the acceptable-method list; dispatch attaches the proxy
        // later.
        super(null);
        // These reads dereference userCredentials, so a null credentials object throws a
        // NullPointerException before either check runs.
        Preconditions.checkNotNull(userCredentials.userName, "user name is null");
        Preconditions.checkNotNull(userCredentials.password, "password is null");
        this.userCredentials = userCredentials;
    }

    /**
     * Takes the proxy up front, so no attachSocksProxy call is needed before authenticating.
     */
    public UserNamePwdAuthSocksMethod(SocksProxy proxy, UserCredentials userCredentials) {
        super(proxy);
        Preconditions.checkNotNull(userCredentials, "userName is null");
        this.userCredentials = userCredentials;
    }

    @Override
    protected byte[] buildRequest() {
        String userName = userCredentials.userName;
        String password = userCredentials.password;
        // Uses the platform default charset. Each length is stored in one byte, so lengths over
        // 255 wrap. For example, "ab" with "xyz" gives 3+2+3 = 8 bytes.
        int userNameLen = userName.getBytes().length;
        int passwordLen = password.getBytes().length;
        byte[] bytesOfUserName = userName.getBytes();
        byte[] bytesOfPassword = password.getBytes();
        // The three extra bytes are the version byte and the two length bytes.
        byte[] buffer = new byte[3 + userNameLen + passwordLen];
        // VER
        buffer[0] = 0x01;
        // usernameLength
        buffer[1] = (byte) userNameLen;
        // userName
        System.arraycopy(bytesOfUserName, 0, buffer, 2, userNameLen);
        // passwordLength
        buffer[2 + userNameLen] = (byte) passwordLen;
        // password
        System.arraycopy(bytesOfPassword, 0, buffer, 3 + userNameLen, passwordLen);
        return buffer;
    }

    @Override
    public UserNamePwdAuthSocksResponse onResponse(InputStream inputStream) throws IOException {
        // The reply is a version byte and a status byte.
        byte[] authenticationResult = new byte[2];
        // readFully blocks until both bytes arrive and throws EOFException if the stream ends
        // first.
        new DataInputStream(inputStream).readFully(authenticationResult);
        final UserNamePwdAuthSocksResponse authSocksResponse = new UserNamePwdAuthSocksResponse(authenticationResult);
        if (!authSocksResponse.isSuccess()) {
            // The proxy is closed before throwing, and the failure surfaces as an unchecked
            // RuntimeException rather than an IOException.
            proxy.close();
            throw new RuntimeException("UserNamePwd Auth Failed");
        }
        return authSocksResponse;
    }

    @Override
    public int getAuthType() {
        return USERNAME_PASSWORD_REQUIRED;
    }

    @Override
    public void attachSocksProxy(SocksProxy socksProxy) {
        // Replaces any current proxy, including the null set by the one-argument constructor.
        this.proxy = socksProxy;
    }

    @Override
    public void doAuthentication() {
        // Adds no steps of its own beyond the inherited doRequest.
        doRequest();
    }

    public static class UserCredentials {
        private String userName;
        private String password;

        public UserCredentials(String userName, String password) {
            this.userName = userName;
            this.password = password;
        }

        public boolean isValid() {
            // Valid only when both the user name and the password are non-null and non-empty.
            if (TextUtils.isEmpty(this.userName) || TextUtils.isEmpty(this.password)) return false;
            return true;
        }
    }

    public static class UserNamePwdAuthSocksResponse implements SocksResponse {

        public byte version;
        public byte authStatus;

        public UserNamePwdAuthSocksResponse(byte[] replyBytes) {
            // Needs at least two bytes; onResponse always passes an array of exactly two.
            this.version = replyBytes[0];
            this.authStatus = replyBytes[1];
        }

        @Override
        public boolean isSuccess() {
            // Succeeds only with version 0x01 and status 0x00.
            return this.version == 0x01 && this.authStatus == AUTHENTICATION_SUCCEEDED;
        }
    }
}
