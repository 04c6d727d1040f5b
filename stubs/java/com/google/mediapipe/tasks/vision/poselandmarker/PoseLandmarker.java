// Stand-in for MediaPipe Tasks Vision, which the registry does not serve: only the members this app calls.
package com.google.mediapipe.tasks.vision.poselandmarker;

import android.content.Context;

import com.google.mediapipe.framework.image.MPImage;
import com.google.mediapipe.tasks.components.containers.Connection;
import com.google.mediapipe.tasks.components.containers.Landmark;
import com.google.mediapipe.tasks.components.containers.NormalizedLandmark;
import com.google.mediapipe.tasks.core.BaseOptions;
import com.google.mediapipe.tasks.core.ErrorListener;
import com.google.mediapipe.tasks.core.OutputHandler;
import com.google.mediapipe.tasks.vision.core.RunningMode;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Pose detection with no model: it finds nothing in the pixels. Each detect call reports the pose
 * queued with queuePose, if there is one, or no pose. detectAsync hands its result to the result
 * listener at once.
 */
public class PoseLandmarker {
    /**
     * The edges of the 33-point body skeleton.
     */
    public static final Set<Connection> POSE_LANDMARKS;

    static {
        int[][] edges = {{0, 1}, {1, 2}, {2, 3}, {3, 7}, {0, 4}, {4, 5}, {5, 6}, {6, 8}, {9, 10},
                {11, 12}, {11, 13}, {13, 15}, {15, 17}, {15, 19}, {15, 21}, {17, 19}, {12, 14},
                {14, 16}, {16, 18}, {16, 20}, {16, 22}, {18, 20}, {11, 23}, {12, 24}, {23, 24},
                {23, 25}, {24, 26}, {25, 27}, {26, 28}, {27, 29}, {28, 30}, {29, 31}, {30, 32},
                {27, 31}, {28, 32}};
        Set<Connection> set = new HashSet<>();
        for (int[] edge : edges) {
            set.add(Connection.create(edge[0], edge[1]));
        }
        POSE_LANDMARKS = Collections.unmodifiableSet(set);
    }

    private static final Queue<Pose> QUEUED_POSES = new ConcurrentLinkedQueue<>();

    private final PoseLandmarkerOptions options;

    private PoseLandmarker(PoseLandmarkerOptions options) {
        this.options = options;
    }

    /**
     * Stand-in entry: the input a camera would give. The next detect call, on any landmarker,
     * reports this pose (33 landmarks and the matching world landmarks).
     */
    public static void queuePose(List<NormalizedLandmark> landmarks, List<Landmark> worldLandmarks) {
        QUEUED_POSES.add(new Pose(landmarks, worldLandmarks));
    }

    public static PoseLandmarker createFromOptions(Context context, PoseLandmarkerOptions options) {
        return new PoseLandmarker(options);
    }

    /**
     * Neither the running mode nor the timestamp is checked here, unlike MediaPipe, which rejects
     * detectAsync outside LIVE_STREAM mode and rejects timestamps that do not increase.
     */
    public void detectAsync(MPImage image, long timestampMs) {
        if (options.resultListener != null) {
            options.resultListener.run(result(timestampMs), image);
        }
    }

    public PoseLandmarkerResult detectForVideo(MPImage image, long timestampMs) {
        return result(timestampMs);
    }

    /**
     * This stub reports a timestamp of 0 and ignores the running mode, while MediaPipe accepts
     * detect only in IMAGE mode.
     */
    public PoseLandmarkerResult detect(MPImage image) {
        return result(0);
    }

    /**
     * Nothing is released here, as this stub holds no model; MediaPipe's close frees the task's
     * native resources.
     */
    public void close() {
    }

    private static PoseLandmarkerResult result(long timestampMs) {
        Pose pose = QUEUED_POSES.poll();
        List<List<NormalizedLandmark>> landmarks = pose == null ? Collections.emptyList()
                : Collections.singletonList(pose.landmarks);
        List<List<Landmark>> worldLandmarks = pose == null ? Collections.emptyList()
                : Collections.singletonList(pose.worldLandmarks);
        return new PoseLandmarkerResult() {
            @Override
            public long timestampMs() {
                return timestampMs;
            }

            @Override
            public List<List<NormalizedLandmark>> landmarks() {
                return landmarks;
            }

            @Override
            public List<List<Landmark>> worldLandmarks() {
                return worldLandmarks;
            }

            @Override
            public Optional<List<MPImage>> segmentationMasks() {
                return Optional.empty();
            }
        };
    }

    private static final class Pose {
        final List<NormalizedLandmark> landmarks;
        final List<Landmark> worldLandmarks;

        Pose(List<NormalizedLandmark> landmarks, List<Landmark> worldLandmarks) {
            this.landmarks = landmarks;
            this.worldLandmarks = worldLandmarks;
        }
    }

    public static class PoseLandmarkerOptions {
        private final OutputHandler.ResultListener<PoseLandmarkerResult, MPImage> resultListener;

        private PoseLandmarkerOptions(Builder builder) {
            resultListener = builder.resultListener;
        }

        public static Builder builder() {
            return new Builder();
        }

        /**
         * Only the result listener is used; the stand-in has no thresholds to apply and reports
         * no errors.
         */
        public static class Builder {
            private OutputHandler.ResultListener<PoseLandmarkerResult, MPImage> resultListener;

            public Builder setBaseOptions(BaseOptions baseOptions) {
                return this;
            }

            public Builder setMinPoseDetectionConfidence(Float confidence) {
                return this;
            }

            public Builder setMinTrackingConfidence(Float confidence) {
                return this;
            }

            public Builder setMinPosePresenceConfidence(Float confidence) {
                return this;
            }

            public Builder setRunningMode(RunningMode runningMode) {
                return this;
            }

            public Builder setResultListener(
                    OutputHandler.ResultListener<PoseLandmarkerResult, MPImage> resultListener) {
                this.resultListener = resultListener;
                return this;
            }

            public Builder setErrorListener(ErrorListener errorListener) {
                return this;
            }

            /**
             * There is no check that LIVE_STREAM mode comes with a result listener, unlike
             * MediaPipe, whose build throws in that case.
             */
            public PoseLandmarkerOptions build() {
                return new PoseLandmarkerOptions(this);
            }
        }
    }
}
