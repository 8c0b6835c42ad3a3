/*
 * Reads engine settings from the VoIP info held by the IM client and applies engine parameters to
 * the RTC engine singleton. optString parses that info as JSON and reads a key from the first
 * callEngine entry whose engineType is 4. parseEngineParameter parses a JSON string and sets the
 * engine's media-server switch flag.
 */
package cn.rongcloud.rtc.utils;

import android.text.TextUtils;

import cn.rongcloud.rtc.engine.RTCEngineImpl;

import io.rong.imlib.IMLibRTCClient;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NavVoIPCallParser {

  private static final String TAG = "RTCEngineParam";

  /**
   * RTC 引擎参数支持的参数名称
   *
   * <p>目前支持的参数如下：
   *
   * <p>switch_mediaserver: 入会断线是否切换媒体服务器
   */
  public static final String KEY_RTC_ENGINE_PARAM = "rtcEngineParam";

  private NavVoIPCallParser() {}

  /**
   * Returns "" when the info is empty, when no entry matches, or when parsing fails.
   */
  public static String optString(String key) {
    String value = "";
    try {
      String voipInfo = IMLibRTCClient.getInstance().getVoIPInfo();
      FinLog.d(TAG, voipInfo);
      if (TextUtils.isEmpty(voipInfo)) {
        FinLog.e(TAG, "Can't get VoIP info: please check whether is VoIP service available!!");
        return value;
      }
      JSONObject nav = new JSONObject(voipInfo);
      JSONArray callEngineObj = nav.getJSONArray("callEngine");
      for (int i = 0; i < callEngineObj.length(); i++) {
        JSONObject engine = (JSONObject) callEngineObj.get(i);
        // Only the first matching entry is read; if the key is absent there, optString yields "".
        if (engine.getInt("engineType") == 4) {
          value = engine.optString(key);
          FinLog.e(TAG, String.format("key = %s, value = %s", key, value));
          return value;
        }
      }
    } catch (Exception e) {
      FinLog.e(TAG, "parseVoIPInfo error: " + e.getMessage());
    }
    FinLog.e(TAG, String.format("key = %s, value = %s", key, value));

    return value;
  }

  public static void parseEngineParameter(String param) {
    try {
      JSONObject jsonObject = new JSONObject(param);
      // A missing key gives false, but invalid JSON throws first and leaves the engine flag
      // unchanged.
      boolean switchMS = jsonObject.optBoolean("switch_mediaserver", false);
      RTCEngineImpl.getInstance().setSwitchMediaServer(switchMS);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
