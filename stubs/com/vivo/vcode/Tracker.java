/*
 * Stand-in for the device maker's analytics SDK (com.vivo.vcode.Tracker), an outside service that
 * is absent here. It keeps every event it is given, once TrackerConfig has started it, in memory
 * and in the log; events that arrive before that are logged and dropped.
 */
package com.vivo.vcode;

import android.util.Log;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;

import java.util.ArrayList;
import java.util.List;

public class Tracker {

    private static final String TAG = "Tracker";
    private static final List<Object> sEvents = new ArrayList<>();

    public static void onSingleEvent(SingleEvent event) {
        keep(event);
    }

    public static void onTraceEvent(TraceEvent event) {
        keep(event);
    }

    /** The events kept so far (SingleEvent and TraceEvent), oldest first. */
    public static synchronized List<Object> getEvents() {
        return new ArrayList<>(sEvents);
    }

    private static synchronized void keep(Object event) {
        if (!TrackerConfig.isInited()) {
            Log.w(TAG, "not initialised, dropped: " + event);
            return;
        }
        sEvents.add(event);
        Log.i(TAG, "reported: " + event);
    }
}
