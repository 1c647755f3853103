/*
 * Gives the app an id for this installation. It is created once as a random UUID, kept in a file
 * in the app's private files directory, and cached in a static field for the rest of the process.
 * On the first call it also compares this id with the one stored in preferences under lastIID and
 * records a text status; getStatus returns null until that first call.
 */
package kh.android.dir.settings.installation;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

import kh.android.dir.Dir;

public class InstallationId {

    /**
     * Process-wide cache; once it is set, the file is not read again.
     */
    private static String installationId;
    // Describes whether the id differs from the one stored in preferences
    private static String lastIidStatus;

    public static String getStatus() {
        return lastIidStatus;
    }

    /**
     * Writes a fresh UUID in the platform default charset; it is called only when the file is
     * absent, so an existing id is never overwritten.
     */
    private static void writeUuidFile(File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        String id = UUID.randomUUID().toString();
        out.write(id.getBytes());
        out.close();
    }

    /**
     * synchronized so that concurrent first calls cannot both create the file or race on the
     * static fields; any I/O failure is rethrown unchecked.
     */
    public static synchronized String getInstallationId(Context context) {
        if (installationId == null) {
            File installation = new File(context.getFilesDir(), "INSTALLATION");
            try {
                if (!installation.exists())
                    writeUuidFile(installation);
                installationId = readUuidFile(installation);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        // Worked out once per process. The preference is written only when it is absent; a stored
        // id that differs is reported but kept, so the change status shows again on later
        // launches.
        if (lastIidStatus == null) {
            String lastIid = Dir.getPreferences().getString("lastIID", null);
            if (lastIid == null) {
                lastIidStatus = "NONE, NOT STORE LAST TO SP";
                Dir.getPreferences().edit().putString("lastIID", installationId).apply();
            } else if (lastIid.equals(installationId)) {
                lastIidStatus = "NONE, EQUALS";
            } else {
                lastIidStatus = "CHANGE! LAST:" + lastIid + "; CURRENT:" + installationId;
            }
        }

        return installationId;
    }

    private static String readUuidFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        // The whole file is read as the id; casting the length to int is enough for a 36-character
        // UUID.
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
    }
}
