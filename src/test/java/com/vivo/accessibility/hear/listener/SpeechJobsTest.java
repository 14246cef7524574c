/*
 * Drives ListenerVoiceController, the app's speech recognizer, against local speech servers that
 * are started once for the class, with prepared audio fed into the shadow AudioRecord through
 * mic(). Each callback is stored as a (type, value) pair. Type 1 carries AsrInformation text, type
 * -1 carries a map with a "code", and type 2 is awaited after a stop. tearDown resets the server's
 * error code, destroys the controller and clears the audio source, so one test's state doesn't
 * reach the next.
 */
package com.vivo.accessibility.hear.listener;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;


import com.vivo.accessibility.asr.recognize.AsrInformation;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import speechserver.SpeechServers;

import static com.vivo.accessibility.hear.HostSupport.await;
import static com.vivo.accessibility.hear.HostSupport.mic;
import static com.vivo.accessibility.hear.HostSupport.speech;
import static com.vivo.accessibility.hear.HostSupport.speechServers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Speech jobs through the app's controllers against the stand-in servers (pocketsphinx, espeak-ng). */
@RunWith(RobolectricTestRunner.class)
public class SpeechJobsTest {
    static SpeechServers servers;
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * A CopyOnWriteArrayList lets callbacks append to the list while await and stream checks
     * iterate over it.
     */
    final List<Object[]> events = new CopyOnWriteArrayList<>();
    ListenerVoiceController asr;

    @BeforeClass
    public static void startServers() throws Exception {
        servers = speechServers();
    }

    @After
    public void tearDown() {
        servers.asrErrorCode = 0;
        if (asr != null) {
            asr.onDestroy();
        }
        ShadowAudioRecord.clearSource();
    }

    ListenerVoiceController listen() {
        // The callback handler runs on the main looper. init is called before startRecognize with
        // "cn".
        asr = new ListenerVoiceController(context, new Handler(Looper.getMainLooper()),
                (type, value) -> events.add(new Object[]{type, value}));

        asr.init();
        asr.startRecognize("cn");
        return asr;
    }

    boolean has(int type) {
        return events.stream().anyMatch(e -> (int) e[0] == type);
    }

    String describe() {
        StringBuilder b = new StringBuilder();
        events.forEach(e -> b.append(e[0]).append(' ').append(e[1] instanceof AsrInformation ? ((AsrInformation) e[1]).getText() : e[1]).append("; "));
        return b.toString();
    }

    /**
     * Returns the text of the first type-1 event marked last, or null when no event is marked
     * last.
     */
    String finalText() {
        return events.stream().filter(e -> (int) e[0] == 1 && ((AsrInformation) e[1]).isLast())
                .map(e -> ((AsrInformation) e[1]).getText()).findFirst().orElse(null);
    }

    @Test
    public void serverErrorReachesCallback() throws Exception {
        // A non-zero asrErrorCode makes the server fail the job, and the code arrives in the error
        // map as the string "40321".
        servers.asrErrorCode = 40321;
        mic(speech("hello world"));
        listen();
        await(() -> has(-1));
        Map<?, ?> error = (Map<?, ?>) events.stream().filter(e -> (int) e[0] == -1).findFirst().get()[1];
        assertEquals("40321", error.get("code"));
    }

    @Test
    public void silenceEndsAtTheVadBeginTimeout() throws Exception {
        // Empty audio holds no speech, so recognition ends with error 30200 and sends no text
        // events.
        mic(new byte[0]);
        listen();
        await(() -> has(-1));
        assertEquals("30200", ((Map<?, ?>) events.stream().filter(e -> (int) e[0] == -1).findFirst().get()[1]).get("code"));
        assertTrue(events.stream().noneMatch(e -> (int) e[0] == 1));
    }

    @Test
    public void stopWhileRecognisingGivesTheFinalText() throws Exception {
        mic(speech("hello world hello world"));
        listen();
        // Waiting for the first type-1 event means the stop comes in mid-recognition; the
        // controller must still deliver non-empty final text and return to idle.
        await(() -> events.stream().anyMatch(e -> (int) e[0] == 1));
        asr.stopRecoginze();
        await(() -> has(2) || has(-1));
        assertTrue(describe(), has(2) && finalText() != null && !finalText().isEmpty());
        assertTrue(asr.isRecognizeIdle());
    }
}
