package androidx.fragment.app;

/** Stand-in for the support fragment manager under its shrunk member name: the platform one. */
public class FragmentManager {
  private final android.app.FragmentManager manager;

  public FragmentManager(android.app.FragmentManager manager) {
    this.manager = manager;
  }

  /** The back stack's entry count. */
  public int o0() {
    return manager.getBackStackEntryCount();
  }
}
