package com.vivo.accessibility.reslib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * The sliding on/off switch of the settings rows. A tap toggles it; every change of the checked
 * state, by tap or by setChecked, reaches the listener.
 */
public class BbkMoveBoolButton extends Switch {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(BbkMoveBoolButton button, boolean isChecked);
    }

    public BbkMoveBoolButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(final OnCheckedChangeListener listener) {
        setOnCheckedChangeListener(listener == null ? null
                : (android.widget.CompoundButton.OnCheckedChangeListener) (button, isChecked) ->
                        listener.onCheckedChanged(BbkMoveBoolButton.this, isChecked));
    }
}
