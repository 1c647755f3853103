/*
 * Checks a rule's directory under every scan root and turns each hit into a LocalFile. scanRule
 * calls resolveFile for each root. resolveFile calls inspectFile to classify the path, and for
 * prevented files it also records the file on the rule and saves the rule to the database. Only
 * pending-clean files end up in the returned ScannedRule.
 */
package kh.android.dir.rules

import android.content.Context
import android.util.Log

import com.elvishew.xlog.XLog

import kh.android.dir.database.DirDatabase
import kh.android.dir.rules.LocalFile.FileStatus
import kh.android.dir.rules.LocalFile.FileStatus.PENDING_CLEAN
import kh.android.dir.util.AppInstallChecker
import kh.android.dir.util.Prefs
import kh.android.dir.util.Utils

import java.io.File
import java.util.ArrayList

class LocalFileScanner(private val mContext: Context, private val scanPaths: Array<String>) {
    fun scanRule(rule: Rule): ScannedRule? {
        // Rules with any nonzero enableStatus are not scanned at all.
        if (rule.enableStatus != 0) {
            return null
        }
        val files: MutableList<LocalFile> = ArrayList()
        for (root in scanPaths) {
            val path = rule.dir
            val file = resolveFile(root, path, rule)
            if (file != null && file.status == PENDING_CLEAN) {
                files.add(file)
            }
        }
        // When no root yields a pending file, the result is null, so callers never receive a
        // ScannedRule with an empty file list.
        if (files.isEmpty()) {
            return null
        }
        return ScannedRule(rule, files)
    }

    fun resolveFile(root: String, path: String, rule: Rule): LocalFile? {
        val file = inspectFile(root, path, rule)
        if (file != null) {
            if (file.status == FileStatus.PREVENTED) {
                // A prevented file found without a replacement record gets recorded, and the rule
                // is saved with it.
                val recordedFile = rule.hasFile(file.toPersistentFile())
                if (!recordedFile) {
                    XLog.tag("Scanner").build().e("Re-marking as replaced for file " + file.toPersistentFile())
                    rule.addFiles(file.toPersistentFile())
                    DirDatabase.getInstance().getRuleDao().updateRules(rule)
                }
            }
            return file
        }
        return null
    }

    fun inspectFile(root: String, path: String, rule: Rule): LocalFile? {
        val file = File(root, path)
        Log.d("Scanner", "ACK " + file.absolutePath)
        if (!file.exists()) {
            return null
        }
        // The placeholder check runs before all others, so a placeholder is PREVENTED even when
        // the rule's app is installed or the path's type differs from the rule's.
        if (file.isFile && Utils.Placeholder.isPlaceholder(rule, file)) {
            XLog.tag("Scanner").build().d("Found placeholder $file")
            return LocalFile(root, path, rule.isFile, FileStatus.PREVENTED, 0)
        }
        // The checks run in order and the first match wins. For example, a rule with isFile false
        // whose path is a regular, non-placeholder file fails the type check and becomes
        // NOT_APPLICABLE. Only PENDING_CLEAN results carry a measured size; the others use 0.
        return if (rule.isNeedUninstall && rule.packages.any { AppInstallChecker.isInstalled(mContext, false, it) }) {
            LocalFile(root, path, rule.isFile, FileStatus.NOT_APPLICABLE, 0)
        } else if (file.isFile != rule.isFile) {
            LocalFile(root, path, rule.isFile, FileStatus.NOT_APPLICABLE, 0)
        } else if (Prefs.getWillSkipEmptyFolder() && file.isDirectory && Utils.Files.sizeOf(file) == 0L) {
            LocalFile(root, path, rule.isFile, FileStatus.NOT_APPLICABLE, 0)
        } else {
            LocalFile(root, path, rule.isFile, FileStatus.PENDING_CLEAN, Utils.Files.sizeOf(file))
        }
    }
}
