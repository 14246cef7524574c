/*
 * Handler that reaches its target only through a weak reference, so pending messages do not keep
 * the target alive. Subclasses override processMessage to act on each message while the target is
 * still live.
 */
package com.torviria.widget.dialog;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.torviria.core.utils.VLogUtils;

import java.lang.ref.WeakReference;

public class StaticHandler<T> extends Handler {

    public final WeakReference<T> ref;

    public void processMessage(Message msg, T ref) {

    }

    public StaticHandler(T ref) {
        super();
        this.ref = new WeakReference(ref);
    }

    public StaticHandler(T ref, Looper looper) {
        super(looper);
        this.ref = new WeakReference(ref);
    }

    public void handleMessage(Message msg) {
        final T context = ref.get();
        // After the target has been collected, the message is logged and dropped without calling
        // processMessage.
        if (context == null) {
            VLogUtils.d("StaticHandler", "ref.get is null.");
            return;
        }
        processMessage(msg, context);
        super.handleMessage(msg);

    }
}
