/*
 * Robolectric tests of the scan screen, hosted alone in a plain AppCompatActivity or reached from
 * the launcher. Each test resets the rules database and preferences and saves rules under source
 * repo. It writes files of exact sizes under the SD path, then reads the list back through dirs()
 * and the header text. Tests cover which rules are listed, the three sort orders and their
 * headers, selection totals, the replace box, swiping to ignore, the long-press panel, cleaning
 * with placeholders and undo, and the no-rule and no-junk cases. The tall screen qualifier leaves
 * room for every row the tests look up by position.
 */
package kh.android.dir.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.taotao.cleaner.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import kh.android.dir.Dir;
import kh.android.dir.MainScreenTest;
import kh.android.dir.database.DirDatabase;
import kh.android.dir.database.RulesDatabase;
import kh.android.dir.main.ErrorListener;
import kh.android.dir.rules.LocalFile;
import kh.android.dir.rules.PersistentLocalFile;
import kh.android.dir.rules.Rule;
import kh.android.dir.rules.RuleDetailActivity;
import kh.android.dir.rules.RuleManager;
import kh.android.dir.rules.SingleRuleListActivity;
import kh.android.dir.rules.ScannedRule;
import kh.android.dir.rules.category.CategoryEntry;
import kh.android.dir.rules.category.RuleCategory;
import kh.android.dir.rules.source.Source;
import kh.android.dir.ui.activities.MDMainActivity;
import kh.android.dir.util.Prefs;
import me.drakeet.multitype.MultiTypeAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class ScanFragmentTest {
    private final Context context = ApplicationProvider.getApplicationContext();
    /**
     * Files are written under this root, and rule dirs such as /cache are resolved against it.
     */
    private final File root = new File(Dir.getSdPath());
    private Source source;
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        RulesDatabase.reset();
        Dir.getPreferences().edit().clear().commit();
        source = RulesDatabase.source("repo");
        source.set_id(1);
    }

    /**
     * Builds a rule in source with the given dir, mode, packages and an empty file list. It is not
     * stored until save is called.
     */
    private Rule rule(String dir, int mode, String... pkgs) {
        Rule rule = RulesDatabase.rule(source, dir, "", mode);
        rule.setPackages(Arrays.asList(pkgs));
        rule.setFiles(new ArrayList<>());
        return rule;
    }

    /**
     * Writes size zero bytes at a path under the root, creating parent folders; a size of 0 gives
     * an empty file.
     */
    private void file(String path, int size) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }

    /**
     * Registers a package with the shadow package manager, so its label, for example Installed for
     * app.installed, can be looked up.
     */
    private void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    private static void save(Rule... rules) throws Throwable {
        RulesDatabase.offMain(() -> RuleManager.saveRules(rules));
    }

    /**
     * Reads all rules from the DAO through offMain; any failure there is rethrown as an
     * AssertionError.
     */
    private static List<Rule> snapshot() {
        AtomicReference<List<Rule>> rules = new AtomicReference<>();
        try {
            RulesDatabase.offMain(() -> rules.set(DirDatabase.getInstance().getRuleDao().getRulesSnapshot()));
        } catch (Throwable e) {
            throw new AssertionError(e);
        }
        return rules.get();
    }

    /**
     * Builds a new activity each time and adds the fragment synchronously, so its view exists on
     * return. activity then points at this latest host.
     */
    private <F extends Fragment> F host(F fragment) {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /**
     * Polls in 50 ms steps like MainScreenTest.idleUntil. It then always runs two more seconds of
     * looper time, so work posted just after done turns true, such as the totals text, has run
     * before the assert.
     */
    private static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(done.getAsBoolean());
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.list);
    }

    private List<?> items() {
        return ((MultiTypeAdapter) list().getAdapter()).getItems();
    }

    /** The list as text: rule dirs, mode headers as Mn=size, app headers as label=size. */
    private String dirs() {
        StringBuilder text = new StringBuilder();
        for (Object item : items()) {
            text.append(text.length() == 0 ? "" : " ");
            if (item instanceof ScannedRule) {
                text.append(((ScannedRule) item).getRule().getDir());
            } else if (item instanceof RuleCategory) {
                // A RuleCategory header prints as M with its mode and size, for example M1=300.
                text.append("M").append(((RuleCategory) item).mode).append('=').append(((RuleCategory) item).size);
            } else {
                // Any other item is taken as a CategoryEntry and printed as label=size.
                text.append(((CategoryEntry) item).label).append('=').append(((CategoryEntry) item).size);
            }
        }
        return text.toString();
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Idles 100 ms first so a regrouped list has laid out. It throws NullPointerException when the
     * position has no view holder.
     */
    private View row(int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private CheckBox check(int position) {
        return row(position).findViewById(R.id.button_will_clean);
    }

    private void swipe(int position) throws Exception {
        // Calls the fragment's private swipe callback through reflection instead of simulating a
        // drag. The row(0) call afterwards lets the list settle.
        Field callback = ScanFragment.class.getDeclaredField("swipeCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(activity.getSupportFragmentManager().getFragments().get(0)))
                .onSwiped(list().getChildViewHolder(row(position)), ItemTouchHelper.LEFT);
        row(0);
    }

    @Test
    public void scanListsOnlyTheRulesWithFilesToClean() throws Throwable {
        Dir.getPreferences().edit().putBoolean("skip_empty_folder", true).apply();
        install("app.installed", "Installed");
        Rule log = rule("/log.txt", 2), kept = rule("/kept", 1, "app.installed");
        log.setFile(true);
        log.setWillClean(false);
        kept.setNeedUninstall(true);
        file("/cache/a", 100);
        file("/cache/b/c", 200);
        file("/log.txt", 50);
        file("/prevented", 0);
        file("/kept/a", 10);
        file("/mismatch", 10);
        new File(root, "empty").mkdirs();
        save(rule("/cache", 1), log, rule("/missing", 1), rule("/prevented", 1), kept, rule("/mismatch", 1),
                rule("/empty", 1));
        host(new ScanFragment());
        await(() -> !items().isEmpty());

        // Only /cache (100 + 200 = 300 B) and /log.txt (50 B) are listed, so 350 B are found and
        // only 300 B selected, because log is not marked to clean. /missing has nothing on disk,
        // /prevented is an empty file, and /kept needs uninstall while its app is installed.
        // /mismatch is a file under a folder rule, and /empty is empty with skip_empty_folder on.
        assertEquals("/cache /log.txt", dirs());
        assertEquals("Found 350 B, 300 B selected", text(activity.getWindow().getDecorView(), R.id.text_clean_subtitle));
        // The placeholder is recorded on its rule, which stays in the database.
        for (Rule rule : snapshot()) {
            assertEquals(rule.getDir().equals("/prevented")
                    ? Collections.singletonList(new PersistentLocalFile("/SD/", "/prevented"))
                    : Collections.emptyList(), rule.getFiles());
        }
        // The scan drops no rule: all seven stay saved.
        assertEquals(7, snapshot().size());
    }

    @Test
    public void sortsBySizeByTypeAndByApp() throws Throwable {
        install("app.one", "One");
        save(rule("/a", 1, "app.one"), rule("/b", 2, "app.one"), rule("/c", 1), rule("/d", 2, "app.one", "app.two"));
        file("/a/f", 100);
        file("/b/f", 300);
        file("/c/f", 200);
        file("/d/f", 50);
        ScanFragment scan = host(new ScanFragment());
        await(() -> !items().isEmpty());

        // The default order is by size, largest first: /b 300, /c 200, /a 100, /d 50.
        assertEquals("/b /c /a /d", dirs());
        scan.setSortOrder(1);
        // Mode groups with totals: mode 1 is /c 200 + /a 100 = 300, and mode 2 is /b 300 + /d 50 =
        // 350. Row 0 is the mode 1 header.
        assertEquals("M1=300 /c /a M2=350 /b /d", dirs());
        assertEquals("Cache", text(row(0), android.R.id.text1));
        assertEquals("300 B", text(row(0), android.R.id.text2));
        scan.setSortOrder(2);
        // By app: /c has no package (Other), and /a and /b belong to the installed One (100 + 300
        // = 400). /d names two packages (Several apps), and row 2 is One's header.
        assertEquals("Other=200 /c One=400 /a /b Several apps=50 /d", dirs());
        assertEquals("One", text(row(2), android.R.id.text1));
        // The chosen order is stored under SORT.
        assertEquals(2, Dir.getPreferences().getInt("SORT", 0));
    }

    @Test
    public void selectionTotalsFollowTheRulesAndCleanDeletesTheSelected() throws Throwable {
        Rule a = rule("/a", 1), b = rule("/b", 2), c = rule("/c", 2);
        a.setWillClean(false);
        b.setWillClean(false);
        c.setWillClean(false);
        save(a, b, c);
        file("/a/f", 300);
        file("/b/f", 200);
        file("/c/f", 100);
        ScanFragment scan = host(new ScanFragment());
        await(() -> !items().isEmpty());
        View page = scan.getView();
        // All three start unticked: 300 + 200 + 100 = 600 B found, 0 B selected.
        assertEquals("Found 600 B, 0 B selected", text(page, R.id.text_clean_subtitle));

        // Ticking /b (200) and then /a (300) selects 500 B; unticking /a again leaves 200 B.
        check(1).performClick();
        check(0).performClick();
        assertEquals("Found 600 B, 500 B selected", text(page, R.id.text_clean_subtitle));
        check(0).performClick();
        assertEquals("Found 600 B, 200 B selected", text(page, R.id.text_clean_subtitle));
        // The boxes keep to their rules when the list is regrouped.
        scan.setSortOrder(1);
        // Mode 1 holds /a (300) and mode 2 holds /b 200 + /c 100 = 300. Row 1 is /a, row 3 is /b
        // and row 4 is /c.
        assertEquals("M1=300 /a M2=300 /b /c", dirs());
        assertFalse(check(1).isChecked());
        assertTrue(check(3).isChecked());
        assertFalse(check(4).isChecked());

        // Clicking /b's card opens its detail page, whose text starts with the folder.
        row(3).findViewById(R.id.card).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        RuleDetailActivity details = Robolectric.buildActivity(RuleDetailActivity.class, detail).setup().get();
        TextView shown = (TextView) ((ViewGroup) details.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shown.getText().toString().startsWith("Folder: /b\n"));

        // Clean and confirm delete only /b: 200 B cleaned and added to the all-time total.
        // Afterwards the saved willClean flags match the last selection.
        page.findViewById(R.id.fab).performClick();
        page.findViewById(R.id.delete_confirmed).performClick();
        await(() -> page.findViewById(R.id.layout_message).getVisibility() == View.VISIBLE);
        assertEquals("Cleaned 200 B", text(page, R.id.text_full));
        assertFalse(new File(root, "b").exists());
        assertTrue(new File(root, "a/f").exists() && new File(root, "c/f").exists());
        assertEquals(200, Prefs.getAllCleanedSize());
        for (Rule rule : snapshot()) {
            assertEquals(rule.getDir().equals("/b"), rule.isWillClean());
        }
    }

    @Test
    public void replaceBoxAndCautionTextFollowTheRule() throws Throwable {
        // Prevention must be on for the replace box to appear.
        Dir.getPreferences().edit().putBoolean("enable_prevent", true).apply();
        Rule careful = rule("/a", 1);
        careful.setCarefullyClean(true);
        save(careful, rule("/Android/data/x", 1));
        file("/a/f", 20);
        file("/Android/data/x/f", 10);
        host(new ScanFragment());
        await(() -> !items().isEmpty());

        // Row 0 is /a at 20 B, ahead of /Android/data/x at 10 B. It shows the caution text, and
        // its replace box starts ticked.
        assertEquals("Take care when cleaning this", text(row(0), R.id.text_carefully));
        assertEquals("20 B", text(row(0), R.id.text_size));
        CheckBox replace = row(0).findViewById(R.id.check_replace);
        assertTrue(replace.isShown() && replace.isChecked());
        // Unticking the box is written to the rule as notReplace, which await polls from the
        // database.
        replace.performClick();
        await(() -> snapshot().get(0).isNotReplace());
        // Replacing under Android/data needs root replace, which is off.
        assertEquals(View.GONE, row(1).findViewById(R.id.check_replace).getVisibility());
        assertEquals(View.GONE, row(1).findViewById(R.id.text_carefully).getVisibility());
    }

    @Test
    public void swipingIgnoresARuleOrItsWholeGroup() throws Throwable {
        save(rule("/a", 1, "app.one"), rule("/m", 1, "app.one", "app.other"), rule("/n", 1), rule("/c", 1, "app.two"));
        file("/a/f", 100);
        file("/m/f", 50);
        file("/n/f", 30);
        file("/c/f", 80);
        ScanFragment scan = host(new ScanFragment());
        await(() -> !items().isEmpty());
        // app.one and app.two are not installed, so their headers fall back to the package names.
        scan.setSortOrder(2);
        assertEquals("Other=30 /n app.one=100 /a app.two=80 /c Several apps=50 /m", dirs());

        // Swiping row 2, /a, removes it and its emptied app.one header. Swiping row 5, the Several
        // apps header, drops that whole group, and swiping row 0, Other, drops /n.
        swipe(2);
        assertEquals("Other=30 /n app.two=80 /c Several apps=50 /m", dirs());
        swipe(5);
        assertEquals("Other=30 /n app.two=80 /c", dirs());
        swipe(0);
        assertEquals("app.two=80 /c", dirs());
        // The ignored rules leave the database in the background, so the test polls until only /c
        // remains.
        await(() -> snapshot().size() == 1 && snapshot().get(0).getDir().equals("/c"));
    }

    @Test
    public void longPressPanelCleansOneRuleAndBackClosesPanels() throws Throwable {
        Rule b = rule("/b", 1);
        b.setWillClean(false);
        save(rule("/a", 1), b);
        file("/a/f", 300);
        file("/b/f", 100);
        ScanFragment scan = host(new ScanFragment());
        await(() -> !items().isEmpty());
        View page = scan.getView();

        // The FAB opens the confirm panel, and back closes it first and reports the press as
        // handled.
        page.findViewById(R.id.fab).performClick();
        assertTrue(scan.handleBackPress());
        assertEquals(View.GONE, page.findViewById(R.id.include_clean_confirm).getVisibility());

        // Long-pressing /b's card in row 1 opens its panel, and back reports handled. Its OK then
        // cleans only /b, 100 B, even though /b is unticked, which leaves /a alone in the list.
        row(1).findViewById(R.id.card).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scan.handleBackPress());
        row(1).findViewById(R.id.button_ok).performClick();
        await(() -> items().size() == 1);
        assertFalse(new File(root, "b").exists());
        assertEquals("Found 300 B, 300 B selected", text(page, R.id.text_clean_subtitle));
        assertEquals(100, Prefs.getAllCleanedSize());
        // With no panel open, back is not handled.
        assertFalse(scan.handleBackPress());
    }

    @Test
    public void aPanelOpenWhenItsRowMovesIsClosedOnRebind() throws Throwable {
        save(rule("/a", 1), rule("/b", 1));
        file("/a/f", 300);
        file("/b/f", 100);
        ScanFragment scan = host(new ScanFragment());
        await(() -> !items().isEmpty());
        // The panel opens on row 1 (/b), and swiping row 0 removes /a so /b moves up. After the
        // rebind no panel is left open for back to close.
        row(1).findViewById(R.id.card).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        swipe(0);
        scan.setSortOrder(0);
        row(0);
        assertFalse(scan.handleBackPress());
    }

    /** From the launcher with prevention on: the ticked folder becomes a placeholder that the next scan skips and undo removes. */
    @Test
    public void cleanLeavesPlaceholdersWhereReplaceIsTickedAndUndoRemovesThem() throws Throwable {
        Dir.getPreferences().edit().putBoolean("enable_prevent", true).apply();
        Rule unticked = rule("/c", 1);
        unticked.setNotReplace(true);
        save(rule("/a", 1), unticked);
        file("/a/f", 10);
        file("/c/f", 30);
        MDMainActivity main = MainScreenTest.launch();
        // Both rules are cleaned from the launcher. /a leaves a zero-byte file where the folder
        // was, and /c, whose replace is unticked, is removed outright.
        MainScreenTest.scanAndCleanAll(main, 2);
        File placeholder = new File(root, "a");
        assertTrue(placeholder.isFile() && placeholder.length() == 0);
        assertFalse(new File(root, "c").exists());

        // A second scan from a new launch finds nothing, since the placeholder is skipped.
        MDMainActivity again = MainScreenTest.launch();
        MainScreenTest.scan(again, () -> again.findViewById(R.id.layout_message) != null
                && again.findViewById(R.id.layout_message).getVisibility() == View.VISIBLE);
        assertEquals("No junk found", text(again.getWindow().getDecorView(), R.id.text_full));

        // The undo list holds the one replaced rule, and its FAB removes the placeholder and
        // leaves the list empty.
        SingleRuleListActivity list = Robolectric.buildActivity(SingleRuleListActivity.class,
                MainScreenTest.select(again, R.id.action_undo_replace)).setup().get();
        RecyclerView replaced = list.findViewById(R.id.list);
        await(() -> replaced.getAdapter().getItemCount() == 1);
        list.findViewById(R.id.fab).performClick();
        await(() -> list.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        assertFalse(placeholder.exists());
    }

    /**
     * A host fragment that gives ScanFragment a child container and keeps the last error passed to
     * onError.
     */
    public static class Parent extends Fragment implements ErrorListener {
        Throwable error;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout frame = new FrameLayout(inflater.getContext());
            // The child ScanFragment is added into the container with this id.
            frame.setId(android.R.id.widget_frame);
            return frame;
        }

        @Override
        public void onError(Throwable t) {
            error = t;
        }
    }

    @Test
    public void reportsMissingRulesAndShowsTheNoJunkOverlay() throws Throwable {
        Parent parent = host(new Parent());
        // With no rules saved, the scan reports an error with message no_rule to the parent that
        // implements ErrorListener.
        parent.getChildFragmentManager().beginTransaction().add(android.R.id.widget_frame, new ScanFragment()).commitNow();
        await(() -> parent.error != null);
        assertEquals("no_rule", parent.error.getMessage());

        // A rule whose folder does not exist gives the no-junk overlay instead of an error.
        save(rule("/nothing", 1));
        ScanFragment scan = host(new ScanFragment());
        await(() -> scan.getView().findViewById(R.id.layout_message).getVisibility() == View.VISIBLE);
        assertEquals("No junk found", text(scan.getView(), R.id.text_full));
    }

    @Test
    public void newInstanceShowsTheGivenResultsWithoutScanning() {
        // One prepared result of 42 B. newInstance shows it as given without scanning, so the
        // items equal the input and 42 B is both found and selected.
        ArrayList<ScannedRule> given = new ArrayList<>(Collections.singletonList(new ScannedRule(rule("/given", 1),
                Collections.singletonList(new LocalFile(Dir.getSdPath(), "/given", false, LocalFile.FileStatus.PENDING_CLEAN, 42)))));
        ScanFragment scan = host(ScanFragment.newInstance(given));
        assertEquals(given, items());
        assertEquals("Found 42 B, 42 B selected", text(scan.getView(), R.id.text_clean_subtitle));
    }
}
