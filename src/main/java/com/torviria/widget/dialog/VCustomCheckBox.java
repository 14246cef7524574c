/*
 * Supplies a VDialogCustomCheckBox in place of the base CheckBox; CustomCheckBox's factory always
 * creates this subclass.
 */
package com.torviria.widget.dialog;

import android.content.Context;
import android.view.View;

public class VCustomCheckBox extends CustomCheckBox {

    public VCustomCheckBox(Context context) {
        super(context);
    }

    @Override
    public final View createView(Context context) {
        // The base constructor has already set mContext to the context argument.
        return new VDialogCustomCheckBox(mContext, 6);
    }
}
