// Stands in for a SOCKS5 proxy server (RFC 1928, user/password per RFC 1929) on 127.0.0.1: CONNECT to a host on this machine, then relays bytes.
package socksserver;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * {@code new SocksServer(null, null)} asks for no authentication, {@code new SocksServer(user,
 * password)} for user/password. {@link #start()} listens on a free port of 127.0.0.1 and returns
 * it. Only CONNECT is served, and only to loopback addresses.
 */
public class SocksServer {
    private final String user;
    private final String password;
    private ServerSocket serverSocket;

    public SocksServer(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public int start() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket client = serverSocket.accept();
                    daemon(() -> serve(client));
                } catch (IOException e) {
                    return;
                }
            }
        }, "socks-server");
        accept.setDaemon(true);
        accept.start();
        return serverSocket.getLocalPort();
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    private void serve(Socket client) {
        Socket target = null;
        try {
            DataInputStream in = new DataInputStream(client.getInputStream());
            OutputStream out = client.getOutputStream();
            if (in.readUnsignedByte() != 5) {
                return;
            }
            byte[] methods = new byte[in.readUnsignedByte()];
            in.readFully(methods);
            int wanted = user == null ? 0x00 : 0x02;
            int chosen = 0xFF;
            for (byte m : methods) {
                if (m == wanted) {
                    chosen = wanted;
                }
            }
            out.write(new byte[] {5, (byte) chosen});
            out.flush();
            if (chosen == 0xFF) {
                return;
            }
            if (chosen == 0x02) {
                int version = in.readUnsignedByte();
                String name = new String(readBytes(in, in.readUnsignedByte()), "UTF-8");
                String pass = new String(readBytes(in, in.readUnsignedByte()), "UTF-8");
                boolean ok = version == 1 && user.equals(name) && password.equals(pass);
                out.write(new byte[] {1, (byte) (ok ? 0 : 1)});
                out.flush();
                if (!ok) {
                    return;
                }
            }
            in.readUnsignedByte();
            int command = in.readUnsignedByte();
            in.readUnsignedByte();
            int addressType = in.readUnsignedByte();
            InetAddress address;
            if (addressType == 1) {
                address = InetAddress.getByAddress(readBytes(in, 4));
            } else if (addressType == 4) {
                address = InetAddress.getByAddress(readBytes(in, 16));
            } else if (addressType == 3) {
                address = InetAddress.getByName(new String(readBytes(in, in.readUnsignedByte()), "UTF-8"));
            } else {
                reply(out, 8, null);
                return;
            }
            int port = in.readUnsignedShort();
            // Only CONNECT (1) is served. BIND (2) and UDP ASSOCIATE (3), which RFC 1928 also
            // defines, are answered with reply 7, command not supported.
            if (command != 1) {
                reply(out, 7, null);
                return;
            }
            // Targets that are not loopback are refused with reply 2, connection not allowed by
            // ruleset, where a general SOCKS5 proxy would connect to any host.
            if (!address.isLoopbackAddress()) {
                reply(out, 2, null);
                return;
            }
            try {
                target = new Socket();
                target.connect(new InetSocketAddress(address, port), 2000);
            } catch (IOException e) {
                // Any failure to connect within 2000 ms, including a timeout or an unreachable
                // host, is reported as 5, connection refused. RFC 1928 has separate codes for an
                // unreachable network or host and an expired TTL.
                reply(out, 5, null);
                return;
            }
            reply(out, 0, target);
            Socket t = target;
            daemon(() -> relay(in, t, true));
            relay(t.getInputStream(), client, false);
        } catch (IOException e) {
            // the client went away
        } finally {
            close(client);
            close(target);
        }
    }

    /** Reply VER REP RSV ATYP BND.ADDR BND.PORT; the bound address is the outgoing socket's. */
    private static void reply(OutputStream out, int code, Socket bound) throws IOException {
        byte[] address = bound == null ? new byte[4] : bound.getLocalAddress().getAddress();
        int port = bound == null ? 0 : bound.getLocalPort();
        byte[] buffer = new byte[6 + address.length];
        buffer[0] = 5;
        buffer[1] = (byte) code;
        buffer[3] = (byte) (address.length == 4 ? 1 : 4);
        System.arraycopy(address, 0, buffer, 4, address.length);
        buffer[4 + address.length] = (byte) (port >> 8);
        buffer[5 + address.length] = (byte) port;
        out.write(buffer);
        out.flush();
    }

    private static void relay(InputStream from, Socket to, boolean halfClose) {
        byte[] buffer = new byte[8192];
        try {
            OutputStream out = to.getOutputStream();
            int n;
            while ((n = from.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
                out.flush();
            }
            if (halfClose) {
                to.shutdownOutput();
            }
        } catch (IOException e) {
            // one side closed
        }
    }

    private static byte[] readBytes(DataInputStream in, int length) throws IOException {
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return bytes;
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "socks-relay");
        thread.setDaemon(true);
        thread.start();
    }

    private static void close(Socket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
