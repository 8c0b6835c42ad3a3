/*
 * Holds the multi-room state for one main room in a single object: the registry of joined rooms,
 * the main room's attributes, and the sent and received invitation records. Callers work with each
 * element directly through its getter.
 */
package cn.rongcloud.rtc.engine.tools;

import cn.rongcloud.rtc.center.RCRoomImpl;
import cn.rongcloud.rtc.engine.tools.multiroom.BaseRoomElement;
import cn.rongcloud.rtc.engine.tools.multiroom.InviteMessageElement;
import cn.rongcloud.rtc.engine.tools.multiroom.InviteNotifyMessageElement;
import cn.rongcloud.rtc.engine.tools.multiroom.RoomAttributesElement;

/**
 * 主房间与跨房间的状态：已加入的房间、PK 信息、发出的邀请与收到的邀请
 */
public class MultiRoomManager {
    private final BaseRoomElement mBaseRoomElement;
    private final RoomAttributesElement mRoomAttributesElement;
    private final InviteMessageElement mInviteMessageElement = new InviteMessageElement();
    private final InviteNotifyMessageElement mInviteNotifyMessageElement = new InviteNotifyMessageElement();

    /**
     * The room registry reports joined-room id changes to the given listener; the attributes
     * element is keyed by the main room's id, read once here.
     */
    public MultiRoomManager(RCRoomImpl mainRoom, IRoomIdChangeListener roomIdChangeListener) {
        mBaseRoomElement = new BaseRoomElement(mainRoom, roomIdChangeListener);
        mRoomAttributesElement = new RoomAttributesElement(mainRoom.getRoomId());
    }

    public BaseRoomElement getBaseRoomElemet() {
        return mBaseRoomElement;
    }

    public RoomAttributesElement getRoomAttributesElement() {
        return mRoomAttributesElement;
    }

    public InviteMessageElement getInviteMessageElement() {
        return mInviteMessageElement;
    }

    public InviteNotifyMessageElement getInviteNotifyMessageElement() {
        return mInviteNotifyMessageElement;
    }

    /**
     * Releases the other rooms and empties every element; the main room itself is not released
     * here.
     */
    public void release() {
        mBaseRoomElement.release();
        mRoomAttributesElement.clear();
        mInviteMessageElement.clear();
        mInviteNotifyMessageElement.clear();
    }
}
