package androidx.appcompat.app;

import androidx.fragment.app.FragmentManager;

/** Stand-in for the support library's activity: hands on to the platform Activity. */
public class AppCompatActivity extends android.app.Activity {
  public f.a_2 getSupportActionBar() {
    return getActionBar() == null ? null : new f.a_2(getActionBar());
  }

  public FragmentManager getSupportFragmentManager() {
    return new FragmentManager(getFragmentManager());
  }
}
