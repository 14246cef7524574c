/*
 * Owns one process-wide background HandlerThread and its Handler, both held in static fields.
 * startThread replaces any running thread and binds a Handler with the caller's callback; the send
 * and remove methods then post to or clear that Handler's queue under lock and do nothing when no
 * Handler exists. quitThread drops pending messages and stops the thread, after which sends are
 * ignored until startThread runs again.
 */
package com.vivo.speechsdk.core.vivospeech.asr.c;

import android.os.Handler;
import android.os.HandlerThread;

public final class AsrMessageThread {

    public static HandlerThread handlerThread;
    public static Handler handler;

    public static final Object lock = new Object();

    /**
     * 启动线程
     * @param name 线程名
     * @param callback handler中处理消息的回调
     */
    public static void startThread(String name, Handler.Callback callback) {
        if (handlerThread != null) {
            handlerThread.quitSafely();
        }
        handlerThread= new HandlerThread(name);
        handlerThread.start();
        // getLooper waits until the new thread has prepared its Looper, so the Handler is usable
        // as soon as this returns.
        handler = new Handler(handlerThread.getLooper(), callback);
    }

    /**
     * 发送消息
     */
    public static void sendMessage(int what ) {
        synchronized (lock) {
            if (handler != null) {
                handler.obtainMessage(what).sendToTarget();
            }
        }
    }

    public static void sendMessage(int what, Object data) {
        synchronized (lock) {
            if (handler != null) {
                handler.obtainMessage(what, data).sendToTarget();
            }
        }
    }

    public static void removeMessages(int what) {
        synchronized (lock) {
            if (handler != null) {
                handler.removeMessages(what);
            }
        }
    }

    public static void quitThread() {
        synchronized (lock) {
            if (handler != null) {
                // Clearing the queue before quitSafely leaves nothing for the old thread to
                // deliver.
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
            if (handlerThread != null) {
                handlerThread.quitSafely();
                handlerThread = null;
            }
        }
    }

    public static void removeAllCallbacks() {
        synchronized (lock) {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        }
    }

    public static void sendMessageWithArg(int msg, Object arg) {
        synchronized (lock) {
            if (handler != null) {
                // Always uses message code 5, passing the caller's msg as arg1 and arg as obj, so
                // the callback must read arg1 to tell these messages apart.
                handler.obtainMessage(5, msg, 0, arg).sendToTarget();
            }
        }
    }

    public static void sendDelayedMessage(int what, int delayMillis) {
        synchronized (lock) {
            if (handler != null) {
                handler.sendEmptyMessageDelayed(what, delayMillis);
            }
        }
    }
}
