// Stand-in for the sign-language recognition service that the app reaches at
// NetParams.getRecognitionUrl(), which cannot be reached from here. No served package recognises
// signs, so this one only reads simple measures off the JPEG frames it receives. It listens on
// 127.0.0.1; the system property persist.vivo.avatar.recognition points the app at url().
package standin.sign;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Each frame is a JPEG (WebSocketRecognizeMessage, encoding "jpeg"), reduced to a 16x16 grid of
 * grey levels. A frame with too little contrast holds no person: 401002 (with the frame tip) when
 * that starts, 401003 when a person is seen again. Between frames with a person, a mean change
 * above MOTION counts as signing: the first moving frame gives 401001 with the start tip, every
 * FRAMES_PER_WORD moving frames give one word (000000, result type 0), and STILL_FRAMES frames
 * without motion end the sentence: 000000 type 1 with the words joined, then 401001 with the end
 * tip. A word is picked from WORDS by the frame's brightness. Unreadable messages get 101001. It
 * hands out no stream, so its play endpoint refuses every offer.
 */
public class SignRecognitionServer extends PlayEndpointServer<SignRecognitionServer, SignRecognitionServer.Session> {
    static final String[] WORDS = {"你好", "谢谢", "我", "需要", "帮助", "请", "再见", "明白"};
    static final float CONTRAST = 12f;
    static final float MOTION = 8f;
    static final int FRAMES_PER_WORD = 3;
    static final int STILL_FRAMES = 3;

    private final String startTip;
    private final String endTip;
    private final String frameTip;

    static final class Session {
        final String sid = UUID.randomUUID().toString().replace("-", "");
        final List<String> words = new ArrayList<>();
        float[] last;
        Boolean person;
        boolean signing;
        int moving;
        int still;
    }

    /** The tips are the texts the app compares the 401001/401002 messages with. */
    public SignRecognitionServer(String startTip, String endTip, String frameTip) throws IOException {
        this.startTip = startTip;
        this.endTip = endTip;
        this.frameTip = frameTip;
    }

    @Override
    public String url() {
        return "ws://127.0.0.1:" + getPort() + "/v1/sign_recognition";
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        sessions.put(conn, new Session());
    }

    @Override
    protected void onMessage(WebSocket conn, JsonObject message) throws IOException {
        Session s = sessions.get(conn);
        JsonArray data = message.getAsJsonArray("data");
        byte[] jpeg = new byte[data.size()];
        for (int i = 0; i < jpeg.length; i++) {
            jpeg[i] = data.get(i).getAsByte();
        }
        if (s == null || !"jpeg".equals(message.get("encoding").getAsString())) {
            throw new IOException("no JPEG frame of an open session");
        }
        float[] grid = grid(ImageIO.read(new ByteArrayInputStream(jpeg)));
        float mean = 0;
        for (float g : grid) {
            mean += g / grid.length;
        }
        float deviation = 0;
        for (float g : grid) {
            deviation += Math.abs(g - mean) / grid.length;
        }
        boolean person = deviation >= CONTRAST;
        if (s.person == null || s.person != person) {
            send(conn, person ? "401003" : "401002", person ? "person in frame" : frameTip, s.sid, null, 0);
        }
        s.person = person;
        float motion = 0;
        if (s.last != null) {
            for (int i = 0; i < grid.length; i++) {
                motion += Math.abs(grid[i] - s.last[i]) / grid.length;
            }
        }
        s.last = grid;
        if (person && motion > MOTION) {
            s.still = 0;
            if (!s.signing) {
                s.signing = true;
                s.moving = 0;
                send(conn, "401001", startTip, s.sid, null, 0);
            }
            if (++s.moving % FRAMES_PER_WORD == 0) {
                String word = WORDS[(int) mean * WORDS.length / 256];
                s.words.add(word);
                send(conn, "000000", "success", s.sid, word, 0);
            }
        } else if (s.signing && ++s.still >= STILL_FRAMES) {
            s.signing = false;
            if (!s.words.isEmpty()) {
                send(conn, "000000", "success", s.sid, String.join("", s.words), 1);
                s.words.clear();
            }
            send(conn, "401001", endTip, s.sid, null, 0);
        }
    }

    private static float[] grid(BufferedImage image) throws IOException {
        if (image == null) {
            throw new IOException("no image");
        }
        float[] grid = new float[256];
        int w = image.getWidth();
        int h = image.getHeight();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = image.getRGB(x, y);
                float grey = 0.299f * ((rgb >> 16) & 0xff) + 0.587f * ((rgb >> 8) & 0xff) + 0.114f * (rgb & 0xff);
                grid[(y * 16 / h) * 16 + x * 16 / w] += grey * 256f / ((float) w * h);
            }
        }
        return grid;
    }

    /** A recognition answer: code, message and sid, with data and its result type if there is data. */
    private static void send(WebSocket conn, String code, String message, String sid, String data, int type) {
        JsonObject result = data == null ? null : data(data);
        if (result != null) {
            result.addProperty("type", type);
        }
        reply(conn, code, message, null, sid, result);
    }
}
