// Stand-in for MediaPipe Tasks Vision, which the registry does not serve: only the members this app calls.
package com.google.mediapipe.framework.image;

import android.media.Image;

public class MediaImageBuilder {
    private final Image image;

    public MediaImageBuilder(Image image) {
        this.image = image;
    }

    public MPImage build() {
        return new MPImage(image.getWidth(), image.getHeight());
    }
}
