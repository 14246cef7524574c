package com.vivo.speechsdk.core.vivospeech.asr;

/**
 * Audio-side events of one recognizer: recording, volume and speech start/end.
 */
public interface RecognizeCallback {
    void onVolume(int volume);

    void onAudioDataProcess(byte[] data, int len);

    void onSpeechStart();

    void onSpeechEnd();

    void onRecordStart();

    void onRecordStop();
}
