/*
 * Serves a release JSON from a local HTTP server at the path ReleaseApi requests. It checks that
 * AutoCheckObserver, attached to an activity's lifecycle, posts notification 10 only when the
 * served version is above the installed versionCode. Async tasks run inline, so one looper idle
 * finishes the whole check.
 */
package kh.android.dir.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import androidx.activity.ComponentActivity;
import androidx.test.core.app.ApplicationProvider;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AutoCheckObserverTest {
    private HttpServer server;
    /**
     * Body served on the next request; check() sets it before each observer is attached.
     */
    private String release;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The path ends in the channel guid, so it must match what ReleaseApi builds from the base
        // URL.
        server.createContext("/apps/test/distribution_groups/" + AppCenterConfig.INSTANCE.getChannelGuid() + "/releases/latest", ex -> {
            byte[] body = release.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        ReleaseApi.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/apps/test");
        // Async task work runs on the calling thread, so the request finishes without waiting on a
        // background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private Notification check(int version) {
        // Only version changes between checks; the title uses short_version and the big text uses
        // release_notes.
        release = "{\"version\":" + version + ",\"short_version\":\"2.0\",\"enabled\":true,\"release_notes\":\"Faster scans\"}";
        ComponentActivity activity = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        activity.getLifecycle().addObserver(new AutoCheckObserver(activity));
        shadowOf(Looper.getMainLooper()).idle();
        // Null when no notification with id 10 was posted.
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(10);
    }

    @Test
    public void postsTheUpdateNotificationOnlyForANewerRelease() throws Exception {
        Context app = ApplicationProvider.getApplicationContext();
        int own = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        // An equal version posts nothing, while own + 1 posts on the "update" channel.
        assertNull(check(own));
        Notification notification = check(own + 1);
        assertEquals("update", notification.getChannelId());
        assertEquals("Version 2.0 is available", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Faster scans", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // Tapping the notification opens the fixed web address rather than an app screen.
        assertEquals("https://website.example", shadowOf(notification.contentIntent).getSavedIntent().getDataString());
    }
}
