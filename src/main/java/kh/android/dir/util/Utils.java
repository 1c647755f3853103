// The checks LocalFileScanner makes on what it finds: placeholders and sizes.
package kh.android.dir.util;

import java.io.File;

import kh.android.dir.rules.Rule;

public final class Utils {

    public static final class Placeholder {
        /**
         * A placeholder is the empty file that stands where a folder rule's folder was, so that
         * the folder cannot come back.
         */
        public static boolean isPlaceholder(Rule rule, File file) {
            // Only a zero-length plain file on a folder rule counts; a non-empty file there is not
            // a placeholder.
            return !rule.isFile() && file.isFile() && file.length() == 0;
        }
    }

    public static final class Files {
        /**
         * Bytes of a file, or of every file under a folder.
         */
        public static long sizeOf(File file) {
            if (file.isFile()) {
                return file.length();
            }
            long size = 0;
            // Null for a missing path or an unreadable folder, which therefore counts as 0 bytes.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    size += sizeOf(child);
                }
            }
            return size;
        }
    }
}
