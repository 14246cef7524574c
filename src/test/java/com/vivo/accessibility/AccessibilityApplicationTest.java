/*
 * Robolectric tests of the application class that the runner creates. The first test checks what
 * start-up leaves in place: both application holders pointing at the app, a registered
 * connectivity receiver, an IO task that fills the speed text, and a counter of started
 * activities. The second test shows that NetworkStateReceiver ignores the first connectivity
 * broadcast it receives and posts a success result on the next one.
 */
package com.vivo.accessibility;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.vivo.accessibility.hear.HearApplicationStarter;
import com.vivo.accessibility.hear.R;
import com.vivo.accessibility.hear.data.GlobalCache;
import com.vivo.accessibility.hear.networkstate.NetworkStateManager;
import com.vivo.accessibility.hear.networkstate.NetworkStateReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccessibilityApplicationTest {

    @Test
    public void startsWithReceiverCallbacksAndInit() throws Exception {
        AccessibilityApplication app = (AccessibilityApplication) RuntimeEnvironment.getApplication();
        assertSame(app, BaseApplication.getApplication());
        assertSame(app, HearApplicationStarter.Companion.getInstance().getApplication());

        boolean registered = false;
        // Any registered receiver that is a NetworkStateReceiver and filters CONNECTIVITY_ACTION
        // counts; the |= keeps a single match true through the rest of the loop.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            registered |= w.broadcastReceiver instanceof NetworkStateReceiver
                    && w.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION);
        }
        assertTrue(registered);

        // The IO start-up task loads the saved speed, the medium label by default.
        for (int i = 0; i < 50 && GlobalCache.INSTANCE.getSpeedText().isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals(app.getString(R.string.hear_speed_medium), GlobalCache.INSTANCE.getSpeedText());

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // The counter reads 1 once one activity has been set up and falls back to 0 when that
        // activity stops.
        assertEquals(1, app.getmFinalActivity());
        controller.stop();
        assertEquals(0, app.getmFinalActivity());
    }

    @Test
    public void firstConnectivityBroadcastIsIgnored() {
        AccessibilityApplication app = (AccessibilityApplication) RuntimeEnvironment.getApplication();
        NetworkStateReceiver receiver = new NetworkStateReceiver();
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // Clearing the shared value first makes the null check after the first broadcast
        // meaningful whatever earlier code stored there.
        NetworkStateManager.Companion.getInstance().getNetworkStateCallback().setValue(null);
        receiver.onReceive(app, change);
        assertNull(NetworkStateManager.Companion.getInstance().getNetworkStateCallback().getValue());
        // Only this second broadcast is handled; it posts a result whose isSuccess is true.
        receiver.onReceive(app, change);
        assertTrue(NetworkStateManager.Companion.getInstance().getNetworkStateCallback().getValue().isSuccess());
    }
}
