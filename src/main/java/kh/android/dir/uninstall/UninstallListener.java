package kh.android.dir.uninstall;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import e.c.a.e_2;
import e.c.a.f_2;

import kh.android.dir.util.Prefs;

public class UninstallListener extends BroadcastReceiver {
    private final e_2 logger = f_2.c("UninstallListener").a();

    @Override
    public void onReceive(Context context, Intent intent) {
        logger.a("onReceive -> " + intent.getAction());
        // The package name is read from the data URI, so a broadcast without data is ignored.
        if (intent.getData() == null) return;
        if (!(Intent.ACTION_PACKAGE_FULLY_REMOVED.equals(intent.getAction())) &&
                !("kh.android.dir.action.PACKAGE_REMOVED".equals(intent.getAction()))) return;
        logger.c("onReceive package removed.");
        String pkg = intent.getData().getSchemeSpecificPart();
        logger.c("pkg:" + pkg);
        if (pkg == null || pkg.isEmpty()) {
            logger.d("Package is empty.");
            return;
        }
        // The app's own PACKAGE_REMOVED action, and the package "android", run even when uninstall
        // clean is switched off in Prefs.
        if (!("kh.android.dir.action.PACKAGE_REMOVED".equals(intent.getAction())) &&
                !"android".equals(pkg) && !Prefs.getEnableUninstallClean()) {
            logger.d("Uninstall clean disabled.");
            return;
        }
        // An uninstall that is part of an update carries EXTRA_REPLACING and is skipped, except
        // for the app's own action.
        if ((!("kh.android.dir.action.PACKAGE_REMOVED".equals(intent.getAction()))) &&
                intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            logger.b("EXTRA_REPLACING found, skipping");
            return;
        }
        if (pkg.equals(context.getPackageName())) {
            logger.d("Not allow scan and clean self rubbish in listener");
            return;
        }
        logger.c("Starting scan service");
        // The job id must match the one GrantPermissionActivity uses for the same service.
        JobIntentService.enqueueWork(context, new ComponentName(context, UninstallCleanService.class), UninstallCleanService.class.getName().hashCode(), new Intent(). putExtra("kh.android.dir.UninstallCleanService.EXTRA_PKG", pkg));
    }
}
