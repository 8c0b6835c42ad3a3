/*
 * Indexes PKInfo records by the room on the other side of each pairing. The map is guarded by this
 * instance's lock and keeps insertion order through a LinkedHashMap.
 */
package cn.rongcloud.rtc.engine.tools.multiroom;

import android.text.TextUtils;

import cn.rongcloud.rtc.proxy.message.messagebeans.PKInfo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * PK information of the main room, by the id of the room on the other side.
 */
public class RoomAttributesElement {
    private final String mMainRoomId;
    private final Map<String, PKInfo> mInfos = new LinkedHashMap<>();

    public RoomAttributesElement(String mainRoomId) {
        this.mMainRoomId = mainRoomId;
    }

    public synchronized void put(PKInfo info) {
        if (info == null) {
            return;
        }
        // Whichever side is not the main room becomes the key. With main room A, both inviter A
        // with invitee B and inviter B with invitee A are filed under B. When neither side is A,
        // the inviter's room is used.
        String otherRoomId = TextUtils.equals(info.getInviterRoomId(), mMainRoomId)
                ? info.getInviteeRoomId() : info.getInviterRoomId();
        mInfos.put(otherRoomId, info);
    }

    public synchronized PKInfo remove(String roomId) {
        return mInfos.remove(roomId);
    }

    public synchronized void clear() {
        mInfos.clear();
    }
}
