/*
 * Writes the session's PCM to a file beside the chain. A start event opens a new PcmSave writer in
 * the VAD audio output directory, PCM events append their bytes, and stop or close ends the file;
 * every event is then forwarded unchanged, all under one lock.
 */
package com.vivo.speechsdk.core.vivospeech.asr.channel;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.internal.pcm.IPcmSaveListener;
import com.vivo.speechsdk.core.internal.pcm.PcmSave;
import com.vivo.speechsdk.core.vivospeech.asr.VivoAsrSpeechCore;

/**
 * pcm 保存数据处理器
 *
 */
public final class PcmSaveHandler implements ChannelHandler {
    public IPcmSaveListener pcmSaver;
    public final Object lock = new Object();

    @Override
    public final void handleEvent(ChannelHandler.ChannelHandlerContext ctx, String event, Object o) throws RuntimeException {
        synchronized (lock) {
            if ("event_recognize_start".equals(event)) {
                LogUtil.i("VadOutAudioLogHandler", "EVENT_RECOGNIZE_START");
                PcmSave pcmSave = new PcmSave(VivoAsrSpeechCore.getVadAudioOutputDir(), "pcm");
                pcmSaver = pcmSave.getPcmSaveListener();
                pcmSaver.onStart();

            } else if (!"event_asr_stop".equals(event) && !"event_recognize_close".equals(event)) {
                if ("event_recognize_process_pcm_data".equals(event)) {
                    //保存这段pcm数据
                    if (o instanceof byte[]) {
                        byte[] data = (byte[]) o;
                        if (null != pcmSaver) {
                            pcmSaver.onBuffer(data, data.length);
                        }
                    }
                }
            } else {
                // Clearing the writer keeps a second stop or close from ending the file twice.
                if (null != pcmSaver) {
                    pcmSaver.onEnd();
                    pcmSaver = null;
                }
            }
            ctx.fireEvent(event, o);
        }

    }
}
