/*
 * Checks that LazyLoader waits for the first activity to resume, then sends the
 * kh.android.dir.LAZY_LOAD local broadcast and runs the registered callback exactly once. A
 * receiver and the callback both append to one event list, so its entries show what fired and how
 * often.
 */
package kh.android.dir.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LazyLoaderTest {

    @Test
    public void broadcastsAndCallsBackOnceAfterTheFirstActivityResumes() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> events = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add("broadcast");
            }
        }, new IntentFilter("kh.android.dir.LAZY_LOAD"));
        LazyLoader.register(app, () -> events.add("load"));

        // Idling the main looper runs anything already posted; with no activity resumed yet,
        // nothing may be recorded.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.isEmpty());

        // setup drives the activity through create, start and resume, and the idle then runs what
        // resuming posted.
        Robolectric.buildActivity(Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // A second activity resuming must not fire the callback again.
        Robolectric.buildActivity(Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Dir registers its own LazyLoader too, so the broadcast may come more than once.
        assertEquals(1, Collections.frequency(events, "load"));
        assertTrue(events.contains("broadcast"));
    }
}
