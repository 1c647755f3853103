// Restarts the app, so that state read once at start (such as the licence) is read again.
package kh.android.dir.util

import android.content.Intent
import android.os.Process
import kh.android.dir.Dir

/**
 * Starts the launcher activity in a new task and ends this process.
 */
fun restartApp() {
    val context = Dir.context
    // Null when the package has no launcher activity. The process is killed either way.
    context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
        // CLEAR_TASK removes the old task's activities and takes effect only together with
        // NEW_TASK.
        context.startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }
    Process.killProcess(Process.myPid())
}
