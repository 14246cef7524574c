package com.vivo.accessibility.hear.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.vivo.upgradelibrary.UpgrageModleHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The update check that the settings row makes (the Application has initialised AppUpgradeUtils):
 * "newest" or the new version, from the update service's setting.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpgradeUtilsTest {

    private final List<String> answers = new ArrayList<>();
    private final UpgradeInfoCallback callback = (needUpdate, latest, name, byHandle) ->
            answers.add(needUpdate + " " + latest + " " + name + " " + byHandle);

    @After
    public void tearDown() {
        System.clearProperty(UpgrageModleHelper.NEWEST_VERSION_CODE);
        System.clearProperty(UpgrageModleHelper.NEWEST_VERSION_NAME);
    }

    private void check() {
        AppUpgradeUtils.INSTANCE.checkUpgradeInfo(callback);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void checkReportsNewestOrTheNewVersion() {
        check();
        System.setProperty(UpgrageModleHelper.NEWEST_VERSION_CODE, "11300");
        System.setProperty(UpgrageModleHelper.NEWEST_VERSION_NAME, "1.1.3.0");
        check();
        assertEquals("false true 1.1.2.0 false", answers.get(0));
        assertEquals("true false 1.1.3.0 false", answers.get(1));
    }

    @Test
    public void cancelledCheckAnswersNothing() {
        AppUpgradeUtils.INSTANCE.checkUpgradeInfo(callback);
        AppUpgradeUtils.INSTANCE.cancelUpgradeCheck();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(answers.isEmpty());
    }
}
