/*
 * Lists the user's saved common words, lets them add one through a dialog, and lets them switch
 * the list into a manage mode from the title bar. Words are read from CommonWordsModel on the IO
 * pool and handed to the adapter on the main thread. A ContentObserver on the model runs that load
 * again on every data change. The create button builds one dialog on first use and reuses it, and
 * its text field, counter and confirm button live in fields. As a result, updateTextNumber and
 * setPositiveEnabled work only after createDialog has run.
 */
package com.vivo.accessibility.hear.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.accessibility.BaseApplication;
import com.vivo.accessibility.hear.R;
import com.vivo.accessibility.hear.entity.CommonWord;
import com.vivo.accessibility.hear.model.CommonWordsModel;
import com.vivo.accessibility.hear.ui.CommonWordAdapter;
import com.vivo.accessibility.hear.util.ToastUtils;
import com.vivo.accessibility.lib.db.DataManager;
import com.vivo.accessibility.lib.util.FontsUtil;
import com.vivo.accessibility.lib.util.Logit;
import com.vivo.accessibility.lib.util.RegexUtil;
import com.vivo.accessibility.lib.util.ThreadPool;
import com.vivo.vivowidget.AnimRoundRectButton;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class CommonWordActivity extends BaseVigourCompactActivity implements View.OnClickListener{
    private static final String TAG = "CommonWordActivity";
    public CommonWordsModel commonWordsModel;
    public EditText editText;
    public TextView textNumView;
    public AlertDialog dialog;
    public CommonWordAdapter adapter;
    public AnimRoundRectButton positiveButton;
    public TextWatcher textWatcher;
    /**
     * Main-looper handler that runs the keyboard retry loop; it is created in onCreate.
     */
    public Handler handler;
    public InputMethodManager inputMethodManager;
    public ContentObserver dataObserver;

    // Retries until the soft keyboard is actually shown.
    public Runnable showInputRunnable = new Runnable() {
        @Override
        public void run() {
            if (editText != null) {
                // showSoftInput returns false when the request is not accepted, so the runnable
                // posts itself again every 100 ms until it succeeds or editText is null.
                boolean showResult = inputMethodManager.showSoftInput(editText, 0);
                if (!showResult) {
                    handler.postDelayed(this, 100L);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = View.inflate(BaseApplication.getAppContext(), R.layout.hear_activity_common_word, null);
        // fragmentContainer was assigned by super.onCreate, so this must come after that call.
        fragmentContainer.addView(contentView);
        getWindow().setStatusBarColor(getColor(R.color.white));
        View rootView = getWindow().getDecorView();
        // Reads the flags set by the base onCreate and ORs in the light status-bar and light
        // navigation-bar flags. This gives dark icons on the white bars without dropping the other
        // flags.
        int uiFlags = rootView.getSystemUiVisibility();
        uiFlags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        rootView.setSystemUiVisibility(uiFlags);
        commonWordsModel = new CommonWordsModel();
        handler = new Handler(Looper.getMainLooper());
        inputMethodManager = (InputMethodManager) BaseApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        AnimRoundRectButton createButton = findViewById(R.id.common_word_create);
        createButton.setTypeface(FontsUtil.setHanYiTypeface(80,0));
        createButton.setBgLineColor(getColor(R.color.hear_positive_button_privacy_permission_color));
        createButton.setOnClickListener(this);
        setCenterTitle(getString(R.string.hear_common_view_activity_title));
        setTiltRightText(getString(R.string.hear_common_word_manage));
        setTiltRightTextColor(getColor(R.color.hear_positive_button_privacy_permission_color));
        RecyclerView recyclerView = findViewById(R.id.common_words_activity_recycler);
        adapter =  new CommonWordAdapter(commonWordsModel, 1, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // First load; later loads come from the observer registered below.
        loadCommonWords();
        if (dataObserver == null) {
            // With a null handler, onChange runs on whatever thread delivers the notification.
            // loadCommonWords moves its results to the main thread itself.
            dataObserver = new ContentObserver(null) {
                @Override
                public void onChange(boolean selfChange) {
                    Logit.d(TAG, "on data change");
                    super.onChange(selfChange);
                    loadCommonWords();
                }
            };
            commonWordsModel.registerObserver(dataObserver);
        }
        View.OnClickListener manageClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // changeState toggles the adapter, and the branch then reads the new state.
                // Entering manage mode shows complete on the right and cancel on the left; leaving
                // it restores the manage text and the back button.
                adapter.changeState();
                if (adapter.isManageState()) {
                    setTiltRightText(getString(R.string.hear_common_word_complete));
                    setTiltRightTextColor(getColor(R.color.hear_positive_button_privacy_permission_color));
                    setTiltLeftText(getString(R.string.hear_dialog_btn_negative));
                    setTiltLeftTextColor(getColor(R.color.hear_positive_button_privacy_permission_color));
                    // Cancel leaves manage mode the same way complete does: one more changeState,
                    // then the normal title buttons.
                    View.OnClickListener click = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            adapter.changeState();
                            setTiltRightText(getString(R.string.hear_common_word_manage));
                            setTiltRightTextColor(getColor(R.color.hear_positive_button_privacy_permission_color));
                            setLeftBackButton();
                        }
                    };
                    if (leftButton != null) {
                        leftButton.setOnClickListener(click);
                    }
                } else {
                    setTiltRightText(getString(R.string.hear_common_word_manage));
                    setTiltRightTextColor(getColor(R.color.hear_positive_button_privacy_permission_color));
                    setLeftBackButton();
                }
            }
        };
        if (rightButton != null) {
            rightButton.setOnClickListener(manageClick);
        }
    }

    public final void loadCommonWords() {
        // subscribeOn runs the model query on the IO pool, and observeOn delivers each list on the
        // main thread because addList updates views. Errors are only logged and the current list
        // stays shown.
        commonWordsModel.getCommonWords().observeOn(AndroidSchedulers.mainThread()).subscribeOn(ThreadPool.IO())
                .subscribe((commonWordList) -> {
                    adapter.addList(commonWordList);
                }, (throwThrowable) -> {
                   Logit.e(TAG,"error is ",throwThrowable);
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the callback stops the keyboard retry loop, which would otherwise keep posting
        // itself after the activity is destroyed.
        if (handler != null) {
            handler.removeCallbacks(showInputRunnable);
        }
        // A dialog still showing when the activity is destroyed would leak its window.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (dataObserver != null) {
            commonWordsModel.unRegisterObserver(dataObserver);
            dataObserver = null;
        }
    }

    public AlertDialog createDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.hear_dialog_edit_common_word, null);
        // The dialog is not cancelable, so back and outside taps do nothing and only its two
        // buttons close it.
        AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.SlideDialogTheme)
                .setView(view)
                .setCancelable(false)
                .create();
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        editText = view.findViewById(R.id.dialog_create_edit);
        textNumView = view.findViewById(R.id.dialog_create_text_num);
        // The watcher is created once and kept in a field, and createDialog itself runs once
        // because onClick keeps the dialog.
        if (null == textWatcher) {
            textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // For example, a 50th character gives length 50, so the counter turns the
                    // max-hint color and confirm stays enabled. Clearing the text gives 0 and
                    // disables confirm.
                    int length = updateTextNumber();
                    if (length >= 50) {
                        textNumView.setTextColor(getColor(R.color.hear_common_word_dialog_hint_max));
                    } else {
                        textNumView.setTextColor(getColor(R.color.hear_common_word_dialog_text_num));
                    }
                    setPositiveEnabled(length > 0);
                }
            };
        }
        // Strips spaces from input and rejects unsupported characters
        InputFilter inputFilter = (source, start, end, dest, dstart, dend) -> {
            // Deletions arrive with an empty source and return null, so they apply unchanged. A
            // paste of "a b" that passes isCommonWord is replaced by "ab", and text failing the
            // check is dropped.
            if (!TextUtils.isEmpty(source.toString())) {
                String result = source.toString().replaceAll(" ", "");
                if (RegexUtil.isCommonWord(result)) {
                    return TextUtils.equals(result, source.toString()) ? null : result;
                } else {
                    return "";
                }
            }
            return null;
        };
        // Filters run in array order, so spaces are stripped before the 50-character cap applies.
        editText.setFilters(new InputFilter[]{inputFilter, new InputFilter.LengthFilter(50)});
        editText.addTextChangedListener(textWatcher);
        positiveButton = view.findViewById(R.id.dialog_create_positive);
        positiveButton.setBgLineColor(getColor(R.color.hear_positive_button_privacy_permission_color));
        positiveButton.setTypeface(FontsUtil.setHanYiTypeface(80,0));
        TextView negativeButton = view.findViewById(R.id.dialog_create_negative);
        // Tapping the message area goes through onClick, which focuses the field again and
        // restarts the keyboard retry loop.
        view.findViewById(R.id.dialog_create_msg).setOnClickListener(this);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editText.getText().toString();

                // Text that fails the check shows a toast, and the dialog stays open with its
                // text.
                if (!RegexUtil.isEditTextLegal(text)) {
                    ToastUtils.showToast(getString(R.string.hear_none_support_character), Toast.LENGTH_SHORT);
                    return;
                }
                CommonWord word = new CommonWord();
                // Wall-clock time, so the order survives a reboot.
                long currentTime = System.currentTimeMillis();
                word.setCommonWord(text);
                word.setOrderTime(currentTime);
                word.setCreateTime(currentTime);

                // The adapter is updated before the save so the new word appears at once; the save
                // callbacks only log.
                adapter.addCommonWordForVCode(word);
                adapter.reportData("4", String.valueOf(adapter.getItemCount()));
                commonWordsModel.addCommonWord(word, new DataManager.AddedCallBack() {
                    @Override
                    public void onDataAddFail() {
                        Logit.d(TAG, "add fail");
                    }

                    @Override
                    public <T> void onDataAdded(T data) {
                        Logit.d(TAG, "add success");
                    }
                });
                // Clearing the field fires afterTextChanged, which resets the counter to 0 and
                // disables confirm for the next time the reused dialog opens.
                editText.setText("");
                alertDialog.dismiss();
            }
        });
        return alertDialog;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.common_word_create) {
            int size = adapter.getItemCount();
            // Allows at most 50 words; at 50 or more, only a toast is shown.
            if (size < 50) {
                if (dialog == null) {
                    dialog = createDialog(this);
                }
                dialog.show();
                // Sets confirm to match whatever text remains in the reused field.
                setPositiveEnabled(updateTextNumber() > 0);
                editText.requestFocus();
                // Removing the callback first stops repeated taps from running several retry loops
                // at once.
                handler.removeCallbacks(showInputRunnable);
                handler.postDelayed(showInputRunnable, 100L);
            } else {
                ToastUtils.showToast(getString(R.string.hear_common_word_max_hint), Toast.LENGTH_SHORT);
            }
        } else if (v.getId() == R.id.dialog_create_msg) {
            // This branch is reached only from the dialog, so editText is already set.
            editText.requestFocus();
            handler.removeCallbacks(showInputRunnable);
            handler.postDelayed(showInputRunnable, 100L);
        }
    }

    public final int updateTextNumber() {
        int length = 0;
        // Null or empty text counts as 0. Otherwise the count is the number of UTF-16 chars, which
        // is how LengthFilter counts too.
        String text = editText.getText() != null ? editText.getText().toString() : null;
        if (!TextUtils.isEmpty(text)) {
            length = text.length();
        }
        String number = "" + length;
        textNumView.setText(getString(R.string.hear_common_word_current_text_num, number));
        return length;
    }

    public final void setPositiveEnabled(boolean enabled) {
        // A disabled button is also dimmed to 30% opacity; this needs positiveButton from
        // createDialog.
        positiveButton.setEnabled(enabled);
        if (enabled) {
            positiveButton.setAlpha(1f);
        } else {
            positiveButton.setAlpha(0.3f);
        }
    }
}
