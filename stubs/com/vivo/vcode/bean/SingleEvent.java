/*
 * Stand-in for the device maker's analytics SDK (com.vivo.vcode.bean.SingleEvent): a timed event
 * of a module with its parameters; the stand-in keeps the module, event and parameters.
 */
package com.vivo.vcode.bean;

import java.util.Map;

public class SingleEvent extends TraceEvent {

    public SingleEvent(String moduleId, String eventId, long startTime, long duration, Map<String, String> params) {
        super(moduleId, eventId, params);
    }
}
