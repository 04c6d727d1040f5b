/*
 * Shows a level label styled for reports. After the base class sets the text and visibility, it
 * compares the label with four localised level strings and applies a matching colour and report
 * background.
 */
package com.nordavia.ai.lib_ai.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.nordavia.ai.lib_ai.R;

public class PracticeReportLevelTextView extends PracticeLevelTextView {

  public PracticeReportLevelTextView(Context context) {
    super(context);
  }

  public PracticeReportLevelTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public PracticeReportLevelTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public void setLevel(String level) {
    // Runs first, so the view is shown or hidden and set to black before any match recolours it.
    super.setLevel(level);
    // Compared against resource strings, so matching follows the current locale; a null level
    // matches nothing.
    if (getContext().getString(R.string.practice_level_beginner).equals(level)) { //初学
      setTextColor(Color.parseColor("#FF9637"));
      setBackgroundResource(R.drawable.bg_corner_report_level1);
    } else if (getContext().getString(R.string.practice_level_primary).equals(level)) { //初阶
      setTextColor(Color.parseColor("#1CBE63"));
      setBackgroundResource(R.drawable.bg_corner_report_level2);
    } else if (getContext().getString(R.string.practice_level_intermediate).equals(level)) { //中阶
      setTextColor(Color.parseColor("#619BFF"));
      setBackgroundResource(R.drawable.bg_corner_report_level3);
    } else if (getContext().getString(R.string.practice_level_advanced).equals(level)) { //高阶
      setTextColor(Color.parseColor("#7B61FF"));
      // A label matching none of the four stays black and keeps whatever background it had before.
      setBackgroundResource(R.drawable.bg_corner_report_level4);
    }
  }
}
