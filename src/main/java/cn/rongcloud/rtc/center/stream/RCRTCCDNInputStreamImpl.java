/*
 * Represents a live stream pulled from a CDN as an input stream, and keeps the playback settings
 * the engine reads back later. setVideoConfig and mute first store the new value locally, then
 * forward it to the engine singleton through sendMessage. Outcomes are written to ReportUtil, and
 * for setVideoConfig they are also passed to the caller. The desired width, height and fps written
 * by setVideoConfig can also be set directly with setDesiredVideoResolution. The highest and
 * original-maximum limits come from the constructor or their setters. The identity members return
 * fixed values or values built from the room id, and getTrack returns null.
 */
package cn.rongcloud.rtc.center.stream;

import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.stream.RCRTCCDNInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoView;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCParamsType;
import cn.rongcloud.rtc.base.RCRTCResourceState;
import cn.rongcloud.rtc.base.RCRTCRoomType;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.core.MediaStreamTrack;
import cn.rongcloud.rtc.engine.RTCEngineImpl;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.ReportUtil;

public class RCRTCCDNInputStreamImpl extends RCInputStreamImpl implements RCRTCCDNInputStream {
    private RCRTCVideoView mVideoView;
    private String mCDNServer;
    private boolean mMute = false;
    private final static String TAG = "RCRTCCDNInputStreamImpl";
    private RCRTCRoomType mRoomType = RCRTCRoomType.LIVE_AUDIO_VIDEO;
    private String mRoomId;
    /**
     * Current configuration, null until setVideoConfig (which also messages the engine) or
     * setStreamConfig (local only) stores a value.
     */
    private RCRTCParamsType.RCRTCVideoResolution mVideoResolution = null;
    private RCRTCParamsType.RCRTCVideoFps mFPS = null;
    /**
     * Upper limits given at construction; the setters replace them without telling the engine, and
     * this class only stores and returns them.
     */
    private RCRTCParamsType.RCRTCVideoResolution mHighestResolution = null;
    private RCRTCParamsType.RCRTCVideoFps mHighestFPS = null;
    /**
     * Starts empty rather than null, so the getter returns "" until setCurrentPlaybackAddress
     * stores something else.
     */
    private String mCurrentPlaybackAddress = "";
    private boolean mPull_safe = false;
    /**
     * Stay 0 until supplied by the constructor or setOriginalMaximum; this class only stores and
     * logs them.
     */
    private int mOriginalMaximumWidth = 0;
    private int mOriginalMaximumHeight = 0;

    /**
     * Last requested size; setVideoConfig writes 0 here for a null resolution, so a null request
     * reads back as 0 x 0.
     */
    private int mDesiredWidth = 0;
    private int mDesiredHeight = 0;
    private RCRTCParamsType.RCRTCVideoFps mDesiredFPS = null;

    public RCRTCCDNInputStreamImpl(String cdnServer, RCRTCRoomType roomType, String roomId, RCRTCParamsType.RCRTCVideoResolution highestResolution, RCRTCParamsType.RCRTCVideoFps highestFPS, boolean pull_safe, int  originalWidth , int  originalHeight) {
        // The strings "RongCloudCDN" and roomId + "_CDN" match what getTag and getStreamId return.
        // The APPLICATION media type passed here is not what getMediaType reports, because that
        // override derives the type from the room type.
        super("", "RongCloudCDN", RCRTCMediaType.APPLICATION, roomId + "_CDN", "");
        mCDNServer = cdnServer;
        mRoomType = roomType;
        mRoomId = roomId;
        mHighestResolution = highestResolution;
        mHighestFPS = highestFPS;
        mPull_safe = pull_safe;
        mOriginalMaximumWidth = originalWidth;
        mOriginalMaximumHeight = originalHeight;
        FinLog.d(TAG, "cdnServer : " + cdnServer + " , pull_safe : " + pull_safe + " , originalMaximumWidth : " + mOriginalMaximumWidth + " , originalMaximumHeight : " + mOriginalMaximumHeight);
    }

    /**
     * 设置视图
     *
     * @param videoView
     */
    @Override
    public void setVideoView(RCRTCVideoView videoView) {
        mVideoView = videoView;
        // Passing null clears the view; the drawing mode is only applied when a view is present.
        if (mVideoView != null) {
            mVideoView.setDrawingMode(1);
        }
    }

    @Override
    public RCRTCVideoView getVideoView() {
        return mVideoView;
    }

    @Override
    public void setVideoConfig(RCRTCParamsType.RCRTCVideoResolution videoResolution,
                               RCRTCParamsType.RCRTCVideoFps videoFps,
                               final IRCRTCResultCallback callback) {
        // The request is reported before anything else, so null arguments are logged as well.
        ReportUtil.appTask(ReportUtil.TAG.CHANGE_CDN_VIDEO_SIZE, "videoResolution|videoFps", videoResolution , videoFps);
        mVideoResolution = videoResolution;
        mFPS = videoFps;
        // A null resolution or fps is sent as 0, for example a null resolution with an fps whose
        // getFps() is 15 sends (0, 0, 15).
        final int tmpWidth = videoResolution == null ? 0 : videoResolution.getWidth();
        final int tmpHeight = videoResolution == null ? 0 : videoResolution.getHeight();
        final int tmpFPS = videoFps == null ? 0 : videoFps.getFps();

        // 更新配置视频宽高
        mDesiredWidth = tmpWidth;
        mDesiredHeight = tmpHeight;
        mDesiredFPS = videoFps;
        // The anonymous callback reports the outcome under CHANGE_CDN_VIDEO_SIZE and then forwards
        // it, so a null caller callback is allowed.
        RTCEngineImpl.getInstance().sendMessage(5043,
                tmpWidth,
                tmpHeight,
                tmpFPS,
                new IRCRTCResultCallback() {
                    @Override
                    public void onSuccess() {
                        ReportUtil.appRes(ReportUtil.TAG.CHANGE_CDN_VIDEO_SIZE, "code", 0);
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                    @Override
                    public void onFailed(RTCErrorCode errorCode) {
                        ReportUtil.appError(ReportUtil.TAG.CHANGE_CDN_VIDEO_SIZE, "code", errorCode.getValue());
                        if (callback != null) {
                            callback.onFailed(errorCode);
                        }
                    }
                });
    }

    /**
     * 当前视频帧率
     *
     * @return
     */
    @Override
    public RCRTCParamsType.RCRTCVideoFps getVideoFps() {
        return mFPS;
    }

    /**
     * 当前视频分辨率
     *
     * @return
     */
    @Override
    public RCRTCParamsType.RCRTCVideoResolution getVideoResolution() {
        return mVideoResolution;
    }

    @Override
    public RCRTCParamsType.RCRTCVideoResolution getHighestResolution() {
        return mHighestResolution;
    }

    @Override
    public RCRTCParamsType.RCRTCVideoFps getHighestFPS() {
        return mHighestFPS;
    }

    public void setHighestResolution(RCRTCParamsType.RCRTCVideoResolution mHighestResolution) {
        this.mHighestResolution = mHighestResolution;
    }

    public void setHighestFPS(RCRTCParamsType.RCRTCVideoFps mHighestFPS) {
        this.mHighestFPS = mHighestFPS;
    }

    public void setOriginalMaximum(int width , int height) {
        mOriginalMaximumWidth = width;
        mOriginalMaximumHeight = height;
        FinLog.d(TAG, "setOriginalMaximum->Width : " + mOriginalMaximumWidth + " , Height : " + mOriginalMaximumHeight);
    }

    @Override
    public String getStreamId() {
        // Rebuilt from the room id on each call instead of read from the superclass, so it always
        // ends in "_CDN".
        String streamId = mRoomId + "_CDN";
        return streamId;
    }

    //注意该接口不使用
    @Override
    public void setTrack(MediaStreamTrack track) {

    }

    //注意该接口不使用
    @Override
    public MediaStreamTrack getTrack() {
        return null;
    }

    @Override
    public RCRTCMediaType getMediaType() {
        // Only LIVE_AUDIO yields AUDIO; every other room type, LIVE_AUDIO_VIDEO included, keeps
        // the VIDEO default, since the else-if branch assigns the same value.
        RCRTCMediaType mediaType = RCRTCMediaType.VIDEO;
        if (mRoomType == RCRTCRoomType.LIVE_AUDIO) {
            mediaType = RCRTCMediaType.AUDIO;
        } else if (mRoomType == RCRTCRoomType.LIVE_AUDIO_VIDEO) {
            mediaType = RCRTCMediaType.VIDEO;
        }
        return mediaType;
    }

    //注意该接口不使用
    @Override
    public String getUri() {
        return "";
    }

    @Override
    public String getTag() {
        return "RongCloudCDN";
    }

    //注意该接口不使用
    @Override
    public RCRTCResourceState getResourceState() {
        return RCRTCResourceState.NORMAL;
    }

    @Override
    public void mute(boolean mute) {
        // The flag changes before the engine message, so isMute reflects the request at once; the
        // outcome only goes to ReportUtil because mute takes no caller callback.
        mMute = mute;
        RTCEngineImpl.getInstance().sendMessage(5040,
                mMute,
                new IRCRTCResultCallback() {
                    @Override
                    public void onSuccess() {
                        ReportUtil.libRes(ReportUtil.TAG.PLAYER_MUTE, "code" , 0);
                    }

                    @Override
                    public void onFailed(RTCErrorCode errorCode) {
                        ReportUtil.libError(ReportUtil.TAG.PLAYER_MUTE, "code" , errorCode.getValue());
                    }
                });
    }

    @Override
    public boolean isMute() {
        return mMute;
    }

    /**
     * Changes only the local flag and sends no engine message, unlike mute.
     */
    public void setMute(boolean mute) {
        mMute = mute;
    }

    public String getCDNServer() {
        return mCDNServer;
    }

    public void setStreamConfig(RCRTCParamsType.RCRTCVideoResolution videoResolution,
                          RCRTCParamsType.RCRTCVideoFps fps) {
        // Updates the current resolution and fps without touching the desired values or messaging
        // the engine, unlike setVideoConfig.
        mVideoResolution = videoResolution;
        mFPS = fps;
    }

    public String getCurrentPlaybackAddress() {
        return mCurrentPlaybackAddress;
    }

    public void setCurrentPlaybackAddress(String currentPlaybackAddress) {
        mCurrentPlaybackAddress = currentPlaybackAddress;
    }

    public boolean isPull_safe() {
        return mPull_safe;
    }

    public int getOriginalMaximumWidth() {
        return mOriginalMaximumWidth;
    }

    public int getOriginalMaximumHeight() {
        return mOriginalMaximumHeight;
    }

    public int getDesiredWidth() {
        return mDesiredWidth;
    }

    public int getDesiredHeight() {
        return mDesiredHeight;
    }

    public RCRTCParamsType.RCRTCVideoFps getDesiredFPS() {
        return mDesiredFPS;
    }

    public void setDesiredVideoResolution(int desiredW, int desiredH, RCRTCParamsType.RCRTCVideoFps desiredFPS) {
        // Sets the desired values directly, with no engine message and no change to the current
        // resolution or fps.
        mDesiredWidth = desiredW;
        mDesiredHeight = desiredH;
        mDesiredFPS = desiredFPS;
    }
}
