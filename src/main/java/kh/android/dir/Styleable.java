package kh.android.dir;

/**
 * Styleable ids that the app reads from androidx.preference.
 */
public final class Styleable {
    /**
     * These alias generated ids. Each index field is a position in the array declared above it.
     */
    public static final int[] Preference = androidx.preference.R.styleable.Preference;
    public static final int Preference_layout = androidx.preference.R.styleable.Preference_layout;
    // The app's own HtmlTextView attributes (res/values/attrs_binding.xml).
    public static final int[] HtmlTextView = com.taotao.cleaner.R.styleable.HtmlTextView;
    public static final int HtmlTextView_html = com.taotao.cleaner.R.styleable.HtmlTextView_html;
    public static final int HtmlTextView_enableLinks = com.taotao.cleaner.R.styleable.HtmlTextView_enableLinks;
}
