/*
 * A platform SwitchPreference that tints its switch with the ColorProvider color on each bind. It
 * keeps the last bound Switch so ThemedPreferenceFragment can re-tint it without a rebind, and it
 * tints icons as they are set.
 */
package kh.android.dir.theme.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Switch;

import androidx.preference.PreferenceViewHolder;
import androidx.preference.SwitchPreference;

import kh.android.dir.tint.ColorProvider;
import kh.android.dir.tint.DrawableTinter;
import kh.android.dir.ui.widgets.ColorTintHelper;

public class ThemedSwitchPreference extends SwitchPreference {
    public ThemedSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableTinter getThemeHelper() {
        return DrawableTinter.create(getThemeConfig());
    }

    public ColorProvider getThemeConfig() {
        return ColorProvider.create();
    }

    /**
     * Holds the last switch view bound; it is null until the first onBindViewHolder, so
     * applySwitchTint does nothing before then.
     */
    private Switch switchWidget;

    public void applySwitchTint() {
        if (switchWidget != null)
            ColorTintHelper.tintSwitch(switchWidget, getThemeConfig().getColor());
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        switchWidget = (Switch) holder.findViewById(android.R.id.switch_widget);
        // Tinting on every bind also covers recycled views that still carry an older color.
        ColorTintHelper.tintSwitch(switchWidget, getThemeConfig().getColor());
    }

    @Override
    public void setIcon(Drawable icon) {
        super.setIcon(getThemeHelper().tint(icon));
    }
}
