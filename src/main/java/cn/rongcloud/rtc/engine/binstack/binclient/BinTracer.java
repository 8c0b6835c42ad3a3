/*
 * A logging sink of the binstack client with info and warn levels, each optionally taking an extra
 * object.
 */
package cn.rongcloud.rtc.engine.binstack.binclient;

public abstract class BinTracer {
    public abstract void info(String string);

    public abstract void info(String string, Object obj);

    public abstract void warn(String string);

    public abstract void warn(String string, Object e);
}
