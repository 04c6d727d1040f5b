// Stand-in for MediaPipe Tasks Vision, which the registry does not serve: only the members this app calls.
package com.google.mediapipe.tasks.vision.poselandmarker;

import com.google.mediapipe.framework.image.MPImage;
import com.google.mediapipe.tasks.components.containers.Landmark;
import com.google.mediapipe.tasks.components.containers.NormalizedLandmark;

import java.util.List;
import java.util.Optional;

/**
 * The poses found in one frame: for each pose its landmarks and world landmarks.
 */
public abstract class PoseLandmarkerResult {
    public abstract long timestampMs();

    public abstract List<List<NormalizedLandmark>> landmarks();

    public abstract List<List<Landmark>> worldLandmarks();

    public abstract Optional<List<MPImage>> segmentationMasks();
}
