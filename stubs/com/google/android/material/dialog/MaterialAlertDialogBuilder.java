package com.google.android.material.dialog;

import android.content.Context;

/** Stand-in for Material's dialog builder: the platform AlertDialog.Builder. */
public class MaterialAlertDialogBuilder extends android.app.AlertDialog.Builder {
  public MaterialAlertDialogBuilder(Context context) {
    super(context);
  }
}
