// Packs a folder tree into one zip archive.
package archive.zip.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /**
     * Writes every file under srcDir into destZip, named by its path below srcDir; the folders
     * of destZip are created when missing.
     */
    public static void zip(String srcDir, String destZip) throws IOException {
        File dest = new File(destZip);
        // getAbsoluteFile gives a bare file name a parent folder to create.
        dest.getAbsoluteFile().getParentFile().mkdirs();
        // Closing the stream writes the zip's central directory, even when adding a file fails.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(dest))) {
            addFolder(out, new File(srcDir), "");
        }
    }

    private static void addFolder(ZipOutputStream out, File folder, String prefix) throws IOException {
        // listFiles is null for a non-folder or an unreadable one, and then nothing is added from
        // it.
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        // One buffer per folder level, reused for every file in that folder.
        byte[] buffer = new byte[8192];
        for (File file : files) {
            // Names use "/" and never start with it. Empty folders get no entry.
            String name = prefix + file.getName();
            if (file.isDirectory()) {
                addFolder(out, file, name + "/");
                continue;
            }
            out.putNextEntry(new ZipEntry(name));
            try (InputStream in = new FileInputStream(file)) {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            out.closeEntry();
        }
    }
}
