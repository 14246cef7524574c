/*
 * Static helpers for the list popup: view lookup and ViewStub inflation that accept a null root,
 * and resource lookups for item width, text color, padding, item count and height limit. Most
 * sizing helpers pick a tabletpad resource when the ResponsiveState device type is 2. Otherwise
 * they use the regular resource, including when the state is null.
 */
package com.torviria.widget.popup;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;

import com.torviria.core.utils.VResUtils;
import com.torviria.widget.responsive.ResponsiveState;

public class VListPopupWindowUtils {
    /**
     * Returns null for a null root instead of throwing; the generic findViewById casts the result
     * to T without a check.
     */
    public static <T extends View> T findViewById(View view, @IdRes int id) {
        if (view == null) {
            return null;
        }
        return view.findViewById(id);
    }

    /**
     * Inflates the stub with the given layout, or with the stub's own layout when VResUtils
     * reports layoutResId as unavailable. Returns null when the root is null, the stub id is
     * unavailable or no view has that id.
     */
    public static View inflateVS(View view, @IdRes int stubId, @LayoutRes int layoutResId) {
        View inflatedView = null;
        if (view != null && VResUtils.isAvailableResId(stubId)) {
            // The cast throws ClassCastException if the id belongs to a view that is not a
            // ViewStub.
            ViewStub stub = (ViewStub) findViewById(view, stubId);
            if (stub != null) {
                if (VResUtils.isAvailableResId(layoutResId)) {
                    stub.setLayoutResource(layoutResId);
                }
                inflatedView = stub.inflate();
            }
        }
        return inflatedView;
    }

    public static int romMergeItemMaxWidth(Context context, ResponsiveState state) {
        // Returns the same max-width dimension in pixels whatever the state.
        return VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vlistpopupwindow_item_maxWidth_rom13_5);
    }

    public static int romMergeItemMinWidth(Context context, ResponsiveState state) {
        // Device type 2 selects the tabletpad minimum width; a null state falls back to the
        // regular one.
        if (state != null && state.mDeviceType == 2) {
            return VResUtils.getDimensionPixelSize(context,
                    R.dimen.torviria_vlistpopupwindow_tabletpad_item_minWidth_rom13_5);
        }
        return VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vlistpopupwindow_item_minWidth_rom13_5);
    }

    public static int romMergeItemTextColorResId(ResponsiveState state) {
        // Returns a color resource ID, not a resolved color, so the caller must resolve it.
        return state != null && state.mDeviceType == 2
                ? R.color.torviria_padtablet_vlistpopupwindow_item_normal_text_color_light_rom13_0
                : R.color.torviria_vlistpopupwindow_item_normal_text_color_light_rom13_0;
    }

    /**
     * Caps the total height only when the shown item count equals the configured maximum.
     */
    public static int romMergeItemsTotlalHeight(Context context, float maxShowCount, int totalHeight, ResponsiveState state) {
        // For example, if the configured count is 5 and maxShowCount is 5, a 900 px list with a
        // 700 px limit becomes 700; with maxShowCount 4 it stays 900.
        int dimensionPixelSize;
        if (state != null && state.mDeviceType == 2) {
            // Exact float comparison, so the count passed in must come from the same resource, as
            // romMergeMaxShowCount does, for the cap to apply.
            if (maxShowCount != VResUtils.getDimensionNoMetrics(context,
                    R.dimen.torviria_vlistpopupwindow_tabletpad_maxshowitemcount_rom13_5)) {
                return totalHeight;
            }
            dimensionPixelSize = VResUtils.getDimensionPixelSize(context,
                    R.dimen.torviria_vlistpopupwindow_tabletpad_maxheight_rom13_5);
        } else {
            if (maxShowCount != VResUtils.getDimensionNoMetrics(context,
                    R.dimen.torviria_vlistpopupwindow_maxshowitemcount_rom13_5)) {
                return totalHeight;
            }
            dimensionPixelSize = VResUtils.getDimensionPixelSize(context,
                    R.dimen.torviria_vlistpopupwindow_maxheight_rom13_5);
        }
        // Only ever lowers the height to the limit and never raises it.
        return Math.min(dimensionPixelSize, totalHeight);
    }

    /**
     * Reads the count from a dimension resource through getDimensionNoMetrics, the same read
     * romMergeItemsTotlalHeight compares against.
     */
    public static float romMergeMaxShowCount(Context context, ResponsiveState state) {
        if (state != null && state.mDeviceType == 2) {
            return VResUtils.getDimensionNoMetrics(context,
                    R.dimen.torviria_vlistpopupwindow_tabletpad_maxshowitemcount_rom13_5);
        }
        return VResUtils.getDimensionNoMetrics(context, R.dimen.torviria_vlistpopupwindow_maxshowitemcount_rom13_5);
    }

    public static int romMergeTopBottomMarginDimenResId(ResponsiveState state) {
        // Returns a dimen resource ID that the caller resolves to pixels.
        return state != null && state.mDeviceType == 2
                ? R.dimen.torviria_vlistpopupwindow_tabletpad_item_padding_top_bottom_rom13_5
                : R.dimen.torviria_vlistpopupwindow_item_padding_top_bottom_rom13_5;
    }
}
