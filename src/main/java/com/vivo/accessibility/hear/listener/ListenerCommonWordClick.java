package com.vivo.accessibility.hear.listener;

/**
 * Clicks in the common-word list: a phrase to send, or the entry that opens their management.
 */
public interface ListenerCommonWordClick {

    void onCommonWordClick(String text);

    void onManagerCommonWord();
}
