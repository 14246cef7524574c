package com.vivo.speechsdk.core.vivospeech.net.bean;

/**
 * Base of every parsed server message.
 */
public abstract class AbsWsMsgResult {
}
