/*
 * Plug-in contract: load a model, initialise with rate and channels, destroy.
 */
package cn.rongcloud.rtc.plugin;

import android.content.Context;

public interface HwVqePlugin {

    void loadHwAiModel(Context context);

    void initVqe(int sampleRate, int numOfChannels);

    void engineDestroyVqe();
}
