package kh.android.dir.database;

import java.lang.reflect.Field;
import java.util.Arrays;

import kh.android.dir.models.RichText;
import kh.android.dir.rules.PersistentLocalFile;
import kh.android.dir.rules.Rule;
import kh.android.dir.rules.source.RepoInfo;
import kh.android.dir.rules.source.Source;

/**
 * Test data for the rules database, and a fresh database for each test.
 */
public final class RulesDatabase {

    /** Drops the database that an earlier test's application opened. */
    public static void reset() throws Exception {
        // Clears DirDatabase's static instance field by reflection, so the next getInstance does
        // not reuse a database from an earlier test.
        Field instance = DirDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs database work off the main thread, as the app does, and waits for it. */
    public static void offMain(Runnable work) throws Throwable {
        java.util.concurrent.ExecutorService executor = java.util.concurrent.Executors.newSingleThreadExecutor();
        try {
            // get() blocks until the work ends. The ExecutionException's cause is rethrown so an
            // AssertionError inside the work fails the test as itself.
            executor.submit(work).get();
        } catch (java.util.concurrent.ExecutionException e) {
            throw e.getCause();
        } finally {
            // The executor is shut down even on failure, so no worker thread is left running.
            executor.shutdown();
        }
    }

    /** Runs the main looper until done holds: work on other threads posts back to it. */
    public static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Unlike the await in ScanFragmentTest, idle() does not move the clock, so only posts that
        // are already due run. 3000 rounds of 10 ms sleep wait about 30 s.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        org.junit.Assert.assertTrue(done.getAsBoolean());
    }

    public static Source source(String repo) {
        Source source = Source.create(new RepoInfo("user", repo, "master"));
        source.setTitle(new RichText("Rules of " + repo));
        source.setSummary(new RichText("<b>summary</b>"));
        source.setAuthor("author");
        return source;
    }

    public static Rule rule(Source source, String dir, String pkg, int mode) {
        Rule rule = new Rule();
        rule.setTitle(new RichText("Title of " + dir));
        rule.setDir(dir);
        rule.setPackages(Arrays.asList(pkg));
        rule.setAuthors(Arrays.asList("someone"));
        rule.setMode(mode);
        // Every rule starts with one recorded file, dir + "/a.log" under "/SD/"; the list is an
        // ArrayList so callers can add to it.
        rule.setFiles(new java.util.ArrayList<>(Arrays.asList(new PersistentLocalFile("/SD/", dir + "/a.log"))));
        rule.setSource(source);
        return rule;
    }
}
