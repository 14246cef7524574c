/*
 * Wraps a platform AlertDialog.Builder: most setters record which part of the dialog was
 * configured by OR-ing a bit into the inherited flags, forward the call to the inner builder and
 * return this for chaining. create builds the dialog, applies window dim and scroll-view padding
 * through updateCustomStyle, and installs the inherited show listener. updateCustomStyleAfterShow
 * colors the buttons and sets list choice modes; AlertDialog only creates its buttons and list
 * view once the dialog itself has been created, so it must run after that. Title, subtitle and
 * icon share one lazily inflated title view, and multi-choice state lives in a checkedItems array
 * shared by the adapter, the list view and the click callback.
 */
package com.torviria.widget.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VPixelUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.core.utils.VThemeIconUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FrameworkDialogBuilder extends BaseDialogBuilder {
    /**
     * Platform builder that receives every forwarded call; it is reassigned from each call's
     * return value and finally built by create.
     */
    public AlertDialog.Builder builder;
    /**
     * Set only by the two-argument constructor for codes -3 and -6; makes the positive button take
     * the delete color and background in updateCustomStyleAfterShow.
     */
    public boolean deleteStyle;
    /**
     * Set for codes -2 and -5; selects the non-default positive-button styling in
     * updateCustomStyleAfterShow.
     */
    public boolean emphasized;
    /**
     * The caller's array, held by reference: the list click listener writes each toggle back into
     * it and the multi-choice adapter reads it to draw checks, so it must have an entry for every
     * item position.
     */
    public boolean[] checkedItems;
    /**
     * Remembered so that a title given before the title view exists can be copied into it when an
     * icon or subtitle is added later.
     */
    public CharSequence title;
    /**
     * Custom title layout holding the title, subtitle and icon; inflated on the first icon or
     * subtitle call and reused by every later title-related call.
     */
    public View titleView;
    public DialogInterface.OnMultiChoiceClickListener multiChoiceListener;

    public FrameworkDialogBuilder(Context context) {
        super(context);
        builder = null;
        deleteStyle = false;
        emphasized = false;
        checkedItems = null;
        title = null;
        titleView = null;
        multiChoiceListener = null;

        style = 2;
        // The theme is looked up by name at runtime; getIdentifier returns 0 when no such style
        // exists, which falls back to the builder's default theme.
        int alertDialogStyleId = context.getResources().getIdentifier("Theme.Vigour.Light.Dialog.Alert", "style", "vivo");
        if(alertDialogStyleId > 0){
            builder = new AlertDialog.Builder(context, alertDialogStyleId);
        } else {
            builder = new AlertDialog.Builder(context);
        }
    }

    /**
     * A positive argument is used as the builder's theme and also wraps themedContext in the
     * library alert style; zero or negative values are codes that choose the positive-button look
     * and fall back to the named theme.
     */
    public FrameworkDialogBuilder(Context context, int vigourButtonTextStyle) {
        super(context, vigourButtonTextStyle);
        builder = null;
        deleteStyle = false;
        emphasized = false;
        checkedItems = null;
        title = null;
        titleView = null;
        multiChoiceListener = null;

        style = 2;
        // a positive value is used as the dialog theme
        int alertDialogStyleId = vigourButtonTextStyle;
        if (vigourButtonTextStyle <= 0) {
            // -3 or -6 selects the delete look, -2 or -5 the emphasized look; any other
            // non-positive value, such as 0, leaves both false.
            deleteStyle = (vigourButtonTextStyle == -3) || (vigourButtonTextStyle == -6);
            emphasized = (vigourButtonTextStyle == -2) || (vigourButtonTextStyle == -5);
            alertDialogStyleId = context.getResources().getIdentifier("Theme.Vigour.Light.Dialog.Alert", "style", "vivo");
        } else {
            themedContext = new ContextThemeWrapper(themedContext, R.style.Vigour_VDialog_Alert);
        }
        if (alertDialogStyleId > 0) {
            builder = new AlertDialog.Builder(context, alertDialogStyleId);
        } else {
            builder = new AlertDialog.Builder(context);
        }
    }

    /**
     * Runs from create before the dialog is shown. When the base scroll view holds the content and
     * there is no list, bottom padding is always added and top padding only when there is no
     * title; flag bit 0x2000 picks the loading dimensions over the centered-content ones.
     */
    @Override
    public void updateCustomStyle(Dialog dialog) {
        super.updateCustomStyle(dialog);
        if ((scrollView != null) && (!isDialogHasListView())) {
            if ((this.flags & 0x2000) == 0x2000) {
                scrollView.setPadding(0,
                        isDialogHasTitle() ? 0 : this.getContext().getResources().getDimensionPixelSize(R.dimen.torviria_dialog_loading_padding_top_no_title),
                        0,
                        this.getContext().getResources().getDimensionPixelSize(R.dimen.torviria_dialog_loading_content_padding_bottom_no_button));
            } else {
                scrollView.setPadding(0,
                        isDialogHasTitle() ? 0 : this.getContext().getResources().getDimensionPixelSize(R.dimen.torviria_dialog_center_content_padding_top_no_title),
                        0,
                        this.getContext().getResources().getDimensionPixelSize(R.dimen.torviria_dialog_center_content_padding_bottom_no_button));
            }
        }
        // A dim amount of exactly 0 is replaced by 0.6 in night mode and 0.3 otherwise; any
        // nonzero dim already on the window is kept.
        if (dialog.getWindow().getAttributes().dimAmount == 0) {
            dialog.getWindow().setDimAmount(VThemeIconUtils.isNightMode(getContext()) ? 0.6f : 0.3f);
        }
    }

    /**
     * Any Throwable raised while styling is caught and logged, so a styling failure never
     * propagates to whoever triggered the show.
     */
    @Override
    public void updateCustomStyleAfterShow(Dialog dialog) {
        super.updateCustomStyleAfterShow(dialog);
        try {
            // Buttons and list view are AlertDialog members, so other Dialog types only receive
            // the base styling.
            if (!(dialog instanceof AlertDialog)) {
                return;
            }
            // 按钮
            int colorSystemRes = 0;

            // When the global theme applies, colorSystemRes holds the id of the theme's normal
            // button text color; otherwise it stays 0.
            if (VDialogUtils.isApplyGlobalTheme(this.themedContext)) {
                colorSystemRes = VGlobalThemeUtils.getGlobalIdentifier(this.themedContext, "dialog_btn_text_normal_light", "color", "vivo");
            }

            float romVersion = VRomVersionUtils.getMergedRomVersion(this.getContext());
            // From merged ROM version 13.0 the result depends on the button mode; below it only
            // the theme main color and the global color are used.
            if (romVersion >= 13.0f) {
                boolean themeMainColorSet = VThemeIconUtils.themeMainColorSet;
                // The theme main color applies only when one was set, no global color id was found
                // and the system color mode is not both followed and enabled; since colorSystemRes
                // is 0 in this branch, the three default buttons all get themeMainColor.
                if (themeMainColorSet && colorSystemRes == 0 && (!VThemeIconUtils.getFollowSystemColor() || !VThemeIconUtils.isSystemColorModeEnable())) {
                    int themeMainColor = VThemeIconUtils.getThemeMainColor(themedContext);
                    if (!emphasized && !deleteStyle) {
                        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(colorSystemRes != 0 ? themedContext.getResources().getColor(colorSystemRes) : themeMainColor);
                        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(colorSystemRes != 0 ? themedContext.getResources().getColor(colorSystemRes) : themeMainColor);
                        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(colorSystemRes != 0 ? themedContext.getResources().getColor(colorSystemRes) : themeMainColor);
                    } else {
                        // Delete style swaps in the delete color and background from the widget
                        // theme resources; the emphasized branch keeps the ok background but
                        // restrokes it in the main color.
                        if (deleteStyle) {
                            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(this.getContext().getResources().getColor(com.vivo.widget.theme.R.color.vigour_alert_dialog_btn_del));
                            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setBackground(this.getContext().getResources().getDrawable(com.vivo.widget.theme.R.drawable.vigour_alert_dialog_btn_background_del));
                        } else {
                            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(themeMainColor);
                            // getDrawable may hand back a drawable whose state is shared with
                            // other users of the same resource. mutate gives this copy its own
                            // state, so changing the stroke here does not affect those users.
                            Drawable vigourAlertDialogPositiveBg = this.getContext().getResources().getDrawable(com.vivo.widget.theme.R.drawable.vigour_alert_dialog_btn_background_ok).mutate();
                            // Only a GradientDrawable exposes setStroke; any other drawable type
                            // is used unchanged, with a 3dp stroke skipped.
                            if (vigourAlertDialogPositiveBg instanceof GradientDrawable) {
                                ((GradientDrawable) vigourAlertDialogPositiveBg).setStroke(VPixelUtils.dp2Px(3), themeMainColor);
                            }
                            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setBackground(vigourAlertDialogPositiveBg);
                        }
                        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(this.getContext().getResources().getColor(com.vivo.widget.theme.R.color.vigour_alert_dialog_btn_cancel));
                        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(this.getContext().getResources().getColor(com.vivo.widget.theme.R.color.vigour_alert_dialog_btn_cancel));
                    }
                } else if (!emphasized && !deleteStyle) {
                    // Default buttons keep their theme colors here and only the positive text gets
                    // weight 60.
                    VTextWeightUtils.setTextWeight60(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
                } else {
                    if (deleteStyle) {
                        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(this.getContext().getResources().getColor(com.vivo.widget.theme.R.color.vigour_alert_dialog_btn_del));
                        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setBackground(this.getContext().getResources().getDrawable(com.vivo.widget.theme.R.drawable.vigour_alert_dialog_btn_background_del));
                    } else {
                        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(this.getContext().getResources().getColor(com.vivo.widget.theme.R.color.vigour_alert_dialog_btn_ok));
                        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setBackground(this.getContext().getResources().getDrawable(com.vivo.widget.theme.R.drawable.vigour_alert_dialog_btn_background_ok));
                    }
                    // Emphasized and delete positive buttons get the heavier weight 70, while
                    // negative and neutral take the cancel color.
                    VTextWeightUtils.setTextWeight70(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
                    ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(this.getContext().getResources().getColor(com.vivo.widget.theme.R.color.vigour_alert_dialog_btn_cancel));
                    ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(this.getContext().getResources().getColor(com.vivo.widget.theme.R.color.vigour_alert_dialog_btn_cancel));
                }
            } else {
                // Below 13.0 the theme main color is read unconditionally; negative and neutral
                // prefer the global color whenever its id was found.
                int monetColor = VThemeIconUtils.getThemeMainColor(themedContext);
                if (deleteStyle) {
                    ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(this.getContext().getResources().getColor(com.vivo.widget.theme.R.color.vigour_alert_dialog_btn_del));
                } else {
                    ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(monetColor);
                }
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(colorSystemRes != 0 ? themedContext.getResources().getColor(colorSystemRes) : monetColor);
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(colorSystemRes != 0 ? themedContext.getResources().getColor(colorSystemRes) : monetColor);
            }
            // 多选列表
            if ((flags & 0x20000) == 0x20000) {
                // setMultiChoiceItems installs a plain adapter with no choice mode, so the list
                // view is switched to multiple choice here and the initial checks copied in; for
                // example {false, true, true} checks positions 1 and 2 only.
                final ListView listView = ((AlertDialog) dialog).getListView();
                listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                // A null checkedItems skips the loop and leaves every row unchecked.
                for (int i = 0; checkedItems != null && i < checkedItems.length; i++) {
                    final boolean value = checkedItems[i];
                    if (value) {
                        listView.setItemChecked(i, value);
                    }
                }
                if (multiChoiceListener != null) {
                    final DialogInterface dialog1 = dialog;
                    // By the time onItemClick runs the list view has already toggled the row, so
                    // its new checked state is written back into checkedItems and then passed to
                    // the caller's listener together with the dialog.
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (checkedItems != null) {
                                checkedItems[position] = listView.isItemChecked(position);
                            }
                            multiChoiceListener.onClick(dialog1, position, listView.isItemChecked(position));
                        }
                    });
                }
            }
            // 单选列表
            else if ((flags & 0x40000) == 0x40000) {
                ((AlertDialog) dialog).getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            }
        } catch (Throwable e) {
            // Logged rather than rethrown, so the dialog stays shown with whatever styling was
            // applied before the failure.
            VLogUtils.e("error = " + e.toString());
        }
    }

    /**
     * Builds from the accumulated builder state and styles the dialog before it is shown; a show
     * listener set on the returned dialog afterwards would replace internalShowListener.
     */
    @Override
    public AlertDialog create() {
        AlertDialog dialog = builder.create();
        updateCustomStyle(dialog);
        fixImeAnimForPad(dialog);
        dialog.setOnShowListener(internalShowListener);
        return dialog;
    }

    @Override
    public FrameworkDialogBuilder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
        // Bit 0x10000 marks a caller-supplied adapter list; the click listener goes to the
        // platform builder directly.
        flags |= 0x10000;
        builder = builder.setAdapter(adapter, listener);
        return this;
    }

    @Override
    public FrameworkDialogBuilder setCancelable(boolean cancelable) {
        builder = builder.setCancelable(cancelable);
        return this;
    }

    @Override
    public FrameworkDialogBuilder setCursor(Cursor cursor, DialogInterface.OnClickListener listener, String labelColumn) {
        // Cursor lists share bit 0x8000 with setItems.
        flags |= 0x8000;
        builder = builder.setCursor(cursor, listener, labelColumn);
        return this;
    }

    @Override
    public FrameworkDialogBuilder setCustomTitle(View customTitleView) {
        // The caller's view is passed straight through and titleView is not used, so a later
        // setIcon or setSubTitle call replaces this custom title with titleView.
        flags |= 8;
        builder = builder.setCustomTitle(customTitleView);
        return this;
    }

    @Override
    public FrameworkDialogBuilder setIcon(int iconId) {
        flags |= 2;
        // The first icon or subtitle call inflates the shared title view and copies any earlier
        // title into it, so setTitle works whether it is called before or after setIcon.
        if (titleView == null) {
            titleView = LayoutInflater.from(themedContext).inflate(R.layout.torviria_dialog_title_view_rom12_0, null);
            if (title != null) {
                setTitle(title);
            }
        }
        ((ImageView) titleView.findViewById(android.R.id.icon)).setImageResource(iconId);
        titleView.findViewById(android.R.id.icon).setVisibility(View.VISIBLE);
        // The custom title is re-set on each call so the builder always holds the updated view.
        builder = builder.setCustomTitle(titleView);
        return this;
    }

    @Override
    public FrameworkDialogBuilder setIcon(Drawable drawable) {
        flags |= 2;
        if (titleView == null) {
            titleView = LayoutInflater.from(themedContext).inflate(R.layout.torviria_dialog_title_view_rom12_0, null);
            if (title != null) {
                setTitle(title);
            }
        }
        ((ImageView) titleView.findViewById(android.R.id.icon)).setImageDrawable(drawable);
        titleView.findViewById(android.R.id.icon).setVisibility(View.VISIBLE);
        builder = builder.setCustomTitle(titleView);
        return this;
    }

    @Override
    public FrameworkDialogBuilder setIconAttribute(int attrId) {
        // Resolves the theme attribute, following references, and passes the resulting resource id
        // to setIcon(int), which sets bit 2 again.
        flags |= 2;
        TypedValue out = new TypedValue();
        themedContext.getTheme().resolveAttribute(attrId, out, true);
        return setIcon(out.resourceId);
    }

    @Override
    public FrameworkDialogBuilder setItems(int itemsId, DialogInterface.OnClickListener listener) {
        // Resource-array and CharSequence-array item lists both set bit 0x8000.
        flags |= 0x8000;
        builder = builder.setItems(itemsId, listener);
        return this;
    }

    @Override
    public FrameworkDialogBuilder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
        flags |= 0x8000;
        builder = builder.setItems(items, listener);
        return this;
    }

    @Override
    public FrameworkDialogBuilder setMessage(int messageId) {
        // Both message overloads set bit 0x10 and leave the text to the platform builder.
        flags |= 0x10;
        builder = builder.setMessage(messageId);
        return this;
    }

    @Override
    public FrameworkDialogBuilder setMessage(CharSequence message) {
        flags |= 0x10;
        builder = builder.setMessage(message);
        return this;
    }

    @Override
    @Deprecated
    public FrameworkDialogBuilder setMultiChoiceItems(Cursor cursor, String isCheckedColumn, String labelColumn, DialogInterface.OnMultiChoiceClickListener listener) {
        // The cursor form goes to the platform builder unchanged; checkedItems and
        // multiChoiceListener are not touched, so after show only the choice mode is switched.
        flags |= 0x20000;
        builder = builder.setMultiChoiceItems(cursor, isCheckedColumn, labelColumn, listener);
        return this;
    }

    @Override
    public FrameworkDialogBuilder setMultiChoiceItems(int itemsId, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
        flags |= 0x20000;
        // Resolves the string array from getContext resources and delegates, so the CharSequence
        // overload does all the state setup.
        return setMultiChoiceItems(getContext().getResources().getTextArray(itemsId), checkedItems, listener);
    }

    @Override
    public FrameworkDialogBuilder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems, final DialogInterface.OnMultiChoiceClickListener listener) {
        flags |= 0x20000;
        // Keeps the caller's array reference rather than a copy, so toggles after show are visible
        // to the caller.
        FrameworkDialogBuilder.this.checkedItems = checkedItems;
        multiChoiceListener = listener;

        // Items are copied into an ArrayList so the adapter owns a modifiable backing list instead
        // of the fixed-size Arrays.asList view.
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(themedContext, R.layout.torviria_dialog_list_item_multichoice_rom13_5, android.R.id.text1, new ArrayList<>(Arrays.asList(items))) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // Only true entries are applied to the row here; a false entry does not uncheck
                // it.
                if (FrameworkDialogBuilder.this.checkedItems != null) {
                    CheckedTextView textView = view.findViewById(android.R.id.text1);
                    VTextWeightUtils.setTextWeight60(textView);
                    if (FrameworkDialogBuilder.this.checkedItems[position]) {
                        if (textView != null) {
                            textView.setChecked(true);
                        }
                    }
                }
                return view;
            }
        };
        // A null listener leaves item clicks to the listener installed after show, which runs only
        // because bit 0x20000 was set above.
        builder = builder.setAdapter(adapter, null);
        return this;
    }

    @Override
    public FrameworkDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        // Positive, negative and neutral buttons set bits 0x100000, 0x200000 and 0x400000
        // respectively.
        flags |= 0x200000;
        builder = builder.setNegativeButton(textId, listener);
        return this;
    }

    @Override
    public FrameworkDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        flags |= 0x200000;
        builder = builder.setNegativeButton(text, listener);
        return this;
    }

    @Override
    public FrameworkDialogBuilder setNegativeButtonIcon(Drawable icon) {
        flags |= 0x200000;
        return this;
    }

    @Override
    public FrameworkDialogBuilder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
        flags |= 0x400000;
        builder = builder.setNeutralButton(textId, listener);
        return this;
    }

    @Override
    public FrameworkDialogBuilder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        flags |= 0x400000;
        builder = builder.setNeutralButton(text, listener);
        return this;
    }

    @Override
    public FrameworkDialogBuilder setNeutralButtonIcon(Drawable icon) {
        flags |= 0x400000;
        return this;
    }

    @Override
    public FrameworkDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        // Listener setters change no flags and only forward to the platform builder.
        builder = builder.setOnCancelListener(onCancelListener);
        return this;
    }

    @Override
    public FrameworkDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        builder = builder.setOnDismissListener(onDismissListener);
        return this;
    }

    @Override
    public FrameworkDialogBuilder setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        builder = builder.setOnItemSelectedListener(listener);
        return this;
    }

    @Override
    public FrameworkDialogBuilder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
        builder = builder.setOnKeyListener(onKeyListener);
        return this;
    }

    @Override
    public FrameworkDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        flags |= 0x100000;
        builder = builder.setPositiveButton(textId, listener);
        return this;
    }

    @Override
    public FrameworkDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        flags |= 0x100000;
        builder = builder.setPositiveButton(text, listener);
        return this;
    }

    @Override
    public FrameworkDialogBuilder setPositiveButtonIcon(Drawable icon) {
        flags |= 0x100000;
        return this;
    }

    @Override
    @Deprecated
    public FrameworkDialogBuilder setSingleChoiceItems(Cursor cursor, int which, String labelColumn, DialogInterface.OnClickListener listener) {
        // Every single-choice overload sets bit 0x40000, which makes updateCustomStyleAfterShow
        // switch the list to single choice.
        flags |= 0x40000;
        builder = builder.setSingleChoiceItems(cursor, which, labelColumn, listener);
        return this;
    }

    @Override
    public FrameworkDialogBuilder setSingleChoiceItems(int itemsId, int checkedItem, DialogInterface.OnClickListener listener) {
        flags |= 0x40000;
        // Resolves the array and delegates to the CharSequence overload, which wraps it in
        // SingleChoiceArrayAdapter and passes it on to the adapter overload; each step ORs the
        // same bit.
        return setSingleChoiceItems(getContext().getResources().getTextArray(itemsId), checkedItem, listener);
    }

    @Override
    public FrameworkDialogBuilder setSingleChoiceItems(ListAdapter adapter, int checkedItem, DialogInterface.OnClickListener listener) {
        flags |= 0x40000;
        builder = builder.setSingleChoiceItems(adapter, checkedItem, listener);
        return this;
    }

    @Override
    public FrameworkDialogBuilder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
        flags |= 0x40000;

        // The platform builder marks checkedItem as the initial selection; a negative value such
        // as -1 leaves nothing selected.
        return setSingleChoiceItems(new SingleChoiceArrayAdapter(getContext(), R.layout.torviria_dialog_list_item_singlechoice_rom13_5, android.R.id.text1, new ArrayList<>(Arrays.asList(items))), checkedItem, listener);
    }

    @Override
    public FrameworkDialogBuilder setSubTitle(int titleId) {
        flags |= 4;
        // Text is resolved through themedContext, as in the title overload.
        return setSubTitle(themedContext.getText(titleId));
    }

    @Override
    public FrameworkDialogBuilder setSubTitle(CharSequence subTitle) {
        flags |= 4;

        if (titleView == null) {
            titleView = LayoutInflater.from(themedContext).inflate(R.layout.torviria_dialog_title_view_rom12_0, null);
            if (title != null) {
                setTitle(title);
            }
        }
        ((TextView) titleView.findViewById(R.id.description_title)).setText(subTitle);
        // The subtitle uses weight 55, lighter than the title's 75.
        VTextWeightUtils.setTextWeight55(((TextView) titleView.findViewById(R.id.description_title)));
        titleView.findViewById(R.id.description_title).setVisibility(View.VISIBLE);
        builder = builder.setCustomTitle(titleView);
        return this;
    }

    @Override
    public FrameworkDialogBuilder setTitle(int titleId) {
        flags |= 1;
        return setTitle(themedContext.getText(titleId));
    }

    @Override
    public FrameworkDialogBuilder setTitle(CharSequence title) {
        flags |= 1;
        this.title = title;
        // Once titleView exists the text goes into its alertTitle view and the custom title is
        // re-set; before that the platform title is used, and setIcon or setSubTitle copies it
        // over later.
        if (titleView != null) {
            ((TextView) titleView.findViewById(R.id.alertTitle)).setText(title);
            titleView.findViewById(R.id.alertTitle).setVisibility(View.VISIBLE);
            VTextWeightUtils.setTextWeight75(((TextView)titleView.findViewById(R.id.alertTitle)));
            builder = builder.setCustomTitle(titleView);
            return this;
        }
        builder = builder.setTitle(title);
        return this;
    }

    @Override
    public FrameworkDialogBuilder setView(int layoutResId) {
        // Wrapping adds the bottom spacing without touching the caller's layout; inflating with a
        // null parent means the layout's own root layout params are dropped.
        flags |= 0x80000;
        LinearLayout linearLayout = new LinearLayout(themedContext);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(lp);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // 按钮布局上方留白
        linearLayout.setPadding(0, 0, 0, themedContext.getResources().getDimensionPixelSize(R.dimen.torviria_dialog_button_panel_top_stub));
        linearLayout.addView(LayoutInflater.from(themedContext).inflate(layoutResId, null));
        builder = builder.setView(linearLayout);
        return this;
    }

    @Override
    public FrameworkDialogBuilder setView(View view) {
        flags |= 0x80000;
        // The base scroll view is handed over as is, without the wrapper column; any other view
        // gets the same wrapper as setView(int).
        if (scrollView != view) {
            LinearLayout linearLayout = new LinearLayout(themedContext);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            linearLayout.setLayoutParams(lp);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            // 按钮布局上方留白
            linearLayout.setPadding(0, 0, 0, themedContext.getResources().getDimensionPixelSize(R.dimen.torviria_dialog_button_panel_top_stub));
            linearLayout.addView(view);
            builder = builder.setView(linearLayout);
        } else {
            builder = builder.setView(view);
        }
        return this;
    }

    @Override
    public FrameworkDialogBuilder setVigourCheckBoxMessage(CharSequence message) {
        // These overrides only narrow the return type of the inherited builder methods, casting
        // the base result so chained calls keep FrameworkDialogBuilder.
        return (FrameworkDialogBuilder) super.setVigourCheckBoxMessage(message);
    }

    @Override
    public FrameworkDialogBuilder setVigourCheckBoxMessage(int messageId) {
        return (FrameworkDialogBuilder) super.setVigourCheckBoxMessage(messageId);
    }

    @Override
    public FrameworkDialogBuilder setVigourCustomView(View view) {
        return (FrameworkDialogBuilder) super.setVigourCustomView(view);
    }

    @Override
    public FrameworkDialogBuilder setVigourDescriptionMessage(CharSequence message) {
        return (FrameworkDialogBuilder) super.setVigourDescriptionMessage(message);
    }

    @Override
    public FrameworkDialogBuilder setVigourDescriptionMessage(int messageId) {
        return (FrameworkDialogBuilder) super.setVigourDescriptionMessage(messageId);
    }

    @Override
    public FrameworkDialogBuilder setVigourIconMessage(int iconResId, CharSequence titleText) {
        return (FrameworkDialogBuilder) super.setVigourIconMessage(iconResId, titleText);
    }

    @Override
    public FrameworkDialogBuilder setVigourIconMessage(int iconResId, int titleTextResId) {
        return (FrameworkDialogBuilder) super.setVigourIconMessage(iconResId, titleTextResId);
    }

    @Override
    public FrameworkDialogBuilder setVigourList(ArrayList<Integer> items, DialogInterface.OnClickListener listener) {
        return (FrameworkDialogBuilder) super.setVigourList(items, listener);
    }

    @Override
    public FrameworkDialogBuilder setVigourList(List<CharSequence[]> items, DialogInterface.OnClickListener listener) {
        return (FrameworkDialogBuilder) super.setVigourList(items, listener);
    }

    @Override
    public FrameworkDialogBuilder setVigourLoadingLayout(String titleText) {
        return (FrameworkDialogBuilder) super.setVigourLoadingLayout(titleText);
    }

    @Override
    public FrameworkDialogBuilder setVigourLoadingLayout(String titleText, int res) {
        return (FrameworkDialogBuilder) super.setVigourLoadingLayout(titleText, res);
    }

    @Override
    public FrameworkDialogBuilder setVigourLoadingLayout(String titleText, int theme, int style) {
        return (FrameworkDialogBuilder) super.setVigourLoadingLayout(titleText, theme, style);
    }

    @Override
    public FrameworkDialogBuilder setVigourMessageCustom(CharSequence message) {
        return (FrameworkDialogBuilder) super.setVigourMessageCustom(message);
    }

    @Override
    public FrameworkDialogBuilder setVigourMessageCustom(int messageId) {
        return (FrameworkDialogBuilder) super.setVigourMessageCustom(messageId);
    }

    @Override
    public FrameworkDialogBuilder setVigourMessageFirst(CharSequence message) {
        return (FrameworkDialogBuilder) super.setVigourMessageFirst(message);
    }

    @Override
    public FrameworkDialogBuilder setVigourMessageFirst(int messageId) {
        return (FrameworkDialogBuilder) super.setVigourMessageFirst(messageId);
    }

    @Override
    public FrameworkDialogBuilder setVigourMessageSecond(CharSequence message) {
        return (FrameworkDialogBuilder) super.setVigourMessageSecond(message);
    }

    @Override
    public FrameworkDialogBuilder setVigourMessageSecond(int messageId) {
        return (FrameworkDialogBuilder) super.setVigourMessageSecond(messageId);
    }

    @Override
    public FrameworkDialogBuilder setVigourProgressLayout() {
        return (FrameworkDialogBuilder) super.setVigourProgressLayout();
    }

    @Override
    public FrameworkDialogBuilder setVigourTransportMessage(CharSequence message) {
        return (FrameworkDialogBuilder) super.setVigourTransportMessage(message);
    }

    @Override
    public FrameworkDialogBuilder setVigourTransportMessage(int messageId) {
        return (FrameworkDialogBuilder) super.setVigourTransportMessage(messageId);
    }

    @Override
    public AlertDialog show() {
        // Goes through create so styling and the show listener are in place before the dialog is
        // shown.
        AlertDialog dialog = this.create();
        dialog.show();
        return dialog;
    }
}
