/*
 * Provides a radio button that either draws its own recolorable vector indicator or falls back to
 * a system radio drawable. Construction reads style attributes, decides between the two modes,
 * resolves base background and frame colors, and builds an animated state-list selector from four
 * static drawables and two transition animations. Base colors (backgroundColor, frameColor) are
 * kept apart from the colors currently drawn (displayBackgroundColor, displayFrameColor). Setters
 * change the base colors and then call setSystemColorOS4 with this view as the ISystemColorRom14
 * target. The interface callbacks change the drawn colors and rebuild the selector only when a
 * value actually differs. Drawing and accessibility are also customised for the text-less case and
 * the checked state.
 */
package com.torviria.widget.selection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.AnimatedStateListDrawable;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.RadioButton;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VSvgColorUtils;
import com.torviria.core.utils.VThemeIconUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class VRadioButton extends RadioButton implements VThemeIconUtils.ISystemColorRom14 {
    /**
     * Theme lookup keys passed to VThemeIconUtils.getThemeColor when the styled background or
     * frame color equals the library default.
     */
    public static final String TORVIRIA_RADIOBUTTON_BACKGROUND_COLOR = "torviria.radiobutton.background_color";
    public static final String TORVIRIA_RADIOBUTTON_FRAME_COLOR = "torviria.radiobutton.frame_color";
    /**
     * Compat modes read from radio_compat_type or passed to the int constructor; COMPAT_UNKNOWN
     * means the merged ROM version decides the mode.
     */
    public static int COMPAT_UNKNOWN = -1;
    public static int COMPAT_LATEST = 10;
    public static int COMPAT_TO_ROM11 = 20;
    /**
     * When true, onInitializeAccessibilityNodeInfo keeps the superclass node info unchanged.
     */
    public boolean accessibilityInfoDisabled = false;
    public static final int DRAWABLE_DISABLE_ALPHA = 77;
    /**
     * Set before initFromAttributes by the compat constructor; a radio_compat_type style value
     * still overrides it there.
     */
    public int compatType = COMPAT_UNKNOWN;
    /**
     * Last selector given to setButtonDrawable: the built AnimatedStateListDrawable in custom
     * mode, or the system drawable (possibly null) in system mode.
     */
    public Drawable selectorDrawable;
    // 是否跟随系统包括主题、黑夜模式、OS4动态取色
    public boolean followSystemColor = VThemeIconUtils.getFollowSystemColor();
    /**
     * Indicator drawables; null until the first applyColorsToDrawables, which loads them from
     * resources and then recolors them on later calls.
     */
    public Drawable checkedNormalDrawable = null;
    public Drawable uncheckedNormalDrawable = null;
    public Drawable checkedDisabledDrawable = null;
    public Drawable uncheckedDisabledDrawable = null;
    public Drawable checkedAnimDrawable = null;
    public Drawable uncheckedAnimDrawable = null;
    public Context context;
    /**
     * Base colors chosen by styles, the theme or the setters; the display colors below are what
     * the drawables are actually filled with.
     */
    public int backgroundColor;
    public int frameColor;
    /**
     * Style passed to applyColorsToDrawables when loading the default drawables; it is always
     * R.style.VRadioButton_Default here.
     */
    public int styleRes = 0;
    /**
     * Decided once in initFromAttributes; when true, almost every color and drawable method here
     * returns without doing anything.
     */
    public boolean showSysRadioBtn = false;
    public int displayBackgroundColor;
    public int displayFrameColor;
    /**
     * Set only through setVButtonDrawable and setVBackgroundDrawable; they stop the theme refresh
     * and the background clearing, respectively.
     */
    public boolean buttonDrawableSet;
    public boolean backgroundDrawableSet;
    /**
     * Resource ids of custom styled colors, saved so resetDefaultColor can resolve them again; 0
     * means the theme color is used instead.
     */
    public int backgroundResId;
    public int frameResId;

    public VRadioButton(Context context) {
        this(context, null);
    }

    public VRadioButton(final Context context, @Nullable final AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public VRadioButton(final Context context, @Nullable final AttributeSet attributeSet, final int defStyleAttr) {
        this(context, attributeSet, defStyleAttr, R.style.VRadioButton_Default);
    }

    public VRadioButton(final Context context, @Nullable final AttributeSet attributeSet, final int defStyleAttr, final int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        // The TypedArray is recycled inside initFromAttributes, so it must not be used after this
        // call.
        final TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.VRadioButton_Style, defStyleAttr, defStyleRes);
        initFromAttributes(context, typedArray);
    }

    public VRadioButton(Context context, int compatType) {
        // The compat type must be assigned before initFromAttributes runs, because that method
        // reads it to choose between system and custom mode.
        super(context, null, 0, R.style.VRadioButton_Default);
        this.compatType = compatType;
        final TypedArray typedArray = context.obtainStyledAttributes(null, R.styleable.VRadioButton_Style, 0, R.style.VRadioButton_Default);
        initFromAttributes(context, typedArray);
    }

    @SuppressLint("RestrictedApi")
    public static AnimatedStateListDrawable CreateAnimatedSelector(ArrayList<Drawable> normalDrawable,
                                                                   ArrayList<Drawable> animDrawable) {
        // List order is a fixed contract: 0 checked enabled, 1 unchecked enabled, 2 checked
        // disabled, 3 unchecked disabled. A non-empty list with fewer than four items throws
        // IndexOutOfBoundsException.
        AnimatedStateListDrawable stateListDrawable = new AnimatedStateListDrawable();
        if (normalDrawable != null && !normalDrawable.isEmpty()) {
            // 状态 id：1 为勾选，2 为未勾选
            stateListDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_checked}, normalDrawable.get(0),
                    1);
            stateListDrawable.addState(new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked}, normalDrawable.get(1),
                    2);
            // A state list uses the first entry that matches, so the disabled entries that also
            // test window focus or focus come before the two generic disabled entries at the end.
            stateListDrawable.addState(new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked, -android.R.attr.state_window_focused},
                    normalDrawable.get(2));
            stateListDrawable.addState(new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked, -android.R.attr.state_window_focused},
                    normalDrawable.get(3));
            stateListDrawable.addState(new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked, android.R.attr.state_focused},
                    normalDrawable.get(2));
            stateListDrawable.addState(new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked, android.R.attr.state_focused},
                    normalDrawable.get(3));
            // 禁用状态使用降低透明度的 drawable
            stateListDrawable.addState(new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked}, normalDrawable.get(3));
            stateListDrawable.addState(new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked}, normalDrawable.get(2));
        }
        // Index 0 animates the change from checked (id 1) to unchecked (id 2) and index 1 the
        // reverse. Each item must be an AnimatedVectorDrawable or the cast throws.
        if (animDrawable != null && !animDrawable.isEmpty()) {
            stateListDrawable.addTransition(1, 2, (AnimatedVectorDrawable) animDrawable.get(0), false);
            stateListDrawable.addTransition(2, 1, (AnimatedVectorDrawable) animDrawable.get(1), false);
        }
        return stateListDrawable;
    }

    private Drawable getSysRadioDrawable() {
        Drawable sysDrawable = null;
        // getIdentifier returns 0 when a name is missing, so a second name is tried; the result is
        // null if neither resource exists.
        int Id = context.getResources().getIdentifier("vigour_btn_radio_light", "drawable", "vivo");
        if (Id == 0) {
            Id = context.getResources().getIdentifier("btn_radio", "drawable", "vivo");
        }
        if (Id > 0) {
            sysDrawable = context.getDrawable(Id);
        }
        return sysDrawable;
    }

    @SuppressLint("RestrictedApi")
    public final void applyColorsToDrawables(final Context context, final int checkBoxStyleRes) {
        // One map is reused for every recolor call, so the order of clear and put decides which
        // path name each drawable gets. Enabled drawables are recolored before the disabled ones,
        // because a missing disabled drawable is copied from its enabled counterpart.
        HashMap<String, Integer> swapColors = new HashMap<>();
        swapColors.put("RADIO_BOX_BACKGROUND", displayBackgroundColor);

        checkedNormalDrawable = (checkedNormalDrawable != null) ? VSvgColorUtils.getVectorDrawableAfterFillColor(checkedNormalDrawable, swapColors)
                : VSvgColorUtils.getVectorDrawableByStyle(context, checkBoxStyleRes, R.drawable.torviria_vradiobutton_on_normal_light_rom13_5);

        // When no disabled drawable exists yet, it is a copy of the just-colored checked drawable
        // at alpha DRAWABLE_DISABLE_ALPHA, so it follows the current background color.
        checkedDisabledDrawable = (checkedDisabledDrawable != null) ? VSvgColorUtils.getVectorDrawableAfterFillColor(checkedDisabledDrawable, swapColors)
                : VSvgColorUtils.copyDrawableAndSetAlpha(checkedNormalDrawable, DRAWABLE_DISABLE_ALPHA);

        swapColors.clear();
        swapColors.put("RADIO_BOX_FRAME", displayFrameColor);
        uncheckedNormalDrawable = (uncheckedNormalDrawable != null) ? VSvgColorUtils.getVectorDrawableAfterFillColor(uncheckedNormalDrawable, swapColors)
                : VSvgColorUtils.getVectorDrawableByStyle(context, checkBoxStyleRes, R.drawable.torviria_vradiobutton_off_normal_light_rom13_5);

        uncheckedDisabledDrawable = (uncheckedDisabledDrawable != null)
                ? VSvgColorUtils.getVectorDrawableAfterFillColor(uncheckedDisabledDrawable, swapColors)
                : VSvgColorUtils.copyDrawableAndSetAlpha(uncheckedNormalDrawable, DRAWABLE_DISABLE_ALPHA);

        // An existing checked animation is filled by path name using the frame map still held from
        // above. Then its RADIO_BOX_FRAME target is given the pair (frame, background).
        if (checkedAnimDrawable == null) {
            checkedAnimDrawable = VSvgColorUtils.getAnimVectorDrawableByStyle(context, checkBoxStyleRes,
                    R.drawable.torviria_vradiobutton_light_anim_on_rom13_5);
        } else {
            checkedAnimDrawable = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(checkedAnimDrawable, swapColors);
            HashMap<String, Pair<Integer, Integer>> swapColorsByTargetName = new HashMap<>();
            swapColorsByTargetName.put("RADIO_BOX_FRAME", new Pair<>(displayFrameColor, displayBackgroundColor));
            checkedAnimDrawable = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByTargetName(checkedAnimDrawable, swapColorsByTargetName);
        }

        // The unchecked animation mirrors the checked one: the map is rebuilt for
        // RADIO_BOX_BACKGROUND, and the target pair is given in the order (background, frame).
        if (uncheckedAnimDrawable == null) {
            uncheckedAnimDrawable = VSvgColorUtils.getAnimVectorDrawableByStyle(context, checkBoxStyleRes,
                    R.drawable.torviria_vradiobutton_light_anim_off_rom13_5);
        } else {
            swapColors.clear();
            swapColors.put("RADIO_BOX_BACKGROUND", displayBackgroundColor);
            uncheckedAnimDrawable = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(uncheckedAnimDrawable, swapColors);
            HashMap<String, Pair<Integer, Integer>> swapColorsByTargetName = new HashMap<>();
            swapColorsByTargetName.put("RADIO_BOX_BACKGROUND", new Pair<>(displayBackgroundColor, displayFrameColor));
            uncheckedAnimDrawable = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByTargetName(uncheckedAnimDrawable, swapColorsByTargetName);
        }
    }

    public final void initFromAttributes(Context context, TypedArray typedArray) {
        this.context = context;
        styleRes = R.style.VRadioButton_Default;
        boolean sysRadioBoolean = false;
        // hasValue keeps the constructor-supplied compatType when the style does not set one.
        if (typedArray.hasValue(R.styleable.VRadioButton_Style_radio_compat_type)) {
            // 兼容控制
            compatType = typedArray.getInt(R.styleable.VRadioButton_Style_radio_compat_type, COMPAT_UNKNOWN);
        }
        // Mode decision: a global theme always forces system mode; COMPAT_LATEST always gives
        // custom mode; COMPAT_TO_ROM11 gives system mode only below 13.0 of the current ROM
        // version; any other value compares the merged version instead. Example: COMPAT_TO_ROM11
        // on version 12.0 sets sysRadioBoolean to true.
        if (VGlobalThemeUtils.isApplyGlobalTheme(this.context)) {
            sysRadioBoolean = true;
            VLogUtils.d("VRadioButton", "user has set GlobalTheme flag");
        } else {
            if (compatType == COMPAT_TO_ROM11 || compatType == COMPAT_LATEST) {
                if (compatType == COMPAT_LATEST) {
                    VLogUtils.d("VRadioButton", "user set COMPAT_LATEST");
                } else {
                    if (VRomVersionUtils.getCurrentRomVersion() < 13.0f) {
                        sysRadioBoolean = true;
                        VLogUtils.d("VRadioButton", "user set COMPAT_TO_ROM11");
                    }
                }
            } else {
                if (VRomVersionUtils.getMergedRomVersion(this.context) < 13.0f) {
                    sysRadioBoolean = true;
                    VLogUtils.d("VRadioButton", "user set torviria.version.limit");
                }
            }
        }
        showSysRadioBtn = sysRadioBoolean;

        if (!showSysRadioBtn) {
            VLogUtils.d("VRadioButton", "show VRadioButton");
            // 是否跟随系统颜色
            if (typedArray.hasValue(R.styleable.VRadioButton_Style_radio_follow_sys_color)) {
                followSystemColor = typedArray.getBoolean(R.styleable.VRadioButton_Style_radio_follow_sys_color, followSystemColor);
            }
            final int defaultBackgroundColor = VResUtils.getColor(this.context, R.color.torviria_selection_radio_background_color_rom13_5);
            // A styled color equal to the library default is treated as not customised and
            // replaced by the theme color. Any other value keeps its resource id for
            // resetDefaultColor.
            if (typedArray.hasValue(R.styleable.VRadioButton_Style_VRadioButton_Background)) {
                backgroundColor = typedArray.getColor(R.styleable.VRadioButton_Style_VRadioButton_Background, defaultBackgroundColor);
            }
            if (backgroundColor == defaultBackgroundColor) {
                backgroundColor = VThemeIconUtils.getThemeColor(this.context, TORVIRIA_RADIOBUTTON_BACKGROUND_COLOR, VThemeIconUtils.getThemeMainColor(context));
            } else {
                backgroundResId = typedArray.getResourceId(R.styleable.VRadioButton_Style_VRadioButton_Background, 0);
            }
            displayBackgroundColor = backgroundColor;

            final int defaultFrameColor = VResUtils.getColor(context, R.color.torviria_selection_radio_frame_color_rom13_5);
            if (typedArray.hasValue(R.styleable.VRadioButton_Style_VRadioButton_Frame)) {
                frameColor = typedArray.getColor(R.styleable.VRadioButton_Style_VRadioButton_Frame, defaultFrameColor);
            }
            if (frameColor == defaultFrameColor) {
                frameColor = VThemeIconUtils.getThemeColor(this.context, TORVIRIA_RADIOBUTTON_FRAME_COLOR, defaultFrameColor);
            } else {
                frameResId = typedArray.getResourceId(R.styleable.VRadioButton_Style_VRadioButton_Frame, 0);
            }
            displayFrameColor = frameColor;
            // Recycled before the drawable work, because nothing after this line reads attributes.
            typedArray.recycle();
            // Loads the default drawables from the style. updateButtonDrawable then calls
            // applyColorsToDrawables again, giving them a fill pass with the display colors before
            // the selector is built.
            applyColorsToDrawables(context, styleRes);
            updateButtonDrawable();
            // Registers this view for system color callbacks, which may replace the display colors
            // and rebuild the selector once more.
            VThemeIconUtils.setSystemColorOS4(this.context, followSystemColor, this);
        } else {
            VLogUtils.d("VRadioButton", "show SysRadioButton");
            typedArray.recycle();
            // System mode removes the tint and background, so the system drawable shows as it is;
            // if no system drawable is found, the existing button drawable stays in place.
            final Drawable customDrawable = getSysRadioDrawable();
            if (customDrawable != null) {
                setButtonDrawable(customDrawable);
            }
            setButtonTintList(null);
            setBackground(null);
            selectorDrawable = customDrawable;
        }
    }

    public final void updateButtonDrawable() {
        if (!showSysRadioBtn) {
            // Each rebuild recolors the cached drawables with the current display colors before
            // they are put into a new selector.
            applyColorsToDrawables(context, styleRes);
            final ArrayList<Drawable> normalDrawables = new ArrayList<>();
            final ArrayList<Drawable> animDrawables = new ArrayList<>();
            Drawable newCustomDrawable = null;
            // Animations are added unchecked first, then checked, matching
            // CreateAnimatedSelector's order (checked-to-unchecked, then unchecked-to-checked). If
            // either is null, the selector is built without transitions.
            if (uncheckedAnimDrawable != null && checkedAnimDrawable != null) {
                animDrawables.add(uncheckedAnimDrawable);
                animDrawables.add(checkedAnimDrawable);
            }
            // A selector is built only when all four static drawables exist. Otherwise the current
            // button drawable and selectorDrawable are left unchanged.
            if (checkedNormalDrawable != null && uncheckedNormalDrawable != null && checkedDisabledDrawable != null && uncheckedDisabledDrawable != null) {
                normalDrawables.add(checkedNormalDrawable);
                normalDrawables.add(uncheckedNormalDrawable);
                normalDrawables.add(checkedDisabledDrawable);
                normalDrawables.add(uncheckedDisabledDrawable);
                if (animDrawables.isEmpty()) {
                    newCustomDrawable = CreateAnimatedSelector(normalDrawables, null);
                } else {
                    newCustomDrawable = CreateAnimatedSelector(normalDrawables, animDrawables);
                }
            }
            if (newCustomDrawable != null) {
                setButtonDrawable(newCustomDrawable);
                // Tint is cleared so the platform tint does not override the colors filled into
                // the vector paths.
                setButtonTintList(null);
                // A background set through setVBackgroundDrawable survives rebuilds; otherwise it
                // is removed, so only the indicator is drawn.
                if (!backgroundDrawableSet) {
                    setBackground(null);
                }
                selectorDrawable = newCustomDrawable;
            }
            normalDrawables.clear();
            animDrawables.clear();
        }
    }

    @Deprecated
    public void changeRadioButtonColor(final Context context, final int checkBoxStyleRes) {
        if (!showSysRadioBtn) {
            // Only colors present in the given style replace the base colors. Absent attributes
            // keep the current values, and checkBoxStyleRes is not stored into styleRes.
            final TypedArray typedArray = context.obtainStyledAttributes(null, R.styleable.VRadioButton_Style, 0, checkBoxStyleRes);
            if (typedArray.hasValue(R.styleable.VRadioButton_Style_VRadioButton_Background)) {
                backgroundColor = typedArray.getColor(R.styleable.VRadioButton_Style_VRadioButton_Background, backgroundColor);
            }
            if (typedArray.hasValue(R.styleable.VRadioButton_Style_VRadioButton_Frame)) {
                frameColor = typedArray.getColor(R.styleable.VRadioButton_Style_VRadioButton_Frame, frameColor);
            }
            typedArray.recycle();
            VThemeIconUtils.setSystemColorOS4(this.context, followSystemColor, this);
        }
    }

    /*屏蔽accessibilityNodeInfo*/
    public void disableAccessibilityNodeInfo(boolean disable) {
        accessibilityInfoDisabled = disable;
    }

    /**
     * 获取selector的 Drawable
     *
     * @param followSystemColor 是否跟随系统颜色
     * @return
     */
    public Drawable getDrawable(boolean followSystemColor) {
        // In custom mode this first applies the follow setting, which can rebuild selectorDrawable
        // before it is returned.
        if (!showSysRadioBtn) {
            setFollowSystemColor(followSystemColor);
        }
        return selectorDrawable;
    }

    public boolean isShowSysRadioBtn() {
        return showSysRadioBtn;
    }

    @Override
    public final void onDraw(final Canvas canvas) {
        // With text present, the standard RadioButton layout draws button and text; the manual
        // placement below applies only when the text is empty.
        if (!TextUtils.isEmpty(getText())) {
            super.onDraw(canvas);
            return;
        }

        final Drawable drawable = getButtonDrawable();
        if (drawable != null) {
            // Example: height 48, drawable 24 and CENTER_VERTICAL give top 12 and bottom 36. Any
            // vertical gravity other than CENTER_VERTICAL or BOTTOM falls to the default branch,
            // which shares the TOP case and gives top 0.
            final int verticalGravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
            final int drawableHeight = drawable.getIntrinsicHeight();
            final int drawableWidth = drawable.getIntrinsicWidth();
            int top = 0;
            int bottom = 0;
            int left = 0;
            int right = 0;
            switch (verticalGravity) {
                default:
                case Gravity.TOP:
                    top = 0;
                    break;
                case Gravity.CENTER_VERTICAL:
                    top = (getHeight() - drawableHeight) / 2;
                    break;
                case Gravity.BOTTOM:
                    top = getHeight() - drawableHeight;
                    break;
            }
            bottom = top + drawableHeight;

            // This is an exact equality, so only plain CENTER takes the centered branch. With
            // CENTER, left-to-right puts the drawable at the start edge and right-to-left at the
            // end edge; any other direction keeps left and right at 0.
            if (getGravity() != Gravity.CENTER) {
                int direction = getLayoutDirection();
                if (direction == View.LAYOUT_DIRECTION_LTR) {
                    left = 0;
                } else if (direction == View.LAYOUT_DIRECTION_RTL) {
                    left = getWidth() - drawableWidth;
                }
                if (direction == View.LAYOUT_DIRECTION_LTR) {
                    right = drawableWidth;
                } else if (direction == View.LAYOUT_DIRECTION_RTL) {
                    right = getWidth();
                }
            } else {
                // The text is empty here, so measureText adds 0. Example: width 100 and drawable
                // width 24 give left 38 and right 62.
                left = (int) (getWidth() - drawable.getIntrinsicWidth() - getPaint().measureText(getText().toString())) / 2;
                right = left + drawable.getIntrinsicWidth();
            }

            drawable.setBounds(left, top, right, bottom);
            Drawable background = getBackground();
            if (background != null) {
                // The background gets the same bounds as the indicator, so it is drawn around the
                // indicator only and not across the whole view.
                background.setBounds(left, top, right, bottom);
            }
            drawable.draw(canvas);
        }
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        if (!accessibilityInfoDisabled) {
            // Clearing the collection item info removes the group position that the superclass may
            // report for this item.
            info.setCollectionItemInfo(null);

            // 当前状态表述
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // State descriptions exist only from API 30 (R), so older releases get only the
                // default checked state.
                info.setStateDescription(info.isChecked() ? VResUtils.getString(context, R.string.torviria_selection_select_state) :
                        VResUtils.getString(context, R.string.torviria_selection_unselect_state));
            }

            if (info.isEnabled()) {
                // A checked enabled radio button is reported as neither clickable nor checkable,
                // and its click and select actions are removed, since selecting it again changes
                // nothing.
                if (info.isChecked()) {
                    info.setClickable(false);
                    info.setCheckable(false);
                    // 删除操作
                    info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SELECT);
                    info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
                } else {
                    // An unchecked button keeps its click action, relabelled with the
                    // select-action string.
                    ViewCompat.replaceAccessibilityAction(this, AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK,
                            VResUtils.getString(context, R.string.torviria_selection_select_action), null);
                }
            }
        }
    }

    @Override
    public final void onVisibilityChanged(final View changedView, final int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // On becoming visible, system colors are applied again in custom mode when the view
        // follows system color, unless a caller supplied its own button drawable through
        // setVButtonDrawable.
        if (!showSysRadioBtn && visibility == View.VISIBLE && followSystemColor) {
            if (!buttonDrawableSet) {
                VThemeIconUtils.setSystemColorOS4(this.context, true, this);
            }
        }
    }

    public void resetDefaultColor(Context context, boolean isResetBg, boolean isResetFrame, boolean isResetForeground) {
        // Each flag restores one part: a saved resource id is resolved again with the given
        // context, otherwise the theme color is looked up as in initFromAttributes.
        if (isResetBg) {
            if (backgroundResId != 0) {
                backgroundColor = VResUtils.getColor(context, backgroundResId);
            } else {
                backgroundColor = VThemeIconUtils.getThemeColor(context, TORVIRIA_RADIOBUTTON_BACKGROUND_COLOR, VThemeIconUtils.getThemeMainColor(context));
            }
        }
        if (isResetFrame) {
            if (frameResId != 0) {
                frameColor = VResUtils.getColor(context, frameResId);
            } else {
                frameColor = VThemeIconUtils.getThemeColor(context, TORVIRIA_RADIOBUTTON_FRAME_COLOR, VResUtils.getColor(context, R.color.torviria_selection_radio_frame_color_rom13_5));
            }
        }
        if (isResetForeground) {
            setTextColor(VResUtils.getColor(context, R.color.torviria_selection_text_color_rom13_5));
        }
        // Base colors are reset whatever the flags; the drawn colors change only through the
        // callback registration below.
        VThemeIconUtils.setSystemColorOS4(this.context, followSystemColor, this);
    }

    // 控制widget跟随系统色/自定义色，false：跟随自定义色 true：跟随系统色
    public void setFollowSystemColor(boolean followSysColor) {
        // Does nothing in system mode; otherwise it stores the flag and registers again so the
        // matching color callback can run.
        if (!showSysRadioBtn) {
            this.followSystemColor = followSysColor;
            VThemeIconUtils.setSystemColorOS4(this.context, followSystemColor, this);
        }
    }

    /**
     * These setters change only base colors in custom mode. They reach the drawables only when
     * setSystemColorOS4 invokes a callback that copies them into the display colors.
     */
    public void setRadioBackgroundAndFrameColor(@ColorInt final int backgroundColor, @ColorInt final int frameColor) {
        if (!showSysRadioBtn) {
            this.backgroundColor = backgroundColor;
            this.frameColor = frameColor;
            VThemeIconUtils.setSystemColorOS4(context, followSystemColor, this);
        }
    }

    public void setRadioBackgroundColor(@ColorInt final int backgroundColor) {
        if (!showSysRadioBtn) {
            this.backgroundColor = backgroundColor;
            VThemeIconUtils.setSystemColorOS4(context, followSystemColor, this);
        }
    }

    public void setRadioFrameColor(@ColorInt final int frameColor) {
        if (!showSysRadioBtn) {
            this.frameColor = frameColor;
            VThemeIconUtils.setSystemColorOS4(context, followSystemColor, this);
        }
    }

    @Override
    public void setSystemColorByDayModeRom14(int[] systemColorByDay) {
        // Takes fixed entries of the day color array as background and frame. The selector is
        // rebuilt only when either drawn color differs, which avoids needless drawable work.
        int backgroundColorByDay = systemColorByDay[2];
        int frameColorByDay = systemColorByDay[11];
        if (displayBackgroundColor != backgroundColorByDay || displayFrameColor != frameColorByDay) {
            displayBackgroundColor = backgroundColorByDay;
            displayFrameColor = frameColorByDay;
            updateButtonDrawable();
        }
    }

    @Override
    public void setSystemColorNightModeRom14(int[] systemColorByNight) {
        // The night variant reads other fixed entries of its array; otherwise it behaves like the
        // day callback.
        int backgroundColorByNight = systemColorByNight[1];
        int frameColorByNight = systemColorByNight[7];
        if (displayBackgroundColor != backgroundColorByNight || displayFrameColor != frameColorByNight) {
            displayBackgroundColor = backgroundColorByNight;
            displayFrameColor = frameColorByNight;
            updateButtonDrawable();
        }
    }

    @Override
    public void setSystemColorRom13AndLess(float opacity) {
        // The background comes from the system primary color, while the frame keeps the base
        // frameColor.
        int backgroundColorRom13AndLess = VThemeIconUtils.getSystemPrimaryColor();
        if (displayBackgroundColor != backgroundColorRom13AndLess || displayFrameColor != frameColor) {
            displayBackgroundColor = backgroundColorRom13AndLess;
            displayFrameColor = frameColor;
            updateButtonDrawable();
        }
    }

    public void setVBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
        // A non-null background marks it as caller-owned, so updateButtonDrawable will not clear
        // it; the two-argument form sets the flag directly even for null.
        backgroundDrawableSet = background != null;
    }

    public void setVBackgroundDrawable(Drawable background, boolean need) {
        super.setBackgroundDrawable(background);
        backgroundDrawableSet = need;
    }

    public void setVButtonDrawable(Drawable drawable) {
        super.setButtonDrawable(drawable);
        // buttonDrawableSet is read only by onVisibilityChanged; updateButtonDrawable still
        // replaces this drawable on its next rebuild.
        buttonDrawableSet = drawable != null;
    }

    public void setVButtonDrawable(Drawable drawable, boolean need) {
        super.setButtonDrawable(drawable);
        buttonDrawableSet = need;
    }

    @Override
    public void setViewDefaultColor() {
        // Copies the base colors back into the drawn colors and rebuilds only when they differ,
        // for example when the view stops following system colors.
        if (displayBackgroundColor != backgroundColor || displayFrameColor != frameColor) {
            displayBackgroundColor = backgroundColor;
            displayFrameColor = frameColor;
            updateButtonDrawable();
        }
    }

    @Deprecated
    public void showDrawableSize() {
    }

}
