/*
 * Runs offline speech synthesis on a native engine with two worker threads that share the session
 * pool, the listener and the static engine handle. An init method must succeed first; it stores
 * the handle and starts the audio and synthesis threads. speak picks a recycled or new native
 * session, hands it to the synthesis task and wakes that thread through taskQueue. The synthesis
 * thread applies parameters and starts native synthesis, while the audio thread pulls chunks for
 * the pool's head session and passes them to the listener. Once all audio is drained, the
 * synthesis thread recycles or destroys the session and reports onFinished.
 */
package com.vivo.speechsdk.core.vivospeech.ttsoffline.internal;

import android.os.Bundle;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.vivospeech.tts.log.PerformanceLog;
import com.vivo.speechsdk.core.vivospeech.ttsoffline.VivoTtsOfflineNative;
import com.vivo.speechsdk.core.vivospeech.ttsoffline.internal.session.SessionInfo;
import com.vivo.speechsdk.core.vivospeech.ttsoffline.internal.session.SessionManager;
import com.vivo.speechsdk.core.vivospeech.ttsoffline.internal.session.SessionPool;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.LinkedBlockingQueue;

public final class OfflineTtsEngine implements TtsEngine {

    /**
     * Static, so every instance shares one handle; isReady treats any positive value as a live
     * engine, and destroyEngine resets it to 0, which also ends the audio loop.
     */
    public volatile static long engineHandle = 0;
    /**
     * Set by destroy while sessions are active; the synthesis thread then destroys the finished
     * session instead of recycling it, and tears the engine down once the pool is empty.
     */
    public volatile boolean destroying = false;

    /**
     * audioLock parks the audio thread while no session exists, and notifyThreads wakes it;
     * synthLock lets stop wait until the synthesis thread reports a finished run.
     */
    public final Object audioLock = new Object();
    public final Object synthLock = new Object();

    public Thread audioThread;
    public Thread synthesisThread;

    public SynthesisListener listener;
    public SynthesisRunnable synthesisTask;

    /**
     * Each 1 queued by speak triggers one synthesis run; the 0 queued by destroyEngine ends the
     * synthesis thread.
     */
    public LinkedBlockingQueue<Integer> taskQueue = new LinkedBlockingQueue<>();

    public SessionPool sessionPool = new SessionManager();

    @Override
    public final int initEngineWithAssets(byte[] bytes, byte[] bytes2) {
        // Returns 0 at once if an engine is already up, -999 if the native library is not loaded,
        // and -1000 if the native call returns 0 or a value isKnownCode rejects; the worker
        // threads are started only on success.
        synchronized (OfflineTtsEngine.this) {
            int result;
            if (this.isReady()) {
                result = 0;
            } else {
                if (!VivoTtsOfflineNative.isLibraryLoaded()) {
                    result = -999;
                } else {
                    PerformanceLog.begin("init_engine_assets_duration");
                    engineHandle = VivoTtsOfflineNative.initEngineQuickly(bytes, bytes2);
                    PerformanceLog.end("init_engine_assets_duration");
                    if (VivoTtsOfflineNative.ResultCodes.isKnownCode(engineHandle) && engineHandle != 0L) {
                        this.startThreads();
                        LogUtil.d("SpeechSynthesisCore", "initEngine success | " + engineHandle);
                        result = 0;
                    } else {
                        LogUtil.w("SpeechSynthesisCore", "native engine init error | " + engineHandle);
                        result = -1000;
                    }
                }
            }
            return result;
        }
    }

    @Override
    public final int initEngine(String enginePath) {
        // Same steps as initEngineWithAssets, but the native engine is built from a path; because
        // engineHandle is static, a second instance sees an existing engine as ready and returns 0
        // without starting its own threads.
        synchronized (this) {
            int result;
            if (this.isReady()) {
                result = 0;
            } else {
                if (!VivoTtsOfflineNative.isLibraryLoaded()) {
                    result = -999;
                } else {
                    PerformanceLog.begin("init_engine_path_duration");
                    engineHandle = VivoTtsOfflineNative.initEngine(enginePath);
                    PerformanceLog.end("init_engine_path_duration");
                    if (VivoTtsOfflineNative.ResultCodes.isKnownCode(engineHandle) && engineHandle != 0L) {
                        this.startThreads();
                        LogUtil.d("SpeechSynthesisCore", "initEngine success | " + engineHandle);
                        result = 0;
                    } else {
                        LogUtil.w("SpeechSynthesisCore", "native engine init error | " + engineHandle);
                        result = -1000;
                    }
                }
            }
            return result;
        }
    }

    @Override
    public final boolean isBusy() {
        // Busy means the pool has reached its session limit, the same check speak makes before
        // creating a session.
        return sessionPool.isFull();
    }

    @Override
    public final boolean isReady() {
        return engineHandle > 0;
    }

    @Override
    public final synchronized int speak(final String text, final Bundle bundle,
                                        final SynthesisListener ttsListener) {
        // A session already ready in the pool is reused with the new text; otherwise a native
        // session is created unless the pool is full (-1002). A sid that isKnownCode rejects gives
        // -1004.
        int result;
        if (!this.isReady()) {
            result = ErrorCodes.ERR_ENGINE_NOT_READY;
        } else {
            // Stored on the engine for the audio thread and also on the synthesis task below.
            listener = ttsListener;
            long sid;
            SessionInfo session = sessionPool.pollReady();
            if (session == null) {
                if (sessionPool.isFull()) {
                    return ErrorCodes.ERR_SESSION_LIMIT;
                }
                sid = VivoTtsOfflineNative.createSession(engineHandle);
                LogUtil.d("SpeechSynthesisCore", "create new session | " + sid + " content:" + text);
            } else {
                sid = session.mSid;
                LogUtil.d("SpeechSynthesisCore", "use recycled session | " + sid + " content:" + text);
            }

            if (!VivoTtsOfflineNative.ResultCodes.isKnownCode(sid)) {
                LogUtil.w("SpeechSynthesisCore", "createSession error | " + sid);
                result = ErrorCodes.ERR_SESSION_CREATE;
            } else {
                if (session == null) {
                    session = new SessionInfo(sid, text);
                } else {
                    session.mText = text;
                }

                sessionPool.addSession(session);

                // The synthesis thread reads these fields after it takes the token from taskQueue,
                // so they must be set before the offer.
                synthesisTask.params = bundle;
                synthesisTask.session = session;
                synthesisTask.listener = ttsListener;

                // Returns as soon as the token is queued; audio and completion arrive later
                // through the listener.
                taskQueue.offer(1);
                result = ErrorCodes.SUCCESS;
            }
        }
        return result;
    }

    @Override
    public final synchronized int stop() {
        int result;
        if (!isReady()) {
            result = ErrorCodes.ERR_ENGINE_NOT_READY;
        } else {
            // Only the pool's head session is stopped; with no session the call returns -1003.
            SessionInfo session = sessionPool.peekSession();
            if (session == null) {
                return ErrorCodes.ERR_SESSION_NOT_FOUND;
            } else {
                // ask the native session to stop
                VivoTtsOfflineNative.setParam(session.mSid, 28683, 1);
                LogUtil.d("SpeechSynthesisCore", "stopSynthesis | sid " + session.mSid);
                // Blocks for up to 2000 ms until the synthesis thread notifies synthLock after
                // onFinished; if the timeout passes, the method still returns SUCCESS.
                synchronized (synthLock) {
                    try {
                        PerformanceLog.begin("stop_duration");
                        synthLock.wait(2000);
                    } catch (InterruptedException e) {
                        LogUtil.w("SpeechSynthesisCore", "stop wait timeout !!! ");
                    }
                    PerformanceLog.duration("stop_duration");
                }
                result = ErrorCodes.SUCCESS;
            }
        }
        return result;
    }

    @Override
    public final synchronized int getVersion() {
        SessionInfo session;
        int result;
        if (!this.isReady()) {
            result = ErrorCodes.ERR_ENGINE_NOT_READY;
        } else {
            // The version is read through the head session, so at least one session must be in the
            // pool; otherwise the result is -1003.
            session = sessionPool.peekSession();
            if (session == null) {
                return ErrorCodes.ERR_SESSION_NOT_FOUND;
            } else {
                return VivoTtsOfflineNative.getVersion(session.mSid);
            }
        }
        return result;
    }

    @Override
    public final synchronized int destroy() {
        // With live sessions the engine is not torn down here: each session is told to stop,
        // destroying is set, and the synthesis thread completes the teardown after its run. With
        // no sessions destroyEngine runs at once. Every path returns SUCCESS, including an
        // uninitialised engine.
        if (isReady()) { //保证有初始化
            destroying = true;
            if (sessionPool.hasSessions()) {
                for (SessionInfo sessionInfo : sessionPool.getSessions()) {
                    VivoTtsOfflineNative.setParam(sessionInfo.mSid, 28683, 1);
                    LogUtil.d("SpeechSynthesisCore",
                            "destoryEngine notify to stop | sid " + sessionInfo.mSid);
                }
                return ErrorCodes.SUCCESS;
            } else {
                destroyEngine();
            }
        }
        return ErrorCodes.SUCCESS;
    }

    /**
     * Called only after a valid handle is stored, because the audio loop exits immediately while
     * isReady is false.
     */
    public final void startThreads() {
        audioThread = new Thread(audioLoop, "Thread_GetAudio");
        audioThread.start();

        synthesisTask = new SynthesisRunnable();
        synthesisThread = new Thread(synthesisTask, "SynthesisThread");
        synthesisThread.start();

        // Cleared last so a fresh engine does not inherit a teardown request.
        destroying = false;
    }

    /**
     * The order matters to the threads: sessions and the native engine are destroyed, engineHandle
     * is zeroed so the audio loop's condition fails, the audio thread is woken and joined, then a
     * 0 token stops the synthesis thread.
     */
    public final void destroyEngine() {
        if (!isReady()) {
            return;
        }

        // destroy session
        SessionInfo session;
        while ((session = sessionPool.pollReady()) != null) {
            VivoTtsOfflineNative.destroySession(session.mSid);
            LogUtil.d("SpeechSynthesisCore", "destroySession | sid " + session.mSid);
        }

        VivoTtsOfflineNative.destoryEngine(engineHandle);
        engineHandle = 0;
        // Without this notify, an audio thread parked on audioLock would never see the zeroed
        // handle, and join would block.
        notifyThreads();

        if (audioThread != null) {
            try {
                audioThread.join();
            } catch (InterruptedException e) {
                LogUtil.e("SpeechSynthesisCore", e.getMessage());
            }
        }

        // end Thread_Synthesis
        taskQueue.clear();
        // The queue was just cleared, so this 0 is the next token taken and the synthesis thread
        // returns.
        taskQueue.offer(0);

    }

    public final void notifyThreads() {
        synchronized (audioLock) {
            audioLock.notifyAll();
        }
    }

    /**
     * Body of the audio thread, running while the handle is positive. With sessions present it
     * polls every 50 ms; with none it parks on audioLock until notifyThreads. Each pass gives
     * getAudioData the head session, then builds the AudioInfo from that session's progress
     * fields.
     */
    public Runnable audioLoop = new Runnable() {
        @Override
        public void run() {
            LogUtil.d("SpeechSynthesisCore", "Thread " + Thread.currentThread().getName() + " begin");
            //noinspection LoopConditionNotUpdatedInsideLoop
            while (OfflineTtsEngine.this.isReady()) {

                if (sessionPool.hasSessions()) {
                    sleepBriefly();
                } else {
                    synchronized (audioLock) {
                        // isReady is rechecked under the lock, so a handle zeroed just before
                        // cannot be followed by a wait that no later notify would end.
                        if (isReady()) {
                            try {
                                LogUtil.d("SpeechSynthesisCore", "no session active thread wait ");
                                audioLock.wait();
                                sleepBriefly();
                            } catch (InterruptedException e) {
                                LogUtil.e("SpeechSynthesisCore", e.getMessage());
                            }
                        }
                    }
                }

                SessionInfo session = sessionPool.peekSession();
                if (session == null) {
                    continue;
                }

                byte[] data = VivoTtsOfflineNative.getAudioData(session.mSid, session);

                // An empty chunk while the status is 2 moves the session to status 3, which is
                // what ends the synthesis thread's drain wait.
                if (data.length > 0) {
                    PerformanceLog.end("first_byte_duration");
                } else if (session.mStatus == 2) {
                    // no more audio: the session may now be recycled
                    session.mStatus = 3;
                }
                // A nonzero mErrorCode reports -1006 and skips delivery of this chunk.
                if (session.mErrorCode != 0) {
                    if (listener != null) {
                        LogUtil.w("SpeechSynthesisCore", "get audio error | " + session.mErrorCode);
                        listener.onError2(ErrorCodes.ERR_GET_AUDIO, "get audio error");
                    }
                    continue;
                }

                if (listener != null && data.length > 0) {
                    AudioInfo info = new AudioInfo();
                    info.mDuration = session.mAudioDuration;
                    info.mOffset = session.mWordOffset;
                    info.mTotalCount = session.mWordCount;
                    info.mProgress = session.mAudioProgress;
                    listener.onAudio(data, info);
                }
            }
            LogUtil.d("SpeechSynthesisCore", "Thread " + Thread.currentThread().getName() + " exit !!!");
        }
    };

    /**
     * 50 ms pause, used both for audio polling and for the synthesis thread's drain wait; an
     * interrupt is only logged.
     */
    public static void sleepBriefly() {
        try {
            Thread.sleep(50L);
        } catch (InterruptedException e) {
            LogUtil.e("SpeechSynthesisCore", e.getMessage());
        }
    }

    /**
     * Body of the synthesis thread; speak writes listener, session and params before queueing a
     * token, and each token taken runs one session from parameter setup to onFinished.
     */
    public final class SynthesisRunnable implements Runnable {
        public SynthesisListener listener;
        public SessionInfo session;
        public Bundle params;

        @Override
        public void run() {
            LogUtil.d("SpeechSynthesisCore", "begin synthesis Thread | " + Thread.currentThread().getName() +
                    " TID : " + android.os.Process.myTid());
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);

            while (true) {
                try {
                    // a 0 in the queue ends this thread
                    if (taskQueue.take() == 0) {
                        LogUtil.d("SpeechSynthesisCore", "end synthesis Thread | " + Thread.currentThread().getName());
                        return;
                    }
                } catch (InterruptedException e) {
                    // An interrupt is only logged, and the loop then carries on with the current
                    // fields as if a token had been taken.
                    LogUtil.d("SpeechSynthesisCore", e.getMessage());
                }

                // Bundle.getInt returns 0 for a missing key, so absent settings reach the native
                // session as 0; each value goes to its own native parameter id.
                int speed = params.getInt("key_speed");
                int volume = params.getInt("key_volume");
                int pitch = params.getInt("key_pitch");
                int language = params.getInt("key_language");
                // A missing key_text_encode gives null, which is turned into the encoding error
                // below.
                String textEncode = params.getString("key_text_encode");
                int speaker = params.getInt("key_speaker");

                VivoTtsOfflineNative.setParam(session.mSid, 28672, speed);
                VivoTtsOfflineNative.setParam(session.mSid, 28673, volume);
                VivoTtsOfflineNative.setParam(session.mSid, 28674, pitch);
                VivoTtsOfflineNative.setParam(session.mSid, 28676, language);
                VivoTtsOfflineNative.setParam(session.mSid, 28700, speaker);

                boolean failed = false;
                try {

                    if (listener != null) {
                        listener.onStart2(session.mSid);
                    }

                    // Wakes the audio thread in case it parked while the pool was empty.
                    notifyThreads();

                    PerformanceLog.begin("first_byte_duration");

                    // getVersion is synchronized on the engine, so this call waits while speak,
                    // stop or destroy holds that monitor.
                    LogUtil.d("SpeechSynthesisCore", "engine version1 | " + getVersion());
                    if (textEncode == null) {
                        throw new UnsupportedEncodingException("null");
                    }
                    // An unknown charset name throws UnsupportedEncodingException, which is
                    // reported as -1007.
                    byte[] textBytes = session.mText.getBytes(textEncode);
                    int res = VivoTtsOfflineNative.synthesis(session.mSid, textBytes);
                    // A nonzero native result is reported as -1005 and marks the run failed, so
                    // the drain wait below is skipped.
                    if (res != ErrorCodes.SUCCESS) {
                        LogUtil.w("SpeechSynthesisCore", "start synthesis error | " + res);
                        failed = true;
                        if (listener != null) {
                            listener.onError2(ErrorCodes.ERR_SYNTHESIS, "start synthesis error | " + res);
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    LogUtil.d("SpeechSynthesisCore", "Unsupported Encoding | " + textEncode);
                    failed = true;
                    if (listener != null) {
                        listener.onError2(ErrorCodes.ERR_ENCODING, "encode unsupported | " + textEncode);
                    }
                } finally {
                    // wait until the audio thread has fetched all audio of this session
                    while (!failed && session.mStatus != 3) {
                        sleepBriefly();
                    }

                    // When destroy was requested, the session is destroyed and removed from the
                    // pool, and the engine is destroyed once the pool is empty; otherwise the
                    // session returns to the pool for speak to reuse.
                    synchronized (SynthesisRunnable.this) {
                        if (destroying) {
                            VivoTtsOfflineNative.destroySession(session.mSid);
                            sessionPool.pollSession();
                            if (!sessionPool.hasSessions()) {
                                destroyEngine();
                            }
                            LogUtil.d("SpeechSynthesisCore", "destory session | " + session.mSid);

                        } else {
                            sessionPool.recycle();
                            LogUtil.d("SpeechSynthesisCore", "recycle session | " + session.mSid);
                        }
                    }

                    // Fires after failed runs too, following any onError2.
                    if (listener != null) {
                        listener.onFinished();
                    }

                    // Releases a stop call waiting on synthLock.
                    synchronized (synthLock) {
                        synthLock.notifyAll();
                    }
                }
            }
        }
    }

}
