/*
 * Reacts to package-removal broadcasts by queuing UninstallCleanService for the removed package.
 * Each check returns early. The custom PACKAGE_REMOVED action skips the user-setting and replacing
 * checks that apply to the system broadcast.
 */
package kh.android.dir.uninstall;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.elvishew.xlog.Logger;
import com.elvishew.xlog.XLog;

import kh.android.dir.util.Prefs;

public class UninstallListener extends BroadcastReceiver {
    // Built on receive: Robolectric creates manifest receivers before the Application sets up XLog.
    private Logger logger;

    @Override
    public void onReceive(Context context, Intent intent) {
        logger = XLog.tag("UninstallListener").build();
        logger.d("onReceive -> " + intent.getAction());
        // The package name is read from the data URI, so broadcasts without one are ignored.
        if (intent.getData() == null) return;
        if (!(Intent.ACTION_PACKAGE_FULLY_REMOVED.equals(intent.getAction())) &&
                !("kh.android.dir.action.PACKAGE_REMOVED".equals(intent.getAction()))) return;
        logger.i("onReceive package removed.");
        // For a package: URI, the scheme-specific part is the package name itself.
        String pkg = intent.getData().getSchemeSpecificPart();
        logger.i("pkg:" + pkg);
        if (pkg == null || pkg.isEmpty()) {
            logger.w("Package is empty.");
            return;
        }
        // A system broadcast goes on only when uninstall clean is enabled in Prefs or the package
        // is "android".
        if (!("kh.android.dir.action.PACKAGE_REMOVED".equals(intent.getAction())) &&
                !"android".equals(pkg) && !Prefs.getEnableUninstallClean()) {
            logger.w("Uninstall clean disabled.");
            return;
        }
        // EXTRA_REPLACING marks an update in progress, where the app stays installed.
        if ((!("kh.android.dir.action.PACKAGE_REMOVED".equals(intent.getAction()))) &&
                intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            logger.e("EXTRA_REPLACING found, skipping");
            return;
        }
        if (pkg.equals(context.getPackageName())) {
            logger.w("Not allow scan and clean self rubbish in listener");
            return;
        }
        logger.i("Starting scan service");
        // The job id, the hash of the service class name, matches the one GrantPermissionActivity
        // uses.
        JobIntentService.enqueueWork(context, new ComponentName(context, UninstallCleanService.class), UninstallCleanService.class.getName().hashCode(), new Intent(). putExtra("kh.android.dir.UninstallCleanService.EXTRA_PKG", pkg));
    }
}
