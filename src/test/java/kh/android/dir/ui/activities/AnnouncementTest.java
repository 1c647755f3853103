/*
 * Launches MDMainActivity against a config document written to a temp file and checks the drawer's
 * announcement item. The item's visibility and title come from the config. Tapping it shows the
 * dialog's title and message, and the neutral button hides the item. It stays hidden on later
 * launches with the same menu title and shows again once that title changes.
 */
package kh.android.dir.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.taotao.cleaner.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import kh.android.dir.settings.cloud.RemoteConfigHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AnnouncementTest {

    /** Starts the main screen with a fresh config fetched from the given document. */
    private static NavigationView launchWith(String json) throws Exception {
        // Resetting the holder makes each launch fetch the document again.
        Field holder = RemoteConfigHolder.class.getDeclaredField("instance");
        holder.setAccessible(true);
        holder.set(null, null);
        File document = File.createTempFile("config", ".json");
        Files.write(document.toPath(), json.getBytes(StandardCharsets.UTF_8));
        // A file URI, so the fetch reads the temp file instead of a network address.
        FirebaseRemoteConfig.CONFIG_URL = document.toURI().toString();
        MDMainActivity activity = Robolectric.buildActivity(MDMainActivity.class).setup().get();
        // There is no completion signal, so the looper is idled 100 times with 10 ms sleeps, about
        // 1 s, to let the fetch finish and its results reach the main thread.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return activity.findViewById(R.id.left_drawer);
    }

    @After
    public void tearDown() {
        FirebaseRemoteConfig.CONFIG_URL = null;
    }

    @Test
    public void announcementShowsItsDialogAndStaysHiddenUntilItsTitleChanges() throws Exception {
        String config = "{\"announcement_enable\":true,\"announcement_allow_hiding\":true,\"announcement_title_menu\":\"News\","
                + "\"announcement_title\":\"Big news\",\"announcement_message\":\"Hello there\"}";
        NavigationView drawer = launchWith(config);
        MenuItem item = drawer.getMenu().findItem(R.id.action_anno);
        assertTrue(item.isVisible());
        assertEquals("News", item.getTitle().toString());

        // Same path as tapping the drawer entry.
        drawer.getMenu().performIdentifierAction(R.id.action_anno, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Big news", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals("Hello there", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The neutral button hides the announcement.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(item.isVisible());

        // The hidden state outlives the activity when the config is unchanged.
        assertFalse(launchWith(config).getMenu().findItem(R.id.action_anno).isVisible());
        // Only the menu title changes, "News" to "More news"; "\"Big news\"" does not match the
        // quoted pattern, so the item shows again.
        assertTrue(launchWith(config.replace("\"News\"", "\"More news\"")).getMenu().findItem(R.id.action_anno).isVisible());
    }
}
