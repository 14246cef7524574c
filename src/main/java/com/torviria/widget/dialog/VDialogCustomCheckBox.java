/*
 * A CheckBox built in code that carries a fixed type number given by its creator and can take its
 * text colour from a resource.
 */
package com.torviria.widget.dialog;

import android.content.Context;
import android.widget.CheckBox;

/**
 * 对话框内容区的复选框
 */
public class VDialogCustomCheckBox extends CheckBox {
    public final int checkBoxType;

    public VDialogCustomCheckBox(Context context, int checkBoxType) {
        super(context);
        this.checkBoxType = checkBoxType;
    }

    public void setTextColorResId(int colorResId) {
        // The resource is read as a state list, so the text colour can follow the box's states.
        setTextColor(getContext().getColorStateList(colorResId));
    }
}
