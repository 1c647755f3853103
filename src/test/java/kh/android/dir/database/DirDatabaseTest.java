/*
 * Tests the rule and source DAOs against a real database under Robolectric. Before each test, the
 * DirDatabase singleton is cleared, so getInstance opens a new database. All work runs through
 * RulesDatabase.offMain, which waits for the work and rethrows its failure, so a failed assertion
 * inside a lambda still fails the test. Rules and sources come from the RulesDatabase helpers. The
 * last test writes a version 13 file with raw SQL and lets the first getInstance migrate it.
 */
package kh.android.dir.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.test.core.app.ApplicationProvider;

import java.util.List;

import kh.android.dir.Dir;
import kh.android.dir.models.RichText;
import kh.android.dir.rules.PersistentLocalFile;
import kh.android.dir.rules.Rule;
import kh.android.dir.rules.source.Source;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DirDatabaseTest {

    /**
     * Clearing the static instance field makes the next getInstance build a new database instead
     * of reusing the one from an earlier test.
     */
    @Before
    public void reset() throws Exception {
        RulesDatabase.reset();
    }

    @Test
    public void rulesRoundTripThroughTheQueries() throws Throwable {
        RulesDatabase.offMain(() -> {
            RuleDao dao = DirDatabase.getInstance().getRuleDao();
            Source source = RulesDatabase.source("repo");
            SourceDao sources = DirDatabase.getInstance().getSourceDao();
            sources.insert(source);
            // The source is read back by user, repo and tree, so the rules point at the stored row
            // and its id.
            source = sources.getSourceByRepo("repo", "user", "master");
            Rule cache = RulesDatabase.rule(source, "/Android/data/com.app/cache", "com.app", 1);
            Rule ignored = RulesDatabase.rule(source, "/ignored", "com.other", 2);
            ignored.setIgnore(true);
            Rule disabled = RulesDatabase.rule(source, "/disabled", "com.app", 2);
            disabled.setEnableStatus(2);
            Rule special = RulesDatabase.rule(source, "/special", "com.app", 7);
            // The four rules differ as follows: a plain mode 1 rule, an ignored one, one with
            // enableStatus 2, and a mode 7 one.
            dao.insertRules(cache, ignored, disabled, special);

            List<Rule> scan = dao.getRulesSnapshot();
            // Of the four rules, only the plain mode 1 rule comes back. The snapshot leaves out
            // the ignored rule, the disabled rule and the mode 7 rule.
            assertEquals(1, scan.size());
            Rule read = scan.get(0);
            // Title, package list, files and source relation must all survive the trip through
            // their stored columns.
            assertEquals(new RichText("Title of /Android/data/com.app/cache"), read.getTitle());
            assertEquals(java.util.Arrays.asList("com.app"), read.getPackages());
            assertEquals(java.util.Arrays.asList(new PersistentLocalFile("/SD/", "/Android/data/com.app/cache/a.log")), read.getFiles());
            assertEquals(source.get_id(), read.getSource().get_id());

            assertEquals(1, dao.getIgnoredRules().size());
            assertEquals("/ignored", dao.getIgnoredRules().get(0).getDir());
            // These counts pin each query's filter. The ignored and active queries each return one
            // rule. The package pattern matches one of the three com.app rules. A directory lookup
            // still finds the disabled rule. getRulesForSources returns all four rules, and
            // getAllRules returns three.
            assertEquals(1, dao.getActiveRules().size());
            assertEquals(1, dao.getRulesByPackagePattern("%com.app%").size());
            assertEquals(1, dao.getRulesByDir("/disabled").size());
            assertEquals(4, dao.getRulesForSources().size());
            assertEquals(3, dao.getAllRules().size());

            read.setWillClean(false);
            read.setTitle(null);
            read.setPackages(null);
            // Clearing the title and packages tests how nulls are stored. The title reads back as
            // null, but the packages read back as an empty list.
            dao.updateRules(read);
            Rule updated = dao.getRuleById(read.getId());
            assertEquals(false, updated.isWillClean());
            assertNull(updated.getTitle());
            assertTrue(updated.getPackages().isEmpty());

            dao.deleteRules(updated);
            // After deleteRules, a lookup by the old id returns null instead of throwing.
            assertNull(dao.getRuleById(read.getId()));
        });
    }

    @Test
    public void savedRulesKeepTheirSourceAndItsOtherRules() throws Throwable {
        RulesDatabase.offMain(() -> {
            RuleDao dao = DirDatabase.getInstance().getRuleDao();
            Source source = RulesDatabase.source("repo");
            // The source is given id 5 but is never inserted, so saveRules must store it along
            // with the rule.
            source.set_id(5);
            dao.saveRules(RulesDatabase.rule(source, "/one", "com.one", 1));
            // A second save with the same source must keep the first rule, so the snapshot holds
            // two.
            dao.saveRules(RulesDatabase.rule(source, "/two", "com.two", 1));
            assertEquals(2, dao.getRulesSnapshot().size());
            assertEquals("repo", DirDatabase.getInstance().getSourceDao().getAllSources().get(0).getInfo().repo);
        });
    }

    @Test
    public void sourcesAreFoundByIdAndRepoAndUpdated() throws Throwable {
        RulesDatabase.offMain(() -> {
            SourceDao dao = DirDatabase.getInstance().getSourceDao();
            dao.insert(RulesDatabase.source("a"), RulesDatabase.source("b"));
            Source b = dao.getSourceByRepo("b", "user", "master");
            assertEquals(new RichText("Rules of b"), b.getTitle());
            assertEquals("master", b.getInfo().tree);
            // The tree is part of the lookup key, so the same user and repo on "dev" finds
            // nothing.
            assertNull(dao.getSourceByRepo("b", "user", "dev"));

            b.setStableCommit("abc");
            dao.update(b);
            // getSourceById returns a list, and the updated stable commit must be read back from
            // the first entry.
            assertEquals("abc", dao.getSourceById(b.get_id()).get(0).getStableCommit());
            assertEquals(2, dao.getAllSources().size());
            dao.deleteSources(b);
            // Deleting b leaves only a.
            assertEquals(1, dao.getAllSources().size());
        });
    }

    @Test
    public void version13IsMigratedAndItsReplacedRulesGetTheirPath() throws Throwable {
        RulesDatabase.offMain(() -> {
            Context context = ApplicationProvider.getApplicationContext();
            // The version 13 schema is built by hand in the file name the app opens, before
            // DirDatabase has touched it.
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("database_dir"), null);
            db.execSQL("CREATE TABLE `source` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `summary` TEXT, `author` TEXT, `stableCommit` TEXT, `stablePath` TEXT, `userName` TEXT, `repo` TEXT, `tree` TEXT)");
            db.execSQL("CREATE UNIQUE INDEX `index_source_userName_repo_tree` ON `source` (`userName`, `repo`, `tree`)");
            // The version 13 Rule table stores a replaced flag and has no column for files.
            db.execSQL("CREATE TABLE `Rule` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `pkg` TEXT, `dir` TEXT, `needUninstall` INTEGER NOT NULL, `isFile` INTEGER NOT NULL, `willClean` INTEGER NOT NULL, `notReplace` INTEGER NOT NULL, `replaced` INTEGER NOT NULL, `ignore` INTEGER NOT NULL, `mode` INTEGER NOT NULL, `authors` TEXT, `carefullyClean` INTEGER NOT NULL, `carefullyReplace` INTEGER NOT NULL, `sourceId` INTEGER NOT NULL, `enableStatus` INTEGER NOT NULL, FOREIGN KEY(`sourceId`) REFERENCES `source`(`_id`) ON UPDATE NO ACTION ON DELETE CASCADE)");
            db.execSQL("CREATE INDEX `index_Rule_sourceId` on `Rule` (`sourceId`)");
            db.execSQL("INSERT INTO source (_id, userName, repo, tree) VALUES (1, 'user', 'repo', 'master')");
            // Two rules are written: /dir0 with replaced 0 and /dir1 with replaced 1.
            for (int replaced = 0; replaced < 2; replaced++) {
                ContentValues rule = new ContentValues();
                rule.put("dir", "/dir" + replaced);
                rule.put("pkg", "[\"com.app\"]");
                // Each integer column listed is declared NOT NULL, so insertOrThrow would fail if
                // any were left out.
                for (String column : new String[]{"needUninstall", "isFile", "willClean", "notReplace", "ignore", "mode", "carefullyClean", "carefullyReplace", "enableStatus"}) {
                    rule.put(column, 0);
                }
                rule.put("replaced", replaced);
                rule.put("sourceId", 1);
                db.insertOrThrow("Rule", null, rule);
            }
            // Setting the version to 13 makes the next open run the migration from 13.
            db.setVersion(13);
            db.close();

            RuleDao dao = DirDatabase.getInstance().getRuleDao();
            List<Rule> rules = dao.getRulesByDir("/dir1");
            // After migration, replaced 1 becomes a file list with one update marker, and replaced
            // 0 becomes an empty list.
            assertTrue(rules.get(0).getFiles().get(0).isUpdateMarker());
            assertTrue(dao.getRulesByDir("/dir0").get(0).getFiles().isEmpty());

            // The marker becomes the rule's own folder, and the rule is kept while that folder is there.
            new java.io.File(Dir.getSdPath(), "dir1").mkdirs();
            // Only /dir1 has its folder created, so one rule is valid.
            List<Rule> withPaths = dao.getValidRules();
            assertEquals(1, withPaths.size());
            // The stored file keeps the "/SD/" root, while the returned rule's file carries the
            // real storage root.
            assertEquals(java.util.Arrays.asList(new PersistentLocalFile("/SD/", "/dir1")),
                    dao.getRuleById(withPaths.get(0).getId()).getFiles());
            assertEquals(Dir.getSdPath(), withPaths.get(0).getFiles().get(0).getRoot());
        });
    }
}
