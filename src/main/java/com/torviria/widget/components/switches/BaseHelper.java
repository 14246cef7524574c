/*
 * Declares one set of switch operations (checked state, enabling, listeners, loading and colors)
 * with two implementations behind it, and a static factory that picks one by ROM version and
 * device.
 */
package com.torviria.widget.components.switches;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;

import com.torviria.core.utils.VDeviceUtils;
import com.torviria.core.utils.VLogUtils;

public interface BaseHelper {

    /**
     * The isUseFuntouchView flag counts only when the device check in VDeviceUtils passes. Version
     * 12.0 with the flag true on such a device gives FuntouchMoveBoolButtonHelper. Version 13.0, a
     * false flag or another device gives MoveBoolButtonHelper.
     */
    static BaseHelper createBaseHelper(Context context, float androidVersion, final boolean isUseFuntouchView) {
        VLogUtils.d("vcomponents_4.1.0.5 romVersion=" + androidVersion + " isCompatible=" + isUseFuntouchView + " isVivoPhone=" + VDeviceUtils.isVivoPhone());
        final boolean isUseFt = VDeviceUtils.isVivoPhone() ? isUseFuntouchView : false;
        if (androidVersion < 13.0f && isUseFt) {
            return new FuntouchMoveBoolButtonHelper();
        }
        return new MoveBoolButtonHelper();
    }

    /**
     * In FuntouchMoveBoolButtonHelper the view exists only after this call, so it must come before
     * getView.
     */
    void initView(Context context);

    View getView();

    void setChecked(boolean checked);

    void setCheckedCallBack(boolean callback);

    void setCheckedDirectly(boolean checked);

    boolean isChecked();

    void setCallbackType(int type);

    void toggle();

    void setEnabled(boolean enabled);

    boolean isEnabled();

    void setColorFromSystem();

    void setOnCheckedChangedListener(OnCheckedChangedListener listener);

    void setOnBBKCheckedChangeListener(Object checkedChangeListener);

    void setOnWaitListener(Object WaitListener);

    void removeAnimation();

    void setNotWait(boolean notWait);

    boolean isLoading();

    /**
     * Two overloads; FuntouchMoveBoolButtonHelper returns false from this two-argument one without
     * doing anything.
     */
    boolean setLoadingType(int normalLoadType, int mustChangeLoadType);

    void setLoadingStatu(boolean loadingStatu);

    boolean setLoadingType(int loadingType);

    boolean startLoading();

    boolean endLoading();

    void setSwitchColors(ColorStateList onTmpTintList, ColorStateList offTmpTintList,
                         ColorStateList onLoadingTmpTintList, ColorStateList offLoadingTmpTintList,
                         ColorStateList backgroundTintList, ColorStateList trackTintList);

    void setComptCheckedChangedListener(VLoadingMoveBoolButton.ComptCheckedChangedListener listener);

    void enableFollowSystemColor(boolean enable);

    void setAnnounceStatusForAccessibility(boolean enable);
}
