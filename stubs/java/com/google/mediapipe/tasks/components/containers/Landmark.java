// Stand-in for MediaPipe Tasks Vision, which the registry does not serve: only the members this app calls.
package com.google.mediapipe.tasks.components.containers;

import java.util.Objects;
import java.util.Optional;

/**
 * A body point in metres around the hips (a world landmark), with its visibility and presence scores. Equal values are equal points.
 * NormalizedLandmark keeps its values here too.
 */
public class Landmark {
    private final float x;
    private final float y;
    private final float z;
    private final Optional<Float> visibility;
    private final Optional<Float> presence;

    Landmark(float x, float y, float z, Optional<Float> visibility, Optional<Float> presence) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.visibility = visibility;
        this.presence = presence;
    }

    public static Landmark create(float x, float y, float z, Optional<Float> visibility, Optional<Float> presence) {
        return new Landmark(x, y, z, visibility, presence);
    }

    public float x() {
        return x;
    }

    public float y() {
        return y;
    }

    public float z() {
        return z;
    }

    public Optional<Float> visibility() {
        return visibility;
    }

    public Optional<Float> presence() {
        return presence;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        Landmark other = (Landmark) o;
        return x == other.x && y == other.y && z == other.z
                && visibility.equals(other.visibility) && presence.equals(other.presence);
    }

    @Override
    public int hashCode() {
        return Objects.hash(x, y, z, visibility, presence);
    }
}
