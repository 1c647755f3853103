/*
 * Checks AddSourceActivity's form against a LocalGitHub holding alice/rules, with trees master and
 * dev, and alice/broken, whose manifest is the JSON text [1]. Each way adding a source can fail is
 * expected to show as an error on one particular form field. A valid repo closes the activity.
 * Parsing the same authorless manifest twice gives equal sources.
 */
package kh.android.dir.rules.source;

import static kh.android.dir.database.RulesDatabase.await;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.google.android.material.textfield.TextInputLayout;
import com.taotao.cleaner.R;

import kh.android.dir.database.DirDatabase;
import kh.android.dir.database.RulesDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddSourceActivityTest {
    private LocalGitHub github;

    @Before
    public void setUp() throws Exception {
        RulesDatabase.reset();
        github = new LocalGitHub();
        github.tree("alice", "rules", "master");
        github.tree("alice", "rules", "dev");
        github.write("alice/broken/master", "manifest.json", "[1]");
    }

    @After
    public void tearDown() {
        // Closes the server so the next test can start its own.
        github.close();
    }

    /** Fills in user, repo and tree (the form's fields in that order) and presses Add. */
    private AddSourceActivity add(String user, String repo, String tree) {
        AddSourceActivity activity = Robolectric.buildActivity(AddSourceActivity.class).setup().get();
        // Ids and values pair by index: the user goes into tree_float_label, the repo into
        // username_float_label and the tree into repo_float_label. The error checks below name ids
        // by this pairing.
        int[] fields = {R.id.tree_float_label, R.id.username_float_label, R.id.repo_float_label};
        String[] values = {user, repo, tree};
        for (int i = 0; i < 3; i++) {
            ((TextInputLayout) activity.findViewById(fields[i])).getEditText().setText(values[i]);
        }
        ((ViewGroup) activity.findViewById(R.id.actions_container)).getChildAt(0).performClick();
        return activity;
    }

    private void assertError(int field, int message, String user, String repo, String tree) throws Exception {
        TextInputLayout layout = add(user, repo, tree).findViewById(field);
        // The error is set in the background, so this waits for it to appear before reading it.
        await(() -> layout.getError() != null);
        assertEquals(layout.getContext().getString(message), layout.getError().toString());
    }

    @Test
    public void refusesASourceAlreadyAdded() throws Throwable {
        RulesDatabase.offMain(() -> RuleSource.save(Source.create(new RepoInfo("alice", "rules", "master"))));
        // With an empty tree, the new entry is expected to collide with the stored master source,
        // and the error lands on the field holding the repo.
        assertError(R.id.username_float_label, R.string.err_source_exist, "alice", "rules", "");
    }

    @Test
    public void showsEachFailureOnItsField() throws Throwable {
        // An unknown user "bob" errors on the field holding the user, an unknown repo on the field
        // holding the repo, and an unknown tree "gone" on the field holding the tree.
        assertError(R.id.tree_float_label, R.string.err_user_not_found, "bob", "rules", "");
        assertError(R.id.username_float_label, R.string.err_repo_not_found, "alice", "nothing", "");
        assertError(R.id.repo_float_label, R.string.err_tree_not_found, "alice", "rules", "gone");
        // A manifest of [1] carries no source info. Its error goes on the repo field, and no
        // source is stored for that repo.
        assertError(R.id.username_float_label, R.string.error_source_invalid_no_info, "alice", "broken", "");
        // A valid repo with the existing tree "dev" finishes the activity.
        AddSourceActivity activity = add("alice", "rules", "dev");
        await(activity::isFinishing);
        RulesDatabase.offMain(() -> assertNull(DirDatabase.getInstance().getSourceDao().getSourceByRepo("broken", "alice", "master")));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sourcesFromAManifestWithoutAuthorCompare() {
        String manifest = "{\"title\":{\"text\":\"rules\"},\"summary\":{\"text\":\"\"}}";
        RepoInfo info = new RepoInfo("alice", "rules", "master");
        // The manifest has no author, yet two parses must still compare equal.
        assertEquals(RuleSource.parseSource(manifest, info), RuleSource.parseSource(manifest, info));
    }
}
