// Stand-in for the media engine's Java layer (native WebRTC-based engine): plain Java, no real media.
package cn.rongcloud.rtc.core;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionDescription {
  public enum Type {
    OFFER,
    PRANSWER,
    ANSWER;

    public String canonicalForm() {
      return name().toLowerCase();
    }
  }

  public final Type type;
  public final String description;

  public SessionDescription(Type type, String description) {
    this.type = type;
    this.description = description;
  }

  public String toJsonString() {
    JSONObject json = new JSONObject();
    try {
      json.put("type", type == null ? null : type.canonicalForm());
      json.put("sdp", description);
    } catch (JSONException e) {
      return "";
    }
    return json.toString();
  }
}
