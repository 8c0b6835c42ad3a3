/*
 * Connects a SurfaceHolder's lifecycle to an RCMediaPlayer. When the surface is created, its
 * Surface is handed to the player. When it is destroyed, the player's display is cleared. Size
 * changes are only logged. release() detaches the player's surface without waiting for a holder
 * event.
 */
package cn.rongcloud.rtc.media.player.api;

import android.util.Log;
import android.view.SurfaceHolder;

import cn.rongcloud.rtc.media.player.RCMediaPlayer;

public class HolderCallBack implements SurfaceHolder.Callback {
    private static final String TAG = "HolderCallBack";
    private RCMediaPlayer mMediaPlayer;
    public HolderCallBack(RCMediaPlayer mp){
        super();
        mMediaPlayer = mp;
    }
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Log.d(TAG, "surfaceCreated TName : " + Thread.currentThread().getName());
        // With a null player, each callback only logs and release does nothing.
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(surfaceHolder.getSurface());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        Log.d(TAG, "surfaceChanged. surface : " + surfaceHolder.getSurface());
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Log.d(TAG, "surfaceDestroyed");
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(null);
        }
    }

    public void release() {
        if (mMediaPlayer != null){
            mMediaPlayer.setSurface(null);
        }
    }
}
