/*
 * Acts as the singleton video output stream for the local participant. It starts, switches and
 * stops camera capture, mutes local video and microphone, and controls speakerphone, recording
 * volume and audio scenario, handing the device work to RongRTCLocalSourceManager. Camera start
 * and switch callbacks record a front-camera flag and set mirroring on the attached video view,
 * and setRongRTCVideoView applies the same rule when a view is attached later. When a mute change
 * happens while in a room, it is announced by rebuilding the published-resource list and sending
 * it through RongRTCPubSubClient.modifyResource. init must supply a Context before the
 * speakerphone and audio-scenario calls can reach the AudioManager.
 */
package cn.rongcloud.rtc.stream.local;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;

import cn.rongcloud.rtc.CenterManager;
import cn.rongcloud.rtc.RTCErrorCode;
import cn.rongcloud.rtc.RongRTCConfig;
import cn.rongcloud.rtc.callback.RongRTCResultCallBack;
import cn.rongcloud.rtc.callback.RongRTCStartCameraCallback;
import cn.rongcloud.rtc.core.CameraVideoCapturer;
import cn.rongcloud.rtc.engine.view.RongRTCVideoView;
import cn.rongcloud.rtc.events.ILocalAudioPCMBufferListener;
import cn.rongcloud.rtc.events.ILocalVideoFrameListener;
import cn.rongcloud.rtc.events.IRemoteAudioPCMBufferListener;
import cn.rongcloud.rtc.media.RongMediaSignalClient;
import cn.rongcloud.rtc.proxy.message.messagebeans.MediaResourceInfo;
import cn.rongcloud.rtc.room.RongRTCRoom;
import cn.rongcloud.rtc.stream.MediaType;
import cn.rongcloud.rtc.stream.ResourceState;
import cn.rongcloud.rtc.stream.RongRTCPubSubClient;
import cn.rongcloud.rtc.user.RongRTCLocalUser;
import cn.rongcloud.rtc.utils.AudioUtil;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.ReportUtil;
import cn.rongcloud.rtc.utils.RongRTCUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 职责:管理控制音视频采集、前后摄像头切换、麦克风/扬声器开闭等，以单例形式描述本地参与者的视频流
 */
public class RongRTCCapture extends RongRTCAVOutputStream {
    private static final String TAG = "RongRTCCapture";

    /**
     * Holder idiom: the JVM creates the single instance when getInstance first touches this class,
     * and class initialization makes that creation thread-safe.
     */
    private static class SingletonHolder {
        static RongRTCCapture rongRTCCapture = new RongRTCCapture();
    }

    private Context mContext;
    private boolean isMuteVideo;
    /**
     * Starts true and feeds the mirror decision in setRongRTCVideoView. After the overloads that
     * take a mirror argument it holds the caller's mirror flag, not the facing the capturer
     * reported.
     */
    private boolean isFrontCamera = true;

    private ILocalAudioPCMBufferListener localAudioPCMBufferListener = null;
    private IRemoteAudioPCMBufferListener remoteAudioPCMBufferListener = null;
    private ILocalVideoFrameListener localVideoFrameListener = null;
    /**
     * Kept as a linear percentage in 0..100; only the value passed to the source manager is
     * converted to a logarithmic scale.
     */
    private int recordingVolume = 100;
    /**
     * Gates automatic mirroring in the no-argument startCameraCapture and switchCamera and in
     * setRongRTCVideoView; the overloads that take an explicit mirror flag ignore it.
     */
    private boolean mPreviewMirror = true;

    private RongRTCCapture() {
        super(MediaType.VIDEO, "RongCloudRTC");
    }

    /**
     * 获取当前类的单例对象
     *
     * @return RongRTCCapture
     */
    public static RongRTCCapture getInstance() {
        return SingletonHolder.rongRTCCapture;
    }

    public void init(Context context) {
        mContext = context;
    }

    /**
     * 开启摄像头采集视频
     *
     * @param cameraId CameraInfo.CAMERA_FACING_BACK\CameraInfo.CAMERA_FACING_FRONT
     * @param mirror   本地预览画面是否需要镜像
     * @param cameraCallback 开启摄像头回调
     */
    public void startCameraCapture(int cameraId, boolean mirror, RongRTCStartCameraCallback cameraCallback) {
        ReportUtil.appTask(ReportUtil.TAG.STARTCAPTURE, "cameraId", cameraId);
        // Stored in the shared static RongRTCUtils.cameraId before captures are created; the
        // no-argument overload leaves this field untouched.
        RongRTCUtils.cameraId = cameraId;
        // While local video is muted no capture is created, and the caller's callback is never
        // invoked; the refusal is only reported.
        if (!isMuteVideo) {
            RongRTCLocalSourceManager.getInstance().createCaptures(new RongRTCLocalSourceManager.CameraSelection() {
                @Override
                public void onDone(boolean isFront) {
                    ReportUtil.appRes(ReportUtil.TAG.STARTCAPTURE, "isFront", isFront);
                    // Stores the caller's mirror flag rather than the reported isFront, and the
                    // callback also receives mirror, so isFrontCamera() afterwards reflects the
                    // mirror choice.
                    isFrontCamera = mirror;
                    if (rongRTCVideoView != null) {
                        FinLog.i(TAG, "rtc startCameraCapture onDone mirror :" + mirror);
                        rongRTCVideoView.setMirror(mirror);
                    }
                    if (cameraCallback != null) {
                        cameraCallback.onDone(mirror);
                    }
                }

                @Override
                public void onError(int errorCode) {
                    ReportUtil.appError(ReportUtil.TAG.STARTCAPTURE, errorCode, "startCameraCapture onError");
                    if (cameraCallback != null) {
                        cameraCallback.onError(errorCode);
                    }
                }
            });
            // Runs as soon as createCaptures returns, not inside onDone, so it attaches whatever
            // track the manager holds at that moment.
            setRongRTCVideoTrack(RongRTCLocalSourceManager.getInstance().getVideoTrack());
        } else {
            ReportUtil.appError(ReportUtil.TAG.STARTCAPTURE, "code|desc", -1, "isMuteVideo");
        }
    }

    public void setPreviewMirror(boolean mirror) {
        mPreviewMirror = mirror;
    }

    public boolean isPreviewMirror() {
        return mPreviewMirror;
    }

    /**
     * 切换前后摄像头采集，按 mirror 设置镜像显示
     *
     * @param cameraId CameraInfo.CAMERA_FACING_BACK\CameraInfo.CAMERA_FACING_FRONT
     * @param mirror 是否需要镜像显示
     * @param handler CameraVideoCapturer#CameraSwitchHandler 结果回调
     */
    public void switchCamera(int cameraId, final boolean mirror, CameraVideoCapturer.CameraSwitchHandler handler) {
        ReportUtil.appTask(ReportUtil.TAG.SWITCHCAMERA, "cameraId", cameraId);
        RongRTCUtils.cameraId = cameraId;
        final CameraVideoCapturer.CameraSwitchHandler cameraSwitchHandler = handler;
        RongRTCLocalSourceManager.getInstance().switchCameraInternal(new CameraVideoCapturer.CameraSwitchHandler() {
            @Override
            public void onCameraSwitchDone(boolean isFrontCamera) {
                ReportUtil.appRes(ReportUtil.TAG.SWITCHCAMERA, "code|isFront", 0, isFrontCamera);
                RongRTCVideoView localRender = rongRTCVideoView;
                // As in the start overload, the flag and the forwarded result are the caller's
                // mirror value, not the facing reported in onCameraSwitchDone.
                RongRTCCapture.this.isFrontCamera = mirror;
                if (localRender != null) {
                    localRender.setMirror(mirror);
                }
                if (cameraSwitchHandler != null) {
                    cameraSwitchHandler.onCameraSwitchDone(mirror);
                }
            }

            @Override
            public void onCameraSwitchError(String errorDescription) {
                ReportUtil.appError(ReportUtil.TAG.SWITCHCAMERA, "code|desc", -1, errorDescription);
                if (cameraSwitchHandler != null) {
                    cameraSwitchHandler.onCameraSwitchError(errorDescription);
                }
            }
        });
    }

    /**
     * 开启摄像头采集视频
     */
    public void startCameraCapture() {
        // Reports -1 as the camera id because none is given; RongRTCUtils.cameraId keeps its
        // previous value.
        ReportUtil.appTask(ReportUtil.TAG.STARTCAPTURE, "cameraId", -1);
        if (!isMuteVideo) {
            RongRTCLocalSourceManager.getInstance().createCaptures(new RongRTCLocalSourceManager.CameraSelection() {
                @Override
                public void onDone(boolean isFront) {
                    ReportUtil.appRes(ReportUtil.TAG.STARTCAPTURE, "isFront", isFront);
                    isFrontCamera = isFront;
                    // Mirroring follows facing only when preview mirroring is enabled: front
                    // camera gives a mirrored view, back camera an unmirrored one. With preview
                    // mirroring off, the view's mirror setting is left as it was.
                    if (rongRTCVideoView != null && isPreviewMirror()) {
                        rongRTCVideoView.setMirror(isFront);
                    }
                }

                @Override
                public void onError(int errorCode) {
                    // This overload has no caller callback, so a capture failure is only reported.
                    ReportUtil.appError(ReportUtil.TAG.STARTCAPTURE, errorCode, "startCameraCapture onError");
                }
            });
            setRongRTCVideoTrack(RongRTCLocalSourceManager.getInstance().getVideoTrack());
        } else {
            ReportUtil.appError(ReportUtil.TAG.STARTCAPTURE, "code|desc", -1, "isMuteVideo");
        }
    }

    /**
     * 切换前后摄像头采集，开启预览镜像时前置摄像头为镜像显示
     */
    public void switchCamera(final CameraVideoCapturer.CameraSwitchHandler handler) {
        ReportUtil.appTask(ReportUtil.TAG.SWITCHCAMERA, "cameraId", -1);
        final CameraVideoCapturer.CameraSwitchHandler cameraSwitchHandler = handler;
        RongRTCLocalSourceManager.getInstance().switchCameraInternal(new CameraVideoCapturer.CameraSwitchHandler() {
            @Override
            public void onCameraSwitchDone(boolean isFrontCamera) {
                ReportUtil.appRes(ReportUtil.TAG.SWITCHCAMERA, "code|isFront", 0, isFrontCamera);
                RongRTCVideoView localRender = rongRTCVideoView;
                // Here the actual facing reported by the capturer is stored and forwarded, unlike
                // the overload that takes a mirror flag.
                RongRTCCapture.this.isFrontCamera = isFrontCamera;
                if (localRender != null && isPreviewMirror()) {
                    localRender.setMirror(isFrontCamera);
                }
                if (cameraSwitchHandler != null) {
                    cameraSwitchHandler.onCameraSwitchDone(isFrontCamera);
                }
            }

            @Override
            public void onCameraSwitchError(String errorDescription) {
                ReportUtil.appError(ReportUtil.TAG.SWITCHCAMERA, "code|desc", -1, errorDescription);
                if (cameraSwitchHandler != null) {
                    cameraSwitchHandler.onCameraSwitchError(errorDescription);
                }
            }
        });
    }

    /**
     * 切换前后摄像头采集
     */
    public void switchCamera() {
        // A null handler is allowed because both inner callbacks null-check it.
        switchCamera(null);
    }

    /**
     * 禁闭视频
     *
     * @param isMute
     */
    public void muteLocalVideo(boolean isMute) {
        ReportUtil.appStatus(ReportUtil.TAG.SETCAMERADISABLE, "disable", isMute);
        // Repeating the current value returns before any state change, so no duplicate
        // modifyResource request is sent.
        if (isMute == this.isMuteVideo) {
            // 状态一样，无需处理静音设置
            return;
        }
        FinLog.i(TAG, "muteLocalVideo  isMute =  " + isMute);
        // The flag changes even outside a room, which makes later startCameraCapture calls refuse
        // while muted. The manager's muteVideo and the remote update run only when in a room.
        this.isMuteVideo = isMute;

        RongRTCRoom rongRTCRoom = CenterManager.getInstance().getRongRTCRoom();
        if (CenterManager.getInstance().isInRoom() && null != rongRTCRoom) {
            RongRTCLocalSourceManager.getInstance().muteVideo(isMute);
            if (!isMute) { // 开启视频时，需要重新设置Track
                setRongRTCVideoTrack(RongRTCLocalSourceManager.getInstance().getVideoTrack());
            }
            updateRemoteUserInfo(MediaType.VIDEO, getTag(), isMute);

            // Runs after every in-room video mute toggle, using the current room's id.
            RongMediaSignalClient.getInstance()
                    .onResolutionChanged(rongRTCRoom.getRoomId());
        }
    }

    /**
     * 禁闭音频
     *
     * @param isMute
     */
    public void muteMicrophone(boolean isMute) {
        ReportUtil.appStatus(ReportUtil.TAG.SETMICROPHONEDISABLE, "disable", isMute);
        // Mute state lives in the source manager rather than in a field here, so this check and
        // isMuteAudio always read the same value.
        if (isMute == RongRTCLocalSourceManager.getInstance().isAudioMute()) {
            // 状态一样，无需处理静音设置
            return;
        }

        RongRTCLocalSourceManager.getInstance().muteAudio(isMute);
        // Unlike video, the manager mutes audio regardless of room state; only the remote
        // announcement depends on being in a room.
        if (CenterManager.getInstance().isInRoom()) {
            updateRemoteUserInfo(MediaType.AUDIO, getTag(), isMute);
        }
    }

    public void adjustRecordingVolume(int volume) {
        // Clamps the input to 0..100, for example 150 becomes 100, -5 becomes 0 and 60 stays 60.
        // The clamped value is what getRecordingVolume returns.
        recordingVolume = Math.max(0, Math.min(volume, 100));
        RongRTCLocalSourceManager.getInstance().adjustRecordingVolume(AudioUtil.linearToLog(recordingVolume));
    }

    public int getRecordingVolume() {
        return recordingVolume;
    }

    public void muteAllRemoteAudio(boolean mute) {
        ReportUtil.appStatus(ReportUtil.TAG.MUTEALLREMOTEAUDIO, "mute", mute);
        RongRTCLocalSourceManager.getInstance().setSpeakerMute(mute);
    }

    /**
     * Collects every local stream that has a non-empty media URL as a MediaResourceInfo, sets the
     * stream matching mediaType and tag to DISABLED or NORMAL, and sends the full list plus that
     * one entry to modifyResource. If no stream with a URL matches, nothing is sent. On success
     * the current local streams are saved through changeOldLocalAvStreams.
     */
    private void updateRemoteUserInfo(MediaType mediaType, String tag, boolean isMute) {
        ReportUtil.appTask(ReportUtil.TAG.MODIFYRESOURCE,
                "media|isOpen", mediaType.getValue(), !isMute);
        RongRTCLocalUser rongRTCLocalUser = CenterManager.getInstance().getLocalUser();
        if (rongRTCLocalUser == null) {
            ReportUtil.appError(ReportUtil.TAG.MODIFYRESOURCE,
                    "code|desc", -1, "LocalUser is Null");
            return;
        }
        List<RongRTCAVOutputStream> localAvStreams = rongRTCLocalUser.getLocalAVStreams();
        if (localAvStreams == null) {
            ReportUtil.appError(ReportUtil.TAG.MODIFYRESOURCE,
                    "code|desc", -1, "OutputStream List is Null");
            return;
        }

        boolean needUpdate = false;

        MediaResourceInfo publishInfo = null;
        MediaResourceInfo mediaResourceInfo = null;
        List<MediaResourceInfo> mediaResourceInfoList = new ArrayList<>();

        for (RongRTCAVOutputStream rongRTCAVOutputStream : localAvStreams) {
            // Streams without a media URL are left out of both the full list and the modify list.
            if (!TextUtils.isEmpty(rongRTCAVOutputStream.getMediaUrl())) {
                if (rongRTCAVOutputStream.getMediaType().equals(mediaType)
                        && rongRTCAVOutputStream.getTag().equals(tag)) {
                    needUpdate = true;
                    rongRTCAVOutputStream.setResourceState(
                            isMute ? ResourceState.DISABLED : ResourceState.NORMAL);
                    mediaResourceInfo = new MediaResourceInfo(rongRTCAVOutputStream);
                    mediaResourceInfoList.add(mediaResourceInfo);
                    // If several streams match, every match gets its state changed and appears in
                    // the full list, but only the last one ends up in the modify list.
                    publishInfo = mediaResourceInfo;
                } else {
                    mediaResourceInfo = new MediaResourceInfo(rongRTCAVOutputStream);
                    mediaResourceInfoList.add(mediaResourceInfo);
                }
            }
        }

        // needUpdate and publishInfo are always set together, so the two conditions agree.
        if (needUpdate && null != publishInfo) {
            List<MediaResourceInfo> modifyResourceList = new ArrayList<>();
            modifyResourceList.add(publishInfo);
            RongRTCPubSubClient.getInstance().modifyResource(mediaResourceInfoList, modifyResourceList, new RongRTCResultCallBack() {
                @Override
                public void onSuccess() {
                    ReportUtil.appRes(ReportUtil.TAG.MODIFYRESOURCE, "code", 0);
                    // The local user is read again and null-checked at callback time before its
                    // streams are recorded.
                    if (CenterManager.getInstance().getLocalUser() != null) {
                        CenterManager.getInstance()
                                .changeOldLocalAvStreams(CenterManager.getInstance().getLocalUser().getLocalAVStreams());
                    }
                }

                @Override
                public void onFailed(RTCErrorCode errorCode) {
                    ReportUtil.appError(ReportUtil.TAG.MODIFYRESOURCE, "code|desc",
                            errorCode.getValue(), errorCode.getReason());
                }
            });
        }
    }

    /**
     * 设置扬声器是否可用
     *
     * @param enabled
     */
    public void setEnableSpeakerphone(boolean enabled) {
        ReportUtil.appStatus(ReportUtil.TAG.USESPEAKER, "useSpeaker ", enabled);
        // Null when init was never called; in that case the speakerphone state is not changed and
        // only an error is reported.
        AudioManager audioManager = getAudioManager();
        if (null != audioManager) {
            audioManager.setSpeakerphoneOn(enabled);
        } else {
            ReportUtil.appError(ReportUtil.TAG.USESPEAKER, "code|desc", -1, "AudioManager is Null");
        }
    }

    @Override
    public void setRongRTCVideoView(RongRTCVideoView videoView) {
        // A null view is ignored, so any previously attached view stays in place.
        if (videoView == null) {
            return;
        }
        super.setRongRTCVideoView(videoView);
        // The view is mirrored only when both flags are true. Front camera with preview mirroring
        // on gives a mirrored view; back camera, or preview mirroring off, gives an unmirrored
        // one.
        rongRTCVideoView.setMirror(isFrontCamera && isPreviewMirror());
    }

    private AudioManager getAudioManager() {
        if (mContext == null) {
            return null;
        }
        AudioManager audioMgr = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        return audioMgr;
    }

    @Deprecated
    public void setRTCConfig(RongRTCConfig rtcConfig) {

    }

    /**
     * 停止采集摄像头信号
     */
    public void stopCameraCapture() {
        ReportUtil.appStatus(ReportUtil.TAG.STOPCAPTURE, "cameraId", -1);
        // Stops capture only; isMuteVideo and the stored video track are not changed here.
        RongRTCLocalSourceManager.getInstance().stopCapture();
    }

    /**
     * 当前是否处于禁闭视频
     *
     * @return
     */
    public boolean isMuteVideo() {
        return isMuteVideo;
    }

    /**
     * 当前是否处于禁闭音频
     *
     * @return
     */
    public boolean isMuteAudio() {
        return RongRTCLocalSourceManager.getInstance().isAudioMute();
    }

    /**
     * 当前是否处于前置摄像头
     *
     * @return
     */
    public boolean isFrontCamera() {
        return isFrontCamera;
    }

    @Override
    public void release() {
        FinLog.i(TAG, "release()");
        // After the base release this method clears the video mute flag and unmutes audio in the
        // manager, so the singleton starts its next use unmuted. This method itself does not reset
        // the camera flag, listeners, volume, preview-mirror setting or Context.
        super.release();
        isMuteVideo = false;
        RongRTCLocalSourceManager.getInstance().muteAudio(false);
    }

    /**
     * 设置监听本地音频 PCM 数据
     *
     * @param listener
     */
    public void setLocalAudioPCMBufferListener(ILocalAudioPCMBufferListener listener) {
        // Compares by reference only; passing null clears the listener.
        if (this.localAudioPCMBufferListener != listener) {
            this.localAudioPCMBufferListener = listener;
        }
    }

    public ILocalAudioPCMBufferListener getLocalAudioPCMBufferListener() {
        return this.localAudioPCMBufferListener;
    }

    /**
     * 设置监听远端音频 PCM 数据
     *
     * @param listener
     */
    public void setRemoteAudioPCMBufferListener(IRemoteAudioPCMBufferListener listener) {
        FinLog.i(TAG, "setRemoteAudioPCMBufferListener listener = " + listener);
        if (this.remoteAudioPCMBufferListener != listener) {
            this.remoteAudioPCMBufferListener = listener;
        }
    }

    public IRemoteAudioPCMBufferListener getRemoteAudioPCMBufferListener() {
        return this.remoteAudioPCMBufferListener;
    }

    /**
     * 设置监听本地视频 VideoFrame 数据
     *
     * @param videoFrameListener
     */
    public void setLocalVideoFrameListener(boolean isTexture, ILocalVideoFrameListener videoFrameListener) {
        FinLog.i(TAG, "setLocalVideoFrameListener isTexture :" + isTexture);
        // Texture mode goes into the center's local config. Any exception thrown along that chain
        // is printed and ignored, and the listener is still stored.
        try {
            CenterManager.getInstance().getCenterConfig().getLocalConfig()
                    .enableVideoTextureEnable(isTexture);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (this.localVideoFrameListener != videoFrameListener) {
            this.localVideoFrameListener = videoFrameListener;
        }
    }

    public ILocalVideoFrameListener getLocalVideoFrameListener() {
        return this.localVideoFrameListener;
    }

    public void changeAudioScenario(RongRTCConfig.AudioScenario audioScenario) {
        ReportUtil.appStatus(ReportUtil.TAG.CHANGEAUDIOSCENARIO, "mode", audioScenario.getValue());
        // Passes no sync callback; the overload below forwards the caller's actions instead. The
        // AudioManager passed is null if init was never called.
        RongRTCLocalSourceManager.getInstance().switchSpeechMusicMode(getAudioManager(), audioScenario, null);
    }

    public void changeAudioScenario(RongRTCConfig.AudioScenario audioScenario, RongRTCSyncCallBack otherActions) {
        ReportUtil.appStatus(ReportUtil.TAG.CHANGEAUDIOSCENARIO, "mode", audioScenario.getValue());
        RongRTCLocalSourceManager.getInstance().switchSpeechMusicMode(getAudioManager(), audioScenario, otherActions);
    }
}
