/*
 * Stand-in for the device maker's analytics SDK (com.vivo.vcode.Tracker), an outside service that
 * is absent here. Once TrackerConfig has started it for the running application, it keeps every
 * event it is given in memory and in the log; events that arrive before that are logged and
 * dropped.
 */
package com.vivo.vcode;

import android.app.ActivityThread;
import android.app.Application;
import android.util.Log;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;

import java.util.ArrayList;
import java.util.List;

public class Tracker {

    private static final String TAG = "Tracker";
    private static final List<TraceEvent> sEvents = new ArrayList<>();
    private static Application sEventsOf;

    public static void onSingleEvent(SingleEvent event) {
        keep(event);
    }

    public static void onTraceEvent(TraceEvent event) {
        keep(event);
    }

    /** The events of the running application kept so far, oldest first. */
    public static synchronized List<TraceEvent> getEvents() {
        return sEventsOf == ActivityThread.currentApplication() ? new ArrayList<>(sEvents) : new ArrayList<>();
    }

    private static synchronized void keep(TraceEvent event) {
        if (!TrackerConfig.isInited()) {
            Log.w(TAG, "not started, dropped: " + event);
            return;
        }
        if (sEventsOf != ActivityThread.currentApplication()) {
            sEvents.clear();
            sEventsOf = ActivityThread.currentApplication();
        }
        sEvents.add(event);
        Log.i(TAG, "reported: " + event);
    }
}
