/*
 * Holds a checkbox view built once in the constructor through the overridable createView. The base
 * builds a plain CheckBox, while createCheckBox always returns the VCustomCheckBox subclass.
 */
package com.torviria.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

public class CustomCheckBox {

    public Context mContext;
    public View mView;

    public CustomCheckBox(Context context) {
        mContext = context;
        // createView runs from the constructor, so an override sees only fields set before this
        // line, such as mContext.
        mView = createView(mContext);
    }

    public static CustomCheckBox createCheckBox(Context context) {
        return new VCustomCheckBox(context);
    }

    public View createView(Context context){
        return new CheckBox(context);
    }

    public View getView() {
        return mView;
    }
}
