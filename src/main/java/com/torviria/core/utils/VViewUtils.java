/*
 * Null-tolerant wrappers around common View, ImageView and TextView setters, plus helpers for
 * rounded clipping, color state lists, drawable tinting, finding the hosting Activity and one-shot
 * pre-draw callbacks. The setters skip the call when the view is null. The press effect in
 * setClickAnimByTouchListener keeps two ValueAnimators that drive one shared scale listener. Both
 * animators are stored in view tags so other code can reach them, and a third tag can override how
 * long the release animation runs.
 */
package com.torviria.core.utils;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.torviria.core.R;

/**
 * 空安全的 View 操作，以及按压缩放动效
 */
public final class VViewUtils {
    /**
     * Scale reached when the press animation finishes, so the view shrinks to 90% of its size.
     */
    private static final float PRESS_SCALE = 0.9f;
    /**
     * Press animation length in milliseconds, the unit ValueAnimator.setDuration uses.
     */
    private static final long DOWN_DURATION = 200;
    /**
     * Default release animation length in milliseconds; a tag on the view can override it per
     * touch.
     */
    private static final long UP_DURATION = 250;

    private VViewUtils() {
    }

    /**
     * Does nothing when the view is null or already has this visibility.
     */
    public static void setVisibility(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Only VISIBLE counts, so INVISIBLE, GONE and a null view all give false.
     */
    public static boolean isVisibility(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public static Object getTag(View view, int key) {
        return view == null ? null : view.getTag(key);
    }

    public static void setTag(View view, int key, Object tag) {
        if (view != null) {
            view.setTag(key, tag);
        }
    }

    public static void setBackground(View view, Drawable drawable) {
        if (view != null) {
            view.setBackground(drawable);
        }
    }

    public static void setBackgroundTintList(View view, ColorStateList tint) {
        if (view != null) {
            view.setBackgroundTintList(tint);
        }
    }

    public static void setImageDrawable(ImageView view, Drawable drawable) {
        if (view != null) {
            view.setImageDrawable(drawable);
        }
    }

    public static void setImageTintList(ImageView view, ColorStateList tint) {
        if (view != null) {
            view.setImageTintList(tint);
        }
    }

    public static void setText(TextView view, CharSequence text) {
        if (view != null) {
            view.setText(text);
        }
    }

    public static void setTextColor(TextView view, ColorStateList colors) {
        // A null color list is ignored rather than passed on, unlike setText, which passes null
        // text through.
        if (view != null && colors != null) {
            view.setTextColor(colors);
        }
    }

    public static void setTextSize(TextView view, int unit, float size) {
        if (view != null) {
            view.setTextSize(unit, size);
        }
    }

    public static void setMinimumHeight(View view, int height) {
        if (view != null) {
            view.setMinimumHeight(height);
        }
    }

    /**
     * Uses relative padding, so the start and end padding keep their meaning in right-to-left
     * layouts.
     */
    public static void setPaddingTop(View view, int top) {
        if (view != null) {
            view.setPaddingRelative(view.getPaddingStart(), top, view.getPaddingEnd(), view.getPaddingBottom());
        }
    }

    public static void setPaddingBottom(View view, int bottom) {
        if (view != null) {
            view.setPaddingRelative(view.getPaddingStart(), view.getPaddingTop(), view.getPaddingEnd(), bottom);
        }
    }

    /**
     * Acts only when the view's layout params carry margins; reassigning the params makes the new
     * margin take effect in the next layout.
     */
    public static void setMarginEnd(View view, int end) {
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            lp.setMarginEnd(end);
            view.setLayoutParams(lp);
        }
    }

    /**
     * A null width or height keeps the current value, so setWidthHeight(v, 100, null) changes only
     * the width. Nothing happens if the view has no layout params yet.
     */
    public static void setWidthHeight(View view, Integer width, Integer height) {
        if (view == null || view.getLayoutParams() == null) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (width != null) {
            lp.width = width;
        }
        if (height != null) {
            lp.height = height;
        }
        view.setLayoutParams(lp);
    }

    /**
     * 以圆角矩形裁剪 View
     */
    public static void setViewRadius(View view, final int radius) {
        if (view == null) {
            return;
        }
        // The outline is computed from the view's size each time it is requested, so the rounded
        // clip follows later resizes.
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        // A radius of zero or less turns clipping off, but the outline provider stays installed.
        view.setClipToOutline(radius > 0);
    }

    /**
     * Only the alpha channel changes. For example, 0x80FF0000 with alpha 0.5 gives round(128 ×
     * 0.5) = 64, which is 0x40FF0000.
     */
    public static int colorPlusAlpha(int color, float alpha) {
        return Color.argb(Math.round(Color.alpha(color) * alpha), Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * 依次为按下、聚焦、选中、禁用、普通状态的颜色
     */
    public static ColorStateList generateStateListColors(int pressed, int focused, int selected, int disabled, int normal) {
        // ColorStateList picks the first entry that matches, so the order sets priority: a pressed
        // view uses the pressed color even if it is also focused. The empty set last matches every
        // state and acts as the fallback.
        int[][] states = {
                {android.R.attr.state_pressed},
                {android.R.attr.state_focused},
                {android.R.attr.state_selected},
                {-android.R.attr.state_enabled},
                {}
        };
        return new ColorStateList(states, new int[]{pressed, focused, selected, disabled, normal});
    }

    public static Drawable tintDrawableColor(Drawable drawable, ColorStateList tint, PorterDuff.Mode mode) {
        if (drawable == null) {
            return null;
        }
        // mutate() stops the tint from reaching other drawables that share the same constant
        // state; the wrap applies the tint through the compat layer.
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTintList(wrapped, tint);
        DrawableCompat.setTintMode(wrapped, mode);
        return wrapped;
    }

    public static Activity getActivityFromContext(Context context) {
        // Unwraps ContextWrapper layers until an Activity is found. It returns null when the chain
        // ends at a context that is not a wrapper, such as the base context of the application.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static boolean isActivityValid(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * 下一次绘制前回调一次
     */
    public static void watchPreDrawOnce(final View view, final ViewTreeObserver.OnPreDrawListener listener) {
        if (view == null || listener == null) {
            return;
        }
        // The wrapper removes itself before it delegates, so the listener runs for exactly one
        // pre-draw pass. Its return value still decides whether that frame is drawn.
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                return listener.onPreDraw();
            }
        });
    }

    /**
     * 按下缩小、抬起恢复的点击动效；动画对象存放在 View 的 tag 中供其它控件同步状态
     */
    public static void setClickAnimByTouchListener(final View view) {
        if (view == null) {
            return;
        }
        // Both animators feed the same update listener, so whichever one is running writes scaleX
        // and scaleY.
        final ValueAnimator down = ValueAnimator.ofFloat(1f, PRESS_SCALE).setDuration(DOWN_DURATION);
        final ValueAnimator up = ValueAnimator.ofFloat(PRESS_SCALE, 1f).setDuration(UP_DURATION);
        ValueAnimator.AnimatorUpdateListener scale = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                view.setScaleX(value);
                view.setScaleY(value);
            }
        };
        down.addUpdateListener(scale);
        up.addUpdateListener(scale);
        // The animators are exposed through tags so other views can cancel or follow the same
        // press state.
        view.setTag(R.id.torviria_vcore_viewtouchlistener_down_animator_rom14, down);
        view.setTag(R.id.torviria_vcore_viewtouchlistener_up_animator_rom14, up);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A disabled view gets no animation, and the event is left unconsumed.
                if (!v.isEnabled()) {
                    return false;
                }
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // Cancelling the opposite animator first keeps two animators from writing
                        // the scale at the same time.
                        up.cancel();
                        down.start();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        down.cancel();
                        // The override must be stored as an Integer; any other type or a missing
                        // tag falls back to UP_DURATION.
                        Object duration = v.getTag(R.id.torviria_vcore_viewtouchlistener_up_animator_duration_time_rom14);
                        up.setDuration(duration instanceof Integer ? (Integer) duration : UP_DURATION);
                        // Starting from the current scale avoids a jump. A release at scale 0.95,
                        // partway through the press, animates 0.95 → 1 instead of 0.9 → 1.
                        up.setFloatValues(v.getScaleX(), 1f);
                        up.start();
                        break;
                    default:
                        break;
                }
                // Returning false lets the view's own touch handling, including click detection,
                // still receive every event.
                return false;
            }
        });
    }
}
