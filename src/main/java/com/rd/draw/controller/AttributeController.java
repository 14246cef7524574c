/*
 * Reads the PageIndicatorView XML attributes from a TypedArray and copies them into the shared
 * Indicator, filling in defaults and clamping out-of-range values. init does this in one pass:
 * count and positions, colors, animation settings, RTL and idle fading, then geometry. Stroke is
 * decided after the animation type is set, because it reads that type back from the indicator. The
 * TypedArray is recycled only at the end.
 */
package com.rd.draw.controller;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rd.animation.type.AnimationType;
import com.rd.draw.data.Indicator;
import com.rd.draw.data.Orientation;
import com.rd.draw.data.RtlMode;
import com.rd.pageindicatorview.R;
import com.rd.utils.DensityUtils;

public class AttributeController {

    /**
     * The model that init writes into; it is the instance handed to the constructor.
     */
    public Indicator indicator;

    public AttributeController(@NonNull Indicator indicator) {
        this.indicator = indicator;
    }

    public void init(@NonNull Context context, @Nullable AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PageIndicatorView, 0, 0);

        int vpId = typedArray.getResourceId(R.styleable.PageIndicatorView_piv_viewPager, -1);
        boolean autoVisibility = typedArray.getBoolean(R.styleable.PageIndicatorView_piv_autoVisibility, true);
        boolean dynamicCount = typedArray.getBoolean(R.styleable.PageIndicatorView_piv_dynamicCount, false);
        int count = typedArray.getInt(R.styleable.PageIndicatorView_piv_count, -1);
        // A missing count and an explicit -1 both become 3.
        if (count == -1) {
            count = 3;
        }
        int selectedPosition = typedArray.getInt(R.styleable.PageIndicatorView_piv_select, 0);
        // Clamps the selection to the range 0 to count-1: count 5 with select 7 gives 4. When
        // count is 0 or below, only the lower bound applies.
        if(selectedPosition < 0) {
            selectedPosition = 0;
        } else if (count > 0 && selectedPosition > count - 1) {
            selectedPosition = count - 1;
        }

        indicator.setViewPagerId(vpId);
        indicator.setAutoVisibility(autoVisibility);
        indicator.setDynamicCount(dynamicCount);
        indicator.setCount(count);
        // Selected, selecting and last-selected positions all start at the same value.
        indicator.setSelectedPosition(selectedPosition);
        indicator.setSelectingPosition(selectedPosition);
        indicator.setLastSelectedPosition(selectedPosition);

        int unselectedColor = typedArray.getColor(R.styleable.PageIndicatorView_piv_unselectedColor, Color.parseColor("#33ffffff"));
        int selectedColor = typedArray.getColor(R.styleable.PageIndicatorView_piv_selectedColor, Color.parseColor("#ffffff"));
        indicator.setUnselectedColor(unselectedColor);
        indicator.setSelectedColor(selectedColor);

        boolean interactiveAnimation = typedArray.getBoolean(R.styleable.PageIndicatorView_piv_interactiveAnimation, false);
        long animationDuration = typedArray.getInt(R.styleable.PageIndicatorView_piv_animationDuration, 350);
        // The default is 350 ms, and a negative duration becomes 0.
        if(animationDuration < 0) {
            animationDuration = 0;
        }
        AnimationType animationType = AnimationType.NONE;
        int animTypeId = typedArray.getInt(R.styleable.PageIndicatorView_piv_animationType, 0);
        // Attribute ids 0 to 9 map to animation types; any other id leaves NONE.
        switch (animTypeId) {
            case 0: animationType = AnimationType.NONE; break;
            case 1: animationType = AnimationType.COLOR; break;
            case 2: animationType = AnimationType.SCALE; break;
            case 3: animationType = AnimationType.WORM; break;
            case 4: animationType = AnimationType.SLIDE; break;
            case 5: animationType = AnimationType.FILL; break;
            case 6: animationType = AnimationType.THIN_WORM; break;
            case 7: animationType = AnimationType.DROP; break;
            case 8: animationType = AnimationType.SWAP; break;
            case 9: animationType = AnimationType.SCALE_DOWN; break;
        }

        RtlMode rtlMode = RtlMode.Off;
        int rtlModeInt = typedArray.getInt(R.styleable.PageIndicatorView_piv_rtl_mode, 1);
        // The default of 1 maps to Off. A value of 0 means On, and 2 or any unknown value means
        // Auto.
        switch (rtlModeInt) {
            case 0: rtlMode = RtlMode.On; break;
            case 1: rtlMode = RtlMode.Off; break;
            case 2:
            default: rtlMode = RtlMode.Auto; break;
        }

        boolean fadeOnIdle = typedArray.getBoolean(R.styleable.PageIndicatorView_piv_fadeOnIdle, false);
        long idleDuration = typedArray.getInt(R.styleable.PageIndicatorView_piv_idleDuration, 3000);
        indicator.setAnimationDuration(animationDuration);
        indicator.setInteractiveAnimation(interactiveAnimation);
        indicator.setAnimationType(animationType);
        indicator.setRtlMode(rtlMode);
        indicator.setFadeOnIdle(fadeOnIdle);
        indicator.setIdleDuration(idleDuration);

        Orientation orientation = Orientation.HORIZONTAL;
        // Any nonzero orientation value means vertical.
        if (typedArray.getInt(R.styleable.PageIndicatorView_piv_orientation, 0) != 0) {
            orientation = Orientation.VERTICAL;
        }

        // getDimension returns pixels as a float, which the cast truncates. The default is 6 dp
        // converted to pixels, and negative values become 0.
        int radius = (int) typedArray.getDimension(R.styleable.PageIndicatorView_piv_radius, DensityUtils.dpToPx(6));
        if ( radius < 0) {
            radius = 0;
        }

        int padding = (int) typedArray.getDimension(R.styleable.PageIndicatorView_piv_padding, DensityUtils.dpToPx(8));
        if ( padding < 0) {
            padding = 0;
        }

        float scaleFactor = typedArray.getFloat(R.styleable.PageIndicatorView_piv_scaleFactor, 0.7f);
        // Clamped to the range 0.3 to 1, so 0.1 becomes 0.3 and 1.5 becomes 1.
        if(scaleFactor < 0.3f) {
            scaleFactor = 0.3f;
        } else if(scaleFactor > 1) {
            scaleFactor = 1;
        }

        int stroke = (int) typedArray.getDimension(R.styleable.PageIndicatorView_piv_strokeWidth, DensityUtils.dpToPx(1));
        // Stroke may not exceed the radius and is kept only for FILL; every other type gets 0. The
        // FILL check reads the type set on the indicator above, so it must stay after
        // setAnimationType.
        if (stroke > radius) {
            stroke = radius;
        }
        if (indicator.getAnimationType() != AnimationType.FILL) {
            stroke = 0;
        }

        indicator.setRadius(radius);
        indicator.setOrientation(orientation);
        indicator.setPadding(padding);
        indicator.setScaleFactor(scaleFactor);
        indicator.setStroke(stroke);
        // Recycled last; the array must not be read after this call.
        typedArray.recycle();
    }
}
