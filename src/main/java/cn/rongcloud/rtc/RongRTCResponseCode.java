/*
 * Translates one-byte response statuses from the server into the SDK's integer error codes and
 * publishes those codes as constants. A static table is filled once during class initialization,
 * and getResponseCode looks a status up in it, falling back to UnDefined. The constants group by
 * leading digits: 1001 to 1007 sit under Failed (1), 2001 under Timeout (2), and some five-digit
 * codes extend a four-digit one, as 50061 follows 5006 and 60011 to 60018 follow 6001.
 */
package cn.rongcloud.rtc;

import java.util.HashMap;

/**
 * Holds only static members; the table key is a boxed Byte, so a raw status must be boxed to
 * match, which getResponseCode does with Byte.valueOf.
 */
public class RongRTCResponseCode {
    /**
     * 服务端响应状态到 SDK 错误码的映射表.
     */
    private static HashMap<Byte, Integer> responeCode = new HashMap<Byte, Integer>();

    /**
     * 未定义，请查看具体错误信息。
     */
    public static final int UnDefined = -1;

    /**
     * 正常操作
     */
    public static final int OK = 0;

    /**
     * 操作失败。
     */
    public static final int Failed = 1;

    /**
     * 操作失败。
     */
    public static final int Failed_NotAvailable = 1001;

    /**
     * 操作失败。
     */
    public static final int Failed_Error = 1002;

    /**
     * 操作失败。
     */
    public static final int Failed_Busy = 1003;

    /**
     * 操作失败。       //执行失败，不存在需要执行的目标
     */
    public static final int Failed_NotExist = 1004;

    /**
     * 操作失败。       //前一操作正在执行
     */
    public static final int Failed_Trying = 1005;

    /**
     * 操作失败。       //执行失败，未知错误
     */
    public static final int Failed_Unknown = 1006;

    /**
     * 操作失败。       //执行失败，不支持该操作
     */
    public static final int Failed_NotSupport = 1007;

    /**
     * 操作失败。      //操作超时
     */
    public static final int Timeout = 2;

    /**
     * 操作失败。      //心跳超时
     */
    public static final int Timeout_Heartbeat = 2001;

    /**
     * 操作失败。      //网络不可用
     */
    public static final int Connection_NoNetwork = 3001;

    /**
     * 操作。      //连接中断
     */
    public static final int Connection_CMPDisconnected = 3002;

    /**
     * 操作失败。      //媒体连接中断
     */
    public static final int Connection_ICEDisconnected = 3003;

    /**
     * 操作。      //媒体连接建立中
     */
    public static final int Connection_ICEConnecting = 3004;

    /**
     * 操作成功。      //媒体连接成功
     */
    public static final int Connection_ICEConnected = 3005;

    /**
     * 操作失败。      //DNS解析失败
     */
    public static final int Connection_DNSFailed = 3006;

    /**
     * 操作失败。      //Socket连接失败
     */
    public static final int Connection_SocketFailed = 3007;

    /**
     * 操作失败。      //token校验失败
     */
    public static final int Token_ValidataError = 4001;

    /**
     * 操作失败。      //创建offer
     */
    public static final int SDP_OfferError = 5001;

    /**
     * 操作失败。      //创建answer
     */
    public static final int SDP_AnswerError = 5002;

    /**
     * 操作失败。      //房间连接构建工厂类初始化失败
     */
    public static final int Connection_RongRTCConnectionFactory_InitFailed = 5003;

    /**
     * 操作失败。      //发送失败
     */
    public static final int Connection_SEND_FAILED = 5004;

    /**
     * 操作成功。
     */
    public static final int Connection_JoinComplete = 5005;

    /**
     * 操作失败。
     */
    public static final int Connection_JoinFailed = 5006;

    /**
     * 操作失败。
     */
    public static final int FAILED_TO_CONNECT_USING_QUIC = 50061;

    /**
     * 操作失败。
     */
    public static final int Connection_KeepAliveFailed = 5007;

    /**
     * 操作失败。
     */
    public static final int Connection_Socket_InitFailed = 5008;

    /**
     * 操作失败。
     */
    public static final int Connection_InsufficientPermissions = 5009;

    /**
     * 连接中断
     */
    public static final int Connection_Disconnected = 6000;

    /**
     * 摄像头打开失败
     */
    public static final int OpeningCameraFailed = 6001;

    /**
     * 摄像头使用异常
     */
    public static final int CameraAccessError = 60011;

    /**
     * 获取摄像头支持特性异常
     */
    public static final int GetCameraCharacteristicsError = 60012;

    /**
     * 设置 SurfaceTexture 失败
     */
    public static final int NO_SURFACETEXTURE_CREATED = 60013;

    /**
     * 摄像头未在预期时间内启动
     */
    public static final int START_WITHIN_TIMEOUT = 60014;

    /**
     * 无法提交任务
     */
    public static final int NOT_POST_TASK = 60015;

    /**
     * 摄像头无法启动
     */
    public static final int CAMERA_CAN_NOT_BE_STARTED = 60016;

    /**
     * 摄像头关闭超时
     */
    public static final int CAMERA_STOP_TIMEOUT = 60017;

    /**
     * 摄像头占线,无法调用
     */
    public static final int CAMERA_SERVER_DIED = 60018;

    /**
     * 录音机初始化失败
     */
    public static final int AudioRecordInitError = 6002;

    /**
     * 录音机启动失败
     */
    public static final int AudioRecordStartError = 6003;

    /**
     * 录音失败
     */
    public static final int AudioRecordError = 6004;

    /**
     * 获取 Camera 可用分辨率失败
     */
    public static final int GetSupportedPreviewSizesError = 6005;

    static {
        // Eight status bytes are registered, each to a distinct code, and the order of these puts
        // does not affect lookup; putting the same byte twice would keep only the later value,
        // since a HashMap holds one value per key.
        responeCode.put((byte) -128, OK);
        responeCode.put((byte) -126, Failed_Error);
        responeCode.put((byte) -125, Failed_Busy);
        responeCode.put((byte) -127, Failed_NotAvailable);
        responeCode.put((byte) -124, Failed_NotExist);
        responeCode.put((byte) -80, Failed_Trying);
        responeCode.put((byte) -2, Failed_Unknown);
        responeCode.put((byte) -123, Failed_NotSupport);
    }

    /**
     * Returns the mapped SDK code for a status byte, or UnDefined (-1) when the byte has no entry.
     * Example: (byte) -124 finds Failed_NotExist and returns 1004, while (byte) 0 is not
     * registered and returns -1. Only the eight registered codes and -1 can come out of here; the
     * other constants are never produced by this method.
     */
    public static int getResponseCode(byte rep) {
        // 不在映射表中的响应状态返回 UnDefined
        if (responeCode.containsKey(Byte.valueOf(rep))) {
            // The containsKey check before get keeps the result from being null here, which would
            // throw a NullPointerException when the Integer is unboxed to int.
            return responeCode.get(Byte.valueOf(rep));
        } else {
            return UnDefined;
        }
    }
}
