package cn.rongcloud.rtc.engine;

import android.os.Message;
import android.text.TextUtils;

import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.RCRTCLiveCallback;
import cn.rongcloud.rtc.base.RCRTCAVStreamType;
import cn.rongcloud.rtc.base.RTCErrorCode;

/**
 * 按直播地址订阅直播流的状态；取消订阅、离开或反初始化时经断开状态回到空闲
 */
@Deprecated
public class ObserverState extends AbstractBaseState {
    private static final String TAG = "ObserverState";
    private RCRTCAVStreamType mStreamType;
    private String mLiveUrl;
    private RCRTCLiveCallback mLiveCallback;

    public ObserverState(RTCEngineImpl engine) {
        super(engine);
    }

    public void setLiveParams(RCRTCAVStreamType streamType, String liveUrl, RCRTCLiveCallback callback) {
        this.mStreamType = streamType;
        this.mLiveUrl = liveUrl;
        this.mLiveCallback = callback;
    }

    @Override
    protected boolean handleMessage(Message msg, MsgObjectWraper obj) {
        switch (msg.what) {
            case 5000: {
                // The connection already carries one live stream; another url is refused.
                RCRTCLiveCallback callback = (RCRTCLiveCallback) obj.getData(2);
                if (TextUtils.equals(mLiveUrl, (String) obj.getData(0))) {
                    onSuccessCallback(callback);
                } else {
                    onFailedCallback(RTCErrorCode.ILLEGALSTATE, callback);
                }
                break;
            }
            case 5010: {
                IRCRTCResultCallback callback = (IRCRTCResultCallback) obj.getData(1);
                if (!TextUtils.equals(mLiveUrl, (String) obj.getData(0))) {
                    onFailedCallback(RTCErrorCode.RongRTCCodeParameterError, callback);
                    break;
                }
                transitionTo(mEngine.mDisConnectingState);
                onSuccessCallback(callback);
                break;
            }
            case 9000:
                transitionTo(mEngine.mDisConnectingState);
                onSuccessCallback((IRCRTCResultCallback) obj.getData());
                break;
            case 1011:
            case 10000:
                mEngine.deferMessage(msg);
                transitionTo(mEngine.mDisConnectingState);
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public void exit() {
        super.exit();
        mStreamType = null;
        mLiveUrl = null;
        mLiveCallback = null;
    }

    @Override
    public String getName() {
        return TAG;
    }
}
