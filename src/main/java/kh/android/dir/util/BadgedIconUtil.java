// Draws a tinted badge over the bottom-right quarter of an icon.
package kh.android.dir.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

public final class BadgedIconUtil {

    public static Drawable addBadge(Context context, Drawable icon, @DrawableRes int badgeRes, @ColorInt int color) {
        // mutate() gives the badge its own state, so the tint does not reach other drawables
        // loaded from the same resource.
        Drawable badge = DrawableCompat.wrap(ContextCompat.getDrawable(context, badgeRes)).mutate();
        DrawableCompat.setTint(badge, color);
        LayerDrawable layers = new LayerDrawable(new Drawable[]{icon, badge});
        // The badge layer is inset by half the icon's width from the left and half its height from
        // the top, e.g. 48 and 48 for a 96x96 icon; an intrinsic size of -1 (none) is clamped to
        // an inset of 0.
        layers.setLayerInset(1, Math.max(icon.getIntrinsicWidth(), 0) / 2,
                Math.max(icon.getIntrinsicHeight(), 0) / 2, 0, 0);
        return layers;
    }
}
