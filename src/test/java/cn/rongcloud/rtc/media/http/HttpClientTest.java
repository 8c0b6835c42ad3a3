/*
 * Exercises HttpClient against a JDK HttpServer bound to a loopback port chosen by the system. The
 * handler stores the method, path, Token and Request-Id headers and body of the latest request in
 * volatile fields, sleeps delayMs if set, then answers with the current status and reply, which a
 * test changes before sending. Asynchronous requests report through Recorder, whose latch lets the
 * test thread wait for the first callback; the synchronous form is checked through its Response.
 * Cases cover a normal POST, a URL with a trailing space, a non-2xx status, an unreachable port, a
 * timeout and syncRequest.
 */
package cn.rongcloud.rtc.media.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.rongcloud.rtc.base.RTCErrorCode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    private HttpServer server;
    private String base;
    /**
     * Volatile because the server's handler thread writes these and the test thread reads them
     * after a callback; each holds only the most recent request.
     */
    private volatile String seenMethod;
    private volatile String seenPath;
    private volatile String seenBody;
    private volatile List<String> seenToken;
    private volatile List<String> seenRequestId;
    /**
     * Defaults make every request succeed with 200 and a JSON body; tests overwrite status and
     * reply before sending.
     */
    private volatile int status = 200;
    private volatile String reply = "{\"resultCode\":10000}";
    /**
     * Zero means answer at once; slowServerIsATimeout sets it well above the request timeout.
     */
    private volatile long delayMs;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the system default;
        // base is built from the actually bound port after start.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                seenMethod = exchange.getRequestMethod();
                seenPath = exchange.getRequestURI().getPath();
                // get returns every value sent under that header name, or null if absent; tests
                // compare the list's toString, so a header sent twice would show as two entries.
                seenToken = exchange.getRequestHeaders().get("Token");
                seenRequestId = exchange.getRequestHeaders().get("Request-Id");
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int n;
                // Reads to end of stream in 1 KB chunks, so seenBody holds the whole body even
                // when it spans several reads.
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
                seenBody = bytes.toString("UTF-8");
                // The delay comes after the request is recorded, so a client that times out still
                // leaves the seen fields set; an interrupt is swallowed and the reply is still
                // sent.
                if (delayMs > 0) {
                    try {
                        Thread.sleep(delayMs);
                    } catch (InterruptedException ignored) {
                    }
                }
                byte[] out = reply.getBytes("UTF-8");
                // The declared length is the reply's UTF-8 byte count; closing the body stream
                // completes the exchange.
                exchange.sendResponseHeaders(status, out.length);
                OutputStream os = exchange.getResponseBody();
                os.write(out);
                os.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once without waiting for exchanges still running.
        server.stop(0);
    }

    /**
     * Keeps the first onResponse or onFailure result and releases await; overriding onError in a
     * subclass takes the error path away from onFailure.
     */
    private static class Recorder extends HttpClient.ResultCallback {
        final CountDownLatch done = new CountDownLatch(1);
        volatile String response;
        volatile Integer failure;
        volatile IOException error;

        @Override
        public void onResponse(String result) {
            response = result;
            done.countDown();
        }

        @Override
        public void onFailure(int errorCode) {
            failure = errorCode;
            done.countDown();
        }

        void await() throws InterruptedException {
            // Fails the test after 10 s without a callback instead of hanging.
            assertTrue("no callback", done.await(10, TimeUnit.SECONDS));
        }
    }

    @Test
    public void postsHeadersAndJsonBodyAndHandsBackTheAnswer() throws Exception {
        JSONObject body = new JSONObject().put("token", "t1").put("subscribeList", new org.json.JSONArray());
        Request.Builder builder = new Request.Builder()
                .url(base + "/exchange")
                .method("POST")
                .header("Token", "t1")
                .header("Request-Id", "1");
        // The server expects only [2], so setting a header name again on the builder must replace
        // the earlier value rather than add a second one.
        builder.header("Request-Id", "2");
        Recorder recorder = new Recorder();

        // request returns before the callback, so the asserts wait on the recorder first.
        HttpClient.getDefault().request(builder.body(body.toString()).build(), recorder);
        recorder.await();

        assertEquals("{\"resultCode\":10000}", recorder.response);
        assertNull(recorder.failure);
        assertEquals("POST", seenMethod);
        assertEquals("/exchange", seenPath);
        assertEquals("[t1]", seenToken.toString());
        assertEquals("[2]", seenRequestId.toString());
        assertEquals("t1", new JSONObject(seenBody).getString("token"));
    }

    @Test
    public void urlWithTrailingSpaceReachesThePath() throws Exception {
        Recorder recorder = new Recorder();

        // The trailing space is after the path; the server must still see the path without it for
        // the assertion below to pass.
        HttpClient.getDefault().request(new Request.Builder().url(base + "/broadcast/exit ").method("POST")
                .body("{}").build(), recorder);
        recorder.await();

        assertEquals("/broadcast/exit", seenPath);
        assertEquals("{\"resultCode\":10000}", recorder.response);
    }

    @Test
    public void non2xxStatusGoesToOnFailure() throws Exception {
        // A 500 with a non-JSON body must reach onFailure with the status as its code, and
        // onResponse must never run.
        status = 500;
        reply = "boom";
        Recorder recorder = new Recorder();

        HttpClient.getDefault().request(new Request.Builder().url(base + "/subscribe").method("POST")
                .body("{}").build(), recorder);
        recorder.await();

        assertNull(recorder.response);
        assertEquals(Integer.valueOf(500), recorder.failure);
    }

    @Test
    public void unreachableServerGoesToOnErrorAndByDefaultToOnFailure() throws Exception {
        // Binds a free loopback port and closes it straight away, leaving a port that refuses
        // connections.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        String closed = "http://127.0.0.1:" + socket.getLocalPort() + "/exit";
        socket.close();

        Recorder recorder = new Recorder();
        HttpClient.getDefault().request(new Request.Builder().url(closed).method("POST").body("{}").build(),
                recorder);
        recorder.await();
        assertNull(recorder.response);
        // With onError not overridden, the connection error arrives at onFailure as the generic
        // HTTP error code.
        assertEquals(Integer.valueOf(RTCErrorCode.RongRTCCodeHttpError.getValue()), recorder.failure);

        final CountDownLatch errored = new CountDownLatch(1);
        final IOException[] seen = new IOException[1];
        // This subclass overrides onError, so the test waits on its own latch rather than the
        // Recorder's.
        HttpClient.getDefault().request(new Request.Builder().url(closed).method("POST").body("{}").build(),
                new Recorder() {
                    @Override
                    public void onError(IOException exception) {
                        seen[0] = exception;
                        errored.countDown();
                    }
                });
        assertTrue(errored.await(10, TimeUnit.SECONDS));
        assertTrue(seen[0] != null);
    }

    @Test
    public void slowServerIsATimeout() throws Exception {
        // A 1500 ms server delay against a 200 ms request timeout must give the timeout code, not
        // the generic HTTP error.
        delayMs = 1500;
        Recorder recorder = new Recorder();

        HttpClient.getDefault().request(new Request.Builder().url(base + "/exchange").method("POST")
                .body("{}").setTimeout(200).build(), recorder);
        recorder.await();

        assertNull(recorder.response);
        assertEquals(Integer.valueOf(RTCErrorCode.RongRTCCodeHttpTimeoutError.getValue()), recorder.failure);
    }

    @Test
    public void syncRequestReportsStatusAndData() throws Exception {
        // syncRequest blocks until the answer, so seenBody can be checked right after it returns,
        // and the body must arrive byte for byte.
        Response<String> ok = HttpClient.getDefault().syncRequest(new Request.Builder().url(base + "/exit")
                .method("POST").body("{\"token\":\"t\"}").build());
        assertTrue(ok.isSuccess());
        assertEquals("{\"resultCode\":10000}", ok.getData());
        assertEquals("{\"token\":\"t\"}", seenBody);

        // Changed between the two calls; a 404 must give isSuccess false while keeping the status
        // code.
        status = 404;
        Response<String> missing = HttpClient.getDefault().syncRequest(new Request.Builder().url(base + "/nothing")
                .method("POST").body("{}").build());
        assertFalse(missing.isSuccess());
        assertEquals(404, missing.getResponseCode());
    }
}
