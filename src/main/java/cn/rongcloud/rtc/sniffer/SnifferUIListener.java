/*
 * Callback base for probe results: the package-private onSuccess and onFailed hop onto the UI
 * handler from CenterManager, so subclasses receive onUISuccess and onUIFailed on that handler's
 * thread.
 */
package cn.rongcloud.rtc.sniffer;

import cn.rongcloud.rtc.CenterManager;

/**
 * 探测监听
 */
public abstract class SnifferUIListener {

    /**
     * 探测成功
     */
    public abstract void onUISuccess(SnifferInfo info);

    /**
     * 探测失败
     */
    public abstract void onUIFailed();


    /**
     * The info is final so that the posted Runnable can capture it and hand the same object over
     * later.
     */
    void onSuccess(final SnifferInfo snifferInfo) {
        CenterManager.getInstance().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                onUISuccess(snifferInfo);
            }
        });
    }

    void onFailed() {
        CenterManager.getInstance().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                onUIFailed();
            }
        });
    }


}
