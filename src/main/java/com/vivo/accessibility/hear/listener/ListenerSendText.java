package com.vivo.accessibility.hear.listener;

/**
 * The screen that takes text typed or picked by the user as a message to show and speak.
 */
public interface ListenerSendText {

    void sendText(String text, boolean flag);

    void msgBeforeSend();
}
