/*
 * Abstract facade of the newer engine: getInstance always returns RTCEngineImpl's instance, and
 * all behaviour lives there. A typical order, followed by the example app, is init with a config,
 * joinRoom to obtain an RCRTCRoom, work through that room's local user, then leaveRoom and unInit.
 * Room and stream operations report through result callbacks, while init returns its error code
 * directly.
 */
package cn.rongcloud.rtc.api;

import android.content.Context;
import android.opengl.EGLContext;

import cn.rongcloud.rtc.api.callback.IRCRTCEngineEventListener;
import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCStatusReportListener;
import cn.rongcloud.rtc.api.callback.IRCRTCStreamDataCallback;
import cn.rongcloud.rtc.api.callback.RCRTCLiveCallback;
import cn.rongcloud.rtc.api.probe.IRCRTCProbeTestListener;
import cn.rongcloud.rtc.api.stream.RCRTCCameraOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCFileVideoOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCMicOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCScreenShareOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoStreamConfig;
import cn.rongcloud.rtc.base.RCRTCAVStreamType;
import cn.rongcloud.rtc.base.RCRTCJoinedRoomInfo;
import cn.rongcloud.rtc.base.RCRTCRoomType;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.core.EglBase;
import cn.rongcloud.rtc.engine.RTCEngineImpl;

/**
 * 音视频引擎入口
 */
public abstract class RCRTCEngine {

    private static final String VERSION = "5.1.6";

    /**
     * Returns the implementation's instance typed as the abstract API; callers that need extra
     * methods, such as room attributes, cast it back to RTCEngineImpl.
     */
    public static RCRTCEngine getInstance() {
        return RTCEngineImpl.getInstance();
    }

    /**
     * @return RTC SDK 版本号，主、次版本号须与 IM SDK 一致
     */
    public static String getVersion() {
        return VERSION;
    }

    /**
     * Synchronous: returns an error code instead of taking a callback, unlike the room calls.
     */
    public abstract RTCErrorCode init(Context context, RCRTCConfig config);

    public abstract void unInit();

    /**
     * The three joinRoom overloads differ only in how the room is described: by id alone, with a
     * room type, or with a full RCRTCRoomConfig.
     */
    public abstract void joinRoom(String roomId, IRCRTCResultDataCallback<RCRTCRoom> callBack);

    public abstract void joinRoom(String roomId, RCRTCRoomType roomType, IRCRTCResultDataCallback<RCRTCRoom> callBack);

    public abstract void joinRoom(String roomId, RCRTCRoomConfig config, IRCRTCResultDataCallback<RCRTCRoom> callBack);

    public abstract void leaveRoom(IRCRTCResultCallback callBack);

    public abstract RCRTCRoom getRoom();

    /**
     * Other rooms are named by id for both join and leave, unlike the main room; notifyFinished is
     * a flag of leaveOtherRoom.
     */
    public abstract void joinOtherRoom(String otherRoomId, IRCRTCResultDataCallback<RCRTCOtherRoom> callBack);

    public abstract void leaveOtherRoom(String otherRoomId, boolean notifyFinished, IRCRTCResultCallback callBack);

    /**
     * The result is delivered as an array of joined-room records.
     */
    public abstract void queryJoinedRoom(IRCRTCResultDataCallback<RCRTCJoinedRoomInfo[]> callBack);

    /**
     * Default camera, microphone and screen-share streams come from the engine rather than being
     * constructed by the caller.
     */
    public abstract RCRTCCameraOutputStream getDefaultVideoStream();

    public abstract RCRTCMicOutputStream getDefaultAudioStream();

    public abstract RCRTCScreenShareOutputStream getScreenShareVideoStream();

    /**
     * Custom video streams are created with a tag; the file variant plays a local video file,
     * optionally repeating and starting on its own.
     */
    public abstract RCRTCVideoOutputStream createVideoStream(String tag, RCRTCVideoStreamConfig config);

    public abstract RCRTCFileVideoOutputStream createFileVideoOutputStream(String filePath, boolean repeat, boolean isAutoplay, String tag, RCRTCVideoStreamConfig config);

    /**
     * Live streams are addressed by URL, both to subscribe and to unsubscribe.
     */
    public abstract void subscribeLiveStream(String liveUrl, RCRTCAVStreamType streamType, RCRTCLiveCallback callBack);

    public abstract void unsubscribeLiveStream(String liveUrl, IRCRTCResultCallback callBack);

    public abstract void enableSpeaker(boolean enable);

    public abstract void setDefaultAudioRouteToSpeakerphone(boolean defaultToSpeaker);

    /**
     * The unregister calls take no listener argument.
     */
    public abstract void registerStatusReportListener(IRCRTCStatusReportListener listener);

    public abstract void unregisterStatusReportListener();

    public abstract void registerEventListener(IRCRTCEngineEventListener listener);

    public abstract void unregisterEventListener();

    public abstract IAudioEffectManager getAudioEffectManager();

    public abstract EglBase.Context getEglBaseContext();

    public abstract EGLContext getEglContext();

    /**
     * The echo test runs for the given number of seconds; stopEchoTest ends it.
     */
    public abstract void startEchoTest(int seconds);

    public abstract void stopEchoTest();

    /**
     * The probe test reports through the listener set here, and the outcomes of start and stop
     * through their callbacks.
     */
    public abstract void setRTCProbeTestListener(IRCRTCProbeTestListener listener);

    public abstract void startRTCProbeTest(IRCRTCResultCallback callback);

    public abstract void stopRTCProbeTest(IRCRTCResultCallback callback);

    public abstract void pauseAudioModule();

    public abstract void resumeAudioModule();

    public abstract void adjustRemotePlaybackVolume(int volume);

    public abstract int getRemotePlaybackVolume();

    public abstract void setMediaServerUrl(String serverUrl);

    /**
     * Both calls name a room, a task and a time window, and stream their text results through
     * IRCRTCStreamDataCallback.
     */
    public abstract void generateSummarization(String roomId, String taskId, long startTime, long endTime, RCRTCGenerateSummarizationConfig config, IRCRTCStreamDataCallback<String> callback);

    public abstract void getASRContent(String roomId, String taskId, long startTime, long endTime, String destLang, IRCRTCStreamDataCallback<String> callback);
}
