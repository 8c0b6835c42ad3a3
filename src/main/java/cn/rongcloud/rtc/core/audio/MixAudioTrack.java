/*
 * Mixes 16-bit PCM from several named sources into one Android AudioTrack. Each source registers a
 * key with initAudioTrackFrame, then pushes frames through addAudioTrackFrame into its own bounded
 * FrameQueue, which a per-queue single-thread executor fills. A PlayThread started by init pulls
 * one buffer of mBufferSizeInBytes from each queue, takes the "RongAudioTrack" entry first, mixes
 * the others into it with FFmpegAudioMixer, and writes the result to the track, passing each
 * written buffer to the IRefHandle while the source is started. Track creation, writes and
 * re-creation share the static trackBlock lock, while mLock guards changes to the queue map and
 * parks the play thread when no source is registered. init must run before anything plays, and
 * release stops the thread before it frees the track and mixer.
 */
package cn.rongcloud.rtc.core.audio;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioPlaybackConfiguration;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Process;
import android.util.Log;
import android.util.SparseArray;

import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.core.Logging;
import cn.rongcloud.rtc.core.ThreadUtils;
import cn.rongcloud.rtc.core.rongRTC.DevicesUtils;
import cn.rongcloud.rtc.utils.ReportUtil;
import cn.rongcloud.rtc.utils.RongRTCUtils;
import cn.rongcloud.rtc.utils.SingleThreadExecutorProxy;

import java.nio.ByteBuffer;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MixAudioTrack implements IAudioTrackFrameMixer, AudioSourceEventListener {
  private final static String TAG ="MixerAudioTrack";

  // Thread that mixes the queued frames and writes them to mAudioTrack.
  private PlayThread playThread;

  /**
   * Created in init with mBufferSizeInBytes as its frame size, and released by unInit in release
   * or on re-initialisation.
   */
  private FFmpegAudioMixer mAudioMixer;
  private AudioTrack mAudioTrack;
  /**
   * One queue per source key. The play thread iterates this map without holding mLock, which a
   * ConcurrentHashMap allows because its iterators are weakly consistent and never throw
   * ConcurrentModificationException.
   */
  Map<String, FrameQueue> mFrameMap = new ConcurrentHashMap<String, FrameQueue>();
  /**
   * Guards changes to mFrameMap made through the public methods, and is the monitor the play
   * thread waits on while the map is empty.
   */
  private final Object mLock = new Object();
  /**
   * Upper bound on buffered frames per source; once a queue holds this many, the next add drops
   * the oldest frame.
   */
  private static final int queueMaxSize = 4;
  /**
   * Per-source frame buffer. audioTrackFrames, isPause and isRelease are read and written only
   * while holding waitObject, which is also the monitor producers and the play thread wait on.
   */
  static class FrameQueue{
    Deque<AudioTrackFrame> audioTrackFrames = new LinkedList<AudioTrackFrame>();
    final Object waitObject = new Object();
    /**
     * A single worker per queue keeps frames in arrival order and keeps a blocked add off the
     * caller's thread.
     */
    SingleThreadExecutorProxy addExecutorService;
    String mName;
    /**
     * Set only by destroy and never reset, so a released queue stays unusable.
     */
    boolean isRelease = false;
    boolean isPause = false;
    FrameQueue(String name){
      mName = name;
      addExecutorService = SingleThreadExecutorProxy.createSingleThreadExecutor("addThread_" + name);
    }

    /**
     * While paused, getFrame returns null and add tasks drop their frame; notifyAll wakes waiters
     * so they see the flag at once.
     */
    void pause(){
      synchronized (waitObject) {
        Log.d(TAG, "- FrameQueue pause() key:" + mName);
        isPause = true;
        waitObject.notifyAll();
      }
    }

    void resume(){
      synchronized (waitObject) {
        Log.d(TAG, "- FrameQueue resume() key:" + mName);
        isPause = false;
        waitObject.notifyAll();
      }
    }

    /**
     * The flag is set before notifyAll, so an add task blocked on a full queue and a getFrame
     * waiting on an empty one both return without queuing or reading.
     */
    void destroy(){
      synchronized (waitObject) {
        Log.d(TAG, "- FrameQueue destroy() key:" + mName);
        isRelease = true;
        audioTrackFrames.clear();
        addExecutorService.clear();
        addExecutorService.shutDown();
        waitObject.notifyAll();
      }
    }

    /**
     * Unlike destroy, the queue stays usable afterwards; the notify releases an add task blocked
     * on a full queue.
     */
    void clear(){
      synchronized (waitObject) {
        Log.d(TAG, "- FrameQueue clear() key:" + mName);
        audioTrackFrames.clear();
        addExecutorService.clear();
        waitObject.notifyAll();
      }
    }

    /**
     * Returns before the frame is queued; the task may still drop it if the queue is paused or
     * released when it runs.
     */
    void addFrame(final String key, final AudioTrackFrame frame){
      if(null!= addExecutorService){
        addExecutorService.execute(new Runnable() {
          @Override
          public void run() {

            synchronized (waitObject){
              if(isRelease){
                return;
              }
              if(isPause){
                return;
              }
              // With four frames queued, the oldest is dropped and this add task waits until some
              // notifyAll on waitObject (getFrame, clear, pause, resume or destroy) wakes it, then
              // queues its frame.
              if(queueMaxSize <= audioTrackFrames.size()){
                try {
                  audioTrackFrames.poll();
                  waitObject.wait();
                } catch (InterruptedException e) {
                  e.printStackTrace();
                  Thread.currentThread().interrupt();
                  return;
                }
                // State may have changed while waiting, so both flags are checked again before
                // offering.
                if(isRelease){
                  return;
                }
                if(isPause){
                  return;
                }
              }
              audioTrackFrames.offer(frame);
              waitObject.notifyAll();
            }
          }
        });

      }
    }

    /**
     * Returns exactly frameSize bytes taken from the head of the queue, or null if the queue is
     * paused, released, interrupted, or still empty after one wait of at most 10 ms, so a source
     * that stops delivering does not hold the play thread. Example: with frameSize 960
     * and a head frame of 1920 bytes at curIndex 0, the first 960 bytes are returned and the frame
     * goes back to the front with curIndex 960.
     */
    byte[] getFrame(String key, int frameSize){
      byte[] data = new byte[frameSize];
      synchronized (waitObject){
        if(isRelease){
          return null;
        }
        if(isPause){
          return null;
        }
        // A single bounded wait; if nothing arrives within 10 ms, poll below yields null and the
        // play thread moves on.
        if(0 == audioTrackFrames.size()) {
          try {
            waitObject.wait(10);
          } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
            return null;
          }
        }

        // Taken off the queue now; the longer-frame branch puts the unread rest back.
        AudioTrackFrame audioTrackFrame = audioTrackFrames.poll();
        if(isRelease){
          return null;
        }
        if(isPause){
          return null;
        }
        if(null == audioTrackFrame){
          return null;
        }


        // Space was just freed, so an add task blocked on a full queue can proceed.
        waitObject.notifyAll();
        // The frame holds exactly the bytes requested, so it is consumed and not put back.
        if(data.length == audioTrackFrame.frame.length - audioTrackFrame.curIndex){
          System.arraycopy(audioTrackFrame.frame, audioTrackFrame.curIndex,data,0,data.length);
          return data;
        } else if(data.length > audioTrackFrame.frame.length - audioTrackFrame.curIndex){
          System.arraycopy(audioTrackFrame.frame, audioTrackFrame.curIndex,data,0,audioTrackFrame.frame.length - audioTrackFrame.curIndex);
          int remainFrame = data.length - (audioTrackFrame.frame.length - audioTrackFrame.curIndex);
          // Recursion re-enters the same monitor; if the next frame is missing, null is returned
          // and the 600 bytes already taken stay off the queue.
          byte[] ret = getFrame(key,remainFrame);
          if(null == ret){
            return null;
          }
          System.arraycopy(ret,0,data,audioTrackFrame.frame.length - audioTrackFrame.curIndex,ret.length);
          return data;
        } else{
          System.arraycopy(audioTrackFrame.frame, audioTrackFrame.curIndex,data,0,data.length);
          audioTrackFrame.curIndex += data.length;
          audioTrackFrames.offerFirst(audioTrackFrame);
          return data;
        }

      }
    }
  }


  // 音频播放线程
  private class PlayThread extends Thread {
    /**
     * volatile because stopThread writes it from another thread, while playAudio also clears it
     * from this one.
     */
    private volatile boolean keepAlive = true;

    public PlayThread(String name) {
      super(name);
    }

    @Override
    public void run() {
      // Raises the priority so writes keep up with the playback rate.
      Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
      while (keepAlive) {
        synchronized (mLock){
          // Parks the loop while no source is registered. initAudioTrackFrame does not notify, so
          // the next addAudioTrackFrame, or a release, wakes it.
          if(0 == mFrameMap.size()) {
            try {
              Log.d(TAG, "- PlayThread mLock.wait() !");
              mLock.wait();
            } catch (InterruptedException e) {
              e.printStackTrace();
              Thread.currentThread().interrupt();
              return;
            }
          }
        }


        byte[] audioBuffer = null;
        byte[] playBuf = null;
        // Resets the accumulator's position to 0, which the local-mixing loop below reads as
        // "nothing accumulated yet".
        mByteBuffer.clear();
        byte[] remoteAudioBuffer = null;
        boolean isPlayed = false;
        for(String key : mFrameMap.keySet()) {
          // 混入远端音频
          if (!"RongAudioTrack".equals(key)) {
            continue;
          }
          FrameQueue frameQueue = mFrameMap.get(key);
          if(null != frameQueue){
            audioBuffer = frameQueue.getFrame(key, mBufferSizeInBytes);
          }
          if (audioBuffer != null) {
            // With only this source registered, no mixing is needed and the buffer is written
            // directly.
            if(mFrameMap.size() == 1 ) {
              playAudio(audioBuffer);
              isPlayed = true;
            } else{
              playBuf = audioBuffer;
              remoteAudioBuffer = audioBuffer;
              mByteBuffer.put(audioBuffer);
              mByteBuffer.position(0);
            }
          }
          // Only the one matching key matters, so the scan stops after it.
          break;
        }

        // Mixes every other source into the accumulator unless the remote buffer was already
        // written on its own.
        if(!isPlayed) {
          for (String key : mFrameMap.keySet()) {
          if ("RongAudioTrack".equals(key)) {
            continue;

          }
          FrameQueue frameQueue = mFrameMap.get(key);
          audioBuffer = null;
          if(null != frameQueue){
            audioBuffer = frameQueue.getFrame(key, mBufferSizeInBytes);
          }


          if(null == audioBuffer && null == remoteAudioBuffer){
            continue;
          }

          // A source with no frame this round is skipped and leaves the accumulator unchanged.
          if(null == audioBuffer){
            continue;
          }

          // A single registered non-remote source is written directly, skipping the mixer.
          if(mFrameMap.size() == 1 ) {
            playAudio(audioBuffer);
            isPlayed = true;
            break;
          } else{
            // With no remote base and nothing accumulated, the first local frame seeds the
            // accumulator before it is mixed.
            if(null == remoteAudioBuffer && mByteBuffer.position() ==0){
              mByteBuffer.put(audioBuffer);
            }
            // put leaves the position at the end, so rewinding lets the mixer read the accumulated
            // bytes from the start.
            mByteBuffer.rewind();
            playBuf = mAudioMixer.mix(audioBuffer, mByteBuffer);
            // An empty or null mix result keeps the previous accumulated buffer.
            if (null != playBuf && 0 != playBuf.length) {
              mByteBuffer.clear();
              mByteBuffer.put(playBuf);
            }
          }
        }
          // Writes the accumulated mix, or the remote buffer alone when no local source produced a
          // frame.
          if(!isPlayed && null != playBuf) {
            playAudio(playBuf);
            isPlayed = true;
          }

          if(!isPlayed && null != remoteAudioBuffer) {
            playAudio(remoteAudioBuffer);
          }
        }


      }
    }

    /**
     * Holds trackBlock so a write never overlaps reCreateAudioTrack releasing and replacing
     * mAudioTrack.
     */
    private void playAudio(byte[] playBuf){
      synchronized (trackBlock){
        // While the source is started, each written buffer is also wrapped with the current sample
        // rate and channel count and handed to the ref handle.
        if(null != mRefHandle && mAudioSourceStarted){
          AudioTrackFrame audioFrame = new AudioTrackFrame();
          audioFrame.frame = playBuf;
          audioFrame.sampleRate = mSampleRate;
          audioFrame.channelCount = mChannels;
          mRefHandle.addRef(audioFrame);
        }
        // The byte-array write on a stream-mode track blocks until the data is queued, which paces
        // this loop to real time.
        final int bytesWritten = mAudioTrack.write(playBuf, 0, playBuf.length);
        if (bytesWritten != playBuf.length) {
          Logging.e(TAG, "AudioTrack.write played invalid number of bytes: " + bytesWritten);
          // If a write() returns a negative value, an error has occurred.
          if (bytesWritten < 0) {
            // A negative result ends the loop, so playback stops until init creates a new thread.
            keepAlive = false;
            Logging.e(TAG, "AudioTrack.write failed: " + bytesWritten);
          }
        }
      }
    }
    // Stops the inner thread loop.
    // Does not block the calling thread.
    public void stopThread() {
      Logging.d(TAG, "stopThread");
      keepAlive = false;
    }
  }

  /**
   * False when no track exists, so callers need no separate null check.
   */
  private boolean isPlaying() {
    if (mAudioTrack != null)
      return mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
    return false;
  }
  /**
   * Static, so this one lock orders track writes and re-creation across every MixAudioTrack
   * instance.
   */
  private final static Object trackBlock = new Object();

  /**
   * 释放并重新创建 Track，之前在播放时重新开始播放
   * @throws IllegalStateException 重新播放失败时
   */
  @Override
  public void reCreateAudioTrack() throws IllegalStateException{
    // Holds trackBlock for the whole swap, so the play thread cannot write to a released or
    // half-built track.
    synchronized (trackBlock) {
      ReportUtil.libTask(ReportUtil.TAG.RECREATE_AUDIOTRACK,"sampleRate|channel|model|track|state",
          mSampleRate,mChannels,DevicesUtils.getAudioMode(), RongRTCUtils.getObjectHashCode(mAudioTrack),mAudioTrack != null ? mAudioTrack.getState(): -1);
      if (mAudioTrack != null) {
        // Read before stopping, because after stop the track no longer reports playing.
        boolean isPlaying = isPlaying();

        // stop is called only on an initialized track; an IllegalStateException from it is logged
        // and the release still proceeds.
        if(mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED){
          try {
            mAudioTrack.stop();
          }catch ( IllegalStateException e){
            e.printStackTrace();
          }
        }

        mAudioTrack.release();
        mAudioTrack = null;

        // 创建新的 audioTrack
        createAudioTrack(
                mSampleRate,
                channelCountToConfiguration(mChannels),
                mBufferSizeInBytes);

        // Play is resumed only if the old track was playing. On failure the track is rebuilt once
        // more, and a second failure is reported, the track released and the exception rethrown.
        if (isPlaying) {
          try {
            mAudioTrack.play();
          } catch (IllegalStateException e) {
            mAudioTrack.release();
            createAudioTrack(
                    mSampleRate,
                    channelCountToConfiguration(mChannels),
                    mBufferSizeInBytes);
            try {
              mAudioTrack.play();
            } catch (IllegalStateException se) {
              ReportUtil.libError(ReportUtil.TAG.RECREATE_AUDIOTRACK,
                              "code|state|desc",
                              RTCErrorCode.INIT_AUDIOTRACK_FAILED.getValue(),
                              mAudioTrack != null ? mAudioTrack.getState() : -1,
                      se.getMessage());

              mAudioTrack.release();
              throw se;
            }
          }
          ReportUtil.libRes(ReportUtil.TAG.RECREATE_AUDIOTRACK,"code",0);

        } else {
          // A track that existed but was not playing is replaced but left stopped.
          ReportUtil.libRes(ReportUtil.TAG.RECREATE_AUDIOTRACK,"code|desc",0,"audioTrack not playing");
        }
      } else{
        ReportUtil.libRes(ReportUtil.TAG.RECREATE_AUDIOTRACK,"code|desc",0,"audioTrack is null");
      }
      // Reached only when nothing was thrown; drops frames queued for the old track without
      // unregistering any source.
      clear();
    }
  }

  /**
   * Builds the track from usage and content type supplied by DevicesUtils, in stream mode with a
   * freshly generated audio session id.
   */
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private static AudioTrack createAudioTrackOnLollipopOrHigher(
          int sampleRateInHz,
          int channelConfig,
          int bufferSizeInBytes) {

    AudioTrack.getNativeOutputSampleRate(DevicesUtils.getAudioMode());
    final AudioAttributes audioAttributes =
            new AudioAttributes.Builder().setUsage(DevicesUtils.getAudioTrackUsage())
                    .setContentType(DevicesUtils.getAudioTrackContentType())
                    .build();
    final AudioFormat audioFormat =
            new AudioFormat.Builder()
                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                    .setSampleRate(sampleRateInHz)
                    .setChannelMask(channelConfig)
                    .build();
    return new AudioTrack(audioAttributes, audioFormat, bufferSizeInBytes, AudioTrack.MODE_STREAM,
            AudioManager.AUDIO_SESSION_ID_GENERATE);
  }

  /**
   * Used below API 21, where the track is built from DevicesUtils.getAudioMode() as its stream
   * type.
   */
  private static AudioTrack createAudioTrackOnLowerThanLollipop(
          int sampleRateInHz,
          int channelConfig,
          int bufferSizeInBytes) {
    return new AudioTrack(DevicesUtils.getAudioMode(),sampleRateInHz, channelConfig,
            AudioFormat.ENCODING_PCM_16BIT, bufferSizeInBytes,
            AudioTrack.MODE_STREAM);
  }

  /**
   * Replaces mAudioTrack without releasing the old one; every caller in this class releases it
   * first and holds trackBlock.
   */
  private void createAudioTrack(
          int sampleRateInHz,
          int channelConfig,
          int minBufferSizeInBytes){
    Log.i(TAG, "- createAudioTrack() mode:" + DevicesUtils.getAudioMode());
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // Use AudioAttributes/AudioFormat constructor for API levels 21 and above.
      mAudioTrack = createAudioTrackOnLollipopOrHigher(
              sampleRateInHz,
              channelConfig,
              minBufferSizeInBytes);
    } else {
      // Use stream type constructor for API levels below 21.
      mAudioTrack = createAudioTrackOnLowerThanLollipop(
              sampleRateInHz,
              channelConfig,
              minBufferSizeInBytes);
    }
  }

  /**
   * Only a count of 1 maps to mono; any other count, including 0, yields stereo.
   */
  private int channelCountToConfiguration(int channels) {
    return (channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO);
  }

  /**
   * volatile because the source callbacks set it and the play thread reads it in playAudio.
   */
  private volatile boolean mAudioSourceStarted = false;
  @Override
  public void onSourceStarted() {
    mAudioSourceStarted = true;
    if(null != mRefHandle){
      Log.d(TAG, "- onSourceStarted()");
    }
  }

  @Override
  public void onSourceStopped() {
    mAudioSourceStarted = false;
  }

  /**
   * Drops whatever the ref handle has cached; does nothing when no handle is set.
   */
  @Override
  public void onCleanRefCache() {
    if(null != mRefHandle){
      Log.d(TAG, "- cleanRefCache()");
      mRefHandle.clearRef();
    }
  }

  /**
   * Registers a source so addAudioTrackFrame accepts its frames; an existing queue for the key is
   * kept with its buffered frames.
   */
  @Override
  public void initAudioTrackFrame(String key) {
    FrameQueue frameQueue = mFrameMap.get(key);
    if (null == frameQueue) {
      mFrameMap.put(key, new FrameQueue(key));
    }

  }

  /**
   * Returns false only for an unregistered key; true means the frame was handed to the queue's
   * executor, not that it was kept.
   */
  @Override
  public boolean addAudioTrackFrame(String key, AudioTrackFrame frame) {
    FrameQueue frameQueue;
    synchronized (mLock) {
      frameQueue = mFrameMap.get(key);
      if (null == frameQueue) {
        return false;
      }
      // This notify is what wakes a play thread parked on an empty map, since registering a queue
      // does not notify.
      mLock.notifyAll();
    }
    frameQueue.addFrame(key,frame);
    return true;
  }


  /**
   * Destroys every queue and empties the map, so sources must register again and the play thread
   * parks on mLock.
   */
  @Override
  public void Interrupted() {
    synchronized (mLock) {
      for (String key : mFrameMap.keySet()) {
        FrameQueue frameQueue = mFrameMap.get(key);
        if(null != frameQueue){
          frameQueue.destroy();
        }
      }
      mFrameMap.clear();
      mLock.notifyAll();
    }
  }

  /**
   * Unregisters one source and also flushes the frames pending in every other queue.
   */
  @Override
  public void Interrupted(String key) {
    Log.d(TAG, "- Interrupted() name:" + key);
    synchronized (mLock) {
      FrameQueue frameQueue;
      if(null != (frameQueue = mFrameMap.remove(key))){
        frameQueue.destroy();
      }
      for (String name : mFrameMap.keySet()) {
        frameQueue = mFrameMap.get(name);
        if (null != frameQueue) {
          frameQueue.clear();
        }
      }

      mLock.notifyAll();
    }
  }

  /**
   * Pausing an unknown key does nothing, but waiters on mLock are still notified.
   */
  @Override
  public void pause(String key) {
    synchronized (mLock) {
      FrameQueue frameQueue;
      if(null != (frameQueue = mFrameMap.get(key))){
        Log.d(TAG, "- pause() name:" + key);
        frameQueue.pause();
      }
      mLock.notifyAll();
    }
  }


  @Override
  public void resume(String key) {
    synchronized (mLock) {
      FrameQueue frameQueue;
      if(null != (frameQueue = mFrameMap.get(key))){
        Log.d(TAG, "- resume() name:" + key);
        frameQueue.resume();
      }
      mLock.notifyAll();
    }
  }

  /**
   * Flushes buffered frames in every queue while keeping all sources registered.
   */
  @Override
  public void clear() {
    synchronized (mLock) {
      for (String name : mFrameMap.keySet()) {
        FrameQueue frameQueue = mFrameMap.get(name);
        if(null != frameQueue){
          frameQueue.clear();
        }
      }
      mLock.notifyAll();
    }
  }

  /**
   * key must be non-null, since equals is called on it; the matching queue keeps its frames.
   */
  @Override
  public void clearWithoutName(String key) {
    synchronized (mLock) {
      for (String name : mFrameMap.keySet()) {
        FrameQueue frameQueue = mFrameMap.get(name);
        if(null != frameQueue){
          if(!key.equals(frameQueue.mName)) {
            frameQueue.clear();
          }
        }

      }

      mLock.notifyAll();

    }
  }

  int mSampleRate;
  int mChannels;
  /**
   * Used both as the track's buffer size and as the number of bytes pulled from each queue and
   * mixed per round.
   */
  int mBufferSizeInBytes;
  /**
   * Direct buffer of mBufferSizeInBytes that carries the running mix within one round of the play
   * loop.
   */
  ByteBuffer mByteBuffer;
  IRefHandle mRefHandle;

  /**
   * framePerBuffer is stored as mBufferSizeInBytes and used as a byte count throughout. Returns
   * false when the track cannot be started after one retry; the play thread is then not started.
   */
  public boolean init(int sampleRateInHz,
                      int channels,
                      int framePerBuffer){
    Log.d(TAG, "- init() begin");
    ReportUtil.libTask(ReportUtil.TAG.INIT_AUDIOTRACK,
            "sampleRate|channel|bufferSize",sampleRateInHz, channels,framePerBuffer);
    mSampleRate = sampleRateInHz;
    mChannels = channels;
    mBufferSizeInBytes = framePerBuffer;
    // Allocated before the old thread is stopped, while that thread still reads mByteBuffer.
    mByteBuffer = ByteBuffer.allocateDirect(mBufferSizeInBytes);

    // Re-initialisation tears down the old thread, queues, track and mixer whenever an old track
    // exists, whatever its play state.
    if(null != mAudioTrack){
      if (mAudioTrack != null) {
          playThread.stopThread();
          Logging.d(TAG, "Stopping the MixAudioTrackPlayThread...");
          playThread.interrupt();
          // Interrupting breaks a wait on mLock; if the join still times out after 2000 ms, that
          // is only logged.
          if (!ThreadUtils.joinUninterruptibly(playThread, 2000)) {
            Logging.e(TAG, "Join of MixAudioTrackPlayThread timed out.");
          }
          // Destroys every queue, so sources have to call initAudioTrackFrame again after
          // re-initialisation.
          Interrupted();
          if (mAudioTrack != null) {
            mAudioTrack.release();
            mAudioTrack = null;
          }
          if(null != mAudioMixer) {
            mAudioMixer.unInit();
            mAudioMixer = null;
          }
      }
    }
    mAudioMixer = new FFmpegAudioMixer();
    mAudioMixer.init(mBufferSizeInBytes,mSampleRate,mChannels,2, 0.3f);
    synchronized (trackBlock){
      createAudioTrack(sampleRateInHz,
              channelCountToConfiguration(mChannels),
              mBufferSizeInBytes);

      // On IllegalStateException the track is released and built once more before init gives up.
      try {
        ReportUtil.libStatus(ReportUtil.TAG.INIT_AUDIOTRACK,"state",mAudioTrack.getState());
        mAudioTrack.play();
      } catch (IllegalStateException e) {
        e.printStackTrace();
        if (!retryAudioTrack(sampleRateInHz,
                channelCountToConfiguration(mChannels),
                mBufferSizeInBytes)) {
          return false;
        }
      }
    }
    // Started only after the track plays, so the first write goes to a running track.
    playThread = new PlayThread("MixAudioTrackPlayThread");
    playThread.start();
    ReportUtil.libRes(ReportUtil.TAG.INIT_AUDIOTRACK,"code",0);
    return true;
  }

  /**
   * Leaves mAudioTrack null on failure, and reports the active playback usages to help explain why
   * play was refused.
   */
  private boolean retryAudioTrack(int sampleRateInHz,
                                  int channelCountToConfiguration,
                                  int mBufferSizeInBytes) {
    if (mAudioTrack != null)
      mAudioTrack.release();
    mAudioTrack = null;
    createAudioTrack(
            sampleRateInHz,
            channelCountToConfiguration,
            mBufferSizeInBytes);

    try {
      mAudioTrack.play();
    } catch (IllegalStateException e) {
      e.printStackTrace();
      ReportUtil.libError(ReportUtil.TAG.INIT_AUDIOTRACK,"state|msg|audioUsage", mAudioTrack.getState(),e.getMessage(), audioUsage2String());
      mAudioTrack.release();
      mAudioTrack = null;
      return false;
    }
    return true;
  }

  /**
   * Counts active playback configurations per usage. Example: two with usage 1 and one with usage
   * 2 give "{Usage: 1, Count: 2}, {Usage: 2, Count: 1}", since SparseArray keeps its keys in
   * ascending order. Returns an empty string below API 26 or without an AudioManager.
   */
  private String audioUsage2String() {
    if(am!=null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      StringBuilder sb = new StringBuilder();
      List<AudioPlaybackConfiguration> apcs = am.getActivePlaybackConfigurations();
      SparseArray<Integer> audioUsageMap = new SparseArray<>();
      for(AudioPlaybackConfiguration apc : apcs) {
        int usage = apc.getAudioAttributes().getUsage();
        if(audioUsageMap.indexOfKey(usage)<0) {
          audioUsageMap.put(usage, 1);
        }else {
          audioUsageMap.put(usage, audioUsageMap.get(usage) + 1);
        }
      }
      for(int i=0; i<audioUsageMap.size();i++) {
        int usage = audioUsageMap.keyAt(i);
        sb.append("{Usage: ").append(usage).append(", Count: ").append(audioUsageMap.get(usage)).append("}, ");
      }
      // Drop the trailing ", " separator
      if (sb.length() >= 2) {
        sb.delete(sb.length()-2,sb.length());
      }
      return sb.toString();
    }
    return "";
  }

  /**
   * Stops the thread first, so it is normally not writing when the track is released; safe to call
   * before init because every step checks for null.
   */
  public void release(){
    if (playThread != null) {
      playThread.stopThread();
      Logging.d(TAG, "Stopping the MixAudioTrackPlayThread...");
      playThread.interrupt();
      if (!ThreadUtils.joinUninterruptibly(playThread, 2000)) {
        Logging.e(TAG, "Join of MixAudioTrackPlayThread timed out.");
      }
    }
    // Destroying the queues also wakes any add task still blocked on a full queue.
    Interrupted();
    if (mAudioTrack != null) {
      mAudioTrack.release();
      mAudioTrack = null;
    }
    if(null != mAudioMixer) {
      mAudioMixer.unInit();
      mAudioMixer = null;
    }
  }

  @Override
  public void setRefHandle(IRefHandle refHandle) {
    mRefHandle = refHandle;

  }

  private final AudioManager am;

  /**
   * The AudioManager is used only to describe active playback for error reports.
   */
  public MixAudioTrack(Context context){
    am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
  }
}
