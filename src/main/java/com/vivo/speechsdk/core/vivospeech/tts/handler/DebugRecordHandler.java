/*
 * Feeds the chain with audio read from a PCM file at a fixed path. On the first START it starts an
 * asynchronous file reader. Each chunk the reader delivers is converted to 16-bit samples, encoded
 * with Opus, decoded back and sent down the chain as an audio event. When reading stops, an empty
 * chunk with status 2 marks the end. The START event itself and all other events pass through
 * unchanged.
 */
package com.vivo.speechsdk.core.vivospeech.tts.handler;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.internal.audio.opus.OpusManager;
import com.vivo.speechsdk.core.internal.chain.ChainHandler;
import com.vivo.speechsdk.core.vivospeech.tts.audio.FileAudioRecoder;
import com.vivo.speechsdk.core.vivospeech.tts.audio.IRecoderListener;
import com.vivo.speechsdk.core.vivospeech.tts.net.ws.bean.TtsResult;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public final class DebugRecordHandler implements ChainHandler {
    public FileAudioRecoder recorder;

    @Override
    public void handle(HandlerCtx ctx, String event, Object obj) throws RuntimeException {
        if (TtsChannelChain.EVENT_START.equals(event)) {
            // The reader is created only once per handler; later START events reuse it and never
            // start a second reader.
            if (recorder == null) {
                recorder = new FileAudioRecoder();
                recorder.prepare("/sdcard/speechsdk/testMode/tts/input/test22.pcm", 1, 24000, 1, 16);
                recorder.startAsync(new IRecoderListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onRecoder(byte[] bytes, int len) {
                        long now = System.currentTimeMillis();
                        TtsResult.TtsData data = new TtsResult.TtsData();

                        // Only the first len bytes of the buffer are valid, so it is trimmed
                        // before conversion.
                        byte[] pcm = Arrays.copyOf(bytes, len);
                        OpusManager opusManager = OpusManager.getInstance();
                        // little-endian 16-bit PCM bytes to samples
                        short[] samples;
                        if (pcm == null) {
                            samples = null;
                        } else {
                            // Two bytes make one sample: a 320-byte chunk yields 160 samples, and
                            // an odd trailing byte is dropped.
                            samples = new short[pcm.length / 2];
                            ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
                        }
                        byte[] opus = opusManager.encode(samples);
                        // The chunk carries the decoded bytes, not the raw file bytes, so what
                        // comes out downstream has passed through the codec; the time this takes
                        // is logged below.
                        data.audio = OpusManager.getInstance().decode(opus);
                        data.audioLength = data.audio.length;

                        TtsResult ttsResult = new TtsResult("", 0, "", data);
                        ctx.process(TtsChannelChain.EVENT_WS_AUDIO_DATA, ttsResult);

                        LogUtil.d("DebugHandler", "encode and decode duration | " + (System.currentTimeMillis() - now));
                    }

                    @Override
                    public void onStop() {
                        // PcmPlayerHandler and PcmFileStoreHandler treat status 2 as the last
                        // chunk, which lets them finish.
                        TtsResult.TtsData data = new TtsResult.TtsData();
                        data.audio = new byte[0];
                        data.audioLength = 0;
                        data.status = 2;
                        TtsResult ttsResult = new TtsResult("", 0, "", data);
                        ctx.process(TtsChannelChain.EVENT_WS_AUDIO_DATA, ttsResult);
                    }
                });
            }
        }
        ctx.process(event, obj);
    }
}
