/*
 * Shows one custom toast at a time from anywhere in the app, using one inflated layout whose text
 * is filled from a string or a resource id. Each show path moves the work onto the main looper
 * when it is called from another thread. It then cancels whatever toast is up through hideToast
 * and stores the new one in a static slot so it can be cancelled later. createToast builds the
 * view and anchors it at the bottom. showToastByVerticalRatio re-anchors it at a fraction of the
 * screen height, measured from the top.
 */
package com.vivo.accessibility.hear.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.vivo.accessibility.BaseApplication;
import com.vivo.accessibility.hear.R;
import com.vivo.accessibility.lib.util.DensityUtils;
import com.vivo.accessibility.lib.util.Logit;

public class ToastUtils {

    /**
     * Captured once when the class loads, and used by every toast to inflate its layout and
     * resolve strings.
     */
    public static Context context = BaseApplication.getAppContext();

    /**
     * Holds the last toast shown by showToastByVerticalRatio, so that hideToast can cancel it when
     * any other toast is shown.
     */
    public static Toast verticalRatioToast;

    /**
     * Holds the last toast shown by either showToast overload; hideToast cancels it before the
     * next one appears.
     */
    public static Toast currentToast;

    /**
     * A value of -1 means not measured yet; the first createToast call sets it to 100 dp converted
     * to pixels and reuses that value afterwards.
     */
    public static int bottomOffset = -1;

    /**
     * 适用单条show显示的场景
     */
    public static void showToast(String content, int duration) {
        Logit.i("ToastUtils", "showToast : " + content);
        // Toasts here are created and shown on the main looper, so a call from any other thread
        // posts the same steps there instead.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Logit.i("ToastUtils", "toast from thread!!!!");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Cancelling first keeps only the newest message on screen instead of
                        // letting toasts queue up behind each other.
                        hideToast();
                        currentToast = createToast(content, duration);
                        currentToast.show();
                    } catch (Exception e) {
                        Logit.e("ToastUtils", "error is ", e);
                    }
                }
            });
        } else {
            try {
                hideToast();
                currentToast = createToast(content, duration);
                currentToast.show();
                Logit.i("ToastUtils", "showToast mRealToast: " + currentToast);
            } catch (Exception e) {
                Logit.e("ToastUtils", "error is ", e);
            }
        }
    }

    /**
     * Off the main thread this resolves the string and hands it to the String overload, which does
     * the posting; on the main thread it shows the toast directly.
     */
    public static void showToast(int stringId, int duration) {
        Logit.i("ToastUtils", "showToast: " + BaseApplication.getAppContext().getString(stringId));
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Logit.i("ToastUtils", "toast from thread!!!!");
            showToast(context.getString(stringId), duration);
        } else {
            try {
                hideToast();
                currentToast = createToast(context.getString(stringId), duration);
                currentToast.show();
                Logit.i("ToastUtils", "showToast mRealToast: " + currentToast);
            } catch (Exception e) {
                Logit.e("ToastUtils", "error is ", e);
            }
        }
    }

    /**
     * Cancels both tracked toasts; the references are kept, so a later call cancels the same
     * objects again.
     */
    public static void hideToast() {
        Logit.i("ToastUtils", "hideToast mRealToast: " + currentToast);
        if (currentToast != null) {
            currentToast.cancel();
        }
        if (verticalRatioToast != null) {
            verticalRatioToast.cancel();
        }
    }

    /**
     * Returns a toast that has not been shown yet. Its view is inflated fresh each time, its text
     * is set, and it sits at bottom centre, bottomOffset pixels up from the edge.
     */
    public static Toast createToast(String content, int duration) {
        View toastView = LayoutInflater.from(context).inflate(R.layout.hear_avatar_camera_toast_layout, null);
        Toast toast = new Toast(context);
        toast.setView(toastView);
        TextView textView = (TextView) toastView.findViewById(R.id.toast_text);
        textView.setText(content);
        if (bottomOffset < 0) {
            bottomOffset = DensityUtils.dp2px(context, 100.0F);
        }
        toast.setGravity(Gravity.BOTTOM, 0, bottomOffset);
        toast.setGravity(Gravity.BOTTOM, 0, bottomOffset);
        toast.setDuration(duration);
        return toast;
    }

    /**
     * Anchors the toast to the top at verticalRatio times the screen height; for example, a height
     * of 2400 px and a ratio of 0.25 give y = 600, and the int cast drops any fraction.
     */
    public static void showToastByVerticalRatio(String content, int duration, float verticalRatio) {
        Logit.i("ToastUtils", "showToastByVerticalRatio : " + content);
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Logit.i("ToastUtils", "toast from thread!!!!");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Re-enters this method on the main looper, so this time it takes the direct
                    // branch below.
                    showToastByVerticalRatio(content, duration, verticalRatio);
                }
            });
        } else {
            try {
                hideToast();
                verticalRatioToast = createToast(content, duration);
                int y = (int) (DensityUtils.getScreenHeight(context) * verticalRatio);
                verticalRatioToast.setGravity(Gravity.TOP, 0, y);
                verticalRatioToast.show();
            } catch (Exception e) {
                Logit.e("ToastUtils", "error is ", e);
            }
        }
    }

}
