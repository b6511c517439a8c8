/*
 * Forwards each action bar setting unchanged to the platform ActionBar given at construction.
 */
package androidx.appcompat.app;

/** Stand-in for the support action bar: hands on to the platform ActionBar. */
public class ActionBar {
  private final android.app.ActionBar bar;

  public ActionBar(android.app.ActionBar bar) {
    this.bar = bar;
  }

  public void setDisplayHomeAsUpEnabled(boolean homeAsUp) {
    bar.setDisplayHomeAsUpEnabled(homeAsUp);
  }

  public void setDisplayShowHomeEnabled(boolean showHome) {
    bar.setDisplayShowHomeEnabled(showHome);
  }

  public void setHomeButtonEnabled(boolean homeButtonEnabled) {
    bar.setHomeButtonEnabled(homeButtonEnabled);
  }

  public void setElevation(float elevation) {
    bar.setElevation(elevation);
  }

  public void setHomeAsUpIndicator(int homeAsUpIndicator) {
    bar.setHomeAsUpIndicator(homeAsUpIndicator);
  }

  public void setTitle(CharSequence title) {
    bar.setTitle(title);
  }
}
