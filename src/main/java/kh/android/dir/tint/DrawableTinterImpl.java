/*
 * Tints the given drawable in place with the provider's color, fetched on each call, and returns
 * that same drawable; a null drawable gives null.
 */
package kh.android.dir.tint;

import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

class DrawableTinterImpl extends DrawableTinter {
    private final ColorProvider colorProvider;

    DrawableTinterImpl(ColorProvider colorProvider) {
        this.colorProvider = colorProvider;
    }

    @Override
    public Drawable tint(Drawable src) {
        if (src == null)
            return null;
        int color = colorProvider.getColor();
        DrawableCompat.setTint(src, color);
        return src;
    }
}
