package cn.rongcloud.rtc.center;

import cn.rongcloud.rtc.api.RCRTCUser;

/**
 * Room user: a user id and the extra data the server keeps for it.
 */
public abstract class RCUserImpl implements RCRTCUser {
    private final String userId;
    private final String extra;

    public RCUserImpl(String userId, String extra) {
        this.userId = userId;
        this.extra = extra;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return userId;
    }
}
