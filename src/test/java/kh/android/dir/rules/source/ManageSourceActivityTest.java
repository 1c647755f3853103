/*
 * Walks a new user's whole path: from the main screen to ManageSourceActivity, adding alice/rules
 * through AddSourceActivity, syncing with SyncService and scanning again. Robolectric does not
 * start activities or services by itself. Each one is therefore built from the intent its caller
 * recorded, and the form's result is handed back with receiveResult. The final scan lists only the
 * synced rule whose dir holds a file.
 */
package kh.android.dir.rules.source;

import static kh.android.dir.database.RulesDatabase.await;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.textfield.TextInputLayout;

import com.taotao.cleaner.R;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import kh.android.dir.Dir;
import kh.android.dir.MainScreenTest;
import kh.android.dir.database.RulesDatabase;
import kh.android.dir.rules.ScannedRule;
import kh.android.dir.rules.sync.SyncService;
import kh.android.dir.rules.sync.ui.SyncFragment;
import kh.android.dir.ui.activities.MDMainActivity;
import me.drakeet.multitype.MultiTypeAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ManageSourceActivityTest {
    private LocalGitHub github;

    @Before
    public void setUp() throws Exception {
        RulesDatabase.reset();
        github = new LocalGitHub();
    }

    @After
    public void tearDown() {
        github.close();
    }

    /** From the launcher: FAB, rule sources, Add, Sync, and the next scan lists the files the synced rules match. */
    @Test
    public void aNewUserAddsASourceSyncsItAndScans() throws Throwable {
        // Two rules: /Android/a with mode 1 and /b with mode 2.
        github.tree("alice", "rules", "master", "rules/folder.a.json", LocalGitHub.rule("A", "/Android/a", 1),
                "rules/file.b.json", LocalGitHub.rule("B", "/b", 2));
        // Only /Android/a exists on storage, holding one 30-byte file, so the final scan should
        // list just that rule.
        new File(Dir.getSdPath(), "Android/a").mkdirs();
        Files.write(new File(Dir.getSdPath(), "Android/a/f").toPath(), new byte[30]);
        Application app = ApplicationProvider.getApplicationContext();
        MDMainActivity main = MainScreenTest.launch();
        // The condition ends the helper once the main activity has started another activity, which
        // is then built as ManageSourceActivity.
        MainScreenTest.scan(main, () -> shadowOf(main).peekNextStartedActivity() != null);
        ManageSourceActivity activity = Robolectric.buildActivity(ManageSourceActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // With no source added yet, the sync button shows "Error".
        await(() -> ((Button) activity.findViewById(R.id.button_sync_rule)).getText().toString().equals("Error"));

        ((ViewGroup) activity.findViewById(R.id.button_sync_rule).getParent()).getChildAt(1).performClick();
        // The sibling after the sync button opens the add form for a result, and its intent is
        // read back here.
        Intent add = shadowOf(activity).getNextStartedActivityForResult().intent;
        AddSourceActivity form = Robolectric.buildActivity(AddSourceActivity.class, add).setup().get();
        ((TextInputLayout) form.findViewById(R.id.tree_float_label)).getEditText().setText("alice");
        ((TextInputLayout) form.findViewById(R.id.username_float_label)).getEditText().setText("rules");
        ((ViewGroup) form.findViewById(R.id.actions_container)).getChildAt(0).performClick();
        await(form::isFinishing);
        // Hands the form's result back to the activity, which Robolectric does not do by itself.
        // The sync button then becomes enabled.
        shadowOf(activity).receiveResult(add, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        Button sync = activity.findViewById(R.id.button_sync_rule);
        await(sync::isEnabled);

        sync.performClick();
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("Sync") != null);
        SyncFragment dialog = (SyncFragment) activity.getSupportFragmentManager().findFragmentByTag("Sync");
        // The sync dialog cannot be cancelled while the sync runs.
        assertFalse(dialog.isCancelable());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SyncService.class.getName(), started.getComponent().getClassName());
        // The service is only recorded as started, so it is built here and its command is run by
        // hand.
        Robolectric.buildService(SyncService.class, started).create().startCommand(0, 1);
        // The dialog becomes cancelable once the sync ends.
        await(dialog::isCancelable);
        TextView log = dialog.getView().findViewById(android.R.id.text1);
        assertTrue(log.getText().toString().endsWith("All done."));
        ForegroundColorSpan[] colours = ((Spanned) log.getText()).getSpans(0, log.length(), ForegroundColorSpan.class);
        // The last coloured span, on the final "All done." message, is green #00E676.
        assertEquals(Color.parseColor("#00E676"), colours[colours.length - 1].getForegroundColor());

        MDMainActivity again = MainScreenTest.launch();
        // The scan is done once the list has an adapter with rows.
        MainScreenTest.scan(again, () -> again.findViewById(R.id.list) != null
                && ((RecyclerView) again.findViewById(R.id.list)).getAdapter() != null
                && ((RecyclerView) again.findViewById(R.id.list)).getAdapter().getItemCount() > 0);
        List<?> items = ((MultiTypeAdapter) ((RecyclerView) again.findViewById(R.id.list)).getAdapter()).getItems();
        // Only /Android/a holds a file, so the rule for /b is not listed.
        assertEquals(1, items.size());
        assertEquals("/Android/a", ((ScannedRule) items.get(0)).getRule().getDir());
    }
}
