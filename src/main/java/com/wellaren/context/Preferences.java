/*
 * Reads the user's forum signature settings from SharedPreferences, giving "NONE" and an empty
 * custom signature when nothing is stored.
 */
package com.wellaren.context;

import android.content.SharedPreferences;

/** The user's settings. */
public class Preferences {
  private final SharedPreferences prefs;

  public Preferences(SharedPreferences prefs) {
    this.prefs = prefs;
  }

  /** NONE, SIGN2, SIGN3 or CUSTOMIZE. */
  public String getForumSignatureOption() {
    return prefs.getString("forum_signature_option", "NONE");
  }

  public String getForumCustomSignature() {
    return prefs.getString("forum_custom_signature", "");
  }
}
