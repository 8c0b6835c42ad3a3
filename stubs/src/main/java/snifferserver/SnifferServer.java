// Stands in for the network sniffer's server: binstack logon, the list of hosts to probe and the probe reports, over TCP on 127.0.0.1.
package snifferserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Started by whoever needs it: {@link #start()} returns "127.0.0.1:port", the value of the
 * SDK's system property rongrtc.sniffer.server. Messages on the wire are the SDK's binstack
 * messages: int length of what follows, byte kind (0 request, 1 response), byte method or
 * response code, then fields as byte type, int length, value; type 0xFF is a body. A response
 * carries back the request's headers. Method 1 is logon (with a body, the key) and keep-alive or
 * logoff (without); method 6 asks for the host list (without a body) or reports probe results
 * (body: JSON, header 21: uri, header 20: device id). Method 6 needs a logon on that connection.
 */
public class SnifferServer {
    static final byte KIND_RESPONSE = 1;
    static final byte OK = (byte) 0x80;
    static final byte NOT_LOGGED_ON = (byte) 0x91;
    static final byte UNKNOWN_METHOD = (byte) 0x92;
    static final byte METHOD_LOGON = 1;
    static final byte METHOD_SNIFFER = 6;
    static final byte BODY = (byte) 0xFF;
    static final byte HEADER_URI = 21;
    static final byte HEADER_DEVICE = 20;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private ServerSocket serverSocket;
    private final JSONArray hosts = new JSONArray();
    private final List<Report> reports = new ArrayList<>();

    /** A probe report as received. */
    public static class Report {
        public final String uri;
        public final String deviceId;
        public final String json;

        Report(String uri, String deviceId, String json) {
            this.uri = uri;
            this.deviceId = deviceId;
            this.json = json;
        }
    }

    /** Adds a host to the list handed to clients, probed count times with -w interval seconds. */
    public synchronized void addHost(String ip, int port, int interval, int count, int payloadSize) {
        try {
            hosts.put(new JSONObject().put("IP", ip).put("Port", port).put("Interval", interval)
                    .put("Count", count).put("PayloadSize", payloadSize).put("Protocal", 0));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public synchronized List<Report> getReports() {
        return new ArrayList<>(reports);
    }

    public synchronized String start() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                accept();
            }
        }, "SnifferServer");
        acceptor.setDaemon(true);
        acceptor.start();
        return "127.0.0.1:" + serverSocket.getLocalPort();
    }

    public synchronized void stop() throws IOException {
        if (serverSocket != null) {
            serverSocket.close();
            serverSocket = null;
        }
    }

    private void accept() {
        ServerSocket server = serverSocket;
        while (server != null && !server.isClosed()) {
            try {
                final Socket socket = server.accept();
                Thread connection = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                }, "SnifferServerConnection");
                connection.setDaemon(true);
                connection.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        boolean loggedOn = false;
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            while (true) {
                byte[] message = new byte[in.readInt()];
                in.readFully(message);
                DataInputStream fields = new DataInputStream(new ByteArrayInputStream(message));
                fields.readByte();
                byte method = fields.readByte();
                ByteArrayOutputStream headers = new ByteArrayOutputStream();
                String body = null;
                String uri = null;
                String deviceId = null;
                while (fields.available() > 0) {
                    byte type = fields.readByte();
                    byte[] value = new byte[fields.readInt()];
                    fields.readFully(value);
                    if (type == BODY) {
                        body = new String(value, UTF8);
                        continue;
                    }
                    writeField(headers, type, value);
                    if (type == HEADER_URI) {
                        uri = new String(value, UTF8);
                    } else if (type == HEADER_DEVICE) {
                        deviceId = new String(value, UTF8);
                    }
                }
                byte code = OK;
                String answer = null;
                if (method == METHOD_LOGON) {
                    if (body != null) {
                        loggedOn = true;
                    }
                } else if (method != METHOD_SNIFFER) {
                    code = UNKNOWN_METHOD;
                } else if (!loggedOn) {
                    code = NOT_LOGGED_ON;
                } else if (body == null) {
                    synchronized (this) {
                        answer = hosts.toString();
                    }
                } else {
                    synchronized (this) {
                        reports.add(new Report(uri, deviceId, body));
                    }
                }
                if (answer != null) {
                    writeField(headers, BODY, answer.getBytes(UTF8));
                }
                byte[] fieldsOut = headers.toByteArray();
                out.writeInt(2 + fieldsOut.length);
                out.writeByte(KIND_RESPONSE);
                out.writeByte(code);
                out.write(fieldsOut);
                out.flush();
            }
        } catch (EOFException e) {
            // the client closed the connection
        } catch (IOException e) {
            // the connection broke
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private static void writeField(ByteArrayOutputStream to, byte type, byte[] value) throws IOException {
        DataOutputStream out = new DataOutputStream(to);
        out.writeByte(type);
        out.writeInt(value.length);
        out.write(value);
        out.flush();
    }
}
