/*
 * Runs SourceSyncer.runSync against LocalGitHub repos. It checks that a sync inserts, updates and
 * deletes rules, and stores the tree's commit as the source's stable commit. It also checks that
 * rules from several sources sharing a dir are resolved to one, and that a source that cannot be
 * read fails the sync without stopping the others. The listener records every message and can run
 * onLatest once mid-sync, changing the server between the commit lookup and the archive download.
 * CloudLocalPair equality is checked apart from any sync.
 */
package kh.android.dir.rules.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kh.android.dir.database.DirDatabase;
import kh.android.dir.database.RulesDatabase;
import kh.android.dir.rules.Rule;
import kh.android.dir.rules.source.LocalGitHub;
import kh.android.dir.rules.source.RepoInfo;
import kh.android.dir.rules.source.RuleSource;
import kh.android.dir.rules.source.Source;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SourceSyncerTest {
    private final Context context = ApplicationProvider.getApplicationContext();
    /**
     * Holds every message from the syncs in a test, in order. It is cleared by hand when only one
     * sync's messages matter.
     */
    private final List<String> messages = new ArrayList<>();
    private LocalGitHub github;
    /** Runs once, at the first "Latest: " message: after a commit list is read, before its archive is fetched. */
    private Runnable onLatest;

    @Before
    public void setUp() throws Exception {
        RulesDatabase.reset();
        github = new LocalGitHub();
    }

    @After
    public void tearDown() {
        github.close();
    }

    private boolean sync() throws Throwable {
        // An array is used because the lambda cannot assign a local. result[0] holds runSync's
        // return, which the tests expect to be true only when every source synced.
        boolean[] result = new boolean[1];
        RulesDatabase.offMain(() -> result[0] = SourceSyncer.runSync(new SourceSyncer.SyncListener() {
            public void onProgress(int progress) { }
            public void onMessage(CharSequence message, int level) {
                messages.add(message.toString());
                if (onLatest != null && message.toString().startsWith("Latest: ")) {
                    // Cleared after running so that a later "Latest: " message does not run it
                    // again.
                    onLatest.run();
                    onLatest = null;
                }
            }
            public void onComplete(boolean successfully) { }
        }, context));
        return result[0];
    }

    private static void addSource(String user) throws Throwable {
        // Every source added here uses repo "rules" and tree "master", so only the user differs.
        RulesDatabase.offMain(() -> RuleSource.save(Source.create(new RepoInfo(user, "rules", "master"))));
    }

    private static Source source() throws Throwable {
        Source[] source = new Source[1];
        RulesDatabase.offMain(() -> source[0] = RuleSource.getAll().get(0));
        return source[0];
    }

    /** The stored rules by title, read off the main thread. */
    private static Map<String, Rule> rules() throws Throwable {
        Map<String, Rule> byTitle = new HashMap<>();
        RulesDatabase.offMain(() -> {
            // Titles key the map, so of two rules with the same title only the later one is kept.
            for (Rule rule : DirDatabase.getInstance().getRuleDao().getRulesForSources()) {
                byTitle.put(rule.getTitle().toString(), rule);
            }
        });
        return byTitle;
    }

    @Test
    public void syncInsertsUpdatesAndDeletesRulesAndStoresTheCommit() throws Throwable {
        // A sits at rules/folder.data/file.a.json and B at rules/folder.b.json. The test expects A
        // to be a file rule and B not to be one.
        github.tree("alice", "rules", "master",
                "rules/folder.data/file.a.json", LocalGitHub.rule("A", "/Android/data/a", 1),
                "rules/folder.b.json", LocalGitHub.rule("B", "/Android/b", 2),
                "rules/file.c.json", LocalGitHub.rule("C", "/Android/c", 5));
        addSource("alice");
        assertTrue(sync());
        Map<String, Rule> first = rules();
        assertEquals(3, first.size());
        assertTrue(first.get("A").isFile());
        assertFalse(first.get("B").isFile());
        // B, with mode 2, is expected not to be cleaned.
        assertFalse(first.get("B").isWillClean());
        // The source title comes from the manifest title, which LocalGitHub.tree sets to the repo
        // name.
        assertEquals("rules", source().getTitle().toString());
        assertEquals(github.sha("alice/rules/master"), source().getStableCommit());

        String key = "alice/rules/master";
        // Second round: A's mode changes to 3, B's dir is rewritten as "Android/b/", C is deleted
        // and D is added.
        github.write(key, "rules/folder.data/file.a.json", LocalGitHub.rule("A", "/Android/data/a", 3));
        github.write(key, "rules/folder.b.json", LocalGitHub.rule("B", "Android/b/", 2));
        github.write(key, "rules/file.c.json", null);
        github.write(key, "rules/file.d.json", LocalGitHub.rule("D", "/Android/d", 1));
        assertTrue(sync());
        Map<String, Rule> second = rules();
        assertEquals(3, second.size());
        assertNull(second.get("C"));
        // A and B keep their ids, so they are updated in place rather than re-inserted. B keeps
        // its id even though its dir text changed.
        assertEquals(first.get("A").getId(), second.get("A").getId());
        assertEquals(3, second.get("A").getMode());
        assertEquals(first.get("B").getId(), second.get("B").getId());
        assertEquals(1, second.get("D").getMode());
        assertEquals(github.sha("alice/rules/master"), source().getStableCommit());

        messages.clear();
        // With no new commit, the third sync reports "Already latest" and still succeeds.
        assertTrue(sync());
        assertTrue(messages.contains("Already latest"));
    }

    @Test
    public void conflictsKeepOneRulePerDirAndAFailingSourceFailsTheSync() throws Throwable {
        github.tree("alice", "rules", "master", "rules/file.x.json", LocalGitHub.rule("Alice", "/Android/x", 1));
        github.tree("bob", "rules", "master", "rules/file.x.json", LocalGitHub.rule("Bob", "/Android/x", 1));
        addSource("alice");
        addSource("bob");
        // ghost has no repo on the server, so the sync returns false while alice and bob still
        // sync.
        addSource("ghost");
        assertFalse(sync());
        Map<String, Rule> rules = rules();
        // Both rules use /Android/x: Alice's rule gets status 0, Bob's gets 2, and the group
        // selects Alice by default. Selecting Bob and syncing again swaps the two statuses.
        assertEquals(0, rules.get("Alice").getEnableStatus());
        assertEquals(2, rules.get("Bob").getEnableStatus());

        ConflictGroup group = new ConflictGroup("/Android/x");
        assertEquals(rules.get("Alice").getId(), group.getSelectedRuleId(context));
        group.setSelectedRuleId(context, rules.get("Bob").getId());
        // The return value is not checked, since ghost still fails.
        sync();
        rules = rules();
        assertEquals(2, rules.get("Alice").getEnableStatus());
        assertEquals(0, rules.get("Bob").getEnableStatus());
    }

    @Test
    public void aFailedArchiveDownloadSkipsOnlyItsSource() throws Throwable {
        github.tree("alice", "rules", "master");
        github.tree("bob", "rules", "master", "rules/file.x.json", LocalGitHub.rule("Bob", "/Android/x", 1));
        addSource("alice");
        addSource("bob");
        // Runs after alice's commit list is read, so alice's archive download fails. Her tree
        // holds only the manifest, which remove can delete.
        onLatest = () -> github.remove("alice/rules/master");
        assertFalse(sync());
        // Only Bob's rule is stored, and the failure is reported by the false return.
        assertEquals(1, rules().size());
    }

    private static Rule rule(long id, String dir) {
        Rule rule = new Rule();
        rule.setId(id);
        rule.setDir(dir);
        // Every rule built here shares the same source, so only id and dir vary between them.
        rule.setSource(Source.create(new RepoInfo("alice", "rules", "master")));
        return rule;
    }

    @Test
    public void pairsCompareEachSideWithTheOtherPairsSide() {
        Rule a = rule(1, "/Android/a");
        CloudLocalPair pair = new CloudLocalPair(a, null), same = new CloudLocalPair(rule(2, "/Android/a"), null);
        // Pairs whose rules have different ids but the same dir compare equal and hash alike;
        // pairs for different dirs are not equal.
        assertEquals(pair, same);
        assertEquals(pair.hashCode(), same.hashCode());
        assertNotEquals(new CloudLocalPair(a, a), new CloudLocalPair(rule(3, "/Android/b"), rule(4, "/Android/b")));
    }

    @Test
    public void anEmptyRuleFileFailsOnlyItsSource() throws Throwable {
        // An empty rule file fails only alice. Bob's single rule is still stored, and the sync
        // returns false.
        github.tree("alice", "rules", "master", "rules/file.x.json", "");
        github.tree("bob", "rules", "master", "rules/file.x.json", LocalGitHub.rule("Bob", "/Android/x", 1));
        addSource("alice");
        addSource("bob");
        assertFalse(sync());
        assertEquals(1, rules().size());
    }
}
