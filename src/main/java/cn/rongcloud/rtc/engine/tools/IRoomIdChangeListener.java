package cn.rongcloud.rtc.engine.tools;

/**
 * Told the ids of all joined rooms (main room first) whenever that set changes.
 */
public interface IRoomIdChangeListener {
    void onNotify(String[] roomIds);
}
