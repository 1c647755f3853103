package kh.android.dir.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.widget.Toast;

import com.taotao.cleaner.R;

import java.io.File;
import java.util.Arrays;
import java.util.Objects;

import kh.android.dir.Dir;
import kh.android.dir.rules.PersistentLocalFile;
import kh.android.dir.rules.Rule;

/**
 * Text helpers shared by the rules, the sources and the screens.
 */
public final class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /**
     * A stable user id made from the device's ANDROID_ID, so the raw id is not passed on.
     */
    public static String toUserId(String androidId) {
        // nameUUIDFromBytes is MD5-based (version 3), so the same ANDROID_ID always gives the same
        // id. androidId must not be null.
        return java.util.UUID.nameUUIDFromBytes(androidId.getBytes(java.nio.charset.StandardCharsets.UTF_8)).toString();
    }

    public static boolean equals(String a, String b) {
        return Objects.equals(a, b);
    }

    public static int hash(Object... values) {
        // An int or long passed alone resolves to hash(long), not here. With no arguments the
        // result is 1.
        return Arrays.hashCode(values);
    }

    public static int hash(long value) {
        // Folds the high half into the low half: hash(1L << 32) is 1.
        return Long.hashCode(value);
    }

    public static boolean isBlank(String text) {
        // trim() drops every char up to ' ', so text that is only spaces or control characters
        // counts as blank.
        return text == null || text.trim().isEmpty();
    }

    /**
     * HTML text, rendered for the given view; with a view its links can be followed.
     */
    public static CharSequence toHtml(String html, android.widget.TextView view) {
        if (view != null) {
            // Links in the text can be tapped only with a LinkMovementMethod on the view.
            view.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
        }
        return parseHtml(html);
    }

    /**
     * Text as it is shown: an "@string/name" text localized, any other text as HTML.
     */
    public static CharSequence normalize(String text) {
        return localize(text);
    }

    public static CharSequence parseHtml(String html) {
        // Null becomes empty text rather than an exception.
        return Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY);
    }

    /**
     * Text of the form "@string/name" is the app's string of that name, any other text is HTML.
     */
    public static CharSequence localize(String text) {
        if (text != null && text.startsWith("@string/")) {
            Context context = Dir.getContext();
            // substring(8) strips the 8-character "@string/" prefix. getIdentifier() gives 0 when
            // there is no string of that name.
            int id = context.getResources().getIdentifier(text.substring(8), "string", context.getPackageName());
            if (id != 0) {
                return context.getText(id);
            }
        }
        // An unknown "@string/" name falls through, and its text is shown as is.
        return parseHtml(text);
    }

    public static final class Numbers {
        /**
         * i out of total in whole percent, 0..100.
         */
        public static int percent(int i, int total) {
            // Multiplying in long keeps large i from overflowing; the result is truncated, so 3 of
            // 8 gives 37. A total of 0 throws ArithmeticException.
            return (int) (i * 100L / total);
        }
    }

    /**
     * A mail to the given addresses, for the user's mail app to send.
     */
    public static Intent sendFeedbackMail(String subject, String body, String[] to) {
        // SENDTO with a bare "mailto:" matches only mail apps; the addresses travel in
        // EXTRA_EMAIL.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        return intent;
    }

    /**
     * Room for the user's words, then the app and device details that support asks for.
     */
    public static String buildMailBody(Context context) {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "?";
        }
        // Two leading line breaks leave room above the separator for the user's own text.
        return "\n\n---\nApp: " + version + "\nAndroid: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT
                + ")\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * Starts other apps' screens.
     */
    public static final class Launcher {

        /**
         * Starts the intent; when no app takes it, says so in a toast if asked to, instead of failing.
         */
        public static void launch(Context context, Intent intent, boolean toast) {
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                if (toast) {
                    Toast.makeText(context, R.string.err_no_app, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Files of rules on storage.
     */
    public static final class RuleFiles {

        /**
         * A rule is valid when every path it lists still exists.
         */
        public static boolean isValid(Rule rule) {
            for (PersistentLocalFile file : rule.getFiles()) {
                // Each path is resolved against its root. A rule listing no files counts as valid.
                if (!new File(file.getRoot(), file.getPath()).exists()) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Deletes a file, or a folder with all it holds.
         */
        public static boolean delete(File file) {
            // listFiles() is null for a plain file or an unreadable folder; such a file is deleted
            // directly.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
            // Results for the children are ignored, but a folder that still holds anything fails
            // to delete here.
            return file.delete();
        }
    }
}
