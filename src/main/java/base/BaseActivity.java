package base;

import androidx.appcompat.app.AppCompatActivity;

/** The app's screens' common base. */
public class BaseActivity extends AppCompatActivity {
  public void applyStatusBarColor(int color) {
    getWindow().setStatusBarColor(color);
  }
}
