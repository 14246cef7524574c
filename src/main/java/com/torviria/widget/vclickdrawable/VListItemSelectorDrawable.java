/*
 * Paints a flat color highlight over the drawable's bounds while the host is enabled and pressed,
 * hovered, selected or activated, and fades it in and out. onStateChange works out whether the
 * highlight should be active; on activation enterSelector starts a VSelectorOpacity that fades
 * from 0 to pressAlpha, and on deactivation that component moves into the components array and
 * fades out. draw drops exited components, resolves the state color into one shared paint, and
 * lets each component apply its own alpha before filling the bounds. The color comes from the
 * theme callbacks in updateIndicatorColor or from the XML click_color attribute, and each setColor
 * also recomputes pressAlpha. Hiding the drawable or jumpToCurrentState ends every running fade.
 */
package com.torviria.widget.vclickdrawable;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;

import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VThemeIconUtils;

import java.io.IOException;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VListItemSelectorDrawable extends LayerDrawable {
    /**
     * Read once when the class loads; it gates the state and color logging in onStateChange and
     * setColor.
     */
    public static final boolean debugOn = VLogUtils.sIsDebugOn;
    /**
     * Created lazily by getSelectorPaint and reused on every draw, so a color filter set on it
     * stays in place.
     */
    public Paint paint;
    /**
     * Alpha channel of the color's pressed-state entry. It is the target of the enter fade and the
     * start of the exit fade.
     */
    public int pressAlpha = 0;
    /**
     * When false, selected and activated states no longer light the highlight; only pressed or
     * hovered do.
     */
    public boolean needSelectorStateBg = true;
    /**
     * Last computed active state; enter and exit run only when a new state set changes it.
     */
    public boolean selectorActive = false;
    public ColorStateList color = ColorStateList.valueOf(DEFAULT_COLOR);
    /**
     * Components that are fading out. The array is allocated with 10 slots on first exit, and only
     * the first componentCount entries are non-null.
     */
    public VSelectorComponent[] components;
    /**
     * Component shown for the current active state, or null while inactive.
     */
    public VSelectorOpacity opacityComponent;
    public int componentCount = 0;

    /**
     * Fallback returned by getColorForState when the color list has no entry for the state set.
     */
    public static final int DEFAULT_COLOR = 0xfff2f2f2;
    /** Color used when neither a system nor a global theme color applies. */
    public final ColorStateList defaultColor;
    /**
     * Starts from the global setting and is passed to setSystemColorOS4 on every
     * updateIndicatorColor call.
     */
    public boolean followSystemColor= VThemeIconUtils.getFollowSystemColor();

    public VListItemSelectorDrawable(Context context) {
        this(context, VResUtils.getColor(context, R.color.torviria_vclickdrawable_background_rom13_5));
    }

    /**
     * Wraps the single color in a ColorStateList and uses an empty ColorDrawable as the only
     * layer.
     */
    public VListItemSelectorDrawable(Context context, int color) {
        this(context,ColorStateList.valueOf(color),new ColorDrawable());
    }
    public VListItemSelectorDrawable(Context context, ColorStateList color,
                                      Drawable mask) {
        super(new Drawable[] { mask });
        if (color == null) {
            throw new IllegalArgumentException(
                    "VivoListViewSelectorDrawable requires a non-null color");
        }

        // Kept so the theme callbacks can fall back to the caller's color.
        this.defaultColor = color;

        // color and pressAlpha change only when one of the callbacks calls setColor; until then
        // color is DEFAULT_COLOR and pressAlpha is 0.
        updateIndicatorColor(context);
        VLogUtils.d("vclickdrawable_4.1.0.1", "vclickdrawable_4.1.0.1");
    }

    /**
     * Does nothing while ten exiting components are pending. Otherwise it reuses the active
     * component, redraws through setup, and restarts its fade from 0.
     */
    public final void enterSelector() {
        if (componentCount >= 10) {
            return;
        }

        if (opacityComponent == null) {
            opacityComponent = new VSelectorOpacity(this, false);
        }
        opacityComponent.setup();
        opacityComponent.enter();
    }

    @Override
    public void draw(Canvas canvas) {
        final VSelectorComponent[] components = this.components;
        final int count = componentCount;
        // Example: with three components where only index 1 has finished, indices 0 and 2 move to
        // 0 and 1, remaining becomes 2, and slot 2 is cleared below.
        int remaining = 0;
        // Keep only the components whose exit animation is still running.
        for (int i = 0; i < count; i++) {
            if (!components[i].hasFinishedExit()) {
                components[remaining] = components[i];
                remaining++;
            }
        }
        // Clearing the tail releases finished components so they are not held by the array.
        for (int i = remaining; i < count; i++) {
            components[i] = null;
        }
        componentCount = remaining;

        if (opacityComponent == null && remaining <= 0) {
            return;
        }

        // The state color is resolved once per frame; each component then overwrites the paint's
        // alpha with its own animated value.
        final Paint selectorPaint = getSelectorPaint();
        if (remaining > 0) {
            final VSelectorComponent[] active = this.components;
            for (int i = 0; i < remaining; i++) {
                active[i].draw(canvas, selectorPaint);
            }
        }
        // The active component is drawn last, on top of any fading ones.
        final VSelectorOpacity opacity = opacityComponent;
        if (opacity != null) {
            opacity.draw(canvas, selectorPaint);
        }
    }

    /**
     * Returns the current color of this selector.
     */
    public ColorStateList getColor() {
        return color;
    }

    @Override
    public boolean setDrawableByLayerId(int id, Drawable drawable) {
        return super.setDrawableByLayerId(id, drawable);
    }

    /**
     * Ends each exiting component's animators, then empties the used slots. When the array has
     * never been allocated, count is 0 and the loop does not run.
     */
    public final void clearComponents() {
        final int count = componentCount;
        final VSelectorComponent[] components = this.components;
        for (int i = 0; i < count; i++) {
            components[i].end();
        }
        if (components != null) {
            Arrays.fill(components, 0, count, null);
        }
        componentCount = 0;
        super.invalidateSelf();
    }

    /**
     * Components call this on each animated alpha step and on refresh.
     */
    public final void redraw() {
        super.invalidateSelf();
    }

    @Override
    public boolean isStateful() {
        // Always true, so the host delivers state changes to onStateChange.
        return true;
    }

    @Override
    public void inflate(Resources r, XmlPullParser parser, AttributeSet attrs,
                        Resources.Theme theme) throws IOException, XmlPullParserException {

        // Attributes are read through the theme when one is supplied, so themed references in
        // click_color resolve.
        final TypedArray a;
        if (theme == null) {
            a = r.obtainAttributes(attrs, R.styleable.ColorDrawable);
        } else {
            a = theme.obtainStyledAttributes(
                    attrs, R.styleable.ColorDrawable, 0, 0);
        }
        // Set before super.inflate builds the layers, so the stacked padding mode applies to them.
        setPaddingMode(LayerDrawable.PADDING_MODE_STACK);

        super.inflate(r, parser, attrs, theme);

        final ColorStateList colors = a
                .getColorStateList(R.styleable.ColorDrawable_click_color);
        // An XML click_color replaces the current color and recomputes pressAlpha; without it the
        // color stays as it was.
        if (colors != null) {
            setColor(colors);
        }

        a.recycle();
    }

    @Override
    public int getOpacity() {
        // Translucent because the highlight is painted with partial alpha.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void getOutline(Outline outline) {
        outline.setRect(getBounds());
        // getAlpha is LayerDrawable's value, since setAlpha here ignores its argument.
        outline.setAlpha(getAlpha() / 255.0f);
    }

    public int getPressAlpha(){
        return pressAlpha;
    }

    public Paint getSelectorPaint() {
        if (null == paint) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
        }

        // Re-reading the state on every call keeps the paint color in step with the latest
        // onStateChange.
        final int[] currentState = getState();
        final int stateColor = color.getColorForState(currentState, DEFAULT_COLOR);

        final Paint paint = this.paint;
        paint.setColor(stateColor);

        return paint;
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        // Hiding ends the active fade and every exiting one. Showing again restarts the highlight
        // if the state is still active; jumpToCurrentState then ends that fresh 60 ms fade, so the
        // alpha snaps straight to pressAlpha.
        final boolean changed = super.setVisible(visible, restart);
        if (!visible) {
            if (opacityComponent != null) {
                opacityComponent.end();
                opacityComponent = null;
            }

            clearComponents();
        } else if (changed) {
            if (selectorActive) {
                enterSelector();
            }

            jumpToCurrentState();
        }
        return changed;
    }

    @Override
    public void jumpToCurrentState() {
        // Ending the active component's animator jumps its alpha to the animation's end value,
        // while exiting components are ended and removed.
        super.jumpToCurrentState();
        if (opacityComponent != null) {
            opacityComponent.end();
        }
        clearComponents();
    }

    @Override
    public void setAlpha(int i) {
        // Not supported, alpha is held on the color.
    }

    @Override
    public final void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        // Components draw using the owner's bounds, so each one is refreshed, which triggers a
        // redraw.
        if (opacityComponent != null) {
            opacityComponent.onBoundsChange();
        }

        final int count = componentCount;
        if (count > 0) {
            final VSelectorComponent[] components = this.components;
            for (int i = 0; i < count; i++) {
                components[i].onBoundsChange();
            }
        }

        invalidateSelf();
    }

    @Override
    public final boolean onStateChange(int[] stateSet) {
        boolean enabled = false;
        boolean pressed = false;
        boolean focused = false;
        boolean hovered = false;
        boolean activated = false;
        boolean seclected=false;
        // state_active is treated the same as state_selected.
        for (int state : stateSet) {
            if (state == android.R.attr.state_enabled) {
                enabled = true;
            } else if (state == android.R.attr.state_focused) {
                focused = true;
            } else if (state == android.R.attr.state_pressed) {
                pressed = true;
            } else if (state == android.R.attr.state_hovered) {
                hovered = true;
            } else if (state == android.R.attr.state_selected || state == android.R.attr.state_active) {
                seclected = true;
            } else if (state == android.R.attr.state_activated) {
                activated = true;
            }
        }

        if(debugOn){
            StringBuilder infoBuilder = new StringBuilder();
            infoBuilder.append("enabled:" + enabled);
            infoBuilder.append(" focused:" + focused);
            infoBuilder.append(" pressed:" + pressed);
            infoBuilder.append(" hovered:" + hovered);
            infoBuilder.append(" selected:" + seclected);
            infoBuilder.append(" activated:" + activated);
            int colorForState  = color.getColorForState(getState(), DEFAULT_COLOR);
            String hexString = Integer.toHexString(colorForState);
            infoBuilder.append(" color:" + hexString);
            VLogUtils.d("vclickdrawable_4.1.0.1", infoBuilder.toString());
        }


        // Example: enabled and selected with needSelectorStateBg false gives false, so no
        // highlight. Enabled and pressed gives true whatever the flag is.
        boolean active = (enabled && pressed)
                || (enabled && hovered)
                || (enabled && seclected && needSelectorStateBg)
                || (enabled && activated && needSelectorStateBg);

        if (selectorActive != active) {
            selectorActive = active;
            if (active) {
                enterSelector();
            } else {
                // On deactivation the current component keeps fading out from the components array
                // and is then dropped. A later press creates a new component, so a fade-in can
                // overlap an older fade-out.
                if (opacityComponent != null) {
                    if (components == null) {
                        components = new VSelectorComponent[10];
                    }

                    components[componentCount++] = opacityComponent;
                    opacityComponent.exit();
                    opacityComponent = null;
                }
            }
        }

        // Returns LayerDrawable's result for its layers.
        return super.onStateChange(stateSet);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // The filter stays on the shared paint, because later getSelectorPaint calls change only
        // its color.
        getSelectorPaint().setColorFilter(colorFilter);
        invalidateSelf();
    }

    public void setColor(ColorStateList color) {
        if (color == null) {
            throw new IllegalArgumentException("color cannot be null");
        }

        this.color = color;
        // pressAlpha comes from the pressed entry, falling back to the default color. Example:
        // ColorStateList.valueOf(0x33000000) yields pressAlpha 0x33, which is 51, so the highlight
        // fades to alpha 51. A fade already running keeps its old target.
        int pressColor = color.getColorForState(new int[]{android.R.attr.state_pressed}, color.getDefaultColor());
        pressAlpha = Color.alpha(pressColor);
        if(debugOn) {
            StringBuilder builder = new StringBuilder();
            builder.append("pressColor:");
            builder.append(Integer.toHexString(pressColor));
            builder.append("  mPressAlpha:");
            builder.append(pressAlpha);
            builder.append(" this:");
            builder.append(this);
            VLogUtils.d("vclickdrawable_4.1.0.1", builder.toString());
        }
        invalidateSelf();
    }

    public void setNeedSelectorStateBg(boolean needSelectorStateBg) {
        this.needSelectorStateBg = needSelectorStateBg;
    }

    public void updateIndicatorColor(Context context) {
        // Each callback ends in setColor. The day and night callbacks take entries 12 and 6 of
        // systemColors, the Rom13-and-less callback uses defaultColor, and the default callback
        // uses a global-theme color resource when a global theme applies and defaultColor
        // otherwise.
        VThemeIconUtils.setSystemColorOS4(context, followSystemColor, new VThemeIconUtils.ISystemColorRom14() {

            @Override
            public void setSystemColorByDayModeRom14(int[] systemColors) {
                ColorStateList highItem = ColorStateList.valueOf(systemColors[12]);
                setColor(highItem);
            }

            @Override
            public void setSystemColorNightModeRom14(int[] systemColors) {
                ColorStateList highItem = ColorStateList.valueOf(systemColors[6]);
                setColor(highItem);
            }

            @Override
            public void setSystemColorRom13AndLess(float systemColor) {
                setColor(defaultColor);
            }

            @Override
            public void setViewDefaultColor() {
                boolean isGlobal=VGlobalThemeUtils.isApplyGlobalTheme(context);
                if (isGlobal) {
                    int globalIdentifier= VGlobalThemeUtils.getGlobalIdentifier(context, R.color.torviria_vclickdrawable_background_rom13_5, true, "vigour_color_list_selector_background");
                    ColorStateList res=VResUtils.getColorStateList(context,globalIdentifier);
                    setColor(res);
                }
                else {
                    setColor(defaultColor);
                }
            }
        });
    }

    public void setFollowSystemColor(Context context, boolean followSystemColor) {
        // The callbacks run again only when the flag actually changes.
        if (this.followSystemColor != followSystemColor) {
            this.followSystemColor = followSystemColor;
            updateIndicatorColor(context);
        }
    }

    @Override
    public void setPaddingMode(int mode) {
        super.setPaddingMode(mode);
    }

    @Override
    public void invalidateSelf() {
        super.invalidateSelf();
    }
}
