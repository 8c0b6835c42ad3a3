package cn.rongcloud.rtc.proxy.message.messagebeans;

import cn.rongcloud.rtc.core.SessionDescription;

import java.util.List;

import org.json.JSONObject;

/**
 * The media server's answer to an SDP exchange: its description, what the user now publishes,
 * the live URLs object and the MCU publish list.
 */
public class ExchangeSDPDataResult {

    private final SessionDescription remoteDescription;
    private final List<MediaResourceInfo> publishList;
    private final JSONObject liveUrls;
    private final List<MediaResourceInfo> mcuPublishList;

    public ExchangeSDPDataResult(SessionDescription remoteDescription, List<MediaResourceInfo> publishList,
                                 JSONObject liveUrls, List<MediaResourceInfo> mcuPublishList) {
        this.remoteDescription = remoteDescription;
        this.publishList = publishList;
        this.liveUrls = liveUrls;
        this.mcuPublishList = mcuPublishList;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    public List<MediaResourceInfo> getPublishList() {
        return publishList;
    }

    public JSONObject getLiveUrls() {
        return liveUrls;
    }

    public List<MediaResourceInfo> getMcuPublishList() {
        return mcuPublishList;
    }
}
