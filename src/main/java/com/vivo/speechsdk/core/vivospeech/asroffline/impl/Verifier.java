package com.vivo.speechsdk.core.vivospeech.asroffline.impl;

/**
 * Checks a set of options and gives back the verified (completed) form.
 */
public interface Verifier {
    Object verify(Object obj);
}
