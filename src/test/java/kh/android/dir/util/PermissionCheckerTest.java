/*
 * Checks that PermissionChecker.createLogShareIntent zips the app's log folder into the external
 * cache and returns an ACTION_SEND intent pointing at the zip through the app's FileProvider. A
 * log file in a subfolder is written first, then the zip is opened from disk and its entries
 * compared by name and content.
 */
package kh.android.dir.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kh.android.dir.Dir;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionCheckerTest {

    @Test
    public void sharesTheLogFolderAsAZip() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A file one folder down checks that subfolders are packed and keep their relative path.
        File log = new File(Dir.Companion.getLogDirectory(app), "old/a.log");
        assertTrue(log.getParentFile().mkdirs());
        Files.write(log.toPath(), "hello".getBytes(StandardCharsets.UTF_8));

        Intent intent = PermissionChecker.INSTANCE.createLogShareIntent(app);

        assertEquals(Intent.ACTION_SEND, intent.getAction());
        // Without this grant the receiving app could not read the content URI.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.taotao.cleaner.fileprovider", uri.getAuthority());
        Map<String, String> entries = new HashMap<>();
        // The zip is found by taking the URI's last path segment as its file name under
        // logs-packages.
        File archive = new File(app.getExternalCacheDir(), "logs-packages/" + uri.getLastPathSegment());
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(archive))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                // readAllBytes stops at the end of the current entry, so each entry's text is read
                // on its own.
                entries.put(entry.getName(), new String(zip.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        assertEquals("hello", entries.get("old/a.log"));
    }
}
