/*
 * Tracks the input streams one remote participant has published and builds that state from a
 * server JSON resource array. The tagged audio and video streams sit in one list, and a CDN stream
 * is held apart. parseRemoteUsers turns each JSON entry into a video or audio stream, sets its
 * resource state and appends it through addStream, dropping application-type entries. The add,
 * remove, clear and release methods call the engine's thread check. Readers work on a copy of the
 * list, and tiny/normal switching hands the video stream tagged "RongCloudRTC" to the engine.
 */
package cn.rongcloud.rtc.center;

import android.text.TextUtils;

import cn.rongcloud.rtc.api.RCRTCRemoteUser;
import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.stream.RCRTCCDNInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCResourceState;
import cn.rongcloud.rtc.center.stream.RCInputStreamImpl;
import cn.rongcloud.rtc.center.stream.RCRTCAudioInputStreamImpl;
import cn.rongcloud.rtc.center.stream.RCVideoInputStreamImpl;
import cn.rongcloud.rtc.engine.RTCEngineImpl;
import cn.rongcloud.rtc.utils.FinLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RCRemoteUserImpl extends RCUserImpl implements RCRTCRemoteUser {
    private static final String TAG = "RCRemoteUserImpl";
    /**
     * Every entry is cast to RCInputStreamImpl in removeStream, clearStream and getStream, so only
     * that implementation may be added here.
     */
    private List<RCRTCInputStream> streams = new ArrayList<>();
    /**
     * Kept outside streams, so getStreams, getStream and containsStream never see it;
     * removeCDNStream and clearStream both reset it.
     */
    private RCRTCCDNInputStream mCDNInputStream;

    public RCRemoteUserImpl(String userId, String extra) {
        super(userId, extra);
    }

    /**
     * Add inputStream to user's stream list.
     * A stream without tag marks its user as a 2.0 version user.
     *
     * @param inputStream input stream of user
     * @return boolean value
     */
    public boolean addStream(RCRTCInputStream inputStream) {
        // A null or empty tag records this user id in the engine's version2UserIDs map with an
        // empty value. This happens before the thread check. The list takes duplicates and the
        // method returns true in every case.
        if (TextUtils.isEmpty(inputStream.getTag())) {
            RTCEngineImpl.getInstance().version2UserIDs.put(getUserId(), "");
            FinLog.d(TAG, "2.0 version's user :: " + getUserId());
        }
        RTCEngineImpl.getInstance().checkIsOnEngineThread();
        streams.add(inputStream);
        return true;
    }

    /**
     * Release and remove the first stream matching the stream ID and media type.
     *
     * @param streamId  stream ID
     * @param mediaType {@linkplain RCRTCMediaType}
     */
    public void removeStream(String streamId, RCRTCMediaType mediaType) {
        RTCEngineImpl.getInstance().checkIsOnEngineThread();
        Iterator<RCRTCInputStream> iterator = streams.iterator();
        while (iterator.hasNext()) {
            RCInputStreamImpl stream = (RCInputStreamImpl) iterator.next();
            // Both the ID and the media type must match, so an audio and a video stream sharing an
            // ID are told apart. TextUtils.equals treats two nulls as equal. The break stops at
            // the first hit, so a duplicate entry stays in the list.
            if (TextUtils.equals(streamId, stream.getStreamId()) && mediaType == stream.getMediaType()) {
                // The stream is released before it is dropped from the list; a call with no match
                // does nothing.
                stream.release();
                iterator.remove();
                break;
            }
        }
    }

    public RCRTCCDNInputStream getCDNInputStream() {
        return mCDNInputStream;
    }

    public void setCDNInputStream(RCRTCCDNInputStream mCDNInputmStream) {
        this.mCDNInputStream = mCDNInputmStream;
    }

    /**
     * 移除 CDN 流
     */
    public void removeCDNStream() {
        RTCEngineImpl.getInstance().checkIsOnEngineThread();
        // The null check makes a second call a no-op; the reference is cleared after release.
        if (mCDNInputStream != null) {
            ((RCInputStreamImpl) mCDNInputStream).release();
            mCDNInputStream = null;
        }
    }

    /**
     * Delete all streams of user
     */
    public void clearStream() {
        RTCEngineImpl.getInstance().checkIsOnEngineThread();
        for (RCRTCInputStream stream : streams) {
            ((RCInputStreamImpl) stream).release();
        }
        streams.clear();
        // Also drops the CDN reference, so getCDNInputStream returns null afterwards.
        mCDNInputStream = null;
    }

    @Override
    public boolean containsStream(RCRTCInputStream inputStream) {
        // Checks a fresh copy of the list using the element's equals.
        return getStreams().contains(inputStream);
    }

    @Override
    public void switchToNormalStream(IRCRTCResultCallback callBack) {
        switchStream(false, callBack);
    }

    @Override
    public void switchToTinyStream(IRCRTCResultCallback callBack) {
        switchStream(true, callBack);
    }

    private void switchStream(boolean tiny, IRCRTCResultCallback callBack) {
        // With no video stream under that tag, null is passed on to the engine unchanged.
        RCRTCInputStream stream = getStream("RongCloudRTC",
                RCRTCMediaType.VIDEO);
        RTCEngineImpl.getInstance().switchStream(tiny, stream, callBack);
    }

    @Override
    public List<RCRTCInputStream> getStreams() {
        // Returns a new list on each call, so callers may iterate or modify it without touching
        // this user's state.
        return new ArrayList<>(streams);
    }

    @Override
    public RCRTCInputStream getStream(String tag, RCRTCMediaType mediaType) {
        // Scans in insertion order and returns the first stream whose tag and media type both
        // match, or null if none does.
        List<RCRTCInputStream> streams = getStreams();
        for (RCRTCInputStream stream : streams) {
            if (TextUtils.equals(stream.getTag(), tag)
                    && ((RCInputStreamImpl) stream).getMediaType() == mediaType) {
                return stream;
            }
        }
        return null;
    }

    public void release() {
        RTCEngineImpl.getInstance().checkIsOnEngineThread();
        // Equivalent to clearStream, which repeats the thread check.
        clearStream();
    }

    /**
     * 解析远端用户资源数据
     *
     * @param userId 用户ID
     * @param data   数据信息
     * @return 远端用户
     */
    public static RCRemoteUserImpl parseRemoteUsers(String userId, String data) {
        // The extra is always null here; null or empty data yields a user with no streams.
        RCRemoteUserImpl remoteUser = new RCRemoteUserImpl(userId, null);
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONArray ja = new JSONArray(data);
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jsonObject = (JSONObject) ja.get(i);
                    // msid, mediaType, uri and state are required, and tag is optional with "" as
                    // default. A missing required key throws JSONException, which ends the loop.
                    // Streams added before the bad entry stay on the user.
                    String msid = jsonObject.getString("msid");
                    int mediaType = jsonObject.getInt("mediaType");
                    String mid = jsonObject.getString("uri");
                    String tag = "";
                    if (jsonObject.has("tag")) {
                        tag = jsonObject.getString("tag");
                    }
                    RCRTCResourceState state = RCRTCResourceState.valueOf(
                            jsonObject.getInt("state"));
                    RCInputStreamImpl inputStream = null;
                    RCRTCMediaType type = RCRTCMediaType.getMediaType(mediaType);
                    // Application entries are skipped; any type other than VIDEO and APPLICATION
                    // becomes an audio stream.
                    if (type != RCRTCMediaType.APPLICATION) {
                        if (type == RCRTCMediaType.VIDEO) {
                            inputStream = new RCVideoInputStreamImpl(userId, tag, msid, mid);
                        } else {
                            inputStream = new RCRTCAudioInputStreamImpl(userId, tag, msid, mid);
                        }
                        inputStream.setResourceState(state);
                        // Going through addStream means an empty tag marks the user as 2.0 and the
                        // engine thread check runs during parsing.
                        remoteUser.addStream(inputStream);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return remoteUser;
    }
}
