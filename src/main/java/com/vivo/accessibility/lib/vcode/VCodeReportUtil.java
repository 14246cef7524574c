/*
 * Gates analytics on user consent and sends single and trace events through the vcode Tracker. A
 * lazily created singleton reads three consent sources: two SPUtils flags and the user experience
 * plan system setting. initTracker configures the Tracker under moduleId once any of these sources
 * agrees. The gated paths ask isPrivacyAllowed, which refreshes the flag for the target type and
 * lets an event through only for type 2, when the plan is agreed and the tracker is ready.
 * withBrand adds a lowercase brand entry to the parameter map.
 */
package com.vivo.accessibility.lib.vcode;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.vivo.accessibility.BaseApplication;
import com.vivo.accessibility.lib.R;
import com.vivo.accessibility.lib.util.Logit;
import com.vivo.accessibility.lib.util.SPUtils;
import com.vivo.vcode.Tracker;
import com.vivo.vcode.TrackerConfig;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * 打点工具类
 */
public class VCodeReportUtil {

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    public static volatile VCodeReportUtil instance;
    public boolean initialized;
    public String moduleId;
    // 隐私弹框/通话记录隐私弹框/用户体验改进计划 是否同意
    public boolean privacyDialogAgreed = false;
    public boolean callPrivacyAgreed = false;
    public boolean improvePlanAgreed = false;

    public VCodeReportUtil(Context context) {
        // moduleId has to be set before initTracker runs, because initTracker passes it to
        // TrackerConfig.setIdentifier.
        moduleId = context.getString(R.string.module_id);
        initTracker();
        moduleId = context.getString(R.string.module_id);
    }

    public static VCodeReportUtil getInstance() {
        if (instance == null) {
            synchronized (VCodeReportUtil.class) {
                if (instance == null) {
                    instance = new VCodeReportUtil(BaseApplication.getAppContext());
                }
            }
        }
        return instance;
    }

    public final boolean initTracker() {
        // Until the tracker is configured, every call re-reads all three consent sources. If none
        // agrees, the call returns false and a later call tries again; once initialized is true,
        // nothing is re-read.
        if (!initialized) {
            privacyDialogAgreed = (boolean) SPUtils.get("sp_privacy_dia", false);
            callPrivacyAgreed = (boolean) SPUtils.get("com.vivo.accessibility_preferences_call", "sp_call_privacy_shown", false);
            int result = Settings.System.getInt(BaseApplication.getAppContext().getContentResolver(), "user_experience_improve_plan", 0);
            Logit.d("VCodeReportUtil", "result: " + result);
            // Only the setting value 1 counts as agreement; an absent setting reads as 0.
            improvePlanAgreed = (result == 1);
            if (privacyDialogAgreed || callPrivacyAgreed || improvePlanAgreed) {
                // 设置应用程序的主键
                TrackerConfig.setIdentifier(moduleId, 3);
                TrackerConfig.init(BaseApplication.getApplication(), false);
                initialized = true;
            }
        }
        return initialized;
    }

    /**
     * 发送单事件
     * - 单事件：表示自定义的某一个大事件，比如：某一个处理数据的方法，打开某个Activity
     *
     * @param singleEventKey 这个参数识别Time事件的Key值，以便于区别不用的单事件
     * @param params         参数信息键值对集合
     * @param targetIdType   统计数据目标用户类型，参考 {@link #isPrivacyAllowed(int)}
     */
    public void reportSingleEvent(int targetIdType, String singleEventKey, Map<String, String> params) {
        // The event is dropped unless targetIdType is 2 with consent given and the tracker ready.
        // This overload sends params as given, without the brand entry.
        if (!isPrivacyAllowed(targetIdType)) {
            Logit.i("VCodeReportUtil", "Privacy NOT ALLOW " + targetIdType);
            return;
        }
        SingleEvent singleEvent = new SingleEvent(moduleId, singleEventKey, System.currentTimeMillis(), 1000L, params);
        Logit.i("VCodeReportUtil", "eventId:" + singleEventKey + "\n SingleEvent:" + params);
        Tracker.onSingleEvent(singleEvent);
    }

    /**
     * 普通事件信息
     *
     * @param targetIdType   统计数据目标用户类型，参考 {@link #isPrivacyAllowed(int)}
     * @param traceEventKey  当前事件的标识，可以用来过滤事件（TraceEvent）
     * @param keyAndValueMap 这个事件的具体参数，为key、value键值对集合
     */
    public void reportTraceEvent(int targetIdType, String traceEventKey, Map<String, String> keyAndValueMap) {
        // This overload does no consent check, so targetIdType has no effect here; gated callers
        // go through the four-argument overload. A null map becomes a new map holding only the
        // brand.
        keyAndValueMap = withBrand(keyAndValueMap);
        TraceEvent traceEvent = new TraceEvent(moduleId, traceEventKey, keyAndValueMap);
        Logit.i("VCodeReportUtil", "eventId:" + traceEventKey + "\n TraceEvent:" + keyAndValueMap);
        Tracker.onTraceEvent(traceEvent);
    }

    /**
     * 普通事件信息
     *
     * @param targetIdType      统计数据目标用户类型，参考 {@link #isPrivacyAllowed(int)}
     * @param traceEventKey     当前事件的标识，可以用来过滤事件（TraceEvent）
     * @param keyAndValueMap    这个事件的具体参数，为key、value键值对集合
     * @param needPrivacyChecke 是否需要检查隐私策略，true:需要；false:不需要
     *                          如果该参数为false，则忽略targetIdType的值
     */
    public void reportTraceEvent(int targetIdType, String traceEventKey, Map<String, String> keyAndValueMap, boolean needPrivacyChecke) {
        keyAndValueMap = withBrand(keyAndValueMap);
        // isPrivacyAllowed runs even when needPrivacyChecke is false, so its flag refresh still
        // happens. The event is dropped only when the check is wanted and fails; the map has
        // already been branded either way.
        if (!isPrivacyAllowed(targetIdType) && needPrivacyChecke) {
            Logit.i("VCodeReportUtil", "Privacy NOT ALLOW " + targetIdType);
            return;
        }
        reportTraceEvent(targetIdType, traceEventKey, keyAndValueMap);
    }

    /**
     * 发送单事件
     * - 单事件：表示自定义的某一个大事件，比如：某一个处理数据的方法，打开某个Activity
     *
     * @param singleEventKey    这个参数识别Time事件的Key值，以便于区别不用的单事件
     * @param params            参数信息键值对集合
     * @param targetIdType      统计数据目标用户类型，参考 {@link #isPrivacyAllowed(int)}
     * @param needPrivacyChecke 未使用，总会检查隐私策略
     */
    public void reportSingleEvent(int targetIdType, String singleEventKey, Map<String, String> params, boolean needPrivacyChecke) {
        // The consent gate of the three-argument overload applies whatever needPrivacyChecke says.
        params = withBrand(params);
        reportSingleEvent(targetIdType, singleEventKey, params);
    }

    /**
     * 所有打点数据，都是用这个Map包裹着进行上报，里面都添加一个手机品牌信息
     */
    public final Map withBrand(Map params) {
        // The caller's map is changed in place and returned, so an existing brand entry is
        // overwritten. Calling this twice, as the trace overloads do, just writes the same value
        // again.
        if (params == null) {
            params = new HashMap<String, String>();
        }
        params.put("brand", Build.BRAND.toLowerCase());
        return params;
    }

    public final boolean isPrivacyAllowed(int targetIdType) {
        // isPrivacyAllowed re-reads a flag only while that flag is false; once it reads true here,
        // later changes to the stored value are not seen by this method.
        boolean privacyAllowed = false;

        // 隐私弹框：只刷新同意状态，不放行
        if (targetIdType == 0) {
            privacyAllowed = false;
            if (!privacyDialogAgreed) {
                privacyDialogAgreed = (boolean) SPUtils.get("sp_privacy_dia", false);
            }
            // 通话记录隐私弹框：只刷新同意状态，不放行
        } else if (targetIdType == 1) {
            if (!callPrivacyAgreed) {
                callPrivacyAgreed = (boolean) SPUtils.get("com.vivo.accessibility_preferences_call", "sp_call_privacy_shown", false);
            }
            // 用户体验改进计划同意用户 放行
        } else if (targetIdType == 2) {
            if (!improvePlanAgreed) {
                improvePlanAgreed = (1 == Settings.System.getInt(BaseApplication.getAppContext().getContentResolver(), "user_experience_improve_plan", 0));
            }
            privacyAllowed = improvePlanAgreed;
        }
        // Types 0 and 1 and any unknown type return false. Because && short-circuits, initTracker
        // runs only when the plan is agreed. For example, type 2 with the setting at 1 sets
        // improvePlanAgreed, configures the tracker if needed and returns true, while the setting
        // at 0 returns false without touching the tracker.
        privacyAllowed = privacyAllowed && initTracker();
        return privacyAllowed;
    }
}
