package com.vivo.speechsdk.core.portinglayer.service;

/**
 * Result of an engine or SDK init.
 */
public interface IInitializeListener {
    void onInitSuccess();

    void onInitFailed(int code, String msg);
}
