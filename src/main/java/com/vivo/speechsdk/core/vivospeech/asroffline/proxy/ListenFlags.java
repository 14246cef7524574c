/*
 * Keeps only the log flag; sync and checkParent are not stored.
 */
package com.vivo.speechsdk.core.vivospeech.asroffline.proxy;

public final class ListenFlags {
    public boolean enabled;

    public ListenFlags(boolean sync, boolean checkParent, boolean log) {
        this.enabled = log;
    }
}
