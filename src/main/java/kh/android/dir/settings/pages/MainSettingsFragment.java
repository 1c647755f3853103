/*
 * Top-level settings page. It loads the main preference XML, hides the unlock entry once the app
 * is unlocked, and handles taps by key: it opens a feedback mail, a beta web page or the purchase
 * screen. It also supplies its title through NameProvider and takes part in the options menu.
 */
package kh.android.dir.settings.pages;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.preference.Preference;

import com.elvishew.xlog.Logger;
import com.elvishew.xlog.XLog;

import com.taotao.cleaner.R;

import app.android.dir.payment.IabActivity;
import kh.android.dir.theme.widget.ThemedPreferenceFragment;
import kh.android.dir.dialog.NameProvider;
import kh.android.dir.util.Prefs;
import kh.android.dir.util.StringUtils;

public class MainSettingsFragment extends ThemedPreferenceFragment implements NameProvider {

    private final Logger log = XLog.tag("SettingsMain").build();

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.settings);
        // Already unlocked: hide the unlock entry
        if (Prefs.isUnlocked())
            getPreferenceScreen().removePreference(findPreference("key_unlock_full"));
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        final String k = preference.getKey();

        log.i("onPreferenceTreeClick -> " + k);

        // Preferences without a key skip the switch and get only the default handling.
        if (k == null || k.isEmpty()) {
            return super.onPreferenceTreeClick(preference);
        }

        // Keys not listed here go straight to the superclass; listed keys reach it too, after
        // their launch.
        switch (k) {
            case "key_contact":
                StringUtils.Launcher.launch(getActivity(),
                        StringUtils.sendFeedbackMail(getString(R.string.feedback_apps_title), StringUtils.buildMailBody(getActivity()),
                                new String[]{"support@mail.example"}), true);
                break;
            case "key_beta":
                StringUtils.Launcher.launch(getActivity(), new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "https://beta.example/"
                )), true);
                break;
            case "key_unlock_full":
                startActivity(new Intent(this.getActivity(), IabActivity.class));
                break;
        }

        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.action_settings);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes this fragment take part in the host's options menu.
        setHasOptionsMenu(true);
    }
}
