/*
 * Builds themed dialogs on top of a subclass that supplies the standard alert-dialog setters,
 * `create` and `show`, and adds stacked content sections of its own. Each section setter ORs one
 * content-type bit into `flags`, creates the shared scroll view and its inner `LinearLayout` on
 * first use, inflates its own layout, appends it, and hands the same scroll view to `setView`, so
 * sections appear in call order. The bits in `flags` later drive the `isDialogHas...` predicates
 * and `updateCustomStyle`, which realigns the checkbox and description from centered to start. The
 * getters return views stored by the section setters, so each is null, or throws, until its setter
 * has run.
 */
package com.torviria.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torviria.core.utils.VDeviceUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VPixelUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.widget.vclickdrawable.VListItemSelectorDrawable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Abstract builder whose setters return `BaseDialogBuilder` for chaining; whatever a subclass's
 * `setView` returns is what the section setters here return.
 */
public abstract class BaseDialogBuilder {

    /**
     * Dialog style codes are zero or negative so that the two-argument constructor can tell them
     * apart from positive style resource ids; `getVigourThemeId` maps each code to a style.
     */
    public static final int V_DIALOG_ALERT = -1;

    public static final int V_DIALOG_ALERT_MARK = -2;

    public static final int V_DIALOG_ALERT_MARK_DEL = -3;

    public static final int V_DIALOG_ALERT_LIST = -4;

    public static final int V_DIALOG_ALERT_LIST_MARK = -5;

    public static final int V_DIALOG_ALERT_LIST_MARK_DEL = -6;

    public static final int V_DIALOG_ALERT_MARK_DOUBLE = -7;

    public static final int V_DIALOG_ALERT_LIST_MARK_DOUBLE = -8;

    public static final int V_DIALOG_ALERT_PROGRESS = -9;

    /**
     * Every inflation and attribute lookup in this class goes through `getContext()`, which
     * returns this wrapper, so sections resolve against the chosen dialog style rather than the
     * caller's theme.
     */
    public ContextThemeWrapper themedContext;
    /**
     * Bitmask of content types added so far; bits are only ever ORed in here, never cleared, and
     * the predicates below read it with modulo and range tests rather than masks.
     */
    public int flags = 0;
    /**
     * Null until the first section setter runs; the section setters use this null check to decide
     * whether `setupContentLayout` must still build the shared container.
     */
    public ScrollView scrollView = null;
    public LinearLayout contentLayout = null;
    public CustomProgressBar progressBar = null;
    public TextView progressText = null;
    public TextView progressPercent = null;
    public TextView transportText = null;
    public VCustomTextView customMessageText = null;
    public VDialogContentMessageTextView firstMessage = null;
    public VDialogContentMessageTextView secondMessage = null;
    public VCustomTextView descriptionMessage = null;
    public TextView iconMessageText = null;
    public ImageView iconImage = null;
    public CustomCheckBox checkBox = null;

    /**
     * Read only by `setVigourList`, where a value of 2 together with a ROM version below 13 hides
     * list dividers; nothing in this class assigns it.
     */
    public int style;

    public abstract BaseDialogBuilder setTitle(int titleId);

    public abstract BaseDialogBuilder setTitle(CharSequence title);

    public abstract BaseDialogBuilder setSubTitle(int subTitleId);

    public abstract BaseDialogBuilder setSubTitle(CharSequence subTitle);

    public abstract BaseDialogBuilder setCustomTitle(View customTitleView);

    public abstract BaseDialogBuilder setMessage(CharSequence message);

    public abstract BaseDialogBuilder setMessage(int messageId);

    public abstract BaseDialogBuilder setIcon(int iconId);

    public abstract BaseDialogBuilder setIcon(Drawable icon);

    public abstract BaseDialogBuilder setIconAttribute(int attrId);

    public abstract BaseDialogBuilder setPositiveButton(int textId,
            final DialogInterface.OnClickListener listener);

    public abstract BaseDialogBuilder setPositiveButton(CharSequence text,
            final DialogInterface.OnClickListener listener);

    public abstract BaseDialogBuilder setPositiveButtonIcon(Drawable icon);

    public abstract BaseDialogBuilder setNegativeButton(int textId,
            final DialogInterface.OnClickListener listener);

    public abstract BaseDialogBuilder setNegativeButton(CharSequence text,
            final DialogInterface.OnClickListener listener);

    public abstract BaseDialogBuilder setNegativeButtonIcon(Drawable icon);

    public abstract BaseDialogBuilder setNeutralButton(int textId,
            final DialogInterface.OnClickListener listener);

    public abstract BaseDialogBuilder setNeutralButton(CharSequence text,
            final DialogInterface.OnClickListener listener);

    public abstract BaseDialogBuilder setNeutralButtonIcon(Drawable icon);

    public abstract BaseDialogBuilder setCancelable(boolean cancelable);

    public abstract BaseDialogBuilder setOnCancelListener(
            DialogInterface.OnCancelListener onCancelListener);

    public abstract BaseDialogBuilder setOnDismissListener(
            DialogInterface.OnDismissListener onDismissListener);

    public abstract BaseDialogBuilder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener);

    public abstract BaseDialogBuilder setItems(int itemsId,
            final DialogInterface.OnClickListener listener);

    public abstract BaseDialogBuilder setItems(CharSequence[] items,
            final DialogInterface.OnClickListener listener);

    public abstract BaseDialogBuilder setAdapter(final ListAdapter adapter,
            final DialogInterface.OnClickListener listener);

    public abstract BaseDialogBuilder setCursor(final Cursor cursor,
            final DialogInterface.OnClickListener listener, String labelColumn);

    public abstract BaseDialogBuilder setMultiChoiceItems(int itemsId, boolean[] checkedItems,
            final DialogInterface.OnMultiChoiceClickListener listener);

    public abstract BaseDialogBuilder setMultiChoiceItems(CharSequence[] items,
            boolean[] checkedItems, final DialogInterface.OnMultiChoiceClickListener listener);

    public abstract BaseDialogBuilder setMultiChoiceItems(Cursor cursor, final String isCheckedColumn,
            final String labelColumn, final DialogInterface.OnMultiChoiceClickListener listener);

    public abstract BaseDialogBuilder setSingleChoiceItems(int itemsId, int checkedItem,
            final DialogInterface.OnClickListener listener);

    public abstract BaseDialogBuilder setSingleChoiceItems(Cursor cursor, int checkedItem,
            String labelColumn, final DialogInterface.OnClickListener listener);

    public abstract BaseDialogBuilder setSingleChoiceItems(CharSequence[] items, int checkedItem,
            final DialogInterface.OnClickListener listener);

    public abstract BaseDialogBuilder setSingleChoiceItems(ListAdapter adapter, int checkedItem,
            final DialogInterface.OnClickListener listener);

    public abstract BaseDialogBuilder setOnItemSelectedListener(
            final AdapterView.OnItemSelectedListener listener);
    public abstract BaseDialogBuilder setView(View view) ;
    public abstract BaseDialogBuilder setView(int layoutResId) ;
    public abstract Dialog create();
    public abstract Dialog show();

    /**
     * One bit per content section, each ORed into `flags` by its setter; no constant here uses
     * bits below 0x10, which `isDialogHasTitle` tests.
     */
    private static final int CONTENT_TYPE_MESSAGE_CUSTOM = 0x100;//message_custom;
    private static final int CONTENT_TYPE_DESCRIPTION_MESSAGE = 0x20;//description_message; 00100000
    private static final int CONTENT_TYPE_MESSAGE_FIRST = 0x40;//message_first;     01000000
    private static final int CONTENT_TYPE_MESSAGE_SECOND = 0x80;//message_second;    10000000
    private static final int CONTENT_TYPE_transport_TEXT = 0x200;//transport_text;
    private static final int CONTENT_TYPE_ICON_TEXT = 0x400;//icon text;
    private static final int CONTENT_TYPE_CHECKBOX_TEXT = 0x800;//checkbox text;
    private static final int CONTENT_TYPE_PROGRESS_LAYOUT = 0x1000;//Notification Progress progress;
    private static final int CONTENT_TYPE_LOADING_LAYOUT = 0x2000;
    private static final int CONTENT_TYPE_LIST = 0x4000;//list;
    private static final int CONTENT_TYPE_VIEW_CUSTOM = 0x80000;

    /**
     * For non-negative `flags`, `% 16` keeps the low four bits, so this is true when any of them
     * is set; for example, `flags` = 0x40 gives 64 % 16 = 0, which is false.
     */
    public boolean isDialogHasTitle() {
        return flags % 16 > 0;
    }

    /**
     * Keeps the bits below 0x100000 and requires their value to exceed 16; 0x4000 gives 16384,
     * which is true, while a lone 0x10 gives exactly 16, which is false.
     */
    public boolean isDialogHasContent() {
        return flags % (1024 * 1024) > 16;
    }

    public boolean isDialogHasListView() {
        return (flags & CONTENT_TYPE_LIST) == CONTENT_TYPE_LIST;
    }

    /**
     * `% 32768` drops 0x8000 and higher, so the custom-view bit 0x80000 does not count, but the
     * list bit 0x4000 does; 0x80000 alone gives 0 (false), and 0x80040 gives 64 (true).
     */
    public boolean isDialogHasVigourView() {
        return flags % (32768) > 16;
    }

    /**
     * Strictly greater than 0x100000; the content constants in this class sum to less than that,
     * so only bits set elsewhere can make this true.
     */
    public boolean isDialogHasButton() {
        return flags > 1024 * 1024;
    }

    /**
     * True only for content added through `setVigourCustomView` with no section below 0x8000;
     * 0x80000 is true, but 0x80000 | 0x40 is false because `isDialogHasVigourView` then holds.
     */
    public boolean isDialogHasCustomView() {
        return !isDialogHasVigourView() && ((flags & CONTENT_TYPE_VIEW_CUSTOM) == CONTENT_TYPE_VIEW_CUSTOM);
    }
    /**
     * List adapter in which each item is an array holding the main text at index 0 and the sub
     * text at index 1; every array needs at least two elements, or `getView` throws on
     * `listItem[1]`.
     */
    public static class CheckedSubItemAdapter extends BaseAdapter {

        public final Context context;
        public final List<CharSequence[]> items;
        public final LayoutInflater inflater;
        /**
         * When true, `getView` hides every row's divider; it is fixed at construction.
         */
        public boolean hideDivider = false;

        public CheckedSubItemAdapter(Context context, List<CharSequence[]> items) {
            this.context = context;
            this.items = items;
            this.inflater = LayoutInflater.from(context);
            loadItemPadding();
        }

        /**
         * Resolves the two padding attributes from the context's theme, with dimension fallbacks,
         * and recycles the array; any exception is logged rather than rethrown, so construction
         * cannot fail here.
         */
        public final void loadItemPadding() {
            try {
                TypedArray attributeArray = this.context.obtainStyledAttributes(new int[]{R.attr.dialogListItemTopPadding, R.attr.dialogListItemBottomPadding});
                int mListDialogPaddingTopResource = attributeArray.getResourceId(0, R.dimen.torviria_dialog_list_item_top_padding);
                int mListDialogPaddingBottomResource = attributeArray.getResourceId(1, R.dimen.torviria_dialog_list_item_bottom_padding);
                attributeArray.recycle();
            } catch (Exception e) {
                VLogUtils.e(e.toString());
            }
        }

        /**
         * Same as the two-argument constructor, but also fixes `hideDivider` for all rows.
         */
        public CheckedSubItemAdapter(Context context, List<CharSequence[]> items, boolean hideDivider) {
            this.context = context;
            this.items = items;
            this.inflater = LayoutInflater.from(context);
            this.hideDivider = hideDivider;
            loadItemPadding();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids equal positions, which is what `hasStableIds` returning true promises for this
            // fixed list.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            VigourDialogViewHolder holder;

            boolean isMultiLine = false;
            // Configuration Change 的Tag
            if (convertView != null) {
                Configuration configuration = convertView.getContext().getResources().getConfiguration();
                int widthDp = configuration.screenWidthDp;
                int heightDp = configuration.screenHeightDp;
                // A row never given this keyed tag returns null, and `equals(null)` is false, so
                // such a view is also re-inflated.
                isMultiLine = !((widthDp + "-" + heightDp).equals((String) convertView.getTag(R.id.torviria_vdialog_multiline_view_tag)));
            }

            if (convertView == null || isMultiLine) {
                int listLayoutId = R.layout.torviria_dialog_list_item_multiline_rom13_5;
                // Inflated with a null parent, so the layout's root layout parameters are not
                // applied against the list.
                convertView = (View) inflater.inflate(listLayoutId, null);
                holder = new VigourDialogViewHolder();

                holder.itemView = convertView;
                View contentLayout = (View) holder.itemView.findViewById(R.id.list_main_content);
                holder.mainItemText = (TextView) holder.itemView.findViewById(R.id.list_main_item);
                VTextWeightUtils.setTextWeight60(holder.mainItemText);
                holder.subItemText = (TextView) holder.itemView.findViewById(R.id.list_sub_item);
                VTextWeightUtils.setTextWeight60(holder.subItemText);
                holder.divider = convertView.findViewById(R.id.divider);
                // The holder goes in the default tag and the size string in a keyed tag, so both
                // live on the same view without overwriting each other.
                convertView.setTag(holder);

                // Configuration Change 的Tag
                Configuration configuration = convertView.getContext().getResources().getConfiguration();
                int widthDp = configuration.screenWidthDp;
                int heightDp = configuration.screenHeightDp;
                convertView.setTag(R.id.torviria_vdialog_multiline_view_tag, widthDp + "-" + heightDp);
            } else {
                holder = (VigourDialogViewHolder) convertView.getTag();
            }

            CharSequence[] listItem = items.get(position);
            // A new selector drawable per bind keeps pressed and focused state from being shared
            // between rows.
            holder.itemView.setBackground(new VListItemSelectorDrawable(context));
            holder.mainItemText.setText(listItem[0]);
            holder.subItemText.setText(listItem[1]);
            // A null sub text hides its line entirely instead of leaving an empty gap.
            holder.subItemText.setVisibility((listItem[1] == null) ? View.GONE : View.VISIBLE);
            holder.divider.setVisibility(hideDivider ? View.GONE : View.VISIBLE);
            return convertView;
        }

        /**
         * Caches the row's views so rebinding a recycled row skips the `findViewById` lookups.
         */
        public static class VigourDialogViewHolder {
            public View itemView;
            public TextView mainItemText;
            public TextView subItemText;
            public View divider;
        }
    }

    /**
     * Maps a `V_DIALOG_*` code to its style; for example, -4 yields the list style, and any
     * unknown code, including 0, yields the plain alert style.
     */
    public int getVigourThemeId(int dialogWindowStyle) {
        int themeId = R.style.Vigour_VDialog_Alert;
        switch (dialogWindowStyle) {
            case V_DIALOG_ALERT:
                themeId = R.style.Vigour_VDialog_Alert;
                break;
            case V_DIALOG_ALERT_MARK:
                themeId = R.style.Vigour_VDialog_Alert_Mark;
                break;
            case V_DIALOG_ALERT_MARK_DEL:
                themeId = R.style.Vigour_VDialog_Alert_Mark_Del;
                break;
            case V_DIALOG_ALERT_LIST:
                themeId = R.style.Vigour_VDialog_Alert_List;
                break;
            case V_DIALOG_ALERT_LIST_MARK_DEL:
                themeId = R.style.Vigour_VDialog_Alert_List_Mark_Del;
                break;
            case V_DIALOG_ALERT_LIST_MARK:
                themeId = R.style.Vigour_VDialog_Alert_List_Mark;
                break;
            case V_DIALOG_ALERT_MARK_DOUBLE:
                themeId = R.style.Vigour_VDialog_Alert_Mark_Double;
                break;
            case V_DIALOG_ALERT_LIST_MARK_DOUBLE:
                themeId = R.style.Vigour_VDialog_Alert_List_Mark_Double;
                break;
            case V_DIALOG_ALERT_PROGRESS:
                themeId = R.style.Vigour_VDialog_Alert_ProgressDialog;
                break;
            default:
                themeId = R.style.Vigour_VDialog_Alert;
                break;
        }
        return themeId;
    }

    /**
     * Uses the plain alert style.
     */
    public BaseDialogBuilder(Context context) {
        this.themedContext = new ContextThemeWrapper(context,
                R.style.Vigour_VDialog_Alert);
    }
    /**
     * Values at or below zero are treated as `V_DIALOG_*` codes and translated through
     * `getVigourThemeId`; positive values are used directly as a style resource id.
     */
    public BaseDialogBuilder(Context context,int vdialogStyleId) {
        if(vdialogStyleId <= 0){
            vdialogStyleId = getVigourThemeId(vdialogStyleId);
            this.themedContext = new ContextThemeWrapper(context,vdialogStyleId);
        }else{
            this.themedContext = new ContextThemeWrapper(context,vdialogStyleId);
        }
    }
    /**
     * Gets the {@link Context} used by this builder.
     *
     * @return the Context used by this builder
     */
    public Context getContext() {
        // The wrapper is the one built in the constructor, so callers inflating their own views
        // get the dialog style as well.
        return themedContext;
    }

    /**
     * Builds the container shared by all sections: a scroll view inflated without a parent, its
     * inner `scroll_ll` layout, and a spacer divider whose height comes from the `VDialog`
     * styleable, with the alert style as the default style. Each section setter calls this only
     * when `scrollView` is still null.
     */
    public final void setupContentLayout() {
        this.scrollView =
                (ScrollView) View.inflate(getContext(), R.layout.torviria_dialog_vigour_view_rom13_5, null);
        this.contentLayout = (LinearLayout) scrollView.findViewById(R.id.scroll_ll);

        TypedArray typedArray = getContext()
                .obtainStyledAttributes(null, R.styleable.VDialog, 0, R.style.Vigour_VDialog_Alert);
        int vigourItemDividerHeight = (int) typedArray.getDimension(
                R.styleable.VDialog_dialogVigourItemDividerHeight,
                getContext().getResources().
                        getDimension(R.dimen.torviria_dialog_vigour_item_divider_height)
        );
        typedArray.recycle();

        // Middle-only dividers put spacing between sections, but none before the first or after
        // the last.
        contentLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        GradientDrawable dividerDrawable = new GradientDrawable();
        // The divider is a blank drawable 1 px wide, with the theme's item spacing as its height.
        // When the attribute is absent, the height falls back to
        // torviria_dialog_vigour_item_divider_height.
        dividerDrawable.setSize(1, vigourItemDividerHeight);
        contentLayout.setDividerDrawable(dividerDrawable);
    }

    /**
     * 设置Message
     */
    public BaseDialogBuilder setVigourMessageCustom(CharSequence message) {
        flags |= CONTENT_TYPE_MESSAGE_CUSTOM;

        /** 判断scrollView(contentLayout)是否存在，无则重置，有则不变 */
        if (scrollView == null) {
            setupContentLayout();
        }
        View messageView = View.inflate(getContext(), R.layout.torviria_dialog_vigour_message_custom, null);
        customMessageText = (VCustomTextView) messageView.findViewById(R.id.message_custom);
        customMessageText.setText(message);
        customMessageText.setOnTextViewChangeListener(textChangeListener);
        contentLayout.addView(messageView);

        // Each section setter passes the same scroll view to `setView` again, so the dialog
        // content stays this one container however many sections are added.
        BaseDialogBuilder materialAlertDialogBuilder = setView(scrollView);
        return materialAlertDialogBuilder;
    }

    /**
     * 设置Message
     */
    public BaseDialogBuilder setVigourMessageCustom(int messageId) {
        flags |= CONTENT_TYPE_MESSAGE_CUSTOM;
        // Setting the bit here and again in the delegate has no extra effect, because OR is
        // idempotent.
        return setVigourMessageCustom(getContext().getText(messageId));
    }

    /**
     * 设置Message
     */
    public BaseDialogBuilder setVigourDescriptionMessage(CharSequence message) {
        flags |= CONTENT_TYPE_DESCRIPTION_MESSAGE;

        /** 判断scrollView(contentLayout)是否存在，无则重置，有则不变 */
        if (scrollView == null) {
            setupContentLayout();
        }

        View messageView = View.inflate(getContext(), R.layout.torviria_dialog_vigour_description_message, null);
        descriptionMessage = (VCustomTextView) messageView.findViewById(R.id.content_description);
        descriptionMessage.setText(message);
        descriptionMessage.setOnTextViewChangeListener(textChangeListener);
        contentLayout.addView(messageView);

        BaseDialogBuilder materialAlertDialogBuilder = setView(scrollView);
        return materialAlertDialogBuilder;
    }

    public BaseDialogBuilder setVigourDescriptionMessage(int messageId) {
        flags |= CONTENT_TYPE_DESCRIPTION_MESSAGE;
        return setVigourDescriptionMessage(getContext().getText(messageId));
    }

    /**
     * Adds the first message section and stores its view in `firstMessage`, replacing any earlier
     * one if called twice.
     */
    public BaseDialogBuilder setVigourMessageFirst(CharSequence message) {
        flags |= CONTENT_TYPE_MESSAGE_FIRST;

        /** 判断scrollView(contentLayout)是否存在，无则重置，有则不变 */
        if (scrollView == null) {
            setupContentLayout();
        }
        View messageView = View.inflate(getContext(), R.layout.torviria_dialog_vigour_message_first, null);
        firstMessage = (VDialogContentMessageTextView) messageView.findViewById(R.id.message1);
        firstMessage.setText(message);
        firstMessage.setOnTextViewChangeListener(textChangeListener);
        contentLayout.addView(messageView);

        BaseDialogBuilder materialAlertDialogBuilder = setView(scrollView);
        return materialAlertDialogBuilder;
    }

    /**
     * 设置Message
     */
    public BaseDialogBuilder setVigourMessageFirst(int messageId) {
        flags |= CONTENT_TYPE_MESSAGE_FIRST;
        return setVigourMessageFirst(getContext().getText(messageId));
    }

    /**
     * 设置Message
     */
    public BaseDialogBuilder setVigourMessageSecond(CharSequence message) {
        flags |= CONTENT_TYPE_MESSAGE_SECOND;

        /** 判断scrollView(contentLayout)是否存在，无则重置，有则不变 */
        if (scrollView == null) {
            setupContentLayout();
        }
        View messageView = View.inflate(getContext(), R.layout.torviria_dialog_vigour_message_second, null);
        secondMessage = (VDialogContentMessageTextView) messageView.findViewById(R.id.message2);
        secondMessage.setText(message);
        secondMessage.setOnTextViewChangeListener(textChangeListener);
        contentLayout.addView(messageView);

        BaseDialogBuilder materialAlertDialogBuilder = setView(scrollView);
        return materialAlertDialogBuilder;
    }

    /**
     * 设置Message
     */
    public BaseDialogBuilder setVigourMessageSecond(int messageId) {
        flags |= CONTENT_TYPE_MESSAGE_SECOND;
        return setVigourMessageSecond(getContext().getText(messageId));
    }

    /**
     * Unlike the message sections, this text gets no change listener; `updateCustomStyle` instead
     * realigns the checkbox and description whenever this bit is set.
     */
    public BaseDialogBuilder setVigourTransportMessage(CharSequence message) {
        flags |= CONTENT_TYPE_transport_TEXT;

        /** 判断scrollView(contentLayout)是否存在，无则重置，有则不变 */
        if (scrollView == null) {
            setupContentLayout();
        }
        View messageView = View.inflate(getContext(), R.layout.torviria_dialog_vigour_transport_message, null);
        transportText = (TextView) messageView.findViewById(R.id.transport_message);
        transportText.setText(message);
        contentLayout.addView(messageView);

        BaseDialogBuilder materialAlertDialogBuilder = setView(scrollView);
        return materialAlertDialogBuilder;
    }

    /**
     * 设置Message
     */
    public BaseDialogBuilder setVigourTransportMessage(int resId) {
        flags |= CONTENT_TYPE_transport_TEXT;
        return setVigourTransportMessage(getContext().getText(resId));
    }

    /**
     * Adds an icon beside a message; `iconId` is a drawable resource given to `setImageResource`.
     */
    public BaseDialogBuilder setVigourIconMessage(int iconId, CharSequence message) {
        flags |= CONTENT_TYPE_ICON_TEXT;

        /** 判断scrollView(contentLayout)是否存在，无则重置，有则不变 */
        if (scrollView == null) {
            setupContentLayout();
        }
        View messageView = View.inflate(getContext(), R.layout.torviria_dialog_vigour_icon_layout, null);
        iconMessageText = (TextView) messageView.findViewById(R.id.icon_message);
        iconMessageText.setText(message);
        iconImage = (ImageView) messageView.findViewById(R.id.icon_img);
        iconImage.setImageResource(iconId);
        contentLayout.addView(messageView);

        BaseDialogBuilder materialAlertDialogBuilder = setView(scrollView);
        return materialAlertDialogBuilder;
    }

    /**
     * 设置Message
     */
    public BaseDialogBuilder setVigourIconMessage(int iconId, int resId) {
        flags |= CONTENT_TYPE_ICON_TEXT;
        return setVigourIconMessage(iconId, getContext().getText(resId));
    }

    /**
     * Adds a checkbox section that the builder creates itself. It takes its text appearance and
     * color from the `VDialog` styleable, with description styling as the fallback; it uses a
     * start padding of 5 dp on pads and 6 dp elsewhere, and is centered until a realignment
     * switches it to start.
     */
    public BaseDialogBuilder setVigourCheckBoxMessage(CharSequence message) {
        flags |= CONTENT_TYPE_CHECKBOX_TEXT;

        /** 判断scrollView(contentLayout)是否存在，无则重置，有则不变 */
        if (scrollView == null) {
            setupContentLayout();
        }
        View messageView = View.inflate(getContext(), R.layout.torviria_dialog_vigour_checkbox_message, null);

        LinearLayout checkBoxLayout = (LinearLayout) messageView.findViewById(R.id.content_checkbox_layout);
        checkBox = CustomCheckBox.createCheckBox(getContext());
        CheckBox checkBox_ = (CheckBox) this.checkBox.getView();

        TypedArray typedArray = getContext()
                .obtainStyledAttributes(null, R.styleable.VDialog, 0, R.style.Vigour_VDialog_Alert);
        int contentCheckboxTextAppearance = typedArray.getResourceId(R.styleable.VDialog_dialogMessageCheckboxStyle, R.style.VTextAppearance_Vigour_DialogMessage_Description);
        int dialogContentCheckboxTextColor = typedArray.getResourceId(R.styleable.VDialog_dialogMessageCheckboxTextColor,R.color.torviria_dialog_content_description_rom13_5);
        typedArray.recycle();


        // Only the custom checkbox type accepts a color resource id; for any other `CheckBox`, the
        // color comes from the text appearance alone.
        if (checkBox_ instanceof VDialogCustomCheckBox) {
            ((VDialogCustomCheckBox) checkBox_).setTextColorResId(dialogContentCheckboxTextColor);
        }

        checkBox_.setTextAppearance(getContext(), contentCheckboxTextAppearance);
        checkBox_.setText(message);

        int leftPadding = VPixelUtils.dp2Px(VDeviceUtils.isPad() ? 5.0f : 6.0f);
        checkBox_.setPaddingRelative(leftPadding, 0, 0, 0);
        checkBox_.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams checkBoxMarginParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        checkBoxMarginParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;

        // These `LinearLayout` parameters are what `updateCustomStyle` and `textChangeListener`
        // later cast and change to start gravity.
        checkBoxLayout.addView(checkBox.getView(), checkBoxMarginParams);
        contentLayout.addView(messageView);

        BaseDialogBuilder materialAlertDialogBuilder = setView(scrollView);
        return materialAlertDialogBuilder;
    }

    /**
     * 设置Message
     */
    public BaseDialogBuilder setVigourCheckBoxMessage(int resId) {
        flags |= CONTENT_TYPE_CHECKBOX_TEXT;
        return setVigourCheckBoxMessage(getContext().getText(resId));
    }
    /**
     * Caller's show callback; only one is kept, and it runs after the internal hook in
     * `internalShowListener`.
     */
    public Dialog.OnShowListener onShowListener = null;

    /**
     * Runs `updateCustomStyleAfterShow` before the caller's listener, so a caller sees the
     * adjusted style; the cast requires the shown interface to be a `Dialog`.
     */
    public final DialogInterface.OnShowListener internalShowListener = new DialogInterface.OnShowListener() {
        @Override
        public void onShow(DialogInterface dialogInterface) {
            Dialog dialog = (Dialog) dialogInterface;
            updateCustomStyleAfterShow(dialog);
            if (onShowListener != null) {
                onShowListener.onShow(dialogInterface);
            }
        }
    };

    /**
     * Replaces any earlier listener rather than adding to it.
     */
    public void setOnDialogShowListener(DialogInterface.OnShowListener listener) {
        onShowListener = listener;
    }
    /**
     * Makes two independent adjustments and needs the dialog's window to exist. A loading layout
     * with no buttons under a merged ROM version of at least 13 and below 14 gets a centered
     * window and center animation; a version of 13 qualifies, while 14 does not. If an icon,
     * transport, progress or loading section is present, the checkbox and description move to
     * start alignment.
     */
    public void updateCustomStyle(Dialog mDialog){
        if ((flags & CONTENT_TYPE_LOADING_LAYOUT) == CONTENT_TYPE_LOADING_LAYOUT
                && !isDialogHasButton()
                && VRomVersionUtils.getMergedRomVersion(this.getContext()) < 14
                && VRomVersionUtils.getMergedRomVersion(this.getContext()) >= 13) {
            mDialog.getWindow().setWindowAnimations(R.style.VAnimation_Dialog_Center);
            mDialog.getWindow().setGravity(Gravity.CENTER);
        }
        if ((flags & CONTENT_TYPE_ICON_TEXT) == CONTENT_TYPE_ICON_TEXT
                || (flags & CONTENT_TYPE_transport_TEXT) == CONTENT_TYPE_transport_TEXT
                || (flags & CONTENT_TYPE_PROGRESS_LAYOUT) == CONTENT_TYPE_PROGRESS_LAYOUT
                || (flags & CONTENT_TYPE_LOADING_LAYOUT) == CONTENT_TYPE_LOADING_LAYOUT) {
            if (checkBox != null && checkBox.getView() != null) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) checkBox.getView().getLayoutParams();
                layoutParams.gravity = Gravity.LEFT | Gravity.START;
                checkBox.getView().setLayoutParams(layoutParams);
            }

            if (descriptionMessage != null) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) descriptionMessage.getLayoutParams();
                layoutParams.gravity = Gravity.LEFT | Gravity.START;
                descriptionMessage.setLayoutParams(layoutParams);
            }
        }
    }
    /**
     * Empty hook called from `internalShowListener` once the dialog is showing; subclasses
     * override it for adjustments that need the shown window.
     */
    public void updateCustomStyleAfterShow(Dialog mDialog) {
    }
    /**
     * Sets a boolean field by reflection on the window's attributes when the platform's
     * `LayoutParams` declares it; where the field is absent, the exception is caught and logged,
     * and the attributes are left unchanged.
     */
    public void fixImeAnimForPad(Dialog mDialog) {
        WindowManager.LayoutParams layoutParams = mDialog.getWindow().getAttributes();
        Field field;
        try {
            field = layoutParams.getClass().getDeclaredField("fixImeAnimForPad");
            field.setAccessible(true);
            field.set(layoutParams, true);
        } catch (Exception e) {
            VLogUtils.e("Exception in fixImeAnimForPad");
        }
    }

    /**
     * 设置Message
     */
    public BaseDialogBuilder setVigourProgressLayout() {
        flags |= CONTENT_TYPE_PROGRESS_LAYOUT;

        /** 判断scrollView(contentLayout)是否存在，无则重置，有则不变 */
        if (scrollView == null) {
            setupContentLayout();
        }

        View messageView = View.inflate(getContext(), R.layout.torviria_dialog_vigour_progress_layout, null);
        LinearLayout progressbarLayout = (LinearLayout) messageView.findViewById(R.id.content_progress_layout_progressbar);
        progressBar = CustomProgressBar.createProgressBar(getContext(), 1);
        progressBar.setProgressDrawableAlternative();
        progressbarLayout.addView(progressBar.getView(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressText = (TextView) messageView.findViewById(R.id.content_progress_layout_num);
        progressPercent = (TextView) messageView.findViewById(R.id.content_progress_layout_percent);
        VTextWeightUtils.setTextWeight65(progressText);
        VTextWeightUtils.setTextWeight65(progressPercent);

        //设置进度条的无障碍
        View progressLayout = (View) messageView.findViewById(R.id.content_progress_layout_text);
        // The description is built when the node is initialized, so it reflects the current texts;
        // for example, a visible "3/10" with the percent hidden reads "3/10".
        progressLayout.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setContentDescription((progressText.getVisibility() == View.VISIBLE ? progressText.getText().toString() : "")
                        + (progressPercent.getVisibility() == View.VISIBLE ? progressPercent.getText().toString() : ""));
            }
        }

        );

        contentLayout.addView(messageView);

        BaseDialogBuilder materialAlertDialogBuilder = setView(scrollView);
        return materialAlertDialogBuilder;
    }
    /**
     * Each id names a string-array resource, and each array becomes one row, whose first two
     * entries are the main and sub text.
     */
    public BaseDialogBuilder setVigourList(ArrayList<Integer> itemsId,
                                                 DialogInterface.OnClickListener listener) {
        flags |= CONTENT_TYPE_LIST;
        List<CharSequence[]> items = new ArrayList<CharSequence[]>();
        for (int id : itemsId) {
            items.add(getContext().getResources().getTextArray(id));
        }
        return BaseDialogBuilder.this.setVigourList(items, listener);

    }
    /**
     * The list goes through the subclass's `setAdapter`, not into the scroll-view container that
     * the other sections share.
     */
    public BaseDialogBuilder setVigourList(List<CharSequence[]> items,
                                                 final DialogInterface.OnClickListener listener) {
        flags |= CONTENT_TYPE_LIST;
        Context context = themedContext;
        // Dividers are hidden only when the ROM version is below 13 and `style` equals 2;
        // otherwise every row shows one.
        boolean hideDivider = VRomVersionUtils.getMergedRomVersion(context) < 13 && (style == 2);
        final CheckedSubItemAdapter adapter = new CheckedSubItemAdapter(context, items, hideDivider);
        return setAdapter(adapter, listener);
    }

    /**
     * 设置Message
     */
    public BaseDialogBuilder setVigourLoadingLayout(String message) {
        flags |= CONTENT_TYPE_LOADING_LAYOUT;
        return setVigourLoadingLayout(message, 0);
    }

    /**
     * 设置Message
     */
    public BaseDialogBuilder setVigourLoadingLayout(String message, int repeatTime) {
        flags |= CONTENT_TYPE_LOADING_LAYOUT;
        return addLoadingLayout(message, repeatTime, 0, 0);
    }

    public BaseDialogBuilder setVigourLoadingLayout(String message, int StartColor, int EndColor) {
        flags |= CONTENT_TYPE_LOADING_LAYOUT;
        return addLoadingLayout(message, 0, StartColor, EndColor);
    }

    /**
     * A non-zero `repeatTime` takes precedence, and colors apply only when both are non-zero; for
     * example, (msg, 0, c1, 0) applies neither, leaving the bar's defaults. The text weight is 65
     * on pads and 60 elsewhere.
     */
    public final BaseDialogBuilder addLoadingLayout(String message, int repeatTime, int StartColor, int EndColor) {
        flags |= CONTENT_TYPE_LOADING_LAYOUT;

        /** 判断scrollView(contentLayout)是否存在，无则重置，有则不变 */
        if (scrollView == null) {
            setupContentLayout();
        }

        View messageView = View.inflate(getContext(), R.layout.torviria_dialog_vigour_loading_layout, null);
        LinearLayout progressbarLayout = (LinearLayout) messageView.findViewById(R.id.content_loading_layout_progressbar);
        progressBar = CustomProgressBar.createProgressBar(getContext(), 0);
        if (repeatTime != 0) {
            progressBar.openRepeat(getContext(), repeatTime);
        } else if (StartColor != 0 && EndColor != 0) {
            progressBar.setLoaingColor(StartColor, EndColor);
        }
        progressText = (TextView) messageView.findViewById(R.id.content_loading_layout_desc);
        VTextWeightUtils.setTextWeightCustom(progressText, VDeviceUtils.isPad() ? 65 : 60);
        progressText.setText(message);
        progressbarLayout.addView(progressBar.getView());
        contentLayout.addView(messageView);

        BaseDialogBuilder materialAlertDialogBuilder = setView(scrollView);
        return materialAlertDialogBuilder;
    }


    /**
     * Called by the message and description text views with their line state; it does nothing
     * before any section exists or for single-line text. Once triggered, the checkbox and
     * description stay start-aligned, because nothing here restores centering.
     */
    public final VCustomTextView.OnTextViewChangeListener textChangeListener =
            new VCustomTextView.OnTextViewChangeListener() {
                @Override
                public void onViewChange(int viewId, boolean isMultiLine) {
                    if (contentLayout == null || !isMultiLine) {
                        return;
                    }
                    VLogUtils.d("VDialog/BaseDialogBuilder", "onViewChange isMultiLine");
                    if (checkBox != null && checkBox.getView() != null) {
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) checkBox.getView().getLayoutParams();
                        layoutParams.gravity = Gravity.LEFT | Gravity.START;
                        checkBox.getView().setLayoutParams(layoutParams);
                    }

                    if (descriptionMessage != null) {
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) descriptionMessage.getLayoutParams();
                        layoutParams.gravity =  Gravity.LEFT | Gravity.START;
                        descriptionMessage.setLayoutParams(layoutParams);
                    }
                }
            };

    /**
     * Appends the caller's view as a section; Android throws `IllegalStateException` from
     * `addView` if the view already has a parent.
     */
    public BaseDialogBuilder setVigourCustomView(View childView) {
        flags |= CONTENT_TYPE_VIEW_CUSTOM;

        /** 判断scrollView(contentLayout)是否存在，无则重置，有则不变 */
        if (scrollView == null) {
            setupContentLayout();
        }

        contentLayout.addView(childView);

        BaseDialogBuilder materialAlertDialogBuilder = setView(scrollView);
        return materialAlertDialogBuilder;
    }

    /**
     * Null until a section setter has created the container.
     */
    public View getVigourView(){
        return scrollView;
    }

    /**
     * Must be called only after a progress or loading section has been added, since it
     * dereferences `progressBar`.
     */
    public View getVigourProgressBar() {
        return progressBar.getView();
    }


    /**
     * Like the other plain getters below, this returns null until its section setter has run; the
     * progress and loading layouts both write this field, so the one added last wins.
     */
    public TextView getProgressTextView() {
        return progressText;
    }

    public TextView getProgressPercentTextView() {
        return progressPercent;
    }

    public TextView getTransportTextView() {
        return transportText;
    }

    public TextView getCustomMessageTextView() {
        return customMessageText;
    }

    public VDialogContentMessageTextView getFirstMessageTextView() {
        return firstMessage;
    }

    public VDialogContentMessageTextView getSecondMessageTextView() {
        return secondMessage;
    }

    public TextView getDescriptionMessageTextView() {
        return descriptionMessage;
    }

    public TextView getIconMessageTextView() {
        return iconMessageText;
    }

    public ImageView getIconMessageImageView() {
        return iconImage;
    }

    /**
     * Must be called only after `setVigourCheckBoxMessage`, since it dereferences `checkBox`.
     */
    public View getVigourCheckBox() {
        return checkBox.getView();
    }


}
