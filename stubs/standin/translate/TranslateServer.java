// Stand-in for the text-to-sign translation service that the app reaches at
// NetParams.getTranslateUrl() (a websocket) and at the WebRTC play endpoint of the stream address it
// hands out (an SRS-style POST /rtc/v1/play/), neither of which can be reached from here. Both
// listen on 127.0.0.1; the system property persist.vivo.avatar.translate points the app at url().
package standin.translate;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.java_websocket.WebSocket;

import java.io.IOException;
import java.util.UUID;

/**
 * Translate socket: a type 0 message (player init) opens a session and is answered (type 0) with
 * its sid and the webrtc:// address of the play endpoint; a type 1 message splits text.data into
 * keywords (each Han character with its pinyin, each run of letters or digits as it is) and answers
 * them (type 1) as an array of {id, pinyin, word, url}; text with no keyword gets 202001. Type -1
 * (replay) needs no answer. While failCode is set, every type 1 message gets that code instead
 * (202001: translate failed, 999999: the app closes and reconnects). The play endpoint answers the
 * offer of a session it opened with an answer SDP built from that offer.
 */
public class TranslateServer extends standin.sign.PlayEndpointServer<TranslateServer, String> {
    public static final String FAIL = "202001";
    public static final String RECONNECT = "999999";
    private static final String BREVE = "\u0103\u0115\u012d\u014f\u016d";
    private static final String CARON = "\u01ce\u011b\u01d0\u01d2\u01d4";

    /** When set, type 1 messages are answered with this code and no keywords. */
    public volatile String failCode;

    public TranslateServer() throws IOException {
    }

    @Override
    public String url() {
        return "ws://127.0.0.1:" + getPort() + "/v1/sign_translate";
    }

    @Override
    protected void onMessage(WebSocket conn, JsonObject message) {
        int type = message.get("type").getAsInt();
        String text = text(message);
        String sid = sessions.computeIfAbsent(conn, c -> UUID.randomUUID().toString().replace("-", ""));
        if (type == 0) {
            // The app drops the address's last character to get the play endpoint's base URL.
            reply(conn, "000000", "success", 0, sid, data("webrtc://127.0.0.1:" + play.getAddress().getPort() + "/"));
        } else if (type == 1) {
            String code = failCode;
            if (code != null) {
                reply(conn, code, "translate failed", 1, sid, null);
                return;
            }
            JsonArray words = keywords(text, sid);
            if (words.size() == 0) {
                reply(conn, FAIL, "no keywords", 1, sid, null);
            } else {
                reply(conn, "000000", "success", 1, sid, words);
            }
        } else if (type != -1) {
            reply(conn, "101001", "bad request", type, sid, null);
        }
    }

    /** Each Han character with its pinyin (tone marks), each run of letters or digits as one word. */
    static JsonArray keywords(String text, String sid) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITH_TONE_MARK);
        format.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);
        JsonArray words = new JsonArray();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            String word = null;
            String pinyin = "";
            if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
                word = String.valueOf(c);
                try {
                    String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
                    pinyin = readings == null || readings.length == 0 ? "" : readings[0];
                    // pinyin4j marks the third tone with a breve; pinyin writes a caron.
                    for (int k = 0; k < BREVE.length(); k++) {
                        pinyin = pinyin.replace(BREVE.charAt(k), CARON.charAt(k));
                    }
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    throw new IllegalStateException(e);
                }
                i++;
            } else if (Character.isLetterOrDigit(c)) {
                int end = i;
                while (end < text.length() && Character.isLetterOrDigit(text.charAt(end))
                        && Character.UnicodeScript.of(text.charAt(end)) != Character.UnicodeScript.HAN) {
                    end++;
                }
                word = text.substring(i, end);
                i = end;
            } else {
                i++;
            }
            if (word != null) {
                JsonObject k = new JsonObject();
                k.addProperty("id", String.valueOf(words.size()));
                k.addProperty("pinyin", pinyin);
                k.addProperty("word", word);
                k.addProperty("url", "/live/" + sid + "/" + words.size());
                words.add(k);
            }
        }
        return words;
    }

    @Override
    protected String session(JsonObject playRequest) {
        String sid = playRequest.get("tid").getAsString();
        return sessions.containsValue(sid) ? sid : null;
    }
}
