package kh.android.dir.theme;

import android.content.Context;
import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.taotao.cleaner.R;

import kh.android.dir.Dir;

/**
 * Functions for theme value preferences.
 */
public class ThemePrefs {

    /**
     * Stores selected theme values, e.g. color, into internal sharedPreferences.
     *
     * @param key the key of the value
     * @param value a colorInt value
     */
    public static void storeThemeValue(String key, @ColorInt int value) {
        // apply writes asynchronously, so a reader right after this still sees the new value in
        // memory, but it may not be on disk yet.
        Dir.getContext()
                .getSharedPreferences("theme", Context.MODE_PRIVATE)
                .edit()
                .putInt(key, value)
                .apply();
    }

    /**
     * Gets stored value from sharedPreferences, if value is not contained,
     * returns the default color set in colors.xml
     *
     * @return a ColorInt
     */
    public static int loadThemeValue(String key) {
        // Uses the same "theme" preferences file as storeThemeValue; the default is computed on
        // every call even when a stored value exists.
        return Dir.getContext()
                .getSharedPreferences("theme", Context.MODE_PRIVATE)
                .getInt(key, defaultThemeColor(key));
    }

    /**
     * Returns default theme color for each value, white for unknown keys.
     *
     * @param key the key of the value
     */
    @ColorInt
    static int defaultThemeColor(String key) {
        // Keys must match exactly those used by ThemeColors; any other key falls through to white.
        switch (key) {
            case "primary":
                return ContextCompat.getColor(Dir.getContext(), R.color.colorPrimary);
            case "primary_dark":
                return ContextCompat.getColor(Dir.getContext(), R.color.colorPrimaryDark);
            case "accent":
                return ContextCompat.getColor(Dir.getContext(), R.color.colorAccent);
            default:
        }
        return Color.WHITE;
    }
}
