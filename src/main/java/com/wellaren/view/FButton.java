package com.wellaren.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import util.ColorUtils;

/** A flat button in one colour. */
public class FButton extends Button {
  public FButton(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /** Paints the button in that colour, its text in the colour that reads on it. */
  public void setButtonColor(int color) {
    setBackgroundColor(color);
    setTextColor(ColorUtils.getContrastColor(color));
  }
}
