/*
 * Fixed record of one joined room, holding the room id, device id and join time, all set in the
 * constructor with no setters.
 */
package cn.rongcloud.rtc.base;

/**
 * 当前用户已加入的房间
 */
public class RCRTCJoinedRoomInfo {
    private final String roomId;
    private final String deviceId;
    private final long joinTime;

    public RCRTCJoinedRoomInfo(String roomId, String deviceId, long joinTime) {
        this.roomId = roomId;
        this.deviceId = deviceId;
        this.joinTime = joinTime;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public long getJoinTime() {
        return joinTime;
    }

    @Override
    public String toString() {
        // Quotes both ids and leaves joinTime as a bare number.
        return "RCRTCJoinedRoomInfo{roomId='" + roomId + "', deviceId='" + deviceId + "', joinTime=" + joinTime + '}';
    }
}
