package kh.android.dir;

/**
 * Styleable ids that the app reads from androidx.preference.
 */
public final class Styleable {
    public static final int[] Preference = androidx.preference.R.styleable.Preference;
    public static final int Preference_layout = androidx.preference.R.styleable.Preference_layout;
}
