/*
 * Holds the values of one R1 Polaris report: the room id, the user role, the join and creation
 * times and the session id of the successful join, each read back through its own getter.
 */
package cn.rongcloud.rtc.stat.bean;

public class PolarisWorkR1 extends PolarisWork {

    private String roomId;
    private final int userRole;
    private final long joinTime;
    private final long createTime;
    private String joinRoomSuccessSessionId;

    public PolarisWorkR1(String roomId, int userRole, long joinTime, long createTime, String joinRoomSuccessSessionId) {
        super("R1");
        this.roomId = roomId;
        this.userRole = userRole;
        this.joinTime = joinTime;
        this.createTime = createTime;
        this.joinRoomSuccessSessionId = joinRoomSuccessSessionId;
    }

    public String getRoomId() {
        return roomId;
    }

    public int getUserRole() {
        return userRole;
    }

    public long getJoinTime() {
        return joinTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getJoinRoomSuccessSessionId() {
        return joinRoomSuccessSessionId;
    }

    @Override
    public void release() {
        // Only the two strings are cleared; role and times are final primitives, so their getters
        // still answer after release while getRoomId and getJoinRoomSuccessSessionId return null.
        roomId = null;
        joinRoomSuccessSessionId = null;
    }
}
