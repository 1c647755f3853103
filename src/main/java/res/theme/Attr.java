package res.theme;

/**
 * Theme attribute ids that the app reads.
 */
public final class Attr {
    public static final int colorControlActivated = androidx.appcompat.R.attr.colorControlActivated;
}
