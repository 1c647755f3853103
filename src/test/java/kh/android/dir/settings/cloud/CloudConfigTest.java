/*
 * Checks that CloudConfig answers from its defaults while a fetch from a local HTTP server is held
 * back. Once the server answers, it must broadcast exactly one config update and then return the
 * fetched values. The handler blocks on a latch, so the first assertions run before any fetched
 * data can arrive. The holder is reset at the start and at teardown so each run creates and
 * fetches a new config.
 */
package kh.android.dir.settings.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import kh.android.dir.settings.cloud.config.CloudConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CloudConfigTest {
    /**
     * Local server standing in for the config endpoint; stopped in tearDown.
     */
    private HttpServer server;

    /** Drops the config RemoteConfigHolder keeps, so the next getInstance creates and fetches it again. */
    private static void resetHolder() throws Exception {
        Field holder = RemoteConfigHolder.class.getDeclaredField("instance");
        holder.setAccessible(true);
        holder.set(null, null);
    }

    @After
    public void tearDown() throws Exception {
        // Clears the URL this test pointed at its own server.
        FirebaseRemoteConfig.CONFIG_URL = null;
        server.stop(0);
        resetHolder();
    }

    @Test
    public void readsDefaultsUntilTheFetchedConfigIsActivatedThenBroadcasts() throws Exception {
        // Needed so getInstance below builds a new config that fetches from this test's URL.
        resetHolder();
        CountDownLatch serve = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, which is read back when the URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/config.json", ex -> {
            try {
                // Holds the response until the latch is counted down, keeping the defaults in
                // place for the first checks.
                serve.await();
            } catch (InterruptedException ignored) {
            }
            byte[] body = "{\"announcement_enable\":true,\"announcement_title_menu\":\"News\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        FirebaseRemoteConfig.CONFIG_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/config.json";
        AtomicInteger updates = new AtomicInteger();
        // Counts every config-update broadcast sent after the fetch.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updates.incrementAndGet();
            }
        }, new IntentFilter(CloudSettingsObserver.ACTION_CONFIG_UPDATE));

        CloudConfig config = CloudConfig.getInstance();
        // Before activation: announcement_enable is false, text keys and unknown keys read as "",
        // and announcement_allow_hiding defaults to true.
        assertFalse(config.isEnabled("announcement_enable"));
        assertEquals("", config.getString("announcement_title_menu"));
        assertEquals("", config.getString("no_such_key"));
        assertTrue(config.getBoolean("announcement_allow_hiding"));

        serve.countDown();
        // Polls up to 500 times 10 ms, about 5 s, idling the main looper each time so a posted
        // broadcast can be delivered.
        for (int i = 0; i < 500 && updates.get() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one update, not one per changed key.
        assertEquals(1, updates.get());
        assertTrue(config.getBoolean("announcement_enable"));
        assertEquals("News", config.getString("announcement_title_menu"));
        // A key absent from the fetched document keeps its default.
        assertTrue(config.getBoolean("announcement_allow_hiding"));
    }
}
