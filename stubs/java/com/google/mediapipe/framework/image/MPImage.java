// Stand-in for MediaPipe Tasks Vision, which the registry does not serve: only the members this app calls.
package com.google.mediapipe.framework.image;

/**
 * An input frame. The stand-in keeps only its size; it looks at no pixels.
 */
public class MPImage {
    private final int width;
    private final int height;

    MPImage(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
