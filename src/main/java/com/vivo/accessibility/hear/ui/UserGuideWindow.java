/*
 * Walks the user through a four-step guide of bubble popups, each pointing an arrow at one of four
 * anchor views: record, keyboard, more and finish. showGuidePopup stores the anchors, builds a
 * full-screen backdrop popup and a reusable guide bubble on first use, then calls showStep.
 * showStep reads the step counter to place the bubble and its arrow and to set its text. The
 * bubble's next button dismisses it, advances the step and shows the next one, and any step past 3
 * dismisses both popups. Skip dismisses them at once. Sizes and offsets are read once from
 * dimension resources in the constructor.
 */
package com.vivo.accessibility.hear.ui;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.accessibility.hear.R;
import com.vivo.accessibility.lib.util.ScreenUtils;

public class UserGuideWindow implements View.OnClickListener {
    public BaseBubbleCustomPopWindow screenPopup;
    public BaseBubbleCustomPopWindow guidePopup;

    public ShapeTriangleView topTriangle;
    public BottomShapeTriangleView bottomTriangle;
    public TextView contentText;
    public TextView nextText;

    public View recordView; //点击录音按钮
    public View keyboardView; //点击键盘按钮
    public View moreView; //点击更多按钮
    public View finishView; //结束采集

    public final Context context;
    public final int guideWidth;
    public final int guideHeight;
    public final int xOffset;
    public final int firstYOffset;
    public final int secondYOffset;
    public final int thirdYOffset;
    public final int thirdWidth;
    public final int fourthHeight;

    /**
     * Index of the guide step to show; 0 to 3 map to the four anchors, and any higher value ends
     * the guide.
     */
    public int step = 0;

    public UserGuideWindow(Context context) {
        this.context = context;
        this.guideWidth = context.getResources().getDimensionPixelSize(R.dimen.hear_guide_width);
        this.guideHeight = context.getResources().getDimensionPixelSize(R.dimen.hear_guide_height);
        this.xOffset = context.getResources().getDimensionPixelOffset(R.dimen.hear_guide_x_offset);
        this.firstYOffset = context.getResources().getDimensionPixelOffset(R.dimen.hear_guide_first_y_offset);
        this.secondYOffset = context.getResources().getDimensionPixelOffset(R.dimen.hear_guide_second_y_offset);
        this.thirdYOffset = context.getResources().getDimensionPixelOffset(R.dimen.hear_guide_third_y_offset);
        this.thirdWidth = context.getResources().getDimensionPixelSize(R.dimen.hear_guide_third_width);
        this.fourthHeight = context.getResources().getDimensionPixelSize(R.dimen.hear_guide_forth_height);
    }

    /**
     * Needs showGuidePopup to have run first, since the bubble, its text views, the triangles and
     * the anchors are all set there.
     */
    public final void showStep() {
        int[] location = new int[2];
        // Fresh 20x20 params are built on each call; only the left margin changes per step, and it
        // slides the arrow along the bubble's edge.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);

        switch (step) {
            case 0: //点击录音
                // Centers the bubble horizontally; for example, a 1080 px screen and a 900 px
                // bubble give (1080 - 900) >> 1 = 90.
                int anchorX = (ScreenUtils.getScreenWidth(context) - guideWidth) >> 1;
                recordView.getLocationOnScreen(location);
                // Centers the arrow under the bubble; with a 900 px bubble and a 40 px triangle,
                // the margin is (900 - 40) >> 1 = 430.
                params.setMargins((guideWidth - bottomTriangle.getTriangleWidth()) >> 1, 0, 0, 0);
                bottomTriangle.setLayoutParams(params);
                contentText.setText(Html.fromHtml(context.getString(R.string.hear_guide_record), Html.FROM_HTML_MODE_LEGACY));
                // Y is the anchor's top minus firstYOffset, which places the bubble above the
                // record view.
                guidePopup.showAtLocation(recordView, Gravity.TOP | Gravity.START, anchorX, location[1] - firstYOffset);
                break;

            case 1: //键盘采集
                keyboardView.getLocationInWindow(location);
                // The arrow starts half the keyboard view's width in from the bubble's left edge.
                params.setMargins((keyboardView.getWidth() >> 1), 0, 0, 0);
                bottomTriangle.setLayoutParams(params);
                contentText.setText(Html.fromHtml(context.getString(R.string.hear_guide_keyboard), Html.FROM_HTML_MODE_LEGACY));
                guidePopup.showAtLocation(keyboardView, Gravity.TOP | Gravity.START, xOffset, location[1] - secondYOffset);
                break;

            case 2: //更多
                // This step sets the bubble to thirdWidth; step 3 sets it back to guideWidth.
                guidePopup.setWidth(thirdWidth);
                moreView.getLocationInWindow(location);
                // With END gravity the bubble is placed from the right, so the arrow margin is the
                // bubble width minus the triangle width minus half the more view's width. For
                // example, thirdWidth 600, triangle 40 and view 100 give 600 - 40 - 50 = 510.
                params.setMargins(thirdWidth - bottomTriangle.getTriangleWidth() - (moreView.getWidth() >> 1), 0, 0, 0);
                bottomTriangle.setLayoutParams(params);
                contentText.setText(Html.fromHtml(context.getString(R.string.hear_guide_more), Html.FROM_HTML_MODE_LEGACY));
                guidePopup.showAtLocation(moreView, Gravity.TOP | Gravity.END, xOffset, location[1] - thirdYOffset);
                break;

            case 3://完成采集
                guidePopup.setWidth(guideWidth);
                guidePopup.setHeight(fourthHeight);
                // The last bubble sits below the finish view, so the arrow flips from the bottom
                // triangle to the top one.
                bottomTriangle.setVisibility(View.GONE);
                topTriangle.setVisibility(View.VISIBLE);
                int margin = (topTriangle.getTriangleWidth() + xOffset) >> 1;
                params.setMargins(margin, 0, 0, 0);
                topTriangle.setLayoutParams(params);
                finishView.getLocationInWindow(location);
                contentText.setText(Html.fromHtml(context.getString(R.string.hear_guide_msg), Html.FROM_HTML_MODE_LEGACY));
                // Y is the finish view's top plus its height, which is its bottom edge.
                guidePopup.showAtLocation(finishView, Gravity.TOP | Gravity.START, xOffset, location[1] + finishView.getHeight());
                // Relabels the next button for the last step; pressing it moves step to 4, and the
                // default branch then dismisses everything.
                nextText.setText(context.getString(R.string.hear_guide_complete));
                break;

            default:
                dismiss();
        }
    }

    /**
     * The null checks let this run before showGuidePopup has created either popup.
     */
    public void dismiss() {
        if (screenPopup != null) {
            screenPopup.dissmiss();
        }
        if (guidePopup != null) {
            guidePopup.dissmiss();
        }
    }

    /**
     * Drops the anchor references after dismissing, so showGuidePopup must be called again before
     * another showStep.
     */
    public void finish() {
        dismiss();
        recordView = null;
        keyboardView = null;
        moreView = null;
        finishView = null;
    }

    @Override
    public void onClick(View v) {
        // The current bubble is dismissed before showStep shows it again at the next anchor,
        // because the same popup instance is reused for every step.
        if (v.getId() == R.id.guide_next) {
            guidePopup.dissmiss();
            step++;
            showStep();

        } else if (v.getId() == R.id.guide_skip) {
            dismiss();
        }
    }

    public void showGuidePopup(View record, View keyboard, View more, View finish) {
        recordView = record;
        keyboardView = keyboard;
        moreView = more;
        finishView = finish;

        // The backdrop is an empty layout sized to the full screen, built once and kept for later
        // calls.
        if (screenPopup == null) {
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            screenPopup = new BaseBubbleCustomPopWindow.PopupWindowBuilder(context)
                    .setView(linearLayout)
                    .size(ScreenUtils.getScreenWidth(context), ScreenUtils.getScreenHeight(context))
                    .create();
        }

        // Shown only when not already showing, so repeated calls do not show the same popup twice.
        if (!screenPopup.isShowing()) {
            screenPopup.showAsDropDown(record);
        }

        if (guidePopup == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View inflate = layoutInflater.inflate(R.layout.hear_layout_guide_popup,
                    null);
            contentText = inflate.findViewById(R.id.guide_content);
            nextText = inflate.findViewById(R.id.guide_next);
            nextText.setOnClickListener(this);
            inflate.findViewById(R.id.guide_skip).setOnClickListener(this);

            topTriangle = inflate.findViewById(R.id.guide_top_direction_view);
            bottomTriangle = inflate.findViewById(R.id.guide_bottom_direction_view);
            topTriangle.setColor(context.getColor(R.color.hear_guide_bg_color));
            bottomTriangle.setColor(context.getColor(R.color.hear_guide_bg_color));

            // Built once as non-focusable and not outside-touchable; the guide moves on through
            // its own next and skip buttons.
            guidePopup = new BaseBubbleCustomPopWindow.PopupWindowBuilder(context)
                    .setView(inflate)
                    .size(guideWidth, guideHeight)
                    .setOutsideTouchable(false)
                    .setFocusable(false)
                    .create();
        }

        // Shows whatever step the counter holds; the counter is not reset here, so a repeat call
        // picks up from the current step.
        showStep();

    }
}
