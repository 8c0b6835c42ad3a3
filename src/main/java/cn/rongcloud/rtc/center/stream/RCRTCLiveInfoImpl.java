/*
 * Holds a live room's identifiers and URLs plus a list of CDN publish URLs, and turns changes to
 * that list, or a mix layout, into JSON sent to the engine. Adding and removing both go through
 * onSetPubStreamUrl. That method edits the list first, serializes every URL still in it into an
 * RCRTCMixConfig with Gson, and sends the result through onRequestMCUConfig; if the request fails,
 * the edit is undone. setMixConfig sends a caller-built config through the same sender, while
 * enableInnerCDN builds its own JSON and uses a different engine message. The engine messages sent
 * by enableInnerCDN and onRequestMCUConfig target getConfigUrl(). The class is Parcelable, writing
 * and reading its fields in one fixed order.
 */
package cn.rongcloud.rtc.center.stream;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.rongcloud.rtc.api.RCRTCMixConfig;
import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.stream.RCRTCLiveInfo;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.engine.RTCEngineImpl;
import cn.rongcloud.rtc.utils.ReportUtil;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RCRTCLiveInfoImpl implements RCRTCLiveInfo, Parcelable {

    private final static String TAG = "RongRTCLiveInfo";
    private final String roomId;
    private final String liveUrl;
    private final String userId;
    private final String configUrl;

    /**
     * The copy-on-write list lets the config loop and copyPublishStreamUrlArray iterate a stable
     * snapshot while another call edits the list. Adding does not check for duplicates, so the
     * same URL can appear twice.
     */
    private CopyOnWriteArrayList<String> mPubStreamUrls;
    /**
     * Checked before each add: with 5 URLs stored, a sixth add fails with
     * RongRTCCodeCDNCountReachToLimit and leaves the list unchanged.
     */
    private static final int CDN_PUSHURL_LIMIT = 5;

    public RCRTCLiveInfoImpl(String roomId, String liveUrl, String userId, String configUrl) {
        this.roomId = roomId;
        this.liveUrl = liveUrl;
        this.userId = userId;
        this.configUrl = configUrl;
        this.mPubStreamUrls = new CopyOnWriteArrayList<>();
    }

    @Override
    public String getRoomId() {
        return roomId;
    }

    @Override
    public String getLiveUrl() {
        return liveUrl;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    public String getConfigUrl() {
        if (!TextUtils.isEmpty(configUrl)
                && !configUrl.startsWith("http")) {
            return "http://" + configUrl;
        }
        return configUrl;
    }

    public void addPublishStreamUrl(String onlyPubStreamUrl, IRCRTCResultDataCallback<String[]> callBack) {
        // Delegates with isAdd set to true, so the limit check, rollback and reporting all live in
        // onSetPubStreamUrl.
        onSetPubStreamUrl(onlyPubStreamUrl, true , callBack);
    }

    public void enableInnerCDN(final boolean enable, final IRCRTCResultCallback callBack) {
        String json = null;
        try {
            // Builds {"output":{"inCDNModel":...},"version":2}. If JSONObject throws, the
            // parameter error is reported and passed to the callback, and nothing is sent.
            JSONObject obj_output = new JSONObject();
            obj_output.putOpt("inCDNModel", enable ? 1 : 2); // 内置CDN开关; 1:开启 2:关闭
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("output", obj_output);
            jsonObject.putOpt("version",2);
            json = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            ReportUtil.appError(ReportUtil.TAG.ENABLE_INNER_CDN,
                    "code|desc",
                    RTCErrorCode.RongRTCCodeParameterError.getValue(),
                    e.getMessage());
            if (callBack != null) {
                callBack.onFailed(RTCErrorCode.RongRTCCodeParameterError);
            }
            return;
        }
        ReportUtil.appTask(ReportUtil.TAG.ENABLE_INNER_CDN,
                "roomId|json",
                roomId,
                json);
        // A null or empty JSON string also fails with the parameter error before any engine
        // message is sent.
        if (TextUtils.isEmpty(json)) {
            ReportUtil.appError(ReportUtil
                            .TAG.ENABLE_INNER_CDN, "code|desc",
                    RTCErrorCode.RongRTCCodeParameterError.getValue(),
                    RTCErrorCode.RongRTCCodeParameterError.getReason());
            if (callBack != null) {
                callBack.onFailed(RTCErrorCode.RongRTCCodeParameterError);
            }
            return;
        }
        // Sends the config URL, the JSON and the flag; the callback reports under ENABLE_INNER_CDN
        // and forwards the result.
        RTCEngineImpl.getInstance().sendMessage(5035,
                getConfigUrl(),
                json,
                enable,
                new IRCRTCResultCallback() {
                    @Override
                    public void onSuccess() {
                        ReportUtil.appRes(ReportUtil.TAG.ENABLE_INNER_CDN,
                                "roomId",
                                roomId);
                        if (callBack != null) {
                            callBack.onSuccess();
                        }
                    }

                    @Override
                    public void onFailed(RTCErrorCode errorCode) {
                        ReportUtil.appError(ReportUtil.TAG.ENABLE_INNER_CDN,
                                "code|desc",
                                errorCode.getValue(),
                                errorCode.getReason());
                        if (callBack != null) {
                            callBack.onFailed(errorCode);
                        }
                    }
                });
    }

    public void removePublishStreamUrl(String onlyPubStreamUrl, IRCRTCResultDataCallback<String[]> callBack) {
        // Delegates with isAdd set to false; removing a URL that is not in the list succeeds
        // without any engine request.
        onSetPubStreamUrl(onlyPubStreamUrl, false , callBack);
    }

    /**
     * 统一添加/移除 CDN接口
     * */
    private void onSetPubStreamUrl(String onlyPubStreamUrl, boolean isAdd, IRCRTCResultDataCallback<String[]> callBack)
    {
        // Picks the report tag once, so every report from this call is filed under the add tag or
        // the remove tag.
        final ReportUtil.TAG tag = isAdd ? ReportUtil.TAG.ADDPUBLISHSTREAMURL : ReportUtil.TAG.REMOVEPUBLISHSTREAMURL;
        // A null or empty URL fails with the parameter error, and the callback still receives a
        // copy of the current list.
        if (TextUtils.isEmpty(onlyPubStreamUrl)) {
            ReportUtil.appError(tag, 2, "code|desc",
                    RTCErrorCode.RongRTCCodeParameterError.getValue(),"PubStreamUrl is Null");
            if (callBack != null) {
                callBack.onFailed(copyPublishStreamUrlArray(), RTCErrorCode.RongRTCCodeParameterError);
            }
            return;
        }
        final String url = onlyPubStreamUrl;
        ReportUtil.appTask(tag,
                "url",
                url);
        if (isAdd)
        {
            if (this.mPubStreamUrls.size() >= CDN_PUSHURL_LIMIT){
                ReportUtil.appError(tag,
                        RTCErrorCode.RongRTCCodeCDNCountReachToLimit);
                if (callBack != null) {
                    callBack.onFailed(copyPublishStreamUrlArray(), RTCErrorCode.RongRTCCodeCDNCountReachToLimit);
                }
                return;
            }
            // The list is changed before the request is sent, so other calls see the new URL while
            // the request is pending.
            this.mPubStreamUrls.add(url);
        }
        else {
            if (!this.mPubStreamUrls.contains(url)){ // 如果不包含 直接返回成功
                ReportUtil.appRes(tag, "code|desc",0, "removePublishStreamUrl Success");
                if (callBack != null) {
                    callBack.onSuccess(copyPublishStreamUrlArray());
                }
                return;
            }
            // List.remove(Object) drops only the first occurrence, so a URL added twice leaves one
            // copy behind.
            this.mPubStreamUrls.remove(url);
        }

        // The config always carries the whole list after the edit, not the single change. For
        // example, with [a, b] stored, adding c sends [a, b, c], and removing a from [a, b] sends
        // [b].
        ArrayList<RCRTCMixConfig.MediaConfig.CDNPushUrl> cdnPushUrls =
                new ArrayList<>(mPubStreamUrls.size());
        for (String pUrl : this.mPubStreamUrls) {
            cdnPushUrls.add(new RCRTCMixConfig.MediaConfig.CDNPushUrl(pUrl));
        }
        RCRTCMixConfig config = new RCRTCMixConfig(cdnPushUrls);
        final String configJson = new Gson().toJson(config);
        ReportUtil.appStatus(tag,
                "cdnConfig",
                configJson);
        onRequestMCUConfig(tag, configJson, new IRCRTCResultCallback() {
            @Override
            public void onSuccess() {
                ReportUtil.appRes(tag, "code|desc",0, tag.getTag()+" Success");
                if (callBack != null) {
                    callBack.onSuccess(copyPublishStreamUrlArray());
                }
            }

            @Override
            public void onFailed(RTCErrorCode errorCode) {
                // 失败回滚 mPubStreamUrls
                if (isAdd)
                {
                    mPubStreamUrls.remove(url);
                }
                else
                {
                    mPubStreamUrls.add(url);
                }
                ReportUtil.appError(tag, errorCode);
                if (callBack != null) {
                    // Both success and failure hand the callback a fresh array copy, taken after
                    // any rollback.
                    callBack.onFailed(copyPublishStreamUrlArray(), errorCode);
                }
            }
        });
    }

    public String[] copyPublishStreamUrlArray(){
        String[] urls;
        // The array is sized to the current list, but toArray allocates a larger one if the list
        // grew in between, so the result always holds every entry.
        urls = new String[this.mPubStreamUrls.size()];
        return mPubStreamUrls.toArray(urls);
    }

    public void setMixConfig(RCRTCMixConfig mixConfig, final IRCRTCResultCallback callBack) {
        // Only a null mixConfig is rejected here; the config's contents are passed on as Gson
        // serializes them.
        if (mixConfig == null ) {
            ReportUtil.appError(ReportUtil.TAG.SETMIXCONFIG, 2, "code|desc",
                    RTCErrorCode.RongRTCCodeParameterError.getValue(),"mixConfig or rtcRoom or rtcRoom.getSessionId() is Null");
            if (callBack != null) {
                callBack.onFailed(RTCErrorCode.RongRTCCodeParameterError);
            }
            return;
        }
        final String configJson = new Gson().toJson(mixConfig);
        ReportUtil.appTask(ReportUtil.TAG.SETMIXCONFIG,
                "roomId|configUrl|config",
                roomId,
                configUrl,
                configJson);
        // The result is forwarded unchanged; reporting of the outcome is done inside
        // onRequestMCUConfig.
        onRequestMCUConfig(ReportUtil.TAG.SETMIXCONFIG, configJson, new IRCRTCResultCallback() {
            @Override
            public void onSuccess() {
                if (callBack != null) {
                    callBack.onSuccess();
                }
            }

            @Override
            public void onFailed(RTCErrorCode errorCode) {
                if (callBack != null) {
                    callBack.onFailed(errorCode);
                }
            }
        });
    }

    /**
     * Shared sender for both mix layouts and publish-URL lists: it sends the config URL and JSON
     * in one engine message, reports success with the room id under the given tag, and forwards
     * the result.
     */
    private void onRequestMCUConfig(final ReportUtil.TAG tag, String configJson, final IRCRTCResultCallback callBack) {
        RTCEngineImpl.getInstance().sendMessage(5020,
                getConfigUrl(),
                configJson,
                new IRCRTCResultCallback() {
                    @Override
                    public void onSuccess() {
                        ReportUtil.appRes(tag, roomId);
                        if (callBack != null) {
                            callBack.onSuccess();
                        }
                    }

                    @Override
                    public void onFailed(RTCErrorCode errorCode) {
                        ReportUtil.appError(ReportUtil.TAG.SETMIXCONFIG, "code|desc",
                                errorCode.getValue(),
                                errorCode.getReason());
                        if (callBack != null) {
                            callBack.onFailed(errorCode);
                        }
                    }
                });
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor; otherwise fields
        // come back swapped.
        dest.writeString(this.roomId);
        dest.writeString(this.liveUrl);
        dest.writeString(this.userId);
        dest.writeString(this.configUrl);
        dest.writeStringList(this.mPubStreamUrls);
    }

    protected RCRTCLiveInfoImpl(Parcel in) {
        this.roomId = in.readString();
        this.liveUrl = in.readString();
        this.userId = in.readString();
        this.configUrl = in.readString();
        // The list must exist before readStringList fills it; the restored list is not checked
        // against the publish-URL limit.
        this.mPubStreamUrls = new CopyOnWriteArrayList<>();
        in.readStringList(this.mPubStreamUrls);
    }

    /**
     * Android looks up this static CREATOR to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<RCRTCLiveInfoImpl> CREATOR = new Parcelable.Creator<RCRTCLiveInfoImpl>() {
        @Override
        public RCRTCLiveInfoImpl createFromParcel(Parcel source) {
            return new RCRTCLiveInfoImpl(source);
        }

        @Override
        public RCRTCLiveInfoImpl[] newArray(int size) {
            return new RCRTCLiveInfoImpl[size];
        }
    };
}
