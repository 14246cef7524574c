/*
 * Wraps the imported Tracker library behind a lazily created singleton. init registers the module
 * once per process, and upload logs every event but forwards it only after init has run.
 */
package com.vivo.speechsdk.core.internal.datatrack;

import android.app.Application;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.vcode.Tracker;
import com.vivo.vcode.TrackerConfig;
import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcode.bean.SingleEvent;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class DataTracker {

    private static final String TAG = "VCode";

    public static final String MODULE_ID = "S33";
    static final String SUB_PACKAGE = "com.vivo.speechsdk";

    /**
     * Static, so one init covers every DataTracker; until it is set, uploads are logged and then
     * dropped.
     */
    public static final AtomicBoolean initialized = new AtomicBoolean(false);

    public static class DataTrackerHolder {

        public static final DataTracker instance = new DataTracker();
    }

    public static DataTracker getInstance() {
        return DataTrackerHolder.instance;
    }

    public void init(Application application, String appId, String appKey) {
        if (!initialized.get()) {
            LogUtil.i("DataTracker", "DataTracker init");
            // Registers under MODULE_ID and SUB_PACKAGE, using the appId and appKey the caller
            // supplies.
            TrackerConfig.initByComponent(application, false, new ModuleInfo(MODULE_ID, appId, appKey,
                    SUB_PACKAGE, 1));
            initialized.set(true);
        }
    }

    public void upload(String eventID, Map<String, String> params) {
        LogUtil.d(TAG, "eventId: " + eventID + " params=" + (params == null ? null : params.toString()));
        if (initialized.get()) {
            // Stamps the event with the current wall-clock time in milliseconds.
            Tracker.onSingleEvent(new SingleEvent(MODULE_ID, eventID, System.currentTimeMillis(), 0L, params));
        }
    }
}
