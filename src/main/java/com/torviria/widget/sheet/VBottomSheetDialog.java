/*
 * Builds and runs a bottom sheet dialog whose setters mostly record title, icon, buttons and
 * content into a params object that build() later turns into views inside a container created by
 * ensureBottomSheet. A VBottomSheetBehavior attached to the sheet drives its states, and its
 * callback feeds accessibility labels, divider and drag-handle visibility, hover targets and the
 * hide sequence back into this dialog. onCreate sets up the window (transparent status bar, no
 * system dim, dimDrawable as background, split width and gravity, pad hover targets), and onStart
 * plays a spring slide-in with a fading scrim. Cancelling is two-phase: cancel() first moves the
 * behavior to STATE_HIDDEN, whose callbacks start the exit dim and call cancel() again, and the
 * real Dialog cancel runs only once the sheet is hidden and the dim has finished.
 */
package com.torviria.widget.sheet;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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
import android.view.Gravity;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Px;
import androidx.annotation.RestrictTo;
import androidx.annotation.StyleRes;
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
import com.torviria.core.utils.VStringUtils;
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
 * 对外Sheet控件api接口类，支持pad适配与二段态拖拽。
 */
public class VBottomSheetDialog extends Dialog implements IResponsive {

    /**
     * Sheet state codes compared against getBehavior().getState(), the behavior's state field and
     * the callback's newState, and passed to setState/setStateFromClick, so they have to match the
     * numbering VBottomSheetBehavior reports.
     */
    public static final int STATE_DRAGGING = 1; // STATE_DRAGGING

    public static final int STATE_SETTLING = 2; // STATE_SETTLING

    public static final int STATE_EXPANDED = 3; // STATE_EXPANDED

    public static final int STATE_COLLAPSED = 4; // STATE_COLLAPSED

    /**
     * cancel() drives the behavior to this state before finishing, and onStateChanged calls
     * cancel() again when it is reached.
     */
    public static final int STATE_HIDDEN = 5; // STATE_HIDDEN

    /**
     * Only reached from drag-view clicks when dragMode is DRAG_MODE_MORE, and only while touch
     * exploration is on, plus whatever the behavior itself settles to.
     */
    public static final int STATE_HALF_EXPANDED = 6; // STATE_HALF_EXPANDED


    /** 拖拽模式-无 */
    public static final int DRAG_MODE_NONE = 0;
    /** 拖拽模式-一段态拖拽（折叠/展开） */
    public static final int DRAG_MODE_NORMAL = 1;
    /** 拖拽模式-二段态拖拽（折叠/半展开/展开） */
    public static final int DRAG_MODE_MORE = 2;

    /**
     * @hide
     */
    @Retention(RetentionPolicy.SOURCE)
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public @interface State {
    }

    /**
     * @hide
     * 拖拽模式
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    @Retention(RetentionPolicy.SOURCE)
    public @interface DragMode {
    }

    /**
     * 是否在退出时使用动画
     */
    public boolean dismissWithAnimation = true;
    /**
     * 是否跟随系统深色模式变化,默认开启。如果不开启，那么需要单独适配深色模式
     */
    public boolean followSystemDarkMode = true;
    /**
     * 是否可以通过back/外部点击事件取消sheet，默认true（可以）
     */
    public boolean cancelable = true;
    /**
     * Resolved lazily: unless setCanceledOnTouchOutside has run, the first outside tap reads the
     * theme's windowCloseOnTouchOutside attribute (default true) and caches it here.
     */
    public boolean canceledOnTouchOutside = true;
    /** 是否已确定canceledOnTouchOutside的取值 */
    public boolean canceledOnTouchOutsideSet;
    /**
     * Scrim fade-in, built in onStart's layout listener; startDimAnimation cancels it if it is
     * still running when the hide begins.
     */
    public ValueAnimator enterDimAnimator;
    /**
     * Scrim fade-out built by startDimAnimation; while it runs, further startDimAnimation calls
     * return at once so the fade is not restarted.
     */
    public ValueAnimator exitDimAnimator;
    /**
     * When true, neither enter nor exit dim animators are built, so the scrim stays at alpha 0;
     * together with outsideTouchable it also makes onTouchEvent forward touches to the owning
     * Activity.
     */
    public boolean transparent = false;
    /**
     * When true, build() attaches no click listener to the touch_outside view, so taps outside the
     * sheet do not cancel it; it must be set before build() to have that effect.
     */
    public boolean outsideTouchable = false;
    /**
     * Read by onDividerShow; once true, the divider's visibility is no longer changed while the
     * content scrolls.
     */
    public boolean hideTitleDivider = false;
    /**
     * Read by build() and onDragViewShow; either way a true value keeps the drag handle GONE.
     */
    public boolean hideTitleDragView = false;
    /**
     * One of the DRAG_MODE_* values; controls what a click on the drag handle does and which
     * accessibility labels it gets. setDragMode also configures peek height on the behavior.
     */
    public int dragMode = DRAG_MODE_NONE;
    /**
     * Passed to the behavior only inside ensureBottomSheet; setMaxHeight writes here only while
     * the behavior does not exist yet.
     */
    public int maxHeight = -1;
    /**
     * Gates the system fillet lookup in getSystemRadius and is pushed to the behavior and the
     * sheet by setFollowSystemFillet.
     */
    public boolean followSystemFillet = true;

    //默认颜色；
    public final ColorDrawable dimDrawable = new ColorDrawable(Color.BLACK);
    /**
     * Current scrim alpha, 0 to 255 in practice. Targets come from 256 * amount: 0.3 gives
     * (int)76.8 = 76 and 0.6 gives (int)153.6 = 153; the enter animator starts from this value and
     * the exit animator runs it down to 0.
     */
    public int dimAlpha = 0;
    //不跟随系统深色模式时使用的遮罩系数
    public float dimAmount = 0.3f;

    /**
     * Applied with windowHeight in onCreate, but onCreate then sets the layout again with
     * params.splitWidth as the width, and reLayoutSplit does the same.
     */
    public int windowWidth = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
    public int windowHeight = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
    /**
     * Applied to the window once in onCreate, so later changes need a fresh onCreate to take
     * effect.
     */
    public int softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
    /**
     * -1 means onCreate skips setGravity here; onCreate then sets params.splitGravity regardless.
     */
    public int windowGravity = -1;

    /**
     * True between the start and end of the exit dim animation; cancel() will not finish the
     * Dialog while it is set, and the animation's end handler calls cancel() again.
     */
    public boolean dimAnimating = false;

    /**
     * Set in onCreate from VDeviceUtils.isPad(); hover dispatch, hover target updates and pointer
     * resets only happen when it is true.
     */
    public boolean padMode;//pad设备上开启hover动效

    /**
     * Window title used in onCreate only while touch exploration is active; when empty, a
     * framework string resource is used instead.
     */
    public String talkbackWindowTitle = null;//无障碍模式下的窗口title

    /**
     * Toggled by onAttachedToWindow/onDetachedFromWindow; cancel() and dismiss() do nothing while
     * it is false.
     */
    public boolean attachedToWindow = false;

    /**
     * Either the caller's params.mTitleLayout, a freshly inflated subtitle container, or one of
     * the built-in title layouts; the custom and built-in choices are kept across builds once set.
     */
    public View titleLayout;
    public VBottomSheetBehavior<LinearLayout> behavior;
    public CoordinatorLayout coordinatorLayout;
    /**
     * Rounded container that build() fills with the title layout followed by the content view; the
     * behavior and the slide animation both act on it.
     */
    public VCustomRoundRectLayout bottomSheet;
    /**
     * Root inflated by ensureBottomSheet and passed to super.setContentView; its null check is
     * what makes ensureBottomSheet run only once.
     */
    public FrameLayout containerLayout;
    /**
     * The three buttons are found only in the built-in title layouts, so they stay null when a
     * custom title view or a subtitle view is used.
     */
    public VHotspotButton closeButton;
    public VHotspotButton secondaryButton;
    public VHotspotButton mainButton;

    /**
     * Tap and accessibility target for switching sheet states; its content description and click
     * action label are rewritten on each state change.
     */
    public ViewGroup dragView;
    public ImageView dragIcon;

    public VDivider titleDivider;
    public TextView titleView;
    public TextView descriptionView;
    public ImageView titleImageView;

    public ViewGroup buttonContainer;

    /**
     * Entry spring created in onStart; onStartHide cancels it if it is still running so it does
     * not keep moving the sheet during the hide.
     */
    public SpringAnimation slideAnimation;

    /**
     * Holds every value the setters record (texts, icons, button listeners, content view, split
     * width and gravity) until build() or onCreate reads it.
     */
    public final VBottomSheetDialogParams params;
    /**
     * Receives configuration changes from notifyConfigurationChanged and onConfigurationChanged.
     */
    public BaseStateManager stateManager;
    public ResponsiveState responsiveState;
    public final VSheetHoverManager hoverManager = new VSheetHoverManager();

    /**
     * Uses the library's default bottom sheet dialog style.
     */
    public VBottomSheetDialog(@NonNull Context context) {
        this(context, R.style.BottomSheetDialog);
    }

    /**
     * The no-title feature is requested here because a window feature has to be requested before
     * any content is set. The dialog is then registered with a BaseStateManager as its IResponsive
     * target.
     */
    public VBottomSheetDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        VLogUtils.d("vsheet_4.1.0.10", "new instance");
        this.context = context;
        this.params = new VBottomSheetDialogParams();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        stateManager = new BaseStateManager();
        stateManager.bindResponsive(this);
    }

    /**
     * Besides passing cancelable to Dialog, stores it in this class's field, which
     * ensureBottomSheet later passes to behavior.setHideable.
     */
    public VBottomSheetDialog(@NonNull Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        VLogUtils.d("vsheet_4.1.0.10", "new instance");
        this.context = context;
        this.params = new VBottomSheetDialogParams();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.cancelable = cancelable;
        stateManager = new BaseStateManager();
        stateManager.bindResponsive(this);
        stateManager = new BaseStateManager();
        stateManager.bindResponsive(this);
    }

    /**
     * When set, onBackPressed hands the event to this listener and skips all of its own back
     * handling.
     */
    public interface OnBackPressedListener {
        void onBackPressed(VBottomSheetDialog vSheetDialog);
    }
    public OnBackPressedListener onBackPressedListener;

    /**
     * The context given to the constructor; resources and system services are read from it, while
     * inflation goes through getLayoutInflater()/getContext(), which carry the dialog theme.
     */
    public final Context context;

    /**
     * Calls View's setNightMode(int) reflectively with 0 on the given view; getDeclaredMethod only
     * looks at methods declared on View itself, and any exception (such as the method not
     * existing) is swallowed, leaving the view unchanged.
     */
    public static void disableNightMode(ViewGroup view) {
        try {
            Class<?> clazz = Class.forName("android.view.View");
            Method setNightMode = clazz.getDeclaredMethod("setNightMode",
                    new Class[]{int.class});
            setNightMode.setAccessible(true);
            setNightMode.invoke(view, 0);
        } catch (Exception ignored) {
        }
    }

    /**
     * 创建容器布局与behavior
     */
    public final void ensureBottomSheet() {
        // Runs only once per dialog: later calls return without touching the views, so the
        // behavior and its callback are attached exactly once. getBehavior and the background
        // setters call this lazily.
        if (containerLayout == null) {
            containerLayout = (FrameLayout)View.inflate(getContext(), R.layout.torviria_sheet_dialog_container_rom14_0, null);
            coordinatorLayout = containerLayout.findViewById(R.id.coordinator);
            bottomSheet = containerLayout.findViewById(R.id.design_bottom_sheet);
            {
                // Clipping to the outline keeps child content inside the sheet's rounded outline.
                bottomSheet.setClipToOutline(true);
                bottomSheet.setOutlineSpotShadowColor(context.getResources().getColor(R.color.torviria_sheet_shadow_color_rom14_0));
                bottomSheet.setBackgroundColor(context.getResources().getColor(R.color.torviria_sheet_layout_color_rom14_0));
            }

            // The behavior must come from the sheet inside the CoordinatorLayout; its callback is
            // the path by which state changes reach this dialog.
            behavior = VBottomSheetBehavior.from(bottomSheet);
            behavior.addBottomSheetCallback(bottomSheetCallback);
            // A sheet created non-cancelable is made non-hideable; setCancelable keeps this in
            // sync afterwards.
            behavior.setHideable(cancelable);
            behavior.setMaxHeight(maxHeight);
            // -1 disables the behavior's default peek height; setDragMode sets a real peek height
            // for the draggable modes.
            behavior.setPeekHeight(-1);//禁用默认peekHeight
            // A responsive state may have arrived through onBindResponsive before the behavior
            // existed, so it is handed over here.
            if (responsiveState != null) {
                behavior.setResponsiveState(responsiveState);
            }
            behavior.setSaveFlags(0);
        }
    }

    /**
     * Turns params into views: picks or inflates a title layout, wires its buttons and drag
     * handle, then replaces the sheet's children with title plus content and installs the
     * outside-tap and accessibility handlers. Setters that write params take effect only on the
     * next build().
     */
    public void build() {
        //将用户自定义的组件全部添加进去
        View contentView = params.mContentView;
        ViewGroup.LayoutParams contentViewParams = params.mContentViewParams;

        // Guarantees containerLayout, coordinatorLayout, bottomSheet and behavior exist before any
        // of them are used below.
        ensureBottomSheet();
        //组装容器和各元素
        CoordinatorLayout coordinator = containerLayout.findViewById(R.id.coordinator);

        // A caller-supplied title view wins over everything else; it is adopted only when no title
        // layout exists yet, so a second build keeps the first one.
        if (params.mTitleLayout != null) {
            if (titleLayout == null) {
                titleLayout = params.mTitleLayout;
            }
        } else if (params.mSubTitleLayout != null) {
            // The subtitle path inflates a new container on every build and takes only drag handle
            // and subtitle from it, so no buttons, title text or divider are looked up here.
            titleLayout = getLayoutInflater().inflate(R.layout.torviria_sheet_subtitle_container_rom14_0, null, false);
            ViewGroup subtitle = titleLayout.findViewById(R.id.subtitle_container);
            // A View can have only one parent and addView throws if it already has one, so the
            // subtitle view is detached from any earlier container first.
            if (params.mSubTitleLayout.getParent() instanceof ViewGroup) {
                ((ViewGroup) params.mSubTitleLayout.getParent()).removeView(params.mSubTitleLayout);
            }
            subtitle.addView(params.mSubTitleLayout);
            dragView = titleLayout.findViewById(R.id.drag_hot);
            dragIcon = titleLayout.findViewById(R.id.sheet_dialog_title_drag_icon);
            if (hideTitleDragView) {
                dragView.setVisibility(View.GONE);
            }

            // DRAG_MODE_NORMAL toggles COLLAPSED and EXPANDED; any other state (dragging,
            // settling, half expanded) is ignored. DRAG_MODE_MORE cycles COLLAPSED to
            // HALF_EXPANDED to EXPANDED and back to COLLAPSED, but only while touch exploration is
            // on.
            dragView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dragMode == DRAG_MODE_NORMAL) {
                        if (getBehavior().getState() == STATE_COLLAPSED) {
                            getBehavior().setStateFromClick(STATE_EXPANDED);
                        } else {
                            if (getBehavior().getState() == STATE_EXPANDED) {
                                getBehavior().setStateFromClick(STATE_COLLAPSED);
                            }
                        }
                    } else if (dragMode == DRAG_MODE_MORE) {
                        if (isTouchExplorationActive()) {//仅在无障碍触摸浏览开启时响应
                            if (getBehavior().getState() == STATE_COLLAPSED) {
                                getBehavior().setStateFromClick(STATE_HALF_EXPANDED);
                            } else if (getBehavior().getState() == STATE_EXPANDED) {
                                getBehavior().setStateFromClick(STATE_COLLAPSED);
                            } else if (getBehavior().getState() == STATE_HALF_EXPANDED) {
                                getBehavior().setStateFromClick(STATE_EXPANDED);
                            }
                        }
                    }
                }
            });

            {
                // Adds a long-click action to the handle's accessibility node on top of the
                // defaults.
                ViewCompat.setAccessibilityDelegate(dragView, new AccessibilityDelegateCompat(){
                    @Override
                    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                        super.onInitializeAccessibilityNodeInfo(host, info);
                        info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_LONG_CLICK);
                    }
                });

                dragView.setContentDescription(getContext().getString(R.string.torviria_sheet_drag_view_roledescription_rom14_0));
            }
        } else {
            // A built-in layout is inflated only once; afterwards the existing titleLayout is
            // reused and its views are looked up again below.
            if (titleLayout == null) {
                // Any icon (drawable or resource id) or a description selects the layout with an
                // image on the left and a description line.
                if (params.mIcon != null || params.mIconId != 0 || params.mDescription != null) {
                    titleLayout = getLayoutInflater().inflate(R.layout.torviria_sheet_title_image_left_rom14_0, null, false);

                    titleImageView = titleLayout.findViewById(R.id.sheet_dialog_title_image);
                    VReflectionUtils.setNightMode(titleImageView, 0);
                    descriptionView = titleLayout.findViewById(R.id.sheet_dialog_title_description);
                    VReflectionUtils.setNightMode(descriptionView, 0);
                    VTextWeightUtils.setTextWeight55(descriptionView);
                } else {
                    // With NO_GRAVITY the title is centred unless both main and secondary buttons
                    // have an icon. For example, a main icon with no secondary icon makes the
                    // second half of the test true, so the centred layout is used.
                    int grivaty = params.titleLayoutGravity;
                    if (grivaty == Gravity.NO_GRAVITY) {
                        if ((params.mMainButtonIcon == null && params.mMainButtonIconId == 0) || (params.mSecondaryButtonIcon == null && params.mSecondaryButtonIconId == 0)) {
                            titleLayout = getLayoutInflater().inflate(R.layout.torviria_sheet_title_center_rom14_0, null, false);
                        } else {
                            titleLayout = getLayoutInflater().inflate(R.layout.torviria_sheet_title_left_rom14_0, null, false);
                        }
                    } else if (grivaty == Gravity.START || grivaty == Gravity.LEFT) {
                        titleLayout = getLayoutInflater().inflate(R.layout.torviria_sheet_title_left_rom14_0, null, false);
                    } else {
                        titleLayout = getLayoutInflater().inflate(R.layout.torviria_sheet_title_center_rom14_0, null, false);
                    }
                }
            }
            // Views missing from the chosen layout come back null, which is why the title image
            // and description are null-checked before use.
            buttonContainer = titleLayout.findViewById(R.id.sheet_btn);
            dragView = titleLayout.findViewById(R.id.drag_hot);
            dragIcon = titleLayout.findViewById(R.id.sheet_dialog_title_drag_icon);
            if (hideTitleDragView) {
                dragView.setVisibility(View.GONE);
            }

            titleDivider = titleLayout.findViewById(R.id.divider);
            mainButton = titleLayout.findViewById(R.id.sheet_dialog_main_button);
            secondaryButton = titleLayout.findViewById(R.id.sheet_dialog_secondary_button);
            closeButton = titleLayout.findViewById(R.id.sheet_dialog_close_button);

            titleView = titleLayout.findViewById(R.id.sheet_dialog_title);

            VTextWeightUtils.setTextWeight75(titleView);
            VReflectionUtils.setNightMode(dragIcon, 0);
            VReflectionUtils.setNightMode(titleView, 0);

            dragView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dragMode == DRAG_MODE_NORMAL) {
                        if (getBehavior().getState() == STATE_COLLAPSED) {
                            getBehavior().setStateFromClick(STATE_EXPANDED);
                        } else {
                            if (getBehavior().getState() == STATE_EXPANDED) {
                                getBehavior().setStateFromClick(STATE_COLLAPSED);
                            }
                        }
                    } else if (dragMode == DRAG_MODE_MORE) {
                        if (isTouchExplorationActive()) {//仅在无障碍触摸浏览开启时响应
                            if (getBehavior().getState() == STATE_COLLAPSED) {
                                getBehavior().setStateFromClick(STATE_HALF_EXPANDED);
                            } else if (getBehavior().getState() == STATE_EXPANDED) {
                                getBehavior().setStateFromClick(STATE_COLLAPSED);
                            } else if (getBehavior().getState() == STATE_HALF_EXPANDED) {
                                getBehavior().setStateFromClick(STATE_EXPANDED);
                            }
                        }
                    }
                }
            });

            {
                ViewCompat.setAccessibilityDelegate(dragView, new AccessibilityDelegateCompat(){
                    @Override
                    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                        super.onInitializeAccessibilityNodeInfo(host, info);
                        info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_LONG_CLICK);
                    }
                });

                dragView.setContentDescription(getContext().getString(R.string.torviria_sheet_drag_view_roledescription_rom14_0));
            }

            // The close button only cancels while the dialog is showing, and cancel() here starts
            // the animated hide rather than closing immediately.
            disableNightMode(closeButton);
            closeButton.setBackgroundResource(R.drawable.torviria_sheet_exit_rom14_0);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (VBottomSheetDialog.this.isShowing()) {
                        VBottomSheetDialog.this.cancel();
                    }
                }
            });
            closeButton.setContentDescription(getContext().getString(R.string.torviria_sheet_button_roledescription_rom14_0));

            // Title and description views may be absent from the chosen layout, so each text is
            // applied only when both the value and the view exist.
            if (params.mTitle != null && titleView != null) {
                titleView.setText(params.mTitle);
            }
            if (params.mDescription != null && descriptionView != null) {
                descriptionView.setText(params.mDescription);
            }

            // Both icon forms may be set; the resource id is applied second, so it replaces a
            // drawable set earlier.
            if (params.mIcon != null && titleImageView != null) {
                titleImageView.setVisibility(View.VISIBLE);
                titleImageView.setBackground(params.mIcon);
            }
            if (params.mIconId != 0 && titleImageView != null) {
                titleImageView.setVisibility(View.VISIBLE);
                titleImageView.setBackgroundResource(params.mIconId);
            }

            // The listener is read from params at click time, so a later setMainBtn call changes
            // what the click does even without a rebuild; the icon still needs a rebuild.
            if (params.mMainButtonIcon != null && mainButton != null) {
                mainButton.setVisibility(View.VISIBLE);
                mainButton.setBackground(params.mMainButtonIcon);
                mainButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VBottomSheetInterface mainButtonListener = params.mMainButtonListener;
                        if (mainButtonListener != null) {
                            mainButtonListener.onClick(VBottomSheetDialog.this);
                        }
                    }
                });
            }
            if (params.mMainButtonIconId != 0 && mainButton != null) {
                mainButton.setVisibility(View.VISIBLE);
                mainButton.setBackgroundResource(params.mMainButtonIconId);
                mainButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VBottomSheetInterface mainButtonListener = params.mMainButtonListener;
                        if (mainButtonListener != null) {
                            mainButtonListener.onClick(VBottomSheetDialog.this);
                        }
                    }
                });
            }

            // Same pattern as the main button: drawable first, then resource id, and the secondary
            // listener is looked up when clicked.
            if (params.mSecondaryButtonIcon != null && secondaryButton != null) {
                secondaryButton.setVisibility(View.VISIBLE);
                secondaryButton.setBackground(params.mSecondaryButtonIcon);
                secondaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VBottomSheetInterface mSecondaryButtonListener = params.mSecondaryButtonListener;
                        if (mSecondaryButtonListener != null) {
                            mSecondaryButtonListener.onClick(VBottomSheetDialog.this);
                        }
                    }
                });
            }
            if (params.mSecondaryButtonIconId != 0 && secondaryButton != null) {
                secondaryButton.setVisibility(View.VISIBLE);
                secondaryButton.setBackgroundResource(params.mSecondaryButtonIconId);
                secondaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VBottomSheetInterface mSecondaryButtonListener = params.mSecondaryButtonListener;
                        if (mSecondaryButtonListener != null) {
                            mSecondaryButtonListener.onClick(VBottomSheetDialog.this);
                        }
                    }
                });
            }
        }

        // Clearing and re-adding keeps title above content and lets build() be called again
        // without duplicating children.
        bottomSheet.removeAllViews();
        if (titleLayout != null) {
            bottomSheet.addView(titleLayout);
        }

        // addView rejects a null child, so a content view has to be set through setContentView
        // before build().
        if (contentViewParams == null) {
            bottomSheet.addView(contentView);
        } else {
            bottomSheet.addView(contentView, contentViewParams);
        }

        if (!outsideTouchable) {
            // Outside taps cancel only while cancelable and showing, and only when
            // canceledOnTouchOutside resolves to true.
            coordinator.findViewById(R.id.touch_outside).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (cancelable && isShowing()) {
                        if (!canceledOnTouchOutsideSet) {
                            // The TypedArray is recycled right after reading so the pooled
                            // instance is returned.
                            TypedArray a = getContext().obtainStyledAttributes(new int[]{android.R.attr.windowCloseOnTouchOutside});
                            canceledOnTouchOutside = a.getBoolean(0, true);
                            a.recycle();
                            canceledOnTouchOutsideSet = true;
                        }
                        if (canceledOnTouchOutside) {
                            cancel();
                        }
                    }
                }
            });
        }
        // Announces the sheet as dismissable to accessibility services only while cancelable, and
        // maps their dismiss action to the same animated cancel().
        ViewCompat.setAccessibilityDelegate(bottomSheet, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(@NonNull View host,
                                                          @NonNull AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (cancelable) {
                    info.addAction(AccessibilityNodeInfoCompat.ACTION_DISMISS);
                    info.setDismissable(true);
                } else {
                    info.setDismissable(false);
                }
            }

            @Override
            public boolean performAccessibilityAction(@NonNull View host, int action,
                                                      Bundle args) {
                if (action == AccessibilityNodeInfoCompat.ACTION_DISMISS && cancelable) {
                    cancel();
                    return true;
                }
                return super.performAccessibilityAction(host, action, args);
            }
        });
        // Consuming every touch on the sheet stops taps inside it from reaching the touch_outside
        // view underneath and cancelling the dialog.
        bottomSheet.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // super is called because this class's setContentView overloads only store the view in
        // params.
        super.setContentView(containerLayout);
    }

    /**
     * 是否开启无障碍触摸浏览
     */
    public final boolean isTouchExplorationActive() {
        // Touch exploration counts only when the accessibility manager exists and is enabled.
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return am != null && am.isEnabled() && am.isTouchExplorationEnabled();
    }

    @Override
    public void cancel() {
        // A detached dialog is ignored, so calls arriving after the window is gone do nothing.
        if (!attachedToWindow) {
            return;
        }
        VBottomSheetBehavior<LinearLayout> sheetBehavior = getBehavior();
        // First call: the sheet is not hidden, so the behavior animates it to HIDDEN; its
        // onStartHide starts the exit dim and onStateChanged(HIDDEN) calls cancel() again. Later
        // calls reach the else branch and finish only when no dim animation is running; the dim
        // end handler supplies that last call.
        if (sheetBehavior.state != STATE_HIDDEN) {
            sheetBehavior.setState(STATE_HIDDEN);
        } else if (!dimAnimating) {
            // The sheet is made invisible before the real cancel so it is not drawn again while
            // the window goes away.
            bottomSheet.setVisibility(View.INVISIBLE);
            super.cancel();
        }
    }

    @Override
    public void dismiss() {
        // Unlike cancel(), dismiss closes at once with no slide or fade.
        if (!attachedToWindow) {
            return;
        }
        bottomSheet.setVisibility(View.INVISIBLE);
        // Resetting the scrim to 0 lets the next show fade in from nothing.
        dimAlpha = 0;
        dimDrawable.setAlpha(0);
        super.dismiss();
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        // Hover events go to the hover manager only on pads, only from pointer-class sources and
        // not while the behavior is hiding; the event still reaches super either way.
        if (padMode && !getBehavior().isHiding() && (event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_HOVER_ENTER || action == MotionEvent.ACTION_HOVER_MOVE
                    || action == MotionEvent.ACTION_HOVER_EXIT) {
                hoverManager.dispatchHoverEvent(event);
            }
        }
        return super.dispatchGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Same filter as hover, for down/move/up/cancel; the hover manager gets a copy of the
        // stream and super still handles every event.
        if (padMode && !getBehavior().isHiding() && (event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE
                    || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                hoverManager.dispatchTouchEvent(event);
            }
        }
        return super.dispatchTouchEvent(event);
    }


    @NonNull
    public final VBottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new VBottomSheetBehavior.BottomSheetCallback() {

        // Called by the behavior for every state change.
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // Reaching HIDDEN triggers the second phase of cancel(); the rest of this method still
            // runs afterwards.
            if (newState == STATE_HIDDEN) {
                VBottomSheetDialog.this.cancel();
            }
            // The drag handle and buttons move with the sheet, so their hover areas are
            // recalculated on each state change.
            if (padMode) {
                hoverManager.updateTargetPosition(dragView);
                hoverManager.updateAllTargetsPosition();
            }
            if (dragView == null) {
                return;
            }
            // The content description becomes the state name plus the handle's role, and the click
            // action label names what a tap would do next. For example, in DRAG_MODE_MORE while
            // COLLAPSED the label is the half-expand text, matching the click handler's COLLAPSED
            // to HALF_EXPANDED step.
            if (dragMode == DRAG_MODE_NORMAL) {
                if (newState == STATE_COLLAPSED) {
                    String stateDescription = getContext().getString(R.string.torviria_sheet_collapse_state_rom14_0);
                    dragView.setContentDescription(stateDescription + "," + getContext().getString(R.string.torviria_sheet_drag_view_roledescription_rom14_0));
                    ViewCompat.replaceAccessibilityAction(dragView, AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK, getContext().getResources().getString(R.string.torviria_sheet_expand_roledescription_rom14_0), new AccessibilityViewCommand() {
                        @Override
                        public boolean perform(@NonNull View view, @Nullable CommandArguments arguments) {
                            view.callOnClick();
                            return true;
                        }
                    });
                } else {
                    if (newState == STATE_EXPANDED) {
                        String stateDescription = getContext().getString(R.string.torviria_sheet_expand_state_rom14_0);
                        dragView.setContentDescription(stateDescription + "," + getContext().getString(R.string.torviria_sheet_drag_view_roledescription_rom14_0));
                        ViewCompat.replaceAccessibilityAction(dragView, AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK, getContext().getResources().getString(R.string.torviria_sheet_collapse_roledescription_rom14_0), new AccessibilityViewCommand() {
                            @Override
                            public boolean perform(@NonNull View view, @Nullable CommandArguments arguments) {
                                view.callOnClick();
                                return true;
                            }
                        });
                    }
                }
            } else if (dragMode == DRAG_MODE_MORE) {
                if (newState == STATE_COLLAPSED) {
                    String stateDescription = getContext().getString(R.string.torviria_sheet_collapse_state_rom14_0);
                    dragView.setContentDescription(stateDescription + "," + getContext().getString(R.string.torviria_sheet_drag_view_roledescription_rom14_0));
                    ViewCompat.replaceAccessibilityAction(dragView, AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK, getContext().getResources().getString(R.string.torviria_sheet_half_expand_roledescription_rom14_0), new AccessibilityViewCommand() {
                        @Override
                        public boolean perform(@NonNull View view, @Nullable CommandArguments arguments) {
                            view.callOnClick();
                            return true;
                        }
                    });
                } else {
                    if (newState == STATE_EXPANDED) {
                        String stateDescription = getContext().getString(R.string.torviria_sheet_expand_state_rom14_0);
                        dragView.setContentDescription(stateDescription + "," + getContext().getString(R.string.torviria_sheet_drag_view_roledescription_rom14_0));
                        ViewCompat.replaceAccessibilityAction(dragView, AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK, getContext().getResources().getString(R.string.torviria_sheet_collapse_roledescription_rom14_0), new AccessibilityViewCommand() {
                            @Override
                            public boolean perform(@NonNull View view, @Nullable CommandArguments arguments) {
                                view.callOnClick();
                                return true;
                            }
                        });
                    } else if (newState == STATE_HALF_EXPANDED) {
                        String stateDescription = getContext().getString(R.string.torviria_sheet_half_expand_state_rom14_0);
                        dragView.setContentDescription(stateDescription + "," + getContext().getString(R.string.torviria_sheet_drag_view_roledescription_rom14_0));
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

            // A new drag resets the hover pointer without animation.
            if (newState == STATE_DRAGGING) {
                hoverManager.resetPointer(false);
            }
        }

        @Override
        public void onDividerShow(boolean show) {
            // Nothing happens for layouts without a divider or once hideTitleDividerWhenScroll was
            // called.
            if (titleDivider == null) {
                return;
            }
            if (hideTitleDivider) {
                return;
            }
            if (show) {
                titleDivider.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the divider's space, so the title does not
                // shift as it toggles.
                titleDivider.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onDragViewShow(@NonNull View bottomSheet, boolean show) {
            if (dragView == null) {
                return;
            }
            // hideTitleDragView overrides the behavior's request to show the handle.
            if (show && !hideTitleDragView) {
                dragView.setVisibility(View.VISIBLE);
            } else {
                dragView.setVisibility(View.GONE);
            }
        }

        // Required by the callback interface; this dialog does nothing per slide step.
        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset, int top, int bottom) {
        }

        // Called when the behavior starts hiding the sheet.
        @Override
        public void onStartHide() {
            if (padMode) {
                hoverManager.resetPointer(false);
            }

            // A still-running entry spring would keep setting translationY against the hide, so it
            // is stopped first.
            if (slideAnimation != null && slideAnimation.isRunning()) {
                slideAnimation.cancel();
            }
            // Starts the scrim fade-out whose end handler completes the cancel.
            startDimAnimation();
        }

    };

    @Override
    public void onBackPressed() {
        // A registered listener fully replaces the default handling, including cancelling.
        if (onBackPressedListener != null) {
            onBackPressedListener.onBackPressed(this);
            return;
        }
        // 无关闭按钮且不可取消时，back先将sheet折叠
        if (closeButton != null && closeButton.getVisibility() == View.GONE && !cancelable) {
            if (getBehavior().getState() != STATE_COLLAPSED) {
                getBehavior().setState(STATE_COLLAPSED);
            } else {
                super.onBackPressed();
            }
        } else {
            // Dialog's default back handling calls cancel() when cancelable, which routes into
            // this class's animated cancel().
            super.onBackPressed();
        }
    }

    @NonNull
    public VBottomSheetBehavior<LinearLayout> getBehavior() {
        // Lazily creates the sheet views and behavior, so callers can configure the behavior
        // before build() runs.
        if (behavior == null) {
            ensureBottomSheet();
        }
        return behavior;
    }

    public LinearLayout getBottomSheet() {
        return bottomSheet;
    }

    public VHotspotButton getCloseBtn() {
        return closeButton;
    }

    /**
     * Fixed answer; edge-to-edge is not supported by this dialog.
     */
    public boolean getEdgeToEdgeEnabled() {
        return false;
    }

    public VHotspotButton getMainBtn() {
        return mainButton;
    }

    @Override
    public Activity getResponsiveSubject() {
        // The Activity behind the constructor's context, used as the responsive subject.
        return VViewUtils.getActivityFromContext(context);
    }

    public VHotspotButton getSecondaryBtn() {
        return secondaryButton;
    }

    public int getSystemRadius() {
        // The level-1 radius is the default; the system fillet level is consulted only when
        // followSystemFillet is on and the merged ROM version is at least 14, and a level outside
        // 0 to 3 keeps that default.
        int radius = context.getResources().getDimensionPixelOffset(R.dimen.torviria_sheet_corner_radius_leve1_rom13_5);
        if (followSystemFillet && VRomVersionUtils.getMergedRomVersion(context) >= 14) {
            int systemFilletLevel = VThemeIconUtils.getSystemFilletLevel();
            switch (systemFilletLevel) {
                case 0:
                    radius = context.getResources().getDimensionPixelOffset(R.dimen.torviria_sheet_corner_radius_leve0_rom13_5);
                    break;
                case 1:
                    radius = context.getResources().getDimensionPixelOffset(R.dimen.torviria_sheet_corner_radius_leve1_rom13_5);
                    break;
                case 2:
                    radius = context.getResources().getDimensionPixelOffset(R.dimen.torviria_sheet_corner_radius_leve2_rom13_5);
                    break;
                case 3:
                    radius = context.getResources().getDimensionPixelOffset(R.dimen.torviria_sheet_corner_radius_leve3_rom13_5);
                    break;
            }
        }
        return radius;
    }

    public VDivider getTitleDividerView() {
        return titleDivider;
    }

    public TextView getDescriptionTextView() {
        return descriptionView;
    }

    public ImageView getTitleImageView() {
        return titleImageView;
    }

    public TextView getTitleTextView() {
        return titleView;
    }

    public boolean getDismissWithAnimation() {
        return dismissWithAnimation;
    }

    public void hideCloseButton() {
        // Hiding the close button also changes onBackPressed: for a non-cancelable dialog, back
        // then collapses the sheet first.
        if (closeButton != null) {
            closeButton.setVisibility(View.GONE);
        }
    }

    public void hideTitleDividerWhenScroll() {
        // Takes effect through onDividerShow, so it can be called before or after build().
        hideTitleDivider = true;
    }

    public void hideTitleDragView() {
        // build() hides the handle only if this was called before it; after that, onDragViewShow
        // keeps it hidden on later updates.
        hideTitleDragView = true;
    }

    /**
     * Forwards the configuration to the state manager, then, when following system dark mode,
     * reloads colours and drawables from resources so night-mode variants are picked up. The scrim
     * is reset to 0.3 (76) in light mode or 0.6 (153) in night mode, ignoring dimAmount.
     */
    public void notifyConfigurationChanged(Configuration newConfig) {
        stateManager.afterConfigurationChanged(newConfig);
        if (followSystemDarkMode) {
            Context context = this.context;
            Resources resources = context.getResources();
            if (bottomSheet != null) {
                bottomSheet.setBackgroundColor(context.getResources().getColor(R.color.torviria_sheet_layout_color_rom14_0));
            }
            if (titleView != null) {
                titleView.setTextColor(resources.getColor(R.color.torviria_sheet_text_title_color_rom14_0));
            }
            if (descriptionView != null) {
                descriptionView.setTextColor(resources.getColor(R.color.torviria_sheet_text_description_color_rom14_0));
            }
            if (dragIcon != null) {
                dragIcon.setImageDrawable(resources.getDrawable(R.drawable.torviria_sheet_handle_bar_rom14_0));
            }

            if (closeButton != null) {
                closeButton.setBackground(resources.getDrawable(R.drawable.torviria_sheet_exit_rom14_0));
            }

            if (!transparent && dimDrawable != null) {
                float dimAmount = 0.3f;
                dimAmount = VThemeIconUtils.isNightMode(context) ? 0.6f : 0.3f;
                dimAlpha = (int) (256 * dimAmount);
                dimDrawable.setAlpha(dimAlpha);
            }

        }
    }

    @Override
    public void onAttachedToWindow() {
        // Records attachment so cancel() and dismiss() stop ignoring calls.
        super.onAttachedToWindow();
        attachedToWindow = true;
        Window window = getWindow();
        if (window != null) {
            if (containerLayout != null) {
                // The status bar is made transparent in onCreate, so fitting system windows keeps
                // the sheet's layout clear of the system bars.
                containerLayout.setFitsSystemWindows(true);
            }
            if (coordinatorLayout != null) {
                coordinatorLayout.setFitsSystemWindows(true);
            }
        }
    }

    @Override
    public void onBindResponsive(ResponsiveState responsiveState) {
        // Stored for a behavior created later in ensureBottomSheet, and pushed immediately if the
        // behavior already exists.
        this.responsiveState = responsiveState;
        if (behavior != null) {
            behavior.setResponsiveState(responsiveState);
        }
    }

    /**
     * 设备配置改变时回调。
     *
     * @deprecated 不建议使用，可使用{@link VBottomSheetDialog#onResponsiveLayout}
     */
    @Deprecated
    public void onConfigurationChanged(Configuration newConfig) {
        // Same refresh as notifyConfigurationChanged: forwards the configuration, then reloads
        // colours, drawables and the 0.3/0.6 scrim when following system dark mode.
        stateManager.afterConfigurationChanged(newConfig);
        if (followSystemDarkMode) {
            Context context = this.context;
            Resources resources = context.getResources();
            if (bottomSheet != null) {
                bottomSheet.setBackgroundColor(context.getResources().getColor(R.color.torviria_sheet_layout_color_rom14_0));
            }
            if (titleView != null) {
                titleView.setTextColor(resources.getColor(R.color.torviria_sheet_text_title_color_rom14_0));
            }
            if (descriptionView != null) {
                descriptionView.setTextColor(resources.getColor(R.color.torviria_sheet_text_description_color_rom14_0));
            }
            if (dragIcon != null) {
                dragIcon.setImageDrawable(resources.getDrawable(R.drawable.torviria_sheet_handle_bar_rom14_0));
            }

            if (closeButton != null) {
                closeButton.setBackground(resources.getDrawable(R.drawable.torviria_sheet_exit_rom14_0));
            }

            if (!transparent && dimDrawable != null) {
                float dimAmount = 0.3f;
                dimAmount = VThemeIconUtils.isNightMode(context) ? 0.6f : 0.3f;
                dimAlpha = (int) (256 * dimAmount);
                dimDrawable.setAlpha(dimAlpha);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Window setup happens here, after Dialog's own onCreate and before the window is shown.
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            //透明状态栏，由窗口绘制系统栏背景
            window.setStatusBarColor(Color.TRANSPARENT);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // Only while touch exploration is on does the window get a title for screen readers,
            // either talkbackWindowTitle or a framework string looked up by name.
            if (isTouchExplorationActive()) {
                if (!VStringUtils.isEmpty(talkbackWindowTitle)) {
                    window.setTitle(talkbackWindowTitle);
                } else {
                    int titleNameId = getContext().getResources().getIdentifier("popup_window_default_title", "string", "android");
                    String windowTitle = getContext().getString(titleNameId);
                    window.setTitle(windowTitle);
                }
            }
            //用外窗体来设置初始的宽高
            window.setLayout(windowWidth, windowHeight);
            //设置软键盘的张合
            window.setSoftInputMode(softInputMode);
            if (windowGravity != -1) {
                window.setGravity(windowGravity);
            }

            // The system dim is turned off because the scrim is dimDrawable used as the window
            // background, whose alpha the dim animators change.
            window.setDimAmount(0.0f); // 不使用系统遮罩，遮罩由dimDrawable绘制
            // Window animations are disabled because entry is the spring slide in onStart and exit
            // is the behavior's hide plus the dim fade.
            window.setWindowAnimations(0);//关闭dialog的系统动画


            //兼容split
            window.setGravity(params.splitGravity);
            window.setLayout(params.splitWidth, windowHeight);
            // Starting at alpha 0 means the first frame has no scrim before the enter animator
            // runs.
            dimDrawable.setAlpha(0);
            window.setBackgroundDrawable(dimDrawable);

            // On pads, a hover effect engine is attached to the decor view and the drag handle and
            // button container are registered as hover targets.
            padMode = VDeviceUtils.isPad();
            if (padMode) {
                ViewGroup mTargetRoot = (ViewGroup) window.getDecorView();//注意，绑定在window的decorView上；
                //在指定的root节点创建动效引擎
                hoverManager.createHoverEffect(mTargetRoot, context);
                //在root节点下批量添加动效拖动区域
                ArrayList<View> hotviews = new ArrayList<>();
                // One padding value per hot view, in the same order as hotviews; the same list is
                // passed for both padding arguments.
                ArrayList<Integer> paddingSpaceDps = new ArrayList<>();
                // These are the button references at this moment, so they reflect whatever build()
                // produced before the dialog was first created; without a built title layout they
                // are null.
                hotviews.add(closeButton);
                hotviews.add(mainButton);
                hotviews.add(secondaryButton);
                paddingSpaceDps.add(36);
                paddingSpaceDps.add(36);
                paddingSpaceDps.add(36);
                hoverManager.addHoverTargets(dragView, 60, 20, 8);

                //集合管理
                hoverManager.addHoverTargets(buttonContainer, hotviews, paddingSpaceDps, paddingSpaceDps, 8);
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // From here on cancel() and dismiss() return without effect.
        attachedToWindow = false;
    }

    @Override
    public void onResponsiveLayout(Configuration configuration, ResponsiveState responsiveState, boolean isChanged) {
        // Same handling as onBindResponsive: keep the state and forward it to the behavior if
        // present.
        this.responsiveState = responsiveState;
        if (behavior != null) {
            behavior.setResponsiveState(responsiveState);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (behavior != null) {
            // After a cancel the behavior is left HIDDEN, so showing the dialog again first resets
            // it to COLLAPSED.
            if (behavior.getState() == STATE_HIDDEN) {
                //隐藏状态时恢复为折叠状态
                behavior.registerState(STATE_COLLAPSED);
            }
        }

        // Reads the global animator duration scale; Settings.Global.getString can return null or
        // an unparsable value, and Float.parseFloat then throws, which is caught so the scale
        // stays 1.0 and the animation runs.
        if (bottomSheet != null) {
            Context context = this.context;
            float animatorSaleFactor = 1.0f;
            try {
                animatorSaleFactor = Float.parseFloat(Settings.Global.getString(context.getContentResolver(),
                        Settings.Global.ANIMATOR_DURATION_SCALE));
            } catch (Exception e) {
                // 无法读取动画缩放时按有动画处理
            }
            // With animations switched off (scale 0) the sheet is shown at once at its final dim,
            // and the final state is dispatched so listeners and labels are updated without the
            // slide.
            if (animatorSaleFactor == 0.0f) {
                getBehavior().dispatchStateChanged();
                bottomSheet.setVisibility(View.VISIBLE);
                if (!transparent) {
                    float dimAmount = 0.3f;
                    if (followSystemDarkMode) {
                        dimAmount = VThemeIconUtils.isNightMode(context) ? 0.6f : 0.3f;
                    } else {
                        dimAmount = this.dimAmount;
                    }
                    dimAlpha = (int) (256 * dimAmount);
                    dimDrawable.setAlpha(dimAlpha);
                }
                return;
            }

            // The slide needs the laid-out top of the sheet, so it is set up in a one-shot layout
            // listener that removes itself first so later layouts do not restart it.
            bottomSheet.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                boolean animate;

                @Override
                public void onGlobalLayout() {
                    bottomSheet.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Translating by parentHeight - top places the sheet's top at the parent's
                    // bottom edge. For example, parent height 2000 and top 1200 give a start of
                    // 800, so the sheet starts just below the visible area and springs back to 0.
                    final int parentHeight = ((View)bottomSheet.getParent()).getHeight();
                    final int topToEdge = bottomSheet.getTop();
                    slideAnimation = new SpringAnimation(bottomSheet, DynamicAnimation.TRANSLATION_Y, 0);
                    slideAnimation.setStartValue((float) (parentHeight - topToEdge));
                    // A damping ratio above 1 makes the spring overdamped, so the sheet settles
                    // without bouncing past its resting position.
                    slideAnimation.getSpring().setStiffness(800.0f);
                    slideAnimation.getSpring().setDampingRatio(1.1f);
                    slideAnimation.addUpdateListener(new DynamicAnimation.OnAnimationUpdateListener() {
                        @Override
                        public void onAnimationUpdate(DynamicAnimation animation, float value, float velocity) {
                            // The behavior is told the sheet's visual top (layout top plus current
                            // translation) on every frame, and the sheet is made visible on the
                            // first frame in case a cancel left it INVISIBLE.
                            getBehavior().dispatchOnSlide((int) (bottomSheet.getTop() + value));
                            if (bottomSheet.getVisibility() != View.VISIBLE) {
                                bottomSheet.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                    if (dragView != null) {
                        // When the slide ends, the final state is dispatched and the hover areas
                        // and accessibility labels are updated exactly as in onStateChanged; this
                        // listener is added only when a drag handle exists.
                        slideAnimation.addEndListener(new DynamicAnimation.OnAnimationEndListener() {
                            @Override
                            public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
                                getBehavior().dispatchStateChanged();
                                //更新hover热区的位置
                                if (padMode) {
                                    hoverManager.updateTargetPosition(dragView);
                                    hoverManager.updateAllTargetsPosition();
                                }

                                int curState = getBehavior().state;
                                if (dragMode == DRAG_MODE_NORMAL) {
                                    if (curState == STATE_COLLAPSED) {
                                        String stateDescription = getContext().getString(R.string.torviria_sheet_collapse_state_rom14_0);
                                        dragView.setContentDescription(stateDescription + "," + getContext().getString(R.string.torviria_sheet_drag_view_roledescription_rom14_0));
                                        ViewCompat.replaceAccessibilityAction(dragView, AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK, getContext().getResources().getString(R.string.torviria_sheet_expand_roledescription_rom14_0), new AccessibilityViewCommand() {
                                            @Override
                                            public boolean perform(@NonNull View view, @Nullable CommandArguments arguments) {
                                                view.callOnClick();
                                                return true;
                                            }
                                        });
                                    } else if (curState == STATE_EXPANDED) {
                                        String stateDescription = getContext().getString(R.string.torviria_sheet_expand_state_rom14_0);
                                        dragView.setContentDescription(stateDescription + "," + getContext().getString(R.string.torviria_sheet_drag_view_roledescription_rom14_0));
                                        ViewCompat.replaceAccessibilityAction(dragView, AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK, getContext().getResources().getString(R.string.torviria_sheet_collapse_roledescription_rom14_0), new AccessibilityViewCommand() {
                                            @Override
                                            public boolean perform(@NonNull View view, @Nullable CommandArguments arguments) {
                                                view.callOnClick();
                                                return true;
                                            }
                                        });
                                    }
                                } else if (dragMode == DRAG_MODE_MORE) {
                                    if (curState == STATE_COLLAPSED) {
                                        String stateDescription = getContext().getString(R.string.torviria_sheet_collapse_state_rom14_0);
                                        dragView.setContentDescription(stateDescription + "," + getContext().getString(R.string.torviria_sheet_drag_view_roledescription_rom14_0));
                                        ViewCompat.replaceAccessibilityAction(dragView, AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK, getContext().getResources().getString(R.string.torviria_sheet_half_expand_roledescription_rom14_0), new AccessibilityViewCommand() {
                                            @Override
                                            public boolean perform(@NonNull View view, @Nullable CommandArguments arguments) {
                                                view.callOnClick();
                                                return true;
                                            }
                                        });
                                    } else if (curState == STATE_EXPANDED) {
                                        String stateDescription = getContext().getString(R.string.torviria_sheet_expand_state_rom14_0);
                                        dragView.setContentDescription(stateDescription + "," + getContext().getString(R.string.torviria_sheet_drag_view_roledescription_rom14_0));
                                        ViewCompat.replaceAccessibilityAction(dragView, AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK, getContext().getResources().getString(R.string.torviria_sheet_collapse_roledescription_rom14_0), new AccessibilityViewCommand() {
                                            @Override
                                            public boolean perform(@NonNull View view, @Nullable CommandArguments arguments) {
                                                view.callOnClick();
                                                return true;
                                            }
                                        });
                                    } else if (curState == STATE_HALF_EXPANDED) {
                                        String stateDescription = getContext().getString(R.string.torviria_sheet_half_expand_state_rom14_0);
                                        dragView.setContentDescription(stateDescription + "," + getContext().getString(R.string.torviria_sheet_drag_view_roledescription_rom14_0));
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

                    // Applying the offset now keeps the sheet from being drawn at its resting
                    // position in the frames before the posted spring starts.
                    bottomSheet.setTranslationY(parentHeight - topToEdge);
                    if (!transparent) {
                        float dimAmount = 0.3f;
                        if (followSystemDarkMode) {
                            dimAmount = VThemeIconUtils.isNightMode(context) ? 0.6f : 0.3f;
                        } else {
                            dimAmount = VBottomSheetDialog.this.dimAmount;
                        }
                        // The fade runs from the current dimAlpha to 256 * amount over 300 ms
                        // after a 50 ms delay; amount is 0.3 or 0.6 when following dark mode,
                        // otherwise the dimAmount field.
                        enterDimAnimator = ValueAnimator.ofInt(dimAlpha, (int)(256 * dimAmount));
                        enterDimAnimator.setDuration(300);
                        enterDimAnimator.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f));
                        enterDimAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                dimAlpha = (int) enterDimAnimator.getAnimatedValue();
                                dimDrawable.setAlpha(dimAlpha);
                            }
                        });
                        enterDimAnimator.setStartDelay(50);
                        // Marks that the dim animator was built during this show, so a transparent
                        // sheet does not start an animator left over from an earlier show.
                        animate = true;
                    }
                    // Both animations start in a posted runnable, after the current layout pass
                    // has finished.
                    bottomSheet.post(new Runnable() {
                        @Override
                        public void run() {
                            slideAnimation.start();
                            if (animate) {
                                enterDimAnimator.start();
                            }
                        }
                    });
                }
            });
            // Forces a layout pass so the one-shot listener above fires.
            bottomSheet.requestLayout();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches the dialog's views do not consume reach here; with a transparent sheet that lets
        // outside touches through, they are replayed to the owning Activity.
        Context ctx = context;
        if(ctx instanceof Activity && transparent && outsideTouchable){
            Activity context1 = (Activity) ctx;
            return context1.dispatchTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Applies params.splitWidth and params.splitGravity to the window; nothing happens before the
     * sheet views exist.
     */
    public void reLayoutSplit() {
        if (bottomSheet != null) {
            Window window = getWindow();
            if (window != null) {
                window.setLayout(params.splitWidth, windowHeight);
                window.setGravity(params.splitGravity);
            }
        }
    }

    public void registerState(int targetState) {
        getBehavior().registerState(targetState);
    }

    /**
     * Uses the behavior field directly, so the behavior must already exist. Without this callback,
     * cancel() only moves the sheet to HIDDEN; the follow-up cancel and the exit dim started from
     * the callback no longer run.
     */
    public void removeDefaultCallback() {
        behavior.removeBottomSheetCallback(bottomSheetCallback);
    }

    /**
     * Returns to a full-width, horizontally centred window and tells the behavior split mode is
     * off.
     */
    public void resetToNoSplit() {
        params.splitGravity = Gravity.CENTER_HORIZONTAL;
        params.splitWidth = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        getBehavior().setInSplitMode(false);
        reLayoutSplit();
    }

    public void setBackgroundColor(int color) {
        if (bottomSheet == null) {
            ensureBottomSheet();
        }
        // Night mode is disabled on the sheet so the chosen colour is drawn as given.
        disableNightMode(bottomSheet);
        int radius = getSystemRadius();
        GradientDrawable gradientDrawable = (GradientDrawable) context.getResources().getDrawable(R.drawable.torviria_sheet_bg_rom14_0);
        // GradientDrawable radii go in pairs for top-left, top-right, bottom-right, bottom-left,
        // so with radius 24 the array {24,24,24,24,0,0,0,0} rounds only the top corners.
        gradientDrawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        gradientDrawable.setColor(color);
        bottomSheet.setBackground(gradientDrawable);
    }

    /**
     * The drawable is used as given, with no corner rounding applied.
     */
    public void setBackgroundDrawable(Drawable background) {
        if (bottomSheet == null) {
            ensureBottomSheet();
        }
        disableNightMode(bottomSheet);
        bottomSheet.setBackground(background);
    }

    /**
     * Java picks this overload over the Drawable one only when the argument's static type is
     * BitmapDrawable. The bitmap is copied with rounded top corners; if that throws, the themed
     * background shape with the same radii is used instead and the bitmap is not shown.
     */
    public void setBackgroundDrawable(BitmapDrawable bitmapDrawable) {
        if (bottomSheet == null) {
            ensureBottomSheet();
        }
        disableNightMode(bottomSheet);
        int radius = getSystemRadius();
        Drawable drawable = null;
        try {
            drawable = new BitmapDrawable(context.getResources(), roundBitmapCorners(bitmapDrawable.getBitmap(), (float) radius));
        } catch (Exception e) {
            VLogUtils.e("VBottomSheetDialog", "Exception in clip drawable...");
            GradientDrawable gradientDrawable = (GradientDrawable) context.getResources().getDrawable(R.drawable.torviria_sheet_bg_rom14_0);
            gradientDrawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
            drawable = gradientDrawable;
        }
        bottomSheet.setBackground(drawable);
    }

    @Override
    public void setCancelable(boolean value) {
        // Dialog's own flag is always updated; the behavior's hideable flag is updated only when
        // the value actually changes and the behavior exists.
        super.setCancelable(value);
        if (cancelable != value) {
            cancelable = value;
            if (behavior != null) {
                behavior.setHideable(value);
            }
        }
    }

    @Override
    public void setCanceledOnTouchOutside(boolean value) {
        super.setCanceledOnTouchOutside(value);
        // Allowing outside cancel also makes the dialog cancelable in this class's field, matching
        // what Dialog does for its own flag.
        if (value && !cancelable) {
            cancelable = true;
        }
        canceledOnTouchOutside = value;
        // Marking it set stops the outside-tap handler from reading the theme attribute later.
        canceledOnTouchOutsideSet = true;
    }

    /**
     * The caller's listener runs first, then the dialog cancels if still showing. It only works
     * after build() has found the close button, and it replaces the listener build() installed.
     */
    public void setCloseButtonClickListener(final View.OnClickListener clickListener) {
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onClick(view);
                    if (VBottomSheetDialog.this.isShowing()) {
                        VBottomSheetDialog.this.cancel();
                    }
                }
            });
        }
    }

    public void setCloseButtonColor(int color) {
        if (closeButton != null) {
            // The neutral exit icon is tinted and used as the button background; this cast relies
            // on that resource loading as a VectorDrawable.
            VectorDrawable vectorDrawable = (VectorDrawable) context.getResources().getDrawable(R.drawable.torviria_sheet_exit_no_color_rom14_0);
            if (vectorDrawable != null) {
                vectorDrawable.setTint(color);
                closeButton.setBackground(vectorDrawable);
            }
        }
    }

    @Override
    public void setContentView(@LayoutRes int layoutResId) {
        // Resource id 0 is ignored. The coordinator supplies layout params for inflation without
        // attaching; if it does not exist yet, the view is inflated without a parent.
        if (layoutResId != 0) {
            View layout = getLayoutInflater().inflate(layoutResId, coordinatorLayout, false);
            params.mContentView = layout;
        }
    }


    public void setDescription(int descriptionId) {
        // Resolved now with the constructor context and stored for build().
        String description = context.getString(descriptionId);
        params.mDescription = description;
    }

    public void setDimAmount(float amount) {
        // Used only when followSystemDarkMode is false, by onStart when the sheet enters.
        dimAmount = amount;
    }
    public void setDismissWithAnimation(boolean dismissWithAnimation) {
        this.dismissWithAnimation = dismissWithAnimation;
    }

    /**
     * @deprecated 请使用setFollowSystemFillet
     */
    @Deprecated
    public void setFollowSystemRadius(boolean followSystemRadius) {
        // Same effect as setFollowSystemFillet.
        this.followSystemFillet = followSystemRadius;
        getBehavior().setFollowSystemRadius(followSystemRadius);
        if (bottomSheet == null) {
            ensureBottomSheet();
        }
        bottomSheet.setFollowSystemRadius(followSystemRadius);
    }


    public void setFollowSystemFillet(boolean followSystemFillet) {
        // Also affects getSystemRadius, which the background setters use for their corner radii.
        this.followSystemFillet = followSystemFillet;
        getBehavior().setFollowSystemRadius(followSystemFillet);
        if (bottomSheet == null) {
            ensureBottomSheet();
        }
        bottomSheet.setFollowSystemRadius(followSystemFillet);
    }

    public void setDraggable(boolean draggable) {
        // Delegates straight to the behavior.
        getBehavior().setDraggable(draggable);
    }

    /**
     * Modes other than NORMAL and MORE remove the peek height; NORMAL and MORE use a 150 dp peek.
     * MORE also turns off fit-to-contents on the behavior. NORMAL relabels the handle's click
     * action for the current state so accessibility matches the next tap.
     */
    public void setDragMode(@DragMode int dragMode) {
        this.dragMode = dragMode;
        getBehavior().setDragMode(dragMode);
        if (dragMode != DRAG_MODE_NORMAL && dragMode != DRAG_MODE_MORE) {
            getBehavior().setPeekHeight(-1);
        } else if(dragMode == DRAG_MODE_NORMAL) {
            getBehavior().setPeekHeight(VResUtils.dp2Px(150));
            if (dragView != null) {
                if (getBehavior().getState() == STATE_COLLAPSED) {
                    ViewCompat.replaceAccessibilityAction(dragView, AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK, getContext().getResources().getString(R.string.torviria_sheet_expand_roledescription_rom14_0), new AccessibilityViewCommand() {
                        @Override
                        public boolean perform(@NonNull View view, @Nullable CommandArguments arguments) {
                            view.callOnClick();
                            return true;
                        }
                    });
                } else if (getBehavior().getState() == STATE_EXPANDED) {
                    ViewCompat.replaceAccessibilityAction(dragView, AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK, getContext().getResources().getString(R.string.torviria_sheet_collapse_roledescription_rom14_0), new AccessibilityViewCommand() {
                        @Override
                        public boolean perform(@NonNull View view, @Nullable CommandArguments arguments) {
                            view.callOnClick();
                            return true;
                        }
                    });
                }
            }
        } else if (dragMode == DRAG_MODE_MORE) {
            getBehavior().setPeekHeight(VResUtils.dp2Px(150));
            getBehavior().setFitToContents(false);
        }
    }

    public void setFollowSystemDarkMode(boolean followSystemDarkMode) {
        this.followSystemDarkMode = followSystemDarkMode;
    }

    public void setImage(int imageId) {
        params.mIconId = imageId;
    }

    public void setMainBtn(int btnId, VBottomSheetInterface listener) {
        // Stored for build(); because the listener is read at click time, changing it after
        // build() still takes effect.
        params.mMainButtonIconId = btnId;
        params.mMainButtonListener = listener;
    }

    /**
     * Before the behavior exists the value waits in maxHeight for ensureBottomSheet; afterwards it
     * goes straight to the behavior and the field is left unchanged.
     */
    public void setMaxHeight(@Px int maxHeight) {
        if (behavior != null) {
            behavior.setMaxHeight(maxHeight);
        } else {
            this.maxHeight = maxHeight;
        }
    }

    /**
     * 设置back键监听，设置后back事件交由监听处理
     */
    public void setOnBackPressedListener(OnBackPressedListener listener) {
        onBackPressedListener = listener;
    }

    public void setOutsideTouchable() {
        // Read only in build(), so it must be called before build() to prevent outside taps from
        // cancelling.
        outsideTouchable = true;
    }

    public void setSecondaryBtn(int btnId, VBottomSheetInterface listener) {
        params.mSecondaryButtonIconId = btnId;
        params.mSecondaryButtonListener = listener;
    }

    public void setSoftInputMode(int softInputMode) {
        this.softInputMode = softInputMode;
    }

    /**
     * Records the gravity and puts the behavior into split mode; the window picks up the gravity
     * in onCreate or via reLayoutSplit.
     */
    public void setSplitGravity(int gravity) {
        params.splitGravity = gravity;
        getBehavior().setInSplitMode(true);
    }

    /**
     * Records the width and puts the behavior into split mode; the window picks up the width in
     * onCreate or via reLayoutSplit.
     */
    public void setSplitWidth(int splitWidth) {
        params.splitWidth = splitWidth;
        getBehavior().setInSplitMode(true);
    }

    public void setState(int state){
        getBehavior().setState(state);
    }

    public void setSubTitleView(View customSubtitleLayout) {
        // Used by build() only when no custom title view was set.
        params.mSubTitleLayout = customSubtitleLayout;
    }

    public void setTalkbackWindowTitle(String title) {
        this.talkbackWindowTitle = title;
    }

    /**
     * Overrides Dialog.setTitle so the text goes into the sheet's own title view through params
     * instead of the window title.
     */
    @Override
    public void setTitle(int titleId) {
        String title = context.getString(titleId);
        params.mTitle = title;
    }

    /**
     * The gravity chooses between the centred and left-aligned built-in title layouts in build().
     */
    public void setTitle(int titleId, int gravity) {
        String title = context.getString(titleId);
        params.mTitle = title;
        params.titleLayoutGravity = gravity;
    }

    public void setTitleView(View customTitleLayout) {
        // Takes precedence over the subtitle and built-in title layouts in build().
        params.mTitleLayout = customTitleLayout;
    }

    public void setTransparent() {
        // Takes effect for later scrim handling; the scrim then stays at alpha 0.
        transparent = true;
    }

    public void setWindowGravity(int windowGravity) {
        this.windowGravity = windowGravity;
    }

    public void setWindowHeight(@Px int windowHeight) {
        this.windowHeight = windowHeight;
    }

    public void setWindowWidth(@Px int windowWidth) {
        this.windowWidth = windowWidth;
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Returns early while a fade-out is already running, so repeated hide signals do not restart
     * it, and stops a still-running fade-in first.
     */
    public void startDimAnimation() {
        if (exitDimAnimator != null && exitDimAnimator.isRunning()) {
            return;
        }
        if (enterDimAnimator != null && enterDimAnimator.isRunning()) {
            enterDimAnimator.cancel();
        }
        // A transparent sheet builds no exit animator, so dimAnimating stays false and cancel()
        // can finish directly.
        if (!transparent) {
            // Runs from the current alpha to 0 over 300 ms, starting wherever an interrupted
            // fade-in left off.
            exitDimAnimator = ValueAnimator.ofInt(dimAlpha, 0);
            exitDimAnimator.setDuration(300);
            exitDimAnimator.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f));
            exitDimAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    dimAlpha = (int) exitDimAnimator.getAnimatedValue();
                    dimDrawable.setAlpha(dimAlpha);
                }
            });

            exitDimAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(@NonNull Animator animation) {
                    dimAnimating = true;
                }

                @Override
                public void onAnimationEnd(@NonNull Animator animation) {
                    // Clearing the flag before calling cancel() lets that call reach
                    // super.cancel() once the sheet is already hidden.
                    dimAnimating = false;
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
            exitDimAnimator.start();
        }
    }

    /**
     * @hide
     */
    @Override
    public void setContentView(View view) {
        // Only stored; build() adds it to the sheet.
        params.mContentView = view;
    }


    public void setDescription(String description) {
        params.mDescription = description;
    }

    public void setImage(Drawable icon) {
        params.mIcon = icon;
    }


    public void setTitle(String title) {
        params.mTitle = title;
    }

    /**
     * Returns null for a null bitmap. Otherwise it draws an anti-aliased path with arcs of the
     * given radius at the top corners into a same-size ARGB_8888 bitmap, then draws the source
     * with SRC_IN so only pixels covered by that path keep the source image.
     */
    public static Bitmap roundBitmapCorners(Bitmap bitmap, float radius) {
        if (bitmap == null) return null;
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Path path = new Path();
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        float left = 0;
        float top = 0;
        float bottom = 0 + height;
        float right = left + width;
        float diameter = radius * 2;
        path.moveTo(top + radius, left);
        path.lineTo(right - radius, top);
        path.arcTo(new RectF(right - diameter, top, right, top + diameter), -90, 90);
        path.lineTo(right, bottom);
        path.lineTo(left, bottom);
        path.lineTo(left, top + radius);
        path.arcTo(new RectF(left, top, diameter, top + diameter), -90, -90);
        path.close();
        canvas.drawPath(path, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }

    /**
     * @hide
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams contentViewParams) {
        // Only stored; build() adds the view with these layout params.
        params.mContentView = view;
        params.mContentViewParams = contentViewParams;
    }

    /**
     * Stored for build(); the drawable form is applied before any resource id form.
     */
    public void setMainBtn(Drawable icon, VBottomSheetInterface listener) {
        params.mMainButtonIcon = icon;
        params.mMainButtonListener = listener;
    }

    /**
     * Stores text and gravity for build() without resolving a resource.
     */
    public void setTitle(String stringResource, int gravity) {
        params.mTitle = stringResource;
        params.titleLayoutGravity = gravity;
    }

    /**
     * Stored for build(); the listener is read when the secondary button is clicked.
     */
    public void setSecondaryBtn(Drawable icon, VBottomSheetInterface listener) {
        params.mSecondaryButtonIcon = icon;
        params.mSecondaryButtonListener = listener;
    }
}
