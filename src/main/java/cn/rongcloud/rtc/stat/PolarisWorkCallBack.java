package cn.rongcloud.rtc.stat;

/**
 * Called once a queued Polaris work has been sent, on whichever thread finished it.
 */
public interface PolarisWorkCallBack {
    void complete();
}
