/*
 * Defines the integer status codes returned by the offline TTS engine and maps each failure code
 * to a short message. SUCCESS and ERROR_GENERAL have no entry in the map, so getErrorMessage
 * returns null for them and for any unlisted code.
 */
package com.vivo.speechsdk.core.vivospeech.ttsoffline.internal;

import java.util.HashMap;
import java.util.Map;

public final class ErrorCodes {

    public static final Map<Integer, String> errorMessages = new HashMap<>();

    public static final int SUCCESS = 0;

    public static final int ERROR_GENERAL = -1;

    /**
     * Returned by both init methods when the native library has not been loaded.
     */
    public static final int ERR_LIB_MISSING = -999;

    public static final int ERR_ENGINE_CREATE = -1000;
    public static final int ERR_ENGINE_NOT_READY = -1001;
    public static final int ERR_SESSION_LIMIT = -1002;
    public static final int ERR_SESSION_NOT_FOUND = -1003;

    public static final int ERR_SESSION_CREATE = -1004;

    public static final int ERR_SYNTHESIS = -1005;
    public static final int ERR_GET_AUDIO = -1006;
    public static final int ERR_ENCODING = -1007;

    static {
        errorMessages.put(ERR_LIB_MISSING, "can not find libvttsjni.so or libvttsjni.so damage");

        errorMessages.put(ERR_ENGINE_CREATE, "native create engine failed");
        errorMessages.put(ERR_ENGINE_NOT_READY, "engine not ready");

        errorMessages.put(ERR_SESSION_LIMIT, "session count is limited");
        errorMessages.put(ERR_SESSION_NOT_FOUND, "session not found");

        errorMessages.put(ERR_SESSION_CREATE, "native create session failed");

        errorMessages.put(ERR_SYNTHESIS, "native synthesis error ");
        errorMessages.put(ERR_GET_AUDIO, "native get audio error ");

        errorMessages.put(ERR_ENCODING, "text encoding unsupport");
    }

    /**
     * Plain map lookup: for example -1002 gives the session-limit text, while 0 gives null.
     */
    public static String getErrorMessage(final int errorCode) {
        return errorMessages.get(errorCode);
    }
}
