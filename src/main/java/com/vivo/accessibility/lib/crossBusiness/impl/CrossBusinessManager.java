package com.vivo.accessibility.lib.crossBusiness.impl;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.vivo.accessibility.BaseApplication;
import com.vivo.accessibility.lib.util.Logit;

/**
 * State shared with the phone's other features; here, whether a phone call is going on.
 */
public class CrossBusinessManager {

    private static final String TAG = "CrossBusinessManager";
    private static final CrossBusinessManager INSTANCE = new CrossBusinessManager();

    public static CrossBusinessManager getInstance() {
        return INSTANCE;
    }

    /**
     * True while a call rings or is off the hook. Without the phone-state permission the state
     * cannot be read, and false is returned.
     */
    public boolean getAccessibilityPhoneState() {
        try {
            TelephonyManager tm = (TelephonyManager) BaseApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            return tm != null && tm.getCallState() != TelephonyManager.CALL_STATE_IDLE;
        } catch (Exception e) {
            Logit.e(TAG, "getAccessibilityPhoneState error", e);
            return false;
        }
    }
}
