/*
 * A text view that shows a practice level label, or hides itself when there is none. Subclasses
 * call setLevel first and then restyle for known levels.
 */
package com.nordavia.ai.lib_ai.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class PracticeLevelTextView extends AppCompatTextView {
  public static final int LEVEL_0 = 0;
  public static final int LEVEL_1 = 1;
  public static final int LEVEL_2 = 2;
  public static final int LEVEL_3 = 3;

  public PracticeLevelTextView(Context context) {
    super(context);
  }

  public PracticeLevelTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public PracticeLevelTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public void setLevel(String level) {
    // A null or empty level hides the view and leaves its text unchanged.
    if (TextUtils.isEmpty(level)) {
      setVisibility(GONE);
      return;
    }
    setVisibility(VISIBLE);
    setText(level);
    // Each call resets the colour to black, so a subclass must recolour after calling this.
    setTextColor(Color.parseColor("#000000"));
  }
}
