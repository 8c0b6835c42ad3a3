package cn.rongcloud.rtc.proxy.message.messagebeans;

import cn.rongcloud.rtc.core.SessionDescription;

import java.util.List;

/**
 * The media server's answer to a live subscription: its description, the MCU publish list and
 * the live room id.
 */
public class SubscribeLiveDataResult {

    private final SessionDescription remoteDescription;
    private final List<MediaResourceInfo> mcuPublishList;
    private final String roomId;

    public SubscribeLiveDataResult(SessionDescription remoteDescription, List<MediaResourceInfo> mcuPublishList,
                                   String roomId) {
        this.remoteDescription = remoteDescription;
        this.mcuPublishList = mcuPublishList;
        this.roomId = roomId;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    public List<MediaResourceInfo> getMcuPublishList() {
        return mcuPublishList;
    }

    public String getRoomId() {
        return roomId;
    }
}
