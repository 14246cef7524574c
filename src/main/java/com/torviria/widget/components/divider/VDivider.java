/*
 * Draws a divider as a View whose thickness, orientation and background come from styled
 * attributes and can be changed through setters. The constructor reads those attributes, looks up
 * a global-theme drawable id, then calls updateBackground. updateBackground picks the background
 * by a fixed order: global drawable, explicit color, non-default styled color, then system palette
 * colors. Visibility and configuration changes run it again.
 */
package com.torviria.widget.components.divider;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.widget.components.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class VDivider extends View {
    public int orientation;
    public boolean followSystemColor = true;
    /**
     * Color set through setDividerColor; 0 means none was set, so updateBackground falls through
     * to the styled or system color.
     */
    public int dividerColor;
    public int dividerHeight;
    public final Context context;
    /**
     * Resolved from the global theme in the constructor; 0 when nothing is found, and any nonzero
     * id makes updateBackground use that drawable ahead of every color.
     */
    public int globalDrawableId = 0;
    public int styledColor;
    public int uiMode;

    @Retention(RetentionPolicy.SOURCE)
    public @interface Orientation {
    }

    public VDivider(Context context) {
        this(context, null);
    }

    public VDivider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VDivider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        VLogUtils.d("vcomponents_4.1.0.5", "new instance");
        VReflectionUtils.setNightMode(this, 0);
        uiMode = getResources().getConfiguration().uiMode;
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VDivider, 0, R.style.VDivider_Default);
        styledColor = typedArray.getColor(R.styleable.VDivider_dividerColor, context.getResources().getColor(R.color.torviria_divider_default_rom13_0));
        dividerHeight = typedArray.getDimensionPixelOffset(R.styleable.VDivider_dividerHeight,
                context.getResources().getDimensionPixelOffset(R.dimen.torviria_divider_default_height_rom13_0));
        orientation = typedArray.getInt(R.styleable.VDivider_android_orientation, 0);
        typedArray.recycle();
        boolean isGlobalTheme = VGlobalThemeUtils.isApplyGlobalTheme(context);
        globalDrawableId = VGlobalThemeUtils.getGlobalIdentifier(context, 0, isGlobalTheme, "vigour_linear_view_divider_light", "drawable", "vivo");
        updateBackground();
    }

    /**
     * Orientation and dividerHeight both feed onMeasure, so a real change requests layout; an
     * equal value does nothing.
     */
    public void setOrientation(@Orientation int orientation) {
        if (this.orientation != orientation) {
            this.orientation = orientation;
            requestLayout();
        }
    }

    public void setDividerHeight(int dividerHeight) {
        if (this.dividerHeight != dividerHeight) {
            this.dividerHeight = dividerHeight;
            requestLayout();
        }
    }

    /**
     * Applies the color at once. updateBackground checks dividerColor before the styled and system
     * colors, so later refreshes keep it unless a global drawable id is set. A value of 0 counts
     * as unset.
     */
    public void setDividerColor(int dividerColor) {
        if (this.dividerColor != dividerColor) {
            this.dividerColor = dividerColor;
            setBackgroundColor(dividerColor);
        }
    }

    public void setFollowColor(boolean newFollowColor) {
        followSystemColor = newFollowColor;
        updateBackground();
    }

    public final void updateBackground() {
        if (globalDrawableId != 0) {
            setBackground(VResUtils.getDrawable(getContext(), globalDrawableId));
            return;
        }
        if (dividerColor != 0) {
            setBackgroundColor(dividerColor);
            return;
        }
        // A styled color equal to the library default counts as not customized and is left to the
        // system palette. For example, a theme that sets dividerColor to another color gets that
        // color here, while one that keeps the default goes on to setSystemColorOS4.
        if (styledColor != context.getResources().getColor(R.color.torviria_divider_default_rom13_0)) {
            setBackgroundColor(styledColor);
            return;
        }
        // followSystemColor is passed through. The callbacks apply the styled color on the ROM 13
        // and lower or default paths, or a fixed index of the given colors array in night or day
        // mode.
        VThemeIconUtils.setSystemColorOS4(getContext(), followSystemColor, new VThemeIconUtils.ISystemColorRom14() {
            @Override
            public void setSystemColorRom13AndLess(float androidVersion) {
                setViewDefaultColor();
            }

            @Override
            public void setSystemColorNightModeRom14(int[] colors) {
                setBackgroundColor(colors[6]);
            }

            @Override
            public void setSystemColorByDayModeRom14(int[] colors) {
                setBackgroundColor(colors[12]);
            }

            @Override
            public void setViewDefaultColor() {
                setBackgroundColor(styledColor);
            }
        });
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measureSize = 0;
        // Orientation 0 keeps the spec's width and uses dividerHeight as height: a 1080 px width
        // spec with dividerHeight 2 measures 1080 x 2. Any other value swaps them and takes the
        // size from the height spec.
        if (orientation == 0) {
            measureSize = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(measureSize, dividerHeight);
        } else {
            measureSize = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(dividerHeight, measureSize);
        }
    }

    @Override
    public final void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            updateBackground();
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (uiMode != newConfig.uiMode) {
            uiMode = newConfig.uiMode;
            // Re-reads dividerColor with no attributes and no default style, so styledColor
            // follows the theme for the new uiMode. updateBackground runs afterwards whether or
            // not uiMode changed.
            TypedArray typedArray = context.obtainStyledAttributes(null, R.styleable.VDivider, 0, 0);
            styledColor = typedArray.getColor(R.styleable.VDivider_dividerColor, context.getResources().getColor(R.color.torviria_divider_default_rom13_0));
            typedArray.recycle();
        }
        updateBackground();
    }
}
