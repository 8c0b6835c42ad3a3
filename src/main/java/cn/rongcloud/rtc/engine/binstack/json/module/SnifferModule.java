package cn.rongcloud.rtc.engine.binstack.json.module;

/**
 * One probed host and the delay of each ping to it in ms; -1 marks a ping with no reply.
 */
public class SnifferModule {
    public String HostAddr;
    public float[] ArrayDelay;
}
