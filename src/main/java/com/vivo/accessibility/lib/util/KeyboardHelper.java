/*
 * Detects when the soft keyboard is shown, hidden or resized. It hosts a zero-width, full-height
 * popup whose window resizes for the input method, and compares the bottom of its visible frame
 * with the largest bottom seen so far. register hooks the popup view's global layout events. Each
 * event posts a debounced layoutCheckRunnable, which updates keyboardShown and keyboardHeight and
 * notifies the listener. The height thresholds come from screen height minus the navigation bar,
 * and are recomputed when the navigation gesture setting changes. Callers must call register to
 * start receiving events, and unRegister and destroy when done.
 */
package com.vivo.accessibility.lib.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;

import com.vivo.accessibility.BaseApplication;

public class KeyboardHelper
        extends PopupWindow
        implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Reused for every check and filled by getWindowVisibleDisplayFrame, so no new Rect is
     * allocated on each layout pass.
     */
    public final Rect windowVisibleRect = new Rect();
    /**
     * Largest visible bottom seen so far, taken as the bottom when no keyboard is open;
     * resetHeight clears it.
     */
    public int maxWindowBottom = 0;
    public int maxKeyboardHeight;
    public int minKeyboardHeight;
    public boolean keyboardShown = false;
    public int keyboardHeight = 0;
    public float navigationBarHeight = 0;


    public View anchorView;
    public ContentObserver settingsObserver;

    public final Runnable layoutCheckRunnable = new Runnable() {
        @Override
        public void run() {
            anchorView.getWindowVisibleDisplayFrame(windowVisibleRect);

            if (windowVisibleRect.bottom > maxWindowBottom) {
                maxWindowBottom = windowVisibleRect.bottom;
            }
            // h is how far the visible bottom sits above that baseline. For example, on a 2400 px
            // screen with no navigation bar, min is 600 and max is 1500; a visible bottom of 1500
            // against 2400 gives h = 900, so the keyboard counts as showing.
            int h = (maxWindowBottom - windowVisibleRect.bottom);
            float realScreenHeight = DensityUtils.getRealScreenHeight(context);

            int trueDisplayHeight = (int) (realScreenHeight - navigationBarHeight);
            boolean keyboardShowing = (h > minKeyboardHeight && h < maxKeyboardHeight);
            // If the drop covers the whole usable display, the keyboard still counts as showing,
            // but its height is reported as 0.
            if (h >= trueDisplayHeight) {
                keyboardShowing = true;
                h = 0;
            }

            // The listener is called only on a transition or a height change. onDismiss receives
            // the last height before it is reset to 0.
            if (!keyboardShown && keyboardShowing) {
                keyboardShown = true;
                keyboardHeight = h;
                listener.onShow(h);
            } else if (keyboardShown && !keyboardShowing) {
                keyboardShown = false;
                listener.onDismiss(keyboardHeight);
                keyboardHeight = 0;
            } else if (keyboardShown && (keyboardHeight != h)) {
                listener.onHeightChange(keyboardHeight, h);
                keyboardHeight = h;
            }
        }
    };

    public interface KeyBoardStateListener {
        void onShow(int keyboardHeight);

        void onHeightChange(int startHeight, int endHeight);

        void onDismiss(int keyboardHeight);
    }

    public Handler handler;
    public KeyBoardStateListener listener;
    public Context context;
    public ContentResolver contentResolver;

    public KeyboardHelper(Context context, View anchorView, @NonNull KeyBoardStateListener listener) {
        this.context = context;
        this.listener = listener;
        // The popup gets its own new view as content. The anchorView parameter, which shadows this
        // field, is used only in the post below to position the popup.
        this.anchorView = new View(context);
        handler = new Handler(Looper.myLooper());
        contentResolver = BaseApplication.getAppContext().getContentResolver();
        computeThresholds();
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(this.anchorView);
        setWidth(0);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // ADJUST_RESIZE makes the popup window shrink when the keyboard opens, and that shrink is
        // what the visible frame check measures.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

        // Deferred through the caller's view queue so the popup is shown only after that view can
        // supply a window. Zero width keeps the popup from covering any content.
        anchorView.post(new Runnable() {
            @Override
            public void run() {
                showAsDropDown(anchorView, 0, 0, 0);
            }
        });
    }

    /**
     * 根据去掉导航栏后的屏幕高度计算判断键盘显示的高度区间
     */
    public final void computeThresholds() {
        boolean isNavigationGestureOn = ScreenUtils.isNotVirtualGesture(contentResolver);
        navigationBarHeight = DensityUtils.getNavigationBarHeight(isNavigationGestureOn);
        int realScreenHeight = (int) (DensityUtils.getRealScreenHeight(context) - navigationBarHeight);
        // min is a quarter of the usable height and max is three quarters. For example, 2200 px
        // gives min 550 and max 1100 + 275 = 1375.
        minKeyboardHeight = realScreenHeight >> 2;
        maxKeyboardHeight = (realScreenHeight >> 1) + (minKeyboardHeight >> 1);
    }

    public void destroy() {
        if (handler != null) {
            // After this the handler is null, and onGlobalLayout uses it, so unRegister must be
            // called before destroy.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (isShowing()) {
            dismiss();
        }
    }

    public int getKeyBoardHeight() {
        return keyboardHeight;
    }

    public boolean keyBoardIsShown() {
        return keyboardShown;
    }

    @Override
    public void onGlobalLayout() {
        // Removing the pending check first means a burst of layout passes within 100 ms leads to a
        // single check.
        handler.removeCallbacks(layoutCheckRunnable);
        handler.postDelayed(layoutCheckRunnable, 100);
    }

    public void register() {
        anchorView.getViewTreeObserver().addOnGlobalLayoutListener(KeyboardHelper.this);
        if (settingsObserver == null) {
            // The null check prevents a second registration. onChange is delivered on handler, so
            // the thresholds are recomputed on the looper of the thread that built this helper.
            settingsObserver = new ContentObserver(handler) {
                @Override
                public void onChange(boolean selfChange) {
                    computeThresholds();
                }
            };
            contentResolver.registerContentObserver(Settings.Secure.getUriFor("navigation_gesture_on"), true, settingsObserver);
        }
    }

    public void resetHeight() {
        maxWindowBottom = 0;
        // Clearing both makes the next check take its current visible bottom as the new baseline.
        windowVisibleRect.bottom = 0;
    }

    public void resetIsShown() {
        // Lets the next check that sees a keyboard report onShow again.
        keyboardShown = false;
    }

    public void unRegister() {
        anchorView.getViewTreeObserver().removeOnGlobalLayoutListener(KeyboardHelper.this);
        if (settingsObserver != null) {
            contentResolver.unregisterContentObserver(settingsObserver);
            settingsObserver = null;
        }
    }
}
