/*
 * Settings page that loads its preferences from the developer settings XML and supplies its title
 * through NameProvider for the host activity's action bar.
 */
package kh.android.dir.settings.pages;

import android.content.Context;
import android.os.Bundle;

import com.taotao.cleaner.R;

import kh.android.dir.theme.widget.ThemedPreferenceFragment;
import kh.android.dir.dialog.NameProvider;

public class DeveloperSettingsFragment extends ThemedPreferenceFragment implements NameProvider {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.settings_developer);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.developer_options);
    }
}
