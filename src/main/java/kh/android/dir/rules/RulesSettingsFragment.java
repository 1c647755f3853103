/*
 * Shows the rule settings screen: it loads the preferences from XML, disables two options while
 * the app is locked, opens source management from its entry, and confirms with a snackbar when
 * uninstall cleaning is switched on.
 */
package kh.android.dir.rules;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import com.google.android.material.snackbar.Snackbar;
import com.taotao.cleaner.R;

import kh.android.dir.dialog.NameProvider;
import kh.android.dir.rules.source.ManageSourceActivity;
import kh.android.dir.theme.widget.ThemedPreferenceFragment;
import kh.android.dir.util.Prefs;

public class RulesSettingsFragment extends ThemedPreferenceFragment implements NameProvider {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.settings_rules);
        // While locked, both switches stay visible but cannot be changed.
        if (!Prefs.isUnlocked()) {
            findPreference("skip_empty_folder").setEnabled(false);
            findPreference("enable_uninstall_clean").setEnabled(false);
        }
    }


    @Override
    public boolean onPreferenceTreeClick(Preference p) {
        String key = p.getKey();
        if (key == null || key.isEmpty()) return super.onPreferenceTreeClick(p);

        // A click on any preference with a key returns true and counts as handled; only
        // preferences without a key go to the default handling.
        switch (key) {
            case "key_manage_rule": {
                startActivity(new Intent(getActivity(), ManageSourceActivity.class));
                return true;
            }
            case "enable_uninstall_clean": {
                // By the time this runs, the switch already holds its new state, so the snackbar
                // shows only when the switch was turned on.
                if (((SwitchPreferenceCompat) findPreference("enable_uninstall_clean")).isChecked()) {
                    Snackbar.make(getView(), R.string.toast_uninstall_clean_enable, Snackbar.LENGTH_SHORT)
                            .show();
                }
            }

        }
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.settings_rules);
    }

}
