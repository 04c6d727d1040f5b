package com.nordavia.ai.lib_ai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.Image;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.impl.TagBundle;
import androidx.camera.core.impl.utils.ExifData;
import androidx.fragment.app.DialogFragment;

import com.google.mediapipe.tasks.components.containers.Landmark;
import com.google.mediapipe.tasks.components.containers.NormalizedLandmark;
import com.google.mediapipe.tasks.vision.poselandmarker.PoseLandmarker;
import com.nordavia.ai.TestServer;
import com.nordavia.ai.lib_ai.R;
import com.nordavia.ai.lib_ai.statemgr.StateManager;
import com.nordavia.ai.lib_ai.view.CandyAnimationView;
import com.nordavia.ai.lib_ai.view.ProgressButton;
import com.nordavia.ai.lib_ai.view.StartPractisePendingView;
import com.nordavia.ai.lib_ai.statemgr.ViewState;
import com.nordavia.ai.lib_common_utils.SharedPreferencesUtil;
import com.nordavia.ai.view.main.MainActivity;
import com.nordavia.ai.view.main.flutter.FlutterFeatureActivity;
import com.nordavia.server.ServerState;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Rational;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;

/**
 * The AI practice from the move detail's start button to the report, and the replay upload
 * that ends it, with MainActivity alive to hand SendVideoEvent to the uploader as in the app.
 * Frames are handed to the screen's analyzer; the MediaPipe stand-in reports the poses queued here.
 */
@RunWith(RobolectricTestRunner.class)
public class AiPractiseJobsTest {

    /**
     * Filled by build(), so the After method can stop every activity a test created, including
     * MainActivity.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @BeforeClass
    public static void server() throws Exception {
        TestServer.get();
    }

    @Rule
    public final TestRule fresh = TestServer.freshStart();

    /** A MainActivity left registered by an earlier test would upload the replay a second time. */
    @Before
    public void unregisterLeftoverMainActivities() {
        // Reads EventBus's private subscriber map by reflection; the keys are copied first because
        // unregister changes that map during the loop.
        Map<Object, ?> subscribers = ReflectionHelpers.getField(EventBus.getDefault(), "typesBySubscriber");
        for (Object subscriber : new ArrayList<>(subscribers.keySet())) {
            if (subscriber instanceof MainActivity) EventBus.getDefault().unregister(subscriber);
        }
    }

    @After
    public void destroy() {
        // Each controller goes through pause, stop and destroy in order, so each activity leaves
        // EventBus through its normal lifecycle.
        for (ActivityController<?> c : controllers) {
            c.pause().stop().destroy();
        }
    }

    @Test
    public void practiceFromDetailStartEndsInTheReportOfTheNewPractice() throws Exception {
        int userId = TestServer.logIn("13900090001");
        // Move 101 with no task id opens the portrait practice screen.
        AiPractiseActivity practice = startFromDetail(101, null, AiPractiseActivity.class);

        runUntilSubmitted(practice, userId);

        ServerState.Practice record = onlyPractice(userId);
        assertEquals(101, record.moveId);
        assertEquals(90, record.score);
        // Candy is checked only as a positive multiple of 5, not as an exact number.
        assertTrue(record.candy > 0 && record.candy % 5 == 0);
        // no codecs under Robolectric: nothing recorded, the practice is submitted without a replay
        assertEquals("", record.videoUrl);
        DialogFragment dialog = (DialogFragment) practice.getSupportFragmentManager().findFragmentByTag("training_completion");
        // The dialog found by the "training_completion" tag must echo the server's score and
        // candy.
        assertEquals("90", ((TextView) dialog.getDialog().findViewById(R.id.tv_score_value)).getText().toString());
        assertEquals(String.valueOf(record.candy),
                ((TextView) dialog.getDialog().findViewById(R.id.tv_lollipops_value)).getText().toString());

        dialog.getDialog().findViewById(R.id.btn_view_report).performClick();
        Intent report = shadowOf(practice).getNextStartedActivity();
        assertEquals(PracticeReportActivity.class.getName(), report.getComponent().getClassName());
        // Opening the report also finishes the practice screen.
        assertTrue(practice.isFinishing());
        PracticeReportActivity reportActivity = build(PracticeReportActivity.class, report);
        // Candy appears on the report as "x " followed by the number, e.g. "x 15".
        List<String> shown = Arrays.asList("小鸭摇摆", "90", "x " + record.candy);
        TestServer.await("the report " + shown, () -> TestServer.visibleTexts(reportActivity.getWindow().getDecorView()).containsAll(shown));
    }

    /** The replay upload with the homework ending: the replay is uploaded, end carries its URL, the Flutter completion page opens. */
    @Test
    public void homeworkPracticeUploadsTheReplayAndOpensTheTrainingCompletionPage() throws Exception {
        int userId = TestServer.logIn("13900090002");
        // Move 106 with a task id leads to the landscape practice screen and, at the end, the
        // Flutter completion page instead of the dialog.
        AiPractiseActivity practice = startFromDetail(106, "hw-9", AiPractiseActivityForLandscape.class);
        // recordPath is private and read by reflection; a real MP4 is placed there so the upload
        // has a file to send.
        writeReplay(ReflectionHelpers.getField(practice, "recordPath"));

        runUntilSubmitted(practice, userId);

        ServerState.Practice record = onlyPractice(userId);
        // Takes what follows "/cdn/": for a URL ending in "/cdn/replay/ab.mp4", indexOf finds
        // "/cdn/", +5 skips it, leaving "replay/ab.mp4".
        String key = record.videoUrl.substring(record.videoUrl.indexOf("/cdn/") + 5);
        assertTrue(record.videoUrl, key.startsWith("replay/") && key.endsWith(".mp4"));
        // The key must also exist in the server's stored files, showing the upload itself reached
        // the server.
        assertTrue(TestServer.get().state().files.containsKey(key));
        Intent flutter = shadowOf(practice).getNextStartedActivity();
        assertEquals(FlutterFeatureActivity.class.getName(), flutter.getComponent().getClassName());
        assertEquals("/training-completion", flutter.getStringExtra("initial_route"));
        assertEquals(String.valueOf(record.id), flutter.getStringExtra("practiceId"));
        assertEquals("hw-9", flutter.getStringExtra("taskId"));
        assertEquals(record.score, flutter.getIntExtra("score", -1));
        // The id of the homework practice is also saved locally under
        // "latest_homework_practice_id".
        assertEquals(String.valueOf(record.id), SharedPreferencesUtil.getStringData("latest_homework_practice_id", ""));
        assertTrue(practice.isFinishing());
    }

    /** The upload target is unreachable: one retry, then the practice is still submitted, without a replay. */
    @Test
    public void failedUploadStillEndsThePractice() throws Exception {
        int userId = TestServer.logIn("13900090003");
        AiPractiseActivity practice = startFromDetail(101, null, AiPractiseActivity.class);
        writeReplay(ReflectionHelpers.getField(practice, "recordPath"));
        String uploadUrl = System.getProperty("upload.url");
        // Port 1 on loopback points the upload at an address with nothing listening; the old value
        // is put back in finally so later tests upload normally.
        System.setProperty("upload.url", "http://127.0.0.1:1/qiniu/upload");
        try {
            runUntilSubmitted(practice, userId);
        } finally {
            System.setProperty("upload.url", uploadUrl);
        }

        ServerState.Practice record = onlyPractice(userId);
        assertEquals("", record.videoUrl);
        // The failure shows a toast, yet the practice is stored with an empty replay URL and the
        // report still opens.
        assertEquals("回放视频上传失败", ShadowToast.getTextOfLatestToast());
        DialogFragment dialog = (DialogFragment) practice.getSupportFragmentManager().findFragmentByTag("training_completion");
        dialog.getDialog().findViewById(R.id.btn_view_report).performClick();
        Intent report = shadowOf(practice).getNextStartedActivity();
        assertEquals(String.valueOf(record.id), report.getStringExtra("practice_id"));
    }

    /** The completion dialog's report button draws its progress as a gradient, filling and when full. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void reportButtonDrawsItsProgress() {
        ProgressButton button = new ProgressButton(RuntimeEnvironment.getApplication());
        // The button has no parent here, so it is given a size and laid out by hand before
        // drawing.
        button.setLayoutParams(new ViewGroup.LayoutParams(200, 50));
        button.layout(0, 0, 200, 50);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 50, Bitmap.Config.ARGB_8888));
        // Draws once part-way and once full; the test has no assertions and passes as long as both
        // draws complete.
        button.setProgress(40);
        button.draw(canvas);
        button.setProgress(100);
        button.draw(canvas);
    }

    @Test
    public void withNoPersonInFrameTheScreenKeepsScanning() throws Exception {
        TestServer.logIn("13900090004");
        AiPractiseActivity practice = startFromDetail(101, null, AiPractiseActivity.class);
        // Thirty frames with no pose queued, 100 ms apart (3 s of looper time), must leave the
        // screen in SCANNING.
        for (int i = 0; i < 30; i++) {
            practice.analyzeFrame(new Frame());
            TestServer.idleFor(100);
        }
        assertEquals(ViewState.SCANNING, StateManager.getInstance().getCurrentState());
        assertEquals(View.VISIBLE, practice.findViewById(R.id.scanner_view).getVisibility());
        assertFalse(practice.findViewById(R.id.pending_view).getVisibility() == View.VISIBLE);
        assertFalse(practice.findViewById(R.id.countdown_view).getVisibility() == View.VISIBLE);
    }

    /** The user leaves the screen while the in-frame prompt shows; back on it, the practice still starts. */
    @Test
    public void leavingDuringTheInFramePromptStillStartsThePracticeOnReturn() throws Exception {
        TestServer.logIn("13900090005");
        AiPractiseActivity practice = startFromDetail(101, null, AiPractiseActivity.class);
        // the person is recognised as the user leaves: a stopped activity's window is hidden
        View window = practice.getWindow().getDecorView();
        // An invisible decor view stands in for a stopped activity, whose window is hidden.
        window.setVisibility(View.INVISIBLE);
        // Feeds a person every 100 ms, at most 100 times, stopping as soon as the state reaches
        // VALIDATION_GOOD.
        for (int i = 0; i < 100 && StateManager.getInstance().getCurrentState() != ViewState.VALIDATION_GOOD; i++) {
            queuePerson();
            practice.analyzeFrame(new Frame());
            TestServer.idleFor(100);
        }
        // Even after 3.1 s more the state stays VALIDATION_GOOD while the window is hidden.
        TestServer.idleFor(3100);
        assertEquals(ViewState.VALIDATION_GOOD, StateManager.getInstance().getCurrentState());
        window.setVisibility(View.VISIBLE);
        // Once visible again, 6 s are enough for the prompt to close and the state to move past
        // VALIDATION_GOOD.
        TestServer.idleFor(6000);
        assertEquals(View.GONE, practice.findViewById(R.id.validation_prompt).getVisibility());
        assertNotEquals(ViewState.VALIDATION_GOOD, StateManager.getInstance().getCurrentState());
    }

    /** A level's candy starts below the screen and the animators carry it up and out. */
    @Test
    public void theCandyOfALevelFliesUp() {
        // A plain Activity only provides a window for the view.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CandyAnimationView candyView = new CandyAnimationView(activity);
        activity.setContentView(candyView);
        candyView.startAnimation(1, 5);
        TestServer.idleFor(300);
        // The first candy is read by reflection after 300 ms; its y is read again after 7 s more
        // and must be negative, i.e. above the view's top.
        Object candy = ((List<?>) ReflectionHelpers.getField(candyView, "candies")).get(0);
        TestServer.idleFor(7000);
        assertTrue((float) ReflectionHelpers.getField(candy, "y") < 0);
    }

    /** The countdown view leaves the screen in the wait before the countdown: no countdown is spoken. */
    @Test
    public void noCountdownIsSpokenOnceThePendingViewHasLeft() throws Exception {
        TestServer.logIn("13900090006");
        AiPractiseActivity practice = startFromDetail(101, null, AiPractiseActivity.class);
        // Feeds a person until the state reaches START_PRACTISE_PENDING, at most 100 frames 100 ms
        // apart.
        for (int i = 0; i < 100 && StateManager.getInstance().getCurrentState() != ViewState.START_PRACTISE_PENDING; i++) {
            queuePerson();
            practice.analyzeFrame(new Frame());
            TestServer.idleFor(100);
        }
        TestServer.idleFor(1500);
        StartPractisePendingView pending = practice.findViewById(R.id.pending_view);
        List<Integer> spoken = new ArrayList<>();
        // The callback collects every voice cue; it is set just before the view is removed from
        // its parent, so any countdown after removal would show up in the list.
        pending.setOnVoiceCallback(spoken::add);
        ((ViewGroup) pending.getParent()).removeView(pending);
        TestServer.idleFor(5000);
        assertTrue(spoken.toString(), spoken.isEmpty());
    }

    // ------------------------------------------------------------------ helpers

    /**
     * MainActivity (the replay uploader's subscriber), then the move's detail page as a quick start of
     * 3 seconds, the start button with the permissions granted, and the practice screen it starts.
     */
    private AiPractiseActivity startFromDetail(int moveId, String apixTaskId, Class<? extends AiPractiseActivity> expected) {
        // Sets the saved privacy flag to true and a detection interval of 1 before any activity is
        // built.
        SharedPreferencesUtil.saveBoolData(SharedPreferencesUtil.SP_KEY_SHOW_PRIVACY, true);
        SharedPreferencesUtil.saveIntData(SharedPreferencesUtil.SP_MODEL_DETECTED_INTERVAL, 1);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // MainActivity is built first so it is subscribed when the practice screen posts
        // SendVideoEvent.
        build(MainActivity.class, new Intent(app, MainActivity.class));
        Intent intent = new Intent(app, ActionDetailActivity.class)
                .putExtra("actionId", moveId)
                .putExtra("apixTaskId", apixTaskId)
                .putExtra(ActionDetailActivity.EXTRA_QUICK_START, true)
                .putExtra(ActionDetailActivity.EXTRA_CUSTOM_ACTION_DURATION, "00:03");
        ActionDetailActivity detail = build(ActionDetailActivity.class, intent);
        TestServer.await("the move", () -> TestServer.text(detail, R.id.tv_title).length() > 0);
        detail.findViewById(R.id.img_start).performClick();
        // The practice intent comes from the detail page's shadow; the caller's expected class
        // decides portrait or landscape.
        Intent start = shadowOf(detail).getNextStartedActivity();
        assertEquals(expected.getName(), start.getComponent().getClassName());
        return (AiPractiseActivity) build(expected, start);
    }

    private <T extends Activity> T build(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // Registered before setup() so that the activity is in controllers for teardown even if
        // setup throws.
        controllers.add(controller);
        return controller.setup().get();
    }

    /**
     * One camera frame with a person in it every 100 ms until the server holds the practice, then idle until the
     * screen has end's reply (its practice_id), which reaches the main looper some time after the server stores it.
     */
    private static void runUntilSubmitted(AiPractiseActivity practice, int userId) throws Exception {
        // At most 300 rounds of 100 ms, i.e. 30 s of looper time. No frames are fed once the
        // screen is finishing, only idling.
        for (int i = 0; i < 300 && TestServer.get().state().practicesOf(userId).isEmpty(); i++) {
            if (!practice.isFinishing()) {
                queuePerson();
                practice.analyzeFrame(new Frame());
            }
            TestServer.idleFor(100);
        }
        // The server can hold the practice before the reply reaches the main looper; practiceId is
        // non-null only once the screen has the reply.
        TestServer.await("end's reply", () -> ReflectionHelpers.getField(practice, "practiceId") != null);
        // The extra 300 ms lets the screen act on the reply, e.g. show the completion dialog or
        // start the Flutter page.
        TestServer.idleFor(300);
    }

    private static ServerState.Practice onlyPractice(int userId) throws Exception {
        List<ServerState.Practice> practices = TestServer.get().state().practicesOf(userId);
        // Exactly one practice must exist, so a second submission for the user would fail the test
        // here.
        assertEquals(1, practices.size());
        return practices.get(0);
    }

    /**
     * A person standing with the arms held out sideways (world coordinates in metres, y down): straight
     * elbows, knees and hips, shoulders at 90 degrees. The image landmarks are the same points in frame.
     */
    private static void queuePerson() {
        float[][] points = new float[33][];
        // Every slot starts as the same shared array (0, -0.7); the slots set below are replaced,
        // never written through, so the sharing is harmless.
        Arrays.fill(points, new float[]{0f, -0.7f});
        for (int side = 0; side < 2; side++) {
            float x = side == 0 ? 0.2f : -0.2f;
            // In MediaPipe's 33-point pose numbering, 11/12 are shoulders, 13/14 elbows, 15/16
            // wrists, 23/24 hips, 25/26 knees and 27/28 ankles. For side 0 (x 0.2) the arm runs
            // 0.2, 0.5, 0.8 at height -0.5: a straight horizontal arm.
            points[11 + side] = new float[]{x, -0.5f};
            points[13 + side] = new float[]{x * 2.5f, -0.5f};
            points[15 + side] = new float[]{x * 4f, -0.5f};
            points[23 + side] = new float[]{x, 0f};
            points[25 + side] = new float[]{x, 0.45f};
            points[27 + side] = new float[]{x, 0.9f};
        }
        Optional<Float> seen = Optional.of(0.9f);
        List<NormalizedLandmark> image = new ArrayList<>();
        List<Landmark> world = new ArrayList<>();
        for (float[] p : points) {
            // Image coordinates are the world points halved and centred, e.g. shoulder (0.2, -0.5)
            // becomes (0.6, 0.25) and the default point (0, -0.7) becomes (0.5, 0.15). Visibility
            // and presence are both 0.9.
            image.add(NormalizedLandmark.create(0.5f + p[0] / 2, 0.5f + p[1] / 2, 0f, seen, seen));
            world.add(Landmark.create(p[0], p[1], 0f, seen, seen));
        }
        // Queues one pose for the next detection, so each frame fed needs its own call.
        PoseLandmarker.queuePose(image, world);
    }

    /** A one-second real MP4 at the path the screen records to, as the recorder leaves it on a phone. */
    private static void writeReplay(String path) throws Exception {
        try (FileChannelWrapper channel = NIOUtils.writableChannel(new File(path))) {
            // time scale 5000, one frame per 1000: MediaMuxer-like units, which JCodecMp4Checker reads as milliseconds
            SequenceEncoder encoder = SequenceEncoder.createWithFps(channel, Rational.R(5000, 1000));
            // A fixed seed makes the random picture content, and so the file, the same on every
            // run.
            Random random = new Random(9);
            for (int i = 0; i < 5; i++) {
                Picture picture = Picture.create(64, 48, ColorSpace.RGB);
                for (byte[] plane : picture.getData()) random.nextBytes(plane);
                encoder.encodeNativeFrame(picture);
            }
            // finish() completes the MP4 before the channel is closed by the try block.
            encoder.finish();
        }
    }

    /** A front-camera frame as CameraX hands it over: YUV_420_888, semi-planar chroma, rotated 270 degrees. */
    private static final class Frame implements ImageProxy {
        /**
         * 64 by 48 pixels: a 3072-byte Y plane with row stride 64 and pixel stride 1.
         */
        private static final int W = 64;
        private static final int H = 48;
        /**
         * Each chroma plane is 64*48/2 - 1 = 1535 bytes with pixel stride 2, the interleaved
         * layout where the U and V views of one buffer lack a final byte.
         */
        private final PlaneProxy[] planes = {plane(W * H, W, 1), plane(W * H / 2 - 1, W, 2), plane(W * H / 2 - 1, W, 2)};
        private Rect crop = new Rect(0, 0, W, H);

        private static PlaneProxy plane(int size, int rowStride, int pixelStride) {
            byte[] bytes = new byte[size];
            // Every byte of every plane holds the same value, 128.
            Arrays.fill(bytes, (byte) 128);
            return new PlaneProxy() {
                @Override
                public int getRowStride() {
                    return rowStride;
                }

                @Override
                public int getPixelStride() {
                    return pixelStride;
                }

                @Override
                public ByteBuffer getBuffer() {
                    // A fresh wrap on each call starts at position 0, so a reader that consumes
                    // one buffer does not move the next caller's.
                    return ByteBuffer.wrap(bytes);
                }
            };
        }

        @Override
        public void close() {
        }

        @Override
        public Rect getCropRect() {
            return crop;
        }

        @Override
        public void setCropRect(Rect rect) {
            // The crop is kept so that getCropRect returns whatever a consumer set.
            crop = rect;
        }

        @Override
        public int getFormat() {
            return ImageFormat.YUV_420_888;
        }

        @Override
        public int getHeight() {
            return H;
        }

        @Override
        public int getWidth() {
            return W;
        }

        @Override
        public PlaneProxy[] getPlanes() {
            return planes;
        }

        @Override
        public ImageInfo getImageInfo() {
            return new ImageInfo() {
                @Override
                public TagBundle getTagBundle() {
                    return TagBundle.emptyBundle();
                }

                @Override
                public long getTimestamp() {
                    return 0;
                }

                @Override
                public int getRotationDegrees() {
                    // 270 degrees, matching the front camera this frame imitates.
                    return 270;
                }

                @Override
                public Matrix getSensorToBufferTransformMatrix() {
                    return new Matrix();
                }

                @Override
                public void populateExifData(ExifData.Builder builder) {
                }
            };
        }

        @Override
        public Image getImage() {
            // No android.media.Image backs this frame; consumers must read the planes instead.
            return null;
        }
    }
}
