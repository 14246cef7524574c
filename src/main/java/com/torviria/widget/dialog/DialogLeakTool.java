/*
 * Cuts the references a Dialog keeps to its listeners so they can be collected once activities go
 * away. ActivityLifecycle, used as activity lifecycle callbacks, calls onDestroy on each weakly
 * held LifecycleListener. This tool's lifecycleListener answers with release(), which dismisses
 * the dialog and clears listener references held in VDialog controller messages and in the
 * Dialog's private dismiss, cancel and show messages. It then empties the Dialog's listener
 * handler. Private Dialog fields are reached by reflection through a shared cache, and
 * findActivity locates the Activity behind a chain of context wrappers.
 */
package com.torviria.widget.dialog;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.torviria.core.utils.VLogUtils;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;

class DialogLeakTool {

    /**
     * Maps Dialog field names to reflected Field objects and is shared by all instances. A name
     * that is not found is stored as null, so its lookup repeats on later calls.
     */
    public static final HashMap fieldCache = new HashMap();
    public final Dialog dialog;

    public static class HookListener implements DialogInterface.OnDismissListener,
            DialogInterface.OnCancelListener, DialogInterface.OnShowListener {
        public Object listener;

        public HookListener(Object listener) {
            this.listener = listener;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            if (listener instanceof DialogInterface.OnDismissListener) {
                ((DialogInterface.OnDismissListener) listener).onDismiss(dialog);
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            if (listener instanceof DialogInterface.OnCancelListener) {
                ((DialogInterface.OnCancelListener) listener).onCancel(dialog);
            }
        }

        @Override
        public void onShow(DialogInterface dialog) {
            if (listener instanceof DialogInterface.OnShowListener) {
                ((DialogInterface.OnShowListener) listener).onShow(dialog);
            }
        }
    }

    public interface LifecycleListener {
        void onDestroy();
    }

    public static class ActivityLifecycle implements Application.ActivityLifecycleCallbacks {
        /**
         * Backed by a WeakHashMap, so registering a listener here does not keep it alive; a
         * collected listener drops out of the set.
         */
        public final Set<LifecycleListener> listeners = Collections.newSetFromMap(new WeakHashMap<LifecycleListener, Boolean>());

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Every registered listener is notified when any activity is destroyed; which activity
            // it was is not checked.
            for (LifecycleListener lifecycleListener : listeners) {
                if (lifecycleListener != null) {
                    lifecycleListener.onDestroy();
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }
    }

    /*
     * 解决系统组件（Dialog）不释放的问题
     */
    public final LifecycleListener lifecycleListener = new LifecycleListener() {
        @Override
        public void onDestroy() {
            release();
        }
    };

    public DialogLeakTool(Dialog dialog) {
        this.dialog = dialog;

    }

    public final void release() {
        VLogUtils.i("DialogLifecycle", "callDestroy(), for-release");

        Dialog dialog = this.dialog;

        // The dialog is taken off screen before its listener references are cut.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            VLogUtils.i("DialogLifecycle", "dismiss(), for-release");
        }

        VController mAlertController = null;
        if (dialog instanceof VDialog) {
            mAlertController = ((VDialog) dialog).controller;
        }
        // The controller's button messages are cleared through VController.releaseMessage before
        // the Dialog's own messages.
        if (mAlertController != null) {
            VController.releaseMessage(mAlertController.positiveMessage);
            VController.releaseMessage(mAlertController.negativeMessage);
            VController.releaseMessage(mAlertController.neutralMessage);
        }

        // These are private Dialog members. When one is missing, getDialogField returns null and
        // that message is skipped.
        releaseMessage(dialog, "mDismissMessage");
        releaseMessage(dialog, "mCancelMessage");
        releaseMessage(dialog, "mShowMessage");
        VLogUtils.i("DialogLifecycle", "releaseMsg(), for-release");

        try {
            Field handlerField = getDialogField("mListenersHandler");
            // Returning here also skips the final log line.
            if (handlerField == null || dialog == null) {
                return;
            }
            handlerField.setAccessible(true);
            Handler mListenersHandler = (Handler) handlerField.get(dialog);
            if (mListenersHandler != null) {
                // A null token removes all pending callbacks and messages posted to this handler.
                mListenersHandler.removeCallbacksAndMessages(null);
            }
        } catch (IllegalAccessException e) {
            VLogUtils.e("DialogLifecycle", "getListenerHandler(), failed.", e);
        }
        VLogUtils.i("DialogLifecycle", "clearHandler(), for-release");
    }

    public static void releaseMessage(Dialog dialog, String name) {
        Message msg = null;
        try {
            final Field field = getDialogField(name);
            if (field != null && dialog != null) {
                msg = (Message) field.get(dialog);
            }
        } catch (IllegalAccessException e) {
            VLogUtils.e("DialogLifecycle", "getMessage(), failed.", e);
        }

        if (msg != null) {
            Object obj = msg.obj;
            // Only messages whose obj is a HookListener are changed; other payloads are left as
            // they are.
            if (obj instanceof HookListener) {
                ((HookListener) obj).listener = null;
                VLogUtils.d("DialogLifecycle", "releaseMsg(), name:" + name);
            }
        }
    }

    public static Field getDialogField(String name) {
        Field field = (Field) fieldCache.get(name);
        if (field == null) {
            try {
                field = Dialog.class.getDeclaredField(name);
                // setAccessible is applied once here, so the cached field stays readable on later
                // lookups.
                field.setAccessible(true);
            } catch (NoSuchFieldException e) {
                VLogUtils.e("DialogLifecycle", "getField(), failed.", e);
            }
            fieldCache.put(name, field);
        }
        return field;
    }

    public static Activity findActivity(ContextWrapper contextWrapper, HashSet<String> visitWrapper) {
        // Walks the getBaseContext chain. A ContextThemeWrapper around an Activity returns that
        // Activity on the first step.
        Context context = contextWrapper.getBaseContext();
        if (context instanceof Activity) {
            return (Activity) context;
        }

        // Each wrapper is keyed by class name and identity hash. A chain that loops back to a
        // visited wrapper therefore ends with null instead of recursing forever.
        String name = contextWrapper.getClass().getName() + "@" + Integer.toHexString(contextWrapper.hashCode());
        if (visitWrapper.contains(name)) {
            return null;
        } else {
            visitWrapper.add(name);
        }

        if (context instanceof ContextWrapper) {
            return findActivity((ContextWrapper) context, visitWrapper);
        } else {
            return null;
        }
    }
}
