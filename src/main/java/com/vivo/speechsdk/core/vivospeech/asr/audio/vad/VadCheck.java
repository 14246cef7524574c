package com.vivo.speechsdk.core.vivospeech.asr.audio.vad;

/**
 * Voice activity detection over 16 kHz mono PCM: an energy detector. A frame is speech when its
 * RMS level stands well above the noise floor, which follows the quieter frames.
 */
public final class VadCheck {
    public static final int RESULT_NON_SPEECH = 0;
    public static final int RESULT_SPEECH = 1;

    /** The lowest RMS counted as speech (about -40 dBFS). */
    private static final double MIN_SPEECH_RMS = 330;
    private static final double FLOOR_RATIO = 3.0;

    private static boolean initialized;
    private static double noiseFloor;

    public static synchronized boolean init(String bizName) {
        noiseFloor = 0;
        initialized = true;
        return true;
    }

    public static synchronized boolean fullDuplexInit(String bizName) {
        return init(bizName);
    }

    public static synchronized void clear() {
        initialized = false;
        noiseFloor = 0;
    }

    /** The detector decides per frame, so it adds no delay of its own. */
    public static int getVadInnerDelay() {
        return 0;
    }

    /** RESULT_SPEECH or RESULT_NON_SPEECH; -1 before init. */
    public static synchronized int check(short[] audio) {
        if (!initialized || audio == null || audio.length == 0) {
            return -1;
        }
        double sum = 0;
        for (short s : audio) {
            sum += (double) s * s;
        }
        double rms = Math.sqrt(sum / audio.length);
        boolean speech = rms >= MIN_SPEECH_RMS && rms >= noiseFloor * FLOOR_RATIO;
        if (!speech) {
            noiseFloor = noiseFloor == 0 ? rms : noiseFloor * 0.9 + rms * 0.1;
        }
        return speech ? RESULT_SPEECH : RESULT_NON_SPEECH;
    }

    public static void fullDuplexCheck(short[] audio, VadAudio vadAudio) {
        int result = check(audio);
        vadAudio.setVadFlag(result);
        vadAudio.setVadData(result == RESULT_SPEECH ? audio : null);
    }
}
