/*
 * Runs the client side of a SOCKS5 session against the test server from socksserver. Each test
 * builds that server with the credentials it should expect and opens a loopback socket to it. It
 * wraps the socket in SocksProxy, then drives the handshake and CONNECT methods in that order and
 * checks that bytes come back through the echo target. The server and socket fields are shared
 * with tearDown, which closes the echo listener and then stops or closes whatever the test opened.
 * One test skips the server and feeds a reply stream straight into the user/password method.
 */
package cn.rongcloud.rtc.socks.proxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.rongcloud.rtc.socks.proxy.method.auth.AuthSocksMethod;
import cn.rongcloud.rtc.socks.proxy.method.impl.CommandSocksMethod;
import cn.rongcloud.rtc.socks.proxy.method.impl.NoAuthSocksMethod;
import cn.rongcloud.rtc.socks.proxy.method.impl.ShakeHandsSocksMethod;
import cn.rongcloud.rtc.socks.proxy.method.impl.UserNamePwdAuthSocksMethod;
import cn.rongcloud.rtc.socks.proxy.utils.StreamUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import socksserver.SocksServer;

/**
 * The SOCKS5 method classes as the code joins them (handshake with the acceptable methods, the
 * chosen authentication dispatched from the handshake, then CONNECT), against the SOCKS5 server
 * stand-in, with an echo server on 127.0.0.1 as the target; and leaveRoom's closeSocket.
 */
@RunWith(RobolectricTestRunner.class)
public class Socks5ProxyTest {
    // The register keeps the first method of each type, so every handshake offers these credentials.
    private static final String USER = "rtc";
    private static final String PASSWORD = "secret";

    /**
     * Listens on a loopback port the system picks, and that port is the CONNECT target; its accept
     * thread takes a single connection, so each test can CONNECT to it at most once.
     */
    private ServerSocket echo;
    /**
     * Both server and socket are set by connect so that tearDown can release them; they stay null
     * in a test that never assigns them.
     */
    private SocksServer server;
    private Socket socket;

    @Before
    public void setUp() throws IOException {
        echo = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(() -> {
            try (Socket s = echo.accept()) {
                InputStream in = s.getInputStream();
                OutputStream out = s.getOutputStream();
                byte[] buffer = new byte[1024];
                int n;
                // Each chunk is written back as soon as it is read, until the peer closes and read
                // returns -1, so assertRelays gets its own bytes back.
                while ((n = in.read(buffer)) >= 0) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                // closed
            }
        });
        // As a daemon, a thread still blocked in accept cannot keep the JVM alive after the tests.
        thread.setDaemon(true);
        thread.start();
    }

    @After
    public void tearDown() throws IOException {
        // Closing the listener first makes a pending accept throw, which ends the echo thread in
        // tests that never reached CONNECT.
        echo.close();
        if (server != null) {
            server.stop();
        }
        if (socket != null) {
            socket.close();
        }
    }

    /**
     * With null user and password the server accepts no-authentication, which
     * noAuthConnectRelaysAndLeaveRoomClosesIt expects as method 0x00. The 10 s read timeout turns
     * a missing reply into an exception instead of a hang.
     */
    private SocksProxy connect(String user, String password) throws IOException {
        server = new SocksServer(user, password);
        int port = server.start();
        socket = new Socket();
        socket.setSoTimeout(10000);
        socket.connect(new InetSocketAddress("127.0.0.1", port), 5000);
        return new SocksProxy(socket);
    }

    /**
     * Offers no-auth first and user/password second; the method the server picks comes back as
     * authType.
     */
    private static ShakeHandsSocksMethod.ShakeHandsSocksResponse shakeHands(SocksProxy proxy) {
        List<AuthSocksMethod> methods = Arrays.<AuthSocksMethod>asList(new NoAuthSocksMethod(),
                new UserNamePwdAuthSocksMethod(new UserNamePwdAuthSocksMethod.UserCredentials(USER, PASSWORD)));
        return new ShakeHandsSocksMethod(proxy, methods).doRequest();
    }

    private static CommandSocksMethod.CommandSocksResponse connectTo(SocksProxy proxy, int port) {
        return new CommandSocksMethod(proxy, CommandSocksMethod.SocksCommand.CONNECT,
                new InetSocketAddress("127.0.0.1", port)).doRequest();
    }

    /**
     * Sends the 19 bytes of the text and asks StreamUtil for exactly that many in return, so a
     * partial echo fails the comparison.
     */
    private static void assertRelays(SocksProxy proxy) throws IOException {
        byte[] data = "hello through socks".getBytes("UTF-8");
        proxy.getOutputStream().write(data);
        proxy.getOutputStream().flush();
        assertArrayEquals(data, StreamUtil.read(proxy.getInputStream(), data.length));
    }

    @Test
    public void noAuthConnectRelaysAndLeaveRoomClosesIt() throws IOException {
        SocksProxy proxy = connect(null, null);
        assertEquals(0x00, shakeHands(proxy).authType);
        CommandSocksMethod.CommandSocksResponse response = connectTo(proxy, echo.getLocalPort());
        assertTrue(response.isSuccess());
        assertEquals("127.0.0.1", response.getIp());
        // The bound address is whatever the server reports, so only a positive port is required.
        assertTrue(response.getPort() > 0);
        assertRelays(proxy);

        Socks5ProxyHelper.getInstance().setSocksProxy(proxy);
        Socks5ProxyHelper.getInstance().closeSocket();
        assertTrue(socket.isClosed());
    }

    @Test
    public void userPasswordConnectRelays() throws IOException {
        SocksProxy proxy = connect(USER, PASSWORD);
        // 0x02 is the SOCKS5 username/password method, chosen because this server was built with
        // credentials.
        assertEquals(0x02, shakeHands(proxy).authType);
        assertFalse(socket.isClosed());
        assertTrue(connectTo(proxy, echo.getLocalPort()).isSuccess());
        assertRelays(proxy);
    }

    @Test
    public void wrongPasswordIsRefusedAndClosesTheProxy() throws IOException {
        // The server expects "another" while every handshake sends "secret", so the
        // sub-negotiation must fail.
        SocksProxy proxy = connect(USER, "another");
        try {
            shakeHands(proxy);
            fail("authentication accepted");
        } catch (RuntimeException e) {
            assertEquals("UserNamePwd Auth Failed", e.getMessage());
        }
        assertTrue(socket.isClosed());
    }

    @Test
    public void aRefusalArrivingInTwoPartsIsStillRefused() throws IOException {
        // An unconnected socket is enough, because the reply comes from the stream passed to
        // onResponse.
        socket = new Socket();
        // The reply {1, 1} is version 1 with a non-zero status, that is, a refusal. The override
        // hands out at most one byte per read, so the method must keep reading until it has both
        // bytes.
        InputStream reply = new ByteArrayInputStream(new byte[] {1, 1}) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 1));
            }
        };
        try {
            new UserNamePwdAuthSocksMethod(new SocksProxy(socket),
                    new UserNamePwdAuthSocksMethod.UserCredentials(USER, PASSWORD)).onResponse(reply);
            fail("authentication accepted");
        } catch (RuntimeException e) {
            assertEquals("UserNamePwd Auth Failed", e.getMessage());
        }
    }

    @Test
    public void refusedConnectFailsAndClosesTheProxy() throws IOException {
        // The port is bound and then released so that nothing is listening there when CONNECT asks
        // for it.
        ServerSocket closed = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        int port = closed.getLocalPort();
        closed.close();
        SocksProxy proxy = connect(null, null);
        shakeHands(proxy);
        assertFalse(connectTo(proxy, port).isSuccess());
        assertTrue(socket.isClosed());
    }
}
