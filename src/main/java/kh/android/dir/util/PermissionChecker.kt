/*
 * Reports external-storage permission status, zips the log directory into a shareable intent, and
 * recursively toggles leaf views under a container. The helpers keep no state, so they can be
 * called in any order.
 */
package kh.android.dir.util

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import archive.zip.util.ZipUtils
import kh.android.dir.Dir
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object PermissionChecker {

    /**
     * Recurses into nested ViewGroups and sets isEnabled only on leaf views, so the containers
     * keep their own enabled state. An empty group makes the range 0..-1, so the loop does
     * nothing.
     */
    fun setViewsEnabled(viewGroup: ViewGroup, enabled: Boolean) {
        for (i in 0..viewGroup.childCount - 1) {
            val child = viewGroup.getChildAt(i)
            if (child != null) {
                if (child is ViewGroup) {
                    setViewsEnabled(child, enabled)
                } else {
                    child.isEnabled = enabled
                }
            }

        }
    }

    fun checkStoragePermission(context: Context): PermissionStatus {
        // Below KitKat no check is made and GRANTED is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val write_check = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            val read_check = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
            // Denial of either permission counts. On API 23 and up it maps to DENIED_SDK23, and on
            // API 19 to 22 it maps to DENIED_APP_OP; for example, API 21 with read denied gives
            // DENIED_APP_OP.
            if (read_check == PackageManager.PERMISSION_DENIED || write_check == PackageManager.PERMISSION_DENIED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return PermissionStatus.DENIED_SDK23
                } else {
                    return PermissionStatus.DENIED_APP_OP
                }
            } else if (read_check == androidx.core.content.PermissionChecker.PERMISSION_DENIED_APP_OP || write_check == androidx.core.content.PermissionChecker.PERMISSION_DENIED_APP_OP) {
                return PermissionStatus.DENIED_APP_OP
            }
        }
        return PermissionStatus.GRANTED
    }

    // Zips the log directory into the external cache and builds an intent to share the archive
    fun createLogShareIntent(context: Context): Intent {

        // H, m and s are not zero-padded, and two calls within the same second produce the same
        // file name.
        val time_format = SimpleDateFormat("yyyy-MM-dd-H-m-s", Locale.US)
        // externalCacheDir is null when external storage is unavailable, and the !! then throws.
        val selected_file = File(context.externalCacheDir!!.absolutePath + "/logs-packages/logs-" + time_format.format(Date()) + ".zip")
        val logDir = Dir.getLogDirectory(context)
        ZipUtils.zip(logDir.absolutePath, selected_file.absolutePath)
        // FileProvider throws IllegalArgumentException if the file lies outside the paths
        // configured for this authority.
        val file_uri = FileProvider.getUriForFile(context, "com.taotao.cleaner.fileprovider", selected_file)
        // A null URI or an archive that was not written surfaces to the caller as
        // NullPointerException.
        if (file_uri == null || !selected_file.exists()) throw NullPointerException()
        val share_intent = Intent()
        share_intent.action = Intent.ACTION_SEND
        // Lets the app that receives the intent read the content URI.
        share_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        var mimetype: String? = context.contentResolver.getType(file_uri)
        // Falls back to application/zip when the provider reports no type or a blank one.
        if (mimetype == null || mimetype.trim() == "") {
            mimetype = "application/zip"
        }
        share_intent.type = mimetype

        share_intent.putExtra(Intent.EXTRA_STREAM, file_uri)
        return share_intent
    }

    enum class PermissionStatus {
        GRANTED, DENIED_SDK23, DENIED_APP_OP
    }
}
