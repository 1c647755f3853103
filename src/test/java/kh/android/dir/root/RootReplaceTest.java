/*
 * Tests the root replace feature end to end. The covered paths are the settings page, its lock
 * until Pro is bought, the usability test screen, and a clean whose placeholder is made immutable
 * and then undone. The settings page is hosted in ShellRawOutputFragmentTest.Host, and
 * RulesDatabase.await pumps the main looper until background work has posted its result. Tests
 * that need root copy a script from stubs to the path RootShell.getHelperPath gives, and mark it
 * executable. Billing preferences, app preferences, the database singleton and files under the SD
 * path are shared state, which the last test resets first.
 */
package kh.android.dir.root;

import static kh.android.dir.database.RulesDatabase.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.test.core.app.ApplicationProvider;

import com.taotao.cleaner.R;

import app.android.dir.payment.BillingService;
import app.android.dir.payment.IabActivity;
import ext2attr.shell.RootShell;
import kh.android.dir.root.ShellRawOutputFragmentTest.Host;
import kh.android.dir.Dir;
import kh.android.dir.MainScreenTest;
import kh.android.dir.database.DirDatabase;
import kh.android.dir.database.RulesDatabase;
import kh.android.dir.rules.Rule;
import kh.android.dir.rules.RuleManager;
import kh.android.dir.rules.source.Source;
import kh.android.dir.ui.activities.MDMainActivity;
import kh.android.dir.util.FileUtils;
import kh.android.dir.util.Prefs;
import moe.ixvilio.dir.api.pay.Order;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RootReplaceTest {

    /**
     * commitNow adds the fragment at once, but layout_main is shown only after the page's own work
     * finishes, so the test waits for it.
     */
    private static Host openSettings() throws InterruptedException {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new RootReplaceSettingsFragment()).commitNow();
        await(() -> host.findViewById(R.id.layout_main).getVisibility() == View.VISIBLE);
        return host;
    }

    /** Puts the helper stand-in where RootShell looks for the native one. */
    private static Context installHelper() throws Exception {
        Context app = ApplicationProvider.getApplicationContext();
        ApplicationInfo info = app.getApplicationInfo();
        // With a null nativeLibraryDir, getHelperPath would have no folder to build on, so a lib
        // folder beside the app's data is used.
        if (info.nativeLibraryDir == null) {
            info.nativeLibraryDir = new File(app.getFilesDir().getParentFile(), "lib").getPath();
        }
        File helper = new File(RootShell.getHelperPath(app));
        helper.getParentFile().mkdirs();
        // The script path is relative to the working directory, and REPLACE_EXISTING lets a second
        // test copy it again.
        Files.copy(new File("stubs/libe2im.sh").toPath(), helper.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // RootShell runs the helper as a program, so it must be executable.
        assertTrue(helper.setExecutable(true));
        return app;
    }

    @Test
    public void unlockedSwitchChecksRootThenSaves() throws Exception {
        // The test's own call stores a paid order.
        ApplicationProvider.getApplicationContext().getSharedPreferences("billing", Context.MODE_PRIVATE)
                .edit().putInt("type", 1).commit();
        View page = openSettings().findViewById(android.R.id.content);
        // text1 shows the result of the root check, and text2 stays hidden when that check passes.
        assertTrue(((TextView) page.findViewById(android.R.id.text1)).getText().toString().contains("root works"));
        assertEquals(View.GONE, page.findViewById(android.R.id.text2).getVisibility());
        SwitchCompat rootSwitch = page.findViewById(R.id.switch_root_replace);
        page.findViewById(R.id.row_root_replace).performClick();
        // With the paid order stored, a click on the row turns the preference on in the
        // background. The switch is checked only after that.
        await(() -> Prefs.isRootReplaceEnable());
        assertTrue(rootSwitch.isChecked());
    }

    @Test
    public void lockedRowIgnoresClicksAndTheCoverOpensThePurchaseScreen() throws Exception {
        Host host = openSettings();
        View page = host.findViewById(android.R.id.content);
        // With no order stored, neither the row nor the switch takes clicks.
        assertFalse(page.findViewById(R.id.row_root_replace).isClickable());
        assertFalse(page.findViewById(R.id.switch_root_replace).isClickable());
        ArrayList<View> cover = new ArrayList<>();
        page.findViewsWithText(cover, host.getString(R.string.binding_pro_cover), View.FIND_VIEWS_WITH_TEXT);
        ((View) cover.get(0).getParent()).performClick();
        assertEquals(IabActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        // The menu: 1 starts the usability test, 0 shows the raw output of "su -v".
        shadowOf(host).clickMenuItem(1);
        assertEquals(RootReplaceTestActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        shadowOf(host).clickMenuItem(0);
        // The fragment added from the menu is committed asynchronously. Running pending
        // transactions lets findFragmentByTag see it under the tag "Raw".
        host.getSupportFragmentManager().executePendingTransactions();
        assertTrue(host.getSupportFragmentManager().findFragmentByTag("Raw") instanceof ShellRawOutputFragment);
    }

    @Test
    public void usabilityTestPassesWithTheHelperAndClearsALeftoverFile() throws Exception {
        // The helper must be in place before the activity or the shell try to use it.
        Context app = installHelper();
        RootReplaceTestActivity activity = Robolectric.buildActivity(RootReplaceTestActivity.class).setup().get();
        // A file an interrupted run left immutable.
        File leftover = new File(activity.getExternalFilesDir(null), "test.file");
        // createNewFile must return true, so no file of that name exists beforehand.
        assertTrue(leftover.createNewFile());
        RootShell shell = new RootShell(app);
        assertTrue(shell.connect());
        // addPermission sets the attribute, which the usability run must detect and then clear in
        // its clean up.
        shell.addPermission(leftover.getPath());
        shell.close();

        activity.findViewById(R.id.action_start).performClick();
        TextView out = activity.findViewById(android.R.id.text1);
        // The start button stays disabled while the run is in progress, so its re-enabling marks
        // the end of the log.
        await(() -> activity.findViewById(R.id.action_start).isEnabled());
        String log = out.getText().toString();
        // The log must show attribute state 1 with a failed delete, then a pass, then a clean up
        // whose delete succeeds. It must contain no line marked "E>".
        assertTrue(log, log.contains("Current state: 1\ndelete() -> false\n"));
        assertTrue(log, log.contains("OK, can not delete.\n"));
        assertTrue(log, log.contains("\npass\n==========\n> Clean Up\ndelete() -> true\n"));
        assertFalse(log, log.contains("E>"));
        assertFalse(leftover.exists());
    }

    /** Bought Pro, root replace on: a clean under Android/data leaves an immutable placeholder that undo still removes. */
    @Test
    public void rootReplaceMakesThePlaceholderImmutableAndUndoClearsIt() throws Throwable {
        // The test depends on the database and on the Pro and root preferences, so it starts from
        // a new database and cleared preferences.
        RulesDatabase.reset();
        Dir.getPreferences().edit().clear().commit();
        Context app = installHelper();
        // The next purchase is answered in advance, so clicking the buy card records a Pro order
        // once the looper is idled.
        BillingService.answerNextPurchase(new Order("GPA.1", "token", 1, null));
        Robolectric.setupActivity(IabActivity.class).findViewById(R.id.card_start_buy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With Pro bought, the row click turns root replace on.
        openSettings().findViewById(R.id.row_root_replace).performClick();
        await(Prefs::isRootReplaceEnable);
        Prefs.setPreventEnable(true);
        Source source = RulesDatabase.source("repo");
        source.set_id(1);
        // The rule points at a folder under Android/data and starts with no files listed.
        Rule rule = RulesDatabase.rule(source, "/Android/data/x", "", 1);
        rule.setFiles(new ArrayList<>());
        RulesDatabase.offMain(() -> RuleManager.saveRules(rule));
        File folder = new File(Dir.getSdPath(), "Android/data/x");
        // The folder gets a file so the clean has something to remove.
        assertTrue(folder.mkdirs() && new File(folder, "f").createNewFile());

        MDMainActivity main = MainScreenTest.launch();
        MainScreenTest.scanAndCleanAll(main, 1);
        RootShell shell = new RootShell(app);
        assertTrue(shell.connect());
        try {
            // After the clean, the folder path holds a file with attribute state 1 that cannot be
            // deleted.
            assertEquals(1, FileUtils.getAttributeState(shell, folder));
            assertTrue(folder.isFile() && !folder.delete());
            RulesDatabase.offMain(() -> {
                try {
                    // undoReplace throws a checked exception that a Runnable cannot declare, so it
                    // is rethrown as an AssertionError.
                    RuleManager.undoReplace(DirDatabase.getInstance().getRuleDao().getRulesSnapshot().get(0));
                } catch (FileUtils.FileOperationException e) {
                    throw new AssertionError(e);
                }
            });
            assertFalse(folder.exists());
        } finally {
            // If an assertion fails, the attribute is removed here so that the immutable
            // placeholder does not stay behind.
            if (folder.exists()) shell.removePermission(folder.getPath());
            shell.close();
        }
    }
}
