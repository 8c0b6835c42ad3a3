/*
 * Carries the room id, room type and client session id of one negotiation, and receives its
 * outcome. RTCPubSubManager reads the three values to address the media server and, on each
 * finished request, calls one of the two callbacks.
 */
package cn.rongcloud.rtc.webrtc;

import cn.rongcloud.rtc.base.RCRTCRoomType;
import cn.rongcloud.rtc.base.RTCErrorCode;

/**
 * The room a media negotiation belongs to, and where its result goes.
 */
public abstract class MediaCommonParams<T> {
    private final String roomId;
    private final RCRTCRoomType roomType;
    private final String clientSessionId;

    public MediaCommonParams(String roomId, RCRTCRoomType roomType, String clientSessionId) {
        this.roomId = roomId;
        this.roomType = roomType;
        this.clientSessionId = clientSessionId;
    }

    public String getRoomId() {
        return roomId;
    }

    public RCRTCRoomType getRoomType() {
        return roomType;
    }

    public String getClientSessionId() {
        return clientSessionId;
    }

    /**
     * T is what the request yields, for example the publish list together with live info for a
     * publish.
     */
    public abstract void onSuccess(T data);

    public abstract void onFailed(RTCErrorCode errorCode);
}
