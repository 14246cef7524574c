package com.vivo.accessibility.hear;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import speechserver.SpeechServers;

/** The host's part that the tests (and the start) share: the main looper in real time, the microphone, the speech servers. */
public final class HostSupport {

    private HostSupport() {
    }

    /** Runs the main looper until done, its clock following the real one (the SDK's and the app's timers run on it). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long last = System.currentTimeMillis();
        for (long end = last + 40000; !done.getAsBoolean() && last < end; ) {
            Thread.sleep(20);
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The stand-in speech servers (pocketsphinx, espeak-ng), with the SDK pointed at them. */
    public static SpeechServers speechServers() throws InterruptedException {
        SpeechServers servers = SpeechServers.start(0);
        servers.applySettings();
        return servers;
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
}
