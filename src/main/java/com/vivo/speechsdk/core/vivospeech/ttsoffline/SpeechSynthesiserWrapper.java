/*
 * Offline text-to-speech front that keeps one shared engine instance, builds it on a background
 * pool thread, and forwards playback calls to a proxied delegate while recording timing and usage
 * events. getInstance creates the wrapper under the class lock, and the constructor queues an
 * InitTask that validates input, fills default parameters, builds and initializes the delegate,
 * then marks the engine ready. speak and synthesize normalize the bundle, may wrap the listener
 * for tracking, forward the request and restart the timers. The tracking callbacks fill the shared
 * duration, error and stop fields that onEnd uploads, and each forwarding method returns 40001
 * while the delegate is null.
 */
package com.vivo.speechsdk.core.vivospeech.ttsoffline;

import android.content.Context;
import android.os.Bundle;

import com.vivo.speechsdk.base.thread.DefaultThreadCachePool;
import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.internal.datatrack.DataTracker;
import com.vivo.speechsdk.core.internal.exception.IllegalMethodCallException;
import com.vivo.speechsdk.core.internal.exception.IllegalParamException;
import com.vivo.speechsdk.core.internal.exception.InitException;
import com.vivo.speechsdk.core.portinglayer.service.IInitializeListener;
import com.vivo.speechsdk.core.portinglayer.service.ISynthesizeListener;
import com.vivo.speechsdk.core.vivospeech.tts.VivoTtsSpeechCore;
import com.vivo.speechsdk.core.vivospeech.tts.log.PerformanceLog;
import com.vivo.speechsdk.core.vivospeech.ttsoffline.impl.MainThreadSynthesizeListener;
import com.vivo.speechsdk.core.vivospeech.ttsoffline.impl.SpeechSynthesiserImpl;
import com.vivo.speechsdk.core.vivospeech.ttsoffline.impl.SynthesizeParams;
import com.vivo.speechsdk.core.vivospeech.ttsoffline.internal.ErrorCodes;
import com.vivo.speechsdk.core.vivospeech.ttsoffline.proxy.EngineCallback;
import com.vivo.speechsdk.core.vivospeech.ttsoffline.proxy.ProxyFactory;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesiserWrapper implements SpeechSynthesiser {

    /**
     * Bundle key read by speak and synthesize. MODE_OFF, which is also the default when the key is
     * absent, wraps the listener for tracking; any other value passes the caller's listener
     * through unchanged.
     */
    public static final String TEST_MODE_KEY = "test_mode";

    public static final int MODE_OFF = 0;

    public static final int MODE_ON = 1;

    public SpeechSynthesiser delegate;

    /**
     * Set by getInstance and cleared by destory, both under the class lock; InitTask reads it to
     * learn whether destory ran before initialization.
     */
    public static volatile SpeechSynthesiser instance;

    /**
     * Per-request metrics written by the tracking callbacks, stop, speak and
     * startPerformanceTracking, and read when onEnd uploads them; no lock guards them.
     */
    public boolean succeeded;
    public int errorCode = 0;
    public boolean userStopped = false;
    public long firstByteDuration;
    public long totalByteDuration;
    public long playDuration = 0;
    /**
     * Becomes true only after the delegate's initEngine returns 0, and destory resets it.
     * checkReady reads it to reject calls with 40001 until then.
     */
    public volatile boolean ready = false;

    /**
     * Returns at once; the engine is built later on a DefaultThreadCachePool thread, so the
     * listener is called from that thread rather than the caller's.
     */
    public SpeechSynthesiserWrapper(Context context, Bundle bundle,
                                    IInitializeListener listener) {
        InitTask runnable = new InitTask(context, bundle, listener);
        DefaultThreadCachePool.getInstance().execute(runnable);
    }

    /**
     * Only the first call constructs a wrapper and starts initialization. Later calls return the
     * existing instance and ignore their arguments, so their listener gets no callback.
     * InitTask.run takes the same lock, so it cannot proceed until the instance has been stored
     * here.
     */
    public static SpeechSynthesiser getInstance(Context context, Bundle bundle,
                                                IInitializeListener listener) {
        synchronized (SpeechSynthesiserWrapper.class) {
            if (instance == null) {
                instance = new SpeechSynthesiserWrapper(context, bundle, listener);
            }
            return instance;
        }
    }

    /**
     * Initialization runs only through InitTask, so a direct call always returns -1 and leaves the
     * delegate untouched.
     */
    @Override
    public int initEngine(Context context, Bundle bundle) {
        return -1;
    }


    public static Map<String, String> buildTrackingParams() {
        Map<String, String> params = new HashMap<>();
        params.put("engineType", "1");
        params.put("requestId", "0");
        params.put("local", "0");
        params.put("sub_module", "offline_tts");
        params.put("sub_version", String.valueOf(VivoTtsSpeechCore.getVersionCode()));
        params.put("local", "0");
        return params;
    }

    /**
     * userStopped is set before the delegate is destroyed, so an onEnd that follows reports the
     * stop. Delegate exceptions are logged, and the instance and ready flag are cleared either
     * way, so this always returns true.
     */
    @Override
    public boolean destory() {
        synchronized (SpeechSynthesiserWrapper.class) {
            try {
                if (delegate != null) {
                    userStopped = true;
                    delegate.destory();
                }
            } catch (Exception e) {
                LogUtil.e("SpeechSynthesiser", e.toString());
            }
            instance = null;
            ready = false;
        }
        return true;
    }

    @Override
    public boolean isSpeaking() {
        boolean isSpeaking = false;
        try {
            if (delegate != null) {
                isSpeaking = delegate.isSpeaking();
            }
        } catch (IllegalMethodCallException e) {
            // do nothing
        }
        return isSpeaking;
    }

    @Override
    public int pause() {
        try {
            return delegate != null ? delegate.pause() : 40001;
        } catch (IllegalMethodCallException e) {
            LogUtil.e("SpeechSynthesiser", e.toString());
            return e.getCode();
        }
    }

    @Override
    public int resume() {
        try {
            return delegate != null ? delegate.resume() : 40001;
        } catch (IllegalMethodCallException e) {
            LogUtil.e("SpeechSynthesiser", e.toString());
            return e.getCode();
        }
    }

    /**
     * Differs from synthesize only in passing false to fromBundle and in resetting userStopped;
     * both send the request through delegate.speak. Example: a bundle without test_mode reads as
     * 0, so the listener is wrapped.
     */
    @Override
    public int speak(Bundle bundle, ISynthesizeListener listener) {
        try {
            bundle = SynthesizeParams.fromBundle(bundle, false);
            int mode = bundle.getInt(TEST_MODE_KEY, MODE_OFF);
            listener = mode == MODE_OFF ? new TrackingSynthesizeListener(listener) : listener;
            if (delegate != null) {
                int code = delegate.speak(bundle, listener);
                // Cleared after delegate.speak returns, whatever code it gave, so a stop from the
                // previous request is not reported for this one.
                userStopped = false;
                startPerformanceTracking();
                return code;
            }
            return 40001;
        } catch (IllegalMethodCallException | IllegalParamException e) {
            LogUtil.d("SpeechSynthesiser", e.toString());
            return e.getCode();
        }
    }

    @Override
    public int stop() {
        try {
            if (delegate != null) {
                // Set before forwarding, so the onEnd upload that follows the stop reports
                // user_stop as true.
                userStopped = true;
                return delegate.stop();
            } else {
                return 40001;
            }
        } catch (IllegalMethodCallException e) {
            LogUtil.e("SpeechSynthesiser", e.toString());
            return e.getCode();
        }
    }

    @Override
    public int synthesize(Bundle bundle, ISynthesizeListener listener) {
        try {
            bundle = SynthesizeParams.fromBundle(bundle, true);
            int mode = bundle.getInt(TEST_MODE_KEY, MODE_OFF);
            listener = mode == MODE_OFF ? new TrackingSynthesizeListener(listener) : listener;
            if (delegate != null) {
                int code = delegate.speak(bundle, listener);
                startPerformanceTracking();
                return code;
            }
            return 40001;
        } catch (IllegalMethodCallException | IllegalParamException e) {
            LogUtil.d("SpeechSynthesiser", e.toString());
            return e.getCode();
        }
    }

    /**
     * Zeroes the per-request timers so the next onBufferProgress records a new first-byte time,
     * then restarts timers 1001 and 1002 and uploads a request-start event.
     */
    public final void startPerformanceTracking() {
        firstByteDuration = 0;
        totalByteDuration = 0;
        errorCode = 0;
        PerformanceLog.begin("first_byte_duration", 1001);
        PerformanceLog.begin("total_byte_duration", 1002);
        DataTracker.getInstance().upload("S33|10025", buildTrackingParams());
    }

    /**
     * Passed to ProxyFactory.wrap along with the delegate; checkReady reads ready under the class
     * lock and throws 40001 until initialization has succeeded.
     */
    public EngineCallback engineCallback = new EngineCallback() {
        @Override
        public final void checkReady() {
            synchronized (SpeechSynthesiserWrapper.class) {
                if (!ready) {
                    throw new IllegalMethodCallException(40001, "engine not ready");
                }
            }
        }

        @Override
        public final void onFinished() {
        }
    };
    public SynthesizeParams implementation = new SynthesizeParams();

    public final class InitTask implements Runnable {

        public Context context;
        public Bundle bundle;
        public IInitializeListener listener;

        public InitTask(Context context, Bundle bundle, IInitializeListener listener) {
            this.context = context;
            this.bundle = bundle;
            this.listener = ProxyFactory.wrap("SpeechSynthesiser", listener);
        }

        /**
         * Holds the class lock for the whole setup, so getInstance and destory wait for it. A null
         * instance means destory ran first, so the task reports failure and builds nothing.
         */
        @Override
        public final void run() {
            synchronized (SpeechSynthesiserWrapper.class) {
                if (instance != null) {
                    // check context
                    if (context == null) {
                        listener.onInitFailed(40032, "context can not be null");
                        return;
                    }

                    // check bundle
                    if (bundle == null || bundle.isEmpty()) {
                        listener.onInitFailed(40033, "bundle can not be null");
                        return;
                    }

                    Bundle newBundle;
                    try {
                        newBundle = SynthesizeParams.fillDefaults(context, bundle);
                    } catch (InitException e) {
                        listener.onInitFailed(e.getCode(), e.getMsg());
                        return;
                    }

                    // Assigned before initEngine runs, so from here on the forwarding methods no
                    // longer return 40001 on their own, even though ready is still false.
                    delegate = ProxyFactory.wrap("SpeechSynthesiser", new SpeechSynthesiserImpl(), engineCallback);

                    PerformanceLog.begin("init_engine_duration", 1000);
                    int code = delegate.initEngine(context, newBundle);
                    long initDuration = PerformanceLog.duration("init_engine_duration", 1000);
                    // A code of -999 is reported as 40002, and any other nonzero code as 40042
                    // with its ErrorCodes message. Either way the raw code is uploaded with the
                    // failure event.
                    if (code != 0) {
                        if (code == -999) {
                            listener.onInitFailed(40002, "init engine internal error");
                        } else {
                            listener.onInitFailed(40042, ErrorCodes.getErrorMessage(code));
                        }
                        Map<String, String> params = buildTrackingParams();
                        params.put("error_code", String.valueOf(code));
                        DataTracker.getInstance().upload("S33|10010", params);
                    } else {
                        ready = true;
                        listener.onInitSuccess();
                        Map<String, String> params = buildTrackingParams();
                        params.put("duration", String.valueOf(initDuration));
                        DataTracker.getInstance().upload("S33|10009", params);
                    }
                } else {
                    listener.onInitFailed(40002, "engine alreadly destroy");
                }
            }

        }
    }

    /**
     * Used only when test_mode is MODE_OFF. Each override calls super first, which passes the
     * event on through MainThreadSynthesizeListener, and then records timings in the enclosing
     * wrapper.
     */
    public final class TrackingSynthesizeListener extends MainThreadSynthesizeListener {

        public TrackingSynthesizeListener(ISynthesizeListener listener) {
            super(listener);
        }

        @Override
        public final void onBufferProgress(int bufferProgress, int begPos, int endPos, String info) {
            // The first-byte time is captured once, because it stays nonzero after the first
            // callback. The total time is taken when progress reaches 100. Example: callbacks at
            // 10, 55 and 100 fix the first time at 10 and the total at 100.
            super.onBufferProgress(bufferProgress, begPos, endPos, info);
            if (firstByteDuration == 0) {
                firstByteDuration = PerformanceLog.duration("first_byte_duration", 1001);
            }
            if (bufferProgress == 100) {
                totalByteDuration = PerformanceLog.duration("total_byte_duration", 1002);
            }
        }

        @Override
        public final void onPlayBegin() {
            super.onPlayBegin();
            PerformanceLog.begin("play_duration");
        }

        @Override
        public final void onPlayCompleted() {
            super.onPlayCompleted();
            playDuration = PerformanceLog.duration("play_duration");
        }

        /**
         * Stores the code in the wrapper's errorCode, which onEnd also reports, then uploads a
         * separate error event.
         */
        @Override
        public final void onError(int errorCode, String errorMessage) {
            super.onError(errorCode, errorMessage);
            succeeded = false;
            SpeechSynthesiserWrapper.this.errorCode = errorCode;
            Map<String, String> params = buildTrackingParams();
            params.put("use_pkg", SynthesizeParams.getUsePkg());
            params.put("sid", "0");
            params.put("business_name", SynthesizeParams.businessName);
            params.put("errorType", "0");
            params.put("error_code", String.valueOf(errorCode));
            DataTracker.getInstance().upload("S33|10012", params);
        }

        /**
         * Uploads what the earlier callbacks collected. error_code is 0 unless onError ran after
         * startPerformanceTracking last reset it.
         */
        @Override
        public final void onEnd() {
            super.onEnd();
            Map<String, String> params = buildTrackingParams();
            params.put("text_duration", String.valueOf(firstByteDuration));
            params.put("duration", String.valueOf(totalByteDuration));
            params.put("use_pkg", SynthesizeParams.getUsePkg());
            params.put("sid", "0");
            params.put("business_name", SynthesizeParams.businessName);
            params.put("user_stop", String.valueOf(userStopped));
            params.put("play_duration", String.valueOf(playDuration));
            params.put("stuck", "0");
            params.put("error_code", String.valueOf(errorCode));
            DataTracker.getInstance().upload("S33|10011", params);
        }
    }

}
