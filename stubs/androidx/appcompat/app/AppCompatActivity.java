package androidx.appcompat.app;

/** Stand-in for the support library's activity: hands on to the platform Activity. */
public class AppCompatActivity extends android.app.Activity {
  public ActionBar getSupportActionBar() {
    return getActionBar() == null ? null : new ActionBar(getActionBar());
  }

  /** The platform fragment manager stands in for the support one. */
  public android.app.FragmentManager getSupportFragmentManager() {
    return getFragmentManager();
  }
}
