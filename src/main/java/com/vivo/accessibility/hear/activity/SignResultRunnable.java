/*
 * Carries one sign-recognition result onto the thread it is posted to and hands it to the
 * activity's recognize helper; a null text or a helper not yet set drops the result without
 * notice.
 */
package com.vivo.accessibility.hear.activity;

/**
 * 在主线程把手语识别结果交给练习流程（PracticeRecognizeHelper）
 */
public class SignResultRunnable implements Runnable {
    public final AvatarPracticeActivity activity;
    public final String text;
    public final int isFinalStatus;

    public SignResultRunnable(AvatarPracticeActivity activity, String text, int isFinalStatus) {
        this.activity = activity;
        this.text = text;
        this.isFinalStatus = isFinalStatus;
    }

    @Override
    public void run() {
        if (activity.recognizeHelper != null && text != null) {
            activity.recognizeHelper.onRecognizeSuccess(text, isFinalStatus);
        }
    }
}
