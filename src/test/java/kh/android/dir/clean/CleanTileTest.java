/*
 * Robolectric test of the quick-settings tile. Clicking it should start the main activity with the
 * clean action, and that activity should scan at once without a click. The test then closes the
 * scan with back and checks that rebuilding the options menu does not reopen it. It seeds one rule
 * over a folder holding a 10-byte file and grants storage first.
 */
package kh.android.dir.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Build;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.taotao.cleaner.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import kh.android.dir.Dir;
import kh.android.dir.MainScreenTest;
import kh.android.dir.database.RulesDatabase;
import kh.android.dir.rules.Rule;
import kh.android.dir.rules.RuleManager;
import kh.android.dir.rules.source.Source;
import kh.android.dir.ui.activities.MDMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CleanTileTest {
    @Test
    public void tileOpensTheMainScreenWhichScansAtOnce() throws Throwable {
        // The database and preferences are cleared so rules and settings from other tests do not
        // carry over.
        RulesDatabase.reset();
        Dir.getPreferences().edit().clear().commit();
        Source source = RulesDatabase.source("repo");
        // The source gets id 1 before a rule is built from it.
        source.set_id(1);
        Rule rule = RulesDatabase.rule(source, "/tile", "", 1);
        rule.setFiles(new ArrayList<>());
        // Rules are saved through RulesDatabase.offMain rather than on the test thread.
        RulesDatabase.offMain(() -> RuleManager.saveRules(rule));
        new File(Dir.getSdPath(), "tile").mkdirs();
        Files.write(new File(Dir.getSdPath(), "tile/a").toPath(), new byte[10]);
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        // The framework's startActivityAndCollapse(Intent), which Robolectric's shadow replaces, throws for targets of 34 up.
        assertTrue(app.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.UPSIDE_DOWN_CAKE);
        // The tile's click should start an activity that shadowOf reports, instead of throwing.
        Robolectric.setupService(CleanTile.class).onClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("kh.android.dir.ACTION_CLEAN", started.getAction());
        MDMainActivity main = Robolectric.buildActivity(MDMainActivity.class, started).setup().get();
        // No click happens here: the clean action alone makes the list appear with its one rule.
        MainScreenTest.idleUntil(() -> main.findViewById(R.id.list) != null
                && ((RecyclerView) main.findViewById(R.id.list)).getAdapter().getItemCount() == 1);
        // Closed by back, the scan stays closed when the menu is prepared again.
        me.yugy.github.reveallayout.RevealLayout reveal = main.findViewById(R.id.layout);
        main.onBackPressed();
        MainScreenTest.idleUntil(() -> !reveal.isContentShown());
        main.invalidateOptionsMenu();
        // Idles so whatever the menu rebuild posted has run before checking that the reveal stayed
        // closed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(reveal.isContentShown());
    }
}
