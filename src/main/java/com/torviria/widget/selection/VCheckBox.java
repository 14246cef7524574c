/*
 * Provides a CheckBox that either shows a system-supplied check drawable or builds its own
 * animated, recolorable vector drawables. At construction initStyle reads the styled attributes.
 * It decides showSysCheckBox from the global-theme flag, compatType and the ROM version. On the
 * custom path it resolves the background, frame and tick colors, then calls updateTypeDrawables
 * and refreshDrawables. refreshDrawables loads or recolors the six drawables of the current type,
 * and applyStateDrawables packs them through CreateAnimatedSelector into an
 * AnimatedStateListDrawable set as the button. Color setters store configured colors and pass this
 * view to VThemeIconUtils.setSystemColorOS4, whose callbacks write the cur* colors and rebuild
 * when one differs.
 */
package com.torviria.widget.selection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.AnimatedStateListDrawable;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CheckBox;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VPixelUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VSvgColorUtils;
import com.torviria.core.utils.VThemeIconUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements the system-color callback interface so VThemeIconUtils can push palette colors into
 * the cur* fields. Every drawable change runs through refreshDrawables, which returns at once
 * while showSysCheckBox is true, so setters and callbacks leave a system drawable untouched.
 */
@SuppressWarnings("unued")
public class VCheckBox extends CheckBox implements VThemeIconUtils.ISystemColorRom14 {

    private static final String TAG = "VCheckBox";
    /**
     * Context stored by initStyle; used for resource lookups and always the one passed to
     * setSystemColorOS4, even by methods that take their own Context parameter for reading colors
     * or styles.
     */
    public Context context;
    /**
     * Style resource handed to VSvgColorUtils whenever a vector or animated vector drawable is
     * loaded for the first time.
     */
    public int styleResId;
    /**
     * Whether system palette colors replace the configured ones; starts from the global setting
     * and can be overridden by the checkbox_follow_sys_color attribute or by setFollowSystemColor.
     */
    public boolean followSystemColor = VThemeIconUtils.getFollowSystemColor();
    /**
     * Configured colors, chosen by style, theme key or setters; the cur* fields hold what the
     * drawables actually show, and setViewDefaultColor copies these three back into them.
     */
    public int backgroundColor;
    public int frameColor;
    public int tickColor;
    /**
     * Selects the ROM rule used in initStyle; COMPAT_UNKNOWN falls back to the merged ROM version
     * check.
     */
    public int compatType = COMPAT_UNKNOWN;
    /**
     * True when a system drawable is used; the color setters, setFollowSystemColor and
     * refreshDrawables then leave the button alone.
     */
    public boolean showSysCheckBox = false;

    /**
     * Resource ids of styled colors that differed from the library defaults, kept so
     * resetDefaultColor can re-read them; 0 means the theme key is used instead.
     */
    public int backgroundResId;
    public int frameResId;
    public int tickResId;

    /**
     * Keys passed to VThemeIconUtils.getThemeColor to look up theme overrides for each of the
     * three colors.
     */
    public static final String TORVIRIA_CHECKBOX_BACKGROUND_COLOR =
            "torviria.checkbox.background_color";
    public static final String TORVIRIA_CHECKBOX_FRAME_COLOR = "torviria.checkbox.frame_color";
    public static final String TORVIRIA_CHECKBOX_TICK_COLOR = "torviria.checkbox.tick_color";

    /**
     * Values compared against compatType in initStyle; COMPAT_LATEST selects the custom drawables
     * whatever the ROM version.
     */
    public static int COMPAT_LATEST = 10;
    public static int COMPAT_TO_ROM11 = 20;
    public static int COMPAT_UNKNOWN = -1;

    // 默认不设置图片
    public static final int TYPE_ALL_NONE = 0;
    /**
     * With TYPE_ALL_NONE above, each type id selects one of the seven cached drawable sets below
     * in updateTypeDrawables and refreshDrawables; an id outside 0 to 6 matches no case, so
     * nothing is loaded or applied.
     */
    public static final int TYPE_ALL_PART = 1;
    public static final int TYPE_PART_NONE = 2;
    // 有图场景
    public static final int TYPE_ALL_NONE_PICTURE = 3;
    /**
     * For the two none-picture types the off drawable is recolored with the background color
     * instead of the frame color, and its disabled copy is rebuilt on every update.
     */
    public static final int TYPE_ALL_PART_PICTURE = 4;
    public static final int TYPE_PART_NONE_PICTURE = 5;
    // 弹框类型
    public static final int TYPE_ALL_NONE_DIALOG = 6;

    /**
     * Colors currently baked into the drawables; the system-color callbacks compare against and
     * overwrite these before calling refreshDrawables.
     */
    public int curBackgroundColor;
    public int curFrameColor;
    public int curTickColor;

    /**
     * Set through setVButtonDrawable; when true, onVisibilityChanged skips reapplying system
     * colors.
     */
    public boolean buttonDrawableSet;
    /**
     * Set through setVBackgroundDrawable; when true, applyStateDrawables keeps the background
     * instead of clearing it.
     */
    public boolean backgroundDrawableSet;

    /**
     * When true, onInitializeAccessibilityNodeInfo adds neither the state description nor the
     * relabelled click action.
     */
    public boolean accessibilityDisabled = false;
    /**
     * Result of VGlobalThemeUtils.isApplyGlobalTheme; forces the system drawable and lets the
     * dialog type use the scaled global-theme bitmaps.
     */
    public boolean globalThemeApplied = false;

    /**
     * Currently selected drawable set; the six fields per type are filled lazily and kept across
     * type changes, so switching back reuses the cached set and only recolors it.
     */
    public int typeId = TYPE_ALL_NONE;
    /**
     * Per type the slots are checked, unchecked, checked-disabled, unchecked-disabled and the two
     * transition animations; the disabled slots start as copies of the enabled ones at
     * DRAWABLE_DISABLE_ALPHA.
     */
    public Drawable allNoneOnDrawable = null;
    public Drawable allNoneOffDrawable = null;
    public Drawable allNoneOnDisabledDrawable = null;
    public Drawable allNoneOffDisabledDrawable = null;
    public Drawable allNoneOnAnimDrawable = null;
    public Drawable allNoneOffAnimDrawable = null;

    public Drawable allPartOnDrawable = null;
    public Drawable allPartOffDrawable = null;
    public Drawable allPartOnDisabledDrawable = null;
    public Drawable allPartOffDisabledDrawable = null;
    public Drawable allPartOnAnimDrawable = null;
    public Drawable allPartOffAnimDrawable = null;

    public Drawable partNoneOnDrawable = null;
    public Drawable partNoneOffDrawable = null;
    public Drawable partNoneOnDisabledDrawable = null;
    public Drawable partNoneOffDisabledDrawable = null;
    public Drawable partNoneOnAnimDrawable = null;
    public Drawable partNoneOffAnimDrawable = null;

    public Drawable allNonePictureOnDrawable = null;
    public Drawable allNonePictureOffDrawable = null;
    public Drawable allNonePictureOnDisabledDrawable = null;
    public Drawable allNonePictureOffDisabledDrawable = null;
    public Drawable allNonePictureOnAnimDrawable = null;
    public Drawable allNonePictureOffAnimDrawable = null;

    public Drawable allPartPictureOnDrawable = null;
    public Drawable allPartPictureOffDrawable = null;
    public Drawable allPartPictureOnDisabledDrawable = null;
    public Drawable allPartPictureOffDisabledDrawable = null;
    public Drawable allPartPictureOnAnimDrawable = null;
    public Drawable allPartPictureOffAnimDrawable = null;

    public Drawable partNonePictureOnDrawable = null;
    public Drawable partNonePictureOffDrawable = null;
    public Drawable partNonePictureOnDisabledDrawable = null;
    public Drawable partNonePictureOffDisabledDrawable = null;
    public Drawable partNonePictureOnAnimDrawable = null;
    public Drawable partNonePictureOffAnimDrawable = null;
    // 弹框类型
    public Drawable allNoneDialogOnDrawable = null;
    public Drawable allNoneDialogOffDrawable = null;
    public Drawable allNoneDialogOnDisabledDrawable = null;
    public Drawable allNoneDialogOffDisabledDrawable = null;
    public Drawable allNoneDialogOnAnimDrawable = null;
    public Drawable allNoneDialogOffAnimDrawable = null;

    /**
     * Last drawable this class installed as the button, custom or system; returned by getDrawable
     * and may be null when no system drawable was found.
     */
    public Drawable currentDrawable;

    /**
     * Alpha out of 255 for the disabled copies: 77 / 255 is about 30% opacity.
     */
    public static final int DRAWABLE_DISABLE_ALPHA = 77;

    /**
     * Chains through the two- and three-argument constructors to the four-argument one with
     * VCheckBox_Default as the default style.
     */
    public VCheckBox(Context context) {
        this(context, null);
    }

    public VCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.VCheckBox_Default);
    }

    /**
     * Reads the type id from XML, defaulting to TYPE_ALL_NONE; initStyle recycles the TypedArray,
     * so it must not be touched after that call.
     */
    public VCheckBox(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.VCheckBox_Style, defStyleAttr, defStyleRes);
        int typeId = ta.getInt(R.styleable.VCheckBox_Style_type_id, TYPE_ALL_NONE);
        initStyle(context, ta, typeId, defStyleRes);
    }

    /**
     * Programmatic constructors take the type directly and read only the default style, with no
     * attribute set.
     */
    public VCheckBox(Context context, int typeId) {
        this(context, typeId, COMPAT_UNKNOWN);
    }

    /**
     * compatType is assigned before initStyle, so a checkbox_compat_type value in the style still
     * replaces it when present.
     */
    public VCheckBox(Context context, int typeId, int compatType) {
        super(context, null, 0, R.style.VCheckBox_Default);
        this.compatType = compatType;
        TypedArray ta = context.obtainStyledAttributes(null, R.styleable.VCheckBox_Style, 0, R.style.VCheckBox_Default);
        initStyle(context, ta, typeId, R.style.VCheckBox_Default);
    }

    /**
     * Runs once per construction: records context, style and type, decides showSysCheckBox, then
     * either resolves the three colors and builds the custom drawables or installs the system
     * drawable. Both branches recycle ta.
     */
    public final void initStyle(Context context, TypedArray ta, int typeId, int styleRes) {
        this.context = context;
        this.styleResId = styleRes;
        this.typeId = typeId;
        if (ta.hasValue(R.styleable.VCheckBox_Style_checkbox_compat_type)) {
            this.compatType = ta.getInt(R.styleable.VCheckBox_Style_checkbox_compat_type, COMPAT_UNKNOWN);
        }

        // A global theme wins over every compat setting and always selects the system drawable.
        globalThemeApplied = VGlobalThemeUtils.isApplyGlobalTheme(context);
        if (globalThemeApplied) {
            VLogUtils.d(TAG, "user has set GlobalTheme flag");
            showSysCheckBox = true;
        } else {
            // With an explicit compat type, COMPAT_LATEST never shows the system drawable and
            // COMPAT_TO_ROM11 shows it only below 13.0: a current version of 12.5 gives true, 13.0
            // gives false.
            if (this.compatType == COMPAT_TO_ROM11 || this.compatType == COMPAT_LATEST) {
                if (this.compatType == COMPAT_LATEST) {
                    VLogUtils.d(TAG, "user set COMPAT_LATEST");
                    showSysCheckBox = false;
                } else {
                    if (VRomVersionUtils.getCurrentRomVersion() < 13.0f) {
                        showSysCheckBox = true;
                        VLogUtils.d(TAG, "user set COMPAT_TO_ROM11");
                    } else {
                        showSysCheckBox = false;
                    }
                }
            } else {
                // Without a recognised compat type the merged ROM version from the context is
                // compared with the same 13.0 threshold.
                if (VRomVersionUtils.getMergedRomVersion(context) < 13.0f) {
                    showSysCheckBox = true;
                    VLogUtils.d(TAG, "compat to mergedRom");
                } else {
                    showSysCheckBox = false;
                }
            }
        }

        if (!showSysCheckBox) {
            VLogUtils.d(TAG, "show VCheckBox");
            // The attribute overrides the global follow setting only when present.
            if (ta.hasValue(R.styleable.VCheckBox_Style_checkbox_follow_sys_color)) {
                followSystemColor = ta.getBoolean(R.styleable.VCheckBox_Style_checkbox_follow_sys_color, followSystemColor);
            }
            // A styled color equal to the library default counts as not customized and is replaced
            // by the theme key value, falling back to the theme main color for the background. Any
            // other value is kept and its resource id remembered for resetDefaultColor. When the
            // attribute is absent the field keeps its current value, which is 0 at construction.
            int defaultbkgColor = VResUtils.getColor(context, R.color.torviria_selection_checkbox_background_color_rom13_5);
            if (ta.hasValue(R.styleable.VCheckBox_Style_VCheckBox_Background)) {
                backgroundColor = ta.getColor(R.styleable.VCheckBox_Style_VCheckBox_Background, defaultbkgColor);
            }
            if (backgroundColor == defaultbkgColor) {
                backgroundColor = VThemeIconUtils.getThemeColor(context, TORVIRIA_CHECKBOX_BACKGROUND_COLOR, VThemeIconUtils.getThemeMainColor(context));
            } else {
                this.backgroundResId = ta.getResourceId(R.styleable.VCheckBox_Style_VCheckBox_Background, 0);
            }
            // The configured color is also the first applied color, so the initial build uses it
            // before any system color arrives.
            curBackgroundColor = backgroundColor;

            // Frame and tick follow the same rule, but their theme fallback is the library default
            // color itself.
            int defaultFrameColor = VResUtils.getColor(context, R.color.torviria_selection_checkbox_frame_color_rom13_5);
            if (ta.hasValue(R.styleable.VCheckBox_Style_VCheckBox_Frame)) {
                frameColor = ta.getColor(R.styleable.VCheckBox_Style_VCheckBox_Frame, defaultFrameColor);
            }
            if (frameColor == defaultFrameColor) {
                frameColor = VThemeIconUtils.getThemeColor(context, TORVIRIA_CHECKBOX_FRAME_COLOR, defaultFrameColor);
            } else {
                this.frameResId = ta.getResourceId(R.styleable.VCheckBox_Style_VCheckBox_Frame, 0);
            }
            curFrameColor = frameColor;

            int defaultTickColor = VResUtils.getColor(context, R.color.torviria_selection_checkbox_tick_color_rom13_5);
            if (ta.hasValue(R.styleable.VCheckBox_Style_VCheckBox_Tick)) {
                tickColor = ta.getColor(R.styleable.VCheckBox_Style_VCheckBox_Tick, defaultTickColor);
            }
            if (tickColor == defaultTickColor) {
                tickColor = VThemeIconUtils.getThemeColor(context, TORVIRIA_CHECKBOX_TICK_COLOR, defaultTickColor);
            } else {
                this.tickResId = ta.getResourceId(R.styleable.VCheckBox_Style_VCheckBox_Tick, 0);
            }
            curTickColor = tickColor;

            // After recycling, updateTypeDrawables loads the current type's drawables, so the
            // following refreshDrawables finds them present, recolors them with the cur* colors
            // and installs the selector.
            ta.recycle();
            //update
            updateTypeDrawables();
            //refresh
            refreshDrawables();

            // Runs after the drawables exist, so any callback it triggers can recolor them through
            // refreshDrawables.
            VThemeIconUtils.setSystemColorOS4(this.context, followSystemColor, this);

        } else {
            VLogUtils.d(TAG, "ShowSysCheckBox");
            ta.recycle();
            // When no system drawable is found the framework's own button drawable stays; the tint
            // is cleared and the background dropped either way.
            Drawable sysDrawable = getSysCheckDrawable();
            if (sysDrawable != null) {
                setButtonDrawable(sysDrawable);
            }
            setButtonTintList(null);
            setBackground(null);
            currentDrawable = sysDrawable;
        }
    }

    /**
     * Only the dialog type under a global theme uses the scaled bitmap selector; an exception
     * there is logged and falls through to the resource lookup. That lookup tries one drawable
     * name and then a second in another package, and getIdentifier returns 0 when a name is
     * absent, so the result can be null.
     */
    private Drawable getSysCheckDrawable() {
        Drawable sysDrawable = null;
        if (globalThemeApplied) {
            if (typeId == TYPE_ALL_NONE_DIALOG) {
                try {
                    sysDrawable = createGlobalThemeSelector();
                } catch (Exception e) {
                    sysDrawable = null;
                    VLogUtils.e(TAG, "getSysCheckDrawable error = " + e.toString());
                }
            }
        }
        if (sysDrawable == null) {
            int checkButton;
            checkButton = context.getResources().getIdentifier("vigour_btn_check_light", "drawable", "vivo");
            if (checkButton == 0) {
                checkButton = context.getResources().getIdentifier("btn_check", "drawable", "vivo");
            }
            if (checkButton > 0) {
                sysDrawable = context.getDrawable(checkButton);
            }
        }
        return sysDrawable;
    }

    /**
     * Returns true when the current type's checked drawable was null on entry, meaning this call
     * loaded rather than recolored. First loads take colors from the style. Later calls replace
     * fill colors by path name from replaceColorMap, which is cleared and refilled per group, and
     * animated drawables also get color pairs by target name. Disabled slots are copied from the
     * enabled ones only while null.
     */
    public final boolean updateTypeDrawables() {
        boolean drawableNull = false;
        int currentStyleRes = this.styleResId;
        HashMap<String, Integer> replaceColorMap = new HashMap<>();
        switch (this.typeId) {
            case TYPE_ALL_NONE:
                // Checked drawables recolor the background and tick paths; the unchecked group
                // below recolors only the frame.
                drawableNull = allNoneOnDrawable == null;
                replaceColorMap.put("CHECK_BOX_BACKGROUND", curBackgroundColor);
                replaceColorMap.put("CHECK_BOX_TICK", curTickColor);
                allNoneOnDrawable = allNoneOnDrawable == null
                        ? VSvgColorUtils.getVectorDrawableByStyle(context, currentStyleRes, R.drawable.torviria_vcheckbox_all_none_on_normal_light_rom13_5)
                        : VSvgColorUtils.getVectorDrawableAfterFillColor(allNoneOnDrawable, replaceColorMap);
                // Copying from the drawable just assigned keeps the disabled variant matching it
                // on first load.
                allNoneOnDisabledDrawable = allNoneOnDisabledDrawable == null
                        ? VSvgColorUtils.copyDrawableAndSetAlpha(allNoneOnDrawable, DRAWABLE_DISABLE_ALPHA)
                        : VSvgColorUtils.getVectorDrawableAfterFillColor(allNoneOnDisabledDrawable, replaceColorMap);
                replaceColorMap.clear();
                replaceColorMap.put("CHECK_BOX_FRAME", curFrameColor);
                allNoneOffDrawable = allNoneOffDrawable == null
                        ? VSvgColorUtils.getVectorDrawableByStyle(context, currentStyleRes, R.drawable.torviria_vcheckbox_all_none_off_normal_light_rom13_5)
                        : VSvgColorUtils.getVectorDrawableAfterFillColor(allNoneOffDrawable, replaceColorMap);
                allNoneOffDisabledDrawable = allNoneOffDisabledDrawable == null
                        ? VSvgColorUtils.copyDrawableAndSetAlpha(allNoneOffDrawable, DRAWABLE_DISABLE_ALPHA)
                        : VSvgColorUtils.getVectorDrawableAfterFillColor(allNoneOffDisabledDrawable, replaceColorMap);
                // newly loaded animations keep their own colors; only existing ones are recolored
                if (allNoneOnAnimDrawable == null) {
                    allNoneOnAnimDrawable = VSvgColorUtils.getAnimVectorDrawableByStyle(context, styleResId, R.drawable.torviria_vcheckbox_all_none_anim_on_light_rom13_5);
                } else {
                    replaceColorMap.clear();
                    replaceColorMap.put("CHECK_BOX_TICK", curTickColor);
                    replaceColorMap.put("CHECK_BOX_FRAME", curFrameColor);
                    allNoneOnAnimDrawable = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(allNoneOnAnimDrawable, replaceColorMap);
                    // The checked animation gets a (frame, background) pair for the frame target
                    // and a (tick, tick) pair for the tick target.
                    HashMap<String, Pair<Integer, Integer>> colorPairMap1 = new HashMap<>();
                    colorPairMap1.put("CHECK_BOX_FRAME", new Pair<>(curFrameColor, curBackgroundColor));
                    colorPairMap1.put("CHECK_BOX_TICK", new Pair<>(curTickColor, curTickColor));
                    allNoneOnAnimDrawable = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByTargetName(allNoneOnAnimDrawable, colorPairMap1);
                }

                if (allNoneOffAnimDrawable == null) {
                    allNoneOffAnimDrawable = VSvgColorUtils.getAnimVectorDrawableByStyle(context, styleResId, R.drawable.torviria_vcheckbox_all_none_anim_off_light_rom13_5);
                } else {
                    replaceColorMap.clear();
                    replaceColorMap.put("CHECK_BOX_TICK", curTickColor);
                    allNoneOffAnimDrawable = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(allNoneOffAnimDrawable, replaceColorMap);
                    HashMap<String, Pair<Integer, Integer>> colorPairMap2 = new HashMap<>();
                    // The unchecked animation gets a (background, frame) pair for the background
                    // target.
                    colorPairMap2.put("CHECK_BOX_BACKGROUND", new Pair<>(curBackgroundColor, curFrameColor));
                    allNoneOffAnimDrawable = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByTargetName(allNoneOffAnimDrawable, colorPairMap2);
                }
                replaceColorMap.clear();
                break;

            case TYPE_ALL_PART:
                drawableNull = allPartOnDrawable == null;
                // All-part drawables share one map, including a second tick path, across all six
                // slots.
                replaceColorMap.put("CHECK_BOX_BACKGROUND", curBackgroundColor);
                replaceColorMap.put("CHECK_BOX_TICK", curTickColor);
                replaceColorMap.put("CHECK_BOX_TICK_1", curTickColor);
                allPartOnDrawable = allPartOnDrawable == null
                        ? VSvgColorUtils.getVectorDrawableByStyle(context, currentStyleRes, R.drawable.torviria_vcheckbox_all_part_on_normal_light_rom13_5)
                        : VSvgColorUtils.getVectorDrawableAfterFillColor(allPartOnDrawable, replaceColorMap);
                allPartOnDisabledDrawable = allPartOnDisabledDrawable == null
                        ? VSvgColorUtils.copyDrawableAndSetAlpha(allPartOnDrawable, DRAWABLE_DISABLE_ALPHA)
                        : VSvgColorUtils.getVectorDrawableAfterFillColor(allPartOnDisabledDrawable, replaceColorMap);
                allPartOffDrawable = allPartOffDrawable == null
                        ? VSvgColorUtils.getVectorDrawableByStyle(context, currentStyleRes, R.drawable.torviria_vcheckbox_all_part_off_normal_light_rom13_5)
                        : VSvgColorUtils.getVectorDrawableAfterFillColor(allPartOffDrawable, replaceColorMap);
                allPartOffDisabledDrawable = allPartOffDisabledDrawable == null
                        ? VSvgColorUtils.copyDrawableAndSetAlpha(allPartOffDrawable, DRAWABLE_DISABLE_ALPHA)
                        : VSvgColorUtils.getVectorDrawableAfterFillColor(allPartOffDisabledDrawable, replaceColorMap);
                allPartOnAnimDrawable = allPartOnAnimDrawable == null
                        ? VSvgColorUtils.getAnimVectorDrawableByStyle(context, styleResId, R.drawable.torviria_vcheckbox_all_part_anim_on_light_rom13_5)
                        : VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(allPartOnAnimDrawable, replaceColorMap);
                if (allPartOffAnimDrawable == null) {
                    allPartOffAnimDrawable = VSvgColorUtils.getAnimVectorDrawableByStyle(context, styleResId, R.drawable.torviria_vcheckbox_all_part_anim_off_light_rom13_5);
                } else {
                    // When recolored, the unchecked animation also gets a (tick, tick) pair for
                    // the tick target.
                    allPartOffAnimDrawable = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(allPartOffAnimDrawable, replaceColorMap);
                    HashMap<String, Pair<Integer, Integer>> colorPairMap2 = new HashMap<>();
                    colorPairMap2.put("CHECK_BOX_TICK", new Pair<>(curTickColor, curTickColor));
                    allPartOffAnimDrawable = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByTargetName(allPartOffAnimDrawable, colorPairMap2);
                }
                replaceColorMap.clear();
                break;

            case TYPE_PART_NONE:
                drawableNull = partNoneOnDrawable == null;
                replaceColorMap.put("CHECK_BOX_BACKGROUND", curBackgroundColor);
                replaceColorMap.put("CHECK_BOX_TICK", curTickColor);
                partNoneOnDrawable = partNoneOnDrawable == null
                        ? VSvgColorUtils.getVectorDrawableByStyle(context, currentStyleRes, R.drawable.torviria_vcheckbox_part_none_on_normal_light_rom13_5)
                        : VSvgColorUtils.getVectorDrawableAfterFillColor(partNoneOnDrawable, replaceColorMap);
                partNoneOnDisabledDrawable = partNoneOnDisabledDrawable == null
                        ? VSvgColorUtils.copyDrawableAndSetAlpha(partNoneOnDrawable, DRAWABLE_DISABLE_ALPHA)
                        : VSvgColorUtils.getVectorDrawableAfterFillColor(partNoneOnDisabledDrawable, replaceColorMap);
                replaceColorMap.clear();
                // Unchecked part-none drawables, like all-none, recolor only the frame path.
                replaceColorMap.put("CHECK_BOX_FRAME", curFrameColor);
                partNoneOffDrawable = partNoneOffDrawable == null
                        ? VSvgColorUtils.getVectorDrawableByStyle(context, currentStyleRes, R.drawable.torviria_vcheckbox_part_none_off_normal_light_rom13_5)
                        : VSvgColorUtils.getVectorDrawableAfterFillColor(partNoneOffDrawable, replaceColorMap);
                partNoneOffDisabledDrawable = partNoneOffDisabledDrawable == null
                        ? VSvgColorUtils.copyDrawableAndSetAlpha(partNoneOffDrawable, DRAWABLE_DISABLE_ALPHA)
                        : VSvgColorUtils.getVectorDrawableAfterFillColor(partNoneOffDisabledDrawable, replaceColorMap);
                if (partNoneOnAnimDrawable == null) {
                    partNoneOnAnimDrawable = VSvgColorUtils.getAnimVectorDrawableByStyle(context, styleResId, R.drawable.torviria_vcheckbox_part_none_anim_on_light_rom13_5);
                } else {
                    replaceColorMap.clear();
                    replaceColorMap.put("CHECK_BOX_TICK", curTickColor);
                    replaceColorMap.put("CHECK_BOX_FRAME", curFrameColor);
                    partNoneOnAnimDrawable = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(partNoneOnAnimDrawable, replaceColorMap);
                    HashMap<String, Pair<Integer, Integer>> colorPairMap1 = new HashMap<>();
                    // Same target pairs as the all-none set, without the tick pair.
                    colorPairMap1.put("CHECK_BOX_FRAME", new Pair<>(curFrameColor, curBackgroundColor));
                    partNoneOnAnimDrawable = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByTargetName(partNoneOnAnimDrawable, colorPairMap1);
                }

                if (partNoneOffAnimDrawable == null) {
                    partNoneOffAnimDrawable = VSvgColorUtils.getAnimVectorDrawableByStyle(context, styleResId, R.drawable.torviria_vcheckbox_part_none_anim_off_light_rom13_5);
                } else {
                    replaceColorMap.clear();
                    replaceColorMap.put("CHECK_BOX_BACKGROUND", curBackgroundColor);
                    replaceColorMap.put("CHECK_BOX_TICK", curTickColor);
                    partNoneOffAnimDrawable = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(partNoneOffAnimDrawable, replaceColorMap);
                    HashMap<String, Pair<Integer, Integer>> colorPairMap3 = new HashMap<>();
                    colorPairMap3.put("CHECK_BOX_BACKGROUND", new Pair<>(curBackgroundColor, curFrameColor));
                    partNoneOffAnimDrawable = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByTargetName(partNoneOffAnimDrawable, colorPairMap3);
                }

                replaceColorMap.clear();
                break;
            case TYPE_ALL_NONE_PICTURE:
                drawableNull = allNonePictureOnDrawable == null;
                replaceColorMap.put("CHECK_BOX_BACKGROUND", curBackgroundColor);
                replaceColorMap.put("CHECK_BOX_TICK", curTickColor);
                allNonePictureOnDrawable = allNonePictureOnDrawable == null
                        ? VSvgColorUtils.getVectorDrawableByStyle(context, currentStyleRes, R.drawable.torviria_vcheckbox_all_none_picture_on_normal_light_rom13_5)
                        : VSvgColorUtils.getVectorDrawableAfterFillColor(allNonePictureOnDrawable, replaceColorMap);
                allNonePictureOnDisabledDrawable = allNonePictureOnDisabledDrawable == null
                        ? VSvgColorUtils.copyDrawableAndSetAlpha(allNonePictureOnDrawable, DRAWABLE_DISABLE_ALPHA)
                        : VSvgColorUtils.getVectorDrawableAfterFillColor(allNonePictureOnDisabledDrawable, replaceColorMap);

                replaceColorMap.clear();
                replaceColorMap.put("CHECK_BOX_BACKGROUND", curBackgroundColor);
                allNonePictureOffDrawable = allNonePictureOffDrawable == null
                        ? VSvgColorUtils.getVectorDrawableByStyle(context, currentStyleRes, R.drawable.torviria_vcheckbox_all_none_picture_off_normal_light_rom13_5)
                        : VSvgColorUtils.getVectorDrawableAfterFillColor(allNonePictureOffDrawable, replaceColorMap);
                // Unlike the other disabled slots, this copy is rebuilt from the off drawable on
                // every call rather than recolored in place.
                allNonePictureOffDisabledDrawable = VSvgColorUtils.copyDrawableAndSetAlpha(allNonePictureOffDrawable, DRAWABLE_DISABLE_ALPHA);

                replaceColorMap.clear();
                replaceColorMap.put("CHECK_BOX_BACKGROUND", curBackgroundColor);
                replaceColorMap.put("CHECK_BOX_TICK", curTickColor);
                // Both picture animations are recolored by path name only, with background and
                // tick.
                allNonePictureOnAnimDrawable = allNonePictureOnAnimDrawable == null
                        ? VSvgColorUtils.getAnimVectorDrawableByStyle(context, styleResId, R.drawable.torviria_vcheckbox_all_none_picture_anim_on_light_rom13_5)
                        : VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(allNonePictureOnAnimDrawable, replaceColorMap);
                allNonePictureOffAnimDrawable = allNonePictureOffAnimDrawable == null
                        ? VSvgColorUtils.getAnimVectorDrawableByStyle(context, styleResId, R.drawable.torviria_vcheckbox_all_none_picture_anim_off_light_rom13_5)
                        : VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(allNonePictureOffAnimDrawable, replaceColorMap);
                replaceColorMap.clear();
                break;
            case TYPE_ALL_PART_PICTURE:
                drawableNull = allPartPictureOnDrawable == null;
                replaceColorMap.put("CHECK_BOX_BACKGROUND", curBackgroundColor);
                replaceColorMap.put("CHECK_BOX_TICK", curTickColor);
                replaceColorMap.put("CHECK_BOX_TICK_1", curTickColor);
                allPartPictureOnDrawable = allPartPictureOnDrawable == null
                        ? VSvgColorUtils.getVectorDrawableByStyle(context, currentStyleRes, R.drawable.torviria_vcheckbox_all_part_picture_on_normal_light_rom13_5)
                        : VSvgColorUtils.getVectorDrawableAfterFillColor(allPartPictureOnDrawable, replaceColorMap);
                allPartPictureOnDisabledDrawable = allPartPictureOnDisabledDrawable == null
                        ? VSvgColorUtils.copyDrawableAndSetAlpha(allPartPictureOnDrawable, DRAWABLE_DISABLE_ALPHA)
                        : VSvgColorUtils.getVectorDrawableAfterFillColor(allPartPictureOnDisabledDrawable, replaceColorMap);

                allPartPictureOffDrawable = allPartPictureOffDrawable == null
                        ? VSvgColorUtils.getVectorDrawableByStyle(context, currentStyleRes, R.drawable.torviria_vcheckbox_all_part_picture_off_normal_light_rom13_5)
                        : VSvgColorUtils.getVectorDrawableAfterFillColor(allPartPictureOffDrawable, replaceColorMap);
                allPartPictureOffDisabledDrawable = allPartPictureOffDisabledDrawable == null
                        ? VSvgColorUtils.copyDrawableAndSetAlpha(allPartPictureOffDrawable, DRAWABLE_DISABLE_ALPHA)
                        : VSvgColorUtils.getVectorDrawableAfterFillColor(allPartPictureOffDisabledDrawable, replaceColorMap);
                allPartPictureOnAnimDrawable = allPartPictureOnAnimDrawable == null
                        ? VSvgColorUtils.getAnimVectorDrawableByStyle(context, styleResId, R.drawable.torviria_vcheckbox_all_part_picture_anim_on_light_rom13_5)
                        : VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(allPartPictureOnAnimDrawable, replaceColorMap);
                allPartPictureOffAnimDrawable = allPartPictureOffAnimDrawable == null
                        ? VSvgColorUtils.getAnimVectorDrawableByStyle(context, styleResId, R.drawable.torviria_vcheckbox_all_part_picture_anim_off_light_rom13_5)
                        : VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(allPartPictureOffAnimDrawable, replaceColorMap);

                replaceColorMap.clear();
                break;
            case TYPE_PART_NONE_PICTURE:
                drawableNull = partNonePictureOnDrawable == null;
                replaceColorMap.put("CHECK_BOX_BACKGROUND", curBackgroundColor);
                replaceColorMap.put("CHECK_BOX_TICK", curTickColor);
                partNonePictureOnDrawable = partNonePictureOnDrawable == null
                        ? VSvgColorUtils.getVectorDrawableByStyle(context, currentStyleRes, R.drawable.torviria_vcheckbox_part_none_picture_on_normal_light_rom13_5)
                        : VSvgColorUtils.getVectorDrawableAfterFillColor(partNonePictureOnDrawable, replaceColorMap);
                partNonePictureOnDisabledDrawable = partNonePictureOnDisabledDrawable == null
                        ? VSvgColorUtils.copyDrawableAndSetAlpha(partNonePictureOnDrawable, DRAWABLE_DISABLE_ALPHA)
                        : VSvgColorUtils.getVectorDrawableAfterFillColor(partNonePictureOnDisabledDrawable, replaceColorMap);

                replaceColorMap.clear();
                replaceColorMap.put("CHECK_BOX_BACKGROUND", curBackgroundColor);
                partNonePictureOffDrawable = partNonePictureOffDrawable == null
                        ? VSvgColorUtils.getVectorDrawableByStyle(context, currentStyleRes, R.drawable.torviria_vcheckbox_part_none_picture_off_normal_light_rom13_5)
                        : VSvgColorUtils.getVectorDrawableAfterFillColor(partNonePictureOffDrawable, replaceColorMap);
                // Rebuilt from the off drawable on each call, like the all-none picture slot.
                partNonePictureOffDisabledDrawable = VSvgColorUtils.copyDrawableAndSetAlpha(partNonePictureOffDrawable, DRAWABLE_DISABLE_ALPHA);

                replaceColorMap.clear();
                replaceColorMap.put("CHECK_BOX_BACKGROUND", curBackgroundColor);
                replaceColorMap.put("CHECK_BOX_TICK", curTickColor);
                partNonePictureOnAnimDrawable = partNonePictureOnAnimDrawable == null
                        ? VSvgColorUtils.getAnimVectorDrawableByStyle(context, styleResId, R.drawable.torviria_vcheckbox_part_none_picture_anim_on_light_rom13_5)
                        : VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(partNonePictureOnAnimDrawable, replaceColorMap);
                partNonePictureOffAnimDrawable = partNonePictureOffAnimDrawable == null
                        ? VSvgColorUtils.getAnimVectorDrawableByStyle(context, styleResId, R.drawable.torviria_vcheckbox_part_none_picture_anim_off_light_rom13_5)
                        : VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(partNonePictureOffAnimDrawable, replaceColorMap);

                replaceColorMap.clear();
                break;
            case TYPE_ALL_NONE_DIALOG:
                // Mirrors TYPE_ALL_NONE, including the target-name pairs, using its own dialog
                // resources.
                drawableNull = allNoneDialogOnDrawable == null;
                replaceColorMap.put("CHECK_BOX_BACKGROUND", curBackgroundColor);
                replaceColorMap.put("CHECK_BOX_TICK", curTickColor);
                allNoneDialogOnDrawable = allNoneDialogOnDrawable == null
                        ? VSvgColorUtils.getVectorDrawableByStyle(context, currentStyleRes, R.drawable.torviria_vcheckbox_all_none_dialog_on_normal_light_rom13_5)
                        : VSvgColorUtils.getVectorDrawableAfterFillColor(allNoneDialogOnDrawable, replaceColorMap);
                allNoneDialogOnDisabledDrawable = allNoneDialogOnDisabledDrawable == null
                        ? VSvgColorUtils.copyDrawableAndSetAlpha(allNoneDialogOnDrawable, DRAWABLE_DISABLE_ALPHA)
                        : VSvgColorUtils.getVectorDrawableAfterFillColor(allNoneDialogOnDisabledDrawable, replaceColorMap);
                replaceColorMap.clear();
                replaceColorMap.put("CHECK_BOX_FRAME", curFrameColor);
                allNoneDialogOffDrawable = allNoneDialogOffDrawable == null
                        ? VSvgColorUtils.getVectorDrawableByStyle(context, currentStyleRes, R.drawable.torviria_vcheckbox_all_none_dialog_off_normal_light_rom13_5)
                        : VSvgColorUtils.getVectorDrawableAfterFillColor(allNoneDialogOffDrawable, replaceColorMap);
                allNoneDialogOffDisabledDrawable = allNoneDialogOffDisabledDrawable == null
                        ? VSvgColorUtils.copyDrawableAndSetAlpha(allNoneDialogOffDrawable, DRAWABLE_DISABLE_ALPHA)
                        : VSvgColorUtils.getVectorDrawableAfterFillColor(allNoneDialogOffDisabledDrawable, replaceColorMap);
                if (allNoneDialogOnAnimDrawable == null) {
                    allNoneDialogOnAnimDrawable = VSvgColorUtils.getAnimVectorDrawableByStyle(context, styleResId, R.drawable.torviria_vcheckbox_all_none_dialog_anim_on_light_rom13_5);
                } else {
                    replaceColorMap.clear();
                    replaceColorMap.put("CHECK_BOX_FRAME", curFrameColor);
                    replaceColorMap.put("CHECK_BOX_TICK", curTickColor);
                    allNoneDialogOnAnimDrawable = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(allNoneDialogOnAnimDrawable, replaceColorMap);
                    HashMap<String, Pair<Integer, Integer>> colorPairMapTarget1 = new HashMap<>();
                    colorPairMapTarget1.put("CHECK_BOX_FRAME", new Pair<>(curFrameColor, curBackgroundColor));
                    colorPairMapTarget1.put("CHECK_BOX_TICK", new Pair<>(curTickColor, curTickColor));
                    allNoneDialogOnAnimDrawable = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByTargetName(allNoneDialogOnAnimDrawable, colorPairMapTarget1);
                }

                if (allNoneDialogOffAnimDrawable == null) {
                    allNoneDialogOffAnimDrawable = VSvgColorUtils.getAnimVectorDrawableByStyle(context, styleResId, R.drawable.torviria_vcheckbox_all_none_dialog_anim_off_light_rom13_5);
                } else {
                    replaceColorMap.clear();
                    replaceColorMap.put("CHECK_BOX_BACKGROUND", curBackgroundColor);
                    replaceColorMap.put("CHECK_BOX_TICK", curTickColor);
                    allNoneDialogOffAnimDrawable = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(allNoneDialogOffAnimDrawable, replaceColorMap);
                    HashMap<String, Pair<Integer, Integer>> colorPairMapTarget2 = new HashMap<>();
                    colorPairMapTarget2.put("CHECK_BOX_BACKGROUND", new Pair<>(curBackgroundColor, curFrameColor));
                    allNoneDialogOffAnimDrawable = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByTargetName(allNoneDialogOffAnimDrawable, colorPairMapTarget2);
                }
                replaceColorMap.clear();
                break;
        }
        // Stays false for an unknown type id, since no case runs.
        return drawableNull;
    }

    /**
     * Reads only the color attributes present in styleRes and keeps the others. Unlike initStyle
     * it records no resource ids, so resetDefaultColor does not return to these colors. The
     * drawables change only through the setSystemColorOS4 callback.
     */
    @Deprecated
    @SuppressLint("RestrictedApi")
    public void changeCheckBoxColor(Context context, int styleRes, int defStyleAttr) {
        if (showSysCheckBox) {
            return;
        }
        TypedArray ta = context.obtainStyledAttributes(null, R.styleable.VCheckBox_Style, 0, styleRes);
        if (ta.hasValue(R.styleable.VCheckBox_Style_VCheckBox_Background)) {
            backgroundColor = ta.getColor(R.styleable.VCheckBox_Style_VCheckBox_Background, backgroundColor);
        }
        if (ta.hasValue(R.styleable.VCheckBox_Style_VCheckBox_Frame)) {
            frameColor = ta.getColor(R.styleable.VCheckBox_Style_VCheckBox_Frame, frameColor);
        }
        if (ta.hasValue(R.styleable.VCheckBox_Style_VCheckBox_Tick)) {
            tickColor = ta.getColor(R.styleable.VCheckBox_Style_VCheckBox_Tick, tickColor);
        }
        ta.recycle();

        VThemeIconUtils.setSystemColorOS4(this.context, followSystemColor, this);
    }

    /**
     * Repeating the current type is ignored; otherwise refreshDrawables loads the new type's set
     * on first use, while the previous set stays cached.
     */
    public void changeCheckBoxType(int typeId) {
        if (this.typeId == typeId) return;
        this.typeId = typeId;
        refreshDrawables();
    }

    /**
     * Builds the button only when all four static drawables are present; transitions are added
     * only if both animations exist, otherwise the selector switches without animation. Missing
     * static drawables leave the current button unchanged. The off animation is listed first
     * because CreateAnimatedSelector uses index 0 for checked to unchecked.
     */
    @SuppressLint("RestrictedApi")
    public final void applyStateDrawables(Drawable onDrawable, Drawable offDrawable,
                                     Drawable onDisabledDrawable, Drawable offDrawableDisabled,
                                     Drawable onAnimDrawable, Drawable offAnimDrawable) {
        AnimatedStateListDrawable stateListDrawable = null;
        ArrayList<Drawable> stateDrawables = new ArrayList<>();
        ArrayList<Drawable> animatedDrawables = new ArrayList<>();
        if (offAnimDrawable != null && onAnimDrawable != null) {
            animatedDrawables.add(offAnimDrawable);
            animatedDrawables.add(onAnimDrawable);
        }
        if (onDrawable != null && offDrawable != null && onDisabledDrawable != null && offDrawableDisabled != null) {
            stateDrawables.add(onDrawable);
            stateDrawables.add(offDrawable);
            stateDrawables.add(onDisabledDrawable);
            stateDrawables.add(offDrawableDisabled);
            stateListDrawable = animatedDrawables.isEmpty()
                    ? CreateAnimatedSelector(stateDrawables, null)
                    : CreateAnimatedSelector(stateDrawables, animatedDrawables);
        }
        if (stateListDrawable != null) {
            // Clearing the tint keeps it from overriding the colors baked into the vectors; the
            // background is dropped unless one was set through setVBackgroundDrawable.
            setButtonDrawable(stateListDrawable);
            setButtonTintList(null);
            if (!backgroundDrawableSet) {
                setBackground(null);
            }
            currentDrawable = stateListDrawable;
        }
        stateDrawables.clear();
        animatedDrawables.clear();
    }

    /**
     * Expects mDrawable ordered checked, unchecked, checked-disabled, unchecked-disabled, and
     * mAnimatedDrawable ordered checked-to-unchecked then unchecked-to-checked; animated entries
     * must be AnimatedVectorDrawable or the cast throws. A null or empty list yields a selector
     * without states or without transitions.
     */
    public static AnimatedStateListDrawable CreateAnimatedSelector(ArrayList<Drawable> mDrawable, ArrayList<Drawable> mAnimatedDrawable) {
        int enabled = android.R.attr.state_enabled;
        int checked = android.R.attr.state_checked;
        int windowFocused = android.R.attr.state_window_focused;
        int focused = android.R.attr.state_focused;

        AnimatedStateListDrawable animatedStateListDrawable = new AnimatedStateListDrawable();
        // States are matched in order, so the enabled ones come first; the disabled entries keyed
        // on window focus and focus pick the same drawables as the plain disabled fallbacks at the
        // end. Only the two enabled states carry ids, so transitions run only between them.
        if (mDrawable != null && !mDrawable.isEmpty()) {
            //Normal enabled
            animatedStateListDrawable.addState(new int[]{enabled, checked},
                    mDrawable.get(0), R.id.checked);
            //Normal enabled
            animatedStateListDrawable.addState(new int[]{enabled, -checked},
                    mDrawable.get(1), R.id.unchecked);
            //Normal disabled
            animatedStateListDrawable.addState(new int[]{-enabled, checked, -windowFocused},
                    mDrawable.get(2));
            //Normal disabled
            animatedStateListDrawable.addState(new int[]{-enabled, -checked, -windowFocused},
                    mDrawable.get(3));
            //Normal disabled
            animatedStateListDrawable.addState(new int[]{-enabled, checked, focused},
                    mDrawable.get(2));
            //Normal disabled
            animatedStateListDrawable.addState(new int[]{-enabled, -checked, focused},
                    mDrawable.get(3));

            animatedStateListDrawable.addState(new int[]{-enabled, -checked},
                    mDrawable.get(3));
            animatedStateListDrawable.addState(new int[]{-enabled, checked},
                    mDrawable.get(2));
        }
        if (mAnimatedDrawable != null && !mAnimatedDrawable.isEmpty()) {
            // The false flag makes each transition one-way, which is why each direction has its
            // own animation.
            animatedStateListDrawable.addTransition(R.id.checked, R.id.unchecked,
                    (AnimatedVectorDrawable) mAnimatedDrawable.get(0), false);
            animatedStateListDrawable.addTransition(R.id.unchecked, R.id.checked,
                    (AnimatedVectorDrawable) mAnimatedDrawable.get(1), false);
        }
        return animatedStateListDrawable;
    }

    /**
     * Restores each selected color from its remembered style resource, or else from its theme key
     * with the same fallbacks as initStyle, then reapplies colors through setSystemColorOS4. Text
     * color comes from the library resource. There is no showSysCheckBox check here, but any
     * rebuild it triggers still stops in refreshDrawables.
     */
    public void resetDefaultColor(Context context, boolean setBkColor, boolean setFramColor, boolean setTikColor, boolean setTextColor) {
        if (setBkColor) {
            if (backgroundResId != 0) {
                backgroundColor = VResUtils.getColor(context, backgroundResId);
            } else {
                backgroundColor = VThemeIconUtils.getThemeColor(context, TORVIRIA_CHECKBOX_BACKGROUND_COLOR, VThemeIconUtils.getThemeMainColor(context));
            }
        }
        if (setFramColor) {
            if (frameResId != 0) {
                frameColor = VResUtils.getColor(context, frameResId);
            } else {
                frameColor = VThemeIconUtils.getThemeColor(context, TORVIRIA_CHECKBOX_FRAME_COLOR, VResUtils.getColor(context, R.color.torviria_selection_checkbox_frame_color_rom13_5));
            }
        }
        if (setTikColor) {
            if (tickResId != 0) {
                tickColor = VResUtils.getColor(context, tickResId);
            } else {
                tickColor = VThemeIconUtils.getThemeColor(context, TORVIRIA_CHECKBOX_TICK_COLOR, VResUtils.getColor(context, R.color.torviria_selection_checkbox_tick_color_rom13_5));
            }
        }
        if (setTextColor) {
            setTextColor(VResUtils.getColor(context, R.color.torviria_selection_text_color_rom13_5));
        }
        VThemeIconUtils.setSystemColorOS4(this.context, followSystemColor, this);
    }

    /**
     * These setters change only the configured colors; whether the drawables show them or system
     * colors is decided by the setSystemColorOS4 callback, and all are ignored while the system
     * drawable is shown.
     */
    public void setCheckBackgroundAndFrameColor(@ColorInt int backgroundColor, @ColorInt int frameColor) {
        if (!showSysCheckBox) {
            this.backgroundColor = backgroundColor;
            this.frameColor = frameColor;
            VThemeIconUtils.setSystemColorOS4(this.context, followSystemColor, this);
        }
    }

    public void setCheckBackgroundAndTickColor(@ColorInt int backgroundColor, @ColorInt int tickColor) {
        if (!showSysCheckBox) {
            this.backgroundColor = backgroundColor;
            this.tickColor = tickColor;
            VThemeIconUtils.setSystemColorOS4(this.context, followSystemColor, this);
        }
    }

    /**
     * Same pattern as the other setters, for the background alone.
     */
    public void setCheckBackgroundColor(@ColorInt int backgroundColor) {
        if (!showSysCheckBox) {
            this.backgroundColor = backgroundColor;
            VThemeIconUtils.setSystemColorOS4(this.context, followSystemColor, this);
        }
    }

    public void setCheckBackgroundFrameTickColor(@ColorInt int backgroundColor, @ColorInt int frameColor, @ColorInt int tickColor) {
        if (!showSysCheckBox) {
            this.backgroundColor = backgroundColor;
            this.frameColor = frameColor;
            this.tickColor = tickColor;
            VThemeIconUtils.setSystemColorOS4(this.context, followSystemColor, this);
        }
    }

    /**
     * Same pattern, for the frame alone.
     */
    public void setCheckFrameColor(@ColorInt int frameColor) {
        if (!showSysCheckBox) {
            this.frameColor = frameColor;
            VThemeIconUtils.setSystemColorOS4(this.context, followSystemColor, this);
        }
    }

    /**
     * Same pattern, for the tick alone.
     */
    public void setCheckTickColor(@ColorInt int tickColor) {
        if (!showSysCheckBox) {
            this.tickColor = tickColor;
            VThemeIconUtils.setSystemColorOS4(this.context, followSystemColor, this);
        }
    }

    public boolean isShowSysCheckBox() {
        return showSysCheckBox;
    }

    /**
     * On API 30 and later, announces the selection state. For enabled nodes it relabels the click
     * action with what a click will do, so a checked box offers the unselect label.
     */
    @Override
    public void onInitializeAccessibilityNodeInfo(@NonNull AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        if (!accessibilityDisabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                info.setStateDescription(info.isChecked()
                        ? VResUtils.getString(context, R.string.torviria_selection_select_state)
                        : VResUtils.getString(context, R.string.torviria_selection_unselect_state));
            }
            if (info.isEnabled()) {
                ViewCompat.replaceAccessibilityAction(this,
                        AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK,
                        info.isChecked() ? VResUtils.getString(context, R.string.torviria_selection_unselect_action)
                                : VResUtils.getString(context, R.string.torviria_selection_select_action),
                        null);
            }
        }
    }

    /**
     * Passing true leaves only the framework's default accessibility info.
     */
    public void disableAccessibilityNodeInfo(boolean disabled) {
        accessibilityDisabled = disabled;
    }

    /**
     * Main rebuild path: if updateTypeDrawables had to load, it runs again so the fresh drawables
     * take the current colors, then the type's set goes to applyStateDrawables. If the checked
     * drawable is still null, the method calls itself to retry before applying.
     */
    public final void refreshDrawables() {
        if (showSysCheckBox) return;
        boolean drawableNull = updateTypeDrawables();
        // Example: the first call after changeCheckBoxType loads from the style and returns true;
        // the second call recolors and returns false.
        if (drawableNull) {
            updateTypeDrawables();
        }
        switch (this.typeId) {
            case TYPE_ALL_NONE:
                if (allNoneOnDrawable == null) refreshDrawables();
                applyStateDrawables(allNoneOnDrawable, allNoneOffDrawable,
                        allNoneOnDisabledDrawable, allNoneOffDisabledDrawable,
                        allNoneOnAnimDrawable, allNoneOffAnimDrawable);
                break;
            case TYPE_ALL_PART:
                if (allPartOnDrawable == null) refreshDrawables();
                applyStateDrawables(allPartOnDrawable, allPartOffDrawable,
                        allPartOnDisabledDrawable, allPartOffDisabledDrawable,
                        allPartOnAnimDrawable, allPartOffAnimDrawable);
                break;
            case TYPE_PART_NONE:
                if (partNoneOnDrawable == null) refreshDrawables();
                applyStateDrawables(partNoneOnDrawable, partNoneOffDrawable,
                        partNoneOnDisabledDrawable, partNoneOffDisabledDrawable,
                        partNoneOnAnimDrawable, partNoneOffAnimDrawable);
                break;
            case TYPE_ALL_NONE_PICTURE:
                if (allNonePictureOnDrawable == null) refreshDrawables();
                applyStateDrawables(allNonePictureOnDrawable, allNonePictureOffDrawable,
                        allNonePictureOnDisabledDrawable, allNonePictureOffDisabledDrawable,
                        allNonePictureOnAnimDrawable, allNonePictureOffAnimDrawable);
                break;
            case TYPE_ALL_PART_PICTURE:
                if (allPartPictureOnDrawable == null) refreshDrawables();
                applyStateDrawables(allPartPictureOnDrawable, allPartPictureOffDrawable,
                        allPartPictureOnDisabledDrawable, allPartPictureOffDisabledDrawable,
                        allPartPictureOnAnimDrawable, allPartPictureOffAnimDrawable);
                break;
            case TYPE_PART_NONE_PICTURE:
                if (partNonePictureOnDrawable == null) refreshDrawables();
                applyStateDrawables(partNonePictureOnDrawable, partNonePictureOffDrawable,
                        partNonePictureOnDisabledDrawable, partNonePictureOffDisabledDrawable,
                        partNonePictureOnAnimDrawable, partNonePictureOffAnimDrawable);
                break;
            case TYPE_ALL_NONE_DIALOG:
                if (allNoneDialogOnDrawable == null) refreshDrawables();
                applyStateDrawables(allNoneDialogOnDrawable, allNoneDialogOffDrawable,
                        allNoneDialogOnDisabledDrawable, allNoneDialogOffDisabledDrawable,
                        allNoneDialogOnAnimDrawable, allNoneDialogOffAnimDrawable);
                break;
        }
    }

    @Deprecated
    public void showDrawableSize() {
    }

    /**
     * Returns -1 while the system drawable is shown, whatever type was requested.
     */
    public int getCurrentTypeId() {
        return showSysCheckBox ? -1 : this.typeId;
    }

    /**
     * In custom mode this sets followSystemColor and reapplies colors before returning
     * currentDrawable; in system mode it only returns currentDrawable.
     */
    public Drawable getDrawable(boolean followSystem) {
        if (!showSysCheckBox) {
            setFollowSystemColor(followSystem);
        }
        return currentDrawable;
    }

    /**
     * Scales the decoded bitmap to a square of VPixelUtils.dp2Px(24f) pixels with filtering; for a
     * 96-pixel bitmap and a 72-pixel target both axes scale by 0.75. If decoding returns null,
     * getWidth throws, which getSysCheckDrawable catches.
     */
    public Drawable getGlobalThemeScaleDrawable(int resId) {
        int size = VPixelUtils.dp2Px(24f);
        Bitmap checkedBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        Matrix matrixChecked = new Matrix();
        matrixChecked.postScale(size * 1f / checkedBitmap.getWidth(), size * 1f / checkedBitmap.getHeight());
        Bitmap create = Bitmap.createBitmap(checkedBitmap, 0, 0, checkedBitmap.getWidth(), checkedBitmap.getHeight(), matrixChecked, true);
        return new BitmapDrawable(context.getResources(), create);
    }

    /**
     * With text present the framework draws normally; with no text the button is placed by hand,
     * honouring vertical gravity, centre gravity and layout direction.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        String text = null;
        if (!TextUtils.isEmpty(getText())) {
            text = getText().toString();
        }
        if (!TextUtils.isEmpty(text)) {
            super.onDraw(canvas);
            return;
        }
        Drawable buttonDrawable = getButtonDrawable();
        if (buttonDrawable != null) {
            // Only bottom and centre vertical gravity move the drawable; anything else keeps it at
            // the top. Example: view height 48, drawable 24, centre vertical gives top 12 and
            // bottom 36.
            int verticalGravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
            int height2 = buttonDrawable.getIntrinsicHeight();
            int width2 = buttonDrawable.getIntrinsicWidth();
            int top = 0;
            switch (verticalGravity) {
                case Gravity.BOTTOM:
                    top = getHeight() - height2;
                    break;
                case Gravity.CENTER_VERTICAL:
                    top = (getHeight() - height2) / 2;
                    break;
            }
            int bottom = top + height2;
            float textWidth = 0;
            int left = 0;
            int right = 0;
            // Only gravity exactly equal to CENTER centres horizontally; the text is empty here,
            // so textWidth is 0, and a 100-wide view with a 24-wide drawable gets left 38, right
            // 62.
            if (getGravity() == Gravity.CENTER) {
                Paint p = getPaint();
                textWidth = p.measureText(getText().toString());
                left = (int) (getWidth() - buttonDrawable.getIntrinsicWidth() - textWidth) / 2;
                right = (int) buttonDrawable.getIntrinsicWidth() + left;
            } else {
                // Otherwise the drawable sits at the start edge: flush left in LTR, flush right in
                // RTL.
                int layoutDirection = getLayoutDirection();
                switch (layoutDirection) {
                    case LAYOUT_DIRECTION_LTR:
                        left = 0;
                        right = left + width2;
                        break;
                    case LAYOUT_DIRECTION_RTL:
                        left = getWidth() - width2;
                        right = getWidth();
                        break;
                }
            }
            buttonDrawable.setBounds(left, top, right, bottom);
            // Any background receives the same bounds as the button drawable.
            Drawable background = getBackground();
            if (background != null) {
                background.setBounds(left, top, right, bottom);
            }
            buttonDrawable.draw(canvas);
        }
    }

    /**
     * Reapplies system colors each time the view becomes visible; skipped in system mode, when not
     * following system colors, or after a custom button drawable was set through
     * setVButtonDrawable.
     */
    @Override
    public final void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (!showSysCheckBox && visibility == View.VISIBLE) {
            if (followSystemColor && !buttonDrawableSet) {
                VThemeIconUtils.setSystemColorOS4(context, followSystemColor, this);
            }
        }
    }

    /**
     * Below ROM 14 the background takes the system primary color, the frame keeps the configured
     * color and the tick is reset to the library default. It rebuilds only when one differs, and
     * because the tick is assigned before the test, that part compares the default tick with the
     * configured one.
     */
    @Override
    public void setSystemColorRom13AndLess(float f) {
        int primaryColor = VThemeIconUtils.getSystemPrimaryColor();
        curTickColor = VResUtils.getColor(context, R.color.torviria_selection_checkbox_tick_color_rom13_5);
        if (curBackgroundColor != primaryColor || curFrameColor != this.frameColor || curTickColor != this.tickColor) {
            curBackgroundColor = primaryColor;
            curFrameColor = this.frameColor;
            refreshDrawables();
        }
    }

    /**
     * Night palette: background from colorArr[1] and frame from colorArr[7], so the array needs at
     * least eight entries; the tick uses the night default when isBlackSystemColor holds, else the
     * normal default.
     */
    @Override
    public void setSystemColorNightModeRom14(int[] colorArr) {
        int colorI = colorArr[1];
        int colorJ = colorArr[7];
        if (VThemeIconUtils.isBlackSystemColor(colorArr)) {
            curTickColor = VResUtils.getColor(context, R.color.torviria_selection_checkbox_tick_color_night_rom14_0);
        } else {
            curTickColor = VResUtils.getColor(context, R.color.torviria_selection_checkbox_tick_color_rom13_5);
        }
        if (curBackgroundColor != colorI || curFrameColor != colorJ || curTickColor != this.tickColor) {
            curBackgroundColor = colorI;
            curFrameColor = colorJ;
            refreshDrawables();
        }
    }

    /**
     * Day palette: background from index 2 and frame from index 11, so at least twelve entries are
     * needed; the tick always uses the normal default.
     */
    @Override
    public void setSystemColorByDayModeRom14(int[] colorArr) {
        int colorI = colorArr[2];
        int colorJ = colorArr[11];
        curTickColor = VResUtils.getColor(context, R.color.torviria_selection_checkbox_tick_color_rom13_5);
        if (curBackgroundColor != colorI || curFrameColor != colorJ || curTickColor != this.tickColor) {
            curBackgroundColor = colorI;
            curFrameColor = colorJ;
            refreshDrawables();
        }
    }

    /**
     * Restores the configured colors into the applied ones; when all three already match, nothing
     * is rebuilt.
     */
    @Override
    public void setViewDefaultColor() {
        if (curBackgroundColor != backgroundColor || curFrameColor != frameColor || curTickColor != tickColor) {
            curBackgroundColor = backgroundColor;
            curFrameColor = frameColor;
            curTickColor = tickColor;
            refreshDrawables();
        }
    }

    /**
     * Tracks whether a custom background exists so applyStateDrawables stops clearing it; passing
     * null clears the flag.
     */
    public void setVBackgroundDrawable(Drawable d) {
        super.setBackgroundDrawable(d);
        backgroundDrawableSet = d != null;
    }

    /**
     * Lets the caller set the flag independently of d.
     */
    public void setVBackgroundDrawable(Drawable d, boolean isSet) {
        super.setBackgroundDrawable(d);
        backgroundDrawableSet = isSet;
    }

    /**
     * Tracks whether a custom button drawable exists, which stops onVisibilityChanged from
     * reapplying system colors; null clears the flag.
     */
    public void setVButtonDrawable(Drawable drawable) {
        super.setButtonDrawable(drawable);
        buttonDrawableSet = drawable != null;
    }

    /**
     * Lets the caller set the flag independently of drawable.
     */
    public void setVButtonDrawable(Drawable drawable, boolean isSet) {
        super.setButtonDrawable(drawable);
        buttonDrawableSet = isSet;
    }

    /**
     * Ignored in system mode; otherwise stores the flag and lets setSystemColorOS4 choose between
     * system and configured colors.
     */
    public void setFollowSystemColor(boolean followSystemColor) {
        if (!showSysCheckBox) {
            this.followSystemColor = followSystemColor;
            VThemeIconUtils.setSystemColorOS4(this.context, followSystemColor, this);
        }
    }

    /**
     * Builds a selector without transitions from four global-theme bitmaps, each scaled to the
     * same 24dp square, listed in the checked, unchecked, checked-disabled, unchecked-disabled
     * order that CreateAnimatedSelector expects.
     */
    public final AnimatedStateListDrawable createGlobalThemeSelector() {
        Drawable checkedDrawable = getGlobalThemeScaleDrawable(VGlobalThemeUtils.getGlobalIdentifier(context, "vigour_btn_check_on_normal_light", "drawable", "vivo"));
        Drawable uncheckedDrawable = getGlobalThemeScaleDrawable(VGlobalThemeUtils.getGlobalIdentifier(context, "vigour_btn_check_off_normal_light", "drawable", "vivo"));
        Drawable checkedDrawableDisabled = getGlobalThemeScaleDrawable(VGlobalThemeUtils.getGlobalIdentifier(context, "vigour_btn_check_on_disable_light", "drawable", "vivo"));
        Drawable uncheckedDrawableDisabled = getGlobalThemeScaleDrawable(VGlobalThemeUtils.getGlobalIdentifier(context, "vigour_btn_check_off_disable_light", "drawable", "vivo"));
        if (checkedDrawable != null && uncheckedDrawable != null && checkedDrawableDisabled != null && uncheckedDrawableDisabled != null) {
            ArrayList<Drawable> animatedDrawables = new ArrayList<>();
            animatedDrawables.add(checkedDrawable);
            animatedDrawables.add(uncheckedDrawable);
            animatedDrawables.add(checkedDrawableDisabled);
            animatedDrawables.add(uncheckedDrawableDisabled);
            return CreateAnimatedSelector(animatedDrawables, null);
        }
        return null;
    }
}
