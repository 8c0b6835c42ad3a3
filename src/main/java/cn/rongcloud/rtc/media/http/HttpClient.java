/*
 * Runs HTTP requests through HttpURLConnection in one of two ways. request runs them on daemon
 * threads from a cached pool and reports results to a ResultCallback; syncRequest runs them on the
 * caller's thread and returns a Response. Both paths go through execute, which applies the
 * request's time-out, method, headers and body, reads the whole reply as UTF-8 text, and
 * disconnects in a finally block. They differ in how errors surface: the async path turns a
 * time-out into onFailure with the time-out code and other I/O errors into onError, while
 * syncRequest folds both into a Response that carries an error code and null data.
 */
package cn.rongcloud.rtc.media.http;

import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.utils.FinLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpClient {
    private static final String TAG = "HttpClient";
    /**
     * The shared instance returned by getDefault. Any other instance gets its own thread pool.
     */
    private static final HttpClient sDefault = new HttpClient();

    /** Connect and read time-out in milliseconds, for requests that set none. */
    public int CONNECT_TIME_OUT = 10 * 1000;

    /**
     * In a cached pool, idle threads are reused and new ones are made as needed, so concurrent
     * requests do not queue behind each other. The threads are daemon threads, so they do not keep
     * the process alive.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });

    public static HttpClient getDefault() {
        return sDefault;
    }

    /**
     * Sends the request on a worker thread. A 2xx answer goes to onResponse, any other status to
     * onFailure(status), a time-out to onFailure(RongRTCCodeHttpTimeoutError) and other I/O
     * errors to onError.
     */
    public void request(final Request request, final ResultCallback callback) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Response<String> response;
                try {
                    response = execute(request);
                } catch (SocketTimeoutException e) {
                    FinLog.e(TAG, "request timeout: " + request.url);
                    callback.onFailure(RTCErrorCode.RongRTCCodeHttpTimeoutError.getValue());
                    return;
                } catch (IOException e) {
                    FinLog.e(TAG, "request error: " + request.url + " " + e);
                    callback.onError(e);
                    return;
                }
                if (response.isSuccess()) {
                    callback.onResponse(response.getData());
                } else {
                    callback.onFailure(response.getResponseCode());
                }
            }
        });
    }

    /** Sends the request on the calling thread. */
    public Response<String> syncRequest(Request request) {
        try {
            return execute(request);
        } catch (SocketTimeoutException e) {
            FinLog.e(TAG, "syncRequest timeout: " + request.url);
            return new Response<>(RTCErrorCode.RongRTCCodeHttpTimeoutError.getValue(), null);
        } catch (IOException e) {
            FinLog.e(TAG, "syncRequest error: " + request.url + " " + e);
            return new Response<>(RTCErrorCode.RongRTCCodeHttpError.getValue(), null);
        }
    }

    private Response<String> execute(Request request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        try {
            // A request time-out of zero or less falls back to CONNECT_TIME_OUT. For example, a
            // timeout of 0 gives 10000 ms both for connecting and for each read.
            int timeout = request.timeout > 0 ? request.timeout : CONNECT_TIME_OUT;
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod(request.method);
            // Headers are added rather than set, so every duplicate made with addHeader is sent.
            for (String[] header : request.headers) {
                connection.addRequestProperty(header[0], header[1]);
            }
            if (request.body != null) {
                connection.setDoOutput(true);
                // Fixed-length mode sends a Content-Length equal to the body size and streams the
                // body instead of buffering it inside the connection.
                connection.setFixedLengthStreamingMode(request.body.length);
                OutputStream out = connection.getOutputStream();
                out.write(request.body);
                out.close();
            }
            int code = connection.getResponseCode();
            // For status 400 and above, the body comes from the error stream, which may be null.
            // In that case data stays null.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String data = null;
            if (in != null) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
                in.close();
                data = bytes.toString("UTF-8");
            }
            return new Response<>(code, data);
        } finally {
            // Runs on every path, including when a write or read throws.
            connection.disconnect();
        }
    }

    public abstract static class ResultCallback {
        public abstract void onResponse(String result);

        public abstract void onFailure(int errorCode);

        /** An I/O error other than a time-out; reported as RongRTCCodeHttpError unless overridden. */
        public void onError(IOException exception) {
            onFailure(RTCErrorCode.RongRTCCodeHttpError.getValue());
        }
    }
}
