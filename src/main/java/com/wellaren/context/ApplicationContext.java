/*
 * Builds the app's managers once when the process starts, from the bundled settings JSON and two
 * private SharedPreferences files. It keeps them in public fields for screens and tests to reach.
 */
package com.wellaren.context;

import android.app.Application;
import android.view.View;

import cache.CacheManager;

import com.google.gson.Gson;
import com.wellaren.data.DataManager;
import com.wellaren.data.Module;
import com.workliner.it.apkv01.R;

import java.io.InputStreamReader;
import java.util.List;

/** The app's Application: creates and holds its managers. */
public class ApplicationContext extends Application {
  public ThemeManager themeManager;
  public DataManager dataManager;
  public ForumManager forumManager;
  public CacheManager cacheManager;
  public Preferences preferences;

  /** The app's settings file, res/raw/settings.json. */
  static class Settings {
    ThemeManager.ThemeConfig theme;
    List<Module> modules;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    Settings settings = new Gson().fromJson(new InputStreamReader(getResources().openRawResource(R.raw.settings)), Settings.class);
    themeManager = new ThemeManager(settings.theme);
    dataManager = new DataManager(settings.modules);
    // ForumManager comes after DataManager because it looks modules up through it on every call.
    forumManager = new ForumManager(dataManager);
    cacheManager = new CacheManager(getSharedPreferences("cache", MODE_PRIVATE));
    // This is the name the platform's default preferences use, so settings saved there are the
    // ones read back here.
    preferences = new Preferences(getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE));
  }

  public boolean isRtl() {
    return getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
  }
}
