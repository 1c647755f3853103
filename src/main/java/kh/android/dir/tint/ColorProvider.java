/*
 * An abstract color source; create always returns the accent-color provider.
 */
package kh.android.dir.tint;

public abstract class ColorProvider {
    public static ColorProvider create() {
        return new DefaultColorProvider();
    }

    public abstract int getColor();
}
