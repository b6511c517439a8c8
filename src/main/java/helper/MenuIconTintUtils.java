/*
 * Tints a menu item's icon with a colour resource, drawing the icon's shape in that single colour.
 */
package helper;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;

public class MenuIconTintUtils {
  /** Paints the item's icon in the colour resource. */
  public static void tint(Context context, MenuItem item, int colorRes) {
    // mutate() keeps the filter off other drawables that share this icon's state.
    Drawable icon = item.getIcon().mutate();
    icon.setColorFilter(new PorterDuffColorFilter(context.getColor(colorRes), PorterDuff.Mode.SRC_IN));
    item.setIcon(icon);
  }
}
