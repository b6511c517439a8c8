package cache;

import android.content.SharedPreferences;

import com.google.gson.Gson;

/** Values kept for a while, as JSON in SharedPreferences, so that they outlive the process. */
public class CacheManager {
  public final Store store;

  public CacheManager(SharedPreferences prefs) {
    store = new Store(prefs);
  }

  public static class Store {
    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    static class Entry {
      String json;
      long expiresAt;
    }

    Store(SharedPreferences prefs) {
      this.prefs = prefs;
    }

    /** The value under key, or null when there is none or it has expired (an expired one goes). */
    public <T> T get(String key, Class<T> type) {
      Entry entry = gson.fromJson(prefs.getString(key, null), Entry.class);
      if (entry == null)
        return null;
      if (entry.expiresAt <= System.currentTimeMillis()) {
        remove(key);
        return null;
      }
      return gson.fromJson(entry.json, type);
    }

    /** Replaces what key held. writeNow writes to disk at once, else in the background; unusedFlag does nothing. */
    public void put(String key, Object value, long durationMillis, boolean writeNow, boolean unusedFlag) {
      Entry entry = new Entry();
      entry.json = gson.toJson(value);
      entry.expiresAt = System.currentTimeMillis() + durationMillis;
      SharedPreferences.Editor editor = prefs.edit().putString(key, gson.toJson(entry));
      if (writeNow)
        editor.commit();
      else
        editor.apply();
    }

    public void remove(String key) {
      prefs.edit().remove(key).apply();
    }
  }
}
