/*
 * Keeps the three theme colors as ObservableInt values in one lazily created instance. Its first
 * values come from ThemePrefs under the keys primary, primary_dark and accent. The setters change
 * only these in-memory observables, so listeners see the new color but nothing here stores it back
 * to preferences.
 */
package kh.android.dir.theme;

import androidx.annotation.ColorInt;

/** Singleton holding the theme colors as observables that can be changed. */
public class ThemeColors {

  private androidx.databinding.ObservableInt primaryColor = new androidx.databinding.ObservableInt();
  private androidx.databinding.ObservableInt primaryDarkColor = new androidx.databinding.ObservableInt();
  private androidx.databinding.ObservableInt accentColor = new androidx.databinding.ObservableInt();

  private static ThemeColors instance;

  private ThemeColors(@ColorInt int primaryColor, @ColorInt int primaryDarkColor,
      @ColorInt int accentColor) {
    this.primaryColor.set(primaryColor);
    this.primaryDarkColor.set(primaryDarkColor);
    this.accentColor.set(accentColor);
  }

  /**
   * Preferences are read on the first call only; later calls return the same instance, so later
   * stored values are not reloaded.
   */
  public static ThemeColors getInstance() {
    if (instance == null) {
      instance = new ThemeColors(ThemePrefs.loadThemeValue("primary"),
          ThemePrefs.loadThemeValue("primary_dark"),
          ThemePrefs.loadThemeValue("accent"));
    }
    return instance;
  }

  @ColorInt public int getAccentColor() {
    return accentColor.get();
  }

  @ColorInt public int getPrimaryColor() {
    return primaryColor.get();
  }

  @ColorInt public int getPrimaryDarkColor() {
    return primaryDarkColor.get();
  }

  /**
   * Returns the live field, so listeners added to it are notified by setAccentColor.
   */
  public androidx.databinding.ObservableInt accentObservable() {
    return accentColor;
  }

  public androidx.databinding.ObservableInt primaryObservable() {
    return primaryColor;
  }

  public androidx.databinding.ObservableInt primaryDarkObservable() {
    return primaryDarkColor;
  }

  public void setAccentColor(@ColorInt int color) { this.accentColor.set(color); }

  public void setPrimaryColor(@ColorInt int color) { this.primaryColor.set(color); }

  public void setPrimaryDarkColor(@ColorInt int color) { this.primaryDarkColor.set(color); }
}
