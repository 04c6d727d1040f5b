/*
 * Gives LoadSir the layout resource id it inflates for the empty state.
 */
package com.nordavia.ai.lib_commin_ui.loadsir;

import com.nordavia.ai.lib_commin_ui.R;
import com.kingja.loadsir.callback.Callback;

public class EmptyCallback extends Callback {
    @Override
    protected int onCreateView() {
        return R.layout.layout_empty;
    }

}
