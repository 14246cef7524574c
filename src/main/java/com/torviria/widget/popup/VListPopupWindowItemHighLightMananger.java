/*
 * Flashes the background of one row in the popup's list. After a delay, it finds that row's child
 * view, scrolling the row into view first if needed. It then fades a faint tint of a color in and
 * out over the row and restores the row's earlier background. The public highlightBackground
 * overloads fill in a 600 ms delay and a color of 0, then post a call to
 * highlightBackgroundInternal on the list view. The fields originalBackground, highlightDrawable
 * and the start and end colors are shared state that each flash reaching a visible row overwrites.
 */
package com.torviria.widget.popup;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.AbsListView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VViewUtils;

/**
 * Holds the popup and context it reads from, plus the animation state of the latest flash, so one
 * instance can serve many flashes in turn.
 */
public class VListPopupWindowItemHighLightMananger {

    public final VListPopupWindow popupWindow;

    public final Context context;
    /**
     * Used whenever a flash is requested with color 0; setDefaultHightColor changes it.
     */
    public int defaultHighlightColor;
    private final String TAG = "VListPopupWindowItemHighLightMananger";

    /**
     * Background taken from the row just before a flash and put back when the flash ends; a later
     * flash replaces it.
     */
    public Drawable originalBackground = null;
    /**
     * Delay in milliseconds that the one-argument highlightBackground waits before the flash
     * starts.
     */
    public final long defaultDelay = 600;
    /**
     * Fade-in and fade-out lengths in milliseconds; when animations are off, their sum of 700 ms
     * is how long the static tint stays.
     */
    public final long fadeInDuration = 350;
    public final long fadeOutDuration = 350;

    public VListPopupWindowItemHighLightMananger(VListPopupWindow vListPopupWindow, Context context, int defaultHighlightColor) {
        this.popupWindow = vListPopupWindow;
        this.context = context;
        this.defaultHighlightColor = defaultHighlightColor;
    }

    // 高亮动画start颜色;
    public int highlightColorStart = 0;
    // 高亮动画end颜色;
    public int highlightColorEnd = 0;

    /**
     * One drawable recolored on every animation frame rather than one per frame; the first update
     * creates it, and the no-animation path replaces it.
     */
    public ColorDrawable highlightDrawable = null;

    /**
     * Runs from the post in highlightBackground or from the scroll listener. It stops without
     * drawing when the adapter is null or empty, the position is out of range, or the row is off
     * screen; in the off-screen case it scrolls and retries.
     */
    public final void highlightBackgroundInternal(final int itemPosition, @ColorInt final int highlightColor) {
        int childIndex = -1;
        // 做 判空判断；
        if (popupWindow.getAdapter() != null && popupWindow.getAdapter().getCount() > 0) {
            // Valid positions are 0 to count minus 1; with 5 items, position 5 is only logged.
            if (itemPosition >= 0 && popupWindow.getAdapter().getCount() > itemPosition) {
                int firstVisiblePosition = popupWindow.getListView().getFirstVisiblePosition();
                int lastVisiblePosition = popupWindow.getListView().getLastVisiblePosition();
                // The list reports negative visible positions before it has laid out rows, so
                // nothing is done then.
                if (firstVisiblePosition < 0 || lastVisiblePosition < 0) {
                    VLogUtils.w(TAG, "hidlightBackgroundInternal: your layoutMananger");
                } else {
                    // 判断 item位置是否可见；如果可见，则直接获取 对应index的view; 否则先滚动到该位置，滚动停止后再刷新;
                    if (itemPosition >= firstVisiblePosition && itemPosition <= lastVisiblePosition) {
                        // Child views are indexed from the first visible row: position 12 with
                        // first visible position 10 gives child index 2.
                        childIndex = itemPosition - popupWindow.getListView().getFirstVisiblePosition();
                    } else {
                        // Scrolls the target row to the top; childIndex stays -1, so this call
                        // stops below and the listener performs the highlight later.
                        popupWindow.getListView().smoothScrollToPositionFromTop(itemPosition, 0);
                        // AbsListView keeps a single scroll listener, so this replaces any
                        // listener already set on the list.
                        popupWindow.getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(AbsListView view, int scrollState) {
                                VLogUtils.i(TAG, "onScrollStateChanged: newState = " + scrollState);
                                if (scrollState == SCROLL_STATE_IDLE) {
                                    // Removes itself before retrying, so later scrolling starts no
                                    // more flashes; if the row is still not visible, the retry
                                    // scrolls and waits again.
                                    popupWindow.getListView().setOnScrollListener(null);
                                    highlightBackgroundInternal(itemPosition, highlightColor);
                                }
                            }

                            @Override
                            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                            }
                        });
                    }
                }
            } else {
                VLogUtils.w(TAG, "hidlightBackgroundInternal: itemPosition is not avaliable; itemPosition = " + itemPosition);
            }
        } else {
            VLogUtils.w(TAG, "hidlightBackgroundInternal: your adapter itemCount is zero; or your adapter is null");
        }

        // Every early exit above ends here too, not only the scroll case.
        if (childIndex < 0) {
            VLogUtils.w(TAG, "hidlightBackgroundInternal: cur posItemView is not  visiable，" +
                    " and scroll To  this position;");
            return;
        }
        final View itemView = popupWindow.getListView().getChildAt(childIndex);
        // getChildAt returns null when the index is past the attached children.
        if (itemView == null) {
            VLogUtils.d(TAG, "hidlightBackgroundInternal can't get child, pls check childIndex.");
            return;
        }
        // 为0；采用默认的 config 高亮色卡;
        int highlightColorValue = highlightColor;
        // A color of 0 means "use the default", so fully transparent black cannot be requested
        // through the color argument.
        if (highlightColorValue == 0) {
            highlightColorValue = getDefaultHightColor();
        }
        // 当前highlight的背景色;
        highlightColorStart = VViewUtils.colorPlusAlpha(highlightColorValue, 0.f);
        highlightColorEnd = VViewUtils.colorPlusAlpha(highlightColorValue, 0.2f);
        // 原始背景;
        originalBackground = itemView.getBackground();
        // 动画时长缩放为0时，动画已关闭，直接设置背景；
        final boolean animatorDurationScaleDisable = TextUtils.equals("0", android.provider.Settings.Global.getString(context.getContentResolver(),
                Settings.Global.ANIMATOR_DURATION_SCALE)) ? true : false;
        VLogUtils.i(TAG, "hidlightBackgroundInternal: animatorDurationScaleDisable = " + animatorDurationScaleDisable + ";mHighlightColorStart = " + highlightColorStart + ";mHighlightColorEnd = " + highlightColorEnd);
        if (animatorDurationScaleDisable) {
            highlightDrawable = new ColorDrawable(highlightColorEnd);
            VViewUtils.setBackground(itemView, highlightDrawable);

            // Holds the tint for 350 + 350 = 700 ms, matching the animated total, then restores
            // the saved background.
            itemView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    VViewUtils.setBackground(itemView, originalBackground);
                }
            }, fadeInDuration + fadeOutDuration);

            return;
        }

        PathInterpolator pathInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 0.1f);

        // 开始动画;
        ValueAnimator highlightOn = ValueAnimator.ofArgb(highlightColorStart, highlightColorEnd);


        highlightOn.setInterpolator(pathInterpolator);
        highlightOn.setDuration(fadeInDuration);
        highlightOn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (highlightDrawable == null) {
                    highlightDrawable = new ColorDrawable((int) animation.getAnimatedValue());
                }else {
                    highlightDrawable.setColor((int) animation.getAnimatedValue());
                }
                // The same drawable is set on every frame; its changing color is what animates.
                itemView.setBackground(highlightDrawable);
            }
        });

        // 设置关闭动画;
        PathInterpolator secondInterpolator = new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f);
        // Fade-out runs the reverse color range with its own easing curve.
        ValueAnimator highlightOff = ValueAnimator.ofArgb(highlightColorEnd, highlightColorStart);

        highlightOff.setInterpolator(secondInterpolator);
        highlightOff.setDuration(fadeOutDuration);
        highlightOff.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                if (highlightDrawable == null) {
                    highlightDrawable = new ColorDrawable((int) animation.getAnimatedValue());
                }else {
                    highlightDrawable.setColor((int) animation.getAnimatedValue());
                }
                itemView.setBackground(highlightDrawable);
            }
        });

        highlightOff.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(@NonNull Animator animator) {

            }

            @Override
            public void onAnimationEnd(@NonNull Animator animator) {
                // Puts back the background saved before the flash once the fade-out completes.
                itemView.setBackground(originalBackground);
            }

            @Override
            public void onAnimationCancel(@NonNull Animator animator) {

            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animator) {

            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        // Plays fade-in, then fade-out, for 700 ms in total.
        animatorSet.playSequentially(highlightOn, highlightOff);
        animatorSet.start();
    }

    public int getDefaultHightColor() {
        return defaultHighlightColor;
    }

    /**
     * Flashes after the default 600 ms delay with the default color.
     */
    public void highlightBackground(int itemPosition) {
        highlightBackground(itemPosition, defaultDelay);
    }

    public void setDefaultHightColor(int defaultColor) {
        this.defaultHighlightColor = defaultColor;
    }

    /**
     * Passes color 0, which the internal method replaces with defaultHighlightColor.
     */
    public void highlightBackground(int itemPosition, long delayMillis) {
        highlightBackground(itemPosition, delayMillis, 0);
    }

    /**
     * 针对 具体的 item 设置背景高亮；
     *
     * @param itemPosition   当前背景高亮的item position；（但不一定背景一直保持高亮，也可能自动取消，仅仅为 单独闪烁的场景）
     * @param delayMillis    设置多久延迟后 开始高亮动画；
     * @param highlightColor 动画高亮的 颜色值；
     */
    public void highlightBackground(final int itemPosition, long delayMillis, @ColorInt final int highlightColor) {
        // With no list view there is nothing to post to, so the request is dropped.
        if (popupWindow.getListView() == null) {
            return;
        }
        // The position and color are captured as finals and used when the posted runnable runs
        // after the delay.
        popupWindow.getListView().postDelayed(new Runnable() {
            @Override
            public void run() {
                highlightBackgroundInternal(itemPosition, highlightColor);
            }
        }, delayMillis);
    }
}
