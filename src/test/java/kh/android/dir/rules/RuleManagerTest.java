/*
 * Exercises RuleManager against the test database: saving and loading by package pattern, the
 * ignore flag, parcel round trips and LiveData updates by dir. It also covers undoing replaced
 * files, deleting a rule's folder, mode names and conflict groups. Each test starts from a reset
 * database with a source "repo" of id 1. Database work is run through RulesDatabase.offMain.
 */
package kh.android.dir.rules;

import static kh.android.dir.database.RulesDatabase.await;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.test.core.app.ApplicationProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import kh.android.dir.Dir;
import kh.android.dir.database.DirDatabase;
import kh.android.dir.database.RulesDatabase;
import kh.android.dir.rules.source.Source;
import kh.android.dir.rules.sync.ConflictGroup;
import kh.android.dir.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RuleManagerTest {
    private final Context context = ApplicationProvider.getApplicationContext();
    private Source source;

    /**
     * The id is set by hand so that rules built from this source point at id 1, which the parcel
     * check reads back.
     */
    @Before
    public void reset() throws Throwable {
        RulesDatabase.reset();
        source = RulesDatabase.source("repo");
        source.set_id(1);
    }


    @Test
    public void savesUpdatesAndLoadsByPackagePattern() throws Throwable {
        RulesDatabase.offMain(() -> {
            RuleManager.saveRules(RulesDatabase.rule(source, "/a", "com.app", 1),
                    RulesDatabase.rule(source, "/b", "com.app.extra", 1),
                    RulesDatabase.rule(source, "/c", "org.other", 1));
            // The % wildcards match any package containing "com.app": "com.app" and
            // "com.app.extra" match but "org.other" does not, hence 2.
            List<Rule> rules = RuleManager.loadRules("%com.app%");
            assertEquals(2, rules.size());
            // A rule restored from a parcel still finds its source.
            android.os.Parcel parcel = android.os.Parcel.obtain();
            rules.get(0).writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            // The rule recreated from the parcel still reports source id 1.
            assertEquals(1, Rule.CREATOR.createFromParcel(parcel).getSource().get_id());
            // Once saved as ignored, a rule no longer comes back from loadRules, so the count
            // drops from 2 to 1.
            rules.get(0).setIgnore(true);
            RuleManager.updateRules(rules.get(0));
            assertEquals(1, RuleManager.loadRules("%com.app%").size());
        });
    }

    @Test
    public void liveDataFollowsTheRuleOfADir() throws Throwable {
        Rule rule = RulesDatabase.rule(source, "/live", "com.app", 1);
        RulesDatabase.offMain(() -> RuleManager.saveRules(rule));
        // Gives LiveData for the rule whose dir is "/live". observeForever needs no lifecycle
        // owner, so the observer stays active for the whole test.
        LiveData<Rule> live = new RuleViewModel().getRules("/live");
        AtomicReference<Rule> seen = new AtomicReference<>();
        live.observeForever(seen::set);
        await(() -> seen.get() != null);
        Rule stored = seen.get();
        stored.setWillClean(false);
        AtomicReference<Boolean> saved = new AtomicReference<>();
        // The callback receives TRUE once the save finishes, and the LiveData then delivers the
        // rule again with willClean false.
        RuleManager.saveRuleAsync(stored, saved::set);
        await(() -> Boolean.TRUE.equals(saved.get()));
        await(() -> !seen.get().isWillClean());
    }

    @Test
    public void undoReplaceDeletesWhatItCanAndKeepsTheRest() throws Throwable {
        // Rule files under "/SD/" resolve against Dir.getSdPath(). Only "placeholder" exists on
        // disk; "missing" does not.
        File sd = new File(Dir.getSdPath());
        File placeholder = new File(sd, "placeholder");
        assertTrue(placeholder.createNewFile());
        Rule rule = RulesDatabase.rule(source, "/dir", "com.app", 1);
        rule.setFiles(new ArrayList<>(Arrays.asList(new PersistentLocalFile("/SD/", "placeholder"),
                new PersistentLocalFile("/SD/", "missing"))));
        RulesDatabase.offMain(() -> {
            RuleManager.saveRules(rule);
            Rule stored = RuleManager.loadRules("%com.app%").get(0);
            try {
                // undoReplace must throw because of the missing file. It must still delete
                // placeholder and leave only the undeletable file in the stored rule.
                RuleManager.undoReplace(stored);
                fail();
            } catch (FileUtils.FileOperationException expected) {
            }
            assertFalse(placeholder.exists());
            assertEquals(Arrays.asList(new PersistentLocalFile("/SD/", "missing")),
                    DirDatabase.getInstance().getRuleDao().getRuleById(stored.getId()).getFiles());
        });
    }

    @Test
    public void deleteRuleFilesRemovesTheRulesFolder() throws Exception {
        File folder = new File(Dir.getSdPath(), "Android/data/com.app/cache");
        assertTrue(new File(folder, "sub").mkdirs());
        assertTrue(new File(folder, "sub/file.log").createNewFile());
        // The rule dir is relative and ends in "/". deleteRuleFiles removes the folder together
        // with its nested sub/file.log, but leaves the parent folder.
        Rule rule = RulesDatabase.rule(source, "Android/data/com.app/cache/", "com.app", 1);
        RuleManager.deleteRuleFiles(rule);
        assertFalse(folder.exists());
        assertTrue(folder.getParentFile().exists());
    }

    @Test
    public void modeNames() {
        // Mode 1 is named "Cache" and mode 7 gives an empty string. An unlisted mode such as 42
        // falls back to "Other".
        assertEquals("Cache", RuleManager.getModeName(1, context));
        assertEquals("", RuleManager.getModeName(7, context));
        assertEquals("Other", RuleManager.getModeName(42, context));
    }

    @Test
    public void conflictGroupsPerDirKeepTheirTime() throws Throwable {
        RulesDatabase.offMain(() -> {
            // A second source with id 2, so the two rules for "/same" come from different sources.
            Source other = RulesDatabase.source("other");
            other.set_id(2);
            RuleManager.saveRules(RulesDatabase.rule(source, "/same", "com.a", 1),
                    RulesDatabase.rule(other, "/same", "com.b", 1),
                    RulesDatabase.rule(source, "/single", "com.c", 1));
            List<ConflictGroup> groups = ConflictGroup.Companion.getAllGroups();
            // Each distinct dir forms a group, including "/single" with its one rule, and the
            // groups come back in this order. The "/same" group finds both of its rules.
            assertEquals(Arrays.asList(new ConflictGroup("/same"), new ConflictGroup("/single")), groups);
            assertEquals(2, groups.get(0).findRules().size());
        });
        ConflictGroup group = new ConflictGroup("/same");
        // No rule is selected by default, which is reported as -1. The choice is stored through
        // the context, so a fresh ConflictGroup for the same dir reads back 42.
        assertEquals(-1, group.getSelectedRuleId(context));
        group.setSelectedRuleId(context, 42);
        assertEquals(42, new ConflictGroup("/same").getSelectedRuleId(context));
    }
}
