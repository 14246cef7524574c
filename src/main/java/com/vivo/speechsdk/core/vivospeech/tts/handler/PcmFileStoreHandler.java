/*
 * Saves the PCM of each audio event to a file in a cache directory. The store is opened on the
 * first chunk, in the pre-synthesis directory when that chunk is marked preSynthesis. It is
 * stopped when a chunk has status 2, and also on CLOSE or USER_STOP. Only CLOSE and USER_STOP
 * clear the field, so only after them does a later chunk open a new file. Every event is forwarded
 * afterwards.
 */
package com.vivo.speechsdk.core.vivospeech.tts.handler;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.internal.chain.ChainHandler;
import com.vivo.speechsdk.core.internal.store.FileStoreManager;
import com.vivo.speechsdk.core.internal.store.IFileStore;
import com.vivo.speechsdk.core.internal.store.PcmFileStore;
import com.vivo.speechsdk.core.vivospeech.tts.VivoTtsSpeechCore;
import com.vivo.speechsdk.core.vivospeech.tts.net.ws.bean.TtsResult;

import java.io.File;

public final class PcmFileStoreHandler implements ChainHandler {

    public IFileStore fileStore;

    public PcmFileStoreHandler() {

    }


    @Override
    public void handle(HandlerCtx ctx, String event, Object obj) throws RuntimeException {
        LogUtil.d("LogHandler", "LogHandler event =" + event);
        if (TtsChannelChain.EVENT_WS_AUDIO_DATA.equals(event)) {
            if (obj instanceof TtsResult) {

                if (fileStore == null) {
                    File pcmCacheDir;
                    TtsResult result = (TtsResult) obj;
                    // Only the first chunk's flag picks the directory; later chunks go to the same
                    // file whatever their flag is.
                    if (result.preSynthesis) {
                        pcmCacheDir = VivoTtsSpeechCore.getPrePcmFileCacheDir();
                    } else {
                        pcmCacheDir = VivoTtsSpeechCore.getPcmFileCacheDir();
                    }
                    File pcmFile = new File(pcmCacheDir, FileStoreManager.getRandomPcmFileName());
                    fileStore = new PcmFileStore(pcmFile.getAbsolutePath(), false);
                }
                TtsResult.TtsData data = ((TtsResult) obj).data;
                // Precondition: any TtsResult that reaches this point carries non-null data,
                // because data is read here without a check.
                fileStore.write(data.audio, 0, data.audioLength);
                if (data.status == 2) {
                    fileStore.stop(false);
                }
            }
        } else if (TtsChannelChain.EVENT_CLOSE.equals(event) || TtsChannelChain.EVENT_USER_STOP.equals(event)) {
            if (fileStore != null) {
                fileStore.stop(false);
                fileStore = null;
            }
        }
        ctx.process(event, obj);
    }

}
