/*
 * Lists the error codes of the RTC layer, each constant pairing a short English reason with a
 * numeric code, and turns a raw code back into its constant. The constants are not in numeric
 * order (41001 is declared before 40003) and, as declared, no two share a code. valueOf(int)
 * searches the constants one by one and, when nothing matches, hands back UnknownError after
 * overwriting its code with the input, so that one constant carries state shared by every caller;
 * toString renders code and reason together.
 */
package cn.rongcloud.rtc.base;

/**
 * RTC业务抛出的错误码
 */
public enum RTCErrorCode {
    /**
     * 未知错误
     */
    UnknownError("unknown error, please check the error code", -1),

    /**
     * 成功
     */
    OK("success", 0),

    /**
     * token非法
     */
    RongRTCCodeTokenInvalid("Token invalid", 41001),

    /**
     * 房间不存在
     */
    RongRTCCodeNoMatchedRoom("no matched room", 40003),

    /**
     * 音视频服务暂未开通
     */
    ServiceNotOpened("not open voip service", 40010),

    /**
     * 该用户被拉黑
     */
    ServerUserBlocked("user is blocked", 40021),

    /**
     * Token过期
     */
    RongRTCCodeTokenExpired("token expired", 42002),

    /**
     * 当前Token不在房间内
     */
    RongRTCCodeTokenNotInRoom("token not in the room", 42003),

    /**
     * RTC初始化失败，IM未成功链接
     */
    RongRTCCodeSignalServerNotConnect("init error, IM server not connected", 50000),

    /**
     * 参数错误
     */
    RongRTCCodeParameterError("parameter error", 50001),

    /**
     * 加入重复房间
     */
    RongRTCCodeJoinRepeatedRoom("join same rooms", 50002),

    /**
     * 当前非房间状态
     */
    RongRTCCodeNotInRoom("user not in room", 50003),

    /**
     * 当前Token没有音视频服务
     */
    RongRTCCodeVoIPNotAvailable("please check whether is VoIP service available", 50004),

    /**
     * 当前RTCToken没有设置
     */
    RongRTCCodeRTCTokenIsNull("rtc token is null", 50006),

    /**
     * 非法状态错误
     */
    ILLEGALSTATE("IllegalState", 50007),

    /**
     * 加入聊天室超时
     */
    JOIN_CHAT_ROOM_TIMEOUT("join chat room timeout", 50008),

    /**
     * IM加入聊天室失败
     */
    JOIN_CHAT_ROOM_INVOKE_IM_FAILED("join chat room invoke im failed", 50009),

    /**
     * Http 请求超时
     */
    RongRTCCodeHttpTimeoutError("http request timeout ", 50010),

    /**
     * Http 请求错误
     */
    RongRTCCodeHttpError("http response error", 50011),

    /**
     * 网络不可用
     */
    RongRTCCodeNetworkUnavailable("net work unavailable", 50012),

    /**
     * 解析协议消息时发现数据无效或者不完整
     */
    InvalidProtocolMessageError("Invalid parsing protocol message error", 50013),

    /**
     * 资源重复发布
     */
    RongRTCCodePublishDuplicateResources("publish duplicate resource", 50020),

    /**
     * 本端设置本地sdp失败
     */
    RongRTCCodeSessionNegotiateOfferError("set local sdp error", 50021),

    /**
     * 本端设置远端sdp失败
     */
    RongRTCCodeSessionNegotiateSetRemoteError("set remote sdp error", 50022),

    /**
     * 当前已达到最大发布资源数量
     */
    RongRTCCodePublishStreamsHasReachedMaxCount("publish stream reached max count", 50023),

    /**
     * 用户尝试取消发布不存在的资源
     */
    RongRTCCodeUnpublishNotExistStream("unpublish not exist stream", 50024),

    /**
     * 公有SDK不能用于私有化环境
     */
    INCOMPATIBLE_WITH_PRIVATE_SERVER("public SDK can't be used as private", 50027),

    /**
     * 订阅不存在的资源
     */
    RongRTCCodeSubscribeNotExistResources("subscribe not exist resource", 50030),

    /**
     * 订阅重复资源
     */
    RongRTCCodeSubscribeDuplicateResources("subscribe duplicate resource", 50031),

    /**
     * 用户尝试取消订阅不存在的资源
     */
    RongRTCCodeUnsubscribeNotExistResources("unsubscribe not exist resource", 50032),

    /**
     * 直播地址不在当前房间
     */
    LIVEURLNOTINCURRENTROOM("LiveUrl not in current room", 50033),

    /**
     * PeerConnection 未创建
     */
    RongRTCCodeRTCConnectionIsNull("RTC connection is null", 50065),

    /**
     * 本地资源不存在
     */
    PublishMediaStreamIsNull("PublishMediaStreamIsNull", 50066),

    /**
     * 解析Json出现异常
     */
    JsonParseError("parse json data error", 50069),

    /**
     * 直播信息为空
     */
    LiveInfoIsNull("Live Info is Null", 50070),

    /**
     * PeerConnection 资源添加失败
     */
    ConnectionAddStreamFailed("PeerConnection AddStream Failed", 50071),

    /**
     * IM 错误
     */
    RongRTCCodeIMError("IM error", 50072),

    /**
     * RTC内部Token使用出错
     */
    RongRTCTokenError("rtc token error", 50073),

    /**
     * 没有加入主房间
     */
    NOT_JOINED_MAIN_ROOM("Not joined the main room", 50074),

    /**
     * 其他房间号不能作为主房间
     */
    OTHER_ROOM_ID_CANNOT_THE_MAIN_ROOM("Other room numbers cannot be the main room", 50075),

    /**
     * 已取消的邀请不存在
     */
    CANCELLED_INVITATION_DOES_NOT_EXIST("The cancelled invitation does not exist", 50076),

    /**
     * 响应的邀请不存在
     */
    RESPONDING_INVITATION_DOES_NOT_EXIST("The responding invitation does not exist", 50077),

    /**
     * 没有正在合流的资源
     */
    MCU_PUBLISH_LIST_IS_NULL("mcu publish list is null", 50079),

    /**
     * 推CDN数量达到上限
     */
    RongRTCCodeCDNCountReachToLimit("RongRTCCodeCDNCountReachToLimit", 50080),

    /**
     * 重连失败
     */
    RECONNECT_ERROR("reconnect error", 50100),

    /**
     * 硬件编码器初始化失败
     */
    HARDWARE_VIDEO_ENCODER_INIT_ERROR("video hardware encoder init error", 51000),

    /**
     * 硬件编码器在编码过程中出现错误
     */
    HARDWARE_VIDEO_ENCODER_ERROR("video hardware encoder error", 51001),

    /**
     * 硬件解码器初始化失败
     */
    HARDWARE_VIDEO_DECODER_INIT_ERROR("video hardware decoder init error", 51002),

    /**
     * 硬件解码器在解码过程中出现错误
     */
    HARDWARE_VIDEO_DECODER_ERROR("video hardware decoder error", 51003),

    /**
     * 摄像头id不可用
     */
    CAMERA_ID_NOT_AVAILABLE("cameraId not available", 51004),

    /**
     * 无摄像头设备
     */
    NO_CAMERA_DEVICE("no camera device", 51005),

    /**
     * 打开相机失败
     */
    OPEN_CAMERA_FAILED("open camera failed", 51006),

    /**
     * RTC初始化超时
     */
    RTC_INIT_TIMEOUT("rtc init timeout", 51007),

    /**
     * 创建Answer出现错误
     */
    CREATE_ANSWER_FAILURE("create Answer Failed", 51100),

    /**
     * Camera is released
     */
    CAMERA_IS_RELEASED("camera is released", 51200),

    /**
     * 操作被取消
     */
    CANCEL_OPERATOR("cancel operator", 51201),

    /**
     * AudioManager is released
     */
    AUDIO_MANAGER_IS_RELEASED("audioManager is released", 51202),

    /**
     * AudioTrack 初始化失败
     */
    INIT_AUDIOTRACK_FAILED("init audioTrack failed", 51203),

    /**
     * 音频检测时麦克风不可用
     */
    START_PRETEST_HARDWARE_FAILED("start pretest hardware failed", 51204),

    /**
     * 直播播放模块未找到
     */
    PLAYER_MODULE_NOT_FOUND("player module not found", 54001),

    /**
     * 远程 CDN 服务断开
     */
    CDN_ERROR_SERVER_DIED("CDN server died", 54002),

    /**
     * CDN 视频断流
     */
    CDN_INFO_VIDEO_INTERRUPT("media info video interrupt", 54008),

    /**
     * 播放模块初始化失败
     */
    PLAYER_MODULE_INIT_ERROR("player module init error", 54009),
    /**
     * The semicolon closes the constant list; it is required because fields, a constructor and
     * methods follow the constants in the enum body.
     */
    ;

    // 错误提示
    private String reason;
    /**
     * Not final: setValue and the valueOf fallback can change it at run time, and because each
     * constant is a single instance the change is seen everywhere that constant is used.
     */
    private int value; // 错误码

    /**
     * Enum constructors are implicitly private, so the only instances are the constants above;
     * nothing in this class reassigns reason afterwards.
     */
    RTCErrorCode(String reason, int value) {
        this.reason = reason;
        this.value = value;
    }

    /**
     * For UnknownError this is whatever the last unmatched valueOf call or setValue stored, not
     * necessarily -1.
     */
    public int getValue() {
        return value;
    }

    /**
     * Changes the code of this constant for all holders of it; later valueOf lookups match against
     * the new number.
     */
    public void setValue(int value) {
        this.value = value;
    }

    public String getReason() {
        return reason;
    }

    /**
     * 通过Value获取对应的error code，找不到时返回带有该值的 UnknownError
     */
    public static RTCErrorCode valueOf(int value) {
        // values() gives a new array in declaration order on each call, so the search is linear
        // over all constants and the first current match wins; valueOf(50001) returns
        // RongRTCCodeParameterError.
        for (RTCErrorCode errorCode : RTCErrorCode.values()) {
            if (errorCode.value == value) {
                return errorCode;
            }
        }
        // Unmatched input such as 12345 is stored on UnknownError, so getValue then returns 12345
        // and toString prints code 12345 with the unknown-error reason; since UnknownError is
        // declared first, a later lookup of 12345 matches it inside the loop.
        UnknownError.setValue(value);
        return UnknownError;
    }

    /**
     * Overrides Enum.toString, so string conversion shows code and reason instead of the constant
     * name; name() still gives the identifier that the generated valueOf(String) overload matches.
     */
    @Override
    public String toString() {
        return "RTCErrorCode{code: " + value + ", reason: '" + reason + "'}";
    }
}
