/*
 * Holds an Android SurfaceTexture through a setter and getter, and accepts an ISurfaceTextureHost.
 */
package cn.rongcloud.rtc.media.player;

import android.graphics.SurfaceTexture;

public interface ISurfaceTextureHolder {

    void setSurfaceTexture(SurfaceTexture surfaceTexture);

    SurfaceTexture getSurfaceTexture();

    void setSurfaceTextureHost(ISurfaceTextureHost textureHost);
}
