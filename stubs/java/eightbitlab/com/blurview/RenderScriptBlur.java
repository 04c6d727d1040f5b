// Stand-in for BlurView, which the registry does not serve: only the members this app calls.
package eightbitlab.com.blurview;

import android.content.Context;

/** The blur algorithm handed to BlurView.setupWith; RenderScript does not run here, so it blurs nothing. */
public class RenderScriptBlur {

    public RenderScriptBlur(Context context) {
    }
}
