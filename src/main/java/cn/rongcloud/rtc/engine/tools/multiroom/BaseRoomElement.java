/*
 * Keeps the main room and the other joined rooms keyed by room id in join order, and sends the
 * full id list to an optional listener after each put or remove. Map access is synchronized on
 * this object, while listener calls and room release run outside the lock.
 */
package cn.rongcloud.rtc.engine.tools.multiroom;

import cn.rongcloud.rtc.api.RCRTCBaseRoom;
import cn.rongcloud.rtc.center.RCOtherRoomImpl;
import cn.rongcloud.rtc.center.RCRoomImpl;
import cn.rongcloud.rtc.engine.tools.IRoomIdChangeListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The joined rooms by room id: the main room and the other rooms.
 */
public class BaseRoomElement {
    private final RCRoomImpl mMainRoom;
    private final IRoomIdChangeListener mListener;
    private final Map<String, RCOtherRoomImpl> mOtherRooms = new LinkedHashMap<>();

    public BaseRoomElement(RCRoomImpl mainRoom, IRoomIdChangeListener listener) {
        this.mMainRoom = mainRoom;
        this.mListener = listener;
    }

    public String getMainRoomId() {
        return mMainRoom.getRoomId();
    }

    public RCRoomImpl getMainRoom() {
        return mMainRoom;
    }

    /**
     * The main room id takes precedence, so an other room stored under the same id is never
     * returned here.
     */
    public synchronized RCRTCBaseRoom get(String roomId) {
        if (mMainRoom.getRoomId().equals(roomId)) {
            return mMainRoom;
        }
        return mOtherRooms.get(roomId);
    }

    public synchronized RCOtherRoomImpl getOtherRoom(String roomId) {
        return mOtherRooms.get(roomId);
    }

    public synchronized List<RCOtherRoomImpl> getOtherRooms() {
        return new ArrayList<>(mOtherRooms.values());
    }

    public void put(RCOtherRoomImpl otherRoom) {
        synchronized (this) {
            mOtherRooms.put(otherRoom.getRoomId(), otherRoom);
        }
        // Called after the lock is released so the listener never runs holding this monitor; it
        // also fires when put replaces a room with the same id.
        notifyRoomIds();
    }

    public RCOtherRoomImpl remove(String roomId) {
        RCOtherRoomImpl room;
        synchronized (this) {
            room = mOtherRooms.remove(roomId);
        }
        // The listener is notified even when no room had that id.
        notifyRoomIds();
        return room;
    }

    /**
     * The room the user is in: the main room first, then the other rooms.
     */
    public synchronized RCRTCBaseRoom getRoomByUserId(String userId) {
        if (mMainRoom.getRemoteUser(userId) != null) {
            return mMainRoom;
        }
        for (RCOtherRoomImpl room : mOtherRooms.values()) {
            if (room.getRemoteUser(userId) != null) {
                return room;
            }
        }
        return null;
    }

    private void notifyRoomIds() {
        if (mListener == null) {
            return;
        }
        List<String> ids = new ArrayList<>();
        // The snapshot lists the main room id first, then the other rooms in insertion order.
        synchronized (this) {
            ids.add(mMainRoom.getRoomId());
            ids.addAll(mOtherRooms.keySet());
        }
        mListener.onNotify(ids.toArray(new String[0]));
    }

    /**
     * Releases a copy of the rooms outside the lock, then clears the map; no id change is
     * reported.
     */
    public void release() {
        for (RCOtherRoomImpl room : getOtherRooms()) {
            room.release();
        }
        synchronized (this) {
            mOtherRooms.clear();
        }
    }
}
