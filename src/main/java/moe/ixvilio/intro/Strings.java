package moe.ixvilio.intro;

/**
 * String ids of the intro's page indicator.
 */
public final class Strings {
    public static final int accessibility_quick_settings_page = R.string.accessibility_quick_settings_page;
}
