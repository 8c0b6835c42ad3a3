// Stands in for the log server that takes the Polaris quality reports (POST /rtc/logserver/polaris, protobuf body) over HTTP on 127.0.0.1.
package logserver;

import cn.rongcloud.rtc.proto.RcRtcPbPolaris.RCRTCPBPolaris;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * {@link #start()} returns the base URL (the navigation's logServer). A report needs a jwt header
 * and a body that parses as RCRTCPBPolaris; the answer is JSON with resultCode 10000 on success.
 */
public class LogServer {
    private static final int OK = 10000;
    private static final int TOKEN_INVALID = 41001;
    private static final int PARAMETER_ERROR = 50001;

    private HttpServer server;
    private final List<RCRTCPBPolaris> reports = new ArrayList<>();

    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/rtc/logserver/polaris", this::serve);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The reports taken so far, in order. */
    public synchronized List<RCRTCPBPolaris> getReports() {
        return new ArrayList<>(reports);
    }

    private void serve(HttpExchange exchange) throws IOException {
        int code;
        String jwt = exchange.getRequestHeaders().getFirst("jwt");
        if (!"POST".equals(exchange.getRequestMethod()) || jwt == null || jwt.isEmpty()) {
            code = TOKEN_INVALID;
        } else {
            try {
                RCRTCPBPolaris report = RCRTCPBPolaris.parseFrom(read(exchange.getRequestBody()));
                synchronized (this) {
                    reports.add(report);
                }
                code = OK;
            } catch (IOException e) {
                code = PARAMETER_ERROR;
            }
        }
        byte[] answer = ("{\"resultCode\":" + code + "}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) >= 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
