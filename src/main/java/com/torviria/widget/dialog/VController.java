/*
 * Builds an alert-style dialog layout in code: a header, a scrolling message, an optional list, an
 * optional custom view and a button bar. AlertParams gathers builder settings, and apply() copies
 * them into the controller through setters that store the values. installContent() then builds
 * views from that stored state and sets them as the dialog content, so settings made before it
 * appear in the layout. Setters called later update only views that already exist. Button clicks
 * send a copy of the button's Message, and then a dismiss message, to a main-looper handler that
 * runs the listener and closes the dialog.
 */
package com.torviria.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.torviria.widget.button.VButton;

import java.lang.ref.WeakReference;

/**
 * 对话框内容：标题区（图标、标题、副标题）、消息或自定义视图或列表、按钮栏
 */
public class VController {
    /**
     * DialogInterface button constants are negative, so the value 1 never clashes with a button
     * message in handleMessage.
     */
    private static final int MSG_DISMISS_DIALOG = 1;

    public final Context context;
    public final VDialog dialog;
    public final Window window;
    public final Handler handler;

    /**
     * Message templates; each click sends a copy made with Message.obtain, so a template can be
     * sent again on later clicks.
     */
    public Message positiveMessage;
    public Message negativeMessage;
    public Message neutralMessage;

    private CharSequence title;
    private CharSequence subTitle;
    private CharSequence message;
    private View customTitleView;
    private View view;
    private int viewSpacingLeft;
    private int viewSpacingTop;
    private int viewSpacingRight;
    private int viewSpacingBottom;
    private boolean viewSpacingSpecified;
    private int iconId;
    private Drawable icon;
    private boolean titleScrollable;
    private int maxFilletLevel = -1;
    private ListAdapter adapter;
    /**
     * −1 means no preselected item in single-choice lists.
     */
    private int checkedItem = -1;
    private int listChoiceMode = ListView.CHOICE_MODE_NONE;

    /**
     * Index 0 is positive, 1 is negative and 2 is neutral in all three arrays; getButton and
     * setButton use the same mapping.
     */
    private final CharSequence[] buttonTexts = new CharSequence[3];
    private final Drawable[] buttonIcons = new Drawable[3];
    private final VButton[] buttons = new VButton[3];

    private LinearLayout backgroundView;
    private VCustomScrollView topScrollView;
    private VCustomScrollView bottomScrollView;
    private TextView titleView;
    private TextView subTitleView;
    private TextView messageView;
    private ImageView iconView;
    private ListView listView;
    private FrameLayout customPanel;

    /**
     * The clicked view is matched by identity against the created buttons. The dismiss message is
     * always sent, even when the button has no listener. Messages built by setButton target the
     * same handler, so the listener runs before the dismiss.
     */
    private final View.OnClickListener buttonHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Message msg = null;
            if (v == buttons[0] && positiveMessage != null) {
                msg = Message.obtain(positiveMessage);
            } else if (v == buttons[1] && negativeMessage != null) {
                msg = Message.obtain(negativeMessage);
            } else if (v == buttons[2] && neutralMessage != null) {
                msg = Message.obtain(neutralMessage);
            }
            if (msg != null) {
                msg.sendToTarget();
            }
            // 点击任一按钮后关闭对话框
            handler.obtainMessage(MSG_DISMISS_DIALOG, dialog).sendToTarget();
        }
    };

    /**
     * The dialog is held weakly, so a pending message does not keep a dismissed dialog alive; the
     * main looper ensures listeners run on the UI thread.
     */
    private static final class ButtonHandler extends Handler {
        private final WeakReference<DialogInterface> dialogRef;

        ButtonHandler(DialogInterface dialog) {
            super(Looper.getMainLooper());
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DialogInterface.BUTTON_POSITIVE:
                case DialogInterface.BUTTON_NEGATIVE:
                case DialogInterface.BUTTON_NEUTRAL:
                    // The listener runs only while the dialog is still reachable, and it receives
                    // the button constant as its which argument.
                    if (msg.obj instanceof DialogInterface.OnClickListener && dialogRef.get() != null) {
                        ((DialogInterface.OnClickListener) msg.obj).onClick(dialogRef.get(), msg.what);
                    }
                    break;
                case MSG_DISMISS_DIALOG:
                    ((DialogInterface) msg.obj).dismiss();
                    break;
                default:
                    break;
            }
        }
    }

    public VController(Context context, VDialog dialog, Window window) {
        this.context = context;
        this.dialog = dialog;
        this.window = window;
        this.handler = new ButtonHandler(dialog);
    }

    /**
     * Clearing obj drops the listener that setButton placed in the message.
     */
    public static void releaseMessage(Message message) {
        if (message != null) {
            message.obj = null;
        }
    }

    public void installContent() {
        // Children are added top to bottom: header, message, list, custom panel and button bar.
        backgroundView = new LinearLayout(context);
        backgroundView.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(24);

        topScrollView = new VCustomScrollView(context);
        LinearLayout topPanel = new LinearLayout(context);
        topPanel.setOrientation(LinearLayout.VERTICAL);
        topPanel.setGravity(Gravity.CENTER_HORIZONTAL);
        topPanel.setPadding(padding, padding, padding, 0);
        // A custom title replaces the icon, title and subtitle views. Those fields then stay null,
        // and later calls to setTitle, setSubTitle or setIcon only store their values.
        if (customTitleView != null) {
            topPanel.addView(customTitleView);
        } else {
            iconView = new ImageView(context);
            iconView.setId(android.R.id.icon);
            topPanel.addView(iconView);
            titleView = new TextView(context);
            titleView.setId(R.id.alertTitle);
            titleView.setTextAppearance(android.R.style.TextAppearance_Material_DialogWindowTitle);
            titleView.setGravity(Gravity.CENTER);
            topPanel.addView(titleView);
            subTitleView = new TextView(context);
            subTitleView.setGravity(Gravity.CENTER);
            topPanel.addView(subTitleView);
            setIconInternal();
            setTextInternal(titleView, title);
            setTextInternal(subTitleView, subTitle);
        }
        topScrollView.addView(topPanel);
        // The header shows only for a custom title or a non-empty title; an icon or subtitle alone
        // leaves it hidden.
        topScrollView.setVisibility(customTitleView != null || !TextUtils.isEmpty(title) ? View.VISIBLE : View.GONE);
        backgroundView.addView(topScrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        VCustomScrollView messageScroll = new VCustomScrollView(context);
        messageView = new TextView(context);
        messageView.setId(android.R.id.message);
        messageView.setTextAppearance(android.R.style.TextAppearance_Material_Subhead);
        messageView.setPadding(padding, dp(16), padding, 0);
        messageScroll.addView(messageView);
        setTextInternal(messageView, message);
        // The scroll wrapper takes on the message view's visibility, so an empty message hides the
        // whole area.
        messageScroll.setVisibility(messageView.getVisibility());
        // Height 0 with weight 1 makes the message, list and custom panel share the leftover
        // height of the layout.
        backgroundView.addView(messageScroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        if (adapter != null) {
            listView = new ListView(context);
            listView.setChoiceMode(listChoiceMode);
            listView.setAdapter(adapter);
            // Selects the preset item and scrolls to it; checkedItems, applied next, can still
            // change the check state of each position.
            if (checkedItem > -1) {
                listView.setItemChecked(checkedItem, true);
                listView.setSelection(checkedItem);
            }
            for (int i = 0; checkedItems != null && i < checkedItems.length; i++) {
                listView.setItemChecked(i, checkedItems[i]);
            }
            // Both listeners are set by AlertParams.createListView; without it they are null.
            listView.setOnItemClickListener(listItemClick);
            listView.setOnItemSelectedListener(itemSelectedListener);
            backgroundView.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }

        customPanel = new FrameLayout(context);
        if (view != null) {
            // Padding is applied only through the five-argument setView; the one-argument form
            // leaves the panel at its default padding.
            if (viewSpacingSpecified) {
                customPanel.setPadding(viewSpacingLeft, viewSpacingTop, viewSpacingRight, viewSpacingBottom);
            }
            customPanel.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            customPanel.setVisibility(View.GONE);
        }
        backgroundView.addView(customPanel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        bottomScrollView = new VCustomScrollView(context);
        LinearLayout buttonPanel = new LinearLayout(context);
        buttonPanel.setPadding(padding, dp(16), padding, dp(16));
        // 顺序：取消、中立、确定
        int[] order = {1, 2, 0};
        // Indexed like buttonTexts, so the positive button gets button1, negative button2 and
        // neutral button3.
        int[] ids = {android.R.id.button1, android.R.id.button2, android.R.id.button3};
        boolean hasButton = false;
        for (int index : order) {
            // A button with neither text nor icon is not created, and its slot in buttons stays
            // null.
            if (TextUtils.isEmpty(buttonTexts[index]) && buttonIcons[index] == null) {
                continue;
            }
            VButton button = new VButton(context, null, 0, R.style.Vigour_VDialog_Button);
            button.setId(ids[index]);
            button.setText(buttonTexts[index]);
            if (buttonIcons[index] != null) {
                button.setIcon(buttonIcons[index]);
            }
            button.setOnClickListener(buttonHandler);
            // Zero width with weight 1 splits the bar evenly among the buttons that exist.
            buttonPanel.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            buttons[index] = button;
            hasButton = true;
        }
        bottomScrollView.addView(buttonPanel);
        bottomScrollView.setVisibility(hasButton ? View.VISIBLE : View.GONE);
        backgroundView.addView(bottomScrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Replaces the dialog's content, so calling this again discards the views built before.
        dialog.setContentView(backgroundView);
    }

    private int dp(int value) {
        // Rounds after scaling; with density 2.75, 24 dp becomes 66 px.
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    private static void setTextInternal(TextView textView, CharSequence text) {
        if (textView != null) {
            textView.setText(text);
            // Null or empty text hides the view instead of leaving a blank line.
            textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    private void setIconInternal() {
        if (iconView == null) {
            return;
        }
        // A drawable takes priority over a resource id; with neither set, the icon view is hidden.
        if (icon != null) {
            iconView.setImageDrawable(icon);
        } else if (iconId != 0) {
            iconView.setImageResource(iconId);
        }
        iconView.setVisibility(icon != null || iconId != 0 ? View.VISIBLE : View.GONE);
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        setTextInternal(titleView, title);
        // Only ever shows the header; clearing the title later does not hide it again.
        if (topScrollView != null && !TextUtils.isEmpty(title)) {
            topScrollView.setVisibility(View.VISIBLE);
        }
    }

    public void setSubTitle(CharSequence subTitle) {
        this.subTitle = subTitle;
        setTextInternal(subTitleView, subTitle);
    }

    public void setCustomTitle(View customTitleView) {
        this.customTitleView = customTitleView;
    }

    public void setMessage(CharSequence message) {
        this.message = message;
        setTextInternal(messageView, message);
        if (messageView != null) {
            ((View) messageView.getParent()).setVisibility(messageView.getVisibility());
        }
    }

    public void setView(View view) {
        this.view = view;
        // Clears the flag so spacing from an earlier five-argument call is not reused.
        this.viewSpacingSpecified = false;
    }

    public void setView(View view, int left, int top, int right, int bottom) {
        this.view = view;
        this.viewSpacingSpecified = true;
        this.viewSpacingLeft = left;
        this.viewSpacingTop = top;
        this.viewSpacingRight = right;
        this.viewSpacingBottom = bottom;
    }

    public void setIcon(int resId) {
        // The two icon setters exclude each other, and each one clears the value of the other.
        this.icon = null;
        this.iconId = resId;
        setIconInternal();
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
        this.iconId = 0;
        setIconInternal();
    }

    public void setTitleScrollable(boolean titleScrollable) {
        this.titleScrollable = titleScrollable;
    }

    public boolean getTitleScrollable() {
        return titleScrollable;
    }

    public void setMaxFilletLevel(int level) {
        this.maxFilletLevel = level;
    }

    /**
     * 设置按钮；listener 与 msg 都为空时点击只关闭对话框
     */
    public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener, Message msg, Drawable icon) {
        if (msg == null && listener != null) {
            msg = handler.obtainMessage(whichButton, listener);
        }
        int index;
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                positiveMessage = msg;
                index = 0;
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                negativeMessage = msg;
                index = 1;
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                neutralMessage = msg;
                index = 2;
                break;
            default:
                throw new IllegalArgumentException("Button does not exist");
        }
        buttonTexts[index] = text;
        buttonIcons[index] = icon;
    }

    /**
     * Returns null before installContent and for buttons that were not created because they had
     * neither text nor icon.
     */
    public VButton getButton(int whichButton) {
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                return buttons[0];
            case DialogInterface.BUTTON_NEGATIVE:
                return buttons[1];
            case DialogInterface.BUTTON_NEUTRAL:
                return buttons[2];
            default:
                return null;
        }
    }

    public ListView getListView() {
        return listView;
    }

    public TextView getMessageView() {
        return messageView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getSubTitleView() {
        return subTitleView;
    }

    public ImageView getIconView() {
        return iconView;
    }

    public View getDialogBackgroundView() {
        return backgroundView;
    }

    public VCustomScrollView getTopScrollView() {
        return topScrollView;
    }

    public VCustomScrollView getBottomScrollView() {
        return bottomScrollView;
    }

    /**
     * 标题区上方没有覆盖层
     */
    public View getTopScrollCoverView() {
        return null;
    }

    /**
     * Looks only inside the custom view; the message, header and list are not checked.
     */
    public boolean hasInputView() {
        return view != null && VDialogUtils.hasInputView(view);
    }

    /**
     * 内容中有不确定进度的进度条即为加载对话框
     */
    public boolean isLoadingDialog() {
        return view != null && hasIndeterminateProgress(view);
    }

    /**
     * Depth-first search that stops at the first indeterminate ProgressBar; a determinate one
     * counts as no match.
     */
    private static boolean hasIndeterminateProgress(View v) {
        if (v instanceof ProgressBar) {
            return ((ProgressBar) v).isIndeterminate();
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasIndeterminateProgress(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 构造器收集的参数，create 时应用到 VController
     */
    public static class AlertParams {
        public final Context mContext;
        public CharSequence mTitle;
        public CharSequence mSubTitle;
        public CharSequence mMessage;
        public View mCustomTitleView;
        public Drawable mIcon;
        public int mIconId;
        public CharSequence mPositiveButtonText;
        public Drawable mPositiveButtonIcon;
        public DialogInterface.OnClickListener mPositiveButtonListener;
        public CharSequence mNegativeButtonText;
        public Drawable mNegativeButtonIcon;
        public DialogInterface.OnClickListener mNegativeButtonListener;
        public CharSequence mNeutralButtonText;
        public Drawable mNeutralButtonIcon;
        public DialogInterface.OnClickListener mNeutralButtonListener;
        public boolean mCancelable = true;
        public DialogInterface.OnCancelListener mOnCancelListener;
        public DialogInterface.OnDismissListener mOnDismissListener;
        public DialogInterface.OnKeyListener mOnKeyListener;
        public CharSequence[] mItems;
        public ListAdapter mAdapter;
        public DialogInterface.OnClickListener mOnClickListener;
        public int mViewLayoutResId;
        public View mView;
        public int mViewSpacingLeft;
        public int mViewSpacingTop;
        public int mViewSpacingRight;
        public int mViewSpacingBottom;
        public boolean mViewSpacingSpecified;
        public boolean[] mCheckedItems;
        public boolean mIsMultiChoice;
        public boolean mIsSingleChoice;
        public int mCheckedItem = -1;
        public DialogInterface.OnMultiChoiceClickListener mOnCheckboxClickListener;
        public Cursor mCursor;
        public String mLabelColumn;
        public String mIsCheckedColumn;
        public boolean mForceInverseBackground;
        public AdapterView.OnItemSelectedListener mOnItemSelectedListener;
        public boolean mRecycleOnMeasure = true;

        public AlertParams(Context context) {
            mContext = context;
        }

        /**
         * A custom title excludes the title, subtitle and icon. When both icon forms are set, the
         * resource id is applied second and wins, because setIcon(int) clears the drawable.
         */
        public void apply(VController controller) {
            if (mCustomTitleView != null) {
                controller.setCustomTitle(mCustomTitleView);
            } else {
                if (mTitle != null) {
                    controller.setTitle(mTitle);
                }
                if (mSubTitle != null) {
                    controller.setSubTitle(mSubTitle);
                }
                if (mIcon != null) {
                    controller.setIcon(mIcon);
                }
                if (mIconId != 0) {
                    controller.setIcon(mIconId);
                }
            }
            if (mMessage != null) {
                controller.setMessage(mMessage);
            }
            // A button is set up when it has text or an icon; its listener may be null, and a
            // click then only dismisses the dialog.
            if (mPositiveButtonText != null || mPositiveButtonIcon != null) {
                controller.setButton(DialogInterface.BUTTON_POSITIVE, mPositiveButtonText, mPositiveButtonListener, null, mPositiveButtonIcon);
            }
            if (mNegativeButtonText != null || mNegativeButtonIcon != null) {
                controller.setButton(DialogInterface.BUTTON_NEGATIVE, mNegativeButtonText, mNegativeButtonListener, null, mNegativeButtonIcon);
            }
            if (mNeutralButtonText != null || mNeutralButtonIcon != null) {
                controller.setButton(DialogInterface.BUTTON_NEUTRAL, mNeutralButtonText, mNeutralButtonListener, null, mNeutralButtonIcon);
            }
            // Items, a cursor or an adapter each trigger a list; createListView decides which of
            // them is used.
            if (mItems != null || mCursor != null || mAdapter != null) {
                createListView(controller);
            }
            // A view object takes priority over a layout id. Inflating with a null parent drops
            // the root's layout_ attributes, and the view's spacing is not applied.
            if (mView != null) {
                if (mViewSpacingSpecified) {
                    controller.setView(mView, mViewSpacingLeft, mViewSpacingTop, mViewSpacingRight, mViewSpacingBottom);
                } else {
                    controller.setView(mView);
                }
            } else if (mViewLayoutResId != 0) {
                controller.setView(LayoutInflater.from(mContext).inflate(mViewLayoutResId, null));
            }
        }

        private void createListView(final VController controller) {
            // A supplied adapter is used as it is. Otherwise the row layout follows the choice
            // mode, and multi-choice wins when both flags are set.
            ListAdapter listAdapter = mAdapter;
            if (listAdapter == null) {
                int layout = mIsMultiChoice ? android.R.layout.simple_list_item_multiple_choice
                        : mIsSingleChoice ? android.R.layout.simple_list_item_single_choice : android.R.layout.simple_list_item_1;
                if (mCursor != null) {
                    // Binds the label column to text1 of each row, with no content-observer flags.
                    listAdapter = new SimpleCursorAdapter(mContext, layout, mCursor, new String[]{mLabelColumn}, new int[]{android.R.id.text1}, 0);
                    if (mIsMultiChoice && mIsCheckedColumn != null) {
                        // The checked state read from the cursor replaces any mCheckedItems given
                        // earlier.
                        mCheckedItems = readCheckedColumn(mCursor, mIsCheckedColumn);
                    }
                } else {
                    listAdapter = new ArrayAdapter<>(mContext, layout, android.R.id.text1, mItems);
                }
            }
            controller.adapter = listAdapter;
            controller.checkedItem = mCheckedItem;
            controller.listChoiceMode = mIsMultiChoice ? ListView.CHOICE_MODE_MULTIPLE
                    : mIsSingleChoice ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE;
            // Copies into finals fix the listeners and flags at apply time; the checked array is
            // shared, not copied.
            final DialogInterface.OnClickListener onClick = mOnClickListener;
            final DialogInterface.OnMultiChoiceClickListener onCheckbox = mOnCheckboxClickListener;
            final boolean[] checkedItems = mCheckedItems;
            final boolean multi = mIsMultiChoice;
            final boolean single = mIsSingleChoice;
            controller.checkedItems = checkedItems;
            controller.listItemClick = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (multi) {
                        // ListView has already toggled the check when this runs, so the state read
                        // here is the new state. Multi-choice updates the array, notifies the
                        // callback and leaves the dialog open.
                        boolean checked = controller.listView.isItemChecked(position);
                        if (checkedItems != null && position < checkedItems.length) {
                            checkedItems[position] = checked;
                        }
                        if (onCheckbox != null) {
                            onCheckbox.onClick(controller.dialog, position, checked);
                        }
                        return;
                    }
                    if (onClick != null) {
                        onClick.onClick(controller.dialog, position);
                    }
                    // Single choice keeps the dialog open after a pick, while a plain list
                    // dismisses it after the callback.
                    if (!single) {
                        controller.dialog.dismiss();
                    }
                }
            };
            controller.itemSelectedListener = mOnItemSelectedListener;
        }

        private static boolean[] readCheckedColumn(Cursor cursor, String column) {
            // Only a value of exactly 1 counts as checked. The loop stops early if a row cannot be
            // reached, and the cursor is then returned to its earlier position.
            boolean[] checked = new boolean[cursor.getCount()];
            int index = cursor.getColumnIndexOrThrow(column);
            int position = cursor.getPosition();
            for (int i = 0; i < checked.length && cursor.moveToPosition(i); i++) {
                checked[i] = cursor.getInt(index) == 1;
            }
            cursor.moveToPosition(position);
            return checked;
        }
    }

    /**
     * These list fields are filled in by AlertParams.createListView and read by installContent.
     */
    private AdapterView.OnItemClickListener listItemClick;
    private AdapterView.OnItemSelectedListener itemSelectedListener;
    private boolean[] checkedItems;
}
