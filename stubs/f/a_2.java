package f;

import android.app.ActionBar;

/** Stand-in for the support action bar under its shrunk name: hands on to the platform ActionBar. */
public class a_2 {
  private final ActionBar bar;

  public a_2(ActionBar bar) {
    this.bar = bar;
  }

  public void v(boolean homeAsUp) {
    bar.setDisplayHomeAsUpEnabled(homeAsUp);
  }

  public void w(boolean showHome) {
    bar.setDisplayShowHomeEnabled(showHome);
  }

  public void B(boolean homeButtonEnabled) {
    bar.setHomeButtonEnabled(homeButtonEnabled);
  }

  public void x(float elevation) {
    bar.setElevation(elevation);
  }

  public void z(int homeAsUpIndicator) {
    bar.setHomeAsUpIndicator(homeAsUpIndicator);
  }

  public void E(CharSequence title) {
    bar.setTitle(title);
  }
}
