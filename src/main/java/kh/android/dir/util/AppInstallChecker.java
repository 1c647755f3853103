// Tells whether a package is installed on the device.
package kh.android.dir.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppInstallChecker {
    /**
     * With enabledOnly, a disabled package counts as not installed.
     */
    public static boolean isInstalled(Context context, boolean enabledOnly, String packageName) {
        try {
            // Flags 0 only asks whether the package exists; a missing or hidden package throws
            // NameNotFoundException and counts as not installed.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            return !enabledOnly || info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
