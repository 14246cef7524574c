/*
 * Checks that VCodeReportUtil records nothing with the Tracker until the Settings.System value
 * "user_experience_improve_plan" is 1, and that setting the privacy-dialog preference alone does
 * not unlock reporting. setUp nulls the singleton so that each test gets a freshly built instance.
 */
package com.vivo.accessibility.lib.vcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.vivo.accessibility.BaseApplication;
import com.vivo.accessibility.hear.util.FlavorUtil;
import com.vivo.accessibility.lib.util.SPUtils;
import com.vivo.vcode.Tracker;
import com.vivo.vcode.bean.TraceEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;

/** Analytics: nothing reaches the tracker before the user joins the improvement plan. */
@RunWith(RobolectricTestRunner.class)
public class VCodeReportUtilTest {

    private final HashMap<String, String> page = new HashMap<>();

    @Before
    public void setUp() {
        VCodeReportUtil.instance = null;
        page.put("page", "help");
    }

    @Test
    public void eventsAreReportedOnlyAfterConsent() {
        // Sent before any consent is given, so the tracker's list must stay empty.
        VCodeReportUtil.getInstance().reportTraceEvent(2, "A678|10047", page, FlavorUtil.isFlavorVivo());
        assertTrue(Tracker.getEvents().isEmpty());

        Settings.System.putInt(BaseApplication.getAppContext().getContentResolver(), "user_experience_improve_plan", 1);
        VCodeReportUtil.getInstance().reportTraceEvent(2, "A678|10047", page, FlavorUtil.isFlavorVivo());

        List<TraceEvent> events = Tracker.getEvents();
        assertEquals(1, events.size());
        // The module id is expected to be the part of the event id before the first "|".
        assertEquals("A678", events.get(0).getModuleId());
        assertEquals("A678|10047", events.get(0).getEventId());
        assertEquals("help", events.get(0).getParams().get("page"));
    }

    @Test
    public void checkedEventsWaitForTheImprovementPlanNotThePrivacyDialog() {
        SPUtils.putApply("sp_privacy_dia", true);
        // Uses type 0, a four-part id and true as the last argument, followed by a single event.
        // Both should stay unrecorded because the improvement-plan value was never set.
        VCodeReportUtil.getInstance().reportTraceEvent(0, "A678|1|8|10", page, true);
        VCodeReportUtil.getInstance().reportSingleEvent(2, "A678|10047", page);
        assertTrue(Tracker.getEvents().isEmpty());
    }
}
