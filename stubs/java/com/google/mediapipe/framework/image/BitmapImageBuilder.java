// Stand-in for MediaPipe Tasks Vision, which the registry does not serve: only the members this app calls.
package com.google.mediapipe.framework.image;

import android.graphics.Bitmap;

public class BitmapImageBuilder {
    private final Bitmap bitmap;

    public BitmapImageBuilder(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public MPImage build() {
        return new MPImage(bitmap.getWidth(), bitmap.getHeight());
    }
}
