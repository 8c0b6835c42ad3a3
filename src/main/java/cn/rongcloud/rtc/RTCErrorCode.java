/*
 * Pairs each RTC failure or status with an English reason and an integer code. Client-side codes
 * run from -1 to 2, server codes sit in the 4xxxx range, success is 10000, and SDK-side codes
 * start at 50000. valueOf(int) turns a raw code back into a constant by linear search and falls
 * back to UnknownError. toString renders both fields as one string.
 */
package cn.rongcloud.rtc;

public enum RTCErrorCode {
    /**
     * 未知的错误
     */
    UnknownError("unknown error, please check the error code", -1),
    /**
     * token错误
     */
    RongRTCTokenError("token error", 0),
    /**
     * IM错误
     */
    RongRTCCodeIMError("IM error", 1),
    /**
     * 服务器http错误
     */
    RongRTCCodeHttpError("http error", 2),
    /**
     * 用户未在房间中
     */
    RongRTCCodeNotInRoom("user not in room", 40001),
    /**
     * 房间不存在
     */
    RongRTCCodeNoMatchedRoom("no matched room", 40003),
    /**
     * 用户已被封禁
     */
    ServerUserBlocked("user is blocked", 40021),
    /**
     * 服务成功
     */
    RongRTCCodeServerOK("success", 10000),
    /**
     * token非法
     */
    RongRTCCodeTokenInvalid("Token invalid", 41001),
    /**
     * token已过期
     */
    RongRTCCodeTokenExpired("token expired", 42002),
    /**
     * token中不存在房间
     */
    RongRTCCodeTokenNotInRoom("token not in the room", 42003),
    /**
     * 信令服务没连接
     */
    RongRTCCodeSignalServerNotConnect("init error, IM server not connected", 50000),
    /**
     * 参数错误
     */
    RongRTCCodeParameterError("parameter error", 50001),
    /**
     * VOIP服务不可用
     */
    RongRTCCodeVoIPNotAvailable("please check whether is VoIP service available", 50004),
    /**
     * 重复加入同一房间
     */
    RongRTCCodeJoinRepeatedRoom("join same rooms", 50005),
    /**
     * http请求超时
     */
    RongRTCCodeHttpTimeoutError("http request timeout ", 50010),
    /**
     * http返回错误
     */
    RongRTCCodeHttpResponseError("http response error", 50011),
    /**
     * 发布重复资源
     */
    RongRTCCodePublishDuplicateResources("publish duplicate resource", 50020),
    /**
     * 设置本地描述失败
     */
    RongRTCCodeSessionNegotiateOfferError("set local sdp error", 50021),
    /**
     * 设置远端描述失败
     */
    RongRTCCodeSessionNegotiateSetRemoteError("set remote sdp error", 50022),
    /**
     * 超出发布个数限制
     */
    RongRTCCodePublishStreamsHasReachedMaxCount("publish stream reached max count", 50023),
    /**
     * 取消发布不存在的资源
     */
    RongRTCCodeUnpublishNotExistStream("unpublish not exist stream", 50024),
    /**
     * 订阅不存在的资源
     */
    RongRTCCodeSubscribeNotExistResources("subscribe not exist resource", 50030),
    /**
     * 订阅重复资源
     */
    RongRTCCodeSubscribeDuplicateResources("subscribe duplicate resource", 50031),
    /**
     * 取消订阅不存在的资源
     */
    RongRTCCodeUnsubscribeNotExistResources("unsubscribe not exist resource", 50032),
    /**
     * HTTP请求错误
     */
    RongRTCCodeHttpRequestError("http request error", 50033),
    /**
     * MediaServer请求错误
     */
    RongRTCCodeMediaServerRequestError("media server request error", 50034),
    /**
     * 信令服务器断开
     */
    RongRTCCodeSignalServerDisconnect("signal server disconnect", 50035),
    /**
     * 网络不可用
     */
    RongRTCCodeNetworkUnavailable("net work unavailable", 50036),
    /**
     * RTC连接为空
     */
    RongRTCCodeRTCConnectionIsNull("RTC connection is null", 50065),
    /**
     * 发布流为空
     */
    PublishMediaStreamIsNull("PublishMediaStreamIsNull", 50066),
    /**
     * 远端SDP设置错误
     */
    SDPRemoteSetError("SDPRemoteSetError", 50067),
    /**
     * 本地SDP设置错误
     */
    SDPLocalSetError("SDPLocalSetError", 50068),
    /**
     * Json解析错误
     */
    JsonParseError("parse json data error", 50069),
    /**
     * 直播信息为空
     */
    LiveInfoIsNull("Live Info is Null", 50070),
    /**
     * AddStream失败
     */
    ConnectionAddStreamFailed("PeerConnection AddStream Failed", 50071);

    /**
     * Produces text such as RTCErrorCode{code: 40001, reason: 'user not in room'} for
     * RongRTCCodeNotInRoom. It uses the current value, which for UnknownError can differ from -1
     * after valueOf has run.
     */
    @Override
    public String toString() {
        return "RTCErrorCode{" +
                "code: " + value +
                ", reason: '" + reason + '\'' +
                '}';
    }

    /**
     * The reason is set only by the constructor and has no setter, so it stays fixed for each
     * constant.
     */
    private String reason;
    /**
     * The value is not final because setValue can overwrite it. Each enum constant exists once per
     * class loader, so any overwrite is seen by every holder of that constant.
     */
    private int value;

    private RTCErrorCode(String reason, int value) {
        this.reason = reason;
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * valueOf uses this to store an unmatched code on UnknownError. Calling it on any other
     * constant also changes what valueOf will match for that constant afterwards.
     */
    public void setValue(int value) {
        this.value = value;
    }

    public String getReason() {
        return reason;
    }

    /**
     * Scans values() in declaration order and returns the first constant whose current value
     * equals the argument; the declared codes are all distinct, so at most one matches. For
     * example, valueOf(50034) returns RongRTCCodeMediaServerRequestError, while valueOf(12345)
     * finds nothing and returns UnknownError with getValue() now 12345.
     */
    public static RTCErrorCode valueOf(int value) {
        RTCErrorCode[] codes = values();
        int length = codes.length;

        for (int i = 0; i < length; ++i) {
            RTCErrorCode msgCode = codes[i];
            if (msgCode.value == value) {
                return msgCode;
            }
        }
        // 未匹配时返回 UnknownError 并记录原始错误码
        UnknownError.setValue(value);
        // The same UnknownError instance is returned for every unmatched code, so its value
        // reflects only the latest unmatched lookup.
        return UnknownError;
    }
}
