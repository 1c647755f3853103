/*
 * Checks that InstallationId creates a UUID once, writes it to the INSTALLATION file in the files
 * directory, and returns the same id after its in-memory state is dropped. It also checks the
 * status string reported on the first and second reads.
 */
package kh.android.dir.settings.installation;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.UUID;

import kh.android.dir.Dir;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallationIdTest {

    /** Drops the in-memory id and status, as a new process would start without them. */
    private static void newProcess() throws Exception {
        // Both are static fields; nulling them makes the next call read from storage again.
        for (String name : new String[]{"installationId", "lastIidStatus"}) {
            Field field = InstallationId.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Test
    public void createsAUuidOnceAndKeepsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getFilesDir(), "INSTALLATION");
        // Removing the file and the stored lastIID makes the first call start with nothing saved.
        file.delete();
        Dir.getPreferences().edit().remove("lastIID").commit();
        newProcess();

        String id = InstallationId.getInstallationId(app);
        // Parsing and printing it back must give the same string, so the id is a canonical UUID.
        assertEquals(id, UUID.fromString(id).toString());
        assertEquals(id, new String(Files.readAllBytes(file.toPath())));
        // First run: no previous id and nothing stored as last.
        assertEquals("NONE, NOT STORE LAST TO SP", InstallationId.getStatus());

        newProcess();
        assertEquals(id, InstallationId.getInstallationId(app));
        // Second read after reset finds the same id on disk and reports it as equal.
        assertEquals("NONE, EQUALS", InstallationId.getStatus());
    }
}
