/*
 * Reads the accent color from the ThemeColors singleton on every call.
 */
package kh.android.dir.tint;

import kh.android.dir.theme.ThemeColors;

class DefaultColorProvider extends ColorProvider {

    @Override
    public int getColor() {
        return ThemeColors.getInstance().getAccentColor();
    }
}
