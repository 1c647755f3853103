/*
 * Drives SingleRuleListActivity in two of its list types. Type 0, titled "Replaced rules", lists
 * rules that still have files; type 2, titled "Ignored rules", lists ignored rules. Tapping a row
 * or the FAB undoes that rule's replaced files or restores the rule. Once the list is empty, the
 * recycler hides and an empty text shows. Rules are saved to a reset database before the activity
 * opens, and checks on background results wait with await.
 */
package kh.android.dir.rules;

import static kh.android.dir.database.RulesDatabase.await;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.taotao.cleaner.R;

import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import kh.android.dir.Dir;
import kh.android.dir.database.RulesDatabase;
import kh.android.dir.rules.source.Source;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SingleRuleListActivityTest {
    private Source source;

    @Before
    public void reset() throws Exception {
        RulesDatabase.reset();
        source = RulesDatabase.source("repo");
        source.set_id(1);
    }


    private static SingleRuleListActivity open(int type) throws InterruptedException {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), SingleRuleListActivity.class)
                .putExtra(SingleRuleListActivity.EXTRA_TYPE, type);
        SingleRuleListActivity list = Robolectric.buildActivity(SingleRuleListActivity.class, intent).setup().get();
        // Waits for the adapter to fill, since rows are loaded after setup returns.
        await(() -> list.adapter.getItemCount() > 0);
        return list;
    }

    private static void tap(SingleRuleListActivity list, int position) {
        // The recycler gets no real layout pass here, so it is measured and laid out by hand.
        // Without this, no view holder exists for the position.
        list.recycler.measure(0, 0);
        list.recycler.layout(0, 0, 1000, 2000);
        list.recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private Rule rule(String dir, String... files) {
        // The package is "com" plus the dir with slashes turned to dots, so "/a" becomes "com.a",
        // which the "%com.a%" pattern later finds.
        Rule rule = RulesDatabase.rule(source, dir, "com" + dir.replace('/', '.'), 1);
        rule.setFiles(new ArrayList<>());
        // Each file sits under "/SD/", which maps to Dir.getSdPath().
        for (String file : files) rule.addFiles(new PersistentLocalFile("/SD/", file));
        return rule;
    }

    @Test
    public void replacedRulesAreUndoneAndStayWhileAFileCannotBeDeleted() throws Throwable {
        // Only placeholder exists at first; later is created midway through the test.
        File placeholder = new File(Dir.getSdPath(), "placeholder");
        File later = new File(Dir.getSdPath(), "later");
        assertTrue(placeholder.createNewFile());
        // Only /a and /b have files, so the replaced list shows 2 rows and /c is left out.
        RulesDatabase.offMain(() -> RuleManager.saveRules(rule("/a", "placeholder"), rule("/b", "later"), rule("/c")));
        SingleRuleListActivity list = open(0);
        assertEquals("Replaced rules", list.getSupportActionBar().getTitle());
        assertEquals(2, list.adapter.getItemCount());

        // The second row's undo fails. A snackbar shows rule_list_failed, both rows stay, and
        // placeholder is left on disk.
        tap(list, 1);
        await(() -> list.findViewById(R.id.snackbar_text) != null);
        assertEquals(list.getString(R.string.rule_list_failed),
                ((TextView) list.findViewById(R.id.snackbar_text)).getText().toString());
        assertEquals(2, list.adapter.getItemCount());
        assertTrue(placeholder.exists());

        // With later now on disk, every file can be deleted. The FAB then undoes all listed rules,
        // empties the list and deletes both files, and the stored /a rule keeps no files.
        assertTrue(later.createNewFile());
        list.fab.performClick();
        await(() -> list.emptyStub.getVisibility() == View.VISIBLE);
        assertFalse(placeholder.exists() || later.exists());
        assertEquals(View.GONE, list.recycler.getVisibility());
        assertEquals("Nothing here", list.emptyStub.getText().toString());
        RulesDatabase.offMain(() -> assertTrue(RuleManager.loadRules("%com.a%").get(0).getFiles().isEmpty()));
    }

    @Test
    public void ignoredRulesAreRestoredOnTap() throws Throwable {
        // Only the ignored rule shows in type 2, as one row, and the FAB is visible while the list
        // has rows.
        Rule ignored = rule("/i", "x");
        ignored.setIgnore(true);
        RulesDatabase.offMain(() -> RuleManager.saveRules(ignored, rule("/s", "y")));
        SingleRuleListActivity list = open(2);
        assertEquals("Ignored rules", list.getSupportActionBar().getTitle());
        assertEquals(1, list.adapter.getItemCount());
        assertEquals(View.VISIBLE, list.fab.getVisibility());

        // Tapping restores the rule: the list empties and the FAB hides. loadRules then finds the
        // rule again, which it skips while the rule is ignored.
        tap(list, 0);
        await(() -> list.emptyStub.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.fab.getVisibility());
        RulesDatabase.offMain(() -> assertEquals(1, RuleManager.loadRules("%com.i%").size()));
    }
}
