/*
 * Base class for local outgoing streams. start and stop are empty hooks that streams with a data
 * source override. parseOutputStreams builds plain instances from a server JSON array of
 * resources, one per element, each assigned the local user id.
 */
package cn.rongcloud.rtc.center.stream;

import android.text.TextUtils;

import cn.rongcloud.rtc.api.stream.RCRTCOutputStream;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCResourceState;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地输出流。发布后由连接层为它建立轨道
 */
public class RCOutputStreamImpl extends RCStreamImpl implements RCRTCOutputStream {

    public RCOutputStreamImpl(String tag, RCRTCMediaType type, String streamId) {
        super(tag, type, streamId);
    }

    /**
     * 开始产生数据，默认无操作，由有数据源的子类实现
     */
    public void start() {
    }

    /**
     * 停止产生数据，默认无操作，由有数据源的子类实现
     */
    public void stop() {
    }

    /**
     * 解析服务端记录的本地用户资源，用于取消上次遗留的发布
     *
     * @param userId 本地用户 id
     * @param data   资源数据，JSON 数组
     * @return 解析出的流，数据为空时返回空列表
     */
    public static List<RCOutputStreamImpl> parseOutputStreams(String userId, String data) {
        List<RCOutputStreamImpl> streams = new ArrayList<>();
        if (TextUtils.isEmpty(data)) {
            return streams;
        }
        try {
            JSONArray ja = new JSONArray(data);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jsonObject = ja.getJSONObject(i);
                // tag is optional and defaults to empty. mediaType, msid, uri and state are read
                // with getters that throw JSONException if the key is missing.
                String tag = jsonObject.optString("tag", "");
                RCRTCMediaType type = RCRTCMediaType.getMediaType(jsonObject.getInt("mediaType"));
                RCOutputStreamImpl stream = new RCOutputStreamImpl(tag, type, jsonObject.getString("msid"));
                stream.setUri(jsonObject.getString("uri"));
                stream.setResourceState(RCRTCResourceState.valueOf(jsonObject.getInt("state")));
                stream.setUserId(userId);
                streams.add(stream);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return streams;
    }
}
