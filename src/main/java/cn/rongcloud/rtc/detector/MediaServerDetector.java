/*
 * Chooses a media probe address by asking the detector manager service for detector addresses,
 * pinging them through a DetectorHandler, and caching the outcome in the session store.
 * detectorServer gates each run on configuration, an in-flight flag, cache freshness and a failure
 * counter. getMediaDetectorServer then posts the request, and handler() passes the parsed
 * addresses to the ping handler. A successful run stores the results as JSON under
 * detector_media_server_data, starts network probing on the first result's probe address, and may
 * start time sync with the NTP servers from the response.
 */
package cn.rongcloud.rtc.detector;

import android.text.TextUtils;
import android.util.Log;

import cn.rongcloud.rtc.api.RCRTCEngine;
import cn.rongcloud.rtc.api.RCRTCRoom;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.core.RTCProbeServiceInterface;
import cn.rongcloud.rtc.media.http.HttpClient;
import cn.rongcloud.rtc.media.http.Request;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.ReportUtil;
import cn.rongcloud.rtc.engine.binstack.util.RongRTCSessionManager;

import com.google.gson.Gson;

import io.rong.common.fwlog.FwLog;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaServerDetector implements Detector {
    private final static String TAG = "MediaServerDetector";
    /**
     * Package-visible ping handler, set to a PingDetectorHandler in the constructor.
     */
    DetectorHandler mHandler = null;
    /**
     * Raised before the request goes out and cleared when the run's callback reports success or
     * failure, so shouldDetector skips a second run while one is pending.
     */
    private AtomicBoolean mDetecting = new AtomicBoolean(false);

    /**
     * Counts only failures with code 1004. At mMaxDetectErrorCount (5), detectorServer stops
     * starting runs until a success or reset() sets the count back to 0.
     */
    private AtomicInteger mDetectErrorCount = new AtomicInteger(0);
    private int mMaxDetectErrorCount = 5;

    private void setDetecting(boolean setDetecting) {
        this.mDetecting.set(setDetecting);
    }

    public MediaServerDetector() {
        if (mHandler == null) {
            mHandler = new PingDetectorHandler();
        }
        // Loads the detector manager and JWT from navigation up front. detectorServer retries
        // through DetectorParser.init if they are still empty.
        DetectorParser.updateNaviDetector();
    }

    private boolean isDetecting() {
        return mDetecting.get();
    }

    private boolean isErrorCountMax() {
        return mDetectErrorCount.get() >= mMaxDetectErrorCount;
    }

    private void resetErrorCount() {
        mDetectErrorCount.set(0);
    }

    private void incrementErrorCount() {
        mDetectErrorCount.incrementAndGet();
    }

    @Override
    public void detectorServer(final Callback<DetectorResultList> callBack) {
        DetectorParser.init();
        final String detectorManager = DetectorParser.getDetectorManager();
        final String jwt = DetectorParser.getJwt();
        // This early return, and each one below, ends without invoking callBack.
        if (TextUtils.isEmpty(detectorManager) || TextUtils.isEmpty(jwt)) {
            FinLog.d(TAG, "shouldDetector params null");
            return;
        }

        if (!shouldDetector(detectorManager)) {
            FinLog.d(TAG, "detectorManager cache, no needDetector");
            return;
        }

        // For example, after five 1004 failures the count is 5 >= 5 and no request is sent.
        if (isErrorCountMax()) {
            FinLog.d(TAG, "detector error times max");
            return;
        }

        Log.e("sss", "detectorServer 探测参数，detectorManager:" + detectorManager);

        // Raised only after all checks pass, so a skipped call never leaves the flag set.
        setDetecting(true);
        getMediaDetectorServer(jwt, detectorManager, new Callback<DetectorResultList>() {
            @Override
            public void onSuccess(DetectorResultList detectorResultList) {
                resetErrorCount();
                setDetecting(false);
                if (callBack != null) {
                    callBack.onSuccess(detectorResultList);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                setDetecting(false);
                // Other failure codes, such as the JSON parse error -1, do not count toward the
                // limit.
                if (code == 1004) {
                    incrementErrorCount();
                }
                if (callBack != null) {
                    callBack.onFailed(code, msg);
                }
            }
        });
    }

    public void getMediaDetectorServer(final String jwt, final String detectorManager, final Callback<DetectorResultList> callBack) {
        // The request body is {"jwt": ..., "ipType": n}, posted to the manager URL plus
        // /rtc/detector/servers.
        Request.Builder data = new Request.Builder().url(detectorManager + "/rtc/detector/servers").method("POST");
        JSONObject obj = new JSONObject();
        try {
            obj.put("jwt", jwt);
            obj.put("ipType",DetectorParser.getIpType());
        } catch (JSONException e) {
        }
        data.body(obj.toString());
        Request request = data.build();

        ReportUtil.libTask(ReportUtil.TAG.DETECTOR_MEDIA_SERVER,"detectorManager",detectorManager);
        HttpClient.getDefault().request(request, new HttpClient.ResultCallback() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "onResponse: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    final int resultCode = jsonObject.getInt("resultCode");
                    final String msg = jsonObject.optString("message");
                    // Only resultCode 10000 counts as success. Any other value is passed on with
                    // the server message as onFailed(resultCode, ...).
                    if (resultCode == 10000) {
                        ReportUtil.libRes(ReportUtil.TAG.DETECTOR_MEDIA_SERVER,"code",0);
                        int detectTimeOut = jsonObject.optInt("clientDetectMinute");
                        // Stored in milliseconds for expired(): a clientDetectMinute of 30 gives
                        // 30 * 60 * 1000 = 1,800,000. A missing field stores 0, which expired()
                        // treats as the two-hour default.
                        RongRTCSessionManager.getInstance().put("detector_cache_time_out", detectTimeOut * 60 * 1000L);
                        HashMap<String, AddressBean> detectorMap = new HashMap<>();
                        JSONArray detectorArray = null;
                        try {
                            // A missing detectorAddrs array leaves detectorArray null, which is
                            // reported through onFailed with the success resultCode 10000.
                            detectorArray = jsonObject.getJSONArray("detectorAddrs");
                        } catch (JSONException e) {
                        }

                        if (detectorArray != null) {
                            StringBuilder ntpServerBuilder = new StringBuilder();
                            try {
                                for (int i = 0; i < detectorArray.length(); i++) {
                                    JSONObject detectorObj = detectorArray.getJSONObject(i);
                                    AddressBean addressBean = new AddressBean();
                                    // Addresses are keyed by clusterId, so a later entry with the
                                    // same cluster replaces the earlier one, as do two entries
                                    // without one (both keyed ""). Only entries with a complete
                                    // IPv4 or IPv6 pair are kept.
                                    String clusterId = detectorObj.optString("clusterId");
                                    addressBean.detectorIp = detectorObj.optString("detectorIp");
                                    addressBean.probeAddr = detectorObj.optString("probeAddr");
                                    addressBean.detectorIpV6 = detectorObj.optString("detectorIpV6");
                                    addressBean.probeAddrV6 = detectorObj.optString("probeAddrV6");
                                    if (addressBean.isValid()) {
                                        detectorMap.put(clusterId, addressBean);
                                    }
                                    // 收集 ntpServer 与 ntpServerV6 地址，以逗号分隔
                                    String ntpServer = detectorObj.optString("ntpServer");
                                    if (!TextUtils.isEmpty(ntpServer)) {
                                        ntpServerBuilder.append(ntpServer).append(",");
                                    }
                                    String ntpServerV6 = detectorObj.optString("ntpServerV6");
                                    if (!TextUtils.isEmpty(ntpServerV6)) {
                                        ntpServerBuilder.append(ntpServerV6).append(",");
                                    }
                                }
                            } catch (JSONException e) {
                            }
                            // The ping run starts even when the map is empty, and its callback,
                            // not this method, reports the outcome.
                            handler(detectorManager, detectorMap, callBack);
                            RCRTCRoom room = RCRTCEngine.getInstance().getRoom();
                            // Time sync starts only when no room exists. The trailing comma is
                            // dropped, so "a,b," becomes "a,b" before it is cached and passed on.
                            if (room == null && ntpServerBuilder.length() >= 1) {
                                int len = ntpServerBuilder.length();
                                String ntpResult = ntpServerBuilder.subSequence(0, len - 1).toString();
                                RongRTCSessionManager.getInstance().putString("detector_cache_ntp", ntpResult);
                                RTCProbeServiceInterface.timeSyncStart(ntpResult);
                            }
                        } else {
                            ReportUtil.libError(ReportUtil.TAG.DETECTOR_MEDIA_SERVER,"detectorServer|msg",detectorManager,msg);
                            if (callBack != null) {
                                callBack.onFailed(resultCode, "detectorArray null,msg:" + msg);
                            }
                        }
                    } else {
                        ReportUtil.libError(ReportUtil.TAG.DETECTOR_MEDIA_SERVER,"detectorServer|msg",detectorManager,msg);
                        if (callBack != null) {
                            callBack.onFailed(resultCode, "resultCode not success,msg:" + msg);
                        }
                    }
                } catch (JSONException e) {
                    // An unparsable response or a missing resultCode lands here and fails with
                    // code -1.
                    ReportUtil.libError(ReportUtil.TAG.DETECTOR_MEDIA_SERVER,"detectorServer|code|msg",detectorManager,RTCErrorCode.JsonParseError.getValue(),response);
                    if (callBack != null) {
                        callBack.onFailed(-1, "json error");
                    }
                }
            }

            @Override
            public void onFailure(int code) {
                // Transport failures are mapped to an RTCErrorCode for reporting, while the raw
                // code goes to the caller.
                RTCErrorCode errorCode = RTCErrorCode.valueOf(code);
                ReportUtil.libError(ReportUtil.TAG.DETECTOR_MEDIA_SERVER,"detectorServer|code|msg",detectorManager,errorCode.getValue(),errorCode.getReason());
                if (callBack != null) {
                    callBack.onFailed(code, errorCode.getReason());
                }
            }
        });
    }

    private void handler(final String detectorHost, HashMap<String, AddressBean> detectorMap, final Callback<DetectorResultList> callBack) {
        mHandler.detector(detectorMap, new Callback<DetectorResultList>() {
            @Override
            public void onSuccess(DetectorResultList data) {
                // A null result skips caching and probing but is still forwarded to
                // callBack.onSuccess.
                if (data != null) {
                    data.setDetectorManager(detectorHost);
                    MediaServerDetector.this.savePingDetectorServer(data);
                    if (!data.getResultList().isEmpty()) {
                        FwLog.write(-2, 1, "L-mediaPingDetect-R", "optimalMediaInfo", new Object[]{new Gson().toJson(data)});
                        // The first entry is taken as the chosen media server: its probe address
                        // is cached and network probing starts on it.
                        DetectorResult detectorResult = data.getResultList().get(0);
                        RongRTCSessionManager.getInstance().putString("detector_cache_media", detectorResult.getProbeAddr());
                        RTCProbeServiceInterface.netProbeStart(detectorResult.getProbeAddr());
                    }
                }
                if (callBack != null) {
                    callBack.onSuccess(data);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                if (callBack != null) {
                    callBack.onFailed(code, msg);
                }
            }
        });
    }

    private void savePingDetectorServer(DetectorResultList data) {
        // An empty result list is not cached, so any earlier cache stays in place.
        if (data.getResultList().isEmpty()) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("detectorManager", data.getDetectorManager());
            jsonObject.put("pingTime", data.getPingTime());
            JSONArray jsonArray = new JSONArray();
            for (DetectorResult result : data.getResultList()) {
                JSONObject resultObject = new JSONObject();
                resultObject.put("detectorServer", result.getDetectorServer());
                resultObject.put("mediaServer", result.getMediaServer());
                resultObject.put("costTime", result.getCostTime());
                resultObject.put("probeAddr", result.getProbeAddr());
                jsonArray.put(resultObject);
            }
            jsonObject.put("resultList", jsonArray);
        } catch (JSONException e) {
        }
        ReportUtil.libRes(ReportUtil.TAG.DETECTOR_MEDIA_SERVER,"pingCode|result",0,jsonObject.toString());
        // Uses the same JSON shape that getDetectorResultListCache parses back.
        RongRTCSessionManager.getInstance().putString("detector_media_server_data", jsonObject.toString());
    }

    /**
     * 获取上次探测结果，可能为null
     *
     * @return cache
     */
    @Override
    public DetectorResultList getDetectorCache() {
        DetectorResultList resultListCache = getDetectorResultListCache();
        if (resultListCache == null) {
            FinLog.d(TAG, "getDetectorServer cache null");
            return null;
        }
        // An expired cache is also cleared from the store, so the next read finds nothing.
        if (expired(resultListCache.getPingTime())) {
            RongRTCSessionManager.getInstance().putString("detector_media_server_data", "");
            FinLog.d(TAG, "getDetectorServer cache last detector expired");
            return null;
        }
        return resultListCache;
    }

    @Override
    public void reset() {
        // Only the failure counter is cleared; the cached results and the in-flight flag are
        // untouched.
        resetErrorCount();
    }

    private DetectorResultList getDetectorResultListCache() {
        // An empty string marks "no cache", and every invalidation in this class writes "" rather
        // than removing the key.
        String cache = RongRTCSessionManager.getInstance().getString("detector_media_server_data", "");
        if (TextUtils.isEmpty(cache)) {
            FinLog.d(TAG, "getDetectorServer last detector null");
            return null;
        }
        DetectorResultList resultList = new DetectorResultList();
        try {
            JSONObject jsonObject = new JSONObject(cache);
            resultList.setDetectorManager(jsonObject.optString("detectorManager"));
            resultList.setPingTime(jsonObject.optLong("pingTime"));
            JSONArray resultArray = jsonObject.getJSONArray("resultList");
            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject resultObject = resultArray.getJSONObject(i);
                resultList.getResultList().add(new DetectorResult(resultObject.optString("detectorServer"),
                        resultObject.optString("mediaServer"), resultObject.optInt("costTime"), resultObject.optString("probeAddr")));
            }
            // A cache counts only with a non-empty manager, at least one result and a non-zero
            // ping time. Anything else, or unparsable JSON, is erased from the store.
            if (!TextUtils.isEmpty(resultList.getDetectorManager()) && !resultList.getResultList().isEmpty() && resultList.getPingTime() != 0) {
                return resultList;
            } else {
                FinLog.d(TAG, "getDetectorResultListCache error,cache:" + cache);
                RongRTCSessionManager.getInstance().putString("detector_media_server_data", "");
                return null;
            }
        } catch (JSONException e) {
            RongRTCSessionManager.getInstance().putString("detector_media_server_data", "");
            FinLog.d(TAG, "getDetectorResultListCache error,e:" + e);
            return null;
        }
    }

    /**
     * Decides whether a new run is needed. The answer is no while a run is in flight. It is yes
     * when there is no usable cache, when the cache has expired (which also erases it), or when it
     * came from a different detector manager URL.
     */
    private boolean shouldDetector(String detectorManager) {
        if (isDetecting()) {
            FinLog.d(TAG, "shouldDetector isDetecting");
            return false;
        }
        DetectorResultList resultListCache = getDetectorResultListCache();
        if (resultListCache == null) {
            FinLog.d(TAG, "shouldDetector cache null");
            return true;
        }

        if (expired(resultListCache.getPingTime())) {
            RongRTCSessionManager.getInstance().putString("detector_media_server_data", "");
            FinLog.d(TAG, "shouldDetector cache expired");
            return true;
        }
        if (!TextUtils.equals(detectorManager, resultListCache.getDetectorManager())) {
            FinLog.d(TAG, "shouldDetector new detectorServer ");
            return true;
        }
        return false;
    }

    private boolean expired(long pingTime) {
        // The timeout comes from the server's clientDetectMinute, and 0 falls back to 2 * 60 * 60
        // * 1000 = 7,200,000 ms. With a pingTime 1,000 ms before now and a 30-minute timeout, the
        // cache is still fresh.
        long timeout = RongRTCSessionManager.getInstance().getLong("detector_cache_time_out");
        if (timeout == 0) {
            timeout = 2 * 60 * 60 * 1000L;
        }
        return (System.currentTimeMillis() - pingTime) >= timeout;
    }


    /**
     * Detector and probe addresses for one cluster in IPv4 and IPv6 form. An entry is usable when
     * at least one family has both its detector IP and its probe address non-empty.
     */
    public static class AddressBean {
        public String detectorIp;
        public String probeAddr;

        public String detectorIpV6;
        public String probeAddrV6;

        public boolean isValid() {
            return ipv4Valid() || ipv6Valid();
        }

        public boolean ipv4Valid() {
            return !TextUtils.isEmpty(probeAddr) && !TextUtils.isEmpty(detectorIp);
        }

        public boolean ipv6Valid() {
            return !TextUtils.isEmpty(probeAddrV6) && !TextUtils.isEmpty(detectorIpV6);
        }
    }
}
