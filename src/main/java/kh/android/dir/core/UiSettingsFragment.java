// The appearance settings page: theme colours (kept by ThemePrefs and applied to ThemeColors at once), status bar alpha and light status bar.
package kh.android.dir.core;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;

import androidx.preference.ListPreference;

import com.taotao.cleaner.R;

import kh.android.dir.dialog.NameProvider;
import kh.android.dir.theme.ThemeColors;
import kh.android.dir.theme.ThemePrefs;
import kh.android.dir.theme.widget.ThemedPreferenceFragment;

public class UiSettingsFragment extends ThemedPreferenceFragment implements NameProvider {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.settings_ui);
        // Each key needs a ListPreference of the same key in settings_ui, since the result of
        // findPreference is used without a null check.
        for (String key : new String[]{"primary", "primary_dark", "accent"}) {
            ListPreference colour = findPreference(key);
            // Drops the alpha byte and prints six hex digits, so the stored 0xFF3F51B5 becomes
            // "#3F51B5".
            colour.setValue(String.format("#%06X", 0xFFFFFF & ThemePrefs.loadThemeValue(key)));
            colour.setOnPreferenceChangeListener((preference, value) -> {
                // Color.parseColor turns "#3F51B5" back into the opaque 0xFF3F51B5. The colour is
                // then stored and applied to ThemeColors at once.
                int color = Color.parseColor((String) value);
                ThemePrefs.storeThemeValue(key, color);
                ThemeColors colors = ThemeColors.getInstance();
                if (key.equals("primary")) {
                    colors.setPrimaryColor(color);
                } else if (key.equals("primary_dark")) {
                    colors.setPrimaryDarkColor(color);
                } else {
                    colors.setAccentColor(color);
                }
                // Returning true lets the ListPreference keep the chosen value.
                return true;
            });
        }
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.settings_ui);
    }
}
