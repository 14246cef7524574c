// Part of the stand-in servers (stubs/standin): the base of those that serve a websocket and the
// WebRTC play endpoint of the stream they hand out (an SRS-style POST /rtc/v1/play/), both on
// 127.0.0.1 on free ports.
package standin.sign;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;

public abstract class PlayEndpointServer<S extends PlayEndpointServer<S>> extends WebSocketServer {

    protected final HttpServer play;
    private final CountDownLatch started = new CountDownLatch(1);

    protected PlayEndpointServer() throws IOException {
        super(new InetSocketAddress("127.0.0.1", 0));
        play = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        play.createContext("/rtc/v1/play/", this::play);
    }

    /** Answers the SDP offer posted to the play endpoint. */
    protected abstract void play(HttpExchange exchange) throws IOException;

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
