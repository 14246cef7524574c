/*
 * Runs one offline synthesis of a text. start() passes the text and params to TtsEngine.speak with
 * this task as the SynthesisListener; engine audio goes into a PcmBuffer, which can feed a
 * PcmPlayer and, when a save path is set, a WAV or PCM file store. Buffer progress, audio data,
 * engine errors and the file-store end are posted to a Handler on the builder's looper and
 * forwarded to the ISynthesizeListener there, while player callbacks are forwarded directly on the
 * player's thread. A state field, changed only through setState under a lock, records progress,
 * and RELEASED cannot be left. When audio is played, the player stopping ends the task; when it is
 * not, file-store completion does.
 */
package com.vivo.speechsdk.core.vivospeech.ttsoffline.impl;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.internal.store.AbsFileStore;
import com.vivo.speechsdk.core.internal.store.IFileStore;
import com.vivo.speechsdk.core.internal.store.IFileStoreListener;
import com.vivo.speechsdk.core.internal.store.PcmFileStore;
import com.vivo.speechsdk.core.internal.store.WavFileStore;
import com.vivo.speechsdk.core.portinglayer.bean.TtsInfo;
import com.vivo.speechsdk.core.portinglayer.service.ISynthesizeListener;
import com.vivo.speechsdk.core.vivospeech.tts.audio.player.IAudioPlayer;
import com.vivo.speechsdk.core.vivospeech.tts.audio.player.IAudioPlayerListener;
import com.vivo.speechsdk.core.vivospeech.tts.audio.player.IBuffer;
import com.vivo.speechsdk.core.vivospeech.tts.audio.player.PcmBuffer;
import com.vivo.speechsdk.core.vivospeech.tts.audio.player.PcmPlayer;
import com.vivo.speechsdk.core.vivospeech.ttsoffline.internal.AudioInfo;
import com.vivo.speechsdk.core.vivospeech.ttsoffline.internal.SynthesisListener;
import com.vivo.speechsdk.core.vivospeech.ttsoffline.internal.TtsEngine;

import java.io.IOException;

public final class SynthesisTask implements Handler.Callback, SynthesisListener {

    private static final String TAG = "SynthesisTask";

    // Handler message codes
    private static final int SYNTHESIZER_ERROR = 100;
    /**
     * These codes are handled only by this task's own Handler.
     */
    private static final int SYNTHESIZER_BUFFER_PROGRESS = 101;
    private static final int SYNTHESIZER_TTS_DATA = 105;
    private static final int SYNTHESIZER_END = 107;

    // Error codes reported to the listener
    private static final int ERROR_ENGINE_FAILED = 40040;
    /**
     * ENGINE_FAILED is sent from onError2, PLAY_FAILED from the player listener, and
     * SAVE_AUDIO_FAILED from the file-store listener only when audio is not played.
     */
    private static final int ERROR_PLAY_FAILED = 40041;
    private static final int ERROR_SAVE_AUDIO_FAILED = 40047;

    /**
     * Stays null unless a context was given and playAudio is set; release sets it back to null.
     */
    public IAudioPlayer audioPlayer;
    public ISynthesizeListener synthesizeListener;
    public TaskEndListener endListener;
    /**
     * Receives every chunk of engine audio and passes it on to the file store, if there is one.
     */
    public IBuffer buffer;
    /**
     * Runs handleMessage on the builder's looper, so the listener callbacks posted here arrive on
     * that looper's thread.
     */
    public Handler handler;
    public TtsEngine engine;
    public IFileStore fileStore;

    public String text;
    public Bundle params;

    public final Object lock = new Object();
    /**
     * Set to true in onFinished, after which every buffer write is flagged as the end of the
     * stream.
     */
    public volatile boolean endOfStream = false;
    public int sampleRate = 16000;

    public static final int STATE_INIT = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_ERROR = 2;
    public static final int STATE_ENDING = 3;
    public static final int STATE_RELEASED = 4;
    public static final int STATE_STOPPED = 5;

    /**
     * Changed only through setState, so once it is STATE_RELEASED it stays there.
     */
    public int state = STATE_INIT;

    public boolean playAudio;
    /**
     * When this is set and the save is not appending, "_next" is inserted into the saved file's
     * name.
     */
    public boolean useNextFile;

    public SynthesisTask(SynthesisTaskBuilder builder) throws IOException {
        this.params = builder.params;
        this.text = builder.text;
        this.endListener = builder.endListener;
        this.synthesizeListener = builder.synthesizeListener;
        this.engine = builder.engine;
        this.handler = new Handler(builder.looper, this);
        this.playAudio = builder.playAudio;
        this.useNextFile = builder.useNextFile;

        // The stream type defaults to STREAM_MUSIC and is passed to the player as a legacy stream
        // type; the sample rate defaults to 16000.
        int streamType = params.getInt("key_stream", AudioManager.STREAM_MUSIC);
        sampleRate = params.getInt("key_sample_rate", 16000);

        if (builder.context != null && playAudio) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setLegacyStreamType(streamType).build();
            // The player shares the builder's looper and is given the audioFocus flag; with no
            // context or with playAudio off, no player exists and nothing is played.
            audioPlayer = new PcmPlayer(builder.context, sampleRate, 1,
                    16, builder.audioFocus, 160,
                    audioAttributes, builder.looper);
        }
        String filePath = params.getString("key_save_audio_path");
        AbsFileStore store = null;
        if (!TextUtils.isEmpty(filePath)) {
            boolean append = params.getBoolean("key_save_audio_append");
            String audioFormat = params.getString("key_save_audio_format");
            if (useNextFile && !append) {
                int index = filePath.lastIndexOf(".");
                // The new name keeps the part before the last dot and appends the format string,
                // not the old extension: "tts/a.wav" with format ".wav" becomes "tts/a_next.wav",
                // and "out" becomes "out_next.wav".
                filePath = (index >= 0 ? filePath.substring(0, index) : filePath) + "_next" + audioFormat;
            }
            LogUtil.d("SynthesisTask",  "fix filePath | " + filePath);
            // The format is matched by containment in ".wav" or ".pcm", so ".wav" and "wav" both
            // select WAV; a format that matches neither leaves store null, and audio is buffered
            // but not saved.
            if (audioFormat != null && ".wav".contains(audioFormat)) {
                WavFileStore.AudioFormat af = new WavFileStore.AudioFormat.Builder()
                        .setAudioEncoding(16) // only support the case
                        .setChannelCount(1)
                        .setSampleRate(sampleRate).build();
                store = new WavFileStore(filePath, append, fileStoreListener, af);
            } else if (audioFormat != null && ".pcm".contains(audioFormat)){
                store = new PcmFileStore(filePath, append, fileStoreListener);
            }
        }
        fileStore = store;
        // The buffer is always created; the store passed to it may be null.
        buffer = new PcmBuffer(sampleRate, 16, 1, store);
    }

    @Override
    public void onStart2(long sid) {
        setState(STATE_RUNNING);
    }

    public synchronized int start() {
        int retValue = 0;
        if (audioPlayer != null) {
            // The player starts before speak so it is already reading the buffer when the engine
            // begins writing.
            audioPlayer.play(buffer, playerListener);
        }
        // If the engine has already finished, only the end listener is told. speak is called only
        // from INIT, and any other state returns 0 without speaking.
        if (STATE_ENDING == state) {
            if (endListener != null) {
                endListener.onTaskEnd();
            }
        } else if (STATE_INIT == state) {
            retValue = engine.speak(text, params, this);
        }

        if (0 != retValue) {
            // A non-zero return from speak is the failure signal, and it is passed back to the
            // caller as well.
            setState(STATE_ERROR);
        }
        LogUtil.d(TAG, "mStatu " + state + " start " + retValue + " | " + text);
        return retValue;
    }

    public void stop() {
        // STOPPED is set first so that onAudio drops any audio the engine delivers while it is
        // stopping.
        setState(STATE_STOPPED);
        if (engine != null) {
            engine.stop();
        }
        if (audioPlayer != null) {
            audioPlayer.stop();
            LogUtil.d(TAG, "stop");
        }
    }

    public IFileStoreListener fileStoreListener = new IFileStoreListener() {
        @Override
        public void onCompleted(boolean success) {
            // Without playback, a finished file is the end of the task: resources are released,
            // then END is posted so the listener gets onEnd on the handler thread.
            if (!playAudio){
                release(false);
                handler.obtainMessage(SYNTHESIZER_END).sendToTarget();
            } else {
                LogUtil.d(TAG,  "save file complete");
            }
        }

        @Override
        public void onProgress(int i) {

        }

        @Override
        public void onError(int i, String s) {
            // During playback a save failure is only logged, so playback is not interrupted.
            if (!playAudio) {
                handler.obtainMessage(SYNTHESIZER_ERROR, ERROR_SAVE_AUDIO_FAILED,
                        0, "save audio failed ").sendToTarget();
            } else {
                LogUtil.d(TAG,  "save file failed");
            }
        }
    };

    /**
     * These callbacks reach the synthesize listener directly on the thread the player calls them
     * on, not through the handler.
     */
    public IAudioPlayerListener playerListener = new IAudioPlayerListener() {
        @Override
        public void onStart() {
            if (synthesizeListener != null) {
                synthesizeListener.onPlayBegin();
            }
        }

        @Override
        public void onStoped() {
            // The order is onPlayCompleted, then release, then onEnd, so the task is released
            // before the listener hears the session ended.
            if (synthesizeListener != null) {
                synthesizeListener.onPlayCompleted();
            }
            release(false);
            if (synthesizeListener != null) {
                synthesizeListener.onEnd();
            }
        }

        @Override
        public void onResume() {
            if (synthesizeListener != null) {
                synthesizeListener.onSpeakResumed();
            }
        }

        @Override
        public void onPause() {
            if (synthesizeListener != null) {
                synthesizeListener.onSpeakPaused();
            }
        }

        @Override
        public void onError(int id, String message) {
            LogUtil.d(TAG, "onPcmPlayerError code : " + id + " message : " + message);

            if (synthesizeListener != null) {
                synthesizeListener.onError(ERROR_PLAY_FAILED, message);
            }
        }

        @Override
        public void playProgress(int progress, int begin, int end) {
            if (synthesizeListener != null) {
                synthesizeListener.onPlayProgress(progress, begin, end);
            }
        }
    };

    @Override
    public boolean handleMessage(Message msg) {
        if (synthesizeListener == null) {
            return false;
        }
        switch (msg.what) {
            case SYNTHESIZER_ERROR: {
                synthesizeListener.onError(msg.arg1, (String) msg.obj);
            }
            break;
            case SYNTHESIZER_BUFFER_PROGRESS: {
                // Only the percentage is available; the begin and end positions are sent as 0 and
                // the id as "".
                synthesizeListener.onBufferProgress(msg.arg1, 0, 0, "");
            }
            break;
            case SYNTHESIZER_TTS_DATA: {
                // The TtsInfo is built from the posted byte array and the length carried in arg1.
                TtsInfo ttsInfo = new TtsInfo((byte[])msg.obj, msg.arg1);
                synthesizeListener.onTtsData(ttsInfo);
            }
            break;
            case SYNTHESIZER_END: {
                // Clearing the queue stops any still-pending progress or data messages from
                // reaching the listener after onEnd.
                handler.removeCallbacksAndMessages(null);
                synthesizeListener.onEnd();
            }
            break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onFinished() {
        setState(STATE_ENDING);
        endOfStream = true;
        try {
            // An empty write with progress 100 and the end flag tells the buffer, and through it
            // the player and file store, that no more audio will come.
            buffer.write(new byte[0], 0, 100, endOfStream);
        } catch (IOException ignored) {
            LogUtil.w(TAG, "write buffer failed !!!");
        }
        if (endListener != null) {
            endListener.onTaskEnd();
        }
    }

    @Override
    public void onAudio(byte[] data, AudioInfo audioInfo) {
        try {
            if (STATE_STOPPED == state) {
                LogUtil.d(TAG, "user stoped drop audio data");
                return;
            }
            // Engine progress is divided by ten, so 500 gives 50. If that yields 0, the chunk
            // position is used instead: offset 4 of totalCount 10 gives (4+1)*100/10 = 50.
            int percent = audioInfo.progress / 10;
            if (percent == 0) {
                percent = (int) ((audioInfo.offset + 1) * 100.0 / audioInfo.totalCount);
            }
            buffer.write(data, data.length, percent, endOfStream);
            if (playAudio) {
                // The per-chunk position info is written only when playing.
                buffer.writeAudioInfo(data.length, audioInfo.offset, audioInfo.totalCount, percent);
            }
            // Progress is posted before the data, so the listener gets them in that order for each
            // chunk.
            handler.obtainMessage(SYNTHESIZER_BUFFER_PROGRESS, percent, 0).sendToTarget();
            handler.obtainMessage(SYNTHESIZER_TTS_DATA, data.length, 0, data).sendToTarget();
        } catch (IOException e) {
            LogUtil.w(TAG, "write buffer failed !!!", e);
        }
    }

    @Override
    public void onError2(int code, String message) {
        // If playback is on, stop then moves the state on to STOPPED, and later audio is dropped.
        setState(STATE_ERROR);
        LogUtil.d(TAG, "onSessionError code : " + code + " message : " + message);

        handler.obtainMessage(SYNTHESIZER_ERROR, ERROR_ENGINE_FAILED, 0, message).sendToTarget();
        if (playAudio) {
            stop();
        }
    }

    /**
     * Synchronized with start, so a release cannot interleave with starting playback or speak.
     * fromUser affects only the log line.
     */
    public synchronized void release(boolean fromUser) {
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
        if (buffer != null) {
            buffer.release();
        }
        // The engine is stopped only while a session is running; it is then dropped along with the
        // end listener and params.
        if (state == STATE_RUNNING) {
            if (engine != null) {
                engine.stop();
            }
        }
        if (fileStore != null) {
            fileStore.stop(true);
        }
        engine = null;
        endListener = null;
        params = null;
        setState(STATE_RELEASED);
        if (fromUser) {
            LogUtil.d(TAG, "user release status is " + state + " | " + text);
        } else {
            LogUtil.d(TAG, "session end release status is " + state + " | " + text);
        }
    }

    /**
     * The unlocked check skips the lock in the common cases, and the repeat under the lock makes
     * the RELEASED and same-state checks hold even if another thread changed the state in between.
     */
    public void setState(int toState) {
        if (state == STATE_RELEASED || state == toState) {
            return;
        }
        synchronized (this.lock) {
            if (this.state == STATE_RELEASED) {
                return;
            }
            if (this.state == toState) {
                return;
            }
            this.state = toState;
        }
    }

    /**
     * TTS合成回调
     */
    public interface TaskEndListener {

        /**
         * 合成完成
         */
        void onTaskEnd();
    }


    /**
     * The builder holds plain public fields that the SynthesisTask constructor copies, and build
     * passes on the IOException that constructor declares.
     */
    public static final class SynthesisTaskBuilder {

        public Context context;
        public TtsEngine engine;
        public String text;
        public Bundle params;
        public ISynthesizeListener synthesizeListener;
        public TaskEndListener endListener;
        public Looper looper;
        public boolean audioFocus;
        public boolean playAudio;
        public boolean useNextFile;

        public SynthesisTask build() throws IOException {
            return new SynthesisTask(this);
        }
    }
}
