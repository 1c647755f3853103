/*
 * Tests the uninstall-clean path. Package-removal broadcasts reach the manifest's receivers and
 * schedule a job only when uninstall clean is on. UninstallCleanService then posts notification 0
 * to ask for storage permission, report leftover size or report nothing. UninstallCleanActivity
 * shows a ScanFragment for a leftover list and finishes without one. setUp resets the rules
 * database and clears preferences, so every test starts with the setting off and no rules.
 */
package kh.android.dir.uninstall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.test.core.app.ApplicationProvider;

import com.taotao.cleaner.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import kh.android.dir.Dir;
import kh.android.dir.clean.ScanFragment;
import kh.android.dir.database.RulesDatabase;
import kh.android.dir.rules.Rule;
import kh.android.dir.rules.RuleManager;
import kh.android.dir.rules.ScannedRule;
import kh.android.dir.rules.source.Source;
import kh.android.dir.util.FileSizeFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class UninstallCleanTest {
    /**
     * A second action the receivers accept; it is checked only with the setting off.
     */
    private static final String CUSTOM = "kh.android.dir.action.PACKAGE_REMOVED";
    private final Application app = ApplicationProvider.getApplicationContext();
    private final JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);

    @Before
    public void setUp() throws Exception {
        RulesDatabase.reset();
        Dir.getPreferences().edit().clear().commit();
    }

    /** Delivers as the system would, to each receiver the manifest offers for the broadcast. */
    private int receive(String action, String pkg, boolean replacing) throws Exception {
        // Cancels earlier jobs so the returned count covers this delivery alone.
        jobs.cancelAll();
        // Data is "package:" plus the name; an empty name leaves only "package:".
        Intent intent = new Intent(action, Uri.parse("package:" + pkg)).putExtra(Intent.EXTRA_REPLACING, replacing);
        // Robolectric's sendBroadcast drops the filter's data scheme; its package manager keeps it.
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance()).onReceive(app, intent);
        }
        // Number of jobs this delivery scheduled.
        return jobs.getAllPendingJobs().size();
    }

    @Test
    public void receiverEnqueuesTheSystemBroadcastOnlyWithUninstallCleanOn() throws Exception {
        // With the setting off, neither action schedules anything.
        assertEquals(0, receive(CUSTOM, "com.gone", false));
        assertEquals(0, receive(Intent.ACTION_PACKAGE_FULLY_REMOVED, "com.gone", false));
        Dir.getPreferences().edit().putBoolean("enable_uninstall_clean", true).commit();
        assertEquals(1, receive(Intent.ACTION_PACKAGE_FULLY_REMOVED, "com.gone", false));
        // The job id is the hash code of the service's class name.
        assertEquals(UninstallCleanService.class.getName().hashCode(), jobs.getAllPendingJobs().get(0).getId());
        // A removal that is part of a replace schedules nothing, and neither does an empty package
        // or the app's own package.
        assertEquals(0, receive(Intent.ACTION_PACKAGE_FULLY_REMOVED, "com.gone", true));
        assertEquals(0, receive(Intent.ACTION_PACKAGE_FULLY_REMOVED, "", false));
        assertEquals(0, receive(Intent.ACTION_PACKAGE_FULLY_REMOVED, app.getPackageName(), false));
    }

    private Notification runService(String pkg) throws Throwable {
        UninstallCleanService service = Robolectric.buildService(UninstallCleanService.class).create().get();
        // The extra key must match the one the service reads for the removed package.
        RulesDatabase.offMain(() -> service.onHandleWork(new Intent().putExtra("kh.android.dir.UninstallCleanService.EXTRA_PKG", pkg)));
        // Every outcome is posted as id 0, so this returns the service's latest notification.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    private static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void serviceAsksForPermission() throws Throwable {
        Notification n = runService("com.gone");
        assertEquals(app.getString(R.string.notification_uninstall_permission), text(n));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(UninstallCleanService.GrantPermissionActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void serviceReportsLeftoversOrNothing() throws Throwable {
        // With storage permission granted, the service scans instead of asking for it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        File file = new File(Dir.getSdPath(), "leftover/a.log");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 1500 bytes of zeros, so the expected text is the notification string formatted with
            // FileSizeFormatter.format(1500).
            out.write(new byte[1500]);
        }
        Source source = RulesDatabase.source("repo");
        source.set_id(1);
        // A rule tying "/leftover" under the storage root to com.gone.
        Rule rule = RulesDatabase.rule(source, "/leftover", "com.gone", 4);
        rule.setFiles(new ArrayList<>());
        RulesDatabase.offMain(() -> RuleManager.saveRules(rule));

        Notification n = runService("com.gone");
        assertEquals(app.getString(R.string.notification_uninstall_clean, FileSizeFormatter.format(1500)), text(n));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(UninstallCleanActivity.class.getName(), open.getComponent().getClassName());
        ArrayList<ScannedRule> list = open.getParcelableArrayListExtra(UninstallCleanActivity.EXTRA_LIST);
        // The notification's intent carries the matched rule for the activity to show.
        assertEquals("/leftover", list.get(0).getRule().getDir());

        UninstallCleanActivity activity = Robolectric.buildActivity(UninstallCleanActivity.class, open).setup().get();
        // With a list, the activity hosts a ScanFragment in its frame.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof ScanFragment);

        // No rule names com.other, so the same id now holds the nothing-found text.
        assertEquals(app.getString(R.string.notification_uninstall_nothing), text(runService("com.other")));
    }

    @Test
    public void activityFinishesWithoutList() {
        Intent empty = new Intent(app, UninstallCleanActivity.class).putParcelableArrayListExtra(UninstallCleanActivity.EXTRA_LIST, new ArrayList<ScannedRule>());
        // Both a missing extra and an empty list make the activity finish during create.
        for (Intent intent : Arrays.asList(new Intent(app, UninstallCleanActivity.class), empty)) {
            ActivityController<UninstallCleanActivity> c = Robolectric.buildActivity(UninstallCleanActivity.class, intent).create();
            assertTrue(c.get().isFinishing());
        }
    }
}
