/*
 * A preference fragment base that re-tints its preferences while started. onStart applies the tint
 * at once and then subscribes to the accent observable, and onStop unsubscribes, so accent changes
 * made while stopped are picked up on the next start. Each pass walks the preference tree depth
 * first and re-tints switch widgets and icons in place.
 */
package kh.android.dir.theme.widget;

import android.os.Build;

import androidx.databinding.Observable;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import kh.android.dir.theme.ThemeColors;

/**
 * Re-tints every themed preference whenever the accent color changes, for as long as the fragment
 * is between onStart and onStop.
 */
public abstract class ThemedPreferenceFragment extends PreferenceFragmentCompat {
    private Observable.OnPropertyChangedCallback themeObserver = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            applyTheme();
        }
    };

    private void applyTheme() {
        PreferenceScreen screen = getPreferenceScreen();
        if (screen == null) {
            return;
        }
        applyThemeToGroup(screen);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applies the current colors straight away, because the callback otherwise fires only on
        // later accent changes; it ignores both arguments.
        themeObserver.onPropertyChanged(null, -1);
        ThemeColors.getInstance().accentObservable().addOnPropertyChangedCallback(themeObserver);
    }

    @Override
    public void onStop() {
        // Removing the callback before super.onStop keeps the singleton observable from calling
        // back into a stopped fragment.
        ThemeColors.getInstance().accentObservable().removeOnPropertyChangedCallback(themeObserver);
        super.onStop();
    }

    private void applyThemeToGroup(PreferenceGroup group) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            // The platform switch is re-tinted only above Android M, while the compat switch and
            // the icons are handled on every version.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
                if (preference instanceof ThemedSwitchPreference) {
                    ((ThemedSwitchPreference) preference).applySwitchTint();
                }
            if (preference instanceof ThemedSwitchPreferenceCompat) {
                ((ThemedSwitchPreferenceCompat) preference).applySwitchTint();
            }

            if (preference instanceof ThemedPreference) {
                ((ThemedPreference) preference).applyIconTint();
            }

            if (preference instanceof PreferenceGroup) {
                applyThemeToGroup((PreferenceGroup) preference);
            }
        }
    }
}
