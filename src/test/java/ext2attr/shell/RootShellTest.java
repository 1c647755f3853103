/*
 * Robolectric tests that drive RootShell against sh running the helper script at stubs/libe2im.sh.
 * Each test gets a new temp file and a connected shell, and teardown removes the attribute again
 * so the file can be deleted. The query should read 0 or 1 and add and remove should return 0.
 * Helper errors and stray numbers in the shell's output should surface as ShellException codes,
 * and describe and localizeError should map messages to app strings.
 */
package ext2attr.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RootShellTest {
    /**
     * The script path is made absolute from the directory the tests run in, so sh finds it
     * whatever its own working directory.
     */
    private final RootShell shell = new RootShell("sh", new File("stubs/libe2im.sh").getAbsolutePath());
    private File file;

    @Before
    public void connect() throws Exception {
        // JUnit still runs the @After method when this method fails, and that method uses file, so
        // the file is created before connecting.
        file = File.createTempFile("attr", ".file");
        assertTrue(shell.connect());
    }

    @After
    public void close() throws Exception {
        // The attribute is removed before closing, because while it is set the file cannot be
        // deleted (see the assertFalse on delete below).
        shell.removePermission(file.getPath());
        shell.close();
        file.delete();
    }

    @Test
    public void addQueryAndRemoveTheAttribute() throws Exception {
        assertEquals(0, shell.queryAttribute(file.getPath()));
        assertEquals(0, shell.addPermission(file.getPath()));
        assertEquals(1, shell.queryAttribute(file.getPath()));
        // With the attribute set, deleting fails, which shows the attribute took effect on the
        // file.
        assertFalse(file.delete());
        assertEquals(0, shell.removePermission(file.getPath()));
        assertEquals(0, shell.queryAttribute(file.getPath()));
    }

    @Test
    public void helperErrorsBecomeShellExceptions() throws Exception {
        try {
            shell.queryAttribute(file.getPath() + "'missing");
            fail();
        } catch (RootShell.ShellException e) {
            assertEquals(RootShell.ShellException.EXCEPTION_E2IM_CUST, e.getCode());
            assertEquals("No such file or directory", e.getMessage());
            assertEquals("(-3)No such file or directory", e.toString());
        }
        // Writes 255 and the underscore straight into the shell's output, so it sits ahead of the
        // next command's reply and is read as that reply.
        shell.send("printf 255_");
        try {
            shell.addPermission(file.getPath());
        } catch (RootShell.ShellException e) {
            // The stray 255 is read as the add's exit code; the add's own 0 follows it.
            assertEquals(RootShell.ShellException.EXCEPTION_E2IM_UNKNOWN, e.getCode());
        }
        // The add's own 0 is still queued after the stray value was taken, so it is read here to
        // put the next command back in step.
        assertEquals(0, shell.outputScanner.nextInt());
        // A stray 7 read as the remove's exit code must give EXCEPTION_E2IM_FAIL.
        shell.send("printf 7_");
        try {
            shell.removePermission(file.getPath());
            fail();
        } catch (RootShell.ShellException e) {
            assertEquals(RootShell.ShellException.EXCEPTION_E2IM_FAIL, e.getCode());
        }
    }

    @Test
    public void closeWithoutAConnectionDoesNothing() {
        // Closing a shell that never connected, here with an empty script path, must not throw.
        new RootShell("sh", "").close();
    }

    @Test
    public void localizesKnownErrors() {
        Context context = ApplicationProvider.getApplicationContext();
        assertEquals(context.getString(com.taotao.cleaner.R.string.err_no_perm),
                new RootShell.ShellException("Operation not permitted").describe(context));
        assertEquals(context.getString(com.taotao.cleaner.R.string.no_perm),
                new RootShell.ShellException(RootShell.ShellException.EXCEPTION_E2IM_UNKNOWN).describe(context));
        assertEquals("Disk on fire", RootShell.localizeError(context, "Disk on fire"));
        assertEquals(com.taotao.cleaner.R.string.err_bad_ioctl, ShellStrings.err_bad_ioctl);
    }
}
