/*
 * Checks that CloudSettingsObserver, added to an activity's lifecycle, passes a local
 * config-update broadcast to its ConfigListener only while the activity is resumed. Host counts
 * the calls, and each send idles the main looper so delivery happens before the count is read.
 */
package kh.android.dir.settings.cloud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import androidx.activity.ComponentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CloudSettingsObserverTest {

    public static class Host extends ComponentActivity implements ConfigListener {
        int updates;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The activity is both the lifecycle owner and the listener the observer calls.
            getLifecycle().addObserver(new CloudSettingsObserver(this, this));
        }

        @Override
        public void onConfigUpdated() {
            updates++;
        }
    }

    private static void send(Host host) {
        CloudSettingsObserver.Companion.sendConfigUpdate(LocalBroadcastManager.getInstance(host));
        // LocalBroadcastManager delivers through the main looper, so it must be idled before the
        // count is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void passesUpdatesOnOnlyWhileResumed() {
        // setup() leaves the activity resumed, so the first send counts.
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        Host host = controller.get();
        send(host);
        assertEquals(1, host.updates);
        // While paused, a send leaves the count at 1; after resume it reaches 2.
        controller.pause();
        send(host);
        assertEquals(1, host.updates);
        controller.resume();
        send(host);
        assertEquals(2, host.updates);
    }
}
