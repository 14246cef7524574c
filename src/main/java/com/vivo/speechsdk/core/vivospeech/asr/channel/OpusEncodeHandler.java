/*
 * Encodes PCM events to Opus in fixed 1280-byte frames. Each call prepends the leftover bytes from
 * the previous call, encodes every full frame and forwards it under the same event name, and keeps
 * the remainder in buffer for the next call. Other events pass through unchanged, and lock
 * serializes PCM handling.
 */
package com.vivo.speechsdk.core.vivospeech.asr.channel;

import com.vivo.speechsdk.core.internal.audio.opus.OpusManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 音频处理拦截器
 *
 */
public final class OpusEncodeHandler implements ChannelHandler {
    /**
     * Holds at most one frame: either the partial tail between calls or the frame being encoded.
     */
    public volatile ByteBuffer buffer;
    public final Object lock = new Object();
    /**
     * Passed to every encode call as the Opus bitrate.
     */
    public int bitrate;

    public OpusEncodeHandler(int bitrate) {
        this.bitrate = bitrate;
    }

    @Override
    public final void handleEvent(ChannelHandler.ChannelHandlerContext ctx, String event, Object o) {
        if ("event_recognize_process_pcm_data".equals(event)) {
            // A PCM event whose payload is not a byte array goes no further.
            if (o instanceof byte[]) {
                byte[] data = (byte[]) o;
                synchronized (lock) {
                    if (data != null) {
                        if (null == buffer) {
                            buffer = ByteBuffer.allocate(1280);
                        }
                        // Example: 500 leftover bytes plus 2000 new ones make 2500; one 1280-byte
                        // frame is encoded and forwarded, and 1220 bytes stay buffered.
                        int bufferLength = buffer.position();
                        byte[] totalData = new byte[bufferLength + data.length];
                        if (bufferLength != 0) {
                            System.arraycopy(buffer.array(), 0, totalData, 0, bufferLength);
                            buffer.clear();
                        }
                        System.arraycopy(data, 0, totalData, bufferLength, data.length);
                        int index = 0;
                        int len = totalData.length;
                        while (len > 0) {
                            int encodeSize = 0;
                            if (len >= 1280) {
                                encodeSize = 1280;
                                buffer.put(totalData, index, encodeSize);
                                len -= encodeSize;
                                index += encodeSize;
                                OpusManager opusManager = OpusManager.getInstance();
                                // 小端字节序的pcm数据转换为short数组后再编码
                                byte[] pcmBytes = buffer.array();
                                short[] pcmShorts;
                                if (pcmBytes == null) {
                                    pcmShorts = null;
                                } else {
                                    // A full frame fills the whole 1280-byte backing array, giving
                                    // 640 little-endian 16-bit samples.
                                    pcmShorts = new short[pcmBytes.length / 2];
                                    ByteBuffer.wrap(pcmBytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcmShorts);
                                }
                                byte[] encodeByte = opusManager.encode(pcmShorts, bitrate);
                                ctx.fireEvent(event, encodeByte);
                                buffer.clear();
                            } else {
                                // A short tail is only stored, not forwarded; it waits for the
                                // next PCM event.
                                encodeSize = len;
                                buffer.put(totalData, index, encodeSize);
                                len = 0;
                            }
                        }
                    }

                }

            }
        } else {
            ctx.fireEvent(event, o);
        }


    }
}
