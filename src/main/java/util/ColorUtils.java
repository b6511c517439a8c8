package util;

import android.graphics.Color;

public class ColorUtils {
  /** White or black, whichever reads on that colour. */
  public static int getContrastColor(int color) {
    double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
    return luminance > 0.5 ? Color.BLACK : Color.WHITE;
  }

  /** The contrast colour of a "#RRGGBB" colour. */
  public static int parseContrastColor(String color) {
    return getContrastColor(Color.parseColor(color));
  }
}
