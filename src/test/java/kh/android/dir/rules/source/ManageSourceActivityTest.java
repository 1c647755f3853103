package kh.android.dir.rules.source;

import static kh.android.dir.database.RulesDatabase.await;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.taotao.cleaner.R;

import kh.android.dir.database.DirDatabase;
import kh.android.dir.database.RulesDatabase;
import kh.android.dir.rules.sync.SyncService;
import kh.android.dir.rules.sync.ui.SyncFragment;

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

    @Test
    public void withoutSourcesTheSyncButtonShowsAnError() throws Exception {
        Button sync = Robolectric.buildActivity(ManageSourceActivity.class).setup().get().findViewById(R.id.button_sync_rule);
        await(() -> sync.getText().toString().equals("Error"));
        assertFalse(sync.isEnabled());
    }

    @Test
    public void syncDialogRunsTheServiceAndLogsUntilDone() throws Throwable {
        github.tree("alice", "rules", "master", "rules/file.a.json", LocalGitHub.rule("A", "/Android/a", 1));
        RulesDatabase.offMain(() -> RuleSource.save(Source.create(new RepoInfo("alice", "rules", "master"))));
        ManageSourceActivity activity = Robolectric.buildActivity(ManageSourceActivity.class).setup().get();
        Button sync = activity.findViewById(R.id.button_sync_rule);
        await(sync::isEnabled);
        sync.performClick();
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("Sync") != null);
        SyncFragment dialog = (SyncFragment) activity.getSupportFragmentManager().findFragmentByTag("Sync");
        assertFalse(dialog.isCancelable());

        Intent started = shadowOf((Application) ApplicationProvider.getApplicationContext()).getNextStartedService();
        assertEquals(SyncService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(SyncService.class, started).create().startCommand(0, 1);
        await(dialog::isCancelable);

        TextView log = dialog.getView().findViewById(android.R.id.text1);
        assertTrue(log.getText().toString().contains("Installation of rules successfully done"));
        assertTrue(log.getText().toString().endsWith("All done."));
        ForegroundColorSpan[] colours = ((Spanned) log.getText()).getSpans(0, log.length(), ForegroundColorSpan.class);
        assertEquals(Color.parseColor("#00E676"), colours[colours.length - 1].getForegroundColor());
        RulesDatabase.offMain(() -> assertNotNull(DirDatabase.getInstance().getRuleDao().getRulesByPackage("/Android/a").get(0)));
    }
}
