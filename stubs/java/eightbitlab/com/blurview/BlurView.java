// Stand-in for BlurView, which the registry does not serve: only the members this app calls.
package eightbitlab.com.blurview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A FrameLayout that, while blur is enabled, paints its overlay colour behind its children. The
 * blur itself is left out: the overlay stands in for the blurred background.
 */
public class BlurView extends FrameLayout {

    private boolean blurEnabled = true;
    private int overlayColor;

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurView setupWith(ViewGroup rootView, RenderScriptBlur algorithm) {
        return this;
    }

    /** No blur is drawn, so the radius changes nothing. */
    public BlurView setBlurRadius(float radius) {
        return this;
    }

    public BlurView setBlurEnabled(boolean enabled) {
        blurEnabled = enabled;
        invalidate();
        return this;
    }

    public BlurView setOverlayColor(int overlayColor) {
        this.overlayColor = overlayColor;
        invalidate();
        return this;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (blurEnabled && overlayColor != 0) {
            canvas.drawColor(overlayColor);
        }
        super.dispatchDraw(canvas);
    }
}
