package cn.rongcloud.rtc.engine.tools.quiclogfile;

import android.content.Context;

import cn.rongcloud.rtc.plugin.quic.AbstractQuic;

/**
 * The QUIC plug-in the app set, with the context and app key its log files belong to.
 */
public class QuicLogFile {
    private final AbstractQuic mQuic;
    private final Context mContext;
    private final String mAppKey;

    public QuicLogFile(AbstractQuic quic, Context context, String appKey) {
        this.mQuic = quic;
        this.mContext = context;
        this.mAppKey = appKey;
    }
}
