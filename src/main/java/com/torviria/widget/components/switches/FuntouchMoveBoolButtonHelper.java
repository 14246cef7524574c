/*
 * Adapts a platform BbkMoveBoolButton to BaseHelper. initView builds the button only when its
 * style resource resolves; until then most methods do nothing or return false because they check
 * the button for null. Checked state, enabling and listeners use direct calls, while colors,
 * loading, animation removal and follow-system-color go through VReflectionUtils.invokeMethod by
 * method name. The callback-type, wait, not-wait and accessibility-announcement methods have empty
 * bodies.
 */
package com.torviria.widget.components.switches;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.BbkMoveBoolButton;

import com.torviria.core.utils.VReflectionUtils;

public class FuntouchMoveBoolButtonHelper implements BaseHelper {
    /**
     * Null until initView finds the style; getView returns it as is.
     */
    public BbkMoveBoolButton button;

    @Override
    public void initView(Context context) {
        // getIdentifier returns 0 when the named style is absent, and then no button is built.
        int style = context.getResources().getIdentifier("vivo:style/Vigour.MoveBoolButton.Light",
                "null", context.getPackageName());
        if (style != 0) {
            button = new BbkMoveBoolButton(context, null, 0, style);
        }
    }

    @Override
    public View getView() {
        return button;
    }

    @Override
    public void setChecked(boolean checked) {
        if (button != null) {
            button.setChecked(checked);
        }
    }

    @Override
    public void setCheckedCallBack(boolean callback) {

    }

    /**
     * Same call as setChecked; this adapter makes no difference between the two.
     */
    @Override
    public void setCheckedDirectly(boolean checked) {
        if (button != null) {
            button.setChecked(checked);
        }
    }

    @Override
    public boolean isChecked() {
        return button.isChecked();
    }

    @Override
    public void setCallbackType(int type) {

    }

    @Override
    public void toggle() {
        if (button != null) {
            button.toggle();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (button != null) {
            button.setEnabled(enabled);
        }
    }

    @Override
    public boolean isEnabled() {
        return button.isEnabled();
    }

    @Override
    public void setColorFromSystem() {
        if (button != null) {
            VReflectionUtils.invokeMethod(button, "setColorFromSystem", null, null);
        }
    }

    /**
     * Wraps the listener in a BbkMoveBoolButton listener that forwards the button and the new
     * state. The null check runs at event time, so a null listener yields a wrapper that ignores
     * changes.
     */
    @Override
    public void setOnCheckedChangedListener(OnCheckedChangedListener listener) {
        if (button != null) {
            button.setOnBBKCheckedChangeListener(new BbkMoveBoolButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(BbkMoveBoolButton buttonView, boolean isChecked) {
                    if (listener != null)
                        listener.onCheckChanged(buttonView, isChecked);
                }
            });
        }
    }

    /**
     * Accepts Object; a value that is not a BbkMoveBoolButton.OnCheckedChangeListener is ignored,
     * as is any call made before initView builds the button.
     */
    @Override
    public void setOnBBKCheckedChangeListener(Object checkedChangeListener) {
        if (button != null) {
            if (checkedChangeListener instanceof BbkMoveBoolButton.OnCheckedChangeListener) {
                button.setOnBBKCheckedChangeListener((BbkMoveBoolButton.OnCheckedChangeListener) checkedChangeListener);
            }
        }
    }

    @Override
    public void setOnWaitListener(Object WaitListener) {

    }

    @Override
    public void removeAnimation() {
        if (button != null) {
            VReflectionUtils.invokeMethod(button, "removeAnimation", null, null);
        }
    }

    @Override
    public void setNotWait(boolean notWait) {

    }

    @Override
    public boolean isLoading() {
        // The reflective result is unboxed as a boolean; without a button this returns false.
        return button != null ? (boolean) VReflectionUtils.invokeMethod(button, "isLoading", null, null) : false;
    }

    /**
     * Always false; only the one-argument overload reaches the button.
     */
    @Override
    public boolean setLoadingType(int normalLoadType, int mustChangeLoadType) {
        return false;
    }

    @Override
    public void setLoadingStatu(boolean loadingStatu) {
        if (button != null) {
            VReflectionUtils.invokeMethod(button, "setLoadingStatu", new Class[]{boolean.class}, new Object[]{loadingStatu});
        }
    }

    @Override
    public boolean setLoadingType(int loadingType) {
        return button != null ? (boolean) VReflectionUtils.invokeMethod(button, "setLoadingType", new Class[]{int.class}, new Object[]{loadingType}) : false;
    }

    @Override
    public boolean startLoading() {
        return button != null ? (boolean) VReflectionUtils.invokeMethod(button, "startLoading", null, null) : false;
    }

    @Override
    public boolean endLoading() {
        return button != null ? (boolean) VReflectionUtils.invokeMethod(button, "endLoading", null, null) : false;
    }

    /**
     * The six lists are passed by position, in the same order, to the button's setSwitchColors.
     */
    @Override
    public void setSwitchColors(ColorStateList onTmpTintList, ColorStateList offTmpTintList, ColorStateList onLoadingTmpTintList, ColorStateList offLoadingTmpTintList, ColorStateList onPressTmpTintList, ColorStateList offPressTmpTintList) {
        if (button != null) {
            VReflectionUtils.invokeMethod(button, "setSwitchColors", new Class[]{ColorStateList.class, ColorStateList.class, ColorStateList.class, ColorStateList.class, ColorStateList.class, ColorStateList.class}, new Object[]{onTmpTintList, offTmpTintList, onLoadingTmpTintList, offLoadingTmpTintList, onPressTmpTintList, offPressTmpTintList});
        }
    }

    /**
     * Routes through setOnBBKCheckedChangeListener, the same button setter that
     * setOnCheckedChangedListener uses, and forwards the button and new state to the compatible
     * listener.
     */
    @Override
    public void setComptCheckedChangedListener(VLoadingMoveBoolButton.ComptCheckedChangedListener listener) {
        setOnBBKCheckedChangeListener(new BbkMoveBoolButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(BbkMoveBoolButton buttonView, boolean isChecked) {
                if (listener != null)
                    listener.onCheckedChanged(buttonView, isChecked);
            }
        });
    }

    /**
     * Passes the flag to the button's enableFollowSystemColor by reflection; nothing happens
     * before initView builds the button.
     */
    @Override
    public void enableFollowSystemColor(boolean enable) {
        if (button != null) {
            VReflectionUtils.invokeMethod(button, "enableFollowSystemColor", new Class[]{boolean.class}, new Object[]{enable});
        }
    }

    @Override
    public void setAnnounceStatusForAccessibility(boolean enable) {

    }
}
