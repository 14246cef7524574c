/*
 * Robolectric tests that build the widget library's dialog, list popup, tab layout, tips popup,
 * button and progress bar inside a bare activity on a 360x720dp xhdpi screen. They check text,
 * click callbacks, two-way tab and pager selection, and drawn pixels. setUp gives each test a
 * fresh activity with an AppCompat theme and an empty FrameLayout root, and anchors and pagers are
 * added to that root. The idle helper runs posted main-looper work before each assertion, and
 * native graphics mode lets the draw helper render real pixels into a bitmap.
 */
package com.torviria.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.torviria.widget.button.R;
import com.torviria.widget.button.VButton;
import com.torviria.widget.components.progress.VProgressBar;
import com.torviria.widget.dialog.VigourDialogBuilder;
import com.torviria.widget.popup.VDropDownListItem;
import com.torviria.widget.popup.VListPopupWindow;
import com.torviria.widget.tabs.VTabLayout;
import com.torviria.widget.tabs.internal.VTabLayoutMediatorInternal;
import com.torviria.widget.tipspopupwindow.VTipsPopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi", application = android.app.Application.class)
public class TorviriaWidgetsTest {
    private Activity activity;
    private FrameLayout root;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The theme is applied before any widget in the tests is created from this activity.
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        root = new FrameLayout(activity);
        activity.setContentView(root);
    }

    /**
     * Under Robolectric's paused looper, posted messages run only when the test idles the main
     * looper, so shows, dismissals and page changes need this call before they are checked.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dialogShowsTextAndCallsButtonListener() {
        // A one-element array lets the lambda write back the which value that the listener
        // receives.
        final int[] clicked = {0};
        Dialog dialog = new VigourDialogBuilder(activity, -2)
                .setTitle("Camera permission")
                .setMessage("Needed to record")
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Settings", (d, which) -> clicked[0] = which)
                .setCancelable(false)
                .create();
        dialog.show();
        idle();
        // The title is found by the dialog module's own id, while the message and buttons use
        // platform ids; button1 is the positive button.
        assertEquals("Camera permission", ((TextView) dialog.findViewById(com.torviria.widget.dialog.R.id.alertTitle)).getText().toString());
        assertEquals("Needed to record", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        VButton positive = dialog.findViewById(android.R.id.button1);
        // VButton keeps its label in a helper's TextView, so the text is read from there and not
        // from the button view.
        assertEquals("Settings", positive.buttonHelper.getButtonTextView().getText().toString());
        assertEquals("Cancel", ((VButton) dialog.findViewById(android.R.id.button2)).buttonHelper.getButtonTextView().getText().toString());
        positive.performClick();
        idle();
        assertEquals(DialogInterface.BUTTON_POSITIVE, clicked[0]);
        // One click on the positive button must both report BUTTON_POSITIVE and dismiss the
        // dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void listPopupShowsItemsAndReportsClick() {
        View anchor = new View(activity);
        root.addView(anchor, new FrameLayout.LayoutParams(200, 100));
        // Idling lets the 200x100 px anchor be laid out before the popup is placed against it.
        idle();
        VListPopupWindow popup = new VListPopupWindow(activity);
        List<VDropDownListItem> items = new ArrayList<>();
        items.add(new VDropDownListItem("Slow"));
        items.add(new VDropDownListItem("Medium"));
        items.add(new VDropDownListItem("Fast"));
        popup.setItemDataInfos(items);
        final int[] clicked = {-1};
        popup.setOnItemClickListener((parent, view, position, id) -> clicked[0] = position);
        popup.setAnchorView(anchor);
        popup.show();
        idle();
        ListView list = popup.getListView();
        assertEquals(3, list.getAdapter().getCount());
        // getView builds a fresh row for position 1 with no convert view, so the title check does
        // not depend on the list's own laid-out rows.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Medium", ((TextView) row.findViewById(com.torviria.widget.popup.R.id.item_title)).getText().toString());
        // The listener stores the position argument, so passing position 1 must leave clicked at 1
        // instead of its starting -1.
        list.performItemClick(row, 1, 1);
        assertEquals(1, clicked[0]);
    }

    @Test
    public void tabLayoutFollowsViewPager2() {
        VTabLayout tabs = new VTabLayout(activity);
        ViewPager2 pager = new ViewPager2(activity);
        pager.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View page = new View(parent.getContext());
                page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return new RecyclerView.ViewHolder(page) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                // Three pages make the mediator create three tabs, which the configure lambda
                // labels Page 0 to Page 2.
                return 3;
            }
        });
        root.addView(tabs, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 120));
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600));
        // attach links the two in both directions: a pager page change selects the matching tab,
        // and a tab selection moves the pager, as the assertions below check.
        new VTabLayoutMediatorInternal(tabs, pager, (tab, position) -> tab.setText("Page " + position)).attach();
        idle();
        assertEquals(3, tabs.getTabCount());
        assertEquals("Page 2", tabs.getTabAt(2).getText().toString());
        // Passing false for smooth scroll jumps straight to page 2, so a single idle is enough.
        pager.setCurrentItem(2, false);
        idle();
        assertEquals(2, tabs.getSelectedTabPosition());
        tabs.selectTab(tabs.getTabAt(1));
        idle();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void tipsPopupShowsAndDismisses() {
        View anchor = new View(activity);
        root.addView(anchor, new FrameLayout.LayoutParams(400, 100));
        idle();
        VTipsPopupWindow tips = new VTipsPopupWindow(activity);
        tips.setHelpTips("Tap a card to start");
        tips.setArrowGravity(48);
        tips.showAsDropDown(anchor, 0, 10);
        idle();
        assertTrue(tips.isShowing());
        TextView text = tips.getContentView().findViewById(com.torviria.widget.tipspopupwindow.R.id.tips_text);
        assertEquals("Tap a card to start", text.getText().toString());
        tips.getContentView().findViewById(com.torviria.widget.tipspopupwindow.R.id.tips_img).performClick();
        // Advancing a full second of looper time lets any timed work started by the close click
        // finish before the popup is checked as closed.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertFalse(tips.isShowing());
        // Showing again after the dismissal checks that the same instance can be reopened.
        tips.showAsDropDown(anchor, 0, 10);
        idle();
        assertTrue(tips.isShowing());
    }

    /**
     * Measures and lays out the view at exactly 300x100 px and draws it into an ARGB_8888 bitmap
     * of the same size, so pixel reads at x 0..299 and y 0..99 are valid.
     */
    private static Bitmap draw(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 100);
        Bitmap bitmap = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void dialogButtonDrawsItsTextAndDisabledState() {
        // Built as VController builds a dialog's buttons.
        VButton button = new VButton(activity, null, 0, R.style.Vigour_VDialog_Button);
        button.setText("Settings");
        Bitmap enabled = draw(button);
        int painted = 0;
        // Scans all 30,000 pixels for an exact match with the theme colour; a count above zero
        // means the label was drawn in that colour somewhere.
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 100; y++) {
                painted += enabled.getPixel(x, y) == 0xFF456FFF ? 1 : 0;
            }
        }
        // text in the theme colour on no fill: the corner stays clear
        assertEquals(0, enabled.getPixel(0, 0));
        assertTrue(painted > 0);
        button.setEnabled(false);
        // The disabled state is checked through view alpha below 1, not through pixels.
        assertTrue(button.getAlpha() < 1f);
    }

    @Test
    public void progressBarDrawsProgress() {
        VProgressBar bar = new VProgressBar(activity, null, 0, android.R.style.Widget_Material_ProgressBar_Horizontal);
        bar.setProgressDrawableAlternative();
        // Both colour arguments get the same opaque red, so the filled part is red whichever
        // argument it is drawn with.
        bar.setLoaingColor(0xFFFF0000, 0xFFFF0000);
        bar.setProgress(50);
        Bitmap half = draw(bar);
        // At progress 50 the test expects the fill over the left half of the 300 px width: x 75
        // lies inside it and x 225 lies outside.
        assertEquals(0xFFFF0000, half.getPixel(75, 50));
        assertNotEquals(0xFFFF0000, half.getPixel(225, 50));
    }
}
