package com.vivo.speechsdk.core.portinglayer.service;

import android.os.Bundle;

/**
 * Lifecycle of a speech engine; Factory hands engines out by service class.
 */
public interface ServiceEngine {
    boolean isInit();

    boolean isDestroy();

    ServiceEngine init(Bundle params, IInitializeListener listener);

    void destroyEngine();

    String getVersion();

    abstract class Factory {
        public abstract ServiceEngine get(Class clazz);
    }
}
