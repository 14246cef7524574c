/*
 * Holds all styling and behavior state for a custom button and works on a host view passed in from
 * outside, which is either a LinearLayout that gets its own icon and text children or a Button
 * that serves as its own text view. initButtonView must run before initButtonAttr, because
 * attribute parsing dereferences buttonView and textView; after that the host is expected to call
 * onDrawHelper while drawing, animateDown and animateUp on touch, and updateColorAndFillet or
 * refreshNightModeColor when theme or configuration changes. Every path shares the color, radius
 * and stroke fields: the theme callbacks and the state animations write them, and onDrawHelper
 * reads them to paint the background and recolor the text. Press animations and state-color
 * animations live in separate animator fields, and cancelAllAnim stops and discards whichever of
 * them are running.
 */
package com.torviria.widget.button;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.PathInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VPixelUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.core.utils.VThemeIconUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Method;

/**
 *
 * 作为按钮样式的扩展点以一种帮助类形式提供，
 * 给button的调用者提供了设置接口。
 */
public class ButtonHelper {
    /**
     * Log tag passed to every VLogUtils call in this class.
     */
    private static final String VTAG = "vbutton_4.1.0.7";

    /**
     * Public copies of the R.style ids, usable as the defStyleRes argument of initButtonAttr.
     */
    public static final int STYLE_ID_VBUTTON = R.style.VButton;
    public static final int STYLE_ID_VBUTTON_S = R.style.VButton_S;
    public static final int STYLE_ID_VBUTTON_L = R.style.VButton_L;
    public static final int STYLE_ID_VBUTTON_M = R.style.VButton_M;
    public static final int STYLE_ID_VBUTTON_XL = R.style.VButton_XL;
    public static final int STYLE_ID_AnimLayout_Small = R.style.AnimLayout_Small;
    public static final int STYLE_ID_AnimLayout_Scale_Small = R.style.AnimLayout_Scale_Small;
    public static final int STYLE_ID_AnimLayout_Alpha = R.style.AnimLayout_Alpha;
    public static final int STYLE_ID_AnimLayout_Shadow = R.style.AnimLayout_Shadow;
    public static final int STYLE_ID_AnimLayout_Scale_Shadow = R.style.AnimLayout_Scale_Shadow;
    public static final int STYLE_ID_AnimLayout_Scale_Stroke = R.style.AnimLayout_Scale_Stroke;
    public static final int STYLE_ID_AnimLayout_Alpha_Stroke = R.style.AnimLayout_Alpha_Stroke;

    /**
     * One dp in pixels. The DRAW_STROKE branch of onDrawHelper subtracts it from every corner
     * radius while also insetting its rectangle by half the stroke width.
     */
    public final int strokeInset = VPixelUtils.dp2Px(1f);
    /**
     * 不填充也不描边
     */
    public static final int DRAW_NONE = 1;
    /**
     * 描边
     */
    public static final int DRAW_STROKE = 2;
    /**
     * 画填充色
     */
    public static final int DRAW_FILL = 3;

    /**
     * Cubic Bézier easing with control points (0.25, 0.45) and (0.3, 1). The state color
     * animations, commonStateButtonAnim and animateDown all use it.
     */
    public static final PathInterpolator standardInterpolator =
            new PathInterpolator(0.25f, 0.45f, 0.3f, 1f);
    /**
     * Uses the same control points as standardInterpolator and is read only by animateUp.
     */
    public static final PathInterpolator upInterpolator =
            new PathInterpolator(0.25f, 0.45f, 0.3f, 1f);
    /**
     * 缩放
     */
    public static final int ANIM_SCALE = 1;
    /**
     * alpha变化
     */
    public static final int ANIM_ALPHA = 2;
    /**
     * 阴影
     */
    public static final int ANIM_SHADOW = 4;
    /**
     * 状态按钮
     */
    public static final int ANIM_STATE = 5;

    /**
     * Created by initButtonView for a LinearLayout host, or the host itself when it is a Button.
     * Most setters dereference it without a null check.
     */
    public TextView textView;
    /**
     * When textColorList is non-null, onDrawHelper applies it in place of currentTextColor in the
     * fill and no-background branches.
     */
    public ColorStateList defaultTextColorList;
    public ColorStateList textColorList;

    /**
     * Source-only marker on the setDrawType parameter. It lists no values, so it constrains
     * nothing by itself.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DrawType {

    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface AnimType {

    }

    /**
     * Unless setEnableColor has set enableColorSet, onDrawHelper overwrites this on every draw
     * with 0.4 in night mode or 0.3 otherwise.
     */
    public float disabledAlpha = 0.3f;
    public float defaultAlpha = 1f;
    /**
     * Uniform radius written onto GradientDrawable backgrounds by updateFillet. The four corner
     * fields below are what onDrawHelper uses for its own path.
     */
    public int fillet;         //圆角
    public int leftTopRadius;  //左上角
    public int leftBottomRadius; //左下角
    public int rightTopRadius; //右上角
    public int rightBottomRadius; //右下角
    /**
     * Corner radii exactly as read from XML. updateFillet matches them against fixed dp values and
     * restores from them, so the live corner fields can change without losing the configured
     * shape.
     */
    public int baseLeftTopRadius;  //左上角
    public int baseLeftBottomRadius; //左下角
    public int baseRightTopRadius; //右上角
    public int baseRightBottomRadius; //右下角
    /**
     * Starts from the system default and is replaced by the followColor attribute in
     * initButtonAttr.
     */
    public boolean followColor = VThemeIconUtils.getFollowSystemColor();
    public boolean followFillet;
    /**
     * When false, the theme callbacks give a translucent configured fill the full system color
     * instead of a 10 or 20 percent opacity version of it.
     */
    public boolean followSysColorAlpha;
    /**
     * Set only by setEnableColor, and then stops onDrawHelper from recomputing disabledAlpha.
     */
    public boolean enableColorSet;
    public int iconMargin;
    public int iconSize;

    /**
     * The radius setRadiusForFillet compares against and the default case of updateFillet
     * restores. setFillet replaces it as well.
     */
    public int defaultFillet;
    /**
     * Width the stroke is actually drawn with. The press animations move it between strokeWidth
     * and strokeScaleWidth, while strokeWidth keeps the resting value.
     */
    public float displayStrokeWidth;
    public float strokeScaleWidth;

    /**
     * Reused on every draw. The path is reset before each round rectangle is added.
     */
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public final Path path = new Path();
    /**
     * The default colors remember the configured values so setViewDefaultColor can undo theme
     * tinting. setStrokeColor, setFillColor and setTextColor write both the live and the default
     * field.
     */
    public int defaultStrokeColor;
    public int defaultTextColor;
    public int defaultFillColor;
    public int strokeColor;      //描边颜色
    public int fillColor;        //填充颜色
    public int currentTextColor;
    /**
     * Pixel size read from XML, and the base for the limited size computed in setTextFont.
     */
    public float textSize;
    public float strokeWidth;    //画笔宽度
    /**
     * Stays -1 when android:maxWidth is absent.
     */
    public float maxWidth;
    public boolean enableAnim;
    public boolean rightIcon;

    public int themeMainColor;
    public int drawType = DRAW_STROKE;           //画button样式，默认不填充，描边
    /**
     * Stays 0 until initButtonAttr sets it. With 0 no bit is set, so the press animators still run
     * and notify listeners but change neither scale nor alpha.
     */
    public int animType;           //实现背影和缩放动画
    public ImageView iconView;
    public int iconResId;
    public View buttonView;
    /**
     * Dialog buttons get 1dp of extra bottom text padding, and their text color falls back to the
     * main color instead of the gray text color.
     */
    public boolean dialogButton = false;
    /**
     * Zero when the attribute was absent or not a resource reference. refreshNightModeColor
     * reloads only non-zero ids.
     */
    public int fillColorResId;
    public int defaultTextColorResId;
    /**
     * -1 means no limit. Any other value goes to FontSizeLimitUtils.getLimitFontScale in
     * setTextFont.
     */
    public int limitFontSize;
    public boolean applyGlobalTheme;
    public int strokeColorResId;

    /**
     * The state fields hold theme-adapted colors and the base fields keep the configured ones.
     * Each updateColorAndFillet pass recomputes the state fields from the base fields, so repeated
     * passes do not stack adjustments.
     */
    public int stateDefaultFillColor;
    public int stateSelectedFillColor;
    public int stateDefaultTextColor;
    public int stateSelectedTextColor;
    public int baseStateDefaultFillColor;
    public int baseStateSelectedFillColor;
    public int baseStateDefaultTextColor;
    public int baseStateSelectedTextColor;
    /**
     * Requested initial selection only. The current selection is derived from fillColor by
     * getStateDefaultSelected.
     */
    public boolean stateDefaultSelected;
    /**
     * Scale targets of animateDown, 0.9 unless XML says otherwise. animateUp returns to 1.0.
     */
    public float pressScaleX;
    public float pressScaleY;
    /**
     * Created on first use and reused afterwards. cancelAllAnim discards running ones so the next
     * press builds fresh animators.
     */
    public ValueAnimator animatorUp;
    public ValueAnimator animatorDown;
    public VButtonAnimationListener animationListener;
    /**
     * Captured from the configuration in setTextFont only when a font limit is set. It otherwise
     * stays 1.0, which sends setTextFont into its display-density check.
     */
    public float systemFontScale = 1.0F;
    public Resources resources;
    public Context context;

    public ObjectAnimator fillColorAnimator;
    public ObjectAnimator textColorAnimator;
    /**
     * True turns off the throttling in isFastClick entirely.
     */
    public boolean interceptFastClick;
    /**
     * -1 when android:gravity is absent, which leaves the CENTER gravity set by initButtonView.
     */
    public int gravity;
    /**
     * True makes stateButtonClickAnim animate even when the live colors do not match the start
     * colors.
     */
    public boolean interceptStateColorComp;

    /** 防止连续点击的时间间隔 */
    public final long clickIntervalMillis = 250L;
    /** 上次点击时间 */
    public long lastClickTime = 0;
    /**
     * Multiplier on fill alpha used instead of view alpha for a filled Button with white text, so
     * the press fade dims only the background.
     */
    public float fillAlphaValue = 1f;

    /**
     * Does no setup. Call initButtonView and then initButtonAttr before anything that touches
     * buttonView or textView.
     */
    public ButtonHelper() {

    }

    /**
     * Forwards to textView exactly like setTextMaxWidth.
     */
    @Deprecated
    public void setMaxWidth(int width) {
        if (textView != null) {
            textView.setMaxWidth(width);
        }
    }

    @Deprecated
    public void setMaxHeight(int height) {
        if (textView != null) {
            textView.setMaxHeight(height);
        }
    }

    /**
     * @param context Context
     * @param attrs   AttributeSet
     */
    public void initButtonAttr(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        VLogUtils.d(VTAG, "initButtonAttr");
        this.context = context;
        // Read from the VButton styleable and recycled only after the last attribute read, further
        // down.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.VButton, defStyleAttr, defStyleRes);
        // Non-short-circuit & on booleans, so both sides are evaluated. The global theme applies
        // only when the utility reports it and vAutoApplyTheme is not false.
        applyGlobalTheme = VGlobalThemeUtils.isApplyGlobalTheme(this.context) & ta.getBoolean(R.styleable.VButton_vAutoApplyTheme, true);
        rightIcon = ta.getBoolean(R.styleable.VButton_vIsRightIcon, false);
        limitFontSize = ta.getInt(R.styleable.VButton_vlimitFontSize, -1);
        pressScaleX = ta.getFloat(R.styleable.VButton_scaleX, 0.9F);
        pressScaleY = ta.getFloat(R.styleable.VButton_scaleY, 0.9F);
        maxWidth = ta.getDimension(R.styleable.VButton_android_maxWidth, -1);
        defaultAlpha = ta.getFloat(R.styleable.VButton_android_alpha, 1f);
        // Defaults to 3dp. The drawn width starts equal to it until a press animation moves it.
        strokeWidth = ta.getDimensionPixelSize(R.styleable.VButton_strokeWidth, dp2Px(this.context,3f));
        displayStrokeWidth = strokeWidth;
        strokeScaleWidth = ta.getDimensionPixelSize(R.styleable.VButton_strokeScaleWidth, dp2Px(this.context,2f));
        fillet = defaultFillet = ta.getDimensionPixelSize(R.styleable.VButton_fillet, dp2Px(this.context,30f));
        // Max lines defaults to 2. The other TextView attributes are applied only when present, so
        // settings already on the TextView survive.
        int maxLines = ta.getInt(R.styleable.VButton_android_maxLines, 2);
        if (null != textView) {
            textView.setMaxLines(maxLines);
            if (ta.hasValue(R.styleable.VButton_android_singleLine)) {
                textView.setSingleLine(ta.getBoolean(R.styleable.VButton_android_singleLine, false));
            }
            if (ta.hasValue(R.styleable.VButton_android_marqueeRepeatLimit)) {
                textView.setMarqueeRepeatLimit(ta.getInt(R.styleable.VButton_android_marqueeRepeatLimit, -1));
            }
            if (ta.hasValue(R.styleable.VButton_android_focusable)) {
                textView.setFocusable(ta.getBoolean(R.styleable.VButton_android_focusable, false));
            }
            if (ta.hasValue(R.styleable.VButton_android_focusableInTouchMode)) {
                textView.setFocusableInTouchMode(ta.getBoolean(R.styleable.VButton_android_focusableInTouchMode, false));
            }
            if (ta.hasValue(R.styleable.VButton_android_ellipsize)) {
                int ellipsize = ta.getInt(R.styleable.VButton_android_ellipsize, 0);
                // Attribute values 1 to 4 map to start, middle, end and marquee truncation.
                // Marquee also selects the view, since a TextView scrolls its marquee only while
                // selected or focused.
                switch (ellipsize) {
                    case 1:
                        textView.setEllipsize(TextUtils.TruncateAt.START);
                        break;
                    case 2:
                        textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                        break;
                    case 3:
                        textView.setEllipsize(TextUtils.TruncateAt.END);
                        break;
                    case 4:
                        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                        textView.setSelected(true);
                        break;
                    default:
                        break;
                }
            }
        }
        // On merged versions below 13, a fillet still equal to the 30dp default becomes 12dp, and
        // a minimum height above 40dp is lowered to 40dp. Example: at density 3, a fillet of 90px
        // matches and becomes 36px. The test compares pixels, so an explicit 30dp in XML matches
        // too.
        if (VRomVersionUtils.getMergedRomVersion(this.context)< 13.0f && fillet == dp2Px(this.context,30f)) {
            fillet = defaultFillet = dp2Px(this.context,12);
            if (buttonView.getMinimumHeight() > dp2Px(this.context,40f)) {
                setMinHeight(dp2Px(this.context,40));
            }
        }
        // Every corner defaults to fillet after the version adjustment above, and a base copy is
        // kept for updateFillet.
        leftTopRadius = baseLeftTopRadius = ta.getDimensionPixelSize(R.styleable.VButton_vLeftTopRadius, fillet);
        leftBottomRadius = baseLeftBottomRadius = ta.getDimensionPixelSize(R.styleable.VButton_vLeftBottomRadius, fillet);
        rightTopRadius = baseRightTopRadius = ta.getDimensionPixelSize(R.styleable.VButton_vRightTopRadius, fillet);
        rightBottomRadius = baseRightBottomRadius = ta.getDimensionPixelSize(R.styleable.VButton_vRightBottomRadius, fillet);
        strokeColorResId = ta.getResourceId(R.styleable.VButton_strokeColor, 0);
        themeMainColor = VThemeIconUtils.getThemeMainColor(this.context);
        // With the global theme, the main color is a fixed resource color. Otherwise the themed
        // key overrides the system main color fetched just above, which also serves as its
        // fallback.
        if(this.applyGlobalTheme) {
            themeMainColor = this.context.getResources().getColor(R.color.torviria_button_stroke_color_rom13_0);
        } else {
            themeMainColor = VThemeIconUtils.getThemeColor(this.context, "torviria.button.main_color", themeMainColor);
        }
        // Under the global theme, stroke and fill colors from XML are ignored in favor of the main
        // color.
        int stroke = this.applyGlobalTheme ? themeMainColor:ta.getColor(R.styleable.VButton_strokeColor, themeMainColor);
        strokeColor = stroke;
        defaultStrokeColor = stroke;
        int fillColor = this.applyGlobalTheme ? themeMainColor:ta.getColor(R.styleable.VButton_fillColor, themeMainColor);
        this.fillColor = fillColor;
        defaultFillColor = fillColor;
        fillColorResId = ta.getResourceId(R.styleable.VButton_fillColor, 0);
        enableAnim = ta.getBoolean(R.styleable.VButton_enableAnim, true);
        // Font weight defaults to 75 and goes through VTextWeightUtils.
        setFontWeight(ta.getInteger(R.styleable.VButton_fontWeight, 75));
        iconMargin = ta.getDimensionPixelSize(R.styleable.VButton_vbuttonIconMargin, dp2Px(this.context,8));
        // -1 keeps the icon at wrap_content in updateIconLayoutParams.
        iconSize = ta.getDimensionPixelSize(R.styleable.VButton_iconSize, -1);
        // The fallback 16 is returned as-is, so a missing attribute means 16 pixels, not 16sp.
        textSize = ta.getDimensionPixelSize(R.styleable.VButton_android_textSize, 16);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ta.getDimensionPixelSize(R.styleable.VButton_android_textSize, 16));
        // Must follow the textSize assignment, because setTextFont scales from textSize.
        setTextFont();
        textView.setIncludeFontPadding(ta.getBoolean(R.styleable.VButton_android_includeFontPadding, true));
        drawType = ta.getInt(R.styleable.VButton_drawType, drawType);
        // Default animation: alpha on version 14 and above or for DRAW_NONE buttons, scale on 13.5
        // and below for drawn buttons. Between 13.5 and 14 with another draw type neither branch
        // runs, and animType keeps its earlier value.
        if (VRomVersionUtils.getMergedRomVersion(this.context)>= 14.0f || drawType == DRAW_NONE) {
            setAnimType(ta.getInt(R.styleable.VButton_vButtonAnimType, ANIM_ALPHA));
        } else if (VRomVersionUtils.getMergedRomVersion(this.context)<= 13.5f && drawType != DRAW_NONE) {
            setAnimType(ta.getInt(R.styleable.VButton_vButtonAnimType, ANIM_SCALE));
        }
        iconResId = ta.getResourceId(R.styleable.VButton_icon, 0);
        // A missing icon attribute gives a null drawable, which hides the icon view.
        setIcon(ta.getDrawable(R.styleable.VButton_icon));
        // A missing text gives null, which hides the text view in a LinearLayout host.
        setText(ta.getString(R.styleable.VButton_android_text));
        dialogButton = ta.getBoolean(R.styleable.VButton_isDialogButton, false);
        // Adds 1dp below the existing bottom padding.
        if (dialogButton) {
            textView.setPadding(textView.getPaddingLeft(), textView.getPaddingTop(), textView.getPaddingRight(), textView.getPaddingBottom() + VPixelUtils.dp2Px(1f));
        }
        defaultTextColorResId = ta.getResourceId(R.styleable.VButton_android_textColor, 0);
        // A button without a background gets the stroke color for its text, and other buttons get
        // the gray text color. Unless the global theme applies, the XML text color or the themed
        // "torviria.button.text_color" replaces it, and dialog buttons fall back to the main
        // color.
        int textColor = drawType == DRAW_NONE ? this.context.getResources().getColor(R.color.torviria_button_stroke_color_rom13_0) : this.context.getResources().getColor(R.color.torviria_button_fill_gray_text_color_rom13_0);
        // The XML or themed text color replaces the computed default only when the global theme is
        // off or vAutoApplyTheme is false.
        if (!this.applyGlobalTheme || !ta.getBoolean(R.styleable.VButton_vAutoApplyTheme, true)) {
            textColor = ta.getColor(R.styleable.VButton_android_textColor, VThemeIconUtils.getThemeColor(this.context, "torviria.button.text_color", dialogButton ? themeMainColor : textColor));
        }
        setTextColor(textColor);
        defaultTextColor = textColor;
        currentTextColor = textColor;
        followColor = ta.getBoolean(R.styleable.VButton_followColor, VThemeIconUtils.getFollowSystemColor());
        followFillet = ta.getBoolean(R.styleable.VButton_followFillet, VThemeIconUtils.getFollowSystemFillet());
        followSysColorAlpha = ta.getBoolean(R.styleable.VButton_vfollowColorAlpha, true);
        buttonView.setEnabled(ta.getBoolean(R.styleable.VButton_android_enabled, true));

        // Fallbacks: the default state fill is the normal fill, the selected fill is 0 (fully
        // transparent), the default state text is the normal text color, and the selected state
        // text is the main color.
        baseStateDefaultFillColor = stateDefaultFillColor = ta.getColor(R.styleable.VButton_stateButtonDefaultColor, defaultFillColor);
        baseStateSelectedFillColor = stateSelectedFillColor = ta.getColor(R.styleable.VButton_stateButtonSelectedColor, 0);
        baseStateDefaultTextColor = stateDefaultTextColor = ta.getColor(R.styleable.VButton_stateButtonDefaultTextColor, defaultTextColor);
        baseStateSelectedTextColor = stateSelectedTextColor = ta.getColor(R.styleable.VButton_stateButtonSelectedTextColor, themeMainColor);
        // State buttons start from their state default colors instead of the normal fill and text
        // colors.
        if (animType == ANIM_STATE) {
            defaultFillColor = this.fillColor = baseStateDefaultFillColor;
            defaultTextColor = currentTextColor = baseStateDefaultTextColor;
            setTextColor(defaultTextColor);
            setFillColor(this.fillColor);
        }
        stateDefaultSelected = ta.getBoolean(R.styleable.VButton_stateButtonDefaultSelected, false);
        // The return value is not stored.
        ta.getBoolean(R.styleable.VButton_stateButtonDefaultAnim, true);

        interceptFastClick = ta.getBoolean(R.styleable.VButton_isInterceptFastClick, false);
        interceptStateColorComp = ta.getBoolean(R.styleable.VButton_isInterceptStateColorComp, false);

        gravity = ta.getInt(R.styleable.VButton_android_gravity, -1);
        // No attribute reads may follow this recycle.
        ta.recycle();
        // ViewGroups default to willNotDraw, which skips their own drawing pass. Clearing it lets
        // a LinearLayout host draw its background through onDrawHelper.
        buttonView.setWillNotDraw(false);
        // Runs after all state colors are read, because it copies the selected colors when a state
        // button starts selected.
        applyDefaultSelectedState();
        initStateButtonTextMarquee(false);

        // A no-background button without a visible icon loses all padding.
        if (drawType == DRAW_NONE &&
                iconView != null &&
                iconView.getVisibility() == View.GONE) {
            buttonView.setPadding(0, 0, 0, 0);
        }
        // initButtonView adds the icon first and the text second. Removing index 0 twice and
        // re-adding puts the text first and the icon second, which is why updateIconLayoutParams
        // uses a start margin when rightIcon is set.
        if (rightIcon) {
            if (buttonView instanceof LinearLayout) {
                View first = ((LinearLayout) buttonView).getChildAt(0);
                View second = ((LinearLayout) buttonView).getChildAt(1);
                ((LinearLayout) buttonView).removeViewAt(0);
                ((LinearLayout) buttonView).removeViewAt(0);
                ((LinearLayout) buttonView).addView(second, 0);
                ((LinearLayout) buttonView).addView(first, 1);
            }
        }
        // Replaces the CENTER gravity set by initButtonView.
        if (gravity != -1) {
            if (buttonView instanceof LinearLayout) {
                ((LinearLayout) buttonView).setGravity(gravity);
            }
        }
    }

    public ImageView getButtonIconView() {
        return iconView;
    }

    public TextView getButtonTextView() {
        return textView;
    }

    /**
     * 初始化自定义button的View布局
     */
    public void initButtonView(View view) {
        // A LinearLayout host is made horizontal and centered, and gets an icon and a text child
        // unless they already exist. A Button host becomes its own textView. Any other view type
        // gets no children.
        buttonView = view;
        if (buttonView instanceof LinearLayout) {
            ((LinearLayout) buttonView).setOrientation(LinearLayout.HORIZONTAL);
            ((LinearLayout) buttonView).setGravity(Gravity.CENTER);

            //Icon
            if (iconView == null) {
                iconView = new ImageView(((LinearLayout) buttonView).getContext());
                iconView.setId(R.id.vbutton_icon);
                iconView.setVisibility(View.GONE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // If adding the icon fails, the error is logged and initialization continues with
                // the text view.
                try {
                    if (iconView != null) {
                        ((LinearLayout) buttonView).addView(iconView, params);
                    }
                } catch (Exception e) {
                    VLogUtils.d(VTAG, "mIconView init error:" + e.toString());
                }
            }
            //Text
            if (textView == null) {
                // Both children start GONE. setIcon and setText reveal them once content is set.
                textView = new TextView(((LinearLayout) buttonView).getContext());
                textView.setMaxLines(2);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setId(R.id.vbutton_title);
                textView.setVisibility(View.GONE);  //设置默认不显示
                textView.setGravity(Gravity.CENTER);
                // Accessibility services see the title as a Button rather than a plain TextView.
                textView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                        super.onInitializeAccessibilityNodeInfo(host, info);
                        info.setClassName(Button.class.getName());
                    }
                });
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                ((LinearLayout) buttonView).addView(textView, params);
            }
        } else if (buttonView instanceof Button) {
            textView = (Button) buttonView;
        }
    }

    /**
     * Only state buttons are affected. Their text becomes a single line ending in an ellipsis.
     */
    public void initStateButtonTextMarquee(boolean isAlwaysMarquee) {
        if (animType == ANIM_STATE) {
            if (null != textView) {
                textView.setMaxLines(1);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                // Parsed as (country not CN && LinearLayout host) || isAlwaysMarquee, so passing
                // true installs the listener for any host.
                if (!TextUtils.equals(context.getResources().getConfiguration().
                        locale.getCountry(), "CN") && buttonView instanceof LinearLayout || isAlwaysMarquee) {
                    // Replaces any OnTouchListener already on the host. On the first touch-down
                    // the text switches to a three-repeat marquee and the host requests focus.
                    // Returning false lets the touch continue to normal click handling.
                    buttonView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                                textView.setMarqueeRepeatLimit(3);
                                textView.setFocusable(true);
                                textView.setSingleLine(true);
                                textView.setFocusableInTouchMode(true);
                                buttonView.requestFocus();
                            }
                            return false;
                        }
                    });
                }
            }
        }
    }

    /**
     * dp转px
     */
    public int dp2Px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return Math.round(scale * dpValue);
    }

    /**
     * Acts only for a state button asked to start selected. It copies the selected colors into the
     * live fields and pushes the text color at once, while the fill shows on the next draw. It
     * never switches back to the default colors.
     */
    public final void applyDefaultSelectedState() {
        VLogUtils.d(VTAG, "initStateButton mIsDefaultSelected=" + stateDefaultSelected + ",text=" + getButtonTextView().getText());
        if (stateDefaultSelected && animType == ANIM_STATE) {
            fillColor = stateSelectedFillColor;
            currentTextColor = stateSelectedTextColor;
            adapterButtonColor(textView, currentTextColor);
        }
    }

    /**
     * alpha is a percentage that scales the color's existing alpha. Example: 10 gives round(25.5)
     * = 26, so the factor is 26/255 and an opaque color ends with alpha 26. Likewise 30 gives 77,
     * 20 gives 51 and 12 gives 31.
     */
    public int changeOpacity(int color, int alpha) {
        double alpha_float = (int) Math.round(alpha * 2.55) / 255.0;
        int alpha_int = (int) Math.round(Color.alpha(color) * alpha_float);
        return Color.argb(alpha_int, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Also sets strokeColor to the system color as a side effect. A transparent or gray configured
     * fill keeps stateColor, and the state fill resource keeps stateColor as well. The blue
     * resource color, an opaque fill or disabled alpha following gives the full system color, and
     * any other translucent fill gives the system color at 10 percent.
     */
    public final int applyRom13FillColor(int systemColor, int fillColor, int stateColor) {
        int color;
        strokeColor = systemColor;
        if (Color.alpha(fillColor) != 0 && fillColor != context.getResources().getColor(R.color.torviria_button_fill_gray_color_rom13_0)) {
            if (fillColor == context.getResources().getColor(R.color.torviria_button_state_fill_color_rom14_0)) {
                color = stateColor;
            } else if (fillColor == context.getResources().getColor(R.color.torviria_button_vivo_blue_rom13_0)) {
                color = systemColor;
            } else if (Color.alpha(fillColor) == 255 || !followSysColorAlpha) {
                color = systemColor;
            } else {
                color = changeOpacity(systemColor, 10);
            }
        } else {
            color = stateColor;
        }
        return color;
    }

    /**
     * Keeps stateColor when the button shows no fill (transparent default fill or DRAW_NONE, value
     * 1) and stateColor is still the default state text color. It also keeps stateColor when the
     * configured text's RGB, ignoring alpha, is white, #333333 or black. Otherwise it pushes the
     * system color to the text view and returns it.
     */
    public final int applyRom13TextColor(int systemColor, int textColor, int stateColor) {
        if ((Color.alpha(defaultFillColor) == 0 || getDrawType() == 1) && stateColor == stateDefaultTextColor) {
            return stateColor;
        } else if (Color.rgb(Color.red(textColor), Color.green(textColor), Color.blue(textColor))
                == Color.parseColor("#ffffff")
                || Color.rgb(Color.red(textColor), Color.green(textColor), Color.blue(textColor))
                == Color.parseColor("#333333")
                || Color.rgb(Color.red(textColor), Color.green(textColor), Color.blue(textColor))
                == Color.parseColor("#000000")) {
            return stateColor;
        } else {
            adapterButtonColor(textView, systemColor);
            return systemColor;
        }
    }

    public void setColor(int... colorArray) {

    }

    /**
     * Day mode mapping of a configured state fill onto the palette array. Gray or state fills take
     * entry 12. The blue resource color, opaque fills or disabled alpha following take entry 2,
     * and other translucent fills take entry 2 at 10 percent. For state buttons, an entry 2 equal
     * to argb(255, 68, 62, 62) is used at 30 percent instead. Transparent fills pass through
     * unchanged.
     */
    public static int adaptDayFillColor(ButtonHelper buttonHelper, int[] color, int fillColor) {
        int color1;
        if (Color.alpha(fillColor) != 0) {
            if (fillColor == buttonHelper.context.getResources().getColor(R.color.torviria_button_fill_gray_color_rom13_0)
                    || fillColor == buttonHelper.context.getResources().getColor(R.color.torviria_button_state_fill_color_rom14_0)) {
                color1 = color[12];
            } else if (fillColor == buttonHelper.context.getResources().getColor(R.color.torviria_button_vivo_blue_rom13_0)
                    || Color.alpha(fillColor) == 255
                    || !buttonHelper.followSysColorAlpha) {
                if (buttonHelper.animType == ANIM_STATE && color[2] == Color.argb(255, 68, 62, 62)) {
                    color1 = buttonHelper.changeOpacity(color[2], 30);
                } else {
                    color1 = color[2];
                }
            } else {
                if (buttonHelper.animType == ANIM_STATE && color[2] == Color.argb(255, 68, 62, 62)) {
                    color1 = buttonHelper.changeOpacity(color[2], 30);
                } else {
                    color1 = buttonHelper.changeOpacity(color[2], 10);
                }
            }
        } else {
            color1 = fillColor;
        }
        return color1;
    }

    /**
     * Same keep rules as applyRom13TextColor, but otherwise it returns palette entry 2 without
     * touching the text view. The caller assigns the result.
     */
    public static int adaptDayTextColor(ButtonHelper buttonHelper, int[] color, int textColor, int stateTextColor) {
        if ((Color.alpha(buttonHelper.defaultFillColor) == 0 || buttonHelper.getDrawType() == 1) && stateTextColor == buttonHelper.stateDefaultTextColor) {
            return stateTextColor;
        } else if (Color.rgb(Color.red(textColor), Color.green(textColor), Color.blue(textColor)) == Color.parseColor("#ffffff")
                || Color.rgb(Color.red(textColor), Color.green(textColor), Color.blue(textColor)) == Color.parseColor("#333333")
                || Color.rgb(Color.red(textColor), Color.green(textColor), Color.blue(textColor)) == Color.parseColor("#000000")) {
            return stateTextColor;
        }

        return color[2];
    }

    /**
     * Night mode mapping: gray or state fills take entry 12 at 12 percent. Blue fills, including
     * both night-converted blues, opaque fills or disabled alpha following take entry 1, at 30
     * percent for a state button when isBlackSystemColor reports true. Other translucent fills
     * take entry 1 at 30 or 20 percent under a black system color, else entry 2 at 10 percent.
     */
    public static int adaptNightFillColor(ButtonHelper buttonHelper, int[] color, int fillColor) {
        int color1;
        if (Color.alpha(fillColor) != 0) {
            if (fillColor == buttonHelper.context.getResources().getColor(R.color.torviria_button_fill_gray_color_rom13_0)
                    || fillColor == buttonHelper.context.getResources().getColor(R.color.torviria_button_state_fill_color_rom14_0)) {
                color1 = buttonHelper.changeOpacity(color[12], 12);
            } else if (fillColor == buttonHelper.context.getResources().getColor(R.color.torviria_button_vivo_blue_rom13_0)
                    || fillColor == VThemeIconUtils.changeToNightModeColor(buttonHelper.context.getResources().getColor(R.color.torviria_button_vivo_blue_rom13_0))
                    || fillColor == VThemeIconUtils.changeToNightModeColor(Color.parseColor("#579CF8"))
                    || Color.alpha(fillColor) == 255 || !buttonHelper.followSysColorAlpha) {
                color1 = color[1];
                if (buttonHelper.animType == ANIM_STATE && VThemeIconUtils.isBlackSystemColor(color)) {
                    color1 = buttonHelper.changeOpacity(color[1], 30);
                }
            } else {
                if (VThemeIconUtils.isBlackSystemColor(color)) {
                    if (buttonHelper.animType == ANIM_STATE) {
                        color1 = buttonHelper.changeOpacity(color[1], 30);
                    } else {
                        color1 = buttonHelper.changeOpacity(color[1], 20);
                    }
                } else {
                    color1 = buttonHelper.changeOpacity(color[2], 10);
                }
            }
        } else {
            color1 = fillColor;
        }
        return color1;
    }

    /**
     * Acts only when a fill is visible and a background is drawn, or when the state text already
     * differs from the default state text. Custom text colors (not white, #333333 or black by RGB)
     * move to palette entry 1. White text on a white fill also moves to entry 1 when
     * isBlackSystemColor is true. Otherwise the current value is returned.
     */
    public static int adaptNightTextColor(ButtonHelper buttonHelper, int[] color, int textColor, int stateTextColor, int fillColor) {
        if ((Color.alpha(buttonHelper.defaultFillColor) != 0 && buttonHelper.getDrawType() != 1) || stateTextColor != buttonHelper.stateDefaultTextColor) {
            if (Color.rgb(Color.red(textColor), Color.green(textColor), Color.blue(textColor)) != Color.parseColor("#ffffff")
                    && Color.rgb(Color.red(textColor), Color.green(textColor), Color.blue(textColor)) != Color.parseColor("#333333")
                    && Color.rgb(Color.red(textColor), Color.green(textColor), Color.blue(textColor)) != Color.parseColor("#000000")) {
                buttonHelper.adapterButtonColor(buttonHelper.textView, color[1]);
                stateTextColor = color[1];
            } else if (Color.rgb(Color.red(textColor), Color.green(textColor), Color.blue(textColor)) == Color.parseColor("#ffffff")
                    && Color.rgb(Color.red(fillColor), Color.green(fillColor), Color.blue(fillColor)) == Color.parseColor("#ffffff")
                    && Color.rgb(Color.red(textColor), Color.green(textColor), Color.blue(textColor)) != Color.parseColor("#000000")
                    && VThemeIconUtils.isBlackSystemColor(color)) {
                stateTextColor = color[1];
                buttonHelper.adapterButtonColor(buttonHelper.textView, stateTextColor);
            }
        }
        return stateTextColor;
    }

    /**
     * Reapplies system theming in two steps: VThemeIconUtils.setSystemColorOS4 receives
     * followColor and calls back into the listener below to recolor, then updateFillet recomputes
     * corner radii. setFollowColor and setFollowFillet also run it.
     */
    public void updateColorAndFillet() {
        VLogUtils.d(VTAG, "mFollowColor=" + followColor
                + ",getFollowSystemColor=" + VThemeIconUtils.getFollowSystemColor());
        VThemeIconUtils.getSystemColorMode();
        VThemeIconUtils.getSystemFilletLevel();
        VThemeIconUtils.setSystemColorOS4(context, followColor, new VThemeIconUtils.ISystemColorRom14() {

            @Override
            public void setSystemColorByDayModeRom14(int[] color) {
                VLogUtils.d(VTAG, "setSystemColorByDayModeRom14");
                // State buttons recompute all four state colors from their base values, then take
                // the selected or default pair. The choice follows the current fillColor through
                // getStateDefaultSelected.
                if (animType == ANIM_STATE) {
                    stateSelectedFillColor = adaptDayFillColor(ButtonHelper.this, color, baseStateSelectedFillColor);
                    stateDefaultFillColor = adaptDayFillColor(ButtonHelper.this, color, baseStateDefaultFillColor);
                    stateSelectedTextColor = adaptDayTextColor(ButtonHelper.this, color, baseStateSelectedTextColor, stateSelectedTextColor);
                    stateDefaultTextColor = adaptDayTextColor(ButtonHelper.this, color, baseStateDefaultTextColor, stateDefaultTextColor);
                    if (getStateDefaultSelected()) {
                        fillColor = stateSelectedFillColor;
                        currentTextColor = stateSelectedTextColor;
                    } else {
                        fillColor = stateDefaultFillColor;
                        currentTextColor = stateDefaultTextColor;
                    }
                    applyDefaultSelectedState();
                } else {
                    // Stroke takes palette entry 2, and so does the fill unless its RGB is white.
                    // The configured fill then overrides that: transparent stays transparent, gray
                    // takes entry 12, and a translucent non-blue fill following alpha takes entry
                    // 2 at 10 percent.
                    strokeColor = color[2];
                    if (Color.rgb(Color.red(fillColor), Color.green(fillColor), Color.blue(fillColor)) != Color.parseColor(
                            "#ffffff")) {
                        fillColor = color[2];
                    }
                    if (Color.alpha(defaultFillColor) == 0) {
                        fillColor = defaultFillColor;
                    } else if (defaultFillColor == context.getResources().getColor(R.color.torviria_button_fill_gray_color_rom13_0)) {
                        fillColor = color[12];
                    } else if ((defaultFillColor != context.getResources().getColor(R.color.torviria_button_vivo_blue_rom13_0))
                            && Color.alpha(defaultFillColor) != 255 && followSysColorAlpha) {
                        fillColor = color[2];
                        fillColor = changeOpacity(fillColor, 10);
                    }
                    // Only a custom text color follows the stroke color. White, #333333 and black
                    // text keep their color.
                    if (Color.rgb(Color.red(defaultTextColor), Color.green(defaultTextColor), Color.blue(defaultTextColor)) != Color.parseColor("#ffffff")
                            && Color.rgb(Color.red(defaultTextColor), Color.green(defaultTextColor), Color.blue(defaultTextColor)) != Color.parseColor("#333333")
                            && Color.rgb(Color.red(defaultTextColor), Color.green(defaultTextColor), Color.blue(defaultTextColor)) != Color.parseColor("#000000")) {
                        adapterButtonColor(textView, strokeColor);
                        currentTextColor = strokeColor;
                    }
                }
            }

            @Override
            public void setSystemColorNightModeRom14(int[] color) {
                VLogUtils.d(VTAG, "setSystemColorNightModeRom14");
                // Same structure as the day callback, using the night adapters and passing the
                // just-computed state fills so the text rules can see them.
                if (animType == ANIM_STATE) {
                    stateSelectedFillColor = adaptNightFillColor(ButtonHelper.this, color, baseStateSelectedFillColor);
                    stateDefaultFillColor = adaptNightFillColor(ButtonHelper.this, color, baseStateDefaultFillColor);
                    stateSelectedTextColor = adaptNightTextColor(ButtonHelper.this, color, baseStateSelectedTextColor, stateSelectedTextColor, stateSelectedFillColor);
                    stateDefaultTextColor = adaptNightTextColor(ButtonHelper.this, color, baseStateDefaultTextColor, stateDefaultTextColor, stateDefaultFillColor);
                    if (getStateDefaultSelected()) {
                        fillColor = stateSelectedFillColor;
                        currentTextColor = stateSelectedTextColor;
                    } else {
                        fillColor = stateDefaultFillColor;
                        currentTextColor = stateDefaultTextColor;
                    }
                    applyDefaultSelectedState();
                } else {
                    // Night mode uses palette entry 1 for the stroke and, unless the fill's RGB is
                    // white, for the fill.
                    strokeColor = color[1];
                    if (Color.rgb(Color.red(fillColor), Color.green(fillColor), Color.blue(fillColor)) != Color.parseColor("#ffffff")) {
                        fillColor = color[1];
                    }
                    // Transparent fills are restored, gray fills take entry 12 at 12 percent, and
                    // blue, opaque or non-alpha-following fills keep the value set above.
                    // Remaining translucent fills take entry 1 or entry 2 at 20 percent, depending
                    // on isBlackSystemColor.
                    if (Color.alpha(defaultFillColor) == 0) {
                        fillColor = defaultFillColor;
                    } else if (defaultFillColor == context.getResources().getColor(R.color.torviria_button_fill_gray_color_rom13_0)) {
                        fillColor = color[12];
                        fillColor = changeOpacity(fillColor, 12);
                    } else if ((defaultFillColor == context.getResources().getColor(R.color.torviria_button_vivo_blue_rom13_0)) ||
                            (defaultFillColor == VThemeIconUtils.changeToNightModeColor(context.getResources().getColor(R.color.torviria_button_vivo_blue_rom13_0)) ||
                                    (defaultFillColor == VThemeIconUtils.changeToNightModeColor(Color.parseColor("#579CF8")))) ||
                                    (Color.alpha(defaultFillColor) == 255) || !followSysColorAlpha) {

                    } else {
                        if (VThemeIconUtils.isBlackSystemColor(color)) {
                            fillColor = color[1];
                            fillColor = changeOpacity(fillColor, 20);
                        } else {
                            fillColor = color[2];
                            fillColor = changeOpacity(fillColor, 20);
                        }
                    }

                    // Custom text follows the stroke. White text on a white fill under a black
                    // system color turns black. Everything else goes back to defaultTextColor,
                    // which is stored but not pushed to the text view here.
                    if (Color.rgb(Color.red(defaultTextColor), Color.green(defaultTextColor), Color.blue(defaultTextColor)) != Color.parseColor("#ffffff")
                            && Color.rgb(Color.red(defaultTextColor), Color.green(defaultTextColor), Color.blue(defaultTextColor)) != Color.parseColor("#333333")
                            && Color.rgb(Color.red(defaultTextColor), Color.green(defaultTextColor), Color.blue(defaultTextColor)) != Color.parseColor("#000000")) {
                        currentTextColor = strokeColor;
                        adapterButtonColor(textView, currentTextColor);
                    } else if (Color.rgb(Color.red(defaultTextColor), Color.green(defaultTextColor), Color.blue(defaultTextColor)) == Color.parseColor("#ffffff")
                            && Color.rgb(Color.red(fillColor), Color.green(fillColor), Color.blue(fillColor)) == Color.parseColor("#ffffff")
                            && Color.rgb(Color.red(defaultTextColor), Color.green(defaultTextColor), Color.blue(defaultTextColor)) != Color.parseColor("#000000")
                            && VThemeIconUtils.isBlackSystemColor(color)) {
                        currentTextColor = Color.parseColor("#000000");
                        adapterButtonColor(textView, currentTextColor);
                    } else {
                        currentTextColor = defaultTextColor;
                    }
                }
            }

            @Override
            public void setSystemColorRom13AndLess(float fontScale) {
                VLogUtils.d(VTAG, "setSystemColorRom13AndLess");
                int mColor = VThemeIconUtils.getSystemPrimaryColor();

                VLogUtils.d(VTAG, "updateColorRom13 color=" + Integer.toHexString(mColor));

                // -1 from getSystemPrimaryColor skips all recoloring, but
                // applyDefaultSelectedState below still runs.
                if (mColor != -1) {
                    if (animType == ANIM_STATE) {
                        stateSelectedFillColor = applyRom13FillColor(mColor, baseStateSelectedFillColor, stateSelectedFillColor);
                        stateDefaultFillColor = applyRom13FillColor(mColor, baseStateDefaultFillColor, stateDefaultFillColor);
                        stateSelectedTextColor = applyRom13TextColor(mColor, baseStateSelectedTextColor, stateSelectedTextColor);
                        stateDefaultTextColor = applyRom13TextColor(mColor, baseStateDefaultTextColor, stateDefaultTextColor);
                        if (getStateDefaultSelected()) {
                            fillColor = stateSelectedFillColor;
                            currentTextColor = stateSelectedTextColor;
                        } else {
                            fillColor = stateDefaultFillColor;
                            currentTextColor = stateDefaultTextColor;
                        }
                        applyDefaultSelectedState();
                    } else {
                        strokeColor = mColor;
                        // Transparent and gray fills keep their current fill. Translucent non-blue
                        // fills following alpha take the primary color at 10 percent. Others take
                        // the primary color unless the current fill's RGB is white.
                        if (Color.alpha(defaultFillColor) == 0 || defaultFillColor == context.getResources().getColor(R.color.torviria_button_fill_gray_color_rom13_0)) {
                        } else {
                            if ((defaultFillColor != context.getResources().getColor(R.color.torviria_button_vivo_blue_rom13_0))
                                    && Color.alpha(defaultFillColor) != 255 && followSysColorAlpha) {
                                fillColor = changeOpacity(mColor, 10);
                            } else {
                                fillColor = Color.rgb(Color.red(fillColor), Color.green(fillColor), Color.blue(fillColor)) != Color.parseColor("#ffffff") ?
                                        mColor : fillColor;
                            }
                        }
                        if (Color.rgb(Color.red(defaultTextColor), Color.green(defaultTextColor), Color.blue(defaultTextColor)) != Color.parseColor("#ffffff")
                                && Color.rgb(Color.red(defaultTextColor), Color.green(defaultTextColor), Color.blue(defaultTextColor)) != Color.parseColor("#333333")
                                && Color.rgb(Color.red(defaultTextColor), Color.green(defaultTextColor), Color.blue(defaultTextColor)) != Color.parseColor("#000000")) {
                            if (animType != ANIM_STATE) {
                                adapterButtonColor(textView, strokeColor);
                                currentTextColor = strokeColor;
                            }
                        }
                    }
                }
                applyDefaultSelectedState();
            }

            @Override
            public void setViewDefaultColor() {
                VLogUtils.d(VTAG, "setViewDefaultColor");
                strokeColor = defaultStrokeColor;
                fillColor = defaultFillColor;
                setTextColor(defaultTextColor);
                if (animType == ANIM_STATE) {
                    stateDefaultTextColor = baseStateDefaultTextColor;
                    stateSelectedTextColor = baseStateSelectedTextColor;
                    stateDefaultFillColor = baseStateDefaultFillColor;
                    stateSelectedFillColor = baseStateSelectedFillColor;
                    applyDefaultSelectedState();
                }
            }
        });
        // Runs even when followColor is false, so corner radii are refreshed on every call.
        updateFillet();
    }

    /**
     * Swaps in radius only for corners whose configured value equals fillet exactly in pixels.
     * Custom radii that match none of the known dp steps are never rescaled.
     */
    public final void setRadiusForFillet(int fillet, int radius) {
        if (defaultFillet == fillet) {
            this.fillet = radius;
        }
        if (baseLeftTopRadius == fillet) {
            leftTopRadius = radius;
        }
        if (baseLeftBottomRadius == fillet) {
            leftBottomRadius = radius;
        }
        if (baseRightTopRadius == fillet) {
            rightTopRadius = radius;
        }
        if (baseRightBottomRadius == fillet) {
            rightBottomRadius = radius;
        }
    }

    /**
     * A system fillet level maps each known default radius to a new one. Normal buttons use 30, 23
     * and 12dp, and state buttons use 18 and 8dp. Example: at level 2 a 30dp corner becomes 42dp.
     * Nothing changes unless followFillet is set.
     */
    public void updateFillet() {
        int mFilletLevel = VThemeIconUtils.getSystemFilletLevel();
        VLogUtils.d(VTAG, getButtonTextView().getText() + " mDefaultFillet="
                + defaultFillet
                + ",dp2Px(mContext,30)=" + dp2Px(context,30)
                + ",level=" + mFilletLevel);
        if (followFillet) {
            // Level 0 shrinks the known radii, and levels 2 and 3 enlarge them progressively.
            switch (mFilletLevel) {
                case 0:
                    if (animType == ANIM_STATE) {
                        setRadiusForFillet(dp2Px(context,18), dp2Px(context,6));
                        setRadiusForFillet(dp2Px(context,8), dp2Px(context,4));
                    } else {
                        setRadiusForFillet(dp2Px(context,30), dp2Px(context,10));
                        setRadiusForFillet(dp2Px(context,23), dp2Px(context,7));
                        setRadiusForFillet(dp2Px(context,12), dp2Px(context,4));
                    }
                    break;
                // Level 1 and any unknown level restore the configured radii.
                default:
                    leftTopRadius = baseLeftTopRadius;
                    leftBottomRadius = baseLeftBottomRadius;
                    rightTopRadius = baseRightTopRadius;
                    rightBottomRadius = baseRightBottomRadius;
                    fillet = defaultFillet;
                    break;
                case 2:
                    if (animType == ANIM_STATE) {
                        setRadiusForFillet(dp2Px(context,18), dp2Px(context,25));
                        setRadiusForFillet(dp2Px(context,8), dp2Px(context,11));
                    } else {
                        setRadiusForFillet(dp2Px(context,30), dp2Px(context,42));
                        setRadiusForFillet(dp2Px(context,23), dp2Px(context,32));
                        setRadiusForFillet(dp2Px(context,12), dp2Px(context,17));
                    }
                    break;
                case 3:
                    if (animType == ANIM_STATE) {
                        setRadiusForFillet(dp2Px(context,18), dp2Px(context,35));
                        setRadiusForFillet(dp2Px(context,8), dp2Px(context,16));
                    } else {
                        setRadiusForFillet(dp2Px(context,30), dp2Px(context,59));
                        setRadiusForFillet(dp2Px(context,23), dp2Px(context,45));
                        setRadiusForFillet(dp2Px(context,12), dp2Px(context,24));
                    }
                    break;
            }
            // A GradientDrawable background on the host, or else on the text view, receives the
            // uniform fillet. mutate() keeps other views sharing that drawable's state from
            // changing with it.
            if (buttonView != null && buttonView.getBackground() instanceof GradientDrawable) {
                GradientDrawable backgroundMut = (GradientDrawable) buttonView.getBackground().mutate();
                if (backgroundMut != null) {
                    backgroundMut.setCornerRadius(fillet);
                    buttonView.setBackground(backgroundMut);
                }
            } else if (textView != null && textView.getBackground() instanceof GradientDrawable) {
                GradientDrawable backgroundMut = (GradientDrawable) textView.getBackground().mutate();
                if (backgroundMut != null) {
                    backgroundMut.setCornerRadius(fillet);
                    textView.setBackground(backgroundMut);
                }
            }
        }
        // Invalidates whether or not followFillet is set, so onDrawHelper picks up any color
        // change from updateColorAndFillet.
        buttonView.invalidate();
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    /**
     * Also resets the drawn width, so a stroke width set mid-animation shows at once.
     */
    public void setStrokeWidth(int strokeWidth) {
        if (this.strokeWidth != strokeWidth) {
            this.strokeWidth = strokeWidth;
            displayStrokeWidth = this.strokeWidth;
            buttonView.invalidate();
        }
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getDrawType() {
        return drawType;
    }

    /**
     * The host redraws only when the type actually changes.
     */
    public void setDrawType(@DrawType int drawType) {
        if (this.drawType != drawType) {
            this.drawType = drawType;
            buttonView.invalidate();
        }
    }

    /**
     * 用于设置是否使能点击动画
     *
     * @param enameAnim true 点击有动画；false 点击无动画
     */
    public void setEnableAnim(boolean enameAnim) {
        this.enableAnim = enameAnim;
    }

    public boolean getEnableAnim() {
        return enableAnim;
    }

    /**
     * 用于设置描边颜色
     */
    public void setStrokeColor(int strokeColor) {
        // Writes the default as well, so a later setViewDefaultColor restores this color rather
        // than the XML one.
        if (this.strokeColor != strokeColor) {
            this.strokeColor = strokeColor;
            defaultStrokeColor = strokeColor;
            buttonView.invalidate();
        }
    }

    /**
     * Also the setter driven by the "FillColor" ObjectAnimator in stateButtonClickAnim, so each
     * animation frame rewrites defaultFillColor too.
     */
    public void setFillColor(int fillColor) {
        if (this.fillColor != fillColor) {
            this.fillColor = fillColor;
            defaultFillColor = fillColor;
            buttonView.invalidate();
        }
    }

    /**
     * Changes only the host's alpha. The enabled flag itself is left to the caller.
     */
    public void setEnabled(boolean enabled) {
        buttonView.setAlpha(enabled ? defaultAlpha : disabledAlpha);
    }

    /**
     * 用于设置button按钮圆角半径
     *
     * @param fillet 圆角半径
     */
    public void setFillet(int fillet) {
        if (this.fillet != fillet) {
            this.fillet = fillet;
            defaultFillet = fillet;
            buttonView.invalidate();
        }
    }

    public void needSysColorAlpha(boolean need) {
        followSysColorAlpha = need;
    }

    /**
     * A change reruns the full color and fillet pass.
     */
    public void setFollowColor(boolean followColor) {
        if (this.followColor != followColor) {
            this.followColor = followColor;
            updateColorAndFillet();
        }
    }

    public void setFollowFillet(boolean followFillet) {
        if (this.followFillet != followFillet) {
            this.followFillet = followFillet;
            updateColorAndFillet();
        }
    }

    public void setFontWeight(int weight) {
        VTextWeightUtils.setTextWeightCustom(textView, weight);
    }

    public void setButtonIconMargin(int iconMargin) {
        this.iconMargin = iconMargin;
        updateIconLayoutParams();
    }

    /**
     * null hides the icon. In either case the margins are recomputed, since they depend on which
     * children are visible.
     */
    public void setIcon(Drawable drawable) {
        if (iconView != null) {
            if (drawable == null) {
                iconView.setVisibility(View.GONE);
            } else {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageDrawable(drawable);
            }
            updateIconLayoutParams();
        }
    }

    /**
     * -1 hides the icon without forgetting iconResId. Any other value is remembered so
     * refreshNightModeColor can reload it.
     */
    public void setIcon(int res) {
        if (iconView != null) {
            if (res == -1) {
                iconView.setVisibility(View.GONE);
            } else {
                iconResId = res;
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(res);
            }
            updateIconLayoutParams();
        }
    }

    /**
     * In a LinearLayout host, null hides the text view while an empty string keeps it visible.
     */
    public void setText(CharSequence text) {
        if (buttonView instanceof LinearLayout) {
            textView.setVisibility(text == null ? View.GONE : View.VISIBLE);
        }
        textView.setText(text);
        updateIconLayoutParams();
    }

    /**
     * Works only for a LinearLayout host and assumes both children carry LinearLayout params, as
     * initButtonView creates them. With both children visible, the icon gets iconMargin on the
     * side facing the text. With only the icon visible, its end margin drops to 0 and its start
     * margin is left as is.
     */
    public final void updateIconLayoutParams() {
        if (buttonView instanceof LinearLayout) {
            boolean iconVisible = iconView.getVisibility() == View.VISIBLE;
            boolean textVisible = textView.getVisibility() == View.VISIBLE;
            LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) iconView.getLayoutParams();
            LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
            if (iconVisible && textVisible) {
                if (rightIcon) {
                    iconParams.setMarginStart(iconMargin);
                } else {
                    iconParams.setMarginEnd(iconMargin);
                }
            } else if (iconVisible) {
                iconParams.setMarginEnd(0);
            }

            //Icon大小初始化
            if (iconSize != -1) {
                iconParams.height = iconSize;
                iconParams.width = iconSize;
            }

            iconView.setLayoutParams(iconParams);
        }
    }

    /**
     * Stores the color without pushing it to the text view. onDrawHelper applies it on the next
     * fill or no-background draw.
     */
    public void setBaseTextColor(int textColor) {
        defaultTextColor = textColor;
        currentTextColor = textColor;
    }

    public void setBaseTextColor(ColorStateList colorStateList) {
        defaultTextColorList = colorStateList;
        textColorList = defaultTextColorList;
    }

    public int getDefaultTextColor() {
        return defaultTextColor;
    }

    public ColorStateList getDefaultTextColorList() {
        return defaultTextColorList;
    }

    public int getCurrentTextColor() {
        return currentTextColor;
    }

    /**
     * With a font limit, it temporarily swaps the configuration's fontScale to the limited scale,
     * sets the text size, and then restores the captured scale. Either way it may end by setting
     * the fillet to 100dp.
     */
    public void setTextFont() {
        if (limitFontSize != -1) {
            Configuration configuration = context.getResources().getConfiguration();
            resources = context.getResources();
            systemFontScale = configuration.fontScale;
            float limitFontScale = FontSizeLimitUtils.getLimitFontScale(context, limitFontSize);
            // Undoes the system scale and applies the limited one. Example: 48px at fontScale 1.3
            // with a limited scale of 1.1 gives 48 / 1.3 × 1.1 ≈ 40.6px.
            float textFontSize = textSize / configuration.fontScale * limitFontScale;
            configuration.fontScale = limitFontScale;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textFontSize);
            Configuration systemConfig = context.getResources().getConfiguration();
            systemConfig.fontScale = systemFontScale;
            resources.updateConfiguration(systemConfig, resources.getDisplayMetrics());
        }
        // At a font scale of 1.0, the initial display density is read through reflection on
        // WindowManagerGlobal and compared with the current real density. The method returns early
        // when the display is not zoomed past its initial density, or when the lookup throws.
        if (systemFontScale == 1.0F) {
            int defaultDensityDpi;
            try {
                Class<?> windowManagerGlocalClass = Class.forName("android.view.WindowManagerGlobal");
                Method getWindowManagerService = windowManagerGlocalClass.getMethod("getWindowManagerService");
                getWindowManagerService.setAccessible(true);
                Object iwindowManager = getWindowManagerService.invoke(windowManagerGlocalClass);
                Method getInitialDisplayDensity = iwindowManager.getClass().getMethod("getInitialDisplayDensity", int.class);
                getInitialDisplayDensity.setAccessible(true);
                defaultDensityDpi = (int) getInitialDisplayDensity.invoke(iwindowManager, Display.DEFAULT_DISPLAY);
                WindowManager windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics metrics = new DisplayMetrics();
                windowManager.getDefaultDisplay().getRealMetrics(metrics);
                int currentDensity = metrics.densityDpi;
                VLogUtils.d(VTAG, "currentDensity=" + currentDensity
                        + ",defaultDensityDpi=" + defaultDensityDpi);
                if (currentDensity <= defaultDensityDpi) {
                    return;
                }
            } catch (Exception e) {
                VLogUtils.e(VTAG, "getDefaultDisplayDensity," + e);
                return;
            }
        }
        // Reached when the font scale differs from 1.0 or the display density was raised. A 100dp
        // fillet fully rounds typical button heights.
        setFillet(VPixelUtils.dp2Px(100));
    }

    public boolean getFollowColor() {
        return followColor;
    }

    public float getMaxWidth() {
        return maxWidth;
    }

    public void setDefaultAlpha(float alpha) {
        this.defaultAlpha = alpha;
    }

    /**
     * Sets the alpha that setEnabled(false) applies, and stops onDrawHelper from replacing it.
     */
    public void setEnableColor(float enableAlpha) {
        disabledAlpha = enableAlpha;
        enableColorSet = true;
    }

    /**
     * Takes effect at the next press or state action. Marquee and state colors set up during
     * initButtonAttr are not redone.
     */
    public void setAnimType(@AnimType int animType) {
        this.animType = animType;
    }

    public int getAnimType() {
        return animType;
    }

    public int getLimitFontSize() {
        return limitFontSize;
    }

    /**
     * -1 only stores the value, so a size already limited stays applied.
     */
    public void setLimitFontSize(int limitFontSize) {
        this.limitFontSize = limitFontSize;
        if (limitFontSize != -1) {
            setTextFont();
        }
    }

    /**
     * Reloads resource-backed colors, whose values can differ after a configuration change such as
     * night mode. Colors that still equal the previous main color are re-derived from the theme.
     */
    public void refreshNightModeColor() {
        int textColor;
        // Snapshot of the old main color. The branches below reassign themeMainColor, so
        // comparisons must use this copy.
        int mButtonMainColor = themeMainColor;


        VLogUtils.d(VTAG, getButtonTextView().getText() + "refreshNightModeColor");

        if (defaultTextColorResId != 0) {
            textColor = context.getResources().getColor(defaultTextColorResId);
            defaultTextColor = textColor;
            currentTextColor = textColor;
            if (VLogUtils.sIsDebugOn) {
                VLogUtils.d(VTAG, getButtonTextView().getText()
                        + " mDefaultTextColorResourceId="
                        + Integer.toHexString(defaultTextColor)
                        + "," + "=" + context.getResources()
                        .getResourceName(defaultTextColorResId));
            }
            setTextColor(textColor);
        } else if (mButtonMainColor == currentTextColor) {
            int mainColor = VThemeIconUtils.getThemeColor(context, "torviria.button.main_color",
                    VThemeIconUtils.getThemeMainColor(context));
            themeMainColor = mainColor;
            textColor = VThemeIconUtils.getThemeColor(context,
                    "torviria.button.text_color", dialogButton ? mainColor : context.getResources()
                    .getColor(R.color.torviria_button_fill_gray_text_color_rom13_0));
            defaultTextColor = textColor;
            currentTextColor = textColor;
            if (VLogUtils.sIsDebugOn) {
                VLogUtils.d(VTAG, getButtonTextView().getText()
                        + " mTextColor=" + Integer.toHexString(currentTextColor)
                        + ",mButtonMainColor="
                        + Integer.toHexString(themeMainColor)
                        + ",isDialogButton=" + dialogButton);
            }
            setTextColor(textColor);
        }

        // The stroke follows the same rule: a resource id wins, otherwise a stroke equal to the
        // old main color follows the new one.
        if (strokeColorResId != 0) {
            int color = context.getResources().getColor(strokeColorResId);
            strokeColor = color;
            defaultStrokeColor = color;
            setStrokeColor(color);
        } else if (mButtonMainColor == defaultStrokeColor) {
            int color = VThemeIconUtils.getThemeColor(context,
                    "torviria.button.main_color", VThemeIconUtils.getThemeMainColor(context));
            strokeColor = color;
            defaultStrokeColor = color;
            themeMainColor = color;
            setStrokeColor(color);
        }


        if (iconResId != 0) {
            setIcon(iconResId);
        }


        // The fill is checked last, using the same resource-first then old-main-color rule.
        if (fillColorResId != 0) {
            setFillColor(context.getResources().getColor(fillColorResId));
        } else if (mButtonMainColor == defaultFillColor) {
            mButtonMainColor = VThemeIconUtils.getThemeColor(context,
                    "torviria.button.main_color", VThemeIconUtils.getThemeMainColor(context));
            themeMainColor = mButtonMainColor;
            setFillColor(mButtonMainColor);
        }


        // Reapplies the selected colors for a state button that starts selected, in case the
        // reload overwrote them.
        applyDefaultSelectedState();
    }

    /**
     * 在button的draw方法中调用，绘制按钮的填充或描边
     */
    public void onDrawHelper(Canvas canvas, int viewWidth, int viewHeight, boolean isDown) {
        if (!enableColorSet) {
            disabledAlpha = VThemeIconUtils.isNightMode(context) ? 0.4f : 0.3f;
        }
        // Half the resting stroke width, used to inset the stroke rectangle so the whole line
        // stays inside the view bounds.
        float half = strokeWidth / 2;

        if (drawType == DRAW_FILL) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(0);
            int alphaColor = fillColor;
            // Only a filled Button with white text fades its background through fillAlphaValue.
            // Example: alpha 255 with fillAlphaValue 0.3 gives (int) 76.5 = 76, which is ORed into
            // the top byte over the color's RGB.
            if (buttonView instanceof Button && currentTextColor == Color.parseColor("#ffffff")) {
                float alpha_before = Color.alpha(fillColor);
                int alpha_after = (int) (alpha_before * fillAlphaValue);
                alphaColor = fillColor & 0x00ffffff | alpha_after << 24;
            } else {
                alphaColor = fillColor;
            }
            if (textColorList != null) {
                adapterButtonColor(textView, textColorList);
            } else {
                adapterButtonColor(textView, currentTextColor);
            }
            paint.setColor(alphaColor);
            path.reset();
            // Path.addRoundRect takes x and y radius pairs clockwise from top-left: top-left,
            // top-right, bottom-right, bottom-left.
            float[] radiusArray = new float[]{leftTopRadius, leftTopRadius, rightTopRadius, rightTopRadius,
                    rightBottomRadius, rightBottomRadius, leftBottomRadius, leftBottomRadius};
            path.addRoundRect(new RectF(0, 0, viewWidth, viewHeight), radiusArray, Path.Direction.CW);
            canvas.drawPath(path, paint);
        }

        if (drawType == DRAW_STROKE) {
            // In stroke mode the text always takes the stroke color, ignoring currentTextColor and
            // textColorList.
            int mButtonTextColor = strokeColor;
            VLogUtils.d(VTAG, getButtonTextView().getText() + "," + "color=" + Integer.toHexString(mButtonTextColor));
            adapterButtonColor(textView, mButtonTextColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(displayStrokeWidth);
            paint.setColor(mButtonTextColor);
            path.reset();
            // Example at density 3: corners of 90px are drawn at 87px on a rectangle inset by
            // 4.5px for a 9px stroke.
            float[] radiusArray = new float[]{leftTopRadius - strokeInset, leftTopRadius - strokeInset, rightTopRadius - strokeInset, rightTopRadius - strokeInset,
                    rightBottomRadius - strokeInset, rightBottomRadius - strokeInset, leftBottomRadius - strokeInset, leftBottomRadius - strokeInset};
            path.addRoundRect(new RectF(half, half, viewWidth - half, viewHeight - half),
                    radiusArray, Path.Direction.CW);
            canvas.drawPath(path, paint);
        }
        // Without a background, only the text color is applied.
        if (drawType == DRAW_NONE) {
            if (textColorList != null) {
                adapterButtonColor(textView, textColorList);
            } else {
                adapterButtonColor(textView, currentTextColor);
            }
        }
    }

    public void setButtonAnimationListener(VButtonAnimationListener listener) {
        animationListener = listener;
    }

    /**
     * Animates from the selected colors back to the default ones and restores single-line end
     * truncation, undoing the marquee set up on touch.
     */
    public void stateButtonResetAnim() {
        VLogUtils.d(VTAG, "stateButtonResetAnim");
        stateButtonClickAnim(stateSelectedFillColor, stateDefaultFillColor,
                stateSelectedTextColor, stateDefaultTextColor);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * Animates from the default colors to the selected ones. stateButtonResetAnim goes the other
     * way.
     */
    public void stateButtonClickAnim() {
        VLogUtils.d(VTAG, "stateButtonClickAnim");
        stateButtonClickAnim(stateDefaultFillColor, stateSelectedFillColor,
                stateDefaultTextColor, stateSelectedTextColor);
    }

    /**
     * 状态按钮点击动画
     */
    public void stateButtonClickAnim(int defaultFillColor, int selectFillColor,
                                     int defaultTextColor, int selectTextColor) {
        // Clicks inside the 250 ms window are dropped before any color is touched.
        if (isFastClick()) {
            VLogUtils.d(VTAG, "stateButtonClickAnim isFastClick");
            return;
        }
        // Animates only when the live fill still equals the start color, so a second click toward
        // the same state does nothing unless interceptStateColorComp is set.
        if (defaultFillColor == fillColor || interceptStateColorComp) {
            // ObjectAnimator drives the property through setFillColor by name, and ArgbEvaluator
            // blends per channel instead of interpolating the raw int.
            fillColorAnimator = ObjectAnimator.ofInt(ButtonHelper.this, "FillColor", defaultFillColor, selectFillColor);
            fillColorAnimator.setDuration(200);
            fillColorAnimator.setInterpolator(standardInterpolator);
            fillColorAnimator.setEvaluator(new ArgbEvaluator());
            fillColorAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    fillColor = selectFillColor;
                }
            });
            fillColorAnimator.start();
        }

        if (currentTextColor == defaultTextColor || interceptStateColorComp) {
            // Drives setTextColor(int), which also rewrites defaultTextColor on every frame.
            textColorAnimator = ObjectAnimator.ofInt(this, "TextColor", defaultTextColor, selectTextColor);
            textColorAnimator.setDuration(200);
            textColorAnimator.setInterpolator(standardInterpolator);
            textColorAnimator.setEvaluator(new ArgbEvaluator());
            textColorAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Pins the final text color once the animation ends.
                    currentTextColor = selectTextColor;
                    adapterButtonColor(textView, currentTextColor);
                }
            });
            textColorAnimator.start();
        }
    }

    /**
     * Static helper for any object with an int color setter matching property, blended with
     * ArgbEvaluator over 250 ms.
     */
    public static void commonStateButtonAnim(Object object, String property, int startColor, int endColor) {
        ObjectAnimator animator = ObjectAnimator.ofInt(object, property, startColor, endColor);
        animator.setDuration(250);
        animator.setInterpolator(standardInterpolator);
        animator.setEvaluator(new ArgbEvaluator());
        animator.start();
    }

    /**
     * Only running animators are cancelled, stripped of listeners and cleared, so the next press
     * or click builds fresh ones. Idle animators are kept.
     */
    public void cancelAllAnim() {
        if (animatorUp != null && animatorUp.isRunning()) {
            animatorUp.cancel();
            animatorUp.removeAllUpdateListeners();
            animatorUp.removeAllListeners();
            animatorUp = null;
        }
        if (animatorDown != null && animatorDown.isRunning()) {
            animatorDown.cancel();
            animatorDown.removeAllUpdateListeners();
            animatorDown.removeAllListeners();
            animatorDown = null;
        }
        if (fillColorAnimator != null && fillColorAnimator.isRunning()) {
            fillColorAnimator.cancel();
            fillColorAnimator.removeAllUpdateListeners();
            fillColorAnimator.removeAllListeners();
            fillColorAnimator = null;
        }
        if (textColorAnimator != null && textColorAnimator.isRunning()) {
            textColorAnimator.cancel();
            textColorAnimator.removeAllUpdateListeners();
            textColorAnimator.removeAllListeners();
            textColorAnimator = null;
        }
    }

    /**
     * Builds the press animator once and then, on each call, retargets it from the current values
     * toward the pressed scale, stroke width and 0.3 alpha. State buttons are skipped entirely.
     */
    public void animateDown() {
        if (animType != ANIM_STATE) {
            if (animatorDown == null) {
                animatorDown = new ValueAnimator();
                animatorDown.setDuration(200);
                animatorDown.setInterpolator(standardInterpolator);
                animatorDown.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Scales about the center and moves the drawn stroke width together with
                        // the scale.
                        if ((animType & ANIM_SCALE) != 0) {
                            buttonView.setPivotX(buttonView.getWidth() >> 1);
                            buttonView.setPivotY(buttonView.getHeight() >> 1);
                            buttonView.setScaleX((float) animation.getAnimatedValue("scaleX"));
                            buttonView.setScaleY((float) animation.getAnimatedValue("scaleY"));
                            displayStrokeWidth = (float) animation.getAnimatedValue("strokeWidth");
                        }

                        // A disabled host is never faded, so the alpha set by setEnabled survives
                        // presses.
                        if ((animType & ANIM_ALPHA) != 0 && buttonView.isEnabled()) {
                            if (buttonView instanceof Button && drawType == DRAW_FILL
                                    && currentTextColor == Color.parseColor("#ffffff")) {
                                fillAlphaValue = (float) animation.getAnimatedValue("alpha");
                            } else {
                                buttonView.setAlpha((float) animation.getAnimatedValue("alpha"));
                            }
                        }
                        if (animationListener != null) {
                            animationListener.setAnimationDownListener(animation);
                        }
                        buttonView.invalidate();
                    }
                });
                animatorDown.addListener(new AnimatorListenerAdapter() {
                });
            }
            // Resting values, used when no release animation is in flight.
            float hScale = 1.0f;
            float mScale = 1.0f;
            // 0xFFFFFF fits exactly in a float, so the int cast later gives back the same value.
            float mShadow = 0xFFFFFF;
            float mAlpha = 1f;
            float mStrokeWidth = strokeWidth;
            // A release still running hands over its current values and is cancelled, so a quick
            // re-press continues from where the button is instead of jumping back.
            if (animatorUp != null && animatorUp.isRunning()) {
                hScale = (float) animatorUp.getAnimatedValue("scaleX");
                mScale = (float) animatorUp.getAnimatedValue("scaleY");
                mStrokeWidth = (float) animatorUp.getAnimatedValue("strokeWidth");
                mAlpha = (float) animatorUp.getAnimatedValue("alpha");
                mShadow = (int) animatorUp.getAnimatedValue("shadow");
                animatorUp.cancel();
            }
            // Animated as a color with ArgbEvaluator. The update listener does not apply it, and
            // the value is only carried between the two animators.
            PropertyValuesHolder shadowHolder = PropertyValuesHolder.ofInt("shadow", (int) mShadow, 0xB2B2B2);
            shadowHolder.setEvaluator(new ArgbEvaluator());
            animatorDown.setValues(
                    PropertyValuesHolder.ofFloat("scaleX", hScale, this.pressScaleX),
                    PropertyValuesHolder.ofFloat("scaleY", mScale, this.pressScaleY),
                    PropertyValuesHolder.ofFloat("strokeWidth", mStrokeWidth, this.strokeScaleWidth),
                    PropertyValuesHolder.ofFloat("alpha", mAlpha, 0.3f),
                    shadowHolder
            );
            animatorDown.start();
        }
    }

    /**
     * 按下动画未结束时，从其当前值开始执行抬起动画
     */
    public void animateUp() {
        if (animType != ANIM_STATE) {

            // Pressed-state start values, used when the press animation has already finished.
            float mAlpha = 0.3f;
            float mStrokeWidth = strokeScaleWidth;
            float mShadow = 0xB2B2B2;
            float hScale = pressScaleX;
            float mScale = pressScaleY;

            if (animatorUp == null) {
                animatorUp = new ValueAnimator();
                animatorUp.setDuration(250);
                animatorUp.setInterpolator(upInterpolator);
                animatorUp.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if ((animType & ANIM_SCALE) != 0) {
                            buttonView.setPivotX(buttonView.getWidth() >> 1);
                            buttonView.setPivotY(buttonView.getHeight() >> 1);
                            buttonView.setScaleX((float) animation.getAnimatedValue("scaleX"));
                            buttonView.setScaleY((float) animation.getAnimatedValue("scaleY"));
                            displayStrokeWidth = (float) animation.getAnimatedValue("strokeWidth");
                        }

                        if ((animType & ANIM_ALPHA) != 0 && buttonView.isEnabled()) {
                            if (buttonView instanceof Button && drawType == DRAW_FILL
                                    && currentTextColor == Color.parseColor("#ffffff")) {
                                fillAlphaValue = (float) animation.getAnimatedValue("alpha");
                            } else {
                                buttonView.setAlpha((float) animation.getAnimatedValue("alpha"));
                            }
                        }

                        if (animationListener != null) {
                            animationListener.setAnimationUpListener(animation);
                        }

                        buttonView.invalidate();
                    }
                });

                animatorUp.addListener(new AnimatorListenerAdapter() {
                });

            }

            // Takes over from a still-running press animation so a quick tap reverses smoothly
            // from its midpoint.
            if (animatorDown != null && animatorDown.isRunning()) {
                hScale = (float) animatorDown.getAnimatedValue("scaleX");
                mScale = (float) animatorDown.getAnimatedValue("scaleY");
                mStrokeWidth = (float) animatorDown.getAnimatedValue("strokeWidth");
                mAlpha = (float) animatorDown.getAnimatedValue("alpha");
                mShadow = (int) animatorDown.getAnimatedValue("shadow");
                animatorDown.cancel();
            }

            PropertyValuesHolder shadowHolder = PropertyValuesHolder.ofInt("shadow", (int) mShadow, 0xFFFFFF);
            shadowHolder.setEvaluator(new ArgbEvaluator());
            animatorUp.setValues(
                    PropertyValuesHolder.ofFloat("scaleX", hScale, 1.0f),
                    PropertyValuesHolder.ofFloat("scaleY", mScale, 1.0f),
                    PropertyValuesHolder.ofFloat("strokeWidth", mStrokeWidth, strokeWidth),
                    PropertyValuesHolder.ofFloat("alpha", mAlpha, 1.0f),
                    shadowHolder
            );
            animatorUp.start();
        }
    }

    public int getStateButtonSelectedColor() {
        return stateSelectedFillColor;
    }

    /**
     * Derived from the current fill instead of stateDefaultSelected. During a fill animation it
     * reads true only once the fill equals the selected color.
     */
    public boolean getStateDefaultSelected() {
        return fillColor == stateSelectedFillColor;
    }

    /**
     * Setting false stores the flag but leaves the live colors unchanged.
     */
    public void setStateDefaultSelected(boolean mStateDefaultSelected) {
        stateDefaultSelected = mStateDefaultSelected;
        applyDefaultSelectedState();
    }

    /**
     * A VBaseButton text view gets its two-argument setTextColor with false, and any other
     * TextView gets the standard setter.
     */
    public void adapterButtonColor(TextView textView, int color) {
        if (textView instanceof VBaseButton) {
            ((VBaseButton) textView).setTextColor(color, false);
        } else {
            textView.setTextColor(color);
        }
    }

    public void adapterButtonColor(TextView textView, ColorStateList color) {
        if (textView instanceof VBaseButton) {
            ((VBaseButton) textView).setTextColor(color, false);
        } else {
            textView.setTextColor(color);
        }
    }

    /**
     * Updates both the default and the current text color before pushing it.
     */
    public void setTextColor(int mButtonTextColor) {
        defaultTextColor = mButtonTextColor;
        currentTextColor = mButtonTextColor;
        adapterButtonColor(textView, mButtonTextColor);
    }

    public void setTextColor(ColorStateList colorStateList) {
        defaultTextColorList = colorStateList;
        textColorList = defaultTextColorList;
        adapterButtonColor(textView, defaultTextColorList);
    }

    public void setTextMaxWidth(int maxWdith) {
        if (textView != null) {
            textView.setMaxWidth(maxWdith);
        }
    }

    public void setTextMaxHeight(int maxHeight) {
        if (textView != null) {
            textView.setMaxHeight(maxHeight);
        }
    }

    /**
     * 0 for any argument keeps the existing state color, so fully transparent black cannot be set
     * here. The chosen values become the new base colors, and the button shows the default pair.
     */
    public void setStateButtonColor(int defaultFillColor, int selectFillColor, int defaultTextColor, int selectTextColor) {
        stateDefaultFillColor = defaultFillColor != 0 ? defaultFillColor : stateDefaultFillColor;
        baseStateDefaultFillColor = stateDefaultFillColor;
        stateSelectedFillColor = selectFillColor != 0 ? selectFillColor : stateSelectedFillColor;
        baseStateSelectedFillColor = stateSelectedFillColor;
        stateDefaultTextColor = defaultTextColor != 0 ? defaultTextColor : stateDefaultTextColor;
        baseStateDefaultTextColor = stateDefaultTextColor;
        stateSelectedTextColor = selectTextColor != 0 ? selectTextColor : stateSelectedTextColor;
        baseStateSelectedTextColor = stateSelectedTextColor;
        setFillColor(stateDefaultFillColor);
        setTextColor(baseStateDefaultTextColor);
    }

    public void setMinWidth(int minWidth) {
        if (null != buttonView) {
            buttonView.setMinimumWidth(minWidth);
        }
    }

    /**
     * Also used by initButtonAttr to cap the minimum height at 40dp on older versions.
     */
    public void setMinHeight(int minHeight) {
        if (null != buttonView) {
            buttonView.setMinimumHeight(minHeight);
        }
    }

    /**
     * Stored as-is. true disables fast-click throttling.
     */
    public void interceptFastClick(boolean isInterceptFastClick) {
        interceptFastClick = isInterceptFastClick;
    }

    public void setIsInterceptStateColorComp(boolean isIntercept) {
        interceptStateColorComp = isIntercept;
    }

    /**
     * 判断是否快速点击
     *
     * @return true:点击太快，拦截事件；false：正常操作
     */
    public boolean isFastClick() {
        if (interceptFastClick) {
            return false;
        }
        long currentTime = System.currentTimeMillis();
        if (Math.abs(currentTime - lastClickTime) > clickIntervalMillis) {
            lastClickTime = currentTime;
            return false;
        } else {
            return true;
        }
    }

    /**
     * Called on every frame of the press or release animation with its animator, after the view
     * properties are updated and before the host is invalidated.
     */
    public interface VButtonAnimationListener {
        void setAnimationDownListener(ValueAnimator animation);
        void setAnimationUpListener(ValueAnimator animation);
    }
}
