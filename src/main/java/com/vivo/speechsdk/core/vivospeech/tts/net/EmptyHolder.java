/*
 * A final class with no fields, constructors or methods of its own.
 */
package com.vivo.speechsdk.core.vivospeech.tts.net;

public final class EmptyHolder {
}
