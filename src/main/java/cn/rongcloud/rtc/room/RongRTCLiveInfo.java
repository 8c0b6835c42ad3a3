/*
 * Mutable holder for one live stream's URL, config URL, user id and room id. Every field starts
 * null and changes only through its setter, with no checks on the value.
 */
package cn.rongcloud.rtc.room;

/**
 * 直播信息
 */
public class RongRTCLiveInfo {
    private String liveUrl;
    private String configUrl;
    private String userId;
    private String roomId;

    public String getLiveUrl() {
        return liveUrl;
    }

    public void setLiveUrl(String liveUrl) {
        this.liveUrl = liveUrl;
    }

    public String getConfigUrl() {
        return configUrl;
    }

    public void setConfigUrl(String configUrl) {
        this.configUrl = configUrl;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }
}
