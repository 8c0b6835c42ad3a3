/*
 * Plain holder for a stream's uid, tag and flowType; the fields are public, so direct writes and
 * the setters change the same values.
 */
package cn.rongcloud.rtc.stream;

/***
 *
 * 音视频流
 *
 * uid:用户id
 *
 */
public class MediaStreamTypeMode {
    public String tag;
    public String uid;
    public String flowType;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getFlowType() {
        return flowType;
    }

    public void setFlowType(String flowType) {
        this.flowType = flowType;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
