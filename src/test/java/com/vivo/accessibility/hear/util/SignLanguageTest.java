/*
 * Exercises the sign-language features against local servers from the standin.sign package, whose
 * URLs are handed to the app by overriding system properties. The synthesis path runs through the
 * WebrtcUtil singleton, and recognition runs through CameraUtil's websocket. The SDP test calls
 * convertSdp directly and needs no server. tearDown destroys the WebrtcUtil singleton, clears its
 * instance field and ends any server that was started, so the next test starts from a fresh
 * singleton and free servers.
 */
package com.vivo.accessibility.hear.util;

import static com.vivo.accessibility.hear.HostSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.vivo.accessibility.hear.MySurfaceViewRender;
import com.vivo.accessibility.hear.R;
import com.vivo.accessibility.hear.listener.SignRecognizeListener;
import com.vivo.accessibility.hear.ui.AutoFitTextureView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import standin.sign.SignRecognitionServer;
import standin.sign.SignSynthesisServer;

@RunWith(RobolectricTestRunner.class)
public class SignLanguageTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the status callback passed to WebrtcUtil.init and polled by await. A copy-on-write
     * list lets the callback add entries while the test reads.
     */
    private final List<Integer> statuses = new CopyOnWriteArrayList<>();
    private SignSynthesisServer synthesis;
    private SignRecognitionServer recognition;

    @After
    public void tearDown() throws Exception {
        if (WebrtcUtil.instance != null) {
            WebrtcUtil.instance.destory();
            // Clearing the field is what makes the next getInstance build a new object.
            WebrtcUtil.instance = null;
        }
        if (synthesis != null) {
            synthesis.end();
        }
        if (recognition != null) {
            recognition.end();
        }
    }

    @Test
    public void notEnoughSessionsShowsNoticeAndDisconnects() throws Exception {
        synthesis = new SignSynthesisServer(0).begin();
        ShadowSystemProperties.override("persist.vivo.avatar.synthesis", synthesis.url());
        WebrtcUtil.getInstance().init(app, statuses::add);
        WebrtcUtil.getInstance().connectWebsocket(new MySurfaceViewRender(app));
        // Status -1002 should arrive together with the "not enough sessions" toast, and no SDP
        // offer may reach the server afterwards.
        await(() -> statuses.contains(-1002));
        assertEquals(app.getString(R.string.hear_error_no_enough_session), ShadowToast.getTextOfLatestToast());
        assertTrue(synthesis.offers.isEmpty());
    }

    @Test
    public void answerMLinesFollowTheOfferOrder() {
        // The offer lists video (mid 0) before audio (mid 1), and the answer has them the other
        // way round. The result should follow the offer's order, with each m-line still paired
        // with its own mid line and the v=0 header left first.
        String offer = "v=0\r\nm=video 9\r\na=mid:0\r\nm=audio 9\r\na=mid:1\r\n";
        String answer = "v=0\r\nm=audio 9\r\na=mid:1\r\nm=video 9\r\na=mid:0\r\n";
        assertEquals("v=0\r\nm=video 9\r\na=mid:0\r\nm=audio 9\r\na=mid:1\r\n",
                WebrtcUtil.getInstance().convertSdp(offer, answer));
    }

    @Test
    public void cameraFramesAreRecognisedAsSigns() throws Exception {
        // The server is given the app's own start, end and expand-frame strings, so it can match
        // what the app is expected to show.
        recognition = new SignRecognitionServer(app.getString(R.string.hear_start_sign_language),
                app.getString(R.string.hear_end_sign_language), app.getString(R.string.hear_sign_language_expand_frame)).begin();
        ShadowSystemProperties.override("persist.vivo.avatar.recognition", recognition.url());
        List<String> hints = new CopyOnWriteArrayList<>();
        List<String> results = new CopyOnWriteArrayList<>();
        CameraUtil camera = new CameraUtil();
        camera.initialize(app);
        camera.initCamera2(new AutoFitTextureView(app), new SignRecognizeListener() {
            @Override
            public void onSignRecognizeResult(String text, int isFinalStatus) {
                results.add(isFinalStatus + ":" + text);
            }

            @Override
            public void onStatusHint(String status, String message) {
                hints.add(status);
            }
        }, 1080, 1440);
        camera.connectWebsocket();
        // Frames are only sent once CameraUtil reports that its websocket is connected.
        await(camera::isWebsocketConnect);

        // One plain frame, then six frames alternating between the left and right figures, then
        // three right frames. The expected outcome is the hint sequence 401002, 401003, start, end
        // and three results.
        camera.sendSocketMsg(frame(-1));
        for (int i = 0; i < 6; i++) {
            camera.sendSocketMsg(frame(i % 2));
        }
        for (int i = 0; i < 3; i++) {
            camera.sendSocketMsg(frame(1));
        }
        await(() -> hints.contains("end"));
        assertEquals(List.of("401002", "401003", "start", "end"), hints);
        assertEquals(3, results.size());
        String[] words = {results.get(0).substring(2), results.get(1).substring(2)};
        // substring(2) strips a one-digit status and its colon, so "0:abc" becomes "abc". The
        // third result should be final (status 1) and hold both words joined together.
        assertEquals("1:" + words[0] + words[1], results.get(2));
        // The accumulated string should read word0|word1#.
        assertEquals(words[0] + "|" + words[1] + "#", camera.getSignSingleString().toString());
        camera.destroy();
    }

    /** A JPEG camera frame: plain grey for -1, else a dark figure on the left (0) or right (1). */
    private static byte[] frame(int pose) throws Exception {
        // A 480x640 grey frame. For a pose, the top half is painted white and a 160x440 black
        // block is drawn starting at x=40 (left, pose 0) or x=280 (right, pose 1), spanning y 100
        // to 540.
        BufferedImage image = new BufferedImage(480, 640, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.GRAY);
        g.fillRect(0, 0, 480, 640);
        if (pose >= 0) {
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, 480, 320);
            g.setColor(Color.BLACK);
            g.fillRect(pose == 0 ? 40 : 280, 100, 160, 440);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
