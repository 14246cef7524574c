package com.vivo.accessibility.hear.listener;

/**
 * Results of sign-language recognition by camera.
 */
public interface SignRecognizeListener {

    /**
     * @param isFinalStatus whether the text is the final result of the sentence or a partial one
     */
    void onSignRecognizeResult(String text, int isFinalStatus);

    /**
     * @param status "start", "end" or the server's status code
     */
    void onStatusHint(String status, String message);
}
