/*
 * Stand-in for the device maker's analytics SDK (com.vivo.vcode.bean.TraceEvent): one event of a
 * module with its parameters.
 */
package com.vivo.vcode.bean;

import java.util.Map;

public class TraceEvent {

    private final String mModuleId;
    private final String mEventId;
    private final Map<String, String> mParams;

    public TraceEvent(String moduleId, String eventId, Map<String, String> params) {
        mModuleId = moduleId;
        mEventId = eventId;
        mParams = params;
    }

    public String getModuleId() {
        return mModuleId;
    }

    public String getEventId() {
        return mEventId;
    }

    public Map<String, String> getParams() {
        return mParams;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + mModuleId + ", " + mEventId + ", " + mParams + ")";
    }
}
