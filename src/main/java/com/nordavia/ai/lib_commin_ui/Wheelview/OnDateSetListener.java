/*
 * Callback through which the pickers deliver the chosen date.
 */
package com.nordavia.ai.lib_commin_ui.Wheelview;

import java.util.Date;

public interface OnDateSetListener {
    void onDateSet(Date date);
}
