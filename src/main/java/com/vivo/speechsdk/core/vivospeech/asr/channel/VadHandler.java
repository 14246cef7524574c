/*
 * Gates audio with voice activity detection before the later handlers. PCM events go into the VAD
 * process instead of down the chain; the VAD listener keeps the last 30 output chunks until speech
 * is detected, then replays them and all later chunks as PCM events through the context captured
 * at start. Recorder start and speech start arm begin-check and end-check timers through
 * AsrMessageThread, and each detection of speech restarts the end-check timer. After a stop or
 * close event the handler only forwards events.
 */
package com.vivo.speechsdk.core.vivospeech.asr.channel;

import android.os.SystemClock;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.internal.exception.SpeechException;
import com.vivo.speechsdk.core.vivospeech.asr.AsrRecognizer;
import com.vivo.speechsdk.core.vivospeech.asr.audio.vad.IVadListener;
import com.vivo.speechsdk.core.vivospeech.asr.audio.vad.VadModuleManagerExt;
import com.vivo.speechsdk.core.vivospeech.asr.audio.vad.VadProcess;
import com.vivo.speechsdk.core.vivospeech.asr.c.AsrMessageThread;

import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * vad 检测模块
 *
 */
public final class VadHandler implements ChannelHandler {
    public static final String MODE_VAD_BEGIN_CHECK = "mode_vad_begin_check";
    public static final String MODE_VAD_END_CHECK = "mode_vad_end_check";
    public final Object lock = new Object();
    /**
     * Set on the first speech detection; from then on VAD output is forwarded instead of cached.
     */
    public volatile boolean vadSpeechDetected = false;
    /**
     * Holds VAD output from before speech, with the oldest chunk dropped once maxCacheSize is
     * reached; onVadStop sets it to null.
     */
    public volatile ConcurrentLinkedDeque<byte[]> audioCache;
    //true 代表进行了stop 或者close 操作
    public volatile boolean stopped = false;

    public int vadBeginTime;
    public int vadEndTime;
    public int maxCacheSize = 30;
    public VadProcess vadProcess;
    public AsrRecognizer asrSession;
    public String mode;
    public volatile String vadMode;
    /**
     * Context from the first start event; onVadData forwards through it, so VAD output enters the
     * chain at this handler's next node.
     */
    public volatile ChannelHandler.ChannelHandlerContext recognizeContext;

    public VadHandler(int vadBeginTime, int vadEndTime, String vadResPath, AsrRecognizer asrSession, String mode) {
        // vadListener is a field initializer, which runs before this constructor body, so it is
        // already set here although it is declared further down.
        vadProcess = new VadProcess(vadListener, vadResPath, mode);
        this.vadBeginTime = vadBeginTime;
        this.vadEndTime = vadEndTime;
        this.asrSession = asrSession;
        this.mode = mode;
        //全双工识别模式，缓存长度为30
        if ("asr_cloud_full_duplex".equals(mode)) {
            maxCacheSize = 30;
        }
        audioCache = new ConcurrentLinkedDeque<>();
    }

    @Override
    public final void handleEvent(ChannelHandler.ChannelHandlerContext ctx, String event, Object o) {
        processEvent(ctx, event, o);
    }

    public final void processEvent(ChannelHandler.ChannelHandlerContext ctx, String event, Object o) {
        synchronized (lock) {
            //stopped 为true，代表这个事件以及后续的事件都不做处理
            if (stopped) {
                ctx.fireEvent(event, o);
                return;
            }
            if ("event_recognize_start".equals(event)) {
                if (null != vadProcess) {
                    vadProcess.start();
                }
                // Example: a vadEndTime of 1500 and an inner delay of 200 give an end-check
                // timeout of 1300; a negative delay counts as 0.
                int vadInnerDelay = VadModuleManagerExt.getInstance().getVadInnerDelay();
                if (vadInnerDelay < 0) {
                    vadInnerDelay = 0;
                }
                vadEndTime = vadEndTime - vadInnerDelay;
                if (null == recognizeContext) {
                    recognizeContext = ctx;
                }
                LogUtil.i("VadChainHandler", "VadHandler recognize start VadBeginTime =" + vadBeginTime + " VadEndTime=" + vadEndTime + " vadInnerDelay= " + vadInnerDelay);
            } else if ("event_recognize_recorder_start".equals(event)) {
                //默认设置在录音开始后就进行 vad check
                vadMode = MODE_VAD_BEGIN_CHECK;
                // Message 2 fires vadBeginTime later unless a speech-start event removes it first.
                AsrMessageThread.sendDelayedMessage(2, vadBeginTime);
                LogUtil.i("VadChainHandler", "reocrd start , start vad begin check");
            } else if ("event_recognize_start_speak".equals(event)) {
                //此时vad begin check 无效，移除该message
                LogUtil.i("VadChainHandler", "speak start , stop vad begin check, start vad end check");
                AsrMessageThread.removeMessages(2);
                vadMode = MODE_VAD_END_CHECK;
                //speakstart 的时候开启vad end check, 启动超时检测
                AsrMessageThread.sendDelayedMessage(3, vadEndTime);
            } else if ("event_recognize_ws_result_asr".equals(event)) {
                //do nothing ,just receive this event
            } else if ("event_recognize_process_pcm_data".equals(event)) {
                //读取这段pcm数据,等待识别算法的结果
                if (o instanceof byte[]) {
                    byte[] pcmData = (byte[]) o;
                    if (null != vadProcess) {
                        // Raw PCM is consumed here and not forwarded, so only VAD output reaches
                        // the next handlers; a payload that is not a byte array falls through and
                        // is forwarded as is.
                        vadProcess.onCheckAudioData(pcmData);
                    }
                    return;
                }
            } else if ("event_asr_stop".equals(event) || "event_recognize_close".equals(event)) {
                // The timers are removed and VAD is stopped only once; after that, stopped makes
                // every later event, raw PCM included, pass straight through, and this stop event
                // is still forwarded.
                if (!stopped) {
                    LogUtil.i("VadChainHandler", "receive stop or close event event = " + String.valueOf(event));
                    //移除vad 检测的超时消息
                    AsrMessageThread.removeMessages(2);
                    AsrMessageThread.removeMessages(3);
                    if (vadProcess != null) {
                        vadProcess.stop();
                    }
                    stopped = true;
                }
            } else if ("event_process_vad_audio_data".equals(event)) {
                //转发VAD 缓存的消息，event 为 EVENT_PROCESS_VAD_AUDIO_DATA 的时候，数据一定是byte[] 数组
                ctx.fireEvent("event_recognize_process_pcm_data", o);
                return;
            }
            ctx.fireEvent(event, o);
        }
    }


    public IVadListener vadListener = new IVadListener() {
        @Override
        public void onVadData(byte[] data) {
            // After onVadStop the context is null, so late VAD data is ignored.
            if (null == data || recognizeContext == null) {
                return;
            }
            //把缓存的数据刷出去
            if (vadSpeechDetected) {
                if (null != audioCache && !audioCache.isEmpty()) {
                    LogUtil.d("VadChainHandler", "缓存音频队列大小 size=" + audioCache.size());
                    byte[] cacheData;
                    // Replay goes through processEvent and thus through the lock, so the cached
                    // chunks and then the current one reach the chain in order; the loop stops
                    // early if the context is cleared.
                    while ((cacheData = audioCache.poll()) != null && null != recognizeContext) {
                        processEvent(recognizeContext, "event_process_vad_audio_data", cacheData);
                    }
                }
                //cache 数据处理完成后继续处理这一段数据
                processEvent(recognizeContext, "event_process_vad_audio_data", data);
            } else {
                if (null != audioCache) {
                    // Example: with 30 chunks cached, the 31st evicts the first, keeping the most
                    // recent 30.
                    if (audioCache.size() == maxCacheSize) {
                        audioCache.removeFirst();
                    }
                    audioCache.add(data);
                }
            }
        }

        @Override
        public void onVadStop() {
            // Sends message 20, then drops the process, session, context and cache, so later data
            // and speech callbacks do nothing.
            AsrMessageThread.sendMessage(20);
            vadProcess = null;
            asrSession = null;
            recognizeContext = null;
            //清除缓存的音频
            audioCache.clear();
            audioCache = null;
            vadSpeechDetected = false;
        }

        @Override
        public void onVadSpeech() {
            if (asrSession != null) {
                // Only the first detection sends message 1 with the ASR start phase and records
                // speakStartTime.
                if (!vadSpeechDetected) {
                    LogUtil.i("VadChainHandler", "VAD算法前端检测生效");
                    vadSpeechDetected = true;
                    AsrMessageThread.sendMessage(1, "phase_recognize_asr_start");
                    asrSession.speakStartTime = SystemClock.elapsedRealtime();
                }
                //检测到人声，重置vad end check 超时
                if (MODE_VAD_END_CHECK.equals(vadMode)) {
                    // Restarting the timer makes the end timeout count from the last speech heard.
                    AsrMessageThread.removeMessages(3);
                    AsrMessageThread.sendDelayedMessage(3, vadEndTime);
                }
            }
        }

        @Override
        public void onVadNonSpeech() {
        }

        @Override
        public void onVadError(SpeechException e) {
            if (null != e) {
                // Errors go out as message 14; a null error is ignored.
                AsrMessageThread.sendMessage(14, e);
            }
        }
    };

}
