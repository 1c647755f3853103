/*
 * The SwitchPreferenceCompat counterpart of ThemedSwitchPreference. Each bind looks up the
 * SwitchCompat by R.id.switchWidget, tints it with the ColorProvider color and keeps it so
 * applySwitchTint can re-tint it later. Every icon passed to setIcon goes through a
 * DrawableTinter. Unlike ThemedPreference, the constructors pass straight to super without
 * resolving a default style attribute.
 */
package kh.android.dir.theme.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.PreferenceViewHolder;
import androidx.preference.SwitchPreferenceCompat;

import com.taotao.cleaner.R;

import kh.android.dir.tint.ColorProvider;
import kh.android.dir.tint.DrawableTinter;
import kh.android.dir.ui.widgets.ColorTintHelper;

public class ThemedSwitchPreferenceCompat extends SwitchPreferenceCompat {
    public ThemedSwitchPreferenceCompat(Context context, AttributeSet attrs, int defStyleAttr,
                                        int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ThemedSwitchPreferenceCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ThemedSwitchPreferenceCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemedSwitchPreferenceCompat(Context context) {
        super(context);
    }

    public DrawableTinter getThemeHelper() {
        return DrawableTinter.create(getThemeConfig());
    }

    public ColorProvider getThemeConfig() {
        return ColorProvider.create();
    }

    /**
     * Holds the view from the latest bind; it stays null until the first bind, so an early
     * applySwitchTint does nothing.
     */
    private SwitchCompat switchWidget;

    public void applySwitchTint() {
        if (switchWidget != null)
            ColorTintHelper.tintSwitch(switchWidget, getThemeConfig().getColor());
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The compat layout uses R.id.switchWidget rather than the platform
        // android.R.id.switch_widget, so this class does its own lookup.
        switchWidget = (SwitchCompat) holder.findViewById(R.id.switchWidget);
        ColorTintHelper.tintSwitch(switchWidget, getThemeConfig().getColor());
    }

    @Override
    public void setIcon(Drawable icon) {
        super.setIcon(getThemeHelper().tint(icon));
    }
}
