// Stand-in for MediaPipe Tasks Vision, which the registry does not serve: only the members this app calls.
package com.google.mediapipe.tasks.components.containers;

import java.util.Optional;

/**
 * A body point in image coordinates (x and y from 0 to 1), with its visibility and presence scores.
 */
public final class NormalizedLandmark extends Landmark {
    private NormalizedLandmark(float x, float y, float z, Optional<Float> visibility, Optional<Float> presence) {
        super(x, y, z, visibility, presence);
    }

    public static NormalizedLandmark create(float x, float y, float z, Optional<Float> visibility, Optional<Float> presence) {
        return new NormalizedLandmark(x, y, z, visibility, presence);
    }
}
