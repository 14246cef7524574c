/*
 * Routes the system theme colour callbacks into the layout's indicator colour. Depending on which
 * path the utility chooses, it applies the system primary colour, an entry of the supplied colour
 * array, or the layout's recorded indicatorColor.
 */
package com.torviria.widget.tabs;

import com.torviria.core.utils.VThemeIconUtils;

class SystemColorCallback implements VThemeIconUtils.ISystemColorRom14 {

    public final VTabLayout layout;

    public SystemColorCallback(VTabLayout layout) {
        this.layout = layout;
    }

    @Override
    public void setSystemColorRom13AndLess(float currentRomVersion) {
        int systemPrimaryColor = VThemeIconUtils.getSystemPrimaryColor();
        // A result of -1 leaves the indicator unchanged.
        if (systemPrimaryColor != -1) {
            layout.applyIndicatorColor(systemPrimaryColor);//滑动条颜色
        }
    }

    @Override
    public void setSystemColorNightModeRom14(int[] systemColorRom14) {
        // Night mode takes element 1 of the array, and day mode takes element 2.
        layout.applyIndicatorColor(systemColorRom14[1]);
    }

    @Override
    public void setSystemColorByDayModeRom14(int[] systemColorRom14) {
        layout.applyIndicatorColor(systemColorRom14[2]);
    }

    @Override
    public void setViewDefaultColor() {
        // Restores the colour recorded from the style or from setIndicatorColor.
        layout.applyIndicatorColor(layout.indicatorColor);
    }
}
