/*
 * A BinTracer whose info and warn overloads all do nothing, so any tracing sent to it is
 * discarded.
 */
package cn.rongcloud.rtc.engine.binstack.binclient;

public class BinEmptyTracer extends BinTracer {
    @Override
    public void info(String string) {
    }

    @Override
    public void info(String string, Object obj) {
    }

    @Override
    public void warn(String string) {
    }

    @Override
    public void warn(String string, Object e) {
    }
}
