/*
 * Plays raw PCM bytes from an IBuffer through a streaming AudioTrack on its own worker thread, and
 * reports start, pause, resume, stop, error and progress to a listener through a Handler. The
 * volatile state field is shared between the worker loop and the public control methods. Control
 * calls request a state such as pausing, stopping or releasing, and the loop completes it. The
 * worker waits in a buffering state until enough unread bytes exist, then writes chunks and posts
 * progress after each one. A pause blocks the worker in wait() on the player's monitor until
 * resume, stop or release calls notifyAll. When focus management is on, audio focus is requested
 * at start and handed back at the end, and focus changes pause or resume playback.
 */
package com.vivo.speechsdk.core.vivospeech.tts.audio.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.vivo.speechsdk.base.utils.LogUtil;

import java.io.IOException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/*
    播放音频数据
 */
public class PcmPlayer implements IAudioPlayer {

    private static final String TAG = "PcmPlayer";

    //声音类型
    public static final int CHANNEL_MOMO          = 1;
    /**
     * These values double as channel counts in the threshold formula, so mono multiplies by 1 and
     * stereo by 2.
     */
    public static final int CHANNEL_STEREO        = 2;

    //音频格式
    public static final int PCM_8BIT              = 8;
    /**
     * Bit depths are divided by 8 to get bytes per sample, so 16 gives 2 and 8 gives 1.
     */
    public static final int PCM_16BIT             = 16;

    //错误码
    public static final int ERROR_PARAM                  = 100;
    /**
     * Sent as arg1 of EVENT_ERROR: 100 for an IllegalArgumentException such as a rejected
     * getMinBufferSize, 101 for an IOException, 102 for any other exception.
     */
    public static final int ERROR_CREATE_BUFFER_FAILED   = 101;
    public static final int ERROR_UNKNOW                 = 102;

    //状态
    public static final int STATE_STOPPING           = 1;
    /**
     * STOPPING and RELEASING are requests made by the control methods; the worker's finishStop
     * turns them into STOPPED and RELEASED.
     */
    public static final int STATE_STOPPED            = 2;
    public static final int STATE_PAUSING            = 3;
    public static final int STATE_PAUSED             = 4;
    public static final int STATE_PLAYING            = 5;
    public static final int STATE_BUFFERING          = 6;
    public static final int STATE_RELEASING          = 7;
    public static final int STATE_RELEASED           = 8;

    //事件
    private static final int EVENT_START          = 9;
    /**
     * Posted from the worker to eventHandler, whose callback maps each one to a listener method.
     */
    private static final int EVENT_ERROR          = 10;
    private static final int EVENT_PAUSE          = 11;
    private static final int EVENT_RESUME         = 12;
    private static final int EVENT_STOPED         = 13;
    private static final int EVENT_PLAY_PROGRESS  = 14;

    //播放参数
    private final int sampleRate;
    private final int channelCount;
    private final int bitDepth;
    private final boolean manageFocus;
    //最小缓存数量
    private volatile int bufferThreshold;
    /**
     * Sized in initTrack to AudioTrack's minimum buffer size, so each read and write moves at most
     * that many bytes.
     */
    private byte [] audioBuffer;
    /**
     * Built on the first worker run and kept for replays; only releaseResources clears it.
     */
    private AudioTrack audioTrack;
    private AudioAttributes audioAttributes;
    /**
     * Built once by getFocusRequest, so the same object is used to request and to abandon focus.
     */
    private AudioFocusRequest focusRequest;
    private Context context;
    //核心工作线程
    private Thread playThread;
    //结束时释放player
    private boolean releaseOnEnd = true;
    //标记是否是第一次数据读取
    private boolean startPending = true;
    /**
     * Exists only when no Looper was given to the constructor; releaseResources quits it.
     */
    private HandlerThread eventThread;
    //事件处理
    private final Handler eventHandler;
    /**
     * Replaced by every play call; the event callback copies it into a local before use.
     */
    private IAudioPlayerListener listener;
    private IBuffer buffer;
    /**
     * Read without the lock by the worker loop; writes that change state go through the monitor,
     * except a few direct assignments in rePlay and finishStop.
     */
    private volatile int state = STATE_BUFFERING;
    /**
     * Kept so a volume set before the track exists is applied when initTrack builds it.
     */
    private float volume = 0.7f;
    /*
        暂停原因。
        -1 手动暂停或永久丢失焦点，
        -2 短暂丢失焦点
    */
    private volatile int pauseReason = 0;

    //无声音频数据
    private final static byte [] silentBuffer = new byte[1024];

    /**
     * Worker body: set up the track and focus, then loop on state until a stop or release is
     * completed or an exception ends the run.
     */
    private final Runnable playTask = new Runnable() {
        @Override
        public void run() {
            int bufferLength = 0;
            int writeLength = 0;
            boolean finished = false;
            // Trace logged at exit: "1" for each chunk written and "0" each time buffering starts.
            StringBuilder sb = new StringBuilder(256);
            try {
                LogUtil.d(TAG, Thread.currentThread().getName() + " start ");
                Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
                // initTrack runs first because it fills in default audioAttributes, which
                // getFocusRequest then copies into the focus request.
                initTrack();
                requestFocus();
                while (true) {
                    // PLAYING and BUFFERING both count as playing; PAUSING goes to handlePause,
                    // and STOPPING or RELEASING ends the loop.
                    if (isPlayingState()) {
                        if (shouldKeepPlaying()) {
                            // Returns false if another thread has just set a pause or stop, so no
                            // chunk is written in that pass.
                            if (switchState(STATE_PLAYING)) {
                                startTrack();
                                bufferLength = buffer.read(audioBuffer);
                                // startPending is never set back to true, so onStart is posted
                                // only for the first chunk this instance ever plays, not again on
                                // a replay.
                                if (startPending) {
                                    startPending = false;
                                    eventHandler.obtainMessage(EVENT_START).sendToTarget();
                                }
                                // The return value is the number of bytes taken, or a negative
                                // error code; fixPosition uses it to rewind any part that was not
                                // written.
                                writeLength = audioTrack.write(audioBuffer, 0, bufferLength);
                                sb.append("1");
                                fixPosition(bufferLength, writeLength);
                                // Progress is posted after every chunk, so listeners get about one
                                // callback per minimum-buffer-size of audio.
                                PcmBuffer.AudioInfo audioInfo = buffer.getPlayBufferInfo();
                                eventHandler.obtainMessage(EVENT_PLAY_PROGRESS, audioInfo).sendToTarget();
                            }
                        } else if (needsMoreData()) {
                            // The producer is still filling the buffer, so the worker marks
                            // BUFFERING and polls every 10 ms until shouldKeepPlaying lets it
                            // start.
                            if (buffer.isBuffering()) {
                                //标记正在缓存，当前没有播放数据
                                if (state != STATE_BUFFERING || sb.length() == 0) {
                                    sb.append("0");
                                }
                                // If a pause or stop arrived meanwhile, the switch fails and the
                                // loop goes straight on to handle that state.
                                if (switchState(STATE_BUFFERING)) {
                                    Thread.sleep(10);
                                }
                            } else if (buffer.getSize() == buffer.getPosition()) {
                                //播放头到达数据末尾时标记播完，否则写入无声数据继续推进播放
                                if (audioTrack.getPlaybackHeadPosition() >= (buffer.getSize() / ((bitDepth / 8) * (channelCount == CHANNEL_STEREO ? 2 : 1)))) {
                                    // The playback head counts frames, so the size is divided by
                                    // bytes per frame. For example, 32000 bytes of 16-bit mono
                                    // data ends once the head reaches 16000.
                                    setState(STATE_STOPPING);
                                    LogUtil.d(TAG, "PcmPlayer play end ");
                                } else {
                                    // Queued silence keeps the playback head moving, so the last
                                    // real frames play out and the end check above can become
                                    // true; a failed write ends playback instead.
                                    try {
                                        audioTrack.write(silentBuffer, 0, 1024);
                                    } catch (Exception e) {
                                        setState(STATE_STOPPING);
                                    }
                                }
                            }
                        }
                    } else if (state == STATE_PAUSING) {
                        // Blocks in handlePause until a resume, stop or release wakes it.
                        handlePause();
                    } else if (state == STATE_STOPPING || state == STATE_RELEASING) {
                        //结束，正常停止和释放
                        synchronized (PcmPlayer.this) {
                            // Runs under the monitor so a concurrent rePlay cannot swap the state
                            // between the check and the transition; finished=true tells the
                            // finally block the stop was already handled.
                            if (finishStop()) {
                                abandonFocus();
                                eventHandler.obtainMessage(EVENT_STOPED).sendToTarget();
                                LogUtil.d(TAG, "PcmPlayer stoped");
                                finished = true;
                                break;
                            }
                        }
                    }
                }
            } catch (IllegalArgumentException e) {
                // Each failure becomes one EVENT_ERROR; the finally block then settles the state
                // and may release the resources.
                eventHandler.obtainMessage(EVENT_ERROR, ERROR_PARAM, 0, "Illegal Argument ").sendToTarget();
            } catch (IOException e) {
                eventHandler.obtainMessage(EVENT_ERROR, ERROR_CREATE_BUFFER_FAILED, 0, "buffer could not be created").sendToTarget();
            } catch (InterruptedException e) {
                // An interrupt is only logged, and no error event is posted for it.
                Log.e(TAG, e.getMessage());
            } catch (Exception e) {
                eventHandler.obtainMessage(EVENT_ERROR, ERROR_UNKNOW, 0, "unknow exception : " + e.getMessage()).sendToTarget();
            } finally {
                // After an exception, a pending stop or release is completed, and any other state
                // is forced to STOPPED so later calls see the player as stopped.
                if (!finished) {
                    synchronized (PcmPlayer.this) {
                        if (!finishStop() && !isStopped()) {
                            state = STATE_STOPPED;
                        }
                    }
                    // focusRequest is non-null only if getFocusRequest ran, so this skips
                    // abandoning when focus was never requested.
                    if (focusRequest != null) {
                        abandonFocus();
                    }
                }
                // Resources are freed when the player was started with releaseOnEnd, or when
                // release() requested it while this worker was running.
                if (isReleaseOnEnd() || currentState() == STATE_RELEASED) {
                    LogUtil.d(TAG, "internal release");
                    releaseInternal();
                }
                LogUtil.d(TAG, Thread.currentThread().getName() + " exit !!! ");
                LogUtil.d(TAG, "PlayInfo | " + sb.toString());
            }
        }

        // An IllegalArgumentException thrown here reaches the worker's catch and is reported as
        // ERROR_PARAM.
        private void initTrack() {
            synchronized (PcmPlayer.this) {
                // A channel count other than 1 or 2 falls back to mono, and any depth other than 8
                // is treated as 16-bit.
                int channel = channelCount == CHANNEL_MOMO ? AudioFormat.CHANNEL_OUT_MONO : (channelCount == CHANNEL_STEREO ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO);
                int encode = bitDepth == PCM_8BIT ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
                int size = AudioTrack.getMinBufferSize(sampleRate, channel, encode);
                if (size == AudioTrack.ERROR_BAD_VALUE || size == AudioTrack.ERROR) {
                    throw new IllegalArgumentException();
                }
                // Reallocated on every worker run, even when the track built earlier is reused.
                audioBuffer = new byte[size];
                // The track is only built when none exists, so a replay after a plain stop keeps
                // the same track and its settings.
                if (audioTrack == null) {
                    //默认属性
                    if (audioAttributes == null) {
                        audioAttributes = new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .build();
                    }
                    AudioFormat format = new AudioFormat.Builder()
                            .setEncoding(bitDepth == PCM_8BIT ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT)
                            .setSampleRate(sampleRate)
                            .setChannelMask(channelCount == CHANNEL_MOMO ? AudioFormat.CHANNEL_OUT_MONO : (channelCount == CHANNEL_STEREO ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO))
                            .build();
                    AudioTrack.Builder builder = new AudioTrack.Builder()
                            .setAudioFormat(format)
                            .setAudioAttributes(audioAttributes)
                            .setTransferMode(AudioTrack.MODE_STREAM);
                    builder.setPerformanceMode(AudioTrack.PERFORMANCE_MODE_LOW_LATENCY);
                    audioTrack = builder.build();
                    audioTrack.setVolume(volume);
                }
            }
        }

        // Requests transient gain and starts playback whatever the request returns; later focus
        // changes arrive at focusListener.
        private void requestFocus() {
            if (manageFocus && context != null) {
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                //申请焦点
                audioManager.requestAudioFocus(getFocusRequest());
            }
        }

        // For example, if read returned 3840 bytes and moved the position to 7680, but write took
        // only 1280, the position goes back by 2560 to 5120 so the rest is read again. Negative
        // error codes and full writes leave the position unchanged.
        private void fixPosition(int buffer, int track) {
            //track大于等于0，且小于buffer
            if (track >= 0 && track < buffer) {
                //写入的数据，没写完，回退buffer上关相差数量，下次重新写入。
                int position = PcmPlayer.this.buffer.getPosition();
                int newPosition = position - (buffer - track);
                PcmPlayer.this.buffer.setPosition(newPosition);
                LogUtil.d(TAG, "fixPosition from " + position + " to " + newPosition);
            }
        }

        /*
            buffer中数据已读完，或buffer中数据总量不足阈值
         */
        private boolean needsMoreData() {
            // Reached only after shouldKeepPlaying returned false, to choose between buffering,
            // ending and padding with silence.
            int size = buffer.getSize();
            return buffer.getPosition() >= size || size < bufferThreshold;
        }
    };

    /**
     * Runs on the worker under the monitor. wait() releases the monitor until resume, stop or
     * release calls notifyAll. On waking, the track is restarted only if no stop or release
     * happened. Focus is abandoned and requested again only for AUDIOFOCUS_LOSS, which manual
     * pauses also use. On a transient loss the focus is kept, so a focus gain can resume playback.
     */
    private void handlePause() {
        synchronized (PcmPlayer.this) {
            try {
                if (state == STATE_PAUSING) {
                    state = STATE_PAUSED;
                    LogUtil.d(TAG, "PcmPlayer paused");
                    audioTrack.pause();
                    if (pauseReason == AudioManager.AUDIOFOCUS_LOSS && manageFocus && context != null) {
                        //手动暂停或永久丢失焦点时，这里需要abandon焦点
                        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                        audioManager.abandonAudioFocusRequest(getFocusRequest());
                    }
                    eventHandler.obtainMessage(EVENT_PAUSE).sendToTarget();
                    wait();
                    if (!isStopped()) {
                        if (pauseReason == AudioManager.AUDIOFOCUS_LOSS) {
                            if (manageFocus && context != null) {
                                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                                audioManager.requestAudioFocus(getFocusRequest());
                            }
                        }
                        if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                            audioTrack.play();
                        }
                        LogUtil.d(TAG, "PcmPlayer resume");
                        eventHandler.obtainMessage(EVENT_RESUME).sendToTarget();
                    }
                }
            } catch (InterruptedException e) {
                LogUtil.e(TAG, e.getMessage());
            }
        }
    }

    private int currentState() {
        return state;
    }

    /**
     * In BUFFERING, playback starts once the unread bytes reach the threshold or the producer has
     * finished. For example, with a threshold of 16000, 12000 unread bytes while still buffering
     * give false, and 16000 give true. In PLAYING it continues while unread data remains, and in
     * other states it returns false.
     */
    private boolean shouldKeepPlaying() {
        int length = buffer.getSize();
        int position = buffer.getPosition();
        boolean keepPlaying = false;
        if (state == STATE_BUFFERING) {
            keepPlaying = (length - position) >= bufferThreshold || !buffer.isBuffering();
        } else if (state == STATE_PLAYING) {
            keepPlaying = position < length;
        }
        return keepPlaying;
    }

    //状态切换，只允许在播放和缓冲之间切换；已处于目标状态时返回true
    private boolean switchState(int newState) {
        boolean switched = true;
        if (state != newState) {
            synchronized (PcmPlayer.this) {
                if ((newState == STATE_PLAYING && state == STATE_BUFFERING)
                        || (newState == STATE_BUFFERING && state == STATE_PLAYING)) {
                    state = newState;
                } else {
                    switched = false;
                }
            }
        }
        return switched;
    }

    /**
     * Restarts the track after a buffering gap, a pause that was cancelled before the worker
     * parked, or a stop that was reversed by rePlay.
     */
    private void startTrack() {
        if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
            audioTrack.play();
        }
    }

    /**
     * Called with the monitor held; returns true only when it completed a pending stop or release.
     */
    private boolean finishStop() {
        boolean result = false;
        if (state == STATE_RELEASING) {
            state = STATE_RELEASED;
            result = true;
        } else if (state == STATE_STOPPING) {
            state = STATE_STOPPED;
            result = true;
        }
        return result;
    }

    private void releaseInternal() {
        releaseResources(false);
    }

    private boolean isReleaseOnEnd() {
        return releaseOnEnd;
    }

    private void abandonFocus() {
        if (manageFocus && context != null) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            //abandon焦点
            audioManager.abandonAudioFocusRequest(getFocusRequest());
        }
    }

    public int getState() {
        return state;
    }

    @Override
    public boolean isPlaying() {
        return isPlayingState();
    }

    /**
     * Uses the current audioAttributes and posts focus callbacks on eventHandler, so they run on
     * the event thread or the given looper.
     */
    @TargetApi(26)
    private AudioFocusRequest getFocusRequest() {
        if (focusRequest == null) {
            focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                    .setAudioAttributes(audioAttributes)
                    .setOnAudioFocusChangeListener(focusListener, eventHandler)
                    .build();
        }
        return focusRequest;
    }

    /**
     * The requested states count as well, so stop, pause and setState already treat a stop or
     * release in progress as done.
     */
    private boolean isStopped() {
        return state == STATE_RELEASED || state == STATE_STOPPED || state == STATE_STOPPING || state == STATE_RELEASING;
    }

    /**
     * A manual pause is recorded as AUDIOFOCUS_LOSS, so handlePause gives up focus and asks for it
     * again on resume.
     */
    @Override
    public synchronized void pause() {
        pauseWithReason(AudioManager.AUDIOFOCUS_LOSS);
    }

    /**
     * The player frees its resources when playback ends.
     */
    @Override
    public synchronized boolean play(IBuffer buffer, IAudioPlayerListener listener) {
        return play(buffer, listener, true);
    }

    /**
     * True when resources are gone or will be freed by the worker: released or releasing, or
     * stopped or stopping with releaseOnEnd set.
     */
    private boolean isEnding() {
        boolean b0 = state == STATE_RELEASED || state == STATE_RELEASING;
        boolean b1 = (state == STATE_STOPPED && releaseOnEnd) || (state == STATE_STOPPING && releaseOnEnd);
        return b0 || b1;
    }

    private boolean isPlayingState() {
        return state == STATE_PLAYING || state == STATE_BUFFERING;
    }

    @Override
    public synchronized boolean rePlay() {
        if (buffer != null && buffer.getSize() != 0) {
            if (isEnding()) {
                return false;
            } else if (isPlayingState()) {
                //正在播放，重置buffer
                buffer.reset();
                return true;
            } else if (state == STATE_PAUSED) {
                //暂停，重置buffer，恢复播放
                buffer.reset();
                resume();
                return true;
            } else if (state == STATE_PAUSING) {
                //暂停中，重置buffer
                setState(STATE_PLAYING);
                buffer.reset();
                return true;
            } else if (state == STATE_STOPPED) {
                //停止了，重置buffer，开始
                state = STATE_PLAYING;
                buffer.reset();
                // The new worker reuses the existing track, because releaseOnEnd was false or
                // isEnding would have returned false above.
                playThread = new Thread(playTask);
                playThread.setPriority(Thread.MAX_PRIORITY);
                playThread.setName("PcmPlayer_Replay_Thread_" + playThread.hashCode());
                playThread.start();
                return true;
            } else if (state == STATE_STOPPING) {
                //停止中，重置buffer
                state = STATE_PLAYING;
                buffer.reset();
                return true;
            }
        }
        return false;
    }

    @Override
    public void release() {
        synchronized (PcmPlayer.this) {
            if (isEnding()) {
                return;
            } else if (isStopped()) {
                if (isStopped()) {
                    releaseResources(true);
                }
            } else {
                int oldState = state;
                setState(STATE_RELEASING);
                // Wakes the worker parked in handlePause; it sees a stopped state, skips the
                // resume, and completes the release.
                if (oldState == STATE_PAUSED) {
                    synchronized (PcmPlayer.this) {
                        notifyAll();
                    }
                }
                if (audioTrack != null) {
                    audioTrack.stop();
                }
            }
        }
    }

    /*
        暂停播放，记录暂停原因
     */
    private synchronized void pauseWithReason(int reason) {
        if (isPlayingState()) {
            pauseReason = reason;
            setState(STATE_PAUSING);
            if (audioTrack != null) {
                audioTrack.pause();
            }
        }
    }

    /**
     * Duration is in milliseconds. For example, 500 ms at 16000 Hz, 16-bit mono gives
     * 0.5*16000*2*1 = 16000 bytes, and 200 ms of 44100 Hz 16-bit stereo gives 35280.
     */
    public synchronized void resetMinBuffer(int duration) {
        bufferThreshold = (int) (((double) (duration / 1000.0)) * sampleRate * (bitDepth / 8) * channelCount);
    }

    @Override
    public void resume() {
        synchronized (PcmPlayer.this) {
            int oldState = state;
            if (oldState == STATE_PAUSED || oldState == STATE_PAUSING) {
                setState(STATE_PLAYING);
                if (oldState == STATE_PAUSED) {
                    synchronized (PcmPlayer.this) {
                        notifyAll();
                    }
                }
            }
        }
    }

    @Override
    public synchronized void setVolume(float volume) {
        // Before the track exists the value is stored and applied when the track is built.
        this.volume = volume;
        if (audioTrack != null) {
            audioTrack.setVolume(volume);
        }
    }

    @Override
    public void stop() {
        synchronized (PcmPlayer.this) {
            if (isStopped()) {
                return;
            } else {
                int oldState = state;
                setState(STATE_STOPPING);
                if (oldState == STATE_PAUSED) {
                    synchronized (PcmPlayer.this) {
                        notifyAll();
                    }
                }
                if (audioTrack != null) {
                    audioTrack.stop();
                }
            }
        }
    }

    /**
     * quitSafely lets messages already due, such as EVENT_STOPED, still be delivered. A looper
     * passed in by the caller is left running. Clearing context makes later focus calls do
     * nothing.
     */
    private synchronized void releaseResources(boolean userCall) {
        if (audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            audioTrack.release();
            audioTrack = null;
        }
        if (buffer != null) {
            buffer.release();
            buffer = null;
        }
        if (eventThread != null) {
            eventThread.quitSafely();
            eventThread = null;
        }
        playThread = null;
        context = null;
        audioBuffer = null;
        if (userCall) {
            LogUtil.d(TAG, "user call release");
        } else {
            LogUtil.d(TAG, "play thread call release");
        }
    }

    /**
     * Checks again under the lock. Once any stopped state is set, further changes are refused;
     * only finishStop and direct assignments move the state out of it.
     */
    private void setState(int newState) {
        if (state != newState) {
            synchronized (PcmPlayer.this) {
                if (state != newState) {
                    if (isStopped()) {
                        return;
                    }
                    int old = state;
                    state = newState;
                    LogUtil.d(TAG, "State  ：" + old + " changed to " + state);
                }
            }
        }
    }

    /**
     * Gains resume a paused player, and full or transient losses pause it with that reason; other
     * changes, such as a loss that allows ducking, are ignored.
     */
    private final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    LogUtil.d(TAG, "gain audio focus | " + focusChange);
                    resume();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    LogUtil.d(TAG, "loss audio focus | " + focusChange);
                    pauseWithReason(focusChange);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Defaults are 16000 Hz, mono, 16-bit, focus managed, a 500 ms threshold and media attributes.
     */
    public PcmPlayer(Context context) {
        this(context, true, null);
    }

    public PcmPlayer(Context context, Looper looper) {
        this(context, true, looper);
    }

    public PcmPlayer(Context context, boolean manageFocus) {
        this(context, manageFocus, null);
    }

    public PcmPlayer(Context context, boolean manageFocus, Looper looper) {
        this(context, 16000, CHANNEL_MOMO, PCM_16BIT, manageFocus, 500, null, looper);
    }

    /**
     * bufferLength is in milliseconds and becomes a byte threshold. With no looper, callbacks run
     * on a dedicated HandlerThread; otherwise they run on the given looper. Both callbacks are
     * identical.
     */
    public PcmPlayer(Context context, int sampleRate, @ChannelType int channelCount, @FormatType int bitDepth, boolean manageFocus, int bufferLength, AudioAttributes attributes, Looper looper) {
        this.context = context;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.audioAttributes = attributes;
        this.bitDepth = bitDepth;
        this.manageFocus = manageFocus;
        // With the defaults this is 0.5*16000*2*1 = 16000 bytes.
        this.bufferThreshold = (int) (((double) (bufferLength / 1000.0)) * sampleRate * (bitDepth / 8) * channelCount);
        if (looper == null) {
            eventThread = new HandlerThread("PcmPlayer_EventHandler");
            eventThread.start();
            eventHandler = new Handler(eventThread.getLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Copied once so a play call replacing the listener cannot split one message
                    // between two listeners.
                    IAudioPlayerListener l = listener;
                    if (l != null) {
                        switch (msg.what) {
                            case EVENT_START:
                                l.onStart();
                                break;
                            case EVENT_ERROR:
                                l.onError(msg.arg1, (String) msg.obj);
                                break;
                            case EVENT_STOPED:
                                l.onStoped();
                                break;
                            case EVENT_PAUSE:
                                l.onPause();
                                break;
                            case EVENT_RESUME:
                                l.onResume();
                                break;
                            case EVENT_PLAY_PROGRESS:
                                if (msg.obj != null) {
                                    PcmBuffer.AudioInfo audioInfo = (PcmBuffer.AudioInfo) msg.obj;
                                    l.playProgress(audioInfo.mPercent, audioInfo.mStartTextIndex, audioInfo.mEndTextIndex);
                                }
                                break;
                        }
                    }
                    return false;
                }
            });
        } else {
            eventHandler = new Handler(looper, new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    IAudioPlayerListener l = listener;
                    if (l != null) {
                        switch (msg.what) {
                            case EVENT_START:
                                l.onStart();
                                break;
                            case EVENT_ERROR:
                                l.onError(msg.arg1, (String) msg.obj);
                                break;
                            case EVENT_STOPED:
                                l.onStoped();
                                break;
                            case EVENT_PAUSE:
                                l.onPause();
                                break;
                            case EVENT_RESUME:
                                l.onResume();
                                break;
                            case EVENT_PLAY_PROGRESS:
                                if (msg.obj != null) {
                                    PcmBuffer.AudioInfo audioInfo = (PcmBuffer.AudioInfo) msg.obj;
                                    l.playProgress(audioInfo.mPercent, audioInfo.mStartTextIndex, audioInfo.mEndTextIndex);
                                }
                                break;
                        }
                    }
                    return false;
                }
            });
        }
    }

    /**
     * The listener, releaseOnEnd and buffer are replaced before the checks, so even a call that
     * returns false leaves them in place. A worker is started only if the buffer is non-null, the
     * state is not stopped, and no worker exists. It starts in BUFFERING, so playback waits for
     * the threshold.
     */
    public boolean play(IBuffer buffer, IAudioPlayerListener listener, boolean releaseOnEnd) {
        synchronized (PcmPlayer.this) {
            this.listener = listener;
            this.releaseOnEnd = releaseOnEnd;
            this.buffer = buffer;
            if (buffer != null) {
                if (isStopped()) {
                    return false;
                }
                if (playThread == null) {
                    playThread = new Thread(playTask);
                    playThread.setPriority(Thread.MAX_PRIORITY);
                    playThread.setName("PcmPlayer_Thread_" + playThread.hashCode());
                    playThread.start();
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Source-only marker for the channel parameter; it lists no allowed values itself.
     */
    @Target({ElementType.PARAMETER, ElementType.FIELD})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ChannelType {
    }

    /**
     * Source-only marker for the bit-depth parameter; it lists no allowed values itself.
     */
    @Target({ElementType.PARAMETER, ElementType.FIELD})
    @Retention(RetentionPolicy.SOURCE)
    public @interface FormatType {
    }
}
