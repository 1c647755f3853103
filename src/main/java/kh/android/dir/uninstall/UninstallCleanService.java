/*
 * Runs in the background after a package is removed, looks for leftover files that belong to it,
 * and reports through a notification. onHandleWork first sets up the notification channel and the
 * helper that both show methods rely on. It then either asks for storage permission, or shows a
 * loading notification, goes foreground, loads the rules matching the removed package into
 * matchedRules, and hands off to showCleanNotification or showNoMatchNotification.
 * GrantPermissionActivity closes the permission path by enqueuing the original work intent again
 * once access is granted.
 */
package kh.android.dir.uninstall;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.taotao.cleaner.R;

import com.elvishew.xlog.Logger;
import com.elvishew.xlog.XLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kh.android.dir.Dir;
import kh.android.dir.rules.LocalFileScanner;
import kh.android.dir.rules.Rule;
import kh.android.dir.rules.RuleManager;
import kh.android.dir.rules.ScannedRule;
import kh.android.dir.util.FileSizeFormatter;
import kh.android.dir.util.NotificationChannelFactory;
import kh.android.dir.util.PermissionChecker;

/**
 * Every notification here uses id 0, so each one replaces the previous: permission request,
 * loading, then result. The foreground notification takes id 1, as 0 is refused there.
 */
public class UninstallCleanService extends JobIntentService {
    private final Logger logger = XLog.tag("UninstallCleanService").build();
    /**
     * Set by onHandleWork and read by showCleanNotification, so it must be loaded before that
     * call.
     */
    private List<Rule> matchedRules = new ArrayList<>();
    /**
     * Created at the start of each onHandleWork. Both show methods use it, so they may only run
     * after that point.
     */
    private NotificationChannelFactory notificationHelper;

    private void showCleanNotification() {
        logger.i("-> begin");

        // Only the SD card root from Dir.getSdPath is scanned.
        final LocalFileScanner scanner = new LocalFileScanner(this, new String[]{Dir.getSdPath()});
        ArrayList<ScannedRule> list = new ArrayList<>(10);
        // Rules for which the scanner returns null are dropped before the sizes are summed.
        list.addAll(Stream.of(matchedRules)
                .map(scanner::scanRule)
                .filter(rule -> rule != null)
                .collect(Collectors.toList()));
        long byte_count = 0;
        for (ScannedRule rule : list) {
            // Sizes add up as bytes. For example, rules of 1048576 and 524288 bytes give 1572864,
            // which is formatted for the message.
            byte_count += rule.getTotalSize();
        }

        logger.i("Displaying notification.");
        Intent intent = new Intent(this, UninstallCleanActivity.class)
                .putParcelableArrayListExtra(UninstallCleanActivity.EXTRA_LIST, list);
        // The activity is started from outside any activity, and that needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT makes an existing pending intent with request code 0 take this
        // intent's extras, so the newest list is the one that opens.
        PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationChannelFactory.Builder builder = new NotificationChannelFactory.Builder("chan_uninstall_clean");
        builder.setText(getString(R.string.notification_uninstall_clean, FileSizeFormatter.format(byte_count)));
        builder.setActionIntent(pi);
        builder.setTitle(getString(R.string.action_uninstall_clean));
        // The same pending intent serves the action button and a tap on the notification itself.
        builder.setContentIntent(pi);
        Notification notice = builder.getBuilder().build();
        // Id 0 replaces the loading notification posted earlier.
        notificationHelper.showNotification(0, notice);
    }

    private void showNoMatchNotification() {
        NotificationChannelFactory.Builder builder = new NotificationChannelFactory.Builder(NotificationChannelFactory.newBuilder("chan_uninstall_clean"));
        builder.setActionIntent(null);
        builder.setOnlyAlertOnce(true);
        builder.setTitle(getString(R.string.action_uninstall_clean));
        builder.setText(getString(R.string.notification_uninstall_nothing));
        builder.setAutoCancel(true);
        builder.setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        Notification notice = builder.getBuilder().build();
        // Replaces the loading notification under id 0, and auto-cancel removes it once tapped.
        notificationHelper.showNotification(0, notice);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Create notification channels
        notificationHelper = new NotificationChannelFactory(getApplicationContext());
        // Channels are created on every run, before any notification is posted to
        // chan_uninstall_clean.
        notificationHelper.createChannels(Collections.singletonList(
                NotificationChannelFactory.createChannel("chan_uninstall_clean", getString(R.string.action_uninstall_clean))));

        if (PermissionChecker.INSTANCE.checkStoragePermission(this) != PermissionChecker.PermissionStatus.GRANTED) {
            NotificationChannelFactory.Builder builder = new NotificationChannelFactory.Builder(NotificationChannelFactory.newBuilder("chan_uninstall_clean"));
            builder.setActionIntent(null);
            builder.setOnlyAlertOnce(true);
            builder.setTitle(getString(R.string.action_uninstall_clean));
            builder.setText(getString(R.string.notification_uninstall_permission));
            builder.setAutoCancel(true);
            // The work intent travels inside the extra so GrantPermissionActivity can enqueue the
            // same job once access is granted.
            builder.setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, new Intent(this, GrantPermissionActivity.class).putExtra(GrantPermissionActivity.EXTRA_ORIGINAL_INTENT, intent), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            Notification notice = builder.getBuilder().build();
            notificationHelper.showNotification(0, notice);
        } else {
            // UninstallListener puts the removed package name under this key.
            String removedName = intent.getStringExtra("kh.android.dir.UninstallCleanService.EXTRA_PKG");
            logger.i("onStart:" + removedName);
            NotificationCompat.Builder builder = NotificationChannelFactory.progressBuilder("chan_uninstall_clean", 100, 0, true);
            builder.setContentTitle(getString(R.string.action_uninstall_clean));
            builder.setContentText(getString(R.string.notification_uninstall_loading, removedName));
            Notification notice = builder.build();

            // Show loading notification and start foreground.
            notificationHelper.showNotification(0, notice);
            // Foreground status covers the rule loading and scanning, which run afterwards on this
            // same thread.
            startForeground(1, notice);

            // Local scanning
            matchedRules = RuleManager.loadRules("%" + removedName + "%");

            // Update notification.
            if (matchedRules.size() > 0) {
                logger.i("begin");
                // Scanning happens inside showCleanNotification, so its notification appears only
                // after every matched rule is scanned.
                showCleanNotification();
            } else {
                logger.w("local rule matches " + removedName + " not found, stop");
                showNoMatchNotification();
            }
        }
    }

    public static class GrantPermissionActivity extends AppCompatActivity {

        /**
         * This field is private, but the enclosing service still reads it, because an outer class
         * can reach a nested class's private members.
         */
        private static final String EXTRA_ORIGINAL_INTENT = GrantPermissionActivity.class.getName() + ".EXTRA_ORIGINAL_INTENT";

        private Intent originalIntent;

        private void retryOriginalIntent() {
            if (originalIntent != null) {
                // Uses the same job id as UninstallListener for this service, since
                // JobIntentService expects one id per service class.
                JobIntentService.enqueueWork(this, new ComponentName(this, UninstallCleanService.class), UninstallCleanService.class.getName().hashCode(), originalIntent);
            }
            // Finishes whether or not there was work to retry.
            finish();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Without the extra, originalIntent stays null and retryOriginalIntent simply
            // finishes.
            if (getIntent().hasExtra(EXTRA_ORIGINAL_INTENT)) {
                originalIntent = getIntent().getParcelableExtra(EXTRA_ORIGINAL_INTENT);
                if (PermissionChecker.INSTANCE.checkStoragePermission(this) == PermissionChecker.PermissionStatus.GRANTED) {
                    retryOriginalIntent();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    }, 0);
                } else {
                    finish();
                }
            } else {
                retryOriginalIntent();
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Only the first result, for WRITE_EXTERNAL_STORAGE, is checked. An empty array, as
            // from a cancelled request, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                retryOriginalIntent();
            } else {
                finish();
            }
        }
    }
}
