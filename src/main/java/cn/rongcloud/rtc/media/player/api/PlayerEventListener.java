/*
 * Receives an RCPlayer's prepared, info, error and video-size callbacks and turns them into
 * ReportUtil status records and numeric messages sent to RTCEngineImpl. onPrepared starts playback
 * only when setStartState(1) was called beforehand. onError and onInfo share reConnectCount: while
 * connected, an error first asks the engine for a reset, at most twice, before it is passed on,
 * and each video or audio rendering-start info restores that allowance.
 */
package cn.rongcloud.rtc.media.player.api;

import android.util.Log;

import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.engine.RTCEngineImpl;
import cn.rongcloud.rtc.media.player.IMediaPlayer;
import cn.rongcloud.rtc.utils.ReportUtil;

import io.rong.imlib.IRongCoreListener;
import io.rong.imlib.RongCoreClient;

public class PlayerEventListener implements
        IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnVideoSizeChangedListener {

  private final static String TAG = "PlayerEventListener";

  /**
   * With a value of 1, the next onPrepared starts playback and clears the flag back to 0; any
   * other value leaves a prepared player idle.
   */
  private int startState = 0;
  private RCPlayer mPlayer = null;
  /**
   * Read fresh from RongCoreClient at each onError; it decides whether the error is held back and
   * is included in the error report.
   */
  private IRongCoreListener.ConnectionStatusListener.ConnectionStatus
      mConnectionStatus =
      null;
  /**
   * Counts reset requests made since the last rendering start; onError stops sending them once it
   * reaches 2.
   */
  private int reConnectCount = 0;

  public PlayerEventListener(RCPlayer player) {
    mPlayer = player;
  }

  @Override
  public void onPrepared(IMediaPlayer mp) {
    ReportUtil.libStatus(ReportUtil.TAG.PLAYER_STATE, "startState|desc|time", startState,
        "onPrepared", System.currentTimeMillis());
    // The start is one-shot: clearing startState means a later re-prepare does not start playback
    // on its own.
    if (startState == 1) {
      mp.start();
      setStartState(0);
    }
  }

  @Override
  public boolean onInfo(IMediaPlayer mp, int arg1, int arg2) {
    switch (arg1) {
      case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
        // Rendering has begun, so later errors get two fresh reset attempts before they are
        // reported.
        reConnectCount = 0;
        ReportUtil.libStatus(ReportUtil.TAG.PLAYER_STATE, "desc|time", "video rendering start",
            System.currentTimeMillis());
        // video render start notification
        RTCEngineImpl.getInstance().sendMessage(5041, arg1);
        break;
      case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
        ReportUtil.libStatus(ReportUtil.TAG.PLAYER_STATE, "desc", "info buffering start");
        break;
      case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
        ReportUtil.libStatus(ReportUtil.TAG.PLAYER_STATE, "desc", "info buffering end");
        break;
      case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
        reConnectCount = 0;
        ReportUtil.libStatus(ReportUtil.TAG.PLAYER_STATE, "desc|time", "audio rendering start",
            System.currentTimeMillis());
        // audio render start notification
        RTCEngineImpl.getInstance().sendMessage(5048, arg1);
        break;
      case IMediaPlayer.MEDIA_INFO_AUDIO_DECODED_START:
        ReportUtil.libStatus(ReportUtil.TAG.PLAYER_STATE, "desc", "audio decoded start");
        break;
      case IMediaPlayer.MEDIA_INFO_VIDEO_DECODED_START:
        ReportUtil.libStatus(ReportUtil.TAG.PLAYER_STATE, "desc", "video decoded start");
        break;
      case IMediaPlayer.MEDIA_INFO_FIND_STREAM_INFO:
        ReportUtil.libStatus(ReportUtil.TAG.PLAYER_STATE, "desc", "find stream info");
        break;
      case IMediaPlayer.MEDIA_INFO_COMPONENT_OPEN:
        ReportUtil.libStatus(ReportUtil.TAG.PLAYER_STATE, "desc", "component open");
        break;
      case IMediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
        Log.d(TAG, "MEDIA_INFO_VIDEO_TRACK_LAGGING:");
        break;
      case IMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
        Log.d(TAG, "MEDIA_INFO_BAD_INTERLEAVING:");
        break;
      case IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
        Log.d(TAG, "MEDIA_INFO_NOT_SEEKABLE:");
        break;
      case IMediaPlayer.MEDIA_INFO_METADATA_UPDATE:
        Log.d(TAG, "MEDIA_INFO_METADATA_UPDATE:");
        break;
      case IMediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
        Log.d(TAG, "MEDIA_INFO_UNSUPPORTED_SUBTITLE:");
        break;
      case IMediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
        Log.d(TAG, "MEDIA_INFO_SUBTITLE_TIMED_OUT:");
        break;
      case IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED:
        Log.d(TAG, "MEDIA_INFO_VIDEO_ROTATION_CHANGED: " + arg2);
        ReportUtil.libStatus(ReportUtil.TAG.PLAYER_STATE, "oration|desc",
                             arg2, "video rotation changed");
        break;
      case IMediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH:
        Log.d(TAG, "MEDIA_INFO_NETWORK_BANDWIDTH: " + arg2);
        break;
      default:
        break;
    }

    // Returns false for every info code, including unknown ones.
    return false;
  }

  @Override
  public boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {
    // Only -10000 and MEDIA_ERROR_SERVER_DIED map to RTCErrorCode values; any other code is sent
    // on as -1.
    int errorType = -1;
    switch (framework_err) {
      case -10000:
        errorType = RTCErrorCode.CDN_INFO_VIDEO_INTERRUPT.getValue();
        break;
      case IMediaPlayer.MEDIA_ERROR_SERVER_DIED:
        errorType = RTCErrorCode.CDN_ERROR_SERVER_DIED.getValue();
        break;
      default:
        break;
    }
    mConnectionStatus = RongCoreClient.getInstance().getCurrentConnectionStatus();
    boolean playerAvailable = (null != mPlayer);
    boolean notify = true;
    // With no network, the player is paused and the error is held back; if mPlayer is null, notify
    // stays true and the error is still sent.
    if (mConnectionStatus
        == IRongCoreListener.ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE) {
      if (playerAvailable) {
        notify = false;
        mPlayer.pause();
      }
    } else {
      if (mConnectionStatus
          == IRongCoreListener.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
        // Example while connected: the first and second errors send 5057, with reConnectCount
        // becoming 1 and then 2. A third error passes through and sends 5039, unless a
        // rendering-start info reset the count in between. Any other connection status notifies
        // straight away.
        if (reConnectCount < 2) {
          reConnectCount++;
          notify = false;
          // ask the engine to reset the stream instead of reporting the error
          RTCEngineImpl.getInstance().sendMessage(5057);
        }
      }
    }
    // The report is written before the notify decision, so errors that are held back are still
    // recorded, together with the updated count.
    ReportUtil.libError(ReportUtil.TAG.PLAYER_STATE,
        "what|extra|IMCurrentConnectionStatus|playerAvailable|reConnectCount", framework_err,
        impl_err, mConnectionStatus, playerAvailable, reConnectCount);
    if (!notify) {
      return true;
    }
    RTCEngineImpl.getInstance().sendMessage(5039, errorType);
    // Every path returns true, whether or not the error was sent to the engine.
    return true;
  }

  public void setStartState(int startState) {
    this.startState = startState;
  }

  @Override
  public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
    // The message carries the values read back from mp, while the callback's own arguments go only
    // into the status report.
    int mVideoWidth = mp.getVideoWidth();
    int mVideoHeight = mp.getVideoHeight();
    int mVideoSarNum = mp.getVideoSarNum();
    int mVideoSarDen = mp.getVideoSarDen();
    ReportUtil.libStatus(ReportUtil.TAG.PLAYER_STATE, "desc|width|height|sar_num|sar_den",
        "onVideoSizeChanged", width, height, sar_num, sar_den);
    RTCEngineImpl.getInstance().sendMessage(5042,
        mVideoWidth, mVideoHeight, mVideoSarNum, mVideoSarDen);
  }
}
