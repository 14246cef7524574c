/*
 * Checks that launching the learning home first sends a single local broadcast telling listeners
 * to close the stream, then starts the home screen; the home shows a one-time tips popup whose
 * dismissal is stored, and its translate and vocabulary cards each open their own activity. A
 * plain Activity serves as the launcher, and a receiver registered before launch collects the
 * broadcasts.
 */
package com.vivo.accessibility.hear.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.vivo.accessibility.hear.R;
import com.vivo.accessibility.hear.util.Constant;
import com.vivo.accessibility.lib.util.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LearnMainActivityTest {

    @Test
    public void learnHomeClosesTheStreamAndItsCardsLeadOn() {
        Context app = RuntimeEnvironment.getApplication();
        List<Intent> received = new ArrayList<>();
        // Registered before launch so the broadcast sent during launch is caught.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(Constant.LOCAL_BROADCAST_ACTION));
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        LearnMainActivity.launch(host);
        // Local broadcasts are delivered through the main looper, so idling comes before the count
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        // The what extra defaults to -1, so any other value was actually sent.
        assertEquals(Constant.ACTION_CLOSE_RTC, received.get(0).getIntExtra(Constant.LOCAL_BROADCAST_ACTION_WHAT, -1));
        Intent started = shadowOf(host).getNextStartedActivity();

        LearnMainActivity learn = Robolectric.buildActivity(LearnMainActivity.class, started).setup().get();
        // A second of idling lets the popup appear before it is dismissed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The one-time tips popup; closing it stores that it was seen.
        learn.guidePopup.dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The read defaults to true, so false proves the dismissal wrote the flag.
        assertFalse((Boolean) SPUtils.get("sp_learn_guide", true));
        learn.findViewById(R.id.avatar_translate_ly).performClick();
        // Each card click starts its activity; getNextStartedActivity takes it off the queue
        // before the next click.
        assertEquals(TranslateActivity.class.getName(), shadowOf(learn).getNextStartedActivity().getComponent().getClassName());
        learn.findViewById(R.id.avatar_vocabulary_ly).performClick();
        assertEquals(VocabularyCategoryActivity.class.getName(), shadowOf(learn).getNextStartedActivity().getComponent().getClassName());
    }
}
