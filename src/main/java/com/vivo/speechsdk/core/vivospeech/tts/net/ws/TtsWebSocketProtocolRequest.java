package com.vivo.speechsdk.core.vivospeech.tts.net.ws;

import android.os.Bundle;

import com.vivo.speechsdk.core.vivospeech.tts.VivoTtsSpeechCore;
import com.vivo.speechsdk.core.vivospeech.tts.net.protocol.TtsProtocol;

/**
 * Builds the request frame of one utterance from the request's key_* settings.
 */
public final class TtsWebSocketProtocolRequest {

    public static String build(Bundle req, String text, long reqId) {
        TtsProtocol.RequestParams params = new TtsProtocol.RequestParams();
        params.appId = req.getString("key_appid");
        params.deviceId = VivoTtsSpeechCore.getVaid();
        params.aue = req.getInt("key_audio_encode", params.aue);
        params.auf = TtsProtocol.mimeForSampleRate(req.getInt("key_sample_rate", TtsProtocol.SAMPLE_RATE_16K));
        String speaker = req.getString("key_speaker");
        if (speaker != null) {
            params.vcn = speaker;
        }
        params.speed = req.getInt("key_speed", TtsProtocol.DEFAULT_SPEED);
        params.volume = req.getInt("key_volume", TtsProtocol.DEFAULT_VOLUME);
        params.pitch = req.getInt("key_pitch", TtsProtocol.DEFAULT_PITCH);
        params.text = text == null ? "" : text;
        // The request id serves as the nonce; the signature scheme is the server's and is not
        // known here, so no sign is sent.
        return TtsProtocol.buildRequest(params, String.valueOf(reqId), null);
    }
}
