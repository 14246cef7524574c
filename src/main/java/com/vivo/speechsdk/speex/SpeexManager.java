/*
 * Wraps SpeexDecoder behind one shared instance that tracks whether the decoder has been
 * initialised. init sets the decoder up once with fixed arguments. decode only passes data through
 * while initialised and returns null otherwise, and destory releases the decoder and clears the
 * flag so init can run again. getFrameSize is independent of that state and looks up frame sizes
 * in the two tables.
 */
package com.vivo.speechsdk.speex;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.atomic.AtomicBoolean;

public class SpeexManager {

    /**
     * Each table is indexed by quality level 0 to 10; getFrameSize uses narrowBandFrameSizes for 8
     * kHz and wideBandFrameSizes for 16 kHz.
     */
    public static final int[] narrowBandFrameSizes = new int[]{6, 10, 15, 20, 20, 28, 28, 38, 38, 46, 62};
    public static final int[] wideBandFrameSizes = new int[]{10, 15, 20, 25, 32, 42, 52, 60, 70, 86, 106};

    @Target({ElementType.PARAMETER, ElementType.FIELD})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Mode {
    }

    public static final int SPEEX_WB_MODE = 1;   // 宽带
    public static final int SPEEX_UWB_MODE = 2;  // 超宽带
    public static final int SPEEX_NB_MODE = 3;  // 窄带


    @Target({ElementType.PARAMETER, ElementType.FIELD})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SampleRate {
    }

    public static final int SAMPLE_RATE_16K = 16000;
    public static final int SAMPLE_RATE_8K = 8000;

    public final AtomicBoolean initialized = new AtomicBoolean(false);


    public SpeexManager() {
        new AtomicBoolean(false);
    }

    public static SpeexManager getInstance() {
        // Holder's static field is built when Holder is first initialised, so every caller shares
        // one instance.
        return Holder.mInstance;
    }


    /**
     * speex decode
     *
     * @param data   decode data
     * @param length decode length
     * @return success return decode bytes else return null
     */
    public byte[] decode(byte[] data, int length) {
        if (initialized.get()) {
            return SpeexDecoder.decode(data, length);
        }
        return null;
    }

    /**
     * destroy
     */
    public void destory() {
        if (initialized.get()) {
            SpeexDecoder.destory();
            initialized.set(false);
        }
    }

    /**
     * @param quantity 压缩级别 0-10
     * @return 帧大小
     */
    public int getFrameSize(@SampleRate int sampleRate, int quantity) {
        // Example: 16000 with quality 8 gives wideBandFrameSizes[8] = 70 and 8000 gives 38. Any
        // other rate also gives 70, and a quality outside 0..10 throws.
        if (quantity >= 0 && quantity <= 10) {

            if (sampleRate == SAMPLE_RATE_8K) {
                return narrowBandFrameSizes[quantity];
            } else if (sampleRate == SAMPLE_RATE_16K) {
                return wideBandFrameSizes[quantity];
            }

            return wideBandFrameSizes[8];
        } else {
            throw new IllegalArgumentException("quantity illegal must be 0-10");
        }
    }

    /**
     * init speex decoder
     */
    public void init() {

        if (!initialized.get()) {
            SpeexDecoder.init(1, SAMPLE_RATE_16K, 8);
            initialized.set(true);
        }
    }

    public static class Holder {
        public static SpeexManager mInstance = new SpeexManager();
    }
}
