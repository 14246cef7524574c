package com.vivo.accessibility.lib.listener;

/**
 * Called once the speaking that was asked to stop has ended.
 */
public interface ListenerTtsOnEnd {

    void ttsOnEnd();
}
