// Stand-in for the sign-language synthesis service that the app reaches at NetParams.getSynthesisUrl()
// (the avatar WebSocket) and at the WebRTC play endpoint of the stream URL it hands out (an
// SRS-style POST /rtc/v1/play/), neither of which can be reached from here. Both listen on
// 127.0.0.1; the system property persist.vivo.avatar.synthesis points the app at url().
package standin.sign;

import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Avatar socket: a type 0 message (init) opens a session and is answered with its sid and a
 * webrtc:// stream URL on the play endpoint, or with 102008 when maxSessions sessions are open;
 * type 1 (text to sign) and type -1 (stop) are acknowledged within a session, and refused with
 * 102002 outside one; anything unreadable gets 101001. The play endpoint answers the offer of a
 * stream it handed out with an answer SDP built from that offer (same m-sections and mids, the
 * direction reversed, one codec each, ICE-lite with a 127.0.0.1 host candidate).
 */
public class SignSynthesisServer extends standin.sign.PlayEndpointServer<SignSynthesisServer, String> {
    public static final String NO_ENOUGH_SESSION = "102008";

    private final int maxSessions;
    private final Map<String, String> streams = new ConcurrentHashMap<>();

    public SignSynthesisServer(int maxSessions) throws IOException {
        this.maxSessions = maxSessions;
    }

    @Override
    public String url() {
        return "ws://127.0.0.1:" + getPort() + "/v1/sign_synthesis";
    }

    @Override
    public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft,
            ClientHandshake request) throws InvalidDataException {
        if (!request.hasFieldValue("authorization") || !request.hasFieldValue("appId")) {
            throw new InvalidDataException(CloseFrame.POLICY_VALIDATION, "unauthorized");
        }
        return super.onWebsocketHandshakeReceivedAsServer(conn, draft, request);
    }

    @Override
    protected void onMessage(WebSocket conn, JsonObject message) {
        int type = message.get("type").getAsInt();
        String text = text(message);
        String sid = sessions.get(conn);
        if (type == 0) {
            if (sid == null && sessions.size() >= maxSessions) {
                reply(conn, NO_ENOUGH_SESSION, "not enough sessions", 0, "", null);
                return;
            }
            if (sid == null) {
                sid = UUID.randomUUID().toString().replace("-", "");
                sessions.put(conn, sid);
            }
            String stream = "webrtc://127.0.0.1:" + play.getAddress().getPort() + "/live/" + sid;
            streams.put(stream, sid);
            reply(conn, "000000", "success", 0, sid, data(stream));
        } else if (sid == null) {
            reply(conn, "102002", "no session", type, "", null);
        } else if (type == 1 || type == -1) {
            reply(conn, "000000", "success", type, sid, data(text));
        } else {
            reply(conn, "101001", "bad request", type, sid, null);
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        streams.values().remove(sessions.get(conn));
        super.onClose(conn, code, reason, remote);
    }

    @Override
    protected String session(JsonObject playRequest) {
        return streams.get(playRequest.get("streamurl").getAsString());
    }

    @Override
    protected String sessionId(String sid) {
        return sid + ":" + Integer.toHexString((int) (Math.random() * 0xffff));
    }

    public static String answer(String offer, String sid, int port) {
        String ufrag = Integer.toHexString((int) (Math.random() * Integer.MAX_VALUE));
        StringBuilder head = new StringBuilder("v=0\r\no=StandInSRS 1 2 IN IP4 127.0.0.1\r\ns=StandInPlaySession\r\nt=0 0\r\na=ice-lite\r\na=group:BUNDLE");
        StringBuilder media = new StringBuilder();
        String[] sections = offer.split("\r?\n(?=m=)");
        for (int i = 1; i < sections.length; i++) {
            String[] lines = sections[i].split("\r?\n");
            String[] m = lines[0].split(" ");
            String mid = String.valueOf(i - 1);
            String direction = "sendrecv";
            String codec = null;
            String chosen = m.length > 3 ? m[3] : "0";
            for (String line : lines) {
                if (line.startsWith("a=mid:")) {
                    mid = line.substring(6);
                } else if (line.equals("a=recvonly")) {
                    direction = "sendonly";
                } else if (line.equals("a=sendonly")) {
                    direction = "recvonly";
                } else if (line.equals("a=inactive")) {
                    direction = "inactive";
                } else if (line.startsWith("a=rtpmap:") && (codec == null || line.contains(" H264/"))) {
                    chosen = line.substring(9, line.indexOf(' '));
                    codec = line.substring(line.indexOf(' ') + 1);
                }
            }
            head.append(' ').append(mid);
            media.append(m[0]).append(" 9 UDP/TLS/RTP/SAVPF ").append(chosen)
                    .append("\r\nc=IN IP4 0.0.0.0\r\na=ice-ufrag:").append(ufrag)
                    .append("\r\na=ice-pwd:").append(ufrag).append(sid)
                    .append("\r\na=setup:passive\r\na=mid:").append(mid)
                    .append("\r\na=").append(direction).append("\r\na=rtcp-mux\r\n");
            if (codec != null) {
                media.append("a=rtpmap:").append(chosen).append(' ').append(codec).append("\r\n");
            }
            if (direction.startsWith("send")) {
                media.append("a=msid:").append(sid).append(' ').append(sid).append('_').append(m[0].substring(2)).append("\r\n");
            }
            media.append("a=candidate:0 1 udp 2130706431 127.0.0.1 ").append(port).append(" typ host\r\n");
        }
        return head.append("\r\n").append(media).toString();
    }
}
