/*
 * Stand-in for the device maker's ROM switch widget android.widget.BbkMoveBoolButton, absent from
 * the platform here: a platform Switch that toggles and calls its BBK listener on every change.
 */
package android.widget;

import android.content.Context;
import android.util.AttributeSet;

public class BbkMoveBoolButton extends Switch {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(BbkMoveBoolButton button, boolean isChecked);
    }

    private OnCheckedChangeListener mBbkListener;

    public BbkMoveBoolButton(Context context) {
        this(context, null);
    }

    public BbkMoveBoolButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.switchStyle, 0);
    }

    public BbkMoveBoolButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        super.setOnCheckedChangeListener((button, isChecked) -> {
            if (mBbkListener != null) {
                mBbkListener.onCheckedChanged(this, isChecked);
            }
        });
    }

    public void setOnBBKCheckedChangeListener(OnCheckedChangeListener listener) {
        mBbkListener = listener;
    }
}
