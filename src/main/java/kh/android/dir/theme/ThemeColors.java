package kh.android.dir.theme;

import androidx.annotation.ColorInt;

/** Singleton holding the theme colors as observables that can be changed. */
public class ThemeColors {

  private androidx.databinding.j_2 primaryColor = new androidx.databinding.j_2();
  private androidx.databinding.j_2 primaryDarkColor = new androidx.databinding.j_2();
  private androidx.databinding.j_2 accentColor = new androidx.databinding.j_2();

  /**
   * Created on first use and not guarded by a lock, so getInstance should be called from one
   * thread.
   */
  private static ThemeColors instance;

  private ThemeColors(@ColorInt int primaryColor, @ColorInt int primaryDarkColor,
      @ColorInt int accentColor) {
    this.primaryColor.b(primaryColor);
    this.primaryDarkColor.b(primaryDarkColor);
    this.accentColor.b(accentColor);
  }

  /**
   * Loads stored colors, or the defaults from ThemePrefs, only on the first call; later calls
   * return the same object even if prefs change.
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
    return accentColor.b();
  }

  @ColorInt public int getPrimaryColor() {
    return primaryColor.b();
  }

  @ColorInt public int getPrimaryDarkColor() {
    return primaryDarkColor.b();
  }

  public androidx.databinding.j_2 accentObservable() {
    return accentColor;
  }

  public androidx.databinding.j_2 primaryObservable() {
    return primaryColor;
  }

  public androidx.databinding.j_2 primaryDarkObservable() {
    return primaryDarkColor;
  }

  /**
   * Setters only change the in-memory value; storing it for later launches is done with
   * ThemePrefs.storeThemeValue.
   */
  void setAccentColor(@ColorInt int color) { this.accentColor.b(color); }

  void setPrimaryColor(@ColorInt int color) { this.primaryColor.b(color); }

  void setPrimaryDarkColor(@ColorInt int color) { this.primaryDarkColor.b(color); }
}
