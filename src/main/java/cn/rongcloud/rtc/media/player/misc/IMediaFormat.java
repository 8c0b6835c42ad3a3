/*
 * Read-only media format queried by string keys such as width, height and mime.
 */
package cn.rongcloud.rtc.media.player.misc;

public interface IMediaFormat {

    String KEY_WIDTH = "width";
    String KEY_HEIGHT = "height";
    String KEY_MIME = "mime";

    String getString(String name);

    int getInteger(String name);
}
