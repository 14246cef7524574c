// Part of the stand-in servers (stubs/standin): their base, a websocket of JSON messages and the
// WebRTC play endpoint of the streams the server hands out (an SRS-style POST /rtc/v1/play/), both
// on 127.0.0.1 on free ports.
package standin.sign;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/** S is the server's own class, T what it keeps for each connection it has opened a session on. */
public abstract class PlayEndpointServer<S extends PlayEndpointServer<S, T>, T> extends WebSocketServer {

    protected final HttpServer play;
    private final CountDownLatch started = new CountDownLatch(1);

    protected PlayEndpointServer() throws IOException {
        super(new InetSocketAddress("127.0.0.1", 0));
        play = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        play.createContext("/rtc/v1/play/", this::play);
    }

    /** Each SDP offer posted to the play endpoint. */
    public final List<String> offers = new CopyOnWriteArrayList<>();
    /** Every message received on the websocket, in order. */
    public final List<String> received = new CopyOnWriteArrayList<>();
    /** The sessions open on the websocket, until their connection closes. */
    protected final Map<WebSocket, T> sessions = new ConcurrentHashMap<>();

    /** The session that a play request is for, or null if this server did not open it. */
    protected String session(JsonObject playRequest) {
        return null;
    }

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

    /** Answers a message read as a JSON object; throws if the message lacks what it reads. */
    protected abstract void onMessage(WebSocket conn, JsonObject message) throws IOException;

    /** Hands each message on as JSON; one that cannot be read is answered with 101001. */
    @Override
    public void onMessage(WebSocket conn, String message) {
        received.add(message);
        try {
            onMessage(conn, JsonParser.parseString(message).getAsJsonObject());
        } catch (RuntimeException | IOException e) {
            reply(conn, "101001", "bad request", -2, "", null);
        }
    }

    /** The text.data of a message, or "" if it has none. */
    protected static String text(JsonObject message) {
        JsonElement t = message.get("text");
        return t != null && t.isJsonObject() && t.getAsJsonObject().has("data")
                ? t.getAsJsonObject().get("data").getAsString() : "";
    }

    /** A result object holding data. */
    protected static JsonObject data(String data) {
        JsonObject result = new JsonObject();
        result.addProperty("data", data);
        return result;
    }

    /** A websocket answer: code, message, type (if not null) and sid, with the result if there is one. */
    protected static void reply(WebSocket conn, String code, String message, Integer type, String sid, JsonElement result) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("message", message);
        if (type != null) {
            json.addProperty("type", type);
        }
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

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        sessions.remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }
}
