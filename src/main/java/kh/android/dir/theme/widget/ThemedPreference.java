/*
 * A Preference whose every icon passed to setIcon goes through a DrawableTinter before being
 * stored. The tinter is built fresh from ColorProvider.create() on each call. applyIconTint
 * re-sets the current icon, so it is tinted again with whatever color that provider returns at
 * that moment.
 */
package kh.android.dir.theme.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.core.content.res.TypedArrayUtils;
import androidx.preference.Preference;

import com.taotao.cleaner.R;

import kh.android.dir.tint.ColorProvider;
import kh.android.dir.tint.DrawableTinter;

@SuppressLint("RestrictedApi")
public class ThemedPreference extends Preference {
    public ThemedPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ThemedPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ThemedPreference(Context context, AttributeSet attrs) {
        // Uses the app theme's preferenceStyle attribute as the default style when the theme
        // resolves it, and the platform one otherwise.
        this(context, attrs, TypedArrayUtils.getAttr(context, R.attr.preferenceStyle,
                android.R.attr.preferenceStyle));
    }

    public ThemedPreference(Context context) {
        this(context, null);
    }

    public DrawableTinter getThemeHelper() {
        return DrawableTinter.create(getThemeConfig());
    }

    public ColorProvider getThemeConfig() {
        return ColorProvider.create();
    }

    public void applyIconTint() {
        if (getIcon() != null) {
            setIcon(getIcon());
        }
    }

    @Override
    public void setIcon(Drawable icon) {
        super.setIcon(getThemeHelper().tint(icon));
    }
}
