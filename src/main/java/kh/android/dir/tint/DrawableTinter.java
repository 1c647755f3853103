package kh.android.dir.tint;

import android.graphics.drawable.Drawable;

/**
 * Util to set drawable color
 */
public abstract class DrawableTinter {
    /**
     * Always returns a new tinter that reads its color from the given provider on every tint call,
     * so color changes apply without rebuilding the tinter.
     */
    public static DrawableTinter create(ColorProvider colorProvider) {
        return new DrawableTinterImpl(colorProvider);
    }

    /**
     * Set drawable tint
     *
     * @param drawable target drawable
     * @return the same drawable, or null if drawable is null
     */
    public abstract Drawable tint(Drawable drawable);
}
