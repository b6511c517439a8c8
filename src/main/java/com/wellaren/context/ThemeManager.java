/*
 * Holds the theme colours from the settings file; getThemeConfig hands out the same object, so
 * edits to its fields show in later reads.
 */
package com.wellaren.context;

import android.graphics.Color;

/** The app's colours, from the settings file. */
public class ThemeManager {
  public static class ThemeConfig {
    public String ActionBarBgColor;
    public String ButtonColor;
  }

  private final ThemeConfig themeConfig;

  public ThemeManager(ThemeConfig themeConfig) {
    this.themeConfig = themeConfig;
  }

  public ThemeConfig getThemeConfig() {
    return themeConfig;
  }

  public int getButtonColor() {
    return Color.parseColor(themeConfig.ButtonColor);
  }
}
