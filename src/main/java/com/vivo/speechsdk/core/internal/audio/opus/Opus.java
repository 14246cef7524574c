/*
 * Encodes mono 16-bit PCM to Opus bytes and decodes it back, using one encoder and one decoder
 * kept in static fields and shared by all callers. Each side's init must run first; encode and
 * decode return null while their side is unset, after a failed init or after destroy. Every method
 * locks on the class, so one call at a time touches the codec state.
 */
package com.vivo.speechsdk.core.internal.audio.opus;

import com.vivo.speechsdk.base.utils.LogUtil;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusDecoder;
import io.github.jaredmdobson.concentus.OpusEncoder;
import io.github.jaredmdobson.concentus.OpusException;

import java.io.ByteArrayOutputStream;

/**
 * The SDK's Opus codec (mono 16-bit PCM), over the pure-Java Concentus codec. Opus type 1
 * ("VIVO") frames each packet with a 2-byte big-endian length, so one message may carry several
 * packets; type 2 ("OTHER") is one bare packet.
 */
public final class Opus {
    private static final String TAG = "Opus";
    private static final int MAX_PACKET = 1275;

    private static OpusEncoder encoder;
    private static OpusDecoder decoder;

    public static synchronized void initOpusEncoder(int sampleRate) {
        try {
            // A failed constructor is logged and leaves the field null, so encode returns null
            // from then on.
            encoder = new OpusEncoder(sampleRate, 1, OpusApplication.OPUS_APPLICATION_VOIP);
        } catch (OpusException e) {
            LogUtil.e(TAG, "initOpusEncoder", e);
            encoder = null;
        }
    }

    public static synchronized void initOpusDecoder(int sampleRate) {
        try {
            decoder = new OpusDecoder(sampleRate, 1);
        } catch (OpusException e) {
            LogUtil.e(TAG, "initOpusDecoder", e);
            decoder = null;
        }
    }

    public static synchronized void destroyEncoder() {
        encoder = null;
    }

    public static synchronized void destroyDecoder() {
        decoder = null;
    }

    /** Encodes whole 20 ms frames (a 40 ms input of 640 samples at 16 kHz is one frame); a short tail is padded with silence. */
    public static synchronized byte[] encode(short[] pcm, int sampleRate, int opusType) {
        if (encoder == null || pcm == null) {
            return null;
        }
        // A 40 ms input is one frame; any other length is cut into 20 ms frames. At 16 kHz, 640
        // samples give one frame of 640, while 1000 samples give frames at 0, 320, 640 and 960.
        int frame = pcm.length == sampleRate / 25 ? pcm.length : sampleRate / 50;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] packet = new byte[MAX_PACKET];
        try {
            for (int pos = 0; pos < pcm.length; pos += frame) {
                // A new zeroed array per frame pads the last one with silence: the frame at 960
                // copies 40 samples and keeps 280 zeros.
                short[] in = new short[frame];
                System.arraycopy(pcm, pos, in, 0, Math.min(frame, pcm.length - pos));
                int len = encoder.encode(in, 0, frame, packet, 0, packet.length);
                // The length goes first, high byte then low, because write keeps only the low 8
                // bits of its argument: 300 becomes 0x01 0x2C.
                if (opusType == OpusManager.OPUS_TYPE_VIVO) {
                    out.write(len >> 8);
                    out.write(len);
                }
                out.write(packet, 0, len);
            }
        } catch (OpusException e) {
            LogUtil.e(TAG, "encode", e);
            return null;
        }
        return out.toByteArray();
    }

    /** Gives little-endian 16-bit PCM. */
    public static synchronized byte[] decode(byte[] data, int sampleRate, int opusType) {
        if (decoder == null || data == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Room for 120 ms, the longest Opus frame: 1920 samples at 16 kHz.
        short[] pcm = new short[sampleRate * 120 / 1000];
        try {
            int pos = 0;
            while (pos < data.length) {
                // Without VIVO framing the remaining bytes are taken as one packet, so the loop
                // runs once.
                int len = data.length - pos;
                if (opusType == OpusManager.OPUS_TYPE_VIVO) {
                    // A cut-off prefix, or a length beyond the bytes left, stops decoding and
                    // keeps the packets already decoded.
                    if (len < 2) {
                        break;
                    }
                    len = ((data[pos] & 0xff) << 8) | (data[pos + 1] & 0xff);
                    pos += 2;
                    if (len > data.length - pos) {
                        break;
                    }
                }
                int samples = decoder.decode(data, pos, len, pcm, 0, pcm.length, false);
                for (int i = 0; i < samples; i++) {
                    out.write(pcm[i]);
                    out.write(pcm[i] >> 8);
                }
                pos += len;
            }
        } catch (OpusException e) {
            LogUtil.e(TAG, "decode", e);
            return null;
        }
        return out.toByteArray();
    }
}
