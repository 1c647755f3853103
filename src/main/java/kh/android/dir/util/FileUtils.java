// File operations beyond java.io: the immutable attribute set through the root helper, and deleting folder trees.
package kh.android.dir.util;

import java.io.File;

import ext2attr.shell.RootShell;
import kh.android.dir.Dir;

public class FileUtils {

    /**
     * The helper's attribute bits of the file (1 immutable, 2 append-only).
     */
    public static int getAttributeState(RootShell shell, File file) throws RootShell.ShellException {
        return shell.queryAttribute(file.getAbsolutePath());
    }

    /**
     * Opens a root shell for the change and closes it afterwards.
     */
    public static void setImmutable(boolean immutable, File[] files) throws FileOperationException {
        RootShell shell = new RootShell(Dir.getContext());
        if (!shell.connect()) {
            // Code -1 marks a shell that would not connect.
            throw new FileOperationException(-1, "Unable to connect to shell", "");
        }
        try {
            setImmutableWithShell(shell, immutable, files);
        } finally {
            // The shell is closed even when a change throws.
            shell.close();
        }
    }

    /**
     * Sets or clears the immutable attribute of each file; stops at the first failure.
     */
    public static void setImmutableWithShell(RootShell shell, boolean immutable, File[] files) throws FileOperationException {
        for (File file : files) {
            String path = file.getAbsolutePath();
            int code;
            try {
                code = immutable ? shell.addPermission(path) : shell.removePermission(path);
            } catch (RootShell.ShellException e) {
                throw new FileOperationException(e.getCode(), e.describe(Dir.getContext()), path);
            }
            // Any nonzero code from the helper is a failure; files after it are left unchanged.
            if (code != 0) {
                throw new FileOperationException(code, "Unable to change the attribute", path);
            }
        }
    }

    /**
     * Deletes what each folder holds, depth first; with deleteSelf the given files themselves go
     * too. Undeletable entries are left in place. A given file that is no folder, which a plain
     * delete left, is an immutable placeholder: without deleteSelf its attribute is cleared.
     */
    public static void deleteFiles(boolean deleteSelf, File... files) throws FileOperationException {
        for (File file : files) {
            // listFiles() returns null for a non-folder or an unreadable folder.
            File[] children = file.listFiles();
            if (children != null) {
                // Children are always deleted themselves, whatever deleteSelf is.
                deleteFiles(true, children);
            } else if (!deleteSelf && file.isFile()) {
                // Each such file opens its own root shell.
                setImmutable(false, new File[]{file});
            }
            if (deleteSelf) {
                // The delete result is ignored, so a folder that still holds undeletable entries
                // stays.
                file.delete();
            }
        }
    }

    public static class FileOperationException extends Exception {
        private final int code;
        private final String extra;

        /**
         * extra must not be null, since toString calls isEmpty on it; "" adds nothing.
         */
        public FileOperationException(int code, String msg, String extra) {
            super(msg);
            this.code = code;
            this.extra = extra;
        }

        @Override
        public String toString() {
            // For example, "(-3)Operation not permitted /sdcard/x".
            return "(" + code + ")" + getMessage() + (extra.isEmpty() ? "" : " " + extra);
        }
    }
}
