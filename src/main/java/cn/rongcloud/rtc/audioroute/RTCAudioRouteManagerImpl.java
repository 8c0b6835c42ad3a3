/*
 * Process-wide singleton that turns the speakerphone on or off through AudioManager, reacting to
 * wired headset plug broadcasts. The speaker is chosen only when no headset is plugged and the
 * default-to-speaker flag is set. The receiver and the routing methods synchronize on the
 * instance, so broadcasts and flag changes do not interleave. Before init and after unInit,
 * routing calls only update flags.
 */
package cn.rongcloud.rtc.audioroute;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import cn.rongcloud.rtc.api.RCRTCAudioRouteManager;
import cn.rongcloud.rtc.utils.FinLog;

public class RTCAudioRouteManagerImpl extends RCRTCAudioRouteManager {

    private static final String TAG = "RTCAudioRouteManagerImpl";
    private static final RTCAudioRouteManagerImpl sInstance = new RTCAudioRouteManagerImpl();

    private Context mContext;
    private AudioManager mAudioManager;
    /**
     * Defaults to the speaker, so init turns the speaker on unless a headset is known to be
     * plugged.
     */
    private boolean mDefaultToSpeaker = true;
    private boolean mHeadsetPlugged = false;

    /**
     * 插入耳机时走耳机，拔出后恢复默认路由
     */
    private final BroadcastReceiver mHeadsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            synchronized (RTCAudioRouteManagerImpl.this) {
                // The plug broadcast's state extra is 1 when plugged; a missing extra counts as
                // unplugged.
                mHeadsetPlugged = intent.getIntExtra("state", 0) == 1;
                FinLog.d(TAG, "headset plugged: " + mHeadsetPlugged);
                applyRoute(!mHeadsetPlugged && mDefaultToSpeaker);
            }
        }
    };

    public static RTCAudioRouteManagerImpl getInstance() {
        return sInstance;
    }

    @Override
    public synchronized void init(Context context) {
        // Repeated init calls are ignored; the application context is kept so the receiver does
        // not hold an activity.
        if (mContext != null) {
            return;
        }
        mContext = context.getApplicationContext();
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mContext.registerReceiver(mHeadsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        // mHeadsetPlugged starts false, but the headset plug broadcast is sticky, so registering
        // can soon deliver the real state and correct this choice.
        applyRoute(!mHeadsetPlugged && mDefaultToSpeaker);
    }

    @Override
    public synchronized boolean hasInit() {
        return mContext != null;
    }

    @Override
    public synchronized void unInit() {
        if (mContext == null) {
            return;
        }
        mContext.unregisterReceiver(mHeadsetReceiver);
        mContext = null;
        mAudioManager = null;
    }

    /**
     * Forces the route without changing the default flag; the next plug event recomputes the route
     * and can undo it.
     */
    public synchronized void setSpeakerphoneOn(boolean on) {
        applyRoute(on);
    }

    public synchronized boolean isSpeakerphoneEnabled() {
        return mAudioManager != null && mAudioManager.isSpeakerphoneOn();
    }

    /**
     * 未初始化时只记录，初始化后没有插耳机则立即生效
     */
    public synchronized void setDefaultToSpeaker(boolean defaultToSpeaker) {
        mDefaultToSpeaker = defaultToSpeaker;
        if (!mHeadsetPlugged) {
            applyRoute(defaultToSpeaker);
        }
    }

    private void applyRoute(boolean speaker) {
        if (mAudioManager != null) {
            mAudioManager.setSpeakerphoneOn(speaker);
        }
    }
}
