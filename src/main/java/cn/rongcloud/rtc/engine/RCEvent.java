/*
 * Defines the integer event codes that the RTC engine's states compare against Message.what to
 * pick a step; UnInitState, for example, handles EVENT_INIT, EVENT_IM_LOGIN and EVENT_IM_SIGN_OUT
 * and reports any other code as unhandled by returning false. Codes are banded by thousands: 1000s
 * for init and IM, 2000s for rooms, 3000s for publishing and stream resources, 4000s for
 * subscribing, 5000s for live and CDN playback, 7000 for messages, 8000s for reconnecting, 9000s
 * for leaving and 10000 for teardown.
 */
package cn.rongcloud.rtc.engine;

/**
 * 事件
 */
public interface RCEvent {

    //初始化上下文相关 event
    int EVENT_INIT = 1000;
  //IM相关 event
    int EVENT_IM_LOGIN = 1010;
    /**
     * UnInitState handles this by clearing its IM-connected flag and blanking the user id and
     * token, so a later EVENT_IM_LOGIN is accepted again.
     */
    int EVENT_IM_SIGN_OUT = 1011;
    int EVENT_IM_CONNECTED = 1012;
    //Room相关id
    int EVENT_JOIN_ROOM = 2000;
    /**
     * Within a band a request code is usually followed by its outcomes, success at +1 and failure
     * at +2, as with 2000, 2001 and 2002 here.
     */
    int EVENT_JOIN_ROOM_SUCCESS = 2001;
    int EVENT_JOIN_ROOM_FAILED = 2002;
    int EVENT_REGISTER_STATUS_REPORT = 2010;
    int EVENT_UNREGISTER_STATUS_REPORT = 2011;
    int EVENT_CONNECTION_ADD_TRACK = 2060;
    int EVENT_CHANGE_AUDIO_BITRATE = 2061;
    int EVENT_CHANGE_CHANGE_AUDIO_CONSTRAINTS = 2062;
    int EVENT_CHANGE_AUDIO_BITRATE_SUCCESS = 2063;
    int EVENT_CHANGE_AUDIO_BITRATE_FAILED = 2064;
    int EVENT_AUDIO_QUALITY_BITRATE = 2065;
    int EVENT_JOIN_OTHER_ROOM = 2070;
    int EVENT_JOIN_OTHER_ROOM_SUCCESS = 2071;
    int EVENT_LEAVE_OTHER_ROOM = 2072;
    int EVENT_REQUEST_JOIN_OTHER_ROOM = 2073;
    int EVENT_CANCEL_REQUEST_JOIN_OTHER_ROOM = 2074;
    int EVENT_RESPONSE_JOIN_OTHER_ROOM = 2075;
    int EVENT_JOIN_OTHER_ROOM_SUCCESS_EXCHANGE_SDP_SUCCESS = 2076;
    int EVENT_JOIN_OTHER_ROOM_SUCCESS_EXCHANGE_SDP_FAILED = 2077;
    int EVENT_OTHER_ROOM_CONNECTED_ERROR = 2078;
    int EVENT_SEND_LEAVE_OTHER_ROOM_MSG = 2079;
    int EVENT_VIEWER_JOIN_ROOM_SUCCESS = 2080;
    int EVENT_VIEWER_JOIN_ROOM_FAILED = 2081;
    int EVENT_PULL_KV = 2086;
    int EVENT_HANDLE_KV = 2087;

    //Publish相关id
    int EVENT_PUBLISH_STREAMS = 3000;
    int EVENT_PUBLISH_STREAMS_SUCCESS = 3001;
    int EVENT_PUBLISH_STREAMS_FAILED = 3002;
    int EVENT_PUBLISH_LIVE_STREAMS = 3010;
    int EVENT_CHANGE_VIDEO_SIZE = 3050;
    int EVENT_CHANGE_VIDEO_SIZE_COMPLETE = 3051;
    int EVENT_UNPUBLISHED_STREAMS = 3080;
    int EVENT_UNPUBLISHED_STREAMS_SUCCESS = 3081;
    int EVENT_UNPUBLISHED_STREAMS_FAILED = 3082;
    int EVENT_SWITCH_STREAM = 3090;
    int EVENT_SWITCH_STREAM_SUCCESS = 3091;
    int EVENT_SWITCH_STREAM_FAILED = 3092;

    /**
     * Modify-resource has only a request and a failure code, 3100 and 3101, with no success code.
     */
    int EVENT_MODIFY_RESOURCE = 3100;
    int EVENT_SEND_MODIFY_RESOURCE_FAILED = 3101;

    int EVENT_FIRST_FRAME_RENDERED = 3301;
    int EVENT_CREATE_EGLFAILED = 3302;

    int EVENT_SET_ATTRIBUTE = 3303;
    int EVENT_DELETE_ATTRIBUTE = 3304;
    int EVENT_GET_ATTRIBUTE = 3305;
    int EVENT_SEND_IMSIGNAL = 3306;
    int EVENT_PUT_INNER_DATA = 3307;

    //Subscribe 相关id
    int EVENT_SUBSCRIBE_STREAMS = 4000;
    int EVENT_SUBSCRIBE_STREAMS_SUCCESS = 4001;
    int EVENT_SUBSCRIBE_STREAMS_FAILED = 4002;
    int EVENT_RESUBSCRIBE_STREAMS_SUCCESS = 4003;
    int EVENT_RESUBSCRIBE_STREAMS_FAILED = 4004;
    int EVENT_UNSUBSCRIBE_STREAMS = 4040;
    int EVENT_UNSUBSCRIBE_STREAMS_SUCCESS = 4041;
    int EVENT_UNSUBSCRIBE_STREAMS_FAILED = 4042;
    //LiveSubscribe related id
    int EVENT_SUBSCRIBE_LIVE_STREAM = 5000;
    int EVENT_SUBSCRIBE_LIVE_STREAM_SUCCESS = 5001;
    int EVENT_SUBSCRIBE_LIVE_STREAM_FAILED = 5002;
    int EVENT_UNSUBSCRIBE_LIVE_STREAM = 5010;
    int EVENT_SET_MCU_CONFIG = 5020;

    int EVENT_SUBSCRIBE_LIVE_URL = 5030;
    int EVENT_SUBSCRIBE_LIVE_URL_SUCCESS = 5031;
    int EVENT_SUBSCRIBE_LIVE_URL_FAILED = 5032;
    int EVENT_SUBSCRIBE_CDN_STREAM_SUCCESS = 5033;
    int EVENT_SUBSCRIBE_CDN_STREAM_FAILED = 5034;
    int EVENT_ENABLE_INNER_CDN = 5035;
    int EVENT_ENABLE_INNER_CDN_FAILED = 5036;

    /**
     * Here the failure code 5037 comes before the success code 5038, so the offset from a request
     * does not tell which outcome a value is.
     */
    int EVENT_BROADCAST_CDN_SERVER_FAILED = 5037;
    int EVENT_BROADCAST_CDN_SERVER_SUCCESS = 5038;

    int EVENT_PLAYER_ERROR_CODE = 5039;
    int EVENT_PLAYER_MUTE = 5040;

    int EVENT_CDN_VIDEO_FIRST_FRAME_RENDERED = 5041;
    int EVENT_CDN_VIDEO_SIZE_CHANGED = 5042;
    int EVENT_CDN_CHANGE_VIDEO_SIZE = 5043;
    int EVENT_CDN_CHANGE_VIDEO_SIZE_SUCCESS=5044;
    int EVENT_CDN_CHANGE_VIDEO_SIZE_FAILED=5045;
    int EVENT_CDN_UN_PUBLISH = 5046;

    int EVENT_GET_CDN_URI_SUCCESS = 5047;//获取地址成功
    int EVENT_CDN_AUDIO_FIRST_FRAME_RENDERED = 5048;
    int EVENT_PLAYER_MUTE_FAILED = 5049;
    int EVENT_PLAYER_MUTE_SUCCESS = 5050;

    int EVENT_ENABLE_INNER_CDN_SUCCESS = 5051;

    int EVENT_REPORT_FIRST_FRAME = 5052;

    int EVENT_LOCAL_CDN_URI_CACHE_INVALIDATION = 5053;
    int EVENT_PLAYER_RECONNECT_SUCCESS = 5054;
    int EVENT_PLAYER_MUTE_GET_RTMP_SUCCESS = 5055;
    int EVENT_PLAYER_CDN_CACHE_NOT_EXISTS = 5056;
    int EVENT_PLAYER_RECONNECT = 5057;

    int EVENT_PLAYER_REPLAY=5058;
    /**
     * Each value must stay distinct, because handlers match these codes as switch labels, and two
     * labels with the same value in one switch do not compile.
     */
    int EVENT_PLAYER_REPLAY_SUCCESS=5059;

    //Message event
    int EVENT_RECEIVED_MESSAGE = 7000;
    //Reconnection event
    int EVENT_RECONNECT = 8000;
    int EVENT_RECONNECT_SUCCESS = 8001;
    int EVENT_RECONNECT_FAILED = 8002;
    /**
     * Rejoin codes start at 8101 rather than 8100, with success at 8102 and failure at 8103.
     */
    int EVENT_REJOIN_ROOM = 8101;
    int EVENT_REJOIN_ROOM_SUCCESS = 8102;
    int EVENT_REJOIN_ROOM_FAILED = 8103;
    //Exit event
    int EVENT_LEAVE_ROOM = 9000;
    int EVENT_EXCEPTIONAL_QUIT_ROOM = 9001;
    //Cancellation event
    int EVENT_UNINIT = 10000;
}
