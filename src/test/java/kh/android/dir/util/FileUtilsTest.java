/*
 * Exercises FileUtils on a real temporary folder through a RootShell started as sh with the script
 * stubs/libe2im.sh. Each test gets a fresh folder and a connected shell; tearDown closes the shell
 * and then deletes the folder with everything in it.
 */
package kh.android.dir.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ext2attr.shell.RootShell;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    /**
     * The relative script path is resolved against the working directory, so the tests must run
     * from the folder that holds stubs/.
     */
    private final RootShell shell = new RootShell("sh", new File("stubs/libe2im.sh").getAbsolutePath());
    private File folder;

    @Before
    public void setUp() throws Exception {
        folder = Files.createTempDirectory("files").toFile();
        assertTrue(shell.connect());
    }

    @After
    public void tearDown() throws Exception {
        shell.close();
        // Deleting with true also removes the folder itself, as the last test shows.
        FileUtils.deleteFiles(true, folder);
    }

    @Test
    public void setsAndClearsTheImmutableAttribute() throws Exception {
        File file = new File(folder, "test.file");
        assertTrue(file.createNewFile());
        FileUtils.setImmutableWithShell(shell, true, new File[]{file});
        try {
            // State 1 means the attribute is set; while it is set, the file cannot be deleted.
            assertEquals(1, FileUtils.getAttributeState(shell, file));
            assertFalse(file.delete());
        } finally {
            // Clearing in finally keeps a failed assertion from leaving an undeletable file behind
            // for tearDown.
            FileUtils.setImmutableWithShell(shell, false, new File[]{file});
        }
        assertEquals(0, FileUtils.getAttributeState(shell, file));
        assertTrue(file.delete());
    }

    @Test
    public void helperErrorsBecomeFileOperationExceptions() {
        try {
            // A path that does not exist makes the helper fail, and its error text is expected as
            // the exception message.
            FileUtils.setImmutableWithShell(shell, true, new File[]{new File(folder, "missing")});
            fail();
        } catch (FileUtils.FileOperationException e) {
            assertEquals("No such file or directory", e.getMessage());
        }
    }

    @Test
    public void deleteFilesEmptiesFoldersAndDeletesThemOnlyWhenAsked() throws Exception {
        File nested = new File(folder, "a/b.txt");
        assertTrue(nested.getParentFile().mkdirs());
        assertTrue(nested.createNewFile());
        assertTrue(new File(folder, "c.txt").createNewFile());

        // With false, everything inside is deleted, nested folders included, but the folder itself
        // stays.
        FileUtils.deleteFiles(false, folder);
        assertTrue(folder.isDirectory());
        assertEquals(0, folder.list().length);

        FileUtils.deleteFiles(true, folder);
        assertFalse(folder.exists());
    }
}
