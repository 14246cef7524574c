/*
 * Holds the init state of the speech SDK and of the TTS engine in two separate holders, each
 * starting at UNINITIALIZED. The setters store any int without checking it.
 */
package com.vivo.accessibility.asr;

/**
 * Initialisation states of the speech SDK and of the TTS engine.
 */
public class SdkStatus {

    public static final int UNINITIALIZED = 0;
    public static final int INITIALIZING = 1;
    public static final int INITIALIZED = 2;

    public static class SpeechSDKStatus {
        /**
         * volatile, so a status written on one thread is seen by later reads on other threads.
         */
        private volatile int speechSdkInitStatus = UNINITIALIZED;

        public int getSpeechSdkInitStatus() {
            return speechSdkInitStatus;
        }

        public void setSpeechSdkInitStatus(int status) {
            this.speechSdkInitStatus = status;
        }
    }

    public static class TtsInitStatus {
        private volatile int ttsInitStatus = UNINITIALIZED;

        public int getTtsInitStatus() {
            return ttsInitStatus;
        }

        public void setTtsInitStatus(int status) {
            this.ttsInitStatus = status;
        }
    }
}
