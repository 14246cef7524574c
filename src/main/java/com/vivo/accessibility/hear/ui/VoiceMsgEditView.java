/*
 * Hosts a text field with a send button and a toggle that swaps the soft keyboard for a panel of
 * saved common phrases. initView must run first, because it binds the child views, the input
 * method manager, the length filter and the click and touch handlers that most other methods rely
 * on. The phrase panel is built the first time it is shown: it loads phrases off the main thread
 * and reloads them through a content observer whenever the data changes, and onDestroy removes
 * that observer. Sending checks the text, passes it to the registered listener, reports an event
 * and clears the field.
 */
package com.vivo.accessibility.hear.ui;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.accessibility.BaseApplication;
import com.vivo.accessibility.hear.R;
import com.vivo.accessibility.hear.listener.ListenerCommonWordClick;
import com.vivo.accessibility.hear.listener.ListenerSendText;
import com.vivo.accessibility.hear.model.CommonWordsModel;
import com.vivo.accessibility.hear.util.FlavorUtil;
import com.vivo.accessibility.hear.util.ToastUtils;
import com.vivo.accessibility.lib.util.KeyboardHelper;
import com.vivo.accessibility.lib.util.Logit;
import com.vivo.accessibility.lib.util.ReflectionUtils;
import com.vivo.accessibility.lib.util.RegexUtil;
import com.vivo.accessibility.lib.util.ThreadPool;
import com.vivo.accessibility.lib.vcode.VCodeReportUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashMap;

public class VoiceMsgEditView extends ConstraintLayout implements ListenerCommonWordClick {

    private static final String TAG = "VoiceMsgEditView";
    /**
     * 是否操作了常用语
     */
    public boolean commonWordOperated;
    /**
     * 输入框发送按钮
     */
    public TextView sendButton;
    /**
     * 切换到常用语按钮
     */
    public ImageView keyboardIcon;

    public CommonWordsModel commonWordsModel;
    public ContentObserver dataObserver;
    public InputMethodManager inputMethodManager;
    public KeyboardHelper keyboardHelper;
    public RecyclerView commonWordRecycler;
    // 关联的常用语视图
    public View commonWordsView;
    public CommonWordAdapter commonWordAdapter;

    public ListenerSendText sendTextListener;

    public boolean inMultiWindow = false;

    public Handler handler = new Handler();
    public int maxLength = 600;

    public EditText editText;
    public OnCommonWordsVisibilityListener visibilityListener;

    // 最大输入
    public InputFilter maxLengthFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // keepOriginal is the room left once the text being replaced is discounted. For
            // example, with 595 characters, no selection and a 10-character paste, the room is 5,
            // so only the first 5 pasted characters are kept. With no room at all, nothing is
            // inserted and a toast is shown.
            int keepOriginal = maxLength - (dest.length() - (dend - dstart));
            if (keepOriginal <= 0) {
                ToastUtils.showToast(R.string.hear_max_input_text, 0);
                return "";
            } else if (keepOriginal >= (end - start)) {
                return null; // keep original
            } else {
                // Turns the remaining room into an end index within source.
                keepOriginal += start;
                if (keepOriginal == start) {
                    return "";
                }
                return source.subSequence(start, keepOriginal);
            }
        }
    };

    public Runnable showKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposts itself every 100 ms until showSoftInput reports success or a caller removes
            // it from the handler.
            boolean result = inputMethodManager.showSoftInput(editText, 0);
            if (!result) {
                handler.postDelayed(this, 100L);
            }
        }
    };


    public VoiceMsgEditView(Context context) {
        this(context, null);
    }

    public VoiceMsgEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonWordsModel = new CommonWordsModel();
    }

    /**
     * Fetches phrases on the IO pool and adds them to the adapter on the main thread.
     * commonWordAdapter must already exist, which showCommonWordsOrKeyBoard ensures before the
     * first call. Errors are only logged.
     */
    public final void loadCommonWords() {
        commonWordsModel.getCommonWords().observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(ThreadPool.IO())
                .subscribe(commonWords -> {
                    commonWordAdapter.addList(commonWords);
                }, throwable -> {
                    Logit.e(TAG, "error is ", throwable);
                });
    }

    /**
     * 显示输入框
     */
    public void enterVoiceMsgEditView() {
        Logit.i(TAG, "enterVoiceMsgEditView");
        setVisibility(View.VISIBLE);
        Logit.d(TAG, "showInputKeyBoard ");
        // The request is skipped when the helper says the keyboard is already up. Any pending
        // retry is cancelled first, so only one runnable is ever queued.
        if (keyboardHelper == null || !keyboardHelper.keyBoardIsShown()) {
            handler.removeCallbacks(showKeyboardRunnable);
            editText.requestFocus();
            editText.setFocusable(true);
            handler.postDelayed(showKeyboardRunnable, 100L);
        }
    }

    /**
     * 隐藏输入框
     */
    public void exitVoiceMsgEditView() {
        Logit.i(TAG, "exitVoiceMsgEditView");
        // Closes the phrase panel without reopening the keyboard, then hides the keyboard, before
        // the view itself goes away.
        hideCommonWordsPanel(false);
        hideSoftKeyboard();
        setVisibility(View.GONE);
    }

    public final void hideSoftKeyboard() {
        Logit.d(TAG, "hideInputKeyBoard");
        //隐藏软键盘
        handler.removeCallbacks(showKeyboardRunnable);
        // The pending show retry is cancelled just before this call, so it cannot reopen the
        // keyboard afterwards.
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Returns 0 until the phrase panel has been built on its first show.
     */
    public int getCommonWordHeight() {
        if (commonWordRecycler == null) {
            return 0;
        }
        return commonWordRecycler.getHeight();
    }

    public RecyclerView getCommonWordRecycler() {
        return commonWordRecycler;
    }

    public int getSoftKeyboardHeight() {
        if (keyboardHelper == null) {
            return 0;
        }
        return keyboardHelper.getKeyBoardHeight();
    }

    public void initView(final View commonWordView, View keyboard, Activity activity) {
        this.commonWordsView = commonWordView;
        editText = findViewById(R.id.keyboard_edit);
        inputMethodManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        sendButton = findViewById(R.id.keyboard_send);
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled until sending finishes. It is re-enabled here for
                // empty or rejected input, or at the end of sendInputText.
                sendButton.setEnabled(false);
                final String inputText = editText.getText().toString();
                // Whitespace is stripped only for the emptiness and character checks; the text
                // that gets sent is the original, spaces included.
                final String atypismTexts = inputText.replaceAll("\\s", "");
                if (TextUtils.isEmpty(atypismTexts)) {
                    sendButton.setEnabled(true);
                } else {
                    boolean legal = RegexUtil.isEditTextLegal(atypismTexts);
                    if (legal) {
                        // Posting defers the send to a later pass of the main loop instead of
                        // running it inside the click callback.
                        handler.post(() -> sendInputText(inputText));
                    } else {
                        String logicKey = VoiceMsgEditView.this.getContext().getString(R.string.hear_none_support_character);
                        ToastUtils.showToast(logicKey, 0);
                        sendButton.setEnabled(true);
                    }
                }
            }
        });
        editText.setFilters(new InputFilter[]{maxLengthFilter});
        // 输入框焦点切换
        editText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (commonWordsView.isShown()) {
                        // 点击常用语输入框面板后面板自动隐藏，并显示软键盘
                        hideCommonWordsPanel(true);
                    }
                }
                // Returning false lets the field still handle the touch, so the cursor moves as
                // usual.
                return false;
            }
        });
        keyboardIcon = findViewById(R.id.ic_keyboard);
        keyboardIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommonWordsOrKeyBoard();
            }
        });
    }

    public boolean isCommonWordsMode() {
        return commonWordsView.isShown();
    }

    public boolean isSoftKeyboardShown() {
        // The keyboard counts as shown only when the helper's height exceeds 200 in magnitude.
        // With no helper the height is 0, so this returns false.
        return Math.abs(getSoftKeyboardHeight()) > 200;
    }

    @Override
    public void onCommonWordClick(String text) {
        editText.setText(text);
        // Puts the cursor after the chosen phrase, which replaces any text already typed.
        editText.setSelection(text.length());
    }

    public void onDestroy() {
        setFitsSystemWindows(false);
        // 取消观察成常用语数据
        if (dataObserver != null) {
            commonWordsModel.unRegisterObserver(dataObserver);
            dataObserver = null;
        }
    }

    @Override
    public void onManagerCommonWord() {
        if (visibilityListener != null) {
            visibilityListener.onManagerCommonWord();
        }
    }

    public void onPause() {
        exitVoiceMsgEditView();
    }

    public boolean operateCommonWord() {
        return commonWordOperated;
    }

    public void registerSendTextListener(ListenerSendText listenerSendText) {
        this.sendTextListener = listenerSendText;
    }

    public void resetOperateCommonWord() {
        commonWordOperated = false;
    }

    public void setCommonWordHeight(int commonWordHeight) {
        // Changes only the layout params object and does not request a new layout.
        commonWordsView.getLayoutParams().height = commonWordHeight;
    }

    public void setCommonWordVisible(boolean visible) {
        commonWordsView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setCommonWordsVisibilityListener(OnCommonWordsVisibilityListener listener) {
        this.visibilityListener = listener;
    }

    public void setEnquireContent(String enquireContent) {
        String msgEnquire = enquireContent;
        final int def = R.string.hear_msg_enquire_default;
        // Appends to any existing text instead of replacing it.
        if (!TextUtils.isEmpty(editText.getText())) {
            msgEnquire = editText.getText() + enquireContent;
        }
        editText.setText(msgEnquire);
        final int length = editText.getText().length();
        final int selectionEnd = 1000;
        if (length <= selectionEnd) {
            // The selection start is counted back from the end by the length of the default
            // enquiry string, then moved forward by 4, and the selection runs to the end.
            final int start = length - getResources().getString(def).length() + 4;
            editText.setSelection(start, length);
        } else {
            ToastUtils.showToast(R.string.hear_max_input_text, 0);
            editText.setSelection(selectionEnd);
        }
    }

    public void setIsInMultiWindow(boolean inMultiWindow) {
        this.inMultiWindow = inMultiWindow;
    }

    public void setKeyBoardHelper(KeyboardHelper keyBoardHelper) {
        this.keyboardHelper = keyBoardHelper;
    }

    public void showCommonWordsOrKeyBoard() {
        if (inMultiWindow) {
            // 分屏状态下，无法展示常用语，提示给用户
            Toast.makeText(getContext(), R.string.hear_not_support_commonword_notify, Toast.LENGTH_SHORT).show();
            return;
        }

        // The toggle does nothing while ReflectionUtils reports the clipboard as shown, so the
        // panel and keyboard are left as they are.
        if (ReflectionUtils.getClipboardHasShown(BaseApplication.getAppContext())) {
            return;
        }

        // An open panel is closed and the keyboard brought back. A closed panel opens only while
        // the keyboard is shown; otherwise the tap does nothing.
        if (commonWordsView.isShown()) {
            commonWordOperated = true;
            hideCommonWordsPanel(true);
        } else {
            // 键盘是展示状态
            if (isSoftKeyboardShown()) {
                commonWordOperated = true;
                commonWordsView.setVisibility(View.VISIBLE);
                if (visibilityListener != null) {
                    visibilityListener.onShowCommonWords(true);
                }
                // The first show builds the adapter and recycler and loads the phrases. Later
                // shows reuse them, and reloads come from the observer.
                if (commonWordAdapter == null) {
                    commonWordAdapter = new CommonWordAdapter(commonWordsModel, 0, getContext());
                    commonWordAdapter.setListenerCommonWordClick(this);
                    commonWordRecycler = commonWordsView.findViewById(R.id.common_words_recycler);
                    final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                    commonWordRecycler.setLayoutManager(layoutManager);
                    commonWordRecycler.setAdapter(commonWordAdapter);
                    loadCommonWords();
                }
                commonWordAdapter.reportData("1", "x");
                commonWordsModel.initCommonWord();
                if (dataObserver == null) {
                    // 常用语数据变化时重新加载
                    dataObserver = new ContentObserver(null) {
                        @Override
                        public void onChange(boolean selfChange) {
                            super.onChange(selfChange);
                            Logit.d(TAG, "on data change");
                            loadCommonWords();
                        }
                    };
                    commonWordsModel.registerObserver(dataObserver);
                }
                // The keyboard is hidden last so the panel takes its place.
                hideSoftKeyboard();
            }
        }
    }

    public final void hideCommonWordsPanel(boolean showSoftKeyboard) {
        // Does nothing when the panel is not shown, whether it or an ancestor is hidden, so the
        // listener is not told about a change that did not happen.
        if (commonWordsView.isShown()) {
            commonWordsView.setVisibility(View.GONE);
            if (visibilityListener != null) {
                visibilityListener.onShowCommonWords(false);
            }
            if (showSoftKeyboard) {
                showSoftKeyboard(false);
            }
        }
    }


    public void showSoftKeyboard(boolean scroll) {
        // 让输入法获取软键盘焦点
        editText.requestFocus();
        // Unlike enterVoiceMsgEditView, this makes a single attempt with no retry.
        inputMethodManager.showSoftInput(editText, 0);
        if (scroll) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final int height = getSoftKeyboardHeight();
                }
            }, 200);
        }
    }

    public void sendInputText(String text) {
        // Without a listener nothing is sent or reported and the text stays in the field, but the
        // button is still re-enabled.
        if (sendTextListener != null) {
            sendTextListener.sendText(text, false);
            HashMap<String, String> traceParams = new HashMap<>();
            // The length is read before the field is cleared, so the reported count is that of the
            // text just sent.
            final int length = editText.getText().length();
            traceParams.put("c_num", String.valueOf(length));
            traceParams.put("error_code", "0");
            VCodeReportUtil.getInstance().reportTraceEvent(
                    2, "A678|10041", traceParams, FlavorUtil.isFlavorVivo());
            editText.setText(null);
        }
        sendButton.setEnabled(true);
    }

    /**
     * Lets the host react to the panel opening and closing, and to the manage-phrases action
     * passed on by onManagerCommonWord.
     */
    public interface OnCommonWordsVisibilityListener {
        void onManagerCommonWord();

        void onShowCommonWords(boolean show);
    }

}
