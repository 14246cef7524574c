// Stands in for the speech SDK's recognition and synthesis servers: one websocket server on
// 127.0.0.1 with the recognition protocol on /asr/... and the synthesis protocol on /tts. Words are
// found by Debian's pocketsphinx (pocketsphinx_continuous with pocketsphinx-en-us); speech is made
// by Debian's espeak-ng. Point the SDK at it with the system properties speechsdk.asr.url and
// speechsdk.tts.url.
package speechserver;

import android.util.Base64;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusDecoder;
import io.github.jaredmdobson.concentus.OpusEncoder;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpeechServers extends WebSocketServer {
    private static final int ASR_RATE = 16000;
    private static final AtomicInteger SIDS = new AtomicInteger();

    /** When non-zero, the recognition server answers each start frame with this error code. */
    public volatile int asrErrorCode;
    private final ExecutorService worker = Executors.newCachedThreadPool();

    public SpeechServers(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
    }

    /** Starts on the port (0 = a free one) and returns once it listens. */
    public static SpeechServers start(int port) throws InterruptedException {
        SpeechServers s = new SpeechServers(port);
        s.start();
        synchronized (s) {
            while (s.getPort() == 0 || !s.started) {
                s.wait(50);
            }
        }
        return s;
    }

    private volatile boolean started;

    public String asrUrl() {
        return "ws://127.0.0.1:" + getPort() + "/asr/v2";
    }

    public String ttsUrl() {
        return "ws://127.0.0.1:" + getPort() + "/tts";
    }

    /** Points the SDK at this server. */
    public void applySettings() {
        System.setProperty("speechsdk.asr.url", asrUrl());
        System.setProperty("speechsdk.tts.url", ttsUrl());
    }

    @Override
    public void onStart() {
        synchronized (this) {
            started = true;
            notifyAll();
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        conn.setAttachment(handshake.getResourceDescriptor().startsWith("/tts") ? null : new AsrSession());
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        AsrSession asr = conn.getAttachment();
        try {
            JSONObject json = new JSONObject(message);
            if (asr != null) {
                asr.onStart(conn, json);
            } else {
                worker.execute(() -> synthesize(conn, json));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer bytes) {
        AsrSession asr = conn.getAttachment();
        if (asr != null) {
            byte[] data = new byte[bytes.remaining()];
            bytes.get(data);
            asr.onAudio(conn, data);
        }
    }

    /** One recognition session at a time per socket (the client sends start, audio, --end--). */
    private final class AsrSession {
        String sid;
        boolean opus;
        boolean ended;
        OpusDecoder decoder;
        final ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        int partialAt;

        synchronized void onStart(WebSocket conn, JSONObject start) throws Exception {
            if (!"started".equals(start.optString("type"))) {
                return;
            }
            sid = "local-asr-" + SIDS.incrementAndGet();
            JSONObject info = start.optJSONObject("asr_info");
            opus = info != null && "opus".equals(info.optString("audio_type"));
            decoder = new OpusDecoder(ASR_RATE, 1);
            pcm.reset();
            partialAt = 0;
            ended = false;
            if (asrErrorCode != 0) {
                send(conn, new JSONObject().put("action", "error").put("code", asrErrorCode).put("desc", "stand-in error").put("sid", sid));
                return;
            }
            send(conn, envelope("started").put("type", "asr"));
        }

        synchronized void onAudio(WebSocket conn, byte[] data) {
            String marker = new String(data, StandardCharsets.US_ASCII);
            if ("--close--".equals(marker) || sid == null || ended) {
                return;
            }
            if ("--end--".equals(marker)) {
                ended = true;
                final byte[] audio = pcm.toByteArray();
                final String id = sid;
                worker.execute(() -> {
                    String text = recognize(audio);
                    synchronized (AsrSession.this) {
                        if (id.equals(sid)) { // not for a session the client has given up
                            result(conn, id, text, true);
                        }
                    }
                });
                return;
            }
            try {
                if (opus) {
                    short[] out = new short[ASR_RATE * 120 / 1000];
                    int pos = 0;
                    while (pos + 2 <= data.length) {
                        int len = ((data[pos] & 0xff) << 8) | (data[pos + 1] & 0xff);
                        pos += 2;
                        int n = decoder.decode(data, pos, len, out, 0, out.length, false);
                        for (int i = 0; i < n; i++) {
                            pcm.write(out[i]);
                            pcm.write(out[i] >> 8);
                        }
                        pos += len;
                    }
                } else {
                    pcm.write(data, 0, data.length);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A partial hypothesis (possibly still empty) for each further half second of audio.
            if (pcm.size() - partialAt >= ASR_RATE) {
                partialAt = pcm.size();
                final byte[] audio = pcm.toByteArray();
                final String id = sid;
                worker.execute(() -> {
                    String text = recognize(audio);
                    synchronized (AsrSession.this) {
                        if (!ended && id.equals(sid)) {
                            result(conn, id, text, false);
                        }
                    }
                });
            }
        }

        JSONObject envelope(String action) throws Exception {
            return new JSONObject().put("action", action).put("code", 0).put("desc", "ok").put("sid", sid)
                    .put("is_finish", false).put("vad_code", 0);
        }

        void result(WebSocket conn, String id, String text, boolean last) {
            try {
                JSONObject data = new JSONObject().put("text", text).put("result_id", 0).put("reformation", 0)
                        .put("is_last", last).put("lastpunct", "").put("pinyin", "").put("business_info", "");
                send(conn, envelope("result").put("sid", id).put("type", "asr").put("data", data));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void send(WebSocket conn, JSONObject json) {
        if (conn.isOpen()) {
            conn.send(json.toString());
        }
    }

    /** The words pocketsphinx hears in 16 kHz mono PCM ("" when none). */
    static String recognize(byte[] pcm) {
        try {
            File wav = File.createTempFile("asr", ".wav");
            try (FileOutputStream out = new FileOutputStream(wav)) {
                byte[] pad = new byte[ASR_RATE]; // half a second of silence around the speech
                out.write(wavHeader(pcm.length + 2 * pad.length, ASR_RATE));
                out.write(pad);
                out.write(pcm);
                out.write(pad);
            }
            Process p = new ProcessBuilder("pocketsphinx_continuous", "-infile", wav.getAbsolutePath(), "-logfn", "/dev/null")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String text = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim().replaceAll("\\s+", " ");
            p.waitFor();
            wav.delete();
            return text;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** Speaks the request's text with espeak-ng and streams it back in 100 ms frames. */
    private void synthesize(WebSocket conn, JSONObject req) {
        String sid = "local-tts-" + SIDS.incrementAndGet();
        try {
            String text = req.optString("text");
            try {
                text = new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                // not Base64: the text as sent
            }
            Matcher m = Pattern.compile("rate=(\\d+)").matcher(req.optString("auf"));
            int rate = m.find() ? Integer.parseInt(m.group(1)) : 16000;
            boolean opus = req.optInt("aue", 3) == 1;
            int wpm = (int) (175 * (0.5 + req.optInt("speed", 50) / 100.0));
            Process p = new ProcessBuilder("espeak-ng", "--stdout", "-s", String.valueOf(wpm), text)
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            byte[] wav;
            try (InputStream in = p.getInputStream()) {
                wav = in.readAllBytes();
            }
            p.waitFor();
            short[] samples = resample(wav, rate);
            int total = Math.max(1, text.length());
            int frame = rate / 10;
            int slices = Math.max(1, (samples.length + frame - 1) / frame);
            OpusEncoder encoder = opus ? new OpusEncoder(rate, 1, OpusApplication.OPUS_APPLICATION_AUDIO) : null;
            for (int k = 0; k < slices; k++) {
                int from = k * frame;
                int to = Math.min(samples.length, from + frame);
                byte[] audio = encoder != null ? encode(encoder, samples, from, to, rate) : pcmBytes(samples, from, to);
                boolean last = k == slices - 1;
                int offset = last ? total - 1 : (int) ((long) (total - 1) * to / Math.max(1, samples.length));
                JSONObject data = new JSONObject().put("status", last ? 2 : 1)
                        .put("audio", Base64.encodeToString(audio, Base64.NO_WRAP))
                        .put("progress", offset + "-" + total).put("slice", k);
                send(conn, new JSONObject().put("error_code", 0).put("error_msg", "").put("sid", sid).put("ver", "1").put("data", data));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(conn, new JSONObject().put("error_code", 50000).put("error_msg", String.valueOf(e)).put("sid", sid));
            } catch (Exception ignored) {
            }
        }
    }

    private static byte[] encode(OpusEncoder encoder, short[] s, int from, int to, int rate) throws Exception {
        int frame = rate / 50;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] packet = new byte[1275];
        for (int pos = from; pos < to; pos += frame) {
            short[] in = new short[frame];
            System.arraycopy(s, pos, in, 0, Math.min(frame, to - pos));
            int len = encoder.encode(in, 0, frame, packet, 0, packet.length);
            out.write(len >> 8);
            out.write(len);
            out.write(packet, 0, len);
        }
        return out.toByteArray();
    }

    private static byte[] pcmBytes(short[] s, int from, int to) {
        byte[] b = new byte[(to - from) * 2];
        for (int i = from; i < to; i++) {
            b[(i - from) * 2] = (byte) s[i];
            b[(i - from) * 2 + 1] = (byte) (s[i] >> 8);
        }
        return b;
    }

    /** A 16-bit mono WAV file (a microphone's input) as little-endian PCM at the given rate. */
    public static byte[] readPcm(File wav, int rate) throws java.io.IOException {
        short[] s = resample(java.nio.file.Files.readAllBytes(wav.toPath()), rate);
        return pcmBytes(s, 0, s.length);
    }

    /** Writes 16-bit mono PCM (what a speaker played) as a WAV file. */
    public static void writeWav(File wav, byte[] pcm, int rate) throws java.io.IOException {
        try (FileOutputStream out = new FileOutputStream(wav)) {
            out.write(wavHeader(pcm.length, rate));
            out.write(pcm);
        }
    }

    /** 16-bit mono WAV (espeak-ng's output) to samples at the given rate, by linear interpolation. */
    static short[] resample(byte[] wav, int rate) {
        ByteBuffer b = ByteBuffer.wrap(wav).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        int srcRate = b.getInt(24);
        int pos = 12;
        while (pos + 8 <= wav.length && !(wav[pos] == 'd' && wav[pos + 1] == 'a' && wav[pos + 2] == 't' && wav[pos + 3] == 'a')) {
            pos += 8 + b.getInt(pos + 4);
        }
        pos += 8;
        int n = (wav.length - pos) / 2;
        short[] out = new short[(int) ((long) n * rate / srcRate)];
        for (int i = 0; i < out.length; i++) {
            double x = (double) i * srcRate / rate;
            int i0 = (int) x;
            int i1 = Math.min(n - 1, i0 + 1);
            double f = x - i0;
            out[i] = (short) (b.getShort(pos + 2 * i0) * (1 - f) + b.getShort(pos + 2 * i1) * f);
        }
        return out;
    }

    static byte[] wavHeader(int dataLen, int rate) {
        ByteBuffer h = ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        h.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataLen).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        h.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        h.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataLen);
        return h.array();
    }
}
