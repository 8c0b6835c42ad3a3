package cn.rongcloud.rtc;

/**
 * Callbacks for managing who holds which role in a room. Methods documented as 广播 are
 * notifications pushed to users in the room, and some reach only the host. Methods documented as
 * 响应 answer this client's own request, where an errorCode of 0 means success. Two answer
 * notifications carry a timestamp string rather than a user id.
 * onNotifyAnswerObserverRequestBecomeNormalUser takes its result as a long, while the other result
 * codes are int.
 */
public interface RongRTCEngineChannelManageEventHandler {

    /**
     * 获取会议邀请地址回调
     *
     * @param url 会议邀请地址
     * @param errCode 操作结果  0：成功   详见错误码
     */
    void onGetInviteURL(String url, int errCode);

    /**
     * 广播：有观察者请求变成普通用户，仅主持人接收。
     *
     * @param userId 请求用户ID
     */
    void onNotifyObserverRequestBecomeNormalUser(String userId);

    /**
     * 广播：有普通用户请求成为主持人，仅主持人接收。
     *
     * @param userId 被申请用户ID
     */
    void onNotifyNormalUserRequestHostAuthority(String userId);

    /**
     * 广播：降级普通用户为观察者，所有用户接收，包括被降级用户。
     *
     * @param host 操作者ID，如果自己主动申请降级就是自己的uid。
     * @param userId 被降级用户ID
     */
    void onNotifyDegradeNormalUserToObserver(String host, String userId);

    /**
     * 广播：离开房间，所有用户接收，包括离开用户。
     *
     * @param userId 离开用户ID
     */
    void onNotifyRemoveUser(String userId);

    /**
     * 广播：提升观察者为普通用户，所有用户接收。
     *
     * @param host 操作者ID
     * @param userId 被提升用户ID
     */
    void onNotifyUpgradeObserverToNormalUser(String host, String userId);

    /**
     * 响应：提升观察者为普通用户回调。
     *
     * @param errorCode 结果，0：成功，其他为失败
     */
    void onUpgradeObserverToNormalUser(int errorCode);

    /**
     * 广播：用户开启或者关闭设备回调
     *
     * @param host 操作者id
     * @param userId 被操作用户ID
     * @param deviceType 设备类型，详见RongRTCDeviceType。
     * @param enable true 开启，false 关闭
     */
    void onNotifyHostControlUserDevice(String host, String userId, RongRTCEngine.RongRTCDeviceType deviceType, boolean enable);

    /**
     * 响应：用户开启或者关闭设备回调
     *
     * @param userId 被操作用户ID
     * @param type 操作的设备类型，详见RongRTCDeviceType。
     * @param errorCode 处理结果，0：成功   其他为失败
     */
    void onHostControlUserDevice(String userId, RongRTCEngine.RongRTCDeviceType type, int errorCode);

    /**
     * 广播：用户对主持人控制设备请求的应答结果
     *
     * @param userId 应答用户ID
     * @param agree 是否接受请求
     * @param type 操作的设备类型
     * @param enable 开启或关闭
     */
    void onNotifyAnswerHostControlUserDevice(String userId, boolean agree, RongRTCEngine.RongRTCDeviceType type, boolean enable);

    /**
     * 响应：将指定用户踢出房间
     *
     * @param errorCode 处理结果，0：成功   其他为失败
     */
    void onRemoveUser(int errorCode);

    /**
     * 响应: 降级普通用户为观察者
     *
     * @param errorCode 处理结果,0为成功
     */
    void onDegradeNormalUserToObserver(int errorCode);

    /**
     * 广播：由观察者向主持人发请求结果通知
     *
     * @param userId 被请求用户ID
     * @param agree 是否接受请求
     */
    void onNotifyAnswerDegradeNormalUserToObserver(String userId, boolean agree);

    /**
     * 广播：被请求用户最终处理结果,观察者升级普通用户，主持人处理结果
     *
     * @param timestamp  时间戳
     * @param agrOrRej   是否允许
     */
    void onNotifyAnswerUpgradeObserverToNormalUser(String timestamp, boolean agrOrRej);

    /**
     * 广播：由观察者向主持人发请求结果通知，主持人处理结果
     *
     * @param timestamp 时间戳
     * @param errorCode 处理结果，0：成功，其他失败
     */
    void onNotifyAnswerObserverRequestBecomeNormalUser(String timestamp, long errorCode);

    /**
     * 响应：普通用户请求主持人权限，结果回调。
     *
     * @param errorcode 处理结果，0：成功  其他则失败。
     */
    void onNormalUserRequestHostAuthority(int errorcode);

    /**
     * 响应：观察者申请成为普通用户，结果回调。
     *
     * @param errorcode 处理结果，0：成功   其他为失败
     */
    void onObserverRequestBecomeNormalUser(int errorcode);

}
