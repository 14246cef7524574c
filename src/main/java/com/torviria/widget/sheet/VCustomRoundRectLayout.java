/*
 * LinearLayout that works out a corner radius in pixels from dimension resources and keeps it in
 * cornerRadius, which getSystemRadius returns. The radius is computed in the constructor and again
 * on each configuration change. The constructor also sets a 150 dp minimum height and a bottom
 * padding of 35 pixels.
 */
package com.torviria.widget.sheet;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VThemeIconUtils;

public class VCustomRoundRectLayout extends LinearLayout {
    public int cornerRadius;
    public boolean followSystemRadius = true;

    public VCustomRoundRectLayout(Context context) {
        this(context, null);
    }

    /**
     * Starts from the level-1 dimension and reads the system fillet level only when
     * followSystemRadius is set and the merged ROM version is at least 14.0. Level 0 picks leve0,
     * 2 picks leve2, 3 picks leve3, and any other value falls back to leve1. For example, level 3
     * on version 14.0 yields the leve3 offset, while version 13.5 keeps leve1 whatever the level.
     */
    public final void updateCornerRadius() {
        int dimensionPixelOffset = getResources().getDimensionPixelOffset(R.dimen.torviria_sheet_corner_radius_leve1_rom13_5);
        if (this.followSystemRadius && VRomVersionUtils.getMergedRomVersion(getContext()) >= 14.0f) {
            int systemFilletLevel = VThemeIconUtils.getSystemFilletLevel();
            if (systemFilletLevel != 0) {
                if (systemFilletLevel == 2) {
                    dimensionPixelOffset = getResources().getDimensionPixelOffset(R.dimen.torviria_sheet_corner_radius_leve2_rom13_5);
                } else {
                    dimensionPixelOffset = systemFilletLevel != 3 ? getResources().getDimensionPixelOffset(R.dimen.torviria_sheet_corner_radius_leve1_rom13_5) : getResources().getDimensionPixelOffset(R.dimen.torviria_sheet_corner_radius_leve3_rom13_5);
                }
            } else {
                dimensionPixelOffset = getResources().getDimensionPixelOffset(R.dimen.torviria_sheet_corner_radius_leve0_rom13_5);
            }
        }
        if (this.cornerRadius != dimensionPixelOffset) {
            this.cornerRadius = dimensionPixelOffset;
        }
    }

    public int getSystemRadius() {
        return this.cornerRadius;
    }

    @Override // android.view.View
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        updateCornerRadius();
    }

    public VCustomRoundRectLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public VCustomRoundRectLayout(Context context, AttributeSet attributeSet, int i) {
        this(context, attributeSet, i, 0);
    }

    public VCustomRoundRectLayout(Context context, AttributeSet attributeSet, int i, int i2) {
        super(context, attributeSet, i, i2);
        int dp2Px = VResUtils.dp2Px(150);
        updateCornerRadius();
        setMinimumHeight(dp2Px);
        setPadding(0, 0, 0, 35);
    }

    /**
     * Only stores the flag; the radius follows it at the next updateCornerRadius call, such as on
     * a configuration change.
     */
    public void setFollowSystemRadius(boolean z) {
        this.followSystemRadius = z;
    }
}
