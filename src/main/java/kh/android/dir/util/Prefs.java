// The app's settings (default preferences, keys as in the settings pages), the licence state and the root probes.
package kh.android.dir.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

import kh.android.dir.Dir;

public class Prefs {

    /**
     * True only when the purchase flow has stored a licence: it alone writes the order type
     * (0 = none) to the "billing" preferences.
     */
    public static boolean isUnlocked() {
        return Dir.getContext().getSharedPreferences("billing", Context.MODE_PRIVATE)
                .getInt("type", 0) != 0;
    }

    /**
     * Total bytes cleaned so far.
     */
    public static long getAllCleanedSize() {
        return Dir.getPreferences().getLong("all_cleaned_size", 0);
    }

    /**
     * Synchronized because this is read-then-write: two calls at once could both read the same
     * total, and one addition would be lost. apply() updates the in-memory value at once, so the
     * next caller sees it.
     */
    public static synchronized void addCleanedSize(long size) {
        Dir.getPreferences().edit().putLong("all_cleaned_size", getAllCleanedSize() + size).apply();
    }

    public static boolean getEnableUninstallClean() {
        return Dir.getPreferences().getBoolean("enable_uninstall_clean", false);
    }

    public static boolean getWillSkipEmptyFolder() {
        return Dir.getPreferences().getBoolean("skip_empty_folder", false);
    }

    public static boolean isDisablePathFormatInSync() {
        return Dir.getPreferences().getBoolean("disable_path_format_in_sync", false);
    }

    public static boolean isPreventEnable() {
        return Dir.getPreferences().getBoolean("enable_prevent", false);
    }

    public static void setPreventEnable(boolean enable) {
        Dir.getPreferences().edit().putBoolean("enable_prevent", enable).apply();
    }

    public static boolean isRootReplaceEnable() {
        return Dir.getPreferences().getBoolean("enable_root_replace", false);
    }

    public static void setRootReplaceEnable(boolean enable) {
        Dir.getPreferences().edit().putBoolean("enable_root_replace", enable).apply();
    }

    /**
     * Alpha of the status bar tint, 0..255; 112 unless set.
     */
    public static int getStatusBarAlpha() {
        return Dir.getPreferences().getInt("status_bar_alpha", 112);
    }

    public static boolean isLightStatusBar() {
        return Dir.getPreferences().getBoolean("light_status_bar", false);
    }

    /**
     * Blocks while "su" runs "id"; true when it answers as uid 0.
     */
    public static boolean checkRootInternal() {
        try {
            Process su = Runtime.getRuntime().exec("su");
            // Writes to su's standard input, so the lines below run in the root shell.
            PrintStream in = new PrintStream(su.getOutputStream());
            in.println("id");
            // Without "exit" the shell keeps waiting for input, and waitFor() would never return.
            in.println("exit");
            in.flush();
            // Output is read before waitFor(). Only the line "id" prints is needed.
            String line = firstLine(su.getInputStream());
            su.waitFor();
            // A denied request, a missing answer (null) or any non-zero uid all count as not
            // rooted.
            return line != null && line.startsWith("uid=0(");
        } catch (IOException | InterruptedException e) {
            // A device without an su binary fails in exec with an IOException and lands here.
            return false;
        }
    }

    /**
     * The first line "su -v" prints, or of its error output when it prints nothing.
     */
    public static String getSuVersion() {
        try {
            Process su = Runtime.getRuntime().exec(new String[]{"su", "-v"});
            String line = firstLine(su.getInputStream());
            if (line == null) {
                line = firstLine(su.getErrorStream());
            }
            su.waitFor();
            return line;
        } catch (IOException | InterruptedException e) {
            // Gives the failure text in place of a version; it may be null.
            return e.getMessage();
        }
    }

    /**
     * Stops at the first line break; null when the stream ends before any text.
     */
    private static String firstLine(InputStream stream) throws IOException {
        return new BufferedReader(new InputStreamReader(stream)).readLine();
    }
}
