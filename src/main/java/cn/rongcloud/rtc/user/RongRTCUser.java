/*
 * Base for users in a room: keeps the user id and a data string and leaves release to subclasses.
 */
package cn.rongcloud.rtc.user;

/**
 * 房间内用户
 */
public abstract class RongRTCUser {
    protected String userId;
    protected String data;

    public RongRTCUser(String userId, String data) {
        this.userId = userId;
        this.data = data;
    }

    public String getUserId() {
        return userId;
    }

    public abstract void release();
}
