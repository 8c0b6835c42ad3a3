/*
 * Picks media servers by asking a detector manager service for detector addresses, pinging them
 * through a DetectorHandler and caching the outcome as JSON in the session store. detectorServer
 * gates each run: it needs a manager address and JWT from DetectorParser. It skips while a run is
 * in progress or while a fresh cache for the same manager exists, and it stops after too many
 * failures. getMediaDetectorServer posts the JWT, stores the server's cache interval, builds the
 * address map and hands it to handler, which saves the results and starts network probing.
 * getDetectorCache and shouldDetector read the same stored data through expired.
 */
package cn.rongcloud.rtc.detector;

import static cn.rongcloud.rtc.detector.DetectorConst.DETECTOR_CACHE_TIME;
import static cn.rongcloud.rtc.detector.DetectorConst.HOST_RTC_DETECTOR_SERVERS;
import static cn.rongcloud.rtc.detector.DetectorConst.KEY_DETECTOR_CACHE_TIME_OUT;
import static cn.rongcloud.rtc.detector.DetectorConst.KEY_DETECTOR_MEDIA_SERVER_DATA;
import static cn.rongcloud.rtc.detector.DetectorConst.MINUTE;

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

    private static final String TAG = "MediaServerDetector";
    DetectorHandler mHandler = null;
    /**
     * Set before the request and cleared in both callbacks; shouldDetector refuses a new run while
     * it is set.
     */
    private AtomicBoolean mDetecting = new AtomicBoolean(false);
    /**
     * Counts only failures with code 1004. Once it reaches mMaxDetectErrorCount (5),
     * detectorServer starts no runs until a success or reset() clears it.
     */
    private AtomicInteger mDetectErrorCount = new AtomicInteger(0);
    private int mMaxDetectErrorCount = 5;

    public MediaServerDetector() {
        if (mHandler == null) {
            mHandler = new PingDetectorHandler();
        }

        // Fetches the manager and JWT eagerly; init later re-reads them only if one is still
        // empty.
        DetectorParser.updateNaviDetector();
    }

    @Override
    public void detectorServer(final Detector.Callback<DetectorResultList> callBack) {
        // Each early return below ends without calling callBack, so a caller gets no answer when
        // detection is skipped.
        DetectorParser.init();
        final String detectorManager = DetectorParser.getDetectorManager();
        final String jwt = DetectorParser.getJwt();

        if (TextUtils.isEmpty(detectorManager) || TextUtils.isEmpty(jwt)) {
            FinLog.d(TAG, "shouldDetector params null");
            return;
        }

        if (!shouldDetector(detectorManager)) {
            FinLog.d(TAG, "detectorManager cache, no needDetector");
            return;
        }

        // Example: five failed runs with code 1004 and no success in between leave the count at 5,
        // so the sixth call returns here.
        if (isErrorCountMax()) {
            FinLog.d(TAG, "detector error times max");
            return;
        }

        Log.e("sss","detectorServer 探测参数，detectorManager:"+detectorManager);

        // The flag is marked before the asynchronous request, and both callbacks below clear it.
        // Only the success path resets the error count.
        setDetecting(true);
        getMediaDetectorServer(jwt, detectorManager, new Detector.Callback<DetectorResultList>() {
            public void onSuccess(DetectorResultList detectorResultList) {
                resetErrorCount();
                setDetecting(false);
                if (callBack != null) {
                    callBack.onSuccess(detectorResultList);
                }
            }

            public void onFailed(int code, String errorInfo) {
                setDetecting(false);
                if (code == 1004) {
                    incrementErrorCount();
                }
                if (callBack != null) {
                    callBack.onFailed(code, errorInfo);
                }
            }

        });
    }

    /**
     * Posts {"jwt": ...} to the manager address plus HOST_RTC_DETECTOR_SERVERS and reports through
     * callBack. A resultCode other than 10000, a missing "detectorAddrs" array, bad JSON (-1) or
     * an HTTP failure go to onFailed. A usable array leads to handler, whose callback carries the
     * ping results.
     */
    public void getMediaDetectorServer(String jwt, String detectorManager, final Detector.Callback<DetectorResultList> callBack) {
        Request.Builder builder = new Request.Builder()
                .url(detectorManager + HOST_RTC_DETECTOR_SERVERS)
                .method("POST");
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("jwt", jwt);
        } catch (JSONException ignored) {
        }
        builder.body(jsonBody.toString());
        Request request = builder.build();
        ReportUtil.libTask(ReportUtil.TAG.DETECTOR_MEDIA_SERVER, "detectorManager", detectorManager);
        HttpClient.getDefault().request(request, new HttpClient.ResultCallback() {
            @Override
            public void onResponse(final String response) {
                Log.e("ssssss","onResponse: "+response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int resultCode = jsonObject.getInt("resultCode");
                    String message = jsonObject.optString("message");
                    if (resultCode != 10000) {
                        ReportUtil.libError(ReportUtil.TAG.DETECTOR_MEDIA_SERVER, "detectorServer|msg", detectorManager, message);
                        if (callBack != null) {
                            callBack.onFailed(resultCode, "resultCode not success,msg:" + message);
                        }
                        return;
                    }

                    ReportUtil.libRes(ReportUtil.TAG.DETECTOR_MEDIA_SERVER, "code", 0);

                    //设置间隔时间
                    int detectTimeOut = jsonObject.optInt("clientDetectMinute");
                    // The interval arrives in minutes and is stored in milliseconds, e.g. 5 gives
                    // 5 * 60000 = 300000. A missing value stores 0, which expired() replaces with
                    // DETECTOR_CACHE_TIME.
                    RongRTCSessionManager.getInstance().put(KEY_DETECTOR_CACHE_TIME_OUT, detectTimeOut * MINUTE);

                    // The map is keyed by detector IP, so a repeated IP keeps only its last
                    // cluster and probe address.
                    HashMap<String, AddressBean> detectorMap = new HashMap<>();

                    JSONArray detectorArray = null;
                    try {
                        detectorArray = jsonObject.getJSONArray("detectorAddrs");
                    } catch (JSONException e) {
                    }

                    if (detectorArray != null) {
                        StringBuilder ntpServerBuilder = new StringBuilder();
                        try {
                            // A JSON error part-way through ends the loop silently; the entries
                            // read so far are still pinged by handler.
                            for (int i = 0; i < detectorArray.length(); i++) {
                                JSONObject detectorObj = detectorArray.getJSONObject(i);
                                String detectorIp = detectorObj.optString("detectorIp");
                                String clusterId = detectorObj.optString("clusterId");
                                String probeAddr = detectorObj.optString("probeAddr");
                                // Entries without an IP or a cluster are not pinged, but their NTP
                                // server is still collected below.
                                if (!TextUtils.isEmpty(detectorIp) && !TextUtils.isEmpty(clusterId)) {
                                    detectorMap.put(detectorIp, new AddressBean(clusterId, probeAddr));
                                }
                                String ntpServer = detectorObj.optString("ntpServer");
                                if (!TextUtils.isEmpty(ntpServer)) {
                                    ntpServerBuilder.append(ntpServer).append(",");
                                }
                            }
                        } catch (JSONException e) {
                        }

                        // Success reaches callBack only through handler; this method never calls
                        // onSuccess itself.
                        handler(detectorManager, detectorMap, callBack);

                        RCRTCRoom rtcRoom = RCRTCEngine.getInstance().getRoom();
                        // Time sync starts only while no room is active. For collected text "a,b,"
                        // the trailing comma is cut, giving "a,b".
                        if (rtcRoom == null && ntpServerBuilder.length() >= 1) {
                            int length = ntpServerBuilder.length();
                            CharSequence ntpServer = ntpServerBuilder.subSequence(0, length - 1);
                            String ntpResult = ntpServer.toString();
                            RTCProbeServiceInterface.timeSyncStart(ntpResult);
                        }
                    } else {
                        // Without a "detectorAddrs" array the run fails, passing on the response's
                        // resultCode and message.
                        ReportUtil.libError(ReportUtil.TAG.DETECTOR_MEDIA_SERVER, "detectorServer|msg", detectorManager, message);
                        if (callBack != null) {
                            callBack.onFailed(resultCode, "detectorArray null,msg:" + message);
                        }
                    }

                } catch (JSONException e) {
                    ReportUtil.libError(ReportUtil.TAG.DETECTOR_MEDIA_SERVER, "detectorServer|code|msg", detectorManager, RTCErrorCode.JsonParseError.getValue(), response);
                    if (callBack != null) {
                        callBack.onFailed(-1, "json error");
                    }
                }
            }

            @Override
            public void onFailure(final int statusCode) {
                // The HTTP status is mapped to an RTCErrorCode only for its reason text; callBack
                // receives the raw status.
                RTCErrorCode code = RTCErrorCode.valueOf(statusCode);
                ReportUtil.libError(ReportUtil.TAG.DETECTOR_MEDIA_SERVER, "detectorServer|code|msg", detectorManager, code.getValue(), code.getReason());
                if (callBack != null) {
                    callBack.onFailed(statusCode, code.getReason());
                }
            }
        });
    }


    /**
     * Pings every address in the map via mHandler. On success it stamps the result with the
     * manager it came from, stores it, and starts network probing at the first result's probeAddr
     * when the list is not empty. A null result is passed to callBack unchanged.
     */
    private void handler(final String detectorHost, HashMap<String, AddressBean> nodeip, final Detector.Callback<DetectorResultList> callBack) {
        mHandler.detector(nodeip, new Detector.Callback<DetectorResultList>() {
            @Override
            public void onSuccess(DetectorResultList data) {
                if (data != null) {
                    // The manager is recorded so that shouldDetector can notice a later change of
                    // manager and detect again.
                    data.setDetectorManager(detectorHost);
                    savePingDetectorServer(data);
                    if (!data.getResultList().isEmpty()) {
                        FwLog.write(-2, 1, "L-mediaPingDetect-R", "optimalMediaInfo", new Gson().toJson(data));
                        // Probing uses only the first entry; the order of the list is set by the
                        // handler.
                        String probeAddr = data.getResultList().get(0).getProbeAddr();
                        RTCProbeServiceInterface.netProbeStart(probeAddr);
                    }
                }
                if (callBack != null) {
                    callBack.onSuccess(data);
                }
            }

            @Override
            public void onFailed(int errorCode, String errorInfo) {
                if (callBack != null) {
                    callBack.onFailed(errorCode, errorInfo);
                }
            }
        });
    }

    //保存探测结果
    private void savePingDetectorServer(DetectorResultList resultList) {
        // An empty result list leaves any earlier cache untouched.
        if (resultList.getResultList().isEmpty()) {
            return;
        }

        // This layout must match what getDetectorResultListCache reads back: detectorManager,
        // pingTime, and a resultList of detectorServer, mediaServer, costTime and probeAddr.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("detectorManager", resultList.getDetectorManager());
            jsonObject.put("pingTime", resultList.getPingTime());
            JSONArray jsonArray = new JSONArray();
            for (DetectorResult result : resultList.getResultList()) {
                JSONObject object = new JSONObject();
                object.put("detectorServer", result.getDetectorServer());
                object.put("mediaServer", result.getMediaServer());
                object.put("costTime", result.getCostTime());
                object.put("probeAddr", result.getProbeAddr());
                jsonArray.put(object);
            }
            jsonObject.put("resultList", jsonArray);
        } catch (JSONException e) {
        }
        ReportUtil.libRes(ReportUtil.TAG.DETECTOR_MEDIA_SERVER, "pingCode|result", 0, jsonObject.toString());
        // A JSON error above still saves the fields added before it; the reader then erases a
        // record that lacks its resultList.
        RongRTCSessionManager.getInstance().putString(KEY_DETECTOR_MEDIA_SERVER_DATA, jsonObject.toString());
    }

    @Override
    public DetectorResultList getDetectorCache() {
        // Returns the cached result only while it is fresh. An expired cache is erased from the
        // store as a side effect, so later reads also find none.
        DetectorResultList resultListCache = getDetectorResultListCache();
        if (resultListCache == null) {
            FinLog.d(TAG, "getDetectorServer cache null");
            return null;
        }

        if (expired(resultListCache.getPingTime())) {
            RongRTCSessionManager.getInstance().putString(KEY_DETECTOR_MEDIA_SERVER_DATA, "");
            FinLog.d(TAG, "getDetectorServer cache last detector expired");
            return null;
        }

        return resultListCache;
    }

    @Override
    public void reset() {
        // Only the error count is cleared; the cache and the detecting flag are left as they are.
        resetErrorCount();
    }

    //获取缓存的探测结果
    private DetectorResultList getDetectorResultListCache() {
        // Rebuilds a DetectorResultList from the stored JSON. A record that fails to parse, or has
        // no manager, no results or a pingTime of 0, is erased and null is returned, so a broken
        // entry is read only once.
        String dataString = RongRTCSessionManager.getInstance().getString(KEY_DETECTOR_MEDIA_SERVER_DATA, "");
        if (TextUtils.isEmpty(dataString)) {
            FinLog.d(TAG, "getDetectorServer last detector null");
            return null;
        }

        DetectorResultList resultList = new DetectorResultList();
        try {
            JSONObject jsonObject = new JSONObject(dataString);
            resultList.setDetectorManager(jsonObject.optString("detectorManager"));
            resultList.setPingTime(jsonObject.optLong("pingTime"));
            JSONArray jsonArray = jsonObject.getJSONArray("resultList");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                resultList.getResultList().add(new DetectorResult(
                        object.optString("detectorServer"),
                        object.optString("mediaServer"),
                        object.optInt("costTime"),
                        object.optString("probeAddr")));
            }

            if (TextUtils.isEmpty(resultList.getDetectorManager()) || resultList.getResultList().isEmpty() || resultList.getPingTime() == 0) {
                FinLog.d(TAG, "getDetectorResultListCache error,cache:" + dataString);
                RongRTCSessionManager.getInstance().putString(KEY_DETECTOR_MEDIA_SERVER_DATA, "");
                return null;
            }

        } catch (JSONException e) {
            RongRTCSessionManager.getInstance().putString(KEY_DETECTOR_MEDIA_SERVER_DATA, "");
            FinLog.d(TAG, "getDetectorResultListCache error,e:" + e);
            return null;
        }

        return resultList;
    }

    //缓存是否过期，是否需要探测
    private boolean shouldDetector(String detectorManager) {
        // A run in progress blocks detection even when the cache is missing or stale, because this
        // check comes first.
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
            RongRTCSessionManager.getInstance().putString(KEY_DETECTOR_MEDIA_SERVER_DATA, "");
            FinLog.d(TAG, "shouldDetector cache expired");
            return true;
        }

        //如果detectorServer变化，重新获取可用列表
        String lastDetectorManager = resultListCache.getDetectorManager();
        // A fresh cache from a different manager address than the one now configured does not
        // count, so detection runs again.
        if (!TextUtils.equals(detectorManager, lastDetectorManager)) {
            FinLog.d(TAG, "shouldDetector new detectorServer ");
            return true;
        }

        return false;
    }

    //缓存是否过期
    private boolean expired(long lastDetectorTime) {
        //间隔时间
        long timeOut = RongRTCSessionManager.getInstance().getLong(KEY_DETECTOR_CACHE_TIME_OUT);
        // A stored interval of 0, which is also what a missing clientDetectMinute saves, falls
        // back to DETECTOR_CACHE_TIME, two hours.
        if (timeOut == 0) {
            timeOut = DETECTOR_CACHE_TIME;
        }
        long nowTime = System.currentTimeMillis();
        // Example: a pingTime of 1,000,000 with an interval of 300,000 ms expires from time
        // 1,300,000 on; the boundary itself already counts as expired.
        if (nowTime - lastDetectorTime >= timeOut) {
            return true;
        }
        return false;
    }

    private void setDetecting(boolean setDetecting) {
        mDetecting.set(setDetecting);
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


    /**
     * The value stored per detector IP in the map handed to the handler: the cluster and probe
     * address the response gave for that IP.
     */
    public static class AddressBean {
        public String clusterId;
        public String probeAddr;

        public AddressBean(String id, String probeAddr) {
            this.clusterId = id;
            this.probeAddr = probeAddr;
        }
    }

}
