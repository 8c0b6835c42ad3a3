/*
 * Keeps one process-wide map of EglBase instances keyed by their toString() text, so all
 * registered contexts can be released together. add, remove and releaseAll each work under the
 * same lock; releaseAll calls release() on every entry, then empties the map.
 */
package cn.rongcloud.rtc.core;

import cn.rongcloud.rtc.utils.FinLog;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EglBaseManager {
    public static ConcurrentHashMap<String, EglBase> eglBaseMap = new ConcurrentHashMap<>();

    private static final Object lock = new Object();

    public static void add(EglBase eglBase) {
        synchronized (lock) {
            eglBaseMap.put(eglBase.toString(), eglBase);
        }
    }

    /**
     * Takes the key string, so callers must pass the same toString() text that add used.
     */
    public static void remove(String className) {
        synchronized (lock) {
            eglBaseMap.remove(className);
        }
    }

    public static void releaseAll() {
        synchronized (lock) {
            if (eglBaseMap.size() != 0) {
                try {
                    Iterator iter = eglBaseMap.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry entry = (Map.Entry) iter.next();
                        EglBase value = (EglBase) entry.getValue();
                        value.release();
                    }
                    // If a release() throws, the loop stops and clear() is skipped, leaving every
                    // entry in the map.
                    eglBaseMap.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                    FinLog.e("EglBaseManager", "" + e.fillInStackTrace());
                }
            }
        }
    }
}
