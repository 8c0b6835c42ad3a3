/*
 * Pairs a status or error code with the reply body. Success means a code from 200 to 299.
 */
package cn.rongcloud.rtc.media.http;

public class Response<T> {
    private final int responseCode;
    private final T data;

    Response(int responseCode, T data) {
        this.responseCode = responseCode;
        this.data = data;
    }

    public boolean isSuccess() {
        return responseCode >= 200 && responseCode < 300;
    }

    public T getData() {
        return data;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
