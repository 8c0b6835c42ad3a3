/*
 * Converts between JSON text and stream or sniffer objects using org.json. The two serializers
 * turn a list into a JSON array string with one object per element, writing "" wherever an element
 * or field is null or empty, so every object carries every key. The parser reads a JSON array of
 * objects into SnifferNotifyModule instances, storing each numeric field as a string. Each method
 * catches every exception and logs it: the serializers then return "", while the parser returns
 * whatever modules it completed before the failure.
 */
package cn.rongcloud.rtc.engine.binstack.json.parser;

import android.text.TextUtils;

import cn.rongcloud.rtc.engine.binstack.json.module.SnifferModule;
import cn.rongcloud.rtc.engine.binstack.json.module.SnifferNotifyModule;
import cn.rongcloud.rtc.engine.binstack.util.FinLog;
import cn.rongcloud.rtc.engine.context.RongRTCContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonManager {

    private static final String TAG = "JsonManager";

    //--------------- Outgoing json keys --------------
    private static final String ARRAYDELAY = "ArrayDelay";
    private static final String HOSTADDR = "HostAddr";
    private static final String FLOWTYPE = "flowType";
    private static final String UID = "uid";

    //-------------- Incoming json keys ---------------
    private static final String IP = "IP";
    private static final String PORT = "Port";
    private static final String INTERVAL = "Interval";
    private static final String COUNT = "Count";
    private static final String PAYLOADSIZE = "PayloadSize";
    private static final String PROTOCAL = "Protocal";


    /**
     * A null list returns "" and an empty list returns "[]". A list holding one element with
     * flowType "1" and uid "a" yields [{"flowType":"1","uid":"a"}].
     */
    public static String mediaStreamTypeModeArrayToJson(ArrayList<cn.rongcloud.rtc.stream.MediaStreamTypeMode> mediaStreamTypes) {
        String jsonStr = "";
        if (mediaStreamTypes == null) {
            FinLog.i(TAG, "Error ： mediaStreamTypes = null!");
            return jsonStr;
        }
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject tmpObj = null;
            int count = mediaStreamTypes.size();
            for (int i = 0; i < count; i++) {
                tmpObj = new JSONObject();
                // A null element or an empty flowType writes "" rather than skipping the key, so
                // consumers can rely on both keys being present.
                tmpObj.put(FLOWTYPE, mediaStreamTypes.get(i) != null && !TextUtils.isEmpty(mediaStreamTypes.get(i).flowType) ? mediaStreamTypes.get(i).flowType : "");
                tmpObj.put(UID, mediaStreamTypes.get(i) != null && !TextUtils.isEmpty(mediaStreamTypes.get(i).uid) ? mediaStreamTypes.get(i).uid : "");
                jsonArray.put(tmpObj);
                tmpObj = null;
            }
            // The string is assigned only after the loop completes, so an exception inside the
            // loop leaves the result as "".
            jsonStr = jsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
            FinLog.i(TAG, "Error ：" + e.getMessage());
        }
        return jsonStr;
    }


    /**
     * Each element becomes {"ArrayDelay":[...],"HostAddr":"..."}. A null list returns "" and an
     * empty list returns "[]".
     */
    public static String snifferModuleListToJson(List<SnifferModule> snifferModuleList) {
        String jsonStr = "";
        if (snifferModuleList == null) {
            FinLog.i(TAG, "Error ： snifferModuleList = null!");
            return jsonStr;
        }
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject tmpObj = null;
            int count = snifferModuleList.size();
            for (int i = 0; i < count; i++) {
                tmpObj = new JSONObject();
                JSONArray delayArray = new JSONArray();
                // A null element or a null delay array takes this empty branch, leaving delayArray
                // empty, so the output still carries "ArrayDelay":[].
                if (snifferModuleList.get(i) == null || snifferModuleList.get(i).ArrayDelay == null) {
                }
                else{
                    float[] arrayDelay = snifferModuleList.get(i).ArrayDelay;
                    int arrayDelayLength = arrayDelay.length;
                    for(int j=0;j<arrayDelayLength;j++){
                        // Each float is widened to double. JSONArray rejects NaN or infinite
                        // values with an exception, which aborts the whole conversion and makes
                        // the method return "".
                        delayArray.put(arrayDelay[j]);
                    }
                }

                tmpObj.put(ARRAYDELAY, delayArray);
                tmpObj.put(HOSTADDR, snifferModuleList.get(i) != null && !TextUtils.isEmpty(snifferModuleList.get(i).HostAddr) ? snifferModuleList.get(i).HostAddr : "");
                jsonArray.put(tmpObj);
                tmpObj = null;
            }
            jsonStr = jsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
            FinLog.i(TAG, "snifferModuleListToJson Error ：" + e.getMessage());
        }
        return jsonStr;
    }

    /**
     * Input that parses to anything other than a JSON array, such as an object, returns an empty
     * list. A non-object element makes getJSONObject throw, which ends the loop but keeps the
     * modules already added.
     */
    public static List<SnifferNotifyModule> jsonToSnifferNotifyModuleList(String jsonStr) {
        List<SnifferNotifyModule> snifferNotifyModules = new ArrayList<>();
        try {
            Object object = new JSONTokener(jsonStr).nextValue();
            if (object instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) object;
                if (null != jsonArray) {
                    // One buffer is reused for every field of every element, so it is cleared
                    // before each field is built.
                    StringBuffer stringBuffer = new StringBuffer();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        SnifferNotifyModule snifferNotifyModule = new SnifferNotifyModule();
                        String ip = "";
                        if (obj.has(IP)) {
                            // A missing IP leaves "", so the setter is never given null.
                            ip = obj.getString(IP);
                        }
                        snifferNotifyModule.setIP(ip);
                        stringBuffer.setLength(0);
                        if (obj.has(PORT)) {
                            // If the key is absent the buffer stays empty and the setter receives
                            // "". A Port of 8080 becomes "8080". A value that getInt cannot
                            // convert throws and stops parsing at this element.
                            stringBuffer.append(obj.getInt(PORT));
                        }
                        snifferNotifyModule.setPort(stringBuffer.toString());
                        stringBuffer.setLength(0);
                        if (obj.has(INTERVAL)) {
                            stringBuffer.append(obj.getInt(INTERVAL));
                        }
                        snifferNotifyModule.setInterval(stringBuffer.toString());
                        stringBuffer.setLength(0);
                        if (obj.has(COUNT)) {
                            stringBuffer.append(obj.getInt(COUNT));
                        }
                        snifferNotifyModule.setCount(stringBuffer.toString());
                        stringBuffer.setLength(0);
                        if (obj.has(PAYLOADSIZE)) {
                            stringBuffer.append(obj.getInt(PAYLOADSIZE));
                        }
                        snifferNotifyModule.setPayloadSize(stringBuffer.toString());
                        stringBuffer.setLength(0);
                        if (obj.has(PROTOCAL)) {
                            // Protocal is read with getInt like the other numeric fields, so it is
                            // stored as a decimal string.
                            stringBuffer.append(obj.getInt(PROTOCAL));
                        }
                        snifferNotifyModule.setProtocal(stringBuffer.toString());
                        snifferNotifyModules.add(snifferNotifyModule);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FinLog.i(TAG, "jsonToSnifferNotifyModuleList Error ：" + e.getMessage());
        }
        return snifferNotifyModules;
    }


}
