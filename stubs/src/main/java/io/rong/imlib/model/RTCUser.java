// Stand-in for the IM library's RTC room member: a user id and the user's data.
package io.rong.imlib.model;

import java.util.Map;

public class RTCUser {
    private String uid;
    private Map<String, String> data;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public Map<String, String> getData() {
        return data;
    }

    public void setData(Map<String, String> data) {
        this.data = data;
    }
}
