/*
 * Carries one R2 report: a subscribe flag, a begin flag and the ids of the tracks the action
 * concerns.
 */
package cn.rongcloud.rtc.stat.bean;

import java.util.List;

public class PolarisWorkR2 extends PolarisWork {

    private final boolean subscribe;
    private final boolean begin;
    private List<String> trackIds;

    public PolarisWorkR2(boolean isSubscribe, boolean isBegin, List<String> trackIds) {
        super("R2");
        this.subscribe = isSubscribe;
        this.begin = isBegin;
        // The caller's list is kept as passed, so later changes the caller makes to it show up
        // here; release only drops this reference.
        this.trackIds = trackIds;
    }

    public boolean isSubscribe() {
        return subscribe;
    }

    public boolean isBegin() {
        return begin;
    }

    public List<String> getTrackIds() {
        return trackIds;
    }

    @Override
    public void release() {
        trackIds = null;
    }
}
