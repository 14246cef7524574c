/*
 * Turns timing type codes into the names used when durations are logged. The codes are not
 * contiguous, so any value without a case falls through to the default.
 */
package com.vivo.speechsdk.core.vivospeech.tts.log;

/**
 * Names of the timing points that LogCollector measures.
 */
public class LogConstant {
    public static final int TYPE_PLAY_BEGIN = 1;
    public static final int TYPE_FIRST_RESULT = 2;
    public static final int TYPE_TOTAL = 4;
    public static final int TYPE_SPEAK = 7;
    public static final int TYPE_PLAYING = 8;

    public static String getLogTypeName(int type) {
        switch (type) {
            case TYPE_PLAY_BEGIN:
                return "play_begin_duration";
            case TYPE_FIRST_RESULT:
                return "first_result_duration";
            case TYPE_TOTAL:
                return "total_duration";
            case TYPE_SPEAK:
                return "speak_duration";
            case TYPE_PLAYING:
                return "play_duration";
            default:
                // Codes without a case still get a name; for example, 3 gives type_3.
                return "type_" + type;
        }
    }
}
