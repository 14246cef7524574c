/*
 * Holds one process-wide Opus encoder and decoder behind a lazily created singleton, and
 * synchronizes init, encode, decode and destroy on that instance. Initialising a side stores its
 * sample rate in a static field and sets that side's ready flag. Encode and decode read both and
 * return null until their side is ready. Calling init again with a new rate destroys and
 * re-creates that side, while a repeat call with the same rate does nothing. Destroy clears the
 * flag, so init must run again before any further coding.
 */
package com.vivo.speechsdk.core.internal.audio.opus;

import java.util.concurrent.atomic.AtomicBoolean;

public final class OpusManager {

    public static final int SAMPLE_RATE_16K = 16000;
    public static final int SAMPLE_RATE_24K = 24000;
    public static final int SAMPLE_RATE_32K = 32000;
    public static final int SAMPLE_RATE_48K = 48000;

    public static final int OPUS_TYPE_VIVO = 1;
    public static final int OPUS_TYPE_OTHER = 2;

    public final OpusEncoderHolder encoderHolder;
    public final OpusDecoderHolder decoderHolder;

    /**
     * Static, so the current rate is a single value shared by every OpusManager, and encode and
     * decode pass it on each call.
     */
    public static int encoderSampleRate = SAMPLE_RATE_16K;
    public static int decoderSampleRate = SAMPLE_RATE_16K;

    /**
     * Each flag records whether the matching Opus side has been initialised; encode, decode and
     * destroy check it before calling into Opus.
     */
    public final AtomicBoolean encoderReady = new AtomicBoolean(false);
    public final AtomicBoolean decoderReady = new AtomicBoolean(false);

    public OpusManager() {
        encoderHolder = new OpusEncoderHolder();
        decoderHolder = new OpusDecoderHolder();
    }

    /**
     * Holder idiom: the JVM creates the instance on first access to this nested class, so
     * getInstance needs no lock.
     */
    public static class OpusHolder {
        public static final OpusManager instance = new OpusManager();
    }


    public static OpusManager getInstance() {
        return OpusHolder.instance;
    }


    public static class OpusEncoderHolder {
        public byte[] encode(short[] data, int sampleRate, int opusType) {
            return Opus.encode(data, sampleRate, opusType);
        }
    }

    public static class OpusDecoderHolder {
        public byte[] decode(byte[] data, int sampleRate, int opusType) {
            return Opus.decode(data, sampleRate, opusType);
        }
    }


    public final void init() {
        init(SAMPLE_RATE_16K, SAMPLE_RATE_16K);
    }

    public final synchronized void init(int encoderSampleRate, int decoderSampleRate) {
        initEncoder(encoderSampleRate);
        initDecoder(decoderSampleRate);
    }

    /**
     * Example: after initEncoder(16000), a second initEncoder(16000) does nothing, but
     * initEncoder(48000) destroys the encoder and re-initialises it at 48000.
     */
    public final synchronized void initEncoder(int encoderSampleRate) {
        if (!encoderReady.get()) {
            OpusManager.encoderSampleRate = encoderSampleRate;
            Opus.initOpusEncoder(encoderSampleRate);
            encoderReady.set(true);
        } else if (encoderSampleRate != OpusManager.encoderSampleRate) {
            Opus.destroyEncoder();
            OpusManager.encoderSampleRate = encoderSampleRate;
            Opus.initOpusEncoder(encoderSampleRate);
            encoderReady.set(true);
        }
    }

    public final synchronized void initDecoder(int decoderSampleRate) {
        if (!decoderReady.get()) {
            OpusManager.decoderSampleRate = decoderSampleRate;
            Opus.initOpusDecoder(decoderSampleRate);
            decoderReady.set(true);
        } else if (decoderSampleRate != OpusManager.decoderSampleRate) {
            Opus.destroyDecoder();
            OpusManager.decoderSampleRate = decoderSampleRate;
            Opus.initOpusDecoder(decoderSampleRate);
            decoderReady.set(true);
        }
    }

    /**
     * Returns null rather than throwing when data is null or the encoder is not ready; otherwise
     * it encodes at the stored rate with OPUS_TYPE_VIVO.
     */
    public final byte[] encode(short[] data) {
        synchronized (this) {
            if (data == null) {
                return null;
            }

            if (!encoderReady.get()) {
                return null;
            }

            return encoderHolder.encode(data, encoderSampleRate, OPUS_TYPE_VIVO);
        }
    }

    /**
     * Same as encode(short[]), except that the caller picks the type, for example OPUS_TYPE_OTHER.
     */
    public final byte[] encode(short[] data, int opusType) {
        synchronized (this) {
            if (data == null) {
                return null;
            }

            if (!encoderReady.get()) {
                return null;
            }

            return encoderHolder.encode(data, encoderSampleRate, opusType);
        }
    }

    /**
     * Returns null on null input or before initDecoder has run; otherwise it decodes with the
     * stored decoder rate and OPUS_TYPE_VIVO.
     */
    public final byte[] decode(byte[] data) {
        synchronized (this) {
            if (data == null) {
                return null;
            }

            if (!decoderReady.get()) {
                return null;
            }

            return decoderHolder.decode(data, decoderSampleRate, OPUS_TYPE_VIVO);
        }
    }
    public final byte[] decode(byte[] data, int opusType) {
        synchronized (this) {
            if (data == null) {
                return null;
            }

            if (!decoderReady.get()) {
                return null;
            }

            return decoderHolder.decode(data, decoderSampleRate, opusType);
        }
    }


    public final synchronized void destroy() {
        destroyEncoder();
        destroyDecoder();
    }

    /**
     * The flag guard means that repeated destroy calls reach Opus.destroyEncoder only once per
     * init.
     */
    public final synchronized void destroyEncoder() {
        if (encoderReady.get()) {
            Opus.destroyEncoder();
            encoderReady.set(false);
        }
    }

    public final synchronized void destroyDecoder() {
        if (decoderReady.get()) {
            Opus.destroyDecoder();
            decoderReady.set(false);
        }
    }
}
