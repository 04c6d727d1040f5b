package com.nordavia.ai.lib_ai.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.Image;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import androidx.camera.core.ImageProxy;

import com.google.mediapipe.framework.image.BitmapImageBuilder;
import com.google.mediapipe.framework.image.MPImage;
import com.google.mediapipe.framework.image.MediaImageBuilder;
import com.google.mediapipe.tasks.components.containers.Landmark;
import com.google.mediapipe.tasks.components.containers.NormalizedLandmark;
import com.google.mediapipe.tasks.core.BaseOptions;
import com.google.mediapipe.tasks.core.Delegate;
import com.google.mediapipe.tasks.core.ErrorListener;
import com.google.mediapipe.tasks.core.OutputHandler;
import com.google.mediapipe.tasks.vision.core.RunningMode;
import com.google.mediapipe.tasks.vision.poselandmarker.PoseLandmarker;
import com.google.mediapipe.tasks.vision.poselandmarker.PoseLandmarkerResult;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Wraps a MediaPipe PoseLandmarker built from the public fields. Changing a field or calling a
 * setter has no effect on detection until setupPoseLandmarker runs again, usually after
 * clearPoseLandmarker.
 */
public class PoseLandmarkerHelper {

    private static final String TAG = "PoseLandmarkerHelper";

    public float minPoseDetectionConfidence = DEFAULT_POSE_DETECTION_CONFIDENCE;
    public float minPoseTrackingConfidence = DEFAULT_POSE_TRACKING_CONFIDENCE;
    public float minPosePresenceConfidence = DEFAULT_POSE_PRESENCE_CONFIDENCE;
    public int currentModel = MODEL_POSE_LANDMARKER_LITE;
    public int currentDelegate = DELEGATE_CPU;

    // Receives results and errors; required in RunningMode.LIVE_STREAM
    private final LandmarkerListener poseLandmarkerHelperListener;

    // Context of the app
    private final Context context;

    // Landmarker that detects the pose landmarks
    private PoseLandmarker poseLandmarker;

    // Running mode of the pose landmarker
    private RunningMode runningMode;

    public float getMinPoseDetectionConfidence() {
        return minPoseDetectionConfidence;
    }
    public float getMinPoseTrackingConfidence() {
        return minPoseTrackingConfidence;
    }
    public float getMinPosePresenceConfidence() {
        return minPosePresenceConfidence;
    }
    // Setter methods
    public void setMinPoseDetectionConfidence(float confidence) {
        this.minPoseDetectionConfidence = confidence;
    }
    public void setMinPoseTrackingConfidence(float confidence) {
        this.minPoseTrackingConfidence = confidence;
    }
    public void setMinPosePresenceConfidence(float confidence) {
        this.minPosePresenceConfidence = confidence;
    }
    public int getCurrentModel() {
        return currentModel;
    }
    public void setCurrentModel(int model) {
        this.currentModel = model;
    }
    public int getCurrentDelegate() {
        return currentDelegate;
    }
    public void setCurrentDelegate(int delegate) {
        this.currentDelegate = delegate;
    }


    /**
     * The landmarker is built at once. Confidences, model and delegate are read only at that point
     * or at later setupPoseLandmarker calls.
     */
    public PoseLandmarkerHelper(
            Context context,
            float minPoseDetectionConfidence,
            float minPoseTrackingConfidence,
            float minPosePresenceConfidence,
            int currentModel,
            int currentDelegate,
            RunningMode runningMode,
            LandmarkerListener poseLandmarkerHelperListener
    ) {
        this.context = context;
        this.minPoseDetectionConfidence = minPoseDetectionConfidence;
        this.minPoseTrackingConfidence = minPoseTrackingConfidence;
        this.minPosePresenceConfidence = minPosePresenceConfidence;
        this.currentModel = currentModel;
        this.currentDelegate = currentDelegate;
        this.runningMode = runningMode;
        this.poseLandmarkerHelperListener = poseLandmarkerHelperListener;

        // Create the PoseLandmarker
        setupPoseLandmarker();
    }

    // Uses default settings, the full model, CPU and RunningMode.IMAGE
    public PoseLandmarkerHelper(Context context, LandmarkerListener listener) {
        this(
                context,
                DEFAULT_POSE_DETECTION_CONFIDENCE,
                DEFAULT_POSE_TRACKING_CONFIDENCE,
                DEFAULT_POSE_PRESENCE_CONFIDENCE,
                MODEL_POSE_LANDMARKER_FULL,
                DELEGATE_CPU,
                RunningMode.IMAGE,
                listener
        );
    }

    // Close and release the landmarker
    public void clearPoseLandmarker() {
        // The null check makes repeated calls harmless. Call setupPoseLandmarker again before
        // detecting after this.
        if (poseLandmarker != null) {
            poseLandmarker.close();
            poseLandmarker = null;
        }
    }

    public boolean isClosed() {
        return poseLandmarker == null;
    }

    // Initialize the Pose landmarker using current settings
    public void setupPoseLandmarker() {
        // Set general pose landmarker options
        BaseOptions.Builder baseOptionBuilder = BaseOptions.builder();

        // Use the specified hardware for running the model
        switch (currentDelegate) {
            // A value other than DELEGATE_CPU or DELEGATE_GPU sets no delegate, leaving the
            // BaseOptions default.
            case DELEGATE_CPU:
                baseOptionBuilder.setDelegate(Delegate.CPU);
                break;
            case DELEGATE_GPU:
                baseOptionBuilder.setDelegate(Delegate.GPU);
                break;
        }

        // Specify the appropriate model asset path based on selected model
        String modelName;
        switch (currentModel) {
            case MODEL_POSE_LANDMARKER_FULL:
                modelName = "pose_landmarker_full.task";
                break;
            case MODEL_POSE_LANDMARKER_LITE:
                modelName = "pose_landmarker_lite.task";
                break;
            case MODEL_POSE_LANDMARKER_HEAVY:
                modelName = "pose_landmarker_heavy.task";
                break;
            // An unknown model id falls back to the full model rather than failing.
            default:
                modelName = "pose_landmarker_full.task"; // Default model
        }
        baseOptionBuilder.setModelAssetPath(modelName);

        // Check if runningMode is consistent with poseLandmarkerHelperListener
        if (runningMode == RunningMode.LIVE_STREAM && poseLandmarkerHelperListener == null) {
            throw new IllegalStateException(
                    "LandmarkerListener must be set in LIVE_STREAM mode.");
        }

        try {
            BaseOptions baseOptions = baseOptionBuilder.build();
            // Create an option builder with base options and specific
            // options only used for Pose Landmarker.
            PoseLandmarker.PoseLandmarkerOptions.Builder optionsBuilder =
                    PoseLandmarker.PoseLandmarkerOptions.builder()
                            .setBaseOptions(baseOptions)
                            .setMinPoseDetectionConfidence(minPoseDetectionConfidence)
                            .setMinTrackingConfidence(minPoseTrackingConfidence)
                            .setMinPosePresenceConfidence(minPosePresenceConfidence)
                            .setRunningMode(runningMode);

            // The ResultListener and ErrorListener only use for LIVE_STREAM mode.
            if (runningMode == RunningMode.LIVE_STREAM) {
                // Results and errors for LIVE_STREAM arrive asynchronously through these
                // callbacks, not as return values of detectAsync.
                optionsBuilder
                        .setResultListener(
                                new OutputHandler.ResultListener<PoseLandmarkerResult, MPImage>() {
                                    @Override
                                    public void run(PoseLandmarkerResult result, MPImage image) {
                                        returnLivestreamResult(result, image);
                                    }
                                })
                        .setErrorListener(
                                new ErrorListener() {
                                    @Override
                                    public void onError(RuntimeException e) {
                                        returnLivestreamError(e);
                                        Log.e("zzlTag","获取的额error ="+e.getMessage());
                                    }
                                });
            }

            PoseLandmarker.PoseLandmarkerOptions options = optionsBuilder.build();

            this.poseLandmarker = PoseLandmarker.createFromOptions(context, options);
        } catch (IllegalStateException e) {
            // A failure here leaves poseLandmarker null. isClosed() then reports true and
            // detectAsync drops every frame without error.
            if (poseLandmarkerHelperListener != null) {
                poseLandmarkerHelperListener.onError(
                        "Pose Landmarker failed to initialize. See error logs for details");
            }
            Log.e(TAG,
                    "MediaPipe error: " + e.getMessage());
        } catch (RuntimeException e) {
            // Any other RuntimeException is reported with code GPU_ERROR, whatever currentDelegate
            // holds.
            if (poseLandmarkerHelperListener != null) {
                poseLandmarkerHelperListener.onError(
                        "Model GPU error: " + e.getMessage(), GPU_ERROR);
            }
            Log.e(TAG, "Model load error: " + e.getMessage());
        }
    }

    // Inputs a frame from CameraX
    public void detectLiveStream(ImageProxy imageProxy, boolean isFrontCamera) {
        if (runningMode != RunningMode.LIVE_STREAM) {
            throw new IllegalArgumentException(
                    "Attempting to call detectLiveStream" +
                            " while not using RunningMode.LIVE_STREAM");
        }

        // Capture frame timestamp
        long frameTime = SystemClock.uptimeMillis();

        // Create an RGB Bitmap matching the image size
        Bitmap bitmapBuffer =
                Bitmap.createBitmap(
                        imageProxy.getWidth(),
                        imageProxy.getHeight(),
                        Bitmap.Config.ARGB_8888
                );

        // Get the image planes from the imageProxy
        Image.Plane[] planes = imageProxy.getImage().getPlanes();
        ByteBuffer yBuffer = planes[0].getBuffer();

        int pixelStride = planes[0].getPixelStride();
        int rowStride = planes[0].getRowStride();
        int width = imageProxy.getWidth();

        // Copy the first plane's pixels into the bitmap
        bitmapBuffer.copyPixelsFromBuffer(yBuffer);

        // Close the image proxy to free resources
        imageProxy.close();

        // Rotate the bitmap based on the image rotation info
        // Create the matrix
        Matrix matrix = new Matrix();

        // Rotate the bitmap based on the image's rotation degrees
        matrix.postRotate(imageProxy.getImageInfo().getRotationDegrees());

        // postScale comes after postRotate, so the mirror acts on the already rotated image.
        // createBitmap with a matrix places the result's bounds at the origin, so the pivot does
        // not shift the output.
        if (isFrontCamera) {
            // Scale the bitmap horizontally to mirror it
            matrix.postScale(
                    -1f, // Scale X by -1 to mirror horizontally
                    1f,  // Keep Y scale unchanged
                    imageProxy.getWidth(),  // Pivot point for scaling (X)
                    imageProxy.getHeight()  // Pivot point for scaling (Y)
            );
        }

        // Apply rotation and mirroring to the original bitmap
        Bitmap rotatedBitmap = Bitmap.createBitmap(
                bitmapBuffer, // Source bitmap
                0, 0,         // Starting position (x, y)
                bitmapBuffer.getWidth(),  // Width of the region to extract
                bitmapBuffer.getHeight(), // Height of the region to extract
                matrix,       // Transformation matrix (rotation + mirror)
                true          // Use high-quality scaling
        );

        // Convert the transformed bitmap to MPImage
        MPImage mpImage = new BitmapImageBuilder(rotatedBitmap).build();

        // Run pose landmarker using the image and frame time
        detectAsync(mpImage, frameTime);
    }

    /**
     * The bitmap is used as given, so any rotation or mirroring must already be applied. The
     * timestamp is taken at call time, not at capture time.
     */
    public void detectLiveStream(Bitmap  bitmap) {
        if (runningMode != RunningMode.LIVE_STREAM) {
            throw new IllegalArgumentException(
                    "Attempting to call detectLiveStream" +
                            " while not using RunningMode.LIVE_STREAM");
        }
        // Capture frame timestamp
        long frameTime = SystemClock.uptimeMillis();
        // Convert Bitmap to MPImage
        MPImage mpImage = new BitmapImageBuilder(bitmap).build();
        // Run pose landmarker using the image and frame time
        detectAsync(mpImage, frameTime);
    }

    /**
     * The camera Image goes to MediaPipe with no rotation or mirroring. imageProxy is not closed
     * here, so closing it is left to the caller.
     */
    public void detectLiveStream2(ImageProxy imageProxy) {
        if (runningMode != RunningMode.LIVE_STREAM) {
            throw new IllegalArgumentException(
                    "Attempting to call detectLiveStream while not using RunningMode.LIVE_STREAM"
            );
        }

        // Convert the camera's media Image to an MPImage object
        Image image = imageProxy.getImage();
        long frameTime = SystemClock.uptimeMillis();

        MPImage mpImage = new MediaImageBuilder(image).build();

        // Run pose landmarker using MediaPipe Pose Landmarker API
        detectAsync(mpImage, frameTime);
    }

    // Run pose landmark using MediaPipe Pose Landmarker API
    protected void detectAsync(MPImage mpImage, long frameTime) {
        // The frame is dropped without any error while the landmarker is cleared or failed to
        // initialize.
        if (poseLandmarker != null) {
            poseLandmarker.detectAsync(mpImage, frameTime);
        }
    }

    // Accepts the URI for a video file and runs pose landmarker inference on
    // frames sampled every inferenceIntervalMs. The results are attached to a
    // bundle that will be returned, or null if any frame failed.
    @SuppressWarnings("ConstantConditions")
    public ResultBundle detectVideoFile(
            Uri videoUri,
            long inferenceIntervalMs) {
        if (runningMode != RunningMode.VIDEO) {
            throw new IllegalArgumentException(
                    "Invalid running mode");
        }

        long startTime = SystemClock.uptimeMillis();

        if (poseLandmarker == null) {
            notifyError("Pose Landmarker is not initialized");
            return null;
        }

        List<PoseLandmarkerResult> results = new ArrayList<>();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        int videoHeight = 0;
        int videoWidth = 0;

        try {
            // Set the data source to the given video URI
            retriever.setDataSource(context, videoUri);

            // Extract video metadata
            String durationStr = retriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_DURATION
            );

            // This early null and the first-frame null below notify no listener, unlike the
            // per-frame failures in the loop.
            if (durationStr == null) {
                return null; // Could not retrieve video duration
            }

            long durationMs = Long.parseLong(durationStr);

            // Extract video dimensions using the first frame
            Bitmap firstFrame = retriever.getFrameAtTime(0);
            if (firstFrame != null) {
                videoHeight = firstFrame.getHeight();
                videoWidth = firstFrame.getWidth();
            } else {
                return null; // Could not retrieve first frame
            }

            // Calculate the total number of frames based on the interval
            long frameCount = durationMs / inferenceIntervalMs;
            boolean hasFailures = false;

            // The bound is inclusive, so both 0 ms and the last whole interval are sampled: a
            // 10,000 ms video at 300 ms gives frameCount 33 and 34 frames, at 0 through 9,900 ms.
            // An inferenceIntervalMs of 0 throws ArithmeticException in the division above.
            for (long i = 0; i <= frameCount; i++) {
                // Timestamps grow by inferenceIntervalMs each step, which keeps them increasing as
                // detectForVideo requires. getFrameAtTime takes microseconds, hence the times
                // 1000.
                long timestampMs = i * inferenceIntervalMs;

                // Retrieve the frame at the specified timestamp and option
                Bitmap frame = retriever.getFrameAtTime(
                        timestampMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST
                );

                // A failed frame does not stop the loop; later frames are still run. The whole
                // call still returns null at the end.
                if (frame == null) {
                    notifyError("Frame retrieval failed");
                    hasFailures = true;
                    continue;
                }

                // Ensure the frame is in ARGB_8888 format
                if (frame.getConfig() != Bitmap.Config.ARGB_8888) {
                    // Frames decoded in another config, such as RGB_565, are converted so every
                    // frame reaches MediaPipe as ARGB_8888.
                    frame = frame.copy(Bitmap.Config.ARGB_8888, false);
                }

                // Build the MediaPipe image from the frame
                MPImage mpImage = new BitmapImageBuilder(frame).build();

                // Run pose landmarker inference for the current frame
                PoseLandmarkerResult result = poseLandmarker.detectForVideo(mpImage, timestampMs);

                if (result != null) {
                    results.add(result);
                } else {
                    notifyError("Detection failed for video frame");
                    hasFailures = true;
                }
            }

            // Calculate the average inference time per frame
            long inferenceTimePerFrame = (SystemClock.uptimeMillis() - startTime) / Math.max(1L, frameCount);

            // Math.max above keeps the division defined when the video is shorter than one
            // interval and frameCount is 0. A single failed frame discards all collected results.
            if (hasFailures) {
                return null; // Return null if any frame failed to process
            }

            return new ResultBundle(
                    results,
                    inferenceTimePerFrame,
                    videoHeight,
                    videoWidth
            );
        } finally {
            // This release runs on every exit path, including the early null returns and
            // exceptions from setDataSource or parseLong.
            try {
                retriever.release(); // Release resources
            } catch (IOException e) {
                Log.w(TAG, "Failed to release MediaMetadataRetriever", e);
            }
        }
    }



    // Runs pose landmark detection on a single Bitmap image and returns the result
    public ResultBundle detectImage(Bitmap image) {
        // The call is synchronous and the result comes back directly. inferenceTime includes
        // wrapping the bitmap as well as detection.
        if (runningMode != RunningMode.IMAGE) {
            throw new IllegalArgumentException("Invalid running mode");
        }

        long startTime = SystemClock.uptimeMillis();

        MPImage mpImage = new BitmapImageBuilder(image).build();

        if (poseLandmarker == null) {
            notifyError("Pose Landmarker is not initialized");
            return null;
        }

        // 调用 MediaPipe 检测 API
        PoseLandmarkerResult detectionResult = poseLandmarker.detect(mpImage);

        if (detectionResult != null) {
            long inferenceTime = SystemClock.uptimeMillis() - startTime;
            return new ResultBundle(
                    Arrays.asList(detectionResult),
                    inferenceTime,
                    image.getHeight(),
                    image.getWidth()
            );
        } else {
            notifyError("Image detection failed");
            return null;
        }
    }


    // Return the landmark result to a LandmarkerListener
    private void returnLivestreamResult(
            PoseLandmarkerResult result, MPImage mpImage) {
        // Only the first pose's world landmarks go to PoseValidator2; any other poses are ignored
        // here.
        if(result != null && !result.worldLandmarks().isEmpty()) {
            List<Landmark> landmarks = result.worldLandmarks().get(0);
            PoseValidator2.updateHistory(landmarks);
        }

        // Work on the timestamps
        long timestampMs = result.timestampMs();
        // timestampMs is the uptimeMillis value taken when the frame was submitted, so
        // inferenceTime covers queueing as well as model time. This only holds while every
        // detectAsync caller uses the same clock.
        long finishTime = SystemClock.uptimeMillis();
        long inferenceTime = finishTime - timestampMs;

        // A live-stream bundle always holds exactly one result, sized by the image MediaPipe
        // reported.
        ResultBundle resultBundle = new ResultBundle(
                Arrays.asList(result),
                inferenceTime,
                mpImage.getHeight(),
                mpImage.getWidth()
        );

        if (poseLandmarkerHelperListener != null) {
            // Invoke the listener with the landmark results
            poseLandmarkerHelperListener.onResults(resultBundle);
        }
    }

    // Return errors thrown during detection to this PoseLandmarkerHelper's
    // caller
    private void returnLivestreamError(Throwable error) {
        // Exceptions without a message are passed on as "Unknown error", so listeners never
        // receive a null string.
        String errorMessage = error.getMessage() != null ? error.getMessage() : "Unknown error";
        notifyError(errorMessage);
    }

    private void notifyError(String errorMessage) {
        if (poseLandmarkerHelperListener != null) {
            poseLandmarkerHelperListener.onError(errorMessage);
        }
    }

    // Wraps results from inference, the time it takes for inference to be
    // performed, and the input image size.
    public static class ResultBundle {
        /**
         * The list is stored as given, not copied, so getResults returns the caller's own list.
         */
        private final List<PoseLandmarkerResult> results;
        private final long inferenceTimeMs;
        private final int inputImageHeight;
        private final int inputImageWidth;

        public ResultBundle(
                List<PoseLandmarkerResult> results,
                long inferenceTimeMs,
                int inputImageHeight,
                int inputImageWidth) {
            this.results = results;
            this.inferenceTimeMs = inferenceTimeMs;
            this.inputImageHeight = inputImageHeight;
            this.inputImageWidth = inputImageWidth;
        }

        public List<PoseLandmarkerResult> getResults() {
            return results;
        }

        /**
         * Null results and results with no world landmarks are skipped. Each kept entry returns
         * the original's timestamp, landmarks and masks unchanged.
         */
        public List<PoseLandmarkerResult> getCompensatedResults() {
            List<PoseLandmarkerResult> compensatedResults = new ArrayList<>();

            for (PoseLandmarkerResult originalResult : results) {
                if (originalResult == null || originalResult.worldLandmarks().isEmpty()) {
                    continue;
                }
                compensatedResults.add(
                        new PoseLandmarkerResult() {
                            @Override
                            public long timestampMs() {
                                return originalResult.timestampMs();
                            }
                            @Override
                            public List<List<NormalizedLandmark>> landmarks() {
                                return originalResult.landmarks();
                            }
                            @Override
                            public List<List<Landmark>> worldLandmarks() {
                                return originalResult.worldLandmarks();
                            }
                            @Override
                            public Optional<List<MPImage>> segmentationMasks() {
                                return originalResult.segmentationMasks();
                            }
                        }
                );
            }

            return compensatedResults;
        }


        /**
         * Labels each of the 33 pose landmark indices with a body part and passes every landmark
         * with its label to PoseValidator2.processLandmark. The output keeps the input order and
         * size, and indices above 32 get "default".
         */
        private List<Landmark> applyCompensation(List<Landmark> originalLandmarks) {
            Map<Integer, String> bodyPartMap = new HashMap<>();
            bodyPartMap.put(0, "head");       // NOSE
            bodyPartMap.put(1, "head");       // LEFT_EYE_INNER
            bodyPartMap.put(2, "head");       // LEFT_EYE
            bodyPartMap.put(3, "head");       // LEFT_EYE_OUTER
            bodyPartMap.put(4, "head");       // RIGHT_EYE_INNER
            bodyPartMap.put(5, "head");       // RIGHT_EYE
            bodyPartMap.put(6, "head");       // RIGHT_EYE_OUTER
            bodyPartMap.put(7, "head");       // LEFT_EAR
            bodyPartMap.put(8, "head");       // RIGHT_EAR
            bodyPartMap.put(9, "head");       // MOUTH_LEFT
            bodyPartMap.put(10, "head");      // MOUTH_RIGHT

            bodyPartMap.put(11, "shoulder");  // LEFT_SHOULDER
            bodyPartMap.put(12, "shoulder");  // RIGHT_SHOULDER
            bodyPartMap.put(13, "arm");       // LEFT_ELBOW
            bodyPartMap.put(14, "arm");       // RIGHT_ELBOW
            bodyPartMap.put(15, "arm");       // LEFT_WRIST
            bodyPartMap.put(16, "arm");       // RIGHT_WRIST
            bodyPartMap.put(17, "torso");     // LEFT_PINKY
            bodyPartMap.put(18, "torso");     // RIGHT_PINKY
            bodyPartMap.put(19, "torso");     // LEFT_INDEX
            bodyPartMap.put(20, "torso");     // RIGHT_INDEX
            bodyPartMap.put(21, "torso");     // LEFT_THUMB
            bodyPartMap.put(22, "torso");     // RIGHT_THUMB

            bodyPartMap.put(23, "hip");       // LEFT_HIP
            bodyPartMap.put(24, "hip");       // RIGHT_HIP
            bodyPartMap.put(25, "leg");       // LEFT_KNEE
            bodyPartMap.put(26, "leg");       // RIGHT_KNEE
            bodyPartMap.put(27, "ankle");     // LEFT_ANKLE
            bodyPartMap.put(28, "ankle");     // RIGHT_ANKLE
            bodyPartMap.put(29, "leg");       // LEFT_HEEL
            bodyPartMap.put(30, "leg");       // RIGHT_HEEL
            bodyPartMap.put(31, "ankle");     // LEFT_FOOT_INDEX
            bodyPartMap.put(32, "ankle");     // RIGHT_FOOT_INDEX

            // 填充默认值
            for (int i = 0; i < 33; i++) {
                bodyPartMap.putIfAbsent(i, "default");
            }

            List<Landmark> compensatedLandmarks = new ArrayList<>();
            for (int i = 0; i < originalLandmarks.size(); i++) {
                Landmark landmark = originalLandmarks.get(i);
                String bodyPart = bodyPartMap.getOrDefault(i, "default");

                Landmark compensatedLandmark = PoseValidator2.processLandmark(
                        landmark, bodyPart);
                compensatedLandmarks.add(compensatedLandmark);
            }

            return compensatedLandmarks;
        }

        public long getInferenceTimeMs() {
            return inferenceTimeMs;
        }

        public int getInputImageHeight() {
            return inputImageHeight;
        }

        public int getInputImageWidth() {
            return inputImageWidth;
        }
    }

    // Defines the default values for constants that define the behavior of
    // the pose landmarker, and the available models.
    public static final float DEFAULT_POSE_DETECTION_CONFIDENCE = 0.5F;
    public static final float DEFAULT_POSE_TRACKING_CONFIDENCE = 0.5F;
    public static final float DEFAULT_POSE_PRESENCE_CONFIDENCE = 0.5F;
    public static final int DEFAULT_NUM_POSES = 1;
    public static final int OTHER_ERROR = 0;
    public static final int GPU_ERROR = 1;
    /**
     * These are the only values the delegate and model switches in setupPoseLandmarker recognise.
     */
    public static final int DELEGATE_CPU = 0;
    public static final int DELEGATE_GPU = 1;
    public static final int MODEL_POSE_LANDMARKER_FULL = 0;
    public static final int MODEL_POSE_LANDMARKER_LITE = 1;
    public static final int MODEL_POSE_LANDMARKER_HEAVY = 2;

    /**
     * Implementers supply the two-argument onError; the one-argument form forwards with
     * OTHER_ERROR.
     */
    public interface LandmarkerListener {
        void onResults(ResultBundle resultBundle);
        default void onError(String error) {
            onError(error, OTHER_ERROR);
        }
        void onError(String error, int errorCode);
    }
}
