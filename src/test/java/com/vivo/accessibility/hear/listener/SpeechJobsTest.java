package com.vivo.accessibility.hear.listener;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;


import com.vivo.accessibility.asr.recognize.AsrInformation;
import com.vivo.accessibility.asr.tts.SynthesiseSpeakAdapter;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import speechserver.SpeechServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Speech jobs through the app's controllers against the stand-in servers (pocketsphinx, espeak-ng). */
@RunWith(RobolectricTestRunner.class)
public class SpeechJobsTest {
    static SpeechServers servers;
    final Context context = RuntimeEnvironment.getApplication();
    final List<Object[]> events = new CopyOnWriteArrayList<>();
    ListenerVoiceController asr;

    @BeforeClass
    public static void startServers() throws Exception {
        servers = SpeechServers.start(0);
        servers.applySettings();
    }

    @After
    public void tearDown() {
        servers.asrErrorCode = 0;
        if (asr != null) {
            asr.onDestroy();
        }
        ShadowAudioRecord.clearSource();
    }

    /** The words espeak-ng speaks, as 16 kHz PCM after half a second of silence. */
    public static byte[] speech(String words) throws Exception {
        File wav = File.createTempFile("mic", ".wav");
        new ProcessBuilder("espeak-ng", "-v", "en-us", "-w", wav.getPath(), words).start().waitFor();
        byte[] pcm = SpeechServers.readPcm(wav, 16000);
        byte[] out = new byte[16000 + pcm.length];
        System.arraycopy(pcm, 0, out, 16000, pcm.length);
        return out;
    }

    /** The microphone hears the PCM at its real pace, then silence. */
    public static void mic(byte[] pcm) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int pos;

            @Override
            public int readInByteArray(byte[] b, int off, int len, boolean blocking) {
                try {
                    Thread.sleep(len * 1000L / 32000);
                } catch (InterruptedException e) {
                    return 0;
                }
                for (int i = 0; i < len; i++, pos++) {
                    b[off + i] = pos < pcm.length ? pcm[pos] : 0;
                }
                return len;
            }
        });
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // The SDK's timers run on the emulated clock: it follows the real one here.
        long last = System.currentTimeMillis();
        for (long end = last + 30000; !done.getAsBoolean() && last < end; ) {
            Thread.sleep(20);
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    ListenerVoiceController listen() {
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

    String finalText() {
        return events.stream().filter(e -> (int) e[0] == 1 && ((AsrInformation) e[1]).isLast())
                .map(e -> ((AsrInformation) e[1]).getText()).findFirst().orElse(null);
    }

    @Test
    public void speechHeardBecomesText() throws Exception {
        mic(speech("hello world"));
        listen();
        await(() -> has(2) || has(-1));
        assertTrue(describe(), has(0));
        assertEquals("hello world", finalText());
        assertTrue(asr.isRecognizeIdle());
    }

    @Test
    public void typedTextIsSpoken() throws Exception {
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> played.write(data, 0, data.length);
        ShadowAudioTrack.addAudioDataListener(speaker);
        List<String> calls = new CopyOnWriteArrayList<>();
        HearTtsPlayerController tts = new HearTtsPlayerController(context);
        tts.playTts("hello world", 7, new SynthesiseSpeakAdapter() {
            @Override
            public void onPlayProgress(int type, long id, int a, int b, int c) {
                calls.add("progress");
            }

            @Override
            public void onPlayCompleted(int type, long id) {
                calls.add("completed " + id);
            }

            @Override
            public void onEnd(int type) {
                calls.add("end");
            }

            @Override
            public void onError(int type, int code, String msg, long id) {
                calls.add("error " + code);
            }
        });
        await(() -> calls.contains("end") || calls.stream().anyMatch(c -> c.startsWith("error")));
        ShadowAudioTrack.removeAudioDataListener(speaker);
        tts.destroy();
        assertTrue(calls.toString(), calls.contains("progress") && calls.contains("completed 7") && calls.contains("end"));
        assertTrue("played " + played.size(), played.size() > 24000);
    }

    @Test
    public void serverErrorReachesCallback() throws Exception {
        servers.asrErrorCode = 40321;
        mic(speech("hello world"));
        listen();
        await(() -> has(-1));
        Map<?, ?> error = (Map<?, ?>) events.stream().filter(e -> (int) e[0] == -1).findFirst().get()[1];
        assertEquals("40321", error.get("code"));
    }

    @Test
    public void silenceEndsAtTheVadBeginTimeout() throws Exception {
        mic(new byte[0]);
        listen();
        await(() -> has(-1));
        assertEquals("30200", ((Map<?, ?>) events.stream().filter(e -> (int) e[0] == -1).findFirst().get()[1]).get("code"));
        assertTrue(events.stream().noneMatch(e -> (int) e[0] == 1));
    }

    @Test
    public void partialsComeBeforeOneFinal() throws Exception {
        mic(speech("hello world"));
        listen();
        await(() -> has(2));
        List<AsrInformation> results = new java.util.ArrayList<>();
        events.stream().filter(e -> (int) e[0] == 1).forEach(e -> results.add((AsrInformation) e[1]));
        assertTrue(results.size() > 1);
        assertTrue(results.get(results.size() - 1).isLast());
        assertTrue(results.subList(0, results.size() - 1).stream().noneMatch(AsrInformation::isLast));
    }

    @Test
    public void stopWhileRecognisingGivesTheFinalText() throws Exception {
        mic(speech("hello world hello world hello world hello world hello world hello world"));
        listen();
        await(() -> events.stream().anyMatch(e -> (int) e[0] == 1));
        asr.stopRecoginze();
        await(() -> has(2) || has(-1));
        assertTrue(describe(), has(2) && finalText() != null && !finalText().isEmpty());
        assertTrue(asr.isRecognizeIdle());
    }
}
