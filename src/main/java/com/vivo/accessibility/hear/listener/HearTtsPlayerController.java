/*
 * Builds a speak request from the typed text plus the stored speaker and speed label. While the
 * engine is not initialized, it parks text, position and adapter in the base class's pending
 * fields and starts engine init unless one is already running. Only the latest parked request
 * survives. destroy stops speech, detaches the SDK listener, destroys the engine and resets the
 * init status, so the next playTts starts init again.
 */
package com.vivo.accessibility.hear.listener;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;

import com.vivo.accessibility.asr.SdkStatus;
import com.vivo.accessibility.asr.VoiceSpeechSdk;
import com.vivo.accessibility.asr.tts.BaseTtsPlayerController;
import com.vivo.accessibility.asr.tts.RoleConfig;
import com.vivo.accessibility.asr.tts.SynthesiseSpeakAdapter;
import com.vivo.accessibility.asr.tts.TtsFactory;
import com.vivo.accessibility.hear.R;
import com.vivo.accessibility.lib.util.Logit;
import com.vivo.accessibility.lib.util.SPUtils;

/**
 * Speaks the text the user types, with the speaker and speed chosen in the settings. A request
 * made before the speech engine is ready is kept and played once it is.
 */
public class HearTtsPlayerController extends BaseTtsPlayerController {
    private static final String TAG = "HearTtsPlayerController";

    /**
     * Engine speed values for the three labels of the speed setting; an unknown label gets
     * SPEED_MEDIUM.
     */
    public static final int SPEED_SLOW = 30;
    public static final int SPEED_MEDIUM = 50;
    public static final int SPEED_FAST = 70;

    public HearTtsPlayerController(Context context) {
        super(context);
    }

    @Override
    public void playTts(String text, long pos, SynthesiseSpeakAdapter adapter) {
        if (ttsEngine != null && ttsStatus.getTtsInitStatus() == SdkStatus.INITIALIZED) {
            // Engine ready: any parked request is dropped here, even when this call's text is
            // empty.
            pendingText = null;
            if (TextUtils.isEmpty(text)) {
                return;
            }
            RoleConfig roleConfig = new RoleConfig.Builder()
                    .withText(text)
                    .withId(pos)
                    .withSpeaker((String) SPUtils.get("speaker_key_name", voiceName))
                    .withSpeed(getSpeed())
                    .withStreamType(AudioManager.STREAM_MUSIC)
                    .withPlaySound(true)
                    .build();
            boolean result = ttsEngine.speak(roleConfig, adapter);
            Logit.d(TAG, "speak result " + result);
        } else {
            // Kept until the engine is ready; synthesiseInitListener plays it then.
            pendingText = text;
            playPosition = pos;
            speakAdapter = adapter;
            // A call made while init is already running only replaces the parked request, without
            // a second initEngine.
            if (ttsStatus.getTtsInitStatus() != SdkStatus.INITIALIZING) {
                initEngine(context, true, sdkInitListener);
            }
        }
    }

    /** The speed setting stores the label the user picked. */
    public int getSpeed() {
        // Example: a stored value equal to the hear_speed_fast string gives 70; with no stored
        // value, the medium label is used and gives 50.
        String speed = (String) SPUtils.get("speed_key_name", context.getString(R.string.hear_speed_medium));
        if (TextUtils.equals(speed, context.getString(R.string.hear_speed_slow))) {
            return SPEED_SLOW;
        } else if (TextUtils.equals(speed, context.getString(R.string.hear_speed_fast))) {
            return SPEED_FAST;
        }
        return SPEED_MEDIUM;
    }

    @Override
    public void destroy() {
        stopTts();
        VoiceSpeechSdk.getInstance().removeListener(sdkInitListener);
        TtsFactory.destroyEngine(1);
        ttsEngine = null;
        ttsStatus.setTtsInitStatus(SdkStatus.UNINITIALIZED);
        pendingText = null;
        speakAdapter = null;
    }
}
