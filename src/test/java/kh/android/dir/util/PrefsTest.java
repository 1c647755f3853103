/*
 * Checks Prefs getters and setters on a fresh Robolectric app, whose preferences start empty for
 * each test.
 */
package kh.android.dir.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import kh.android.dir.Dir;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {

    @Test
    public void rootReplaceRoundTripsAndTheLicenceStartsLocked() {
        // Nothing has been stored yet, so this reads the default.
        assertFalse(Prefs.isUnlocked());
        Prefs.setRootReplaceEnable(true);
        assertTrue(Prefs.isRootReplaceEnable());
        // Setting false after true shows the value is read back from storage rather than fixed.
        Prefs.setRootReplaceEnable(false);
        assertFalse(Prefs.isRootReplaceEnable());
    }

    @Test
    public void readsTheSwitchesOfTheRulesSettingsPage() {
        // commit writes synchronously, so the getters below see the values; these keys must match
        // the ones Prefs reads.
        Dir.getPreferences().edit()
                .putBoolean("enable_uninstall_clean", true)
                .putBoolean("skip_empty_folder", true)
                .commit();
        assertTrue(Prefs.getEnableUninstallClean());
        assertTrue(Prefs.getWillSkipEmptyFolder());
    }
}
