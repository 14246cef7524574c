// Part of the stand-in servers (stubs/standin): the base of those that serve a websocket and the
// WebRTC play endpoint of the stream they hand out (an SRS-style POST /rtc/v1/play/), both on
// 127.0.0.1 on free ports.
package standin.sign;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

public abstract class PlayEndpointServer<S extends PlayEndpointServer<S>> extends WebSocketServer {

    protected final HttpServer play;
    private final CountDownLatch started = new CountDownLatch(1);

    protected PlayEndpointServer() throws IOException {
        super(new InetSocketAddress("127.0.0.1", 0));
        play = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        play.createContext("/rtc/v1/play/", this::play);
    }

    /** Each SDP offer posted to the play endpoint. */
    public final List<String> offers = new CopyOnWriteArrayList<>();

    /** The session that a play request is for, or null if this server did not open it. */
    protected abstract String session(JsonObject playRequest);

    /** The session id that the answer names. */
    protected String sessionId(String sid) {
        return sid;
    }

    /** Answers an SDP offer for one of this server's sessions with an answer built from it. */
    private void play(HttpExchange exchange) throws IOException {
        JsonObject out = new JsonObject();
        int status = 400;
        try {
            JsonObject body = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            String offer = body.get("sdp").getAsString();
            String sid = session(body);
            offers.add(offer);
            if (!"POST".equals(exchange.getRequestMethod()) || sid == null || !offer.contains("m=")) {
                out.addProperty("code", 400);
            } else {
                status = 200;
                out.addProperty("code", 0);
                out.addProperty("server", "standin-srs");
                out.addProperty("sdp", SignSynthesisServer.answer(offer, sid, play.getAddress().getPort()));
                out.addProperty("sessionid", sessionId(sid));
            }
        } catch (RuntimeException e) {
            out.addProperty("code", 400);
        }
        byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** A websocket answer: code, message, type and sid, with the result if there is one. */
    protected static void reply(WebSocket conn, String code, String message, int type, String sid, JsonElement result) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("message", message);
        json.addProperty("type", type);
        json.addProperty("sid", sid);
        if (result != null) {
            json.add("result", result);
        }
        if (conn.isOpen()) {
            conn.send(json.toString());
        }
    }

    public abstract String url();

    /** Starts both servers and returns once they listen. */
    @SuppressWarnings("unchecked")
    public S begin() throws InterruptedException {
        start();
        play.start();
        started.await();
        return (S) this;
    }

    public void end() throws InterruptedException {
        play.stop(0);
        stop(1000);
    }

    @Override
    public void onStart() {
        started.countDown();
    }
}
