/*
 * Hosts a bottom sheet inside a full-size frame: it collects title, content, footer and button
 * settings into a params object, and build() turns them into views inside a rounded sheet layout
 * driven by a VBottomSheetBehavior. ensureSheetView() inflates the container and creates the
 * behavior lazily, and getBehavior(), build() and the background setters all trigger it, so the
 * inflated views and behavior are shared state that most methods assume exists. show() makes the
 * frame visible and slides the sheet up with a spring while a black dim layer fades in. Hiding
 * runs through the behavior: its callback starts the dim fade-out, and cancel() runs twice, once
 * to ask for the hidden state and again to hide the views. Configuration, responsive breakpoints,
 * accessibility labels for the drag handle, and pointer hover effects on pad devices are kept in
 * step with the behavior's state.
 */
package com.torviria.widget.sheet;

import android.annotation.SuppressLint;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.IntDef;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Px;
import androidx.annotation.RestrictTo;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityViewCommand;

import com.torviria.core.utils.VDeviceUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.VViewUtils;
import com.torviria.widget.components.divider.VDivider;
import com.torviria.widget.responsive.BaseStateManager;
import com.torviria.widget.responsive.IResponsive;
import com.torviria.widget.responsive.ResponsiveState;
import com.vivo.springkit.google.DynamicAnimation;
import com.vivo.springkit.google.SpringAnimation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * @brief BottomSheet外层布局
 */
public class VBottomSheet extends FrameLayout implements IResponsive {
    /**
     * Used as the dim strength only when followSystemDarkMode is false; show() multiplies it by
     * 256, so 0.3 becomes an alpha of 76.
     */
    public final float defaultDimAlpha = 0.3F;//遮罩背景层颜色的透明程度
    /**
     * Read only when show() builds its fade-in and when startDimAnimation() builds its fade-out;
     * setDimEnabled() is the only setter here and it only turns the flag on, so it must be called
     * before show().
     */
    public boolean dimEnabled = false;//是否启用背景阴影
    /**
     * ensureSheetView() sets this as the coordinator's background and resets its alpha to 0 on
     * every call; the show and hide animators then write dimAlpha into it frame by frame.
     */
    public final ColorDrawable dimDrawable = new ColorDrawable(0xff000000);//遮罩背景层颜色
    /**
     * Shared by the fade-in and fade-out animators, so each starts from wherever the other
     * stopped; for example, a hide that interrupts the fade-in at 40 fades from 40 to 0 rather
     * than from the full value.
     */
    public int dimAlpha = 0;//遮罩的透明程度,范围0（全透明）–255（全不透明）
    /**
     * When true, configuration changes reload theme colours and icons, and show() picks the dim
     * strength from the current night mode rather than defaultDimAlpha.
     */
    public boolean followSystemDarkMode = true;//是否跟随系统颜色变换
    /**
     * Mirrored into behavior.setHideable(); it also gates the outside-tap handler and the
     * accessibility dismiss action built in build().
     */
    public boolean cancelable = true;//是否支持点击空白处或者下滑消失
    public boolean canceledOnTouchOutside = true;//点击空白处是否可以取消弹窗
    /**
     * When true, build() installs no listener on the touch_outside view and onTouchEvent() hands
     * events to the default FrameLayout handling instead of consuming them.
     */
    public boolean outsideTouchable = false;//外部布局是否可点击
    /**
     * Checked each time the behavior asks to show the divider, so once set the divider is never
     * made visible by onDividerShow.
     */
    public boolean titleDividerHidden = false;//是否隐藏分割线
    /**
     * Read in build() and in onDragViewShow; setting it after build() hides the handle only on the
     * next onDragViewShow callback.
     */
    public boolean dragViewHidden = false;//是否隐藏拖动的提示icon
    /**
     * Kept next to the behavior's copy; the drag-handle click listener and accessibility labels
     * read this field rather than the behavior's.
     */
    public @DragMode int dragMode = DRAG_MODE_NONE;//拖动模式

    /**
     * These values go to the behavior's setDragMode(); setDragMode() also uses them to choose the
     * peek height and whether the sheet fits its content.
     */
    public static final int DRAG_MODE_NONE = 0; //不支持展开收起
    public static final int DRAG_MODE_NORMAL = 1;  //支持收起、展开
    public static final int DRAG_MODE_MORE = 2; //支持收起、中间高度、展开

    /**
     * Source-retention marker that lets lint check int arguments against the three drag-mode
     * constants; it has no runtime effect.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    @IntDef({DRAG_MODE_NONE, DRAG_MODE_NORMAL, DRAG_MODE_MORE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface DragMode {
    }

    /**
     * Used for resources, system settings, the accessibility service and the activity lookup in
     * getResponsiveSubject(), so the colours and strings follow this context's theme.
     */
    public final Context hostContext;//activity上下文
    /**
     * Filled by ensureSheetView() from the inflated container; it holds the dim drawable and the
     * touch_outside view.
     */
    public CoordinatorLayout coordinatorLayout;//整个背景
    /**
     * A non-null value marks the container as already inflated. View.inflate with a non-null root
     * attaches the layout to this view and returns that root, so this field ends up referring to
     * this frame itself.
     */
    public FrameLayout containerLayout;//容器布局
    /**
     * Touch target around the drag icon; its click listener changes the sheet state, and its
     * content description and click-action label are rewritten whenever the state changes.
     */
    public ViewGroup dragView;//拖拽视图
    public ImageView dragIcon;//拖拽图标
    public ImageView titleImageView;//标题上面的图片
    /**
     * Set once by build() and not reset, so a second build() with the built-in title keeps the
     * first title view and only refreshes the lookups inside it.
     */
    public View titleView;
    public TextView titleTextView;//标题文案
    public TextView descriptionTextView;//标题下面的描述
    public View footerView;//底部固定区域
    public VDivider titleDivider;//标题下的分割线
    public ViewGroup buttonContainer;
    /**
     * Looked up in build() only on the built-in title path; with a custom title or subtitle view
     * they stay null, and the getters and close-button helpers check for that.
     */
    public VHotspotButton mainButton, secondaryButton, closeButton;
    /**
     * Vertical linear layout that build() fills with the title, content and footer, in that order;
     * the behavior moves this view.
     */
    public VCustomRoundRectLayout bottomSheetLayout;//外层圆角布局
    /**
     * Created in ensureSheetView(); use getBehavior() rather than this field when the sheet may
     * not have been inflated yet.
     */
    public VBottomSheetBehavior<LinearLayout> behavior;
    /**
     * Built again on each animated show() when dimming is on; startDimAnimation() cancels it if it
     * is still running so that two animators never write dimAlpha at the same time.
     */
    public ValueAnimator showAnimator;//遮罩开启动画
    /**
     * Its end listener calls cancel(), which completes the two-step hide once the fade has
     * finished.
     */
    public ValueAnimator dimAnimator;//遮罩消失动画
    /**
     * Built again inside each animated show() once layout is known; it moves translationY from
     * just below the parent down to 0.
     */
    public SpringAnimation slideSpring;//滑动的动画
    /**
     * True from the start to the end of the fade-out. While it is set, cancel() leaves the views
     * visible so the fade stays on screen; the end listener clears it before calling cancel()
     * again.
     */
    public boolean dimAnimating;//是否正在进行动画
    /**
     * Only stored and returned by its setter and getter; nothing in this class reads it when
     * hiding.
     */
    public boolean dismissWithAnimation;

    /**
     * Setters write here and build() reads it, so setter calls take effect only at the next
     * build().
     */
    public final VBottomSheetParams params;//弹窗参数信息

    /**
     * Bound with this view as its IResponsive target; forwards configuration changes and calls
     * back into onBindResponsive and onResponsiveLayout.
     */
    public BaseStateManager stateManager;//横竖屏适配
    /**
     * Cached so that ensureSheetView() can pass a breakpoint that arrived before the behavior
     * existed.
     */
    public ResponsiveState responsiveState;//断点状态
    /**
     * Drives hover and pointer effects; build() registers targets only on pad devices.
     */
    public final VSheetHoverManager hoverManager;//主要用于hover样式
    /**
     * Assigned inside build() from the device check, so it stays false until build() runs; touch,
     * hover and state callbacks skip the hover work while it is false.
     */
    public boolean isPadDevice;

    public VBottomSheet(@NonNull Context context) {
        this(context, null);
    }

    public VBottomSheet(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VBottomSheet(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Every constructor ends here; no views are inflated yet, so layout work waits for
     * ensureSheetView(), which build() and getBehavior() call.
     */
    public VBottomSheet(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        VLogUtils.d("vsheet_4.1.0.10", "new instance");
        hostContext = context;
        hoverManager = new VSheetHoverManager();
        params = new VBottomSheetParams();
        // Starts gone so that nothing covers the host until show() or showImmediately() sets it
        // visible.
        setVisibility(GONE);
        stateManager = new BaseStateManager();
        stateManager.bindResponsive(this);
        stateManager = new BaseStateManager();
        stateManager.bindResponsive(this);
    }

    /*弹窗状态*/
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    @IntDef({STATE_DRAGGING, STATE_SETTLING, STATE_EXPANDED, STATE_COLLAPSED, STATE_HIDDEN, STATE_HALF_EXPANDED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface State {
    }

    /**
     * 正在被拖动，跟随手指拖动
     */
    public static final int STATE_DRAGGING = 1;

    /**
     * 正在进行动画，滚动到需要的位置上
     */
    public static final int STATE_SETTLING = 2;

    /**
     * 已经拉到最上面
     */
    public static final int STATE_EXPANDED = 3;

    /**
     * 已经拉到最下面
     */
    public static final int STATE_COLLAPSED = 4;

    /**
     * 已经隐藏，不显示在手机界面上
     */
    public static final int STATE_HIDDEN = 5;

    /**
     * 已经拉到中间
     */
    public static final int STATE_HALF_EXPANDED = 6;

    /**
     * 用于不同状态的判断切换
     */
    @NonNull
    public final VBottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new VBottomSheetBehavior.BottomSheetCallback() {
        // Keeps the footer at a fixed place on screen while the sheet moves. With an expanded
        // offset of 100 and a collapsed offset of 600, a top of 400 gives a translation of -300,
        // cancelling the 300 px the sheet has dropped; below the collapsed offset the translation
        // is clamped at 100-600 = -500; at or above the expanded offset it is 0.
        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset, int top, int dy) {
            if (footerView != null) {
                if (top > getBehavior().getExpandedOffset() && top <= getBehavior().collapsedOffset) {
                    footerView.setTranslationY(getBehavior().getExpandedOffset() - top);
                } else if (top > getBehavior().collapsedOffset) {
                    footerView.setTranslationY(getBehavior().getExpandedOffset() - getBehavior().collapsedOffset);
                } else {
                    footerView.setTranslationY(0f);
                }
            }
        }

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // Here the behavior is already hidden, so cancel() takes its second branch and hides
            // the views, unless the dim fade is still running, in which case the fade's end
            // listener finishes the job.
            if (newState == VBottomSheetBehavior.STATE_HIDDEN) {
                cancel();
            }
            // The drag handle has moved with the sheet, so its hover area and every registered
            // hover target are measured again.
            if (isPadDevice) {
                if (hoverManager != null) {
                    hoverManager.updateTargetPosition(dragView);//更新热区
                    hoverManager.updateAllTargetsPosition();
                }
            }
            if (dragView == null) {
                return;
            }
            // The announced state plus the drag-handle role become the content description, and
            // the click action is relabelled with the state a click will move to. In NORMAL mode
            // collapsed and expanded swap; in MORE mode the order runs collapsed to half expanded
            // to expanded to collapsed, matching the click listener set up in build().
            if (dragMode == DRAG_MODE_NORMAL) {
                if (newState == VBottomSheetBehavior.STATE_COLLAPSED) {
                    dragView.setContentDescription(getContext().getString(R.string.torviria_sheet_collapse_state_rom14_0) + "," + getContext().getString(R.string.torviria_sheet_drag_view_roledescription_rom14_0));
                    ViewCompat.replaceAccessibilityAction(dragView, AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK, getContext().getResources().getString(R.string.torviria_sheet_expand_roledescription_rom14_0), new AccessibilityViewCommand() {
                        @Override
                        public boolean perform(@NonNull View view, @Nullable CommandArguments arguments) {
                            view.callOnClick();
                            return true;
                        }
                    });
                } else if (newState == VBottomSheetBehavior.STATE_EXPANDED) {
                    dragView.setContentDescription(getContext().getString(R.string.torviria_sheet_expand_state_rom14_0) + "," + getContext().getString(R.string.torviria_sheet_drag_view_roledescription_rom14_0));
                    ViewCompat.replaceAccessibilityAction(dragView, AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK, getContext().getResources().getString(R.string.torviria_sheet_collapse_roledescription_rom14_0), new AccessibilityViewCommand() {
                        @Override
                        public boolean perform(@NonNull View view, @Nullable CommandArguments arguments) {
                            view.callOnClick();
                            return true;
                        }
                    });
                }
            } else if (dragMode == DRAG_MODE_MORE) {
                if (newState == VBottomSheetBehavior.STATE_COLLAPSED) {
                    dragView.setContentDescription(getContext().getString(R.string.torviria_sheet_collapse_state_rom14_0) + "," + getContext().getString(R.string.torviria_sheet_drag_view_roledescription_rom14_0));
                    ViewCompat.replaceAccessibilityAction(dragView, AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK, getContext().getResources().getString(R.string.torviria_sheet_half_expand_roledescription_rom14_0), new AccessibilityViewCommand() {
                        @Override
                        public boolean perform(@NonNull View view, @Nullable CommandArguments arguments) {
                            view.callOnClick();
                            return true;
                        }
                    });
                } else if (newState == VBottomSheetBehavior.STATE_EXPANDED) {
                    dragView.setContentDescription(getContext().getString(R.string.torviria_sheet_expand_state_rom14_0) + "," + getContext().getString(R.string.torviria_sheet_drag_view_roledescription_rom14_0));
                    ViewCompat.replaceAccessibilityAction(dragView, AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK, getContext().getResources().getString(R.string.torviria_sheet_collapse_roledescription_rom14_0), new AccessibilityViewCommand() {
                        @Override
                        public boolean perform(@NonNull View view, @Nullable CommandArguments arguments) {
                            view.callOnClick();
                            return true;
                        }
                    });
                } else if (newState == VBottomSheetBehavior.STATE_HALF_EXPANDED) {
                    dragView.setContentDescription(getContext().getString(R.string.torviria_sheet_half_expand_state_rom14_0) + "," + getContext().getString(R.string.torviria_sheet_drag_view_roledescription_rom14_0));
                    ViewCompat.replaceAccessibilityAction(dragView, AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK, getContext().getResources().getString(R.string.torviria_sheet_expand_roledescription_rom14_0), new AccessibilityViewCommand() {
                        @Override
                        public boolean perform(@NonNull View view, @Nullable CommandArguments arguments) {
                            view.callOnClick();
                            return true;
                        }
                    });
                }
            }
            // Clears the hover pointer while the finger drives the sheet, so a hover highlight
            // does not stay behind under it.
            if (newState == VBottomSheetBehavior.STATE_DRAGGING) {
                hoverManager.resetPointer(false);
            }
        }

        // Uses INVISIBLE rather than GONE so that showing and hiding the divider does not change
        // the title height or move the content.
        @Override
        public void onDividerShow(boolean isShow) {
            if (titleDivider != null && !titleDividerHidden) {
                if (isShow) {
                    titleDivider.setVisibility(View.VISIBLE);
                } else {
                    titleDivider.setVisibility(View.INVISIBLE);
                }
            }
        }

        // The behavior asks for the handle to be shown or hidden, but dragViewHidden wins, so a
        // hidden handle stays gone.
        @Override
        public void onDragViewShow(@NonNull View bottomSheet, boolean isShow) {
            if (dragView != null) {
                if (isShow && !dragViewHidden) {
                    dragView.setVisibility(View.VISIBLE);
                } else {
                    dragView.setVisibility(View.GONE);
                }
            }
        }
        // Called when the sheet begins to hide. The dim fade starts now, and when it ends the
        // animator calls cancel(); with dimming off, startDimAnimation() returns at once and the
        // hide finishes through the STATE_HIDDEN callback.
        @Override
        public void onStartHide() {
            if (isPadDevice) {
                hoverManager.resetPointer(false);
            }
            startDimAnimation();
        }

    };


    /**
     * 设置拖动模式
     *
     * @param newDragMode {@link VBottomSheet#DRAG_MODE_NONE}、{@link VBottomSheet#DRAG_MODE_NORMAL}、{@link VBottomSheet#DRAG_MODE_MORE}
     */
    public void setDragMode(@DragMode int newDragMode) {
        // Stored on both this view and the behavior, because click handling here reads the local
        // copy.
        this.dragMode = newDragMode;
        getBehavior().setDragMode(newDragMode);
        switch (newDragMode) {
            case DRAG_MODE_NONE:
            default:
                // A peek height of -1 is passed for NONE and for any unknown value, matching the
                // value ensureSheetView() sets at creation.
                getBehavior().setPeekHeight(-1);
                break;
            case DRAG_MODE_NORMAL:
                // Both drag modes use a 150 dp collapsed height, converted to pixels for the
                // current display.
                getBehavior().setPeekHeight(VResUtils.dp2Px(150));
                // Only NORMAL relabels the click action at once, for whichever of collapsed or
                // expanded is current; in MORE mode labels are refreshed at the next state change
                // or show.
                if (dragView != null) {
                    if (getBehavior().getState() == VBottomSheetBehavior.STATE_COLLAPSED) {
                        ViewCompat.replaceAccessibilityAction(dragView, AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK, getContext().getResources().getString(R.string.torviria_sheet_expand_roledescription_rom14_0), new AccessibilityViewCommand() {
                            @Override
                            public boolean perform(@NonNull View view, @Nullable CommandArguments arguments) {
                                view.callOnClick();
                                return true;
                            }
                        });
                    } else if (getBehavior().getState() == VBottomSheetBehavior.STATE_EXPANDED) {
                        ViewCompat.replaceAccessibilityAction(dragView, AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK, getContext().getResources().getString(R.string.torviria_sheet_collapse_roledescription_rom14_0), new AccessibilityViewCommand() {
                            @Override
                            public boolean perform(@NonNull View view, @Nullable CommandArguments arguments) {
                                view.callOnClick();
                                return true;
                            }
                        });
                    }
                }
                break;
            case DRAG_MODE_MORE:
                getBehavior().setPeekHeight(VResUtils.dp2Px(150));
                // Turning off fit-to-contents is what gives the behavior a separate half-expanded
                // stop between collapsed and expanded.
                getBehavior().setFitToContents(false);
                break;
        }
    }


    public void notifyConfigurationChanged(Configuration newConfig) {
        // Runs the same refresh as onConfigurationChanged(), for hosts that pass configuration
        // changes in by hand instead of relying on view dispatch.
        stateManager.afterConfigurationChanged(newConfig);
        if (followSystemDarkMode) {
            Resources res = hostContext.getResources();
            if (bottomSheetLayout != null) {
                // This calls the sheet layout's own setBackgroundColor, not this class's override,
                // so it replaces any background set through setBackgroundColor or
                // setBackgroundDrawable here with the theme's plain colour.
                bottomSheetLayout.setBackgroundColor(hostContext.getResources().getColor(R.color.torviria_sheet_layout_color_rom14_0));
            }
            if (titleTextView != null) {
                titleTextView.setTextColor(res.getColor(R.color.torviria_sheet_text_title_color_rom14_0));
            }
            if (descriptionTextView != null) {
                descriptionTextView.setTextColor(res.getColor(R.color.torviria_sheet_text_description_color_rom14_0));
            }
            if (dragIcon != null) {
                dragIcon.setImageDrawable(res.getDrawable(R.drawable.torviria_sheet_handle_bar_rom14_0));
            }
            if (closeButton != null) {
                Drawable drawable = res.getDrawable(R.drawable.torviria_sheet_exit_rom14_0);
                closeButton.setBackground(drawable);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The state manager hears of the change first so that breakpoint callbacks update the
        // behavior before colours are reloaded.
        stateManager.afterConfigurationChanged(newConfig);
        // Colours and drawables are read again from resources so that day or night qualifiers take
        // effect; with followSystemDarkMode off, views keep whatever they were given.
        if (followSystemDarkMode) {
            Resources res = hostContext.getResources();
            if (bottomSheetLayout != null) {
                bottomSheetLayout.setBackgroundColor(hostContext.getResources().getColor(R.color.torviria_sheet_layout_color_rom14_0));
            }
            if (titleTextView != null) {
                titleTextView.setTextColor(res.getColor(R.color.torviria_sheet_text_title_color_rom14_0));
            }
            if (descriptionTextView != null) {
                descriptionTextView.setTextColor(res.getColor(R.color.torviria_sheet_text_description_color_rom14_0));
            }
            if (dragIcon != null) {
                dragIcon.setImageDrawable(res.getDrawable(R.drawable.torviria_sheet_handle_bar_rom14_0));
            }
            if (closeButton != null) {
                Drawable drawable = res.getDrawable(R.drawable.torviria_sheet_exit_rom14_0);
                closeButton.setBackground(drawable);
            }
        }
    }

    @Override
    public void onBindResponsive(ResponsiveState state) {
        // Passed straight on when the behavior exists; otherwise the cached value is handed over
        // when ensureSheetView() creates it.
        this.responsiveState = state;
        if (behavior != null) {
            behavior.setResponsiveState(state);
        }
    }

    @Override
    public void onResponsiveLayout(Configuration config, ResponsiveState state, boolean isEventChanged) {
        // Handled the same way as onBindResponsive: the latest breakpoint replaces the cached one
        // and reaches the behavior if it exists.
        this.responsiveState = state;
        if (behavior != null) {
            behavior.setResponsiveState(state);
        }
    }

    @Override
    public Activity getResponsiveSubject() {
        // Gives the responsive framework the activity behind hostContext, which it uses to measure
        // window size.
        return VViewUtils.getActivityFromContext(hostContext);
    }

    /**
     * 以系统圆角设置弹窗背景颜色
     */
    @Override
    public void setBackgroundColor(@ColorInt int color) {
        // Overrides View's version but paints the sheet layout instead of this frame, inflating it
        // first if needed.
        if (bottomSheetLayout == null) {
            ensureSheetView();
        }
        // The framework's night-mode recolouring is switched off on the sheet so that an explicit
        // colour is shown as given.
        disableNightMode(bottomSheetLayout);
        int systemRadius = getSystemRadius();
        GradientDrawable gradient = (GradientDrawable) hostContext.getResources().getDrawable(R.drawable.torviria_sheet_bg_rom14_0);
        // The eight values are x/y radius pairs for top-left, top-right, bottom-right and
        // bottom-left, so only the two top corners are rounded and the bottom edge stays square.
        gradient.setCornerRadii(new float[]{systemRadius, systemRadius, systemRadius, systemRadius, 0.0F, 0.0F, 0.0F, 0.0F});
        gradient.setColor(color);
        bottomSheetLayout.setBackground(gradient);
    }

    /**
     * 以系统圆角裁切位图作为弹窗背景，裁切失败时使用默认圆角背景
     */
    public void setBackgroundDrawable(BitmapDrawable bitmapDrawable) {
        // Takes a BitmapDrawable argument, so callers whose static type is BitmapDrawable reach
        // this overload instead of the plain Drawable one.
        if (bottomSheetLayout == null) {
            ensureSheetView();
        }
        disableNightMode(bottomSheetLayout);
        View sheetLayout = bottomSheetLayout;
        int systemRadius = getSystemRadius();
        Drawable background;
        // Any exception, including a null drawable or bitmap, falls through to the resource
        // gradient with its default colour and system-radius top corners.
        try {
            Bitmap bitmap = bitmapDrawable.getBitmap();
            // The clipped bitmap is wrapped with this context's resources so that it is scaled for
            // the current screen density.
            background = new BitmapDrawable(hostContext.getResources(), roundCornerBitmap(bitmap, systemRadius));
        } catch (Exception e) {
            VLogUtils.e("VBottomSheetDialog", "Exception in clip drawable...");
            GradientDrawable gradient = (GradientDrawable) hostContext.getResources().getDrawable(R.drawable.torviria_sheet_bg_rom14_0);
            background = gradient;
            gradient.setCornerRadii(new float[]{systemRadius, systemRadius, systemRadius, systemRadius, 0.0F, 0.0F, 0.0F, 0.0F});
        }
        sheetLayout.setBackground(background);
    }

    /**
     * 直接设置弹窗背景
     */
    @Override
    public void setBackgroundDrawable(Drawable background) {
        // Used as given, with no corner clipping; the sheet still clips to its outline because
        // ensureSheetView() enabled that.
        if (bottomSheetLayout == null) {
            ensureSheetView();
        }
        disableNightMode(bottomSheetLayout);
        bottomSheetLayout.setBackground(background);
    }

    /**
     * 对bitmap进行顶部圆角裁切
     */
    public static Bitmap roundCornerBitmap(Bitmap bitmap, float roundPx) {
        // Returns null for a null bitmap. The result is a new ARGB_8888 bitmap of the same size,
        // with transparency allowed where the corners are cut.
        if (bitmap == null) {
            return null;
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        Bitmap roundBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(roundBitmap);

        Path path = new Path();
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();

        // The path starts roundPx in from the left on the top edge and draws across to roundPx
        // before the right edge.
        path.moveTo(roundPx, 0);
        path.lineTo(width - roundPx, 0);
        // This arc lies in the top-right 2r by 2r square and runs from -90 degrees through 90
        // degrees to the right edge; for example, a 200 px wide bitmap with roundPx 16 uses the
        // box 168,0 to 200,32 and ends at 200,16.
        RectF rectF = new RectF(width - 2 * roundPx, 0, width, 0 + 2 * roundPx);
        path.arcTo(rectF, -90, 90);

        // The bottom corners are plain right angles, so only the top of the bitmap is rounded.
        path.lineTo(width, height);
        path.lineTo(0, height);

        path.lineTo(0, roundPx);
        RectF rectF1 = new RectF(0, 0, 0 + 2 * roundPx, 0 + 2 * roundPx);
        path.arcTo(rectF1, -90, -90);

        path.close();
        // The path is drawn first with an opaque paint to act as a mask. SRC_IN then keeps the
        // bitmap's pixels only where that mask has alpha, and everything outside it stays
        // transparent.
        canvas.drawPath(path, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return roundBitmap;
    }

    /**
     * Guarded by containerLayout, so the layout is inflated and the behavior created only once;
     * the dim reset at the end runs on every call, including every build().
     */
    public final void ensureSheetView() {
        if (containerLayout == null) {
            containerLayout = (FrameLayout) View.inflate(getContext(), R.layout.torviria_sheet_container_rom14_0, this);
            coordinatorLayout = containerLayout.findViewById(R.id.coordinator);
            bottomSheetLayout = containerLayout.findViewById(R.id.design_bottom_sheet);
            // Clipping to the outline makes children and bitmap backgrounds follow the rounded
            // shape of the layout.
            bottomSheetLayout.setClipToOutline(true);
            bottomSheetLayout.setOutlineSpotShadowColor(hostContext.getResources().getColor(R.color.torviria_sheet_shadow_color_rom14_0));
            bottomSheetLayout.setBackgroundColor(hostContext.getResources().getColor(R.color.torviria_sheet_layout_color_rom14_0));
            // The behavior comes from the sheet's coordinator layout params. The callback is
            // registered before any state is set so that no transition is missed, and hideable,
            // max height and the cached breakpoint are copied from fields set earlier.
            behavior = VBottomSheetBehavior.from(bottomSheetLayout);
            behavior.addBottomSheetCallback(bottomSheetCallback);
            behavior.setHideable(cancelable);
            behavior.setMaxHeight(maxHeight);
            // Starts with a peek height of -1, the same value setDragMode() uses for
            // DRAG_MODE_NONE, so a later setDragMode() replaces it.
            behavior.setPeekHeight(-1);
            if (responsiveState != null) {
                behavior.setResponsiveState(responsiveState);
            }
            behavior.setSaveFlags(0);//不保存BottomSheet的状态
        }
        // Only the drawable's alpha is reset; the dimAlpha field keeps its last value, and the
        // next fade-in starts from that value.
        dimDrawable.setAlpha(0);
        coordinatorLayout.setBackground(dimDrawable);
    }

    public void show() {
        // show() only animates when build() has already created the sheet layout; before that it
        // just makes this frame visible.
        setVisibility(View.VISIBLE);
        // After a cancel the behavior rests in STATE_HIDDEN, so the sheet is registered as
        // collapsed again to be shown once more.
        if (behavior != null && behavior.getState() == VBottomSheetBehavior.STATE_HIDDEN) {
            behavior.registerState(VBottomSheetBehavior.STATE_COLLAPSED);
        }
        if (bottomSheetLayout != null) {
            // Settings.Global returns null when the scale is unset, and parsing then throws, which
            // counts as animations on; only a scale that parses to 0 takes the instant path.
            String globalValue = Settings.Global.getString(hostContext.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE);
            boolean animatorDisabled;
            try {
                animatorDisabled = Float.parseFloat(globalValue) == 0;
            } catch (Exception e) {
                animatorDisabled = false;
            }
            // The instant path reports the state and shows the sheet without starting the spring
            // or the dim fade-in, so the dim layer keeps its current alpha.
            if (animatorDisabled) {//系统关闭动画时直接显示
                getBehavior().dispatchStateChanged();
                bottomSheetLayout.setVisibility(View.VISIBLE);
                return;
            }
            // Heights and the top position are only known after layout, so the animation is set up
            // in a one-shot layout listener that removes itself on its first call.
            bottomSheetLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    bottomSheetLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int parentH = ((View) bottomSheetLayout.getParent()).getHeight();
                    int topH = bottomSheetLayout.getTop();
                    slideSpring = new SpringAnimation(bottomSheetLayout, DynamicAnimation.TRANSLATION_Y, 0);
                    // The start offset puts the sheet's top edge at the parent's bottom: with a
                    // parent 2000 px high and a laid-out top of 1200, it starts at 800 and springs
                    // to 0.
                    slideSpring.setStartValue(parentH - topH);
                    // A damping ratio above 1 is overdamped, so the sheet settles without bouncing
                    // past its resting place.
                    slideSpring.getSpring().setStiffness(800);
                    slideSpring.getSpring().setDampingRatio(1.1F);
                    slideSpring.addUpdateListener(new DynamicAnimation.OnAnimationUpdateListener() {

                        @Override
                        public void onAnimationUpdate(DynamicAnimation animation, float value, float velocity) {
                            // Reports the on-screen top, layout top plus translation, so the
                            // footer and other slide listeners follow the spring; a value of 800
                            // with a top of 1200 reports 2000.
                            getBehavior().dispatchOnSlide((int) (value + bottomSheetLayout.getTop()));
                            // The sheet is made visible on the first spring frame, when it is
                            // already placed off screen, so it does not flash at its final
                            // position first.
                            if (bottomSheetLayout.getVisibility() != VISIBLE) {
                                bottomSheetLayout.setVisibility(VISIBLE);
                            }
                        }
                    });

                    final boolean isOpenAnimator;
                    if (!dimEnabled) {
                        isOpenAnimator = false;
                    } else {
                        isOpenAnimator = true;
                        float alpha;
                        if (followSystemDarkMode) {
                            //设置阴影
                            if (VThemeIconUtils.isNightMode(hostContext)) {
                                alpha = 0.6F;
                            } else {
                                alpha = 0.3F;
                            }
                        } else {
                            alpha = defaultDimAlpha;
                        }

                        // Converts the 0 to 1 strength into a drawable alpha: 0.3 gives 76 and 0.6
                        // gives 153, and the fade starts from the current dimAlpha.
                        final int dim = (int) (256 * alpha);

                        showAnimator = ValueAnimator.ofInt(dimAlpha, dim);
                        showAnimator.setDuration(300);
                        showAnimator.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f));

                        showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                                dimAlpha = (int) showAnimator.getAnimatedValue();
                                dimDrawable.setAlpha(dimAlpha);
                            }
                        });
                        // The dim fade-in starts 50 ms after the spring.
                        showAnimator.setStartDelay(50);
                    }

                    // The end listener, and with it the dispatchStateChanged() after the spring
                    // settles, is added only when a drag handle exists.
                    if (dragView != null) {
                        slideSpring.addEndListener(new DynamicAnimation.OnAnimationEndListener() {
                            @Override
                            public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
                                // The state is reported once the sheet is at rest, then the hover
                                // areas and the accessibility labels are refreshed for that state,
                                // in the same way as onStateChanged.
                                getBehavior().dispatchStateChanged();
                                if (isPadDevice) {
                                    if (hoverManager != null) {
                                        hoverManager.updateTargetPosition(dragView);//更新热区
                                        hoverManager.updateAllTargetsPosition();
                                    }
                                }
                                if (dragMode == DRAG_MODE_NORMAL) {
                                    if (getBehavior().state == VBottomSheetBehavior.STATE_COLLAPSED) {
                                        dragView.setContentDescription(getContext().getString(R.string.torviria_sheet_collapse_state_rom14_0) + "," + getContext().getString(R.string.torviria_sheet_drag_view_roledescription_rom14_0));
                                        ViewCompat.replaceAccessibilityAction(dragView, AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK, getContext().getResources().getString(R.string.torviria_sheet_expand_roledescription_rom14_0), new AccessibilityViewCommand() {
                                            @Override
                                            public boolean perform(@NonNull View view, @Nullable CommandArguments arguments) {
                                                view.callOnClick();
                                                return true;
                                            }
                                        });
                                    } else if (getBehavior().state == VBottomSheetBehavior.STATE_EXPANDED) {
                                        dragView.setContentDescription(getContext().getString(R.string.torviria_sheet_expand_state_rom14_0) + "," + getContext().getString(R.string.torviria_sheet_drag_view_roledescription_rom14_0));
                                        ViewCompat.replaceAccessibilityAction(dragView, AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK, getContext().getResources().getString(R.string.torviria_sheet_collapse_roledescription_rom14_0), new AccessibilityViewCommand() {
                                            @Override
                                            public boolean perform(@NonNull View view, @Nullable CommandArguments arguments) {
                                                view.callOnClick();
                                                return true;
                                            }
                                        });
                                    }
                                } else if (dragMode == DRAG_MODE_MORE) {
                                    if (getBehavior().state == VBottomSheetBehavior.STATE_COLLAPSED) {
                                        dragView.setContentDescription(getContext().getString(R.string.torviria_sheet_collapse_state_rom14_0) + "," + getContext().getString(R.string.torviria_sheet_drag_view_roledescription_rom14_0));
                                        ViewCompat.replaceAccessibilityAction(dragView, AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK, getContext().getResources().getString(R.string.torviria_sheet_half_expand_roledescription_rom14_0), new AccessibilityViewCommand() {
                                            @Override
                                            public boolean perform(@NonNull View view, @Nullable CommandArguments arguments) {
                                                view.callOnClick();
                                                return true;
                                            }
                                        });
                                    } else if (getBehavior().state == VBottomSheetBehavior.STATE_EXPANDED) {
                                        dragView.setContentDescription(getContext().getString(R.string.torviria_sheet_expand_state_rom14_0) + "," + getContext().getString(R.string.torviria_sheet_drag_view_roledescription_rom14_0));
                                        ViewCompat.replaceAccessibilityAction(dragView, AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK, getContext().getResources().getString(R.string.torviria_sheet_collapse_roledescription_rom14_0), new AccessibilityViewCommand() {
                                            @Override
                                            public boolean perform(@NonNull View view, @Nullable CommandArguments arguments) {
                                                view.callOnClick();
                                                return true;
                                            }
                                        });
                                    } else if (getBehavior().state == VBottomSheetBehavior.STATE_HALF_EXPANDED) {
                                        dragView.setContentDescription(getContext().getString(R.string.torviria_sheet_half_expand_state_rom14_0) + "," + getContext().getString(R.string.torviria_sheet_drag_view_roledescription_rom14_0));
                                        ViewCompat.replaceAccessibilityAction(dragView, AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK, getContext().getResources().getString(R.string.torviria_sheet_expand_roledescription_rom14_0), new AccessibilityViewCommand() {
                                            @Override
                                            public boolean perform(@NonNull View view, @Nullable CommandArguments arguments) {
                                                view.callOnClick();
                                                return true;
                                            }
                                        });
                                    }
                                }
                            }
                        });
                    }
                    // Posting moves the start to after the current layout pass, so the spring
                    // begins from a fully laid-out frame.
                    bottomSheetLayout.post(new Runnable() {//系统留点时间给我们
                        @Override
                        public void run() {
                            slideSpring.start();
                            if (isOpenAnimator) {
                                showAnimator.start();
                            }
                        }
                    });
                }
            });
            // Requests a layout so that the one-shot listener above actually fires.
            bottomSheetLayout.requestLayout();
        }
    }

    public void showImmediately() {
        // Needs bottomSheetLayout, so build() must run first; unlike show(), it starts no spring
        // or dim animation and does not dispatch a state change.
        setVisibility(View.VISIBLE);
        if (behavior != null && behavior.getState() == VBottomSheetBehavior.STATE_HIDDEN) {
            behavior.registerState(VBottomSheetBehavior.STATE_COLLAPSED);
        }
        if (bottomSheetLayout.getVisibility() != View.VISIBLE) {
            bottomSheetLayout.setVisibility(View.VISIBLE);
        }
        // The slide is reported after the next layout so that the footer offset is computed from
        // the real top.
        bottomSheetLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                bottomSheetLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                getBehavior().dispatchOnSlide(bottomSheetLayout.getTop());
            }
        });
        // The drag handle's labels are set right away for the current state, following the same
        // table as onStateChanged.
        if (dragMode == DRAG_MODE_NORMAL) {
            if (dragView == null) {
                return;
            }
            if (getBehavior().state == VBottomSheetBehavior.STATE_COLLAPSED) {
                dragView.setContentDescription(getContext().getString(R.string.torviria_sheet_collapse_state_rom14_0) + "," + getContext().getString(R.string.torviria_sheet_drag_view_roledescription_rom14_0));
                ViewCompat.replaceAccessibilityAction(dragView, AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK, getContext().getResources().getString(R.string.torviria_sheet_expand_roledescription_rom14_0), new AccessibilityViewCommand() {
                    @Override
                    public boolean perform(@NonNull View view, @Nullable CommandArguments arguments) {
                        view.callOnClick();
                        return true;
                    }
                });
            } else if (getBehavior().state == VBottomSheetBehavior.STATE_EXPANDED) {
                dragView.setContentDescription(getContext().getString(R.string.torviria_sheet_expand_state_rom14_0) + "," + getContext().getString(R.string.torviria_sheet_drag_view_roledescription_rom14_0));
                ViewCompat.replaceAccessibilityAction(dragView, AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK, getContext().getResources().getString(R.string.torviria_sheet_collapse_roledescription_rom14_0), new AccessibilityViewCommand() {
                    @Override
                    public boolean perform(@NonNull View view, @Nullable CommandArguments arguments) {
                        view.callOnClick();
                        return true;
                    }
                });
            }
        } else if (dragMode == DRAG_MODE_MORE) {
            if (dragView == null) {
                return;
            }
            if (getBehavior().state == VBottomSheetBehavior.STATE_COLLAPSED) {
                dragView.setContentDescription(getContext().getString(R.string.torviria_sheet_collapse_state_rom14_0) + "," + getContext().getString(R.string.torviria_sheet_drag_view_roledescription_rom14_0));
                ViewCompat.replaceAccessibilityAction(dragView, AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK, getContext().getResources().getString(R.string.torviria_sheet_half_expand_roledescription_rom14_0), new AccessibilityViewCommand() {
                    @Override
                    public boolean perform(@NonNull View view, @Nullable CommandArguments arguments) {
                        view.callOnClick();
                        return true;
                    }
                });
            } else if (getBehavior().state == VBottomSheetBehavior.STATE_EXPANDED) {
                dragView.setContentDescription(getContext().getString(R.string.torviria_sheet_expand_state_rom14_0) + "," + getContext().getString(R.string.torviria_sheet_drag_view_roledescription_rom14_0));
                ViewCompat.replaceAccessibilityAction(dragView, AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK, getContext().getResources().getString(R.string.torviria_sheet_collapse_roledescription_rom14_0), new AccessibilityViewCommand() {
                    @Override
                    public boolean perform(@NonNull View view, @Nullable CommandArguments arguments) {
                        view.callOnClick();
                        return true;
                    }
                });
            } else if (getBehavior().state == VBottomSheetBehavior.STATE_HALF_EXPANDED) {
                dragView.setContentDescription(getContext().getString(R.string.torviria_sheet_half_expand_state_rom14_0) + "," + getContext().getString(R.string.torviria_sheet_drag_view_roledescription_rom14_0));
                ViewCompat.replaceAccessibilityAction(dragView, AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK, getContext().getResources().getString(R.string.torviria_sheet_expand_roledescription_rom14_0), new AccessibilityViewCommand() {
                    @Override
                    public boolean perform(@NonNull View view, @Nullable CommandArguments arguments) {
                        view.callOnClick();
                        return true;
                    }
                });
            }
        }
    }

    public void cancel() {
        // Hiding takes two calls. The first moves the behavior to STATE_HIDDEN; its callback then
        // calls back in and takes the else branch, hiding the sheet and this frame. If the dim
        // fade is still running, that second call does nothing, and the fade's end listener calls
        // cancel() again.
        VBottomSheetBehavior<?> behavior = this.getBehavior();
        if (behavior.state != VBottomSheetBehavior.STATE_HIDDEN) {
            behavior.setState(VBottomSheetBehavior.STATE_HIDDEN);
        } else if (!dimAnimating) {
            bottomSheetLayout.setVisibility(View.INVISIBLE);
            setVisibility(GONE);
        }
    }

    public void dismiss() {
        // Hides the frame at once, with no behavior state change and no fade; the behavior keeps
        // its current state.
        setVisibility(View.GONE);
    }

    public boolean isShowing() {
        // Reflects only this frame's visibility, so it stays true during a hide until cancel()
        // sets it to GONE.
        return getVisibility() == View.VISIBLE;
    }

    /**
     * 获取系统圆角
     *
     * @return 系统圆角
     */
    public int getSystemRadius() {
        // Falls back to the level-1 radius unless radius following is on and the version utility
        // reports at least 14.0; levels 0 to 3 each map to their own dimension, and any other
        // level uses level 1.
        int system = hostContext.getResources().getDimensionPixelOffset(R.dimen.torviria_sheet_corner_radius_leve1_rom13_5);
        if (followSystemRadius && VRomVersionUtils.getMergedRomVersion(hostContext) >= 14.0F) {
            int level = VThemeIconUtils.getSystemFilletLevel();
            switch (level) {
                case 0:
                    system = hostContext.getResources().getDimensionPixelOffset(R.dimen.torviria_sheet_corner_radius_leve0_rom13_5);
                    break;
                case 1:
                default:
                    system = hostContext.getResources().getDimensionPixelOffset(R.dimen.torviria_sheet_corner_radius_leve1_rom13_5);
                    break;
                case 2:
                    system = hostContext.getResources().getDimensionPixelOffset(R.dimen.torviria_sheet_corner_radius_leve2_rom13_5);
                    break;
                case 3:
                    system = hostContext.getResources().getDimensionPixelOffset(R.dimen.torviria_sheet_corner_radius_leve3_rom13_5);
                    break;
            }
        }
        return system;
    }

    private LayoutInflater getLayoutInflater() {
        // Inflates with the host context, so layouts pick up the host's theme.
        return LayoutInflater.from(hostContext);
    }

    @NonNull
    public VBottomSheetBehavior<LinearLayout> getBehavior() {
        // Every caller gets a live behavior, because it forces the container to inflate on first
        // use.
        if (behavior == null) {
            ensureSheetView();
        }
        return behavior;
    }

    /**
     * 注册状态
     *
     * @param state 状态值
     */
    public void registerState(@State int state) {
        getBehavior().registerState(state);
    }

    /**
     * 是否可以拖动
     *
     * @param draggable 可否拖动
     */
    public void setDraggable(boolean draggable) {
        getBehavior().setDraggable(draggable);
    }

    /**
     * 设置弹窗状态
     *
     * @param state STATE_EXPANDED, STATE_COLLAPSED, STATE_HALF_EXPANDED, STATE_HIDDEN
     */
    public void setState(@State int state) {
        getBehavior().setState(state);
    }

    public void build() {
        // The title area is chosen in order: a full custom title view first, then a subtitle view
        // wrapped in the standard drag-handle container, then one of the built-in title layouts.
        VBottomSheetParams P = params;
        final View view = P.mContentView;
        final ViewGroup.LayoutParams layoutParams = P.mContentViewParams;

        /* 设置BottomSheet */
        ensureSheetView();
        // Looked up again because the coordinator holds the touch_outside view that gets the
        // outside-tap handler below.
        final View topLayout = containerLayout.findViewById(R.id.coordinator);

        /*设置BottomSheet里面的内容*/
        if (P.mTitleLayout != null) {
            // A custom title view is used as given: no drag handle, buttons or divider are looked
            // up, so those fields keep their earlier values, null on a first build.
            if (titleView == null) {
                titleView = P.mTitleLayout;
            }
        } else if (P.mSubTitleLayout != null) {
            View v = getLayoutInflater().inflate(R.layout.torviria_sheet_subtitle_container_rom14_0, null, false);
            titleView = v;
            ViewGroup layout = titleView.findViewById(R.id.subtitle_container);
            // A view that still has a parent cannot be added elsewhere, so it is detached first,
            // which also lets build() run more than once.
            if (P.mSubTitleLayout.getParent() instanceof ViewGroup) {
                ((ViewGroup) P.mSubTitleLayout.getParent()).removeView(P.mSubTitleLayout);
            }
            layout.addView(P.mSubTitleLayout);
            dragView = titleView.findViewById(R.id.drag_hot);
            dragIcon = titleView.findViewById(R.id.sheet_dialog_title_drag_icon);
            if (dragViewHidden) {
                dragView.setVisibility(View.GONE);
            }
            // In NORMAL mode a tap toggles collapsed and expanded. In MORE mode taps work only
            // while a screen reader with touch exploration is on, and then they cycle collapsed,
            // half expanded, expanded, collapsed.
            dragView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dragMode == DRAG_MODE_NORMAL) {
                        if (getBehavior().getState() == VBottomSheetBehavior.STATE_COLLAPSED) {
                            getBehavior().setStateFromClick(VBottomSheetBehavior.STATE_EXPANDED);
                        } else if (getBehavior().getState() == VBottomSheetBehavior.STATE_EXPANDED) {
                            getBehavior().setStateFromClick(VBottomSheetBehavior.STATE_COLLAPSED);
                        }
                    } else if (dragMode == DRAG_MODE_MORE) {
                        AccessibilityManager accessibilityManager = (AccessibilityManager) hostContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
                        boolean status = accessibilityManager != null && accessibilityManager.isEnabled() && accessibilityManager.isTouchExplorationEnabled();
                        if (status) {
                            if (getBehavior().getState() == VBottomSheetBehavior.STATE_COLLAPSED) {
                                getBehavior().setStateFromClick(VBottomSheetBehavior.STATE_HALF_EXPANDED);
                            } else if (getBehavior().getState() == VBottomSheetBehavior.STATE_EXPANDED) {
                                getBehavior().setStateFromClick(VBottomSheetBehavior.STATE_COLLAPSED);
                            } else if (getBehavior().getState() == VBottomSheetBehavior.STATE_HALF_EXPANDED) {
                                getBehavior().setStateFromClick(VBottomSheetBehavior.STATE_EXPANDED);
                            }
                        }
                    }
                }
            });
            // Adds a long-click action to the handle's accessibility node on top of the default
            // info.
            ViewCompat.setAccessibilityDelegate(dragView, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, @NonNull AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_LONG_CLICK);
                }
            });
            dragView.setContentDescription(getContext().getString(R.string.torviria_sheet_drag_view_roledescription_rom14_0));
        } else {
            if (titleView == null) {
                // An icon or a description selects the image-left layout, the only one where the
                // image and description views are looked up. Otherwise, with no gravity set, both
                // a main and a secondary button icon give the left layout and anything else the
                // centred one; START or LEFT gives the left layout and any other gravity gives the
                // centred one.
                if (P.mIcon != null || P.mIconId != 0 || P.mDescription != null) {
                    View v = getLayoutInflater().inflate(R.layout.torviria_sheet_title_image_left_rom14_0, null, false);
                    titleView = v;
                    titleImageView = titleView.findViewById(R.id.sheet_dialog_title_image);
                    // Night mode 0 is applied through reflection so that the system does not
                    // recolour the image or the description text.
                    VReflectionUtils.setNightMode(titleImageView, 0);
                    descriptionTextView = titleView.findViewById(R.id.sheet_dialog_title_description);
                    VReflectionUtils.setNightMode(descriptionTextView, 0);
                    VTextWeightUtils.setTextWeight55(descriptionTextView);
                } else {
                    if (P.titleLayoutGravity == Gravity.NO_GRAVITY) {
                        if ((P.mMainButtonIcon != null || P.mMainButtonIconId != 0) && (P.mSecondaryButtonIcon != null || P.mSecondaryButtonIconId != 0)) {
                            View v = getLayoutInflater().inflate(R.layout.torviria_sheet_title_left_rom14_0, null, false);
                            titleView = v;
                        } else {
                            View v = getLayoutInflater().inflate(R.layout.torviria_sheet_title_center_rom14_0, null, false);
                            titleView = v;
                        }
                    } else if (P.titleLayoutGravity == Gravity.START || P.titleLayoutGravity == Gravity.LEFT) {
                        View v = getLayoutInflater().inflate(R.layout.torviria_sheet_title_left_rom14_0, null, false);
                        titleView = v;
                    } else {
                        View v = getLayoutInflater().inflate(R.layout.torviria_sheet_title_center_rom14_0, null, false);
                        titleView = v;
                    }
                }
            }
            // These lookups run on each build, even when titleView came from an earlier build, and
            // dragView and closeButton are used afterwards without null checks, so the chosen
            // title layout must contain both ids.
            buttonContainer = titleView.findViewById(R.id.sheet_btn);
            dragView = titleView.findViewById(R.id.drag_hot);
            dragIcon = titleView.findViewById(R.id.sheet_dialog_title_drag_icon);
            if (dragViewHidden) {
                dragView.setVisibility(View.GONE);
            }
            titleDivider = titleView.findViewById(R.id.divider);
            mainButton = titleView.findViewById(R.id.sheet_dialog_main_button);
            secondaryButton = titleView.findViewById(R.id.sheet_dialog_secondary_button);
            closeButton = titleView.findViewById(R.id.sheet_dialog_close_button);
            titleTextView = titleView.findViewById(R.id.sheet_dialog_title);
            VTextWeightUtils.setTextWeight75(titleTextView);
            VReflectionUtils.setNightMode(dragIcon, 0);
            VReflectionUtils.setNightMode(titleTextView, 0);

            dragView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dragMode == DRAG_MODE_NORMAL) {
                        if (getBehavior().getState() == VBottomSheetBehavior.STATE_COLLAPSED) {
                            getBehavior().setStateFromClick(VBottomSheetBehavior.STATE_EXPANDED);
                        } else if (getBehavior().getState() == VBottomSheetBehavior.STATE_EXPANDED) {
                            getBehavior().setStateFromClick(VBottomSheetBehavior.STATE_COLLAPSED);
                        }
                    } else if (dragMode == DRAG_MODE_MORE) {
                        AccessibilityManager accessibilityManager = (AccessibilityManager) hostContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
                        boolean status = accessibilityManager != null && accessibilityManager.isEnabled() && accessibilityManager.isTouchExplorationEnabled();
                        if (status) {
                            if (getBehavior().getState() == VBottomSheetBehavior.STATE_COLLAPSED) {
                                getBehavior().setStateFromClick(VBottomSheetBehavior.STATE_HALF_EXPANDED);
                            } else if (getBehavior().getState() == VBottomSheetBehavior.STATE_EXPANDED) {
                                getBehavior().setStateFromClick(VBottomSheetBehavior.STATE_COLLAPSED);
                            } else if (getBehavior().getState() == VBottomSheetBehavior.STATE_HALF_EXPANDED) {
                                getBehavior().setStateFromClick(VBottomSheetBehavior.STATE_EXPANDED);
                            }
                        }
                    }
                }
            });

            ViewCompat.setAccessibilityDelegate(dragView, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, @NonNull AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_LONG_CLICK);
                }
            });
            dragView.setContentDescription(getContext().getString(R.string.torviria_sheet_drag_view_roledescription_rom14_0));

            /*标题栏的设置*/
            disableNightMode(closeButton);
            // Night recolouring is turned off, and the close icon is applied as a background from
            // resources; configuration changes reload the same drawable.
            closeButton.setBackgroundResource(R.drawable.torviria_sheet_exit_rom14_0);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only cancels while the frame is visible, so taps on a sheet that has already
                    // been dismissed do nothing.
                    if (getVisibility() == View.VISIBLE) {
                        cancel();
                    }
                }
            });
            closeButton.setContentDescription(getContext().getString(R.string.torviria_sheet_button_roledescription_rom14_0));


            if (P.mTitle != null) {
                if (titleTextView != null) {
                    titleTextView.setText(params.mTitle);
                }
            }
            // Only the image-left layout assigns descriptionTextView, so a description reaches the
            // screen only when that layout was chosen.
            if (P.mDescription != null && descriptionTextView != null) {
                descriptionTextView.setText(params.mDescription);
            }

            if (P.mIcon != null && titleImageView != null) {
                titleImageView.setVisibility(View.VISIBLE);
                titleImageView.setBackground(P.mIcon);
            }

            // When both a drawable and a resource id are set, the id is applied second and wins.
            if (P.mIconId != 0 && titleImageView != null) {
                titleImageView.setVisibility(View.VISIBLE);
                titleImageView.setBackgroundResource(P.mIconId);
            }

            if (P.mMainButtonIcon != null && mainButton != null) {
                mainButton.setVisibility(View.VISIBLE);
                mainButton.setBackground(P.mMainButtonIcon);
                // The listener reads params when clicked and receives the sheet rather than the
                // button, so a listener set later with setMainBtn takes effect without another
                // build.
                mainButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != params.mMainButtonListener) {
                            params.mMainButtonListener.onClick(VBottomSheet.this);
                        }
                    }
                });
            }
            // As with the title icon, a resource id is applied after a drawable and replaces it.
            if (P.mMainButtonIconId != 0 && mainButton != null) {
                mainButton.setVisibility(View.VISIBLE);
                mainButton.setBackgroundResource(P.mMainButtonIconId);
                mainButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != params.mMainButtonListener) {
                            params.mMainButtonListener.onClick(VBottomSheet.this);
                        }
                    }
                });
            }
            // The secondary button follows the same rules as the main one: drawable first, then
            // resource id, with the listener read from params at click time.
            if (P.mSecondaryButtonIcon != null && secondaryButton != null) {
                secondaryButton.setVisibility(View.VISIBLE);
                secondaryButton.setBackground(P.mSecondaryButtonIcon);
                secondaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != params.mSecondaryButtonListener) {
                            params.mSecondaryButtonListener.onClick(VBottomSheet.this);
                        }
                    }
                });
            }
            if (P.mSecondaryButtonIconId != 0 && secondaryButton != null) {
                secondaryButton.setVisibility(View.VISIBLE);
                secondaryButton.setBackgroundResource(P.mSecondaryButtonIconId);
                secondaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != params.mSecondaryButtonListener) {
                            params.mSecondaryButtonListener.onClick(VBottomSheet.this);
                        }
                    }
                });
            }
        }

        // The layout is cleared first so that repeated builds do not stack copies; children are
        // then added as title, content, then footer in this vertical layout.
        bottomSheetLayout.removeAllViews();
        if (titleView != null) {
            bottomSheetLayout.addView(titleView);
        }
        if (layoutParams == null) {
            if (P.mFooterView != null) {
                // With a footer and no caller params, the content gets weight 1 so that it takes
                // the space left over and the footer stays below it.
                bottomSheetLayout.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0F));
            } else {
                bottomSheetLayout.addView(view);
            }
        } else {
            bottomSheetLayout.addView(view, layoutParams);
        }
        if (P.mFooterView != null) {
            // Kept in a field so that onSlide can offset it while the sheet moves.
            footerView = P.mFooterView;
            bottomSheetLayout.addView(P.mFooterView);
        }
        if (!outsideTouchable) {//点击区域以外响应点击事件
            topLayout.findViewById(R.id.touch_outside).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An outside tap closes the sheet only when cancelable and
                    // canceledOnTouchOutside are both true and the frame is visible.
                    if (!cancelable || getVisibility() != View.VISIBLE) {
                        return;
                    }
                    if (canceledOnTouchOutside) {
                        cancel();
                    }
                }
            });
        }
        /* 添加无障碍功能 */
        ViewCompat.setAccessibilityDelegate(bottomSheetLayout, new AccessibilityDelegateCompat() {
            // Screen readers are offered a dismiss action only while cancelable is true, and
            // performing it runs the same two-step cancel as a tap.
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, @NonNull AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (cancelable) {
                    info.addAction(AccessibilityNodeInfoCompat.ACTION_DISMISS);
                    info.setDismissable(true);
                } else {
                    info.setDismissable(false);
                }
            }

            @Override
            public boolean performAccessibilityAction(View host, int action, Bundle args) {
                if (action == AccessibilityNodeInfoCompat.ACTION_DISMISS && cancelable) {
                    cancel();
                    return true;
                }
                return super.performAccessibilityAction(host, action, args);
            }
        });

        // Touches on the sheet are always consumed, so they never reach the outside-tap view or
        // this frame's onTouchEvent.
        bottomSheetLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        // 添加Hover效果
        if ((isPadDevice = VDeviceUtils.isPad()) && hoverManager != null) {
            // The pad check is also stored in isPadDevice here. The three title buttons share a
            // size list of 36 each, used for both size arguments, and the drag handle is
            // registered with its own values.
            hoverManager.createHoverEffect(VBottomSheet.this, hostContext);//设置弹窗热区
            ArrayList<View> mHoverTargetViews = new ArrayList<>();
            ArrayList<Integer> mHoverTargetViewsSize = new ArrayList<>();
            mHoverTargetViews.add(closeButton);
            mHoverTargetViews.add(mainButton);
            mHoverTargetViews.add(secondaryButton);

            mHoverTargetViewsSize.add(36);
            mHoverTargetViewsSize.add(36);
            mHoverTargetViewsSize.add(36);

            hoverManager.addHoverTargets(dragView, 60, 20, 8);
            hoverManager.addHoverTargets(buttonContainer, mHoverTargetViews, mHoverTargetViewsSize, mHoverTargetViewsSize, 8);
        }
    }

    /**
     * 将View设置到BottomSheet的内容上
     *
     * @param contentView 需要设置的视图内容
     */
    public void setContentView(@LayoutRes int contentView) {
        // A resource id of 0 is ignored. Before inflation coordinatorLayout is null, and
        // LayoutInflater with no root drops the layout's own size params; afterwards the
        // coordinator supplies them without attaching the view.
        if (contentView != 0) {
            View mContentView = getLayoutInflater().inflate(contentView, coordinatorLayout, false);
            params.mContentView = mContentView;
        }
    }

    /**
     * 将View设置到BottomSheet的内容上
     *
     * @param contentView 需要设置的视图内容
     */
    public void setContentView(View contentView) {
        // Caller layout params from an earlier three-argument call stay in place, and build() uses
        // them for this view as well.
        params.mContentView = contentView;
    }

    /**
     * 将View和LayoutParams一起设置到BottomSheet的内容上
     *
     * @param contentView 需要设置的视图内容
     * @param params      需要设置的视图布局参数
     */
    public void setContentView(View contentView, ViewGroup.LayoutParams params) {
        // Params given here override the weight-1 params build() would otherwise use for content
        // above a footer.
        VBottomSheetParams P = this.params;
        P.mContentView = contentView;
        P.mContentViewParams = params;
    }

    /**
     * 设置标题
     *
     * @param title   标题文案
     * @param gravity 标题布局的对齐方式
     */
    public void setTitle(String title, int gravity) {
        // The gravity only affects which built-in title layout build() picks, and only when no
        // icon or description is set.
        VBottomSheetParams P = this.params;
        P.mTitle = title;
        P.titleLayoutGravity = gravity;
    }

    /**
     * 设置标题
     *
     * @param title 标题文案
     */
    public void setTitle(String title) {
        VBottomSheetParams P = this.params;
        P.mTitle = title;
    }

    /**
     * 设置标题
     *
     * @param title 标题文案的资源id
     */
    public void setTitle(int title) {
        // The string is resolved now from the host context, so a later locale change does not
        // update it until this is called again.
        String string = hostContext.getString(title);
        VBottomSheetParams P = this.params;
        P.mTitle = string;
    }

    /**
     * 设置标题
     *
     * @param title   标题文案的资源id
     * @param gravity 标题布局的对齐方式
     */
    public void setTitle(int title, int gravity) {
        String string = hostContext.getString(title);
        VBottomSheetParams P = this.params;
        P.mTitle = string;
        P.titleLayoutGravity = gravity;
    }

    /**
     * 设置顶部描述部分
     *
     * @param description 需要设置的描述文案（ 左对齐布局使用）
     */
    public void setDescription(String description) {
        VBottomSheetParams P = this.params;
        // Shown only in the image-left layout, which a non-null description itself selects in
        // build().
        P.mDescription = description;
    }

    /**
     * 设置顶部描述部分
     *
     * @param description 需要设置的描述文案（ 左对齐布局使用）
     */
    public void setDescription(int description) {
        String string = hostContext.getString(description);
        VBottomSheetParams P = this.params;
        P.mDescription = string;
    }

    /**
     * 设置顶部icon图书（ 左对齐布局使用）
     *
     * @param icon 需要设置的图标图片icon（ 左对齐布局使用）
     */
    public void setImage(Drawable icon) {
        VBottomSheetParams P = this.params;
        // Like every setter here, this only updates params; nothing on screen changes until the
        // next build().
        P.mIcon = icon;
    }

    /**
     * 设置顶部icon图书（ 左对齐布局使用）
     *
     * @param icon 需要设置的图标id（ 左对齐布局使用）
     */
    public void setImage(@DrawableRes int icon) {
        VBottomSheetParams P = this.params;
        P.mIconId = icon;
    }

    /**
     * 设置主按键
     *
     * @param icon     需要设置的图标 icon（ 左对齐布局使用）
     * @param listener 需要设置的图标 响应事件（ 左对齐布局使用）
     */
    public void setMainBtn(Drawable icon, View.OnClickListener listener) {
        VBottomSheetParams P = this.params;
        // Setting both a main and a secondary icon, with no gravity, makes build() choose the
        // left-aligned title layout.
        P.mMainButtonIcon = icon;
        P.mMainButtonListener = listener;
    }

    /**
     * 设置主按键
     *
     * @param icon     需要设置的图标id（ 左对齐布局使用）
     * @param listener 需要设置的图标 响应事件（ 左对齐布局使用）
     */
    public void setMainBtn(@DrawableRes int icon, View.OnClickListener listener) {
        VBottomSheetParams P = this.params;
        P.mMainButtonIconId = icon;
        P.mMainButtonListener = listener;
    }


    /**
     * 设置次按键
     *
     * @param icon     需要设置的图标 icon（ 左对齐布局使用）
     * @param listener 需要设置的图标 响应事件（ 左对齐布局使用）
     */
    public void setSecondaryBtn(Drawable icon, View.OnClickListener listener) {
        VBottomSheetParams P = this.params;
        P.mSecondaryButtonIcon = icon;
        P.mSecondaryButtonListener = listener;
    }

    /**
     * 设置次按键
     *
     * @param icon     需要设置的图标Id（ 左对齐布局使用）
     * @param listener 需要设置的图标 响应事件（ 左对齐布局使用）
     */
    public void setSecondaryBtn(@DrawableRes int icon, View.OnClickListener listener) {
        VBottomSheetParams P = this.params;
        P.mSecondaryButtonIconId = icon;
        P.mSecondaryButtonListener = listener;
    }

    /**
     * @deprecated 与 {@link #setFooterView(View)} 效果相同
     */
    @Deprecated
    public void setFixedFooterView(View footerView) {
        // Writes the same footer field as setFooterView, so the last call of either wins.
        VBottomSheetParams P = this.params;
        P.mFooterView = footerView;
    }

    /**
     * 设置底部固定布局
     */
    public void setFooterView(View footerView) {
        VBottomSheetParams P = this.params;
        // A footer changes the content's default layout params in build() and is offset by onSlide
        // so that it stays fixed on screen.
        P.mFooterView = footerView;
    }

    /**
     * 完全自定义的布局
     *
     * @param mSubTitleLayout 需要设置的布局，注意原来规范的布局可以不写
     */
    public void setSubTitleView(View mSubTitleLayout) {
        VBottomSheetParams P = this.params;
        // Ignored when a full title view is also set, because setTitleView takes precedence in
        // build().
        P.mSubTitleLayout = mSubTitleLayout;
    }

    /**
     * 完全自定义的布局
     *
     * @param mTitleLayout 需要设置的布局，注意原来规范的布局可以不写
     */
    public void setTitleView(View mTitleLayout) {
        VBottomSheetParams P = this.params;
        // The view is used as the whole title area, so the built-in buttons, divider and drag
        // handle are not looked up.
        P.mTitleLayout = mTitleLayout;
    }

    /**
     * 获取主按键
     */
    public VHotspotButton getMainBtn() {
        // Null before build() and when a custom title or subtitle view is used.
        return mainButton;
    }

    /**
     * 获取次按键
     */
    public VHotspotButton getSecondaryBtn() {
        return secondaryButton;
    }

    /**
     * 获取关闭按钮
     */
    public VHotspotButton getCloseBtn() {
        return closeButton;
    }

    /**
     * 设置是否支持空白取消
     *
     * @param cancelable 是否支持空白取消（ 类似 android.app.Dialog#setCancelable(boolean)）
     */
    public void setCancelable(boolean cancelable) {
        // Passed to the behavior only when the value changes and the behavior exists; otherwise
        // ensureSheetView() reads the field when it creates the behavior.
        if (this.cancelable != cancelable) {
            this.cancelable = cancelable;
            if (behavior != null) {
                behavior.setHideable(cancelable);
            }
        }
    }

    /**
     * 设置是否支持空白取消
     *
     * @param canceledOnTouchOutside 是否支持取消弹窗 （ 类似 android.app.Dialog#setCanceledOnTouchOutside(boolean)）
     */
    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        // Turning outside cancelling on also makes the sheet cancelable, while turning it off
        // leaves cancelable as it is.
        if (canceledOnTouchOutside && !this.cancelable) {
            this.cancelable = true;
        }
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    /**
     * 设置是否支持穿透点击
     */
    public void setOutsideTouchable() {
        // One-way, and it must be called before build(), which is where the outside-tap listener
        // is installed or skipped.
        outsideTouchable = true;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // With outsideTouchable the default FrameLayout handling runs, which lets events pass
        // through when the view is not clickable; otherwise every touch that reaches this frame is
        // consumed so the host underneath gets none.
        if (outsideTouchable) {//外层布局是Touch区域则执行默认事件
            return super.onTouchEvent(event);
        }
        return true;
    }

    /**
     * 设置关闭监听事件
     *
     * @param listener 关闭按钮的点击事件
     */
    public void setCloseButtonClickListener(View.OnClickListener listener) {
        // Only works after build() has found the close button. It replaces the default close
        // handler: the caller's listener runs first, then the sheet cancels if it is still
        // visible.
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(v);
                    if (getVisibility() == View.VISIBLE) {
                        cancel();
                    }
                }
            });
        }
    }

    /**
     * 消除默认的动画回调
     */
    public void removeDefaultCallback() {
        // After this, footer offsets, divider and handle visibility, accessibility relabelling and
        // the cancel on STATE_HIDDEN are no longer driven by the behavior; it expects the behavior
        // to have been created already.
        behavior.removeBottomSheetCallback(bottomSheetCallback);
    }

    /**
     * 始终隐藏标题分割线
     */
    public void hideTitleDividerWhenScroll() {
        // Must be set before the behavior next reports scrolling; it stops onDividerShow from ever
        // making the divider visible.
        titleDividerHidden = true;
    }

    /**
     * 是否隐藏拖拽条
     */
    public void hideTitleDragView() {
        // Set before build() to hide the handle at once; otherwise it applies at the next
        // onDragViewShow.
        dragViewHidden = true;
    }

    /**
     * 是否跟随系统夜间状态
     *
     * @param followSystemDarkMode 是否跟随系统夜间状态
     */
    public void setFollowSystemDarkMode(boolean followSystemDarkMode) {
        // Only consulted later, at the next configuration change or show(); it does not refresh
        // current colours.
        this.followSystemDarkMode = followSystemDarkMode;
    }

    /**
     * Read by getSystemRadius(); setFollowSystemRadius also passes it to the behavior and the
     * sheet layout.
     */
    public boolean followSystemRadius = true;//是否跟随系统圆角

    /**
     * 是否跟随系统圆角
     *
     * @param followSystemRadius 是否跟随系统圆角
     */
    public void setFollowSystemRadius(boolean followSystemRadius) {
        this.followSystemRadius = followSystemRadius;
        // getBehavior() already inflates the sheet, so the null check below is met before the
        // layout is told.
        getBehavior().setFollowSystemRadius(followSystemRadius);
        if (bottomSheetLayout == null) {
            ensureSheetView();
        }
        bottomSheetLayout.setFollowSystemRadius(followSystemRadius);
    }

    /**
     * Held only until the behavior exists; ensureSheetView() passes it over at creation, and later
     * calls to setMaxHeight go straight to the behavior.
     */
    public int maxHeight = -1;

    /**
     * 设置最大高度
     */
    public void setMaxHeight(@Px int height) {
        // After the behavior exists the height goes straight to it and this field is not updated.
        if (behavior != null) {
            behavior.setMaxHeight(height);
        } else {
            maxHeight = height;
        }
    }

    /**
     * 启用背景遮罩效果
     */
    public void setDimEnabled() {
        // Only read by show() and startDimAnimation(), so it must be called before show() for the
        // fade-in to happen.
        dimEnabled = true;
    }

    /**
     * @param dismissWithAnimation boolean
     */
    public void setDismissWithAnimation(boolean dismissWithAnimation) {
        this.dismissWithAnimation = dismissWithAnimation;
    }

    public boolean getDismissWithAnimation() {
        return dismissWithAnimation;
    }

    public void startDimAnimation() {
        // A second request while a fade-out is running is ignored, and a running fade-in is
        // stopped so that only one animator writes dimAlpha.
        if (dimAnimator != null && dimAnimator.isRunning()) {
            return;
        }
        if (showAnimator != null && showAnimator.isRunning()) {
            showAnimator.cancel();
        }
        // With dimming off nothing is animated and cancel() is not called from here; the hide
        // finishes through the behavior's STATE_HIDDEN callback.
        if (!dimEnabled) {
            return;
        }
        // Fades from the current alpha to 0 over 300 ms with the same curve as the fade-in; for
        // example, from 76 down to 0.
        dimAnimator = ValueAnimator.ofInt(dimAlpha, 0);
        dimAnimator.setDuration(300);
        dimAnimator.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f));

        dimAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                dimAlpha = (int) dimAnimator.getAnimatedValue();
                dimDrawable.setAlpha(dimAlpha);
            }
        });

        dimAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(@NonNull Animator animation) {
                dimAnimating = true;
            }

            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
                dimAnimating = false;
                // By now the behavior has usually reached STATE_HIDDEN, so this cancel() takes the
                // branch that hides the sheet and the frame; if not, it asks the behavior to hide
                // first.
                if (isShowing()) {
                    cancel();
                }
            }

            @Override
            public void onAnimationCancel(@NonNull Animator animation) {
            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animation) {
            }
        });

        dimAnimator.start();
    }

    public static void disableNightMode(ViewGroup view) {
        try {
            // Calls View's setNightMode(0) through reflection; any failure, such as the method not
            // existing, is swallowed and the view keeps its default night handling.
            Method method = View.class.getDeclaredMethod("setNightMode", int.class);
            method.setAccessible(true);
            method.invoke(view, 0);//setNightMode(0)
        } catch (Exception any) {
        }
    }

    /**
     * @brief HOVER 事件分发
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On pads, pointer-class touch events go to the hover manager as well, but not while the
        // sheet is hiding; the event then always continues to normal dispatch, so it is never
        // consumed here.
        if (isPadDevice && !getBehavior().isHiding() && (ev.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
            int action = ev.getAction();
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE
                    || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                hoverManager.dispatchTouchEvent(ev);
            }
        }

        return super.dispatchTouchEvent(ev);
    }


    /**
     * @brief HOVER 事件分发
     */
    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        // Hover enter, move and exit from pointer devices feed the hover manager on pads while the
        // sheet is not hiding; normal dispatch follows in all cases.
        if (isPadDevice && !getBehavior().isHiding() && (ev.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
            int action = ev.getAction();
            if (action == MotionEvent.ACTION_HOVER_ENTER
                    || action == MotionEvent.ACTION_HOVER_MOVE
                    || action == MotionEvent.ACTION_HOVER_EXIT) {
                hoverManager.dispatchHoverEvent(ev);
            }
        }

        return super.dispatchGenericMotionEvent(ev);
    }

    public ImageView getTitleImageView() {
        return titleImageView;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public TextView getDescriptionTextView() {
        return descriptionTextView;
    }

    public LinearLayout getBottomSheet() {
        // Null until the sheet has been inflated by build(), getBehavior() or a background setter.
        return bottomSheetLayout;
    }

    public VDivider getTitleDividerView() {
        return titleDivider;
    }

    /**
     * 隐藏关闭按钮
     */
    public void hideCloseButton() {
        // Only has an effect after build() has found the close button.
        if (closeButton != null) {
            closeButton.setVisibility(View.GONE);
        }
    }

    /**
     * 设置关闭按钮颜色
     *
     * @param color 颜色值
     */
    public void setCloseButtonColor(int color) {
        if (closeButton != null) {
            // Loads the close icon again from resources as a VectorDrawable, tints it and sets it
            // as the button background; only has an effect after build().
            VectorDrawable drawable = (VectorDrawable) hostContext.getResources().getDrawable(R.drawable.torviria_sheet_exit_rom14_0);
            if (drawable != null) {
                drawable.setTint(color);
                closeButton.setBackground(drawable);
            }
        }
    }

    public VSheetHoverManager getHoverManager() {
        // The same instance for the whole life of the view, created in the constructor.
        return hoverManager;
    }
}
