/*
 * Builds tint lists that color a switch's thumb and track from an accent color and the current
 * theme. The SwitchCompat path resolves theme attributes through resolveColorAttr, scales their
 * alpha with withAlpha, and packs the results into three-state ColorStateLists. The plain Switch
 * path applies one color everywhere.
 */
package kh.android.dir.ui.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.Switch;

import androidx.appcompat.widget.SwitchCompat;

import com.taotao.cleaner.R;

public class ColorTintHelper {

    /**
     * Unlike tintSwitch(Switch, int), thumb and track get separate colors for disabled, checked
     * and default states.
     */
    public static void tintSwitch(SwitchCompat switchCompat, int accentColor) {
        switchCompat.setThumbTintList(createThumbTintList(switchCompat.getContext(), accentColor));
        switchCompat.setTrackTintList(createTrackTintList(switchCompat.getContext(), accentColor));
    }

    public static void tintSwitch(final Switch switchView, int color) {
        // With one flat list, thumb and track keep the same color whether checked, unchecked or
        // disabled.
        switchView.setThumbTintList(ColorStateList.valueOf(color));
        switchView.setTrackTintList(ColorStateList.valueOf(color));
    }

    private static int resolveColorWithAlpha(Context context, int colorAttr, float alphaFactor) {
        return withAlpha(resolveColorAttr(context, colorAttr), alphaFactor);
    }

    private static int withAlpha(int color, float baseAlpha) {
        // The factor scales the color's existing alpha. For example, 0xFF123456 with 0.3 gives
        // 255*0.3=76.5, which rounds to 77 (0x4D), so the result is 0x4D123456.
        float alpha = Color.alpha(color) * baseAlpha;
        return (Math.round(alpha) << 24) | (color & 0x00ffffff);
    }

    private static int resolveDisabledAlphaColor(Context context, int colorAttr) {
        TypedValue ta = new TypedValue();
        // The theme's disabledAlpha float becomes the factor applied to the color's alpha.
        context.getTheme().resolveAttribute(android.R.attr.disabledAlpha, ta, true);
        return resolveColorWithAlpha(context, colorAttr, ta.getFloat());
    }

    private static int resolveColorAttr(Context context, int colorAttr) {
        TypedValue value = new TypedValue();
        Resources.Theme theme = context.getTheme();
        if (theme.resolveAttribute(colorAttr, value, true)) {
            // Inline color values arrive as integer types that carry the ARGB in data. A string
            // type points to a color resource file, which is loaded by its id.
            if (value.type >= TypedValue.TYPE_FIRST_INT
                    && value.type <= TypedValue.TYPE_LAST_INT) {
                return value.data;
            } else if (value.type == TypedValue.TYPE_STRING) {
                return context.getResources().getColor(value.resourceId);
            }
        }
        // Unresolved attributes and any other value type fall back to 0, a fully transparent
        // color.
        return 0;
    }

    private static ColorStateList createThumbTintList(Context context, int accentColor) {
        int[][] states = new int[3][];
        int[] colors = new int[3];

        // ColorStateList picks the first entry whose states match. Disabled must therefore come
        // before checked, and the empty set goes last as the catch-all.
        states[0] = new int[] { -android.R.attr.state_enabled };
        colors[0] = resolveDisabledAlphaColor(context, R.attr.colorSwitchThumbNormal);

        states[1] = new int[] { android.R.attr.state_checked };
        colors[1] = accentColor;

        states[2] = new int[] {};
        colors[2] = resolveColorAttr(context, R.attr.colorSwitchThumbNormal);

        return new ColorStateList(states, colors);
    }

    private static ColorStateList createTrackTintList(Context context, int accentColor) {
        int[][] states = new int[3][];
        int[] colors = new int[3];

        states[0] = new int[] { -android.R.attr.state_enabled };
        // A disabled track is colorForeground at 10% of its alpha and a checked one is the accent
        // at 30%. Every other state is colorForeground at 30%.
        colors[0] = resolveColorWithAlpha(context, android.R.attr.colorForeground, 0.1f);

        states[1] = new int[] { android.R.attr.state_checked};
        colors[1] = withAlpha(accentColor, 0.3f);

        states[2] = new int[] {};
        colors[2] = resolveColorWithAlpha(context, android.R.attr.colorForeground, 0.3f);

        return new ColorStateList(states, colors);
    }
}
