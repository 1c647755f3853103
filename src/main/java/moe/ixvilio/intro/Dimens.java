package moe.ixvilio.intro;

/**
 * Dimension ids of the intro's page indicator.
 */
public final class Dimens {
    public static final int qs_page_indicator_width = R.dimen.qs_page_indicator_width;
    public static final int qs_page_indicator_height = R.dimen.qs_page_indicator_height;
}
