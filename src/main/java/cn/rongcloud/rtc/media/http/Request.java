/*
 * Describes one HTTP call. It is made only through Builder, and HttpClient reads it through
 * package-private fields.
 */
package cn.rongcloud.rtc.media.http;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class Request {
    final String url;
    final String method;
    final List<String[]> headers;
    final byte[] body;
    final int timeout;

    private Request(Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
        // The header list is copied, so changing the builder after build() does not change this
        // request. The body array itself is shared.
        this.headers = new ArrayList<>(builder.headers);
        this.body = builder.body;
        this.timeout = builder.timeout;
    }

    public static class Builder {
        private String url;
        /**
         * Defaults are method GET, no headers, no body, and a time-out of 0, which HttpClient
         * replaces with its own default.
         */
        private String method = "GET";
        private final List<String[]> headers = new ArrayList<>();
        private byte[] body;
        private int timeout;

        public Builder url(String url) {
            // Leading and trailing whitespace is removed from the URL.
            this.url = url == null ? null : url.trim();
            return this;
        }

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        /** Sets the header, replacing any value it had. */
        public Builder header(String name, String value) {
            // The loop walks backwards so that removing an entry does not skip the one after it.
            // Names match case-insensitively, so header("content-type", x) replaces an earlier
            // Content-Type.
            for (int i = headers.size() - 1; i >= 0; i--) {
                if (headers.get(i)[0].equalsIgnoreCase(name)) {
                    headers.remove(i);
                }
            }
            return addHeader(name, value);
        }

        public Builder addHeader(String name, String value) {
            headers.add(new String[] {name, value});
            return this;
        }

        public Builder body(String body) {
            this.body = body == null ? null : body.getBytes(Charset.forName("UTF-8"));
            return this;
        }

        public Builder body(byte[] body) {
            this.body = body;
            return this;
        }

        public Builder setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public Request build() {
            return new Request(this);
        }
    }
}
