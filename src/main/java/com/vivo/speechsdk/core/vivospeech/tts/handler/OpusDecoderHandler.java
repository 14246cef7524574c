/*
 * Decodes the Opus payload of each audio event in place and passes the result on; all other events
 * go on untouched.
 */
package com.vivo.speechsdk.core.vivospeech.tts.handler;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.internal.audio.opus.OpusManager;
import com.vivo.speechsdk.core.internal.chain.ChainHandler;
import com.vivo.speechsdk.core.vivospeech.tts.net.ws.bean.TtsResult;

public final class OpusDecoderHandler implements ChainHandler {

    /**
     * Channel count passed to each decode call; the constructor's other count is used only to
     * initialize the OpusManager decoder.
     */
    public int decoderChannels;

    public OpusDecoderHandler(int channels, int decoderChannels) {
        this.decoderChannels = decoderChannels;
        OpusManager.getInstance().initDecoder(channels);
    }

    @Override
    public void handle(HandlerCtx ctx, String event, Object obj) throws RuntimeException {
        if (TtsChannelChain.EVENT_WS_AUDIO_DATA.equals(event)) {
            if (obj instanceof TtsResult) {
                TtsResult result = (TtsResult) obj;
                // Audio events whose payload is not a TtsResult, or whose data is null, are not
                // forwarded, so later handlers never see them.
                if (result.data != null) {
                    byte[] decoderData = OpusManager.getInstance().decode(result.data.audio, decoderChannels);
                    // If decoding fails, the chunk still goes on, empty and with length 0, so that
                    // its status (for example a final status 2) still reaches the player.
                    if (decoderData != null) {
                        result.data.audio = decoderData;
                        result.data.audioLength = result.data.audio.length;
                        ctx.process(event, obj);
                    } else {
                        LogUtil.e("OpusDecoderHandler", "opus decoder data null");
                        result.data.audio = null;
                        result.data.audioLength = 0;
                        ctx.process(event, obj);
                    }
                }
            }
        } else {
            ctx.process(event, obj);
        }
    }
}
