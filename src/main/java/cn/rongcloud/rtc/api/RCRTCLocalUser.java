/*
 * Publishing and subscribing API of the local user in a room. Publish calls come in single, list
 * and default forms, with live variants that report an RCRTCLiveInfo. Subscribe takes remote input
 * streams; one overload reports the subscribed streams, and another subscribes and unsubscribes in
 * one call.
 */
package cn.rongcloud.rtc.api;

import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCLiveInfo;
import cn.rongcloud.rtc.api.stream.RCRTCOutputStream;

import java.util.List;

/**
 * 本地用户：发布和订阅流
 */
public interface RCRTCLocalUser extends RCRTCUser {

    void publishDefaultStreams(IRCRTCResultCallback callBack);

    void unpublishDefaultStreams(IRCRTCResultCallback callBack);

    void publishStreams(List<? extends RCRTCOutputStream> streams, IRCRTCResultCallback callBack);

    void publishStream(RCRTCOutputStream stream, IRCRTCResultCallback callBack);

    /**
     * Unpublish takes exactly List<RCRTCOutputStream>, while publishStreams accepts a list of any
     * subtype.
     */
    void unpublishStreams(List<RCRTCOutputStream> streams, IRCRTCResultCallback callBack);

    void unpublishStream(RCRTCOutputStream stream, IRCRTCResultCallback callBack);

    void publishDefaultLiveStreams(IRCRTCResultDataCallback<RCRTCLiveInfo> callBack);

    void unpublishDefaultLiveStreams(IRCRTCResultCallback callBack);

    void publishLiveStreams(List<RCRTCOutputStream> streams, IRCRTCResultDataCallback<RCRTCLiveInfo> callBack);

    void unpublishLiveStreams(List<RCRTCOutputStream> streams, IRCRTCResultCallback callBack);

    void subscribeStreams(List<? extends RCRTCInputStream> streams, IRCRTCResultCallback callBack);

    /**
     * An object that implements both callback types fits this overload and the one above, so a
     * caller may need a cast to pick this one.
     */
    void subscribeStreams(List<? extends RCRTCInputStream> streams, IRCRTCResultDataCallback<List<RCRTCInputStream>> callBack);

    void unsubscribeStreams(List<? extends RCRTCInputStream> streams, IRCRTCResultCallback callBack);

    void subAndUnsubscribeStreams(List<? extends RCRTCInputStream> subscribeList, List<? extends RCRTCInputStream> unsubscribeList, IRCRTCResultCallback callBack);

    /**
     * @return 已发布的流
     */
    List<RCRTCOutputStream> getStreams();
}
