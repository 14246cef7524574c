/*
 * Adapts a VMoveBoolButton to the BaseHelper interface. initView creates the button, getView hands
 * it to the caller, and the remaining methods forward to it. Most forwarders do nothing, or return
 * false, while the button is null, so calls made before initView are dropped; isChecked and
 * isEnabled read the button directly and need initView first. Listener setters take Object or
 * helper-level listener types and wrap or cast them into the button's own listener interfaces.
 */
package com.torviria.widget.components.switches;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;

public class MoveBoolButtonHelper implements BaseHelper{
    /**
     * Null until initView runs, so getView returns null before then.
     */
    public VMoveBoolButton button;

    @Override
    public void initView(Context context) {
        button = new VMoveBoolButton(context);
    }

    @Override
    public View getView() {
        return button;
    }

    @Override
    public void setOnWaitListener(Object onWaitListener) {
        // Taking Object spares callers the button's listener type. A null, or any value that is
        // not a VMoveBoolButton.OnWaitListener, is silently ignored.
        if (button != null && onWaitListener instanceof VMoveBoolButton.OnWaitListener) {
            button.setOnWaitListener((VMoveBoolButton.OnWaitListener) onWaitListener);
        }
    }

    @Override
    public void setOnBBKCheckedChangeListener(Object obj) {
        // Same type filter as setOnWaitListener: anything but a
        // VMoveBoolButton.OnCheckedChangeListener is dropped.
        if (button != null && obj instanceof VMoveBoolButton.OnCheckedChangeListener) {
            button.setOnBBKCheckedChangeListener((VMoveBoolButton.OnCheckedChangeListener) obj);
        }
    }

    @Override
    public void setCallbackType(int callback) {
        if (button != null){
            button.setCallbackType(callback);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (button != null){
            button.setEnabled(enabled);
        }
    }

    @Override
    public void setChecked(boolean tag) {
        if (button != null){
            button.setChecked(tag);
        }
    }

    @Override
    public boolean isChecked() {
        // Unlike the setters there is no null guard, so calling this before initView throws
        // NullPointerException.
        return button.isChecked();
    }

    @Override
    public void setComptCheckedChangedListener(VLoadingMoveBoolButton.ComptCheckedChangedListener l) {
        // Goes through this class's own setOnBBKCheckedChangeListener, so the anonymous wrapper
        // passes its type check and is dropped when the button is null. l is checked at callback
        // time, so passing null installs a wrapper that does nothing.
        setOnBBKCheckedChangeListener(new VMoveBoolButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(VMoveBoolButton buttonView, boolean isChecked) {
                if (l != null) l.onCheckedChanged(buttonView, isChecked);
            }
        });
    }

    @Override
    public void enableFollowSystemColor(boolean enable) {
        if (button != null) {
            button.enableFollowSystemColor(enable);
        }
    }

    @Override
    public void setAnnounceStatusForAccessibility(boolean canPlay) {
        if (button != null) {
            button.setAnnounceStatusForAccessibility(canPlay);
        }
    }

    @Override
    public void setOnCheckedChangedListener(OnCheckedChangedListener onCheckedChangedListener) {
        if (button != null) {
            // Registers through the same button setter as setOnBBKCheckedChangeListener. The
            // button's onCheckedChanged is passed on as onCheckChanged and skipped when the
            // listener is null.
            button.setOnBBKCheckedChangeListener(new VMoveBoolButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(VMoveBoolButton buttonView, boolean isChecked) {
                    if(onCheckedChangedListener != null){
                        onCheckedChangedListener.onCheckChanged(buttonView, isChecked);
                    }
                }
            });
        }
    }

    @Override
    public void toggle() {
        if (button != null) {
            button.toggle();
        }
    }

    @Override
    public void setColorFromSystem() {
        if (button != null) {
            button.setColorFromSystem();
        }
    }

    @Override
    public boolean isEnabled() {
        // Like isChecked, this needs initView to have run.
        return button.isEnabled();
    }

    @Override
    public void setSwitchColors(ColorStateList switchTintList, ColorStateList switchProgressTintList, ColorStateList checkedOutLineTint,
            ColorStateList unCheckedOutLineTint, ColorStateList checkedBgTint, ColorStateList unCheckedBgTint) {
        if (button != null) {
            button.setSwitchColors(switchTintList,switchProgressTintList,checkedOutLineTint,unCheckedOutLineTint,checkedBgTint,unCheckedBgTint);
        }
    }

    @Override
    public void setNotWait(boolean mNotWait) {
        if (button != null) {
            button.setNotWait(mNotWait);
        }
    }

    @Override
    public boolean startLoading() {
        // The boolean-returning loading methods fall back to false when initView has not run.
        if (button != null) {
            return button.startLoading();
        }
        return false;
    }

    @Override
    public boolean setLoadingType(int type) {
        if (button != null) {
            return button.setLoadingType(type);
        }
        return false;
    }

    @Override
    public boolean setLoadingType(int type, int subType) {
        if (button != null) {
            return button.setLoadingType(type, subType);
        }
        return false;
    }

    @Override
    public boolean endLoading() {
        if (button != null) {
            return button.endLoading();
        }
        return false;
    }

    @Override
    public boolean isLoading() {
        if (button != null) {
            return button.isLoading();
        }
        return false;
    }

    @Override
    public void removeAnimation() {
        if (button != null) {
            button.removeAnimation();
        }
    }

    @Override
    public void setLoadingStatu(boolean loadingStatu) {
        if (button != null) {
            button.setLoadingStatu(loadingStatu);
        }
    }

    @Override
    public void setCheckedDirectly(boolean checked) {
        if (button != null) {
            button.setCheckedDirectly(checked);
        }
    }
    @Override
    public void setCheckedCallBack(boolean checked) {
        if (button != null) {
            button.setCheckedCallBack(checked);
        }
    }
}
