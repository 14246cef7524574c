/*
 * Robolectric tests walk through the vocabulary flow: the category grid, a category's word list,
 * camera practice against a local SignRecognitionServer, and word-video playback with a speed
 * popup. Screens pass state through the Intents they start, which the tests take from the shadows.
 * Sessions share state through the SPUtils keys "sp_word_guide" and "local_vocabulary_status_key".
 * ClickUtils.lastClickTime is reset by reflection before each flow so that the first click is not
 * swallowed by the debounce of an earlier test. The test supplies the camera, the preview surface
 * and the media player by hand, and reads results from the view models and stored JSON.
 */
package com.vivo.accessibility.hear.activity;

import static com.vivo.accessibility.hear.HostSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.accessibility.hear.R;
import com.vivo.accessibility.hear.data.vocabulary.VocabularyWordBean;
import com.vivo.accessibility.hear.viewmodel.VocabularyViewModel;
import com.vivo.accessibility.lib.util.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VocabularyTest {

    /**
     * Measures and lays out the list at 1080x4000 so that rows have bound view holders. It returns
     * the item view at the given position, and it fails when that position was not laid out.
     */
    private static View layoutRow(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private VocabularyActivity openCategory() throws Exception {
        // The debounce time is process-wide; each test's clock starts again from zero.
        org.robolectric.util.ReflectionHelpers.setStaticField(
                com.vivo.accessibility.hear.util.ClickUtils.class, "lastClickTime", -1000L);
        VocabularyCategoryActivity categories = Robolectric.buildActivity(VocabularyCategoryActivity.class).setup().get();
        RecyclerView grid = categories.findViewById(R.id.rvMain);
        // Advancing one second lets the guide appear. Dismissing its popup and idling again closes
        // it, and "sp_word_guide" is then stored as false so the guide won't show again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The first visit shows the guide, which holds back clicks until it is closed.
        await(() -> categories.getCategoryLayout().getGuideShowing());
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(categories.getCategoryLayout().getGuideShowing());
        assertFalse((Boolean) SPUtils.get("sp_word_guide", true));
        layoutRow(grid, 0).performClick();
        Intent next = shadowOf(categories).getNextStartedActivity();
        assertEquals(VocabularyActivity.class.getName(), next.getComponent().getClassName());
        // The started Intent is passed on so that VocabularyActivity receives its extras,
        // including "title".
        return Robolectric.buildActivity(VocabularyActivity.class, next).setup().get();
    }

    private static VocabularyViewModel viewModel(VocabularyActivity activity) {
        // Returns the VocabularyViewModel kept in the activity's ViewModelStore, creating it on
        // the first request.
        return new ViewModelProvider(activity).get(VocabularyViewModel.class);
    }

    @Test
    public void categoryOpensWithItsWords() throws Exception {
        VocabularyActivity words = openCategory();
        VocabularyViewModel model = viewModel(words);
        // Words load asynchronously, so the test waits until either tab's list has an entry.
        await(() -> model.getListData(VocabularyViewModel.INDEX_UN_MASTERED).size()
                + model.getListData(VocabularyViewModel.INDEX_MASTERED).size() > 0);
        VocabularyWordBean first = model.getListData(VocabularyViewModel.INDEX_UN_MASTERED).get(0);
        // The first unmastered word belongs to the category named by the Intent's "title" extra.
        assertEquals(words.getIntent().getStringExtra("title"), first.getVocabularyCategory());
    }

    /** A JPEG camera frame: all black for -1, else a white square of the size at the left (0) or right (1). */
    private static byte[] frame(int pose, int size) throws Exception {
        // The image starts all black. Pose 0 puts the square at x=20, and pose 1 puts it at
        // x=140-size, so size 30 gives x=110 and size 64 gives x=76; y is always 60.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(160, 160, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        if (pose >= 0) {
            g.setColor(java.awt.Color.WHITE);
            g.fillRect(pose == 0 ? 20 : 140 - size, 60, size, size);
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    @Test
    public void practiceThroughTheCameraMastersTheWordShownOnReturn() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // The server is given three localized strings from the app, and its URL goes into a
        // system-property override before any practice screen connects.
        standin.sign.SignRecognitionServer recognition = new standin.sign.SignRecognitionServer(
                app.getString(R.string.hear_start_sign_language), app.getString(R.string.hear_end_sign_language),
                app.getString(R.string.hear_sign_language_expand_frame)).begin();
        org.robolectric.shadows.ShadowSystemProperties.override("persist.vivo.avatar.recognition", recognition.url());
        // Marking the guide as seen keeps it from holding back the category click.
        SPUtils.putApply("sp_word_guide", false);
        // 再见 and 对不起 were mastered in an earlier session.
        SPUtils.putApply("local_vocabulary_status_key", "[{\"id\":\"common_3\",\"mastered\":1},{\"id\":\"common_4\",\"mastered\":1}]");
        org.robolectric.util.ReflectionHelpers.setStaticField(
                com.vivo.accessibility.hear.util.ClickUtils.class, "lastClickTime", -1000L);
        VocabularyCategoryActivity categories = Robolectric.buildActivity(VocabularyCategoryActivity.class).setup().get();
        categories.findViewById(R.id.itemCommonView).performClick();
        VocabularyActivity words = Robolectric.buildActivity(VocabularyActivity.class,
                shadowOf(categories).getNextStartedActivity()).setup().get();
        VocabularyViewModel model = viewModel(words);
        await(() -> !model.getListData(VocabularyViewModel.INDEX_UN_MASTERED).isEmpty());
        // FragmentStateAdapter tags each page "f" plus its item id, so "f0" is the first tab,
        // whose first row is practiced here.
        com.vivo.accessibility.hear.fragment.VocabularyFragment tab =
                (com.vivo.accessibility.hear.fragment.VocabularyFragment) words.getSupportFragmentManager().findFragmentByTag("f0");
        layoutRow(tab.mRecyclerView, 0).performClick();
        Intent practiceIntent = shadowOf(words).getNextStartedActivity();
        assertEquals(AvatarPracticeActivity.class.getName(), practiceIntent.getComponent().getClassName());
        // The permission is granted before the practice activity is created.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        // The host's part: a front camera "1", and the preview surface once the screen is drawn.
        android.hardware.camera2.CameraCharacteristics front = org.robolectric.shadows.ShadowCameraCharacteristics.newCameraCharacteristics();
        ((org.robolectric.shadows.ShadowCameraCharacteristics) org.robolectric.shadow.api.Shadow.extract(front)).set(
                android.hardware.camera2.CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                org.robolectric.shadows.StreamConfigurationMapBuilder.newBuilder().addOutputSize(new android.util.Size(1920, 1440)).build());
        shadowOf((android.hardware.camera2.CameraManager) app.getSystemService(android.content.Context.CAMERA_SERVICE)).addCamera("1", front);
        ActivityController<AvatarPracticeActivity> controller = Robolectric.buildActivity(AvatarPracticeActivity.class, practiceIntent).setup();
        AvatarPracticeActivity practice = controller.get();
        // The test sets the preview surface and calls the listener by hand, standing in for a
        // drawn screen.
        practice.cameraView.setSurfaceTexture(new android.graphics.SurfaceTexture(false));
        practice.cameraView.layout(0, 0, 1080, 1440);
        practice.cameraView.getSurfaceTextureListener().onSurfaceTextureAvailable(practice.cameraView.getSurfaceTexture(), 1080, 1440);
        // Practice starts only after the view model has published data and the socket is
        // connected; the first word to match is 你好.
        await(() -> practice.practiceViewModel.getOnDataChanged().getValue() != null && practice.cameraUtil.isWebsocketConnect());
        String word = practice.practiceViewModel.getCurrentForMatchWord();
        assertEquals("你好", word);

        // Each time: nobody in the frame, then a small hand moving left and right, then still; the stand-in
        // reads it as 你好, a match for the first word, then a miss for the next one (谢谢).
        for (int result : new int[] {R.string.hear_all_right, R.string.hear_all_error}) {
            // Eight frames: one black, then the small square alternating left and right, then
            // still on the right.
            for (int pose : new int[] {-1, 0, 1, 0, 1, 1, 1, 1}) {
                practice.cameraUtil.sendSocketMsg(frame(pose, 30));
            }
            await(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
            android.widget.TextView tip = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.toast_text);
            // Both rounds are read as 你好, so signText shows 你好 each time. Round one matches and
            // gets hear_all_right; round two misses 谢谢 and gets hear_all_error.
            assertEquals(app.getString(result), tip.getText().toString());
            assertEquals(word, practice.signText.getText().toString());
            assertFalse("no frames are sent while the result shows", practice.cameraUtil.needTranslate);
            // Three seconds of fake time let the result popup close before the next round.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        // After both rounds only common_1 (你好) has been newly saved as mastered, the current word
        // is 谢谢, and frames are being sent again.
        assertFalse(practice.canShowHumanFrame);
        assertEquals("谢谢", practice.practiceViewModel.getCurrentForMatchWord());
        assertTrue(practice.cameraUtil.needTranslate);
        String saved = (String) SPUtils.get("local_vocabulary_status_key", "");
        assertTrue(saved, saved.contains("common_1") && !saved.contains("common_2"));

        // A large hand reads as 谢谢: the last word left is mastered, and the session ends by itself.
        for (int pose : new int[] {-1, 0, 1, 0, 1, 1, 1, 1}) {
            practice.cameraUtil.sendSocketMsg(frame(pose, 64));
        }
        await(practice::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(practice).getResultCode());
        String all = (String) SPUtils.get("local_vocabulary_status_key", "");
        // All four words are now stored as mastered, so splitting on four occurrences of
        // "mastered":1 gives 5 pieces.
        assertEquals(all, 5, all.split("\"mastered\":1").length);
        controller.pause().stop().destroy();
        recognition.end();
        // Handing RESULT_OK back to the word list makes it reload: all four words move to the
        // mastered tab, whose title follows the model's title.
        shadowOf(words).receiveResult(practiceIntent, shadowOf(practice).getResultCode(), null);
        await(() -> model.getListData(VocabularyViewModel.INDEX_MASTERED).size() == 4);
        assertTrue(model.getListData(VocabularyViewModel.INDEX_UN_MASTERED).isEmpty());
        com.torviria.widget.tabs.internal.VTabLayoutInternal tabs = words.findViewById(R.id.tab_layout);
        assertEquals(model.getTitle(VocabularyViewModel.INDEX_MASTERED), tabs.getTabAt(VocabularyViewModel.INDEX_MASTERED).view.textView.getText().toString());
    }

    @Test
    public void wordVideoPlaysAndItsSpeedChanges() throws Exception {
        VocabularyActivity words = openCategory();
        VocabularyViewModel model = viewModel(words);
        await(() -> !model.getListData(VocabularyViewModel.INDEX_UN_MASTERED).isEmpty());
        com.vivo.accessibility.hear.fragment.VocabularyFragment tab =
                (com.vivo.accessibility.hear.fragment.VocabularyFragment) words.getSupportFragmentManager().findFragmentByTag("f0");
        // Clicking the button on row 1 points the VideoView at the second word's URL.
        layoutRow(tab.mRecyclerView, 1).findViewById(R.id.details_bt).performClick();
        VocabularyWordBean second = model.getListData(VocabularyViewModel.INDEX_UN_MASTERED).get(1);
        assertEquals(second.getUrl(), shadowOf((android.widget.VideoView) tab.videoView.findViewById(R.id.avatar_video)).getVideoURIString());
        // The host's VideoView has no media engine: the test hands it a player that keeps its
        // playback params, and reports the video's first frame.
        android.media.MediaPlayer player = new android.media.MediaPlayer() {
            android.media.PlaybackParams params = new android.media.PlaybackParams();
            @Override public android.media.PlaybackParams getPlaybackParams() { return params; }
            @Override public void setPlaybackParams(android.media.PlaybackParams p) { params = p; }
        };
        shadowOf((android.widget.VideoView) tab.videoView.findViewById(R.id.avatar_video)).getOnPreparedListener().onPrepared(player);
        // Sends the first-frame info event to the player's info listener, which the host never
        // fires.
        shadowOf(player).invokeInfoListener(android.media.MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tab.videoView.findViewById(R.id.speech_iv).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        com.vivo.accessibility.hear.ui.SpeedPopupWindow popup = (com.vivo.accessibility.hear.ui.SpeedPopupWindow)
                shadowOf(words.getApplication()).getLatestListPopupWindow();
        assertTrue(popup.isShowing());
        android.widget.ListView list = popup.getListView();
        // Position 2 is fast. It sets GlobalCache's speed text and applies a playback speed of 1.9
        // to the player, within a tolerance of 0.001.
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));

        assertEquals(words.getString(R.string.hear_speed_fast), com.vivo.accessibility.hear.data.GlobalCache.INSTANCE.getSpeedText());
        assertEquals(1.9f, player.getPlaybackParams().getSpeed(), 0.001f);
        assertFalse(popup.isShowing());
    }
}
