/*
 * Robolectric tests that drive SettingsActivity through real intents. Each test opens the activity
 * by action or extra and takes the fragment placed in main_content. It then clicks preferences and
 * checks the activity the click started, the values read back through Prefs or ThemePrefs, or the
 * dialog shown. Paid state comes from writing type 1 into the "billing" preferences before opening
 * a fresh activity, because pages opened after paid() behave differently from ones already open.
 * forgetCaches runs before and after every test so process-wide statics hold nothing from another
 * test's application.
 */
package kh.android.dir.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.preference.SeekBarPreference;
import androidx.test.core.app.ApplicationProvider;

import com.taotao.cleaner.R;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import app.android.dir.payment.IabActivity;
import kh.android.dir.clean.PreventSettingsFragment;
import kh.android.dir.core.UiSettingsFragment;
import kh.android.dir.dialog.NameProvider;
import kh.android.dir.root.RootReplaceSettingsFragment;
import kh.android.dir.rules.RulesSettingsFragment;
import kh.android.dir.rules.source.ManageSourceActivity;
import kh.android.dir.settings.pages.DeveloperSettingsFragment;
import kh.android.dir.settings.pages.MainSettingsFragment;
import kh.android.dir.settings.pages.SupportFragment;
import kh.android.dir.theme.ThemeColors;
import kh.android.dir.theme.ThemePrefs;
import kh.android.dir.util.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * The application Robolectric builds for this test; preferences written through it are the
     * ones the pages and Prefs read.
     */
    private final Context context = ApplicationProvider.getApplicationContext();

    /** Preferences, theme colours and FileProvider roots are cached per process; each test has its own application. */
    @Before
    @After
    public void forgetCaches() throws Exception {
        // ThemeColors keeps a static instance; nulling it makes the next getInstance build from
        // this test's preferences rather than a stale one.
        Field colors = ThemeColors.class.getDeclaredField("instance");
        colors.setAccessible(true);
        colors.set(null, null);
        // Each holder is looked up by name, and a class or field that is absent is skipped by the
        // empty catch instead of failing the test.
        for (String holder : new String[]{"kh.android.dir.Init", "kh.android.dir.DeviceIdentity"}) {
            try {
                Field preferences = Class.forName(holder).getDeclaredField("preferences");
                preferences.setAccessible(true);
                preferences.set(null, null);
            } catch (ClassNotFoundException | NoSuchFieldException notThere) {
            }
        }
        // FileProvider keeps resolved roots per authority in the static sCache map; clearing it
        // makes the share-log test resolve paths against this application's directories.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * setup() runs create through resume, so the page fragment and its preference screen exist
     * when get() returns.
     */
    private SettingsActivity open(Intent intent) {
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    /**
     * A null action opens the main page, as the first test checks.
     */
    private SettingsActivity open(String action) {
        return open(new Intent(context, SettingsActivity.class).setAction(action));
    }

    /**
     * Unchecked cast: the caller's variable type picks T, so asking for the wrong page type fails
     * with ClassCastException at the assignment.
     */
    private static <T extends Fragment> T page(SettingsActivity activity) {
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    /**
     * commit, not apply, so the paid flag is stored before the next activity is opened and reads
     * it.
     */
    private void paid() {
        context.getSharedPreferences("billing", Context.MODE_PRIVATE).edit().putInt("type", 1).commit();
    }

    @Test
    public void mainPageEntriesOpenEachPageWithItsTitle() {
        // The cast picks the String overload; a bare null would be ambiguous with open(Intent).
        SettingsActivity main = open((String) null);
        assertEquals(MainSettingsFragment.class, page(main).getClass());
        assertEquals("Settings", main.getSupportActionBar().getTitle());
        // Keys are the actions the main entries put on their intents. Each match is removed, so a
        // repeated action gets null and fails, and the empty map checked after the loop proves
        // every page was reached once.
        Map<String, Class<?>> expected = new HashMap<>();
        expected.put("rules", RulesSettingsFragment.class);
        expected.put("ui", UiSettingsFragment.class);
        expected.put("prevent", PreventSettingsFragment.class);
        expected.put("root_replace", RootReplaceSettingsFragment.class);
        expected.put("support", SupportFragment.class);
        PreferenceScreen screen = ((PreferenceFragmentCompat) page(main)).getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            // Entries without an intent, such as the unlock entry, start nothing and are skipped.
            if (screen.getPreference(i).getIntent() == null) continue;
            screen.getPreference(i).performClick();
            // Robolectric records the started intent instead of launching it; open(started) then
            // builds that activity by hand.
            Intent started = shadowOf(main).getNextStartedActivity();
            SettingsActivity opened = open(started);
            assertEquals(expected.remove(started.getAction()), page(opened).getClass());
            // Each page names itself through NameProvider, and that name must be the action bar
            // title.
            assertEquals(((NameProvider) page(opened)).getTitle(opened), opened.getSupportActionBar().getTitle());
        }
        assertTrue(expected.isEmpty());
        // The developer page comes by the extra (7 taps on the main screen); an action wins over the extra.
        Intent developer = new Intent(context, SettingsActivity.class).putExtra(SettingsActivity.EXTRA_FRAGMENT, "developer");
        SettingsActivity opened = open(developer);
        assertEquals(DeveloperSettingsFragment.class, page(opened).getClass());
        assertEquals("Developer options", opened.getSupportActionBar().getTitle());
        // setAction changes the same intent, so it now carries both the developer extra and the
        // "rules" action, and the rules page must win.
        assertEquals(RulesSettingsFragment.class, page(open(developer.setAction("rules"))).getClass());
    }

    @Test
    public void unlockEntryOpensThePurchaseScreenOnlyWhileLocked() {
        SettingsActivity main = open((String) null);
        ((PreferenceFragmentCompat) page(main)).findPreference("key_unlock_full").performClick();
        // While unpaid, clicking the entry starts the purchase activity.
        assertEquals(IabActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        paid();
        // A newly opened main page no longer offers the unlock entry once billing type is 1.
        assertNull(((PreferenceFragmentCompat) page(open((String) null))).findPreference("key_unlock_full"));
    }

    @Test
    public void rulesSwitchesStayLockedUntilPaidThenPersist() {
        PreferenceFragmentCompat rules = page(open("rules"));
        // Both clicks happen while unpaid; the checks below prove the switch is disabled and
        // neither value became true.
        rules.findPreference("skip_empty_folder").performClick();
        rules.findPreference("enable_uninstall_clean").performClick();
        assertFalse(rules.findPreference("skip_empty_folder").isEnabled());
        assertFalse(Prefs.getWillSkipEmptyFolder() || Prefs.getEnableUninstallClean());

        paid();
        // A new activity is needed because the page already open still shows the unpaid state.
        SettingsActivity activity = open("rules");
        rules = page(activity);
        rules.findPreference("skip_empty_folder").performClick();
        rules.findPreference("enable_uninstall_clean").performClick();
        assertTrue(Prefs.getWillSkipEmptyFolder() && Prefs.getEnableUninstallClean());
        // Managing rules leaves settings for its own activity.
        rules.findPreference("key_manage_rule").performClick();
        assertEquals(ManageSourceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void supportPageSharesLogsMailsAndAnswersQuestions() {
        SettingsActivity activity = open("support");
        PreferenceFragmentCompat help = page(activity);
        // The support page offers no key_order entry.
        assertNull(help.findPreference("key_order"));

        help.findPreference("key_share_log").performClick();
        // The log is shared through a chooser wrapping the real ACTION_SEND intent in
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The stream Uri must be built, which needs FileProvider roots for this application; see
        // the cache clearing above.
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        help.findPreference("key_contact").performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail intent carries exactly one recipient.
        assertArrayEquals(new String[]{"support@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The mail body includes an "Android: " line among its device details.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Android: "));

        help.findPreference("key_faq_rules").performClick();
        // The FAQ entry opens a dialog whose message view holds the FAQ text.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(context.getString(R.string.faq_rules_summary), message.getText().toString());
    }

    @Test
    public void uiAndDeveloperPagesStoreWhatTheCodeReads() {
        SettingsActivity activity = open("ui");
        PreferenceFragmentCompat ui = page(activity);
        String[] keys = {"primary", "primary_dark", "accent"};
        String[] picks = {"#3F51B5", "#303F9F", "#FF4081"};
        for (int i = 0; i < keys.length; i++) {
            ListPreference colour = ui.findPreference(keys[i]);
            // What the list dialog does with the row the user picks.
            if (colour.callChangeListener(picks[i])) colour.setValue(picks[i]);
            // The picked hex string is stored as a colour int, e.g. "#3F51B5" comes back as
            // Color.parseColor("#3F51B5").
            assertEquals(Color.parseColor(picks[i]), ThemePrefs.loadThemeValue(keys[i]));
        }
        // Read after all three picks, so the shared ThemeColors must already reflect the new
        // values.
        ThemeColors colors = ThemeColors.getInstance();
        assertEquals(Color.parseColor("#3F51B5"), colors.getPrimaryColor());
        assertEquals(Color.parseColor("#FF4081"), colors.getAccentColor());
        // The status bar takes the primary_dark pick, "#303F9F".
        assertEquals(Color.parseColor("#303F9F"), activity.getWindow().getStatusBarColor());
        ((SeekBarPreference) ui.findPreference("status_bar_alpha")).setValue(200);
        // The switch starts off, so one click turns it on.
        ui.findPreference("light_status_bar").performClick();
        assertEquals(200, Prefs.getStatusBarAlpha());
        assertTrue(Prefs.isLightStatusBar());

        ((PreferenceFragmentCompat) page(open("developer"))).findPreference("disable_path_format_in_sync").performClick();
        assertTrue(Prefs.isDisablePathFormatInSync());
    }

    @Test
    public void preventSwitchIsWhatPrefsReads() {
        Fragment prevent = page(open("prevent"));
        // This page is a plain view, not a preference screen; tapping the row turns prevention on.
        prevent.getView().findViewById(R.id.row_prevent).performClick();
        assertTrue(Prefs.isPreventEnable());
        // A new page must show the stored state, and clicking its switch must turn prevention off
        // again.
        SwitchCompat again = page(open("prevent")).getView().findViewById(R.id.switch_prevent);
        assertTrue(again.isChecked());
        again.performClick();
        assertFalse(Prefs.isPreventEnable());
    }
}
