/*
 * Tags a request builder with a fixed Is-Beem header and returns it for chaining.
 */
package cn.rongcloud.rtc.utils;

import cn.rongcloud.rtc.media.http.Request;

public final class HttpRequestBuilder {

  public static Request.Builder appendRequest(Request.Builder builder) {
    builder.header("Is-Beem", "1");
    return builder;
  }
}
