/*
 * Wraps one of two dialog builder implementations behind a single chained API, choosing between
 * them once, in the constructor, from a version value read through the given Context. Every setter
 * forwards its arguments to the held builder and returns this wrapper, so calls chain the same way
 * whichever builder was chosen, and the view getters return whatever the held builder gives back.
 * Overloads taking a string resource id resolve it to text through getContext() and then call the
 * CharSequence overload. create() asks the held builder for the Dialog and passes it through the
 * updateCustomStyle hook, and show() runs create() before displaying the result.
 */
package com.torviria.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.torviria.core.utils.VRomVersionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * AlertDialog#Builder的包装类
 */
public class VigourDialogBuilder {
    /**
     * Assigned by the two-argument constructor to a newly built VDialogBuilder or
     * FrameworkDialogBuilder, so it is non-null once construction finishes. It is public and not
     * final, so outside code can replace it, and every later forwarded call then goes to the
     * replacement.
     */
    public BaseDialogBuilder dialogBuilder = null;

    public VigourDialogBuilder(Context context) {
        // Delegates with a theme resource id of 0, so the same version check runs and the chosen
        // builder receives 0 as its theme argument.
        this(context, 0);
    }

    public VigourDialogBuilder(Context context, int themeResId) {
        // The version is read once here and the choice holds for this wrapper's lifetime: a value
        // of 13.0 or above selects VDialogBuilder, so 13.0 or 14.5 take the first branch while
        // 12.9 takes FrameworkDialogBuilder.
        if (VRomVersionUtils.getMergedRomVersion(context) >= 13.0f) {
            dialogBuilder = new VDialogBuilder(context, themeResId);
        } else {
            dialogBuilder = new FrameworkDialogBuilder(context, themeResId);
        }
    }

    public Dialog create() {
        Dialog dialog = dialogBuilder.create();

        // The hook runs on the dialog before it is returned, so a subclass override sees it before
        // any caller gets it and before show() displays it.
        updateCustomStyle(dialog);
        return dialog;
    }

    /**
     * Called only from create(), with the dialog just built by the held builder; the default body
     * leaves that dialog unchanged.
     */
    public void updateCustomStyle(Dialog dialog) {
        //  子类重写，实现清除、修改部分样式
    }

    /**
     * Returns the held builder's Context; every resource-id overload in this class resolves its
     * text through it.
     */
    public Context getContext() {
        return dialogBuilder.getContext();
    }

    /**
     * These getters only forward, so whether a view is available, and whether it exists before
     * create(), depends entirely on the held builder.
     */
    public TextView getCustomMessageTextView() {
        return dialogBuilder.getCustomMessageTextView();
    }

    public TextView getDescriptionMessageTextView() {
        return dialogBuilder.getDescriptionMessageTextView();
    }

    public VDialogContentMessageTextView getFirstMessageTextView() {
        return dialogBuilder.getFirstMessageTextView();
    }

    public ImageView getIconMessageImageView() {
        return dialogBuilder.getIconMessageImageView();
    }

    public TextView getIconMessageTextView() {
        return dialogBuilder.getIconMessageTextView();
    }

    /**
     * 下载百分比文本控件
     */
    public TextView getProgressPercentTextView() {
        return dialogBuilder.getProgressPercentTextView();
    }

    /**
     * 下载进度文本控件
     */
    public TextView getProgressTextView() {
        return dialogBuilder.getProgressTextView();
    }

    public VDialogContentMessageTextView getSecondMessageTextView() {
        return dialogBuilder.getSecondMessageTextView();
    }

    public TextView getTransportTextView() {
        return dialogBuilder.getTransportTextView();
    }

    public View getVigourCheckBox() {
        return dialogBuilder.getVigourCheckBox();
    }

    public View getVigourProgressBar() {
        return dialogBuilder.getVigourProgressBar();
    }

    public View getVigourView() {
        return dialogBuilder.getVigourView();
    }

    public VigourDialogBuilder setAdapter(final ListAdapter adapter, final DialogInterface.OnClickListener listener) {
        // The held builder's own return value is ignored and this wrapper is returned instead, so
        // chained calls stay on VigourDialogBuilder and later setters keep going through the same
        // forwarding path.
        dialogBuilder.setAdapter(adapter, listener);
        return this;
    }

    public VigourDialogBuilder setCancelable(boolean cancelable) {
        dialogBuilder.setCancelable(cancelable);
        return this;
    }

    public VigourDialogBuilder setCursor(final Cursor cursor, final DialogInterface.OnClickListener listener,
                                         final String labelColumn) {
        // The cursor, listener and label column name pass through unchanged; reading rows from the
        // cursor is left to the held builder.
        dialogBuilder.setCursor(cursor, listener, labelColumn);
        return this;
    }

    public VigourDialogBuilder setCustomTitle(View customTitleView) {
        dialogBuilder.setCustomTitle(customTitleView);
        return this;
    }

    public VigourDialogBuilder setIcon(int iconId) {
        dialogBuilder.setIcon(iconId);
        return this;
    }

    public VigourDialogBuilder setIcon(Drawable icon) {
        dialogBuilder.setIcon(icon);
        return this;
    }

    public VigourDialogBuilder setIconAttribute(int attrId) {
        dialogBuilder.setIconAttribute(attrId);
        return this;
    }

    public VigourDialogBuilder setItems(final int itemsId, final DialogInterface.OnClickListener listener) {
        // The int overloads of setIcon, setItems, setMessage, the button setters, setSubTitle and
        // setTitle pass the resource id itself to the held builder, unlike the setVigour overloads
        // below, which resolve the text here first.
        dialogBuilder.setItems(itemsId, listener);
        return this;
    }

    public VigourDialogBuilder setItems(CharSequence[] items, final DialogInterface.OnClickListener listener) {
        dialogBuilder.setItems(items, listener);
        return this;
    }

    public VigourDialogBuilder setMessage(int messageId) {
        dialogBuilder.setMessage(messageId);
        return this;
    }

    public VigourDialogBuilder setMessage(CharSequence message) {
        dialogBuilder.setMessage(message);
        return this;
    }

    public VigourDialogBuilder setMultiChoiceItems(final int itemsId, final boolean[] checkedItems, final DialogInterface.OnMultiChoiceClickListener listener) {
        dialogBuilder.setMultiChoiceItems(itemsId, checkedItems, listener);
        return this;
    }

    public VigourDialogBuilder setMultiChoiceItems(CharSequence[] items, final boolean[] checkedItems, final DialogInterface.OnMultiChoiceClickListener listener) {
        dialogBuilder.setMultiChoiceItems(items, checkedItems, listener);
        return this;
    }

    public VigourDialogBuilder setNegativeButton(int textId, final DialogInterface.OnClickListener listener) {
        dialogBuilder.setNegativeButton(textId, listener);
        return this;
    }

    public VigourDialogBuilder setNegativeButton(CharSequence text, final DialogInterface.OnClickListener listener) {
        dialogBuilder.setNegativeButton(text, listener);
        return this;
    }

    public VigourDialogBuilder setNeutralButton(int textId, final DialogInterface.OnClickListener listener) {
        dialogBuilder.setNeutralButton(textId, listener);
        return this;
    }

    public VigourDialogBuilder setNeutralButton(CharSequence text, final DialogInterface.OnClickListener listener) {
        dialogBuilder.setNeutralButton(text, listener);
        return this;
    }

    public VigourDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        dialogBuilder.setOnCancelListener(onCancelListener);
        return this;
    }

    public VigourDialogBuilder setOnDialogShowListener(DialogInterface.OnShowListener onDialogShowListener) {
        dialogBuilder.setOnDialogShowListener(onDialogShowListener);
        return this;
    }

    public VigourDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        dialogBuilder.setOnDismissListener(onDismissListener);
        return this;
    }

    public VigourDialogBuilder setOnItemSelectedListener(final AdapterView.OnItemSelectedListener listener) {
        dialogBuilder.setOnItemSelectedListener(listener);
        return this;
    }

    public VigourDialogBuilder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
        dialogBuilder.setOnKeyListener(onKeyListener);
        return this;
    }

    public VigourDialogBuilder setPositiveButton(int textId, final DialogInterface.OnClickListener listener) {
        dialogBuilder.setPositiveButton(textId, listener);
        return this;
    }

    public VigourDialogBuilder setPositiveButton(CharSequence text, final DialogInterface.OnClickListener listener) {
        dialogBuilder.setPositiveButton(text, listener);
        return this;
    }

    public VigourDialogBuilder setNegativeButtonIcon(Drawable drawable) {
        dialogBuilder.setNegativeButtonIcon(drawable);
        return this;
    }

    public VigourDialogBuilder setNeutralButtonIcon(Drawable drawable) {
        dialogBuilder.setNeutralButtonIcon(drawable);
        return this;
    }

    public VigourDialogBuilder setPositiveButtonIcon(Drawable drawable) {
        dialogBuilder.setPositiveButtonIcon(drawable);
        return this;
    }

    public VigourDialogBuilder setSingleChoiceItems(Cursor cursor, int checkedItem, String labelColumn, final DialogInterface.OnClickListener listener) {
        dialogBuilder.setSingleChoiceItems(cursor, checkedItem, labelColumn, listener);
        return this;
    }

    public VigourDialogBuilder setSingleChoiceItems(int itemsId, int checkedItem, final DialogInterface.OnClickListener listener) {
        dialogBuilder.setSingleChoiceItems(itemsId, checkedItem, listener);
        return this;
    }

    public VigourDialogBuilder setSingleChoiceItems(CharSequence[] items, int checkedItem, final DialogInterface.OnClickListener listener) {
        dialogBuilder.setSingleChoiceItems(items, checkedItem, listener);
        return this;
    }

    public VigourDialogBuilder setSubTitle(int subtitleId) {
        dialogBuilder.setSubTitle(subtitleId);
        return this;
    }

    public VigourDialogBuilder setSubTitle(CharSequence subtitle) {
        dialogBuilder.setSubTitle(subtitle);
        return this;
    }

    public VigourDialogBuilder setTitle(int titleId) {
        dialogBuilder.setTitle(titleId);
        return this;
    }

    public VigourDialogBuilder setTitle(CharSequence title) {
        dialogBuilder.setTitle(title);
        return this;
    }

    public Dialog show() {
        // Because show() goes through create(), the updateCustomStyle hook also runs for dialogs
        // shown this way, and the dialog returned is the one already shown.
        Dialog dialog = create();
        dialog.show();
        return dialog;
    }

    public VigourDialogBuilder setView(int layoutResId) {
        dialogBuilder.setView(layoutResId);
        return this;
    }

    public VigourDialogBuilder setView(View view) {
        dialogBuilder.setView(view);
        return this;
    }

    public VigourDialogBuilder setVigourCheckBoxMessage(int textResId) {
        // getText keeps any styling the string resource carries, and routing through the
        // CharSequence overload means a subclass that overrides only that overload also sees text
        // given by resource id.
        return setVigourCheckBoxMessage(getContext().getText(textResId));
    }

    public VigourDialogBuilder setVigourCheckBoxMessage(CharSequence message) {
        dialogBuilder.setVigourCheckBoxMessage(message);
        return this;
    }

    public VigourDialogBuilder setVigourCustomView(View customView) {
        dialogBuilder.setVigourCustomView(customView);
        return this;
    }

    public VigourDialogBuilder setVigourDescriptionMessage(int textResId) {
        return setVigourDescriptionMessage(getContext().getText(textResId));
    }

    public VigourDialogBuilder setVigourDescriptionMessage(CharSequence descMsg) {
        dialogBuilder.setVigourDescriptionMessage(descMsg);
        return this;
    }

    public VigourDialogBuilder setVigourIconMessage(int drawResId, int textResId) {
        // Only the text is resolved here; the drawable resource id is passed on to the held
        // builder as given.
        return setVigourIconMessage(drawResId, getContext().getText(textResId));
    }

    public VigourDialogBuilder setVigourIconMessage(int drawResId, CharSequence text) {
        dialogBuilder.setVigourIconMessage(drawResId, text);
        return this;
    }

    public VigourDialogBuilder setVigourList(ArrayList<Integer> arrayResIdList, final DialogInterface.OnClickListener listener) {
        // Each resource id becomes its string array in list order, so ids [a, b] become a
        // two-element list holding a's array then b's. An empty id list forwards an empty list,
        // while a null list or a null element fails with NullPointerException before anything
        // reaches the held builder, and an unknown id throws Resources.NotFoundException from
        // getTextArray.
        ArrayList<CharSequence[]> array = new ArrayList<>();

        for (Integer id : arrayResIdList) {
            array.add(getContext().getResources().getTextArray(id));
        }

        return setVigourList(array, listener);
    }

    public VigourDialogBuilder setVigourList(List<CharSequence[]> items, final DialogInterface.OnClickListener
            listener) {
        dialogBuilder.setVigourList(items, listener);
        return this;
    }

    public VigourDialogBuilder setVigourLoadingLayout(String title) {
        // Shorthand for a progress maximum of 0; what 0 means is decided by the held builder.
        return setVigourLoadingLayout(title, 0);
    }

    public VigourDialogBuilder setVigourLoadingLayout(String title, int progressMax) {
        dialogBuilder.setVigourLoadingLayout(title, progressMax);
        return this;
    }

    public VigourDialogBuilder setVigourLoadingLayout(String title, int progressStyle, int progressMax) {
        // The style value is forwarded alongside the title and maximum without being checked here.
        dialogBuilder.setVigourLoadingLayout(title, progressStyle, progressMax);
        return this;
    }

    public VigourDialogBuilder setVigourMessageCustom(int textResId) {
        return setVigourMessageCustom(getContext().getText(textResId));
    }

    public VigourDialogBuilder setVigourMessageCustom(CharSequence text) {
        dialogBuilder.setVigourMessageCustom(text);
        return this;
    }

    public VigourDialogBuilder setVigourMessageFirst(int textResId) {
        return setVigourMessageFirst(getContext().getText(textResId));
    }

    public VigourDialogBuilder setVigourMessageFirst(CharSequence text) {
        dialogBuilder.setVigourMessageFirst(text);
        return this;
    }

    public VigourDialogBuilder setVigourMessageSecond(int textResId) {
        return setVigourMessageSecond(getContext().getText(textResId));
    }

    public VigourDialogBuilder setVigourMessageSecond(CharSequence text) {
        dialogBuilder.setVigourMessageSecond(text);
        return this;
    }

    public VigourDialogBuilder setVigourProgressLayout() {
        // Takes no arguments; the layout it sets up is decided entirely by the held builder.
        dialogBuilder.setVigourProgressLayout();
        return this;
    }

    public VigourDialogBuilder setVigourTransportMessage(int textResId) {
        return setVigourTransportMessage(getContext().getText(textResId));
    }

    public VigourDialogBuilder setVigourTransportMessage(CharSequence text) {
        dialogBuilder.setVigourTransportMessage(text);
        return this;
    }

    /**
     * @param cursor           The cursor to used to provide the items.
     * @param isCheckedColumn  The column name on the cursor containing a boolean value (non-zero for true,
     *                         0 for false).
     * @param labelColumn      The column name on the cursor containing the string to display
     *                         in the label.
     * @param listener         Notified when an item on the list is clicked.
     */
    public VigourDialogBuilder setMultiChoiceItems(Cursor cursor, String isCheckedColumn, String labelColumn, DialogInterface.OnMultiChoiceClickListener listener) {
        // Items come from the cursor rows, with checked state read from the named column rather
        // than from a boolean array as in the other setMultiChoiceItems overloads.
        dialogBuilder.setMultiChoiceItems(cursor, isCheckedColumn, labelColumn, listener);
        return this;
    }

    public VigourDialogBuilder setSingleChoiceItems(ListAdapter adapter, int checkedItem, final DialogInterface.OnClickListener listener) {
        // The checked position is forwarded without any range check against the adapter's item
        // count.
        dialogBuilder.setSingleChoiceItems(adapter, checkedItem, listener);
        return this;
    }
}
