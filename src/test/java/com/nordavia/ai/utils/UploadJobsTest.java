/*
 * Exercises four upload paths against the local test server: a single image upload reported
 * through AiModel's upload view, the AI-game page's JavaScript bridge that picks a video and hands
 * its URL back to the page, and two queue uploaders that post EventBus events for each finished
 * file. Each test logs in a user, writes its inputs into the app's cache directory through file,
 * and drives the code under test. It then waits with TestServer.await for a callback, an event or
 * an idle uploader before checking the bytes the server stored and the URLs it returned. The two
 * queue tests share the Events subscriber and the slot helper, and they unregister the subscriber
 * in finally so that no later test gets their events.
 */
package com.nordavia.ai.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.nordavia.ai.R;
import com.nordavia.ai.TestServer;
import com.nordavia.ai.lib_base.model.CompleteVideoEvent;
import com.nordavia.ai.lib_base.model.NormalCompleteVideoEvent;
import com.nordavia.ai.lib_network.bean.ActionUpload;
import com.nordavia.ai.lib_network.interfacee.AiDataContract;
import com.nordavia.ai.lib_network.model.AiModel;
import com.nordavia.ai.view.main.home.AiGameActivity;
import com.nordavia.server.ServerState;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Uploads: the image upload, the H5 video-upload plugin in the AI-game page, the legacy queue uploader and the competition queue uploader. */
@RunWith(RobolectricTestRunner.class)
public class UploadJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        // The returned server is discarded, so this call is made only for its side effect, once
        // before the first test of the class.
        TestServer.get();
    }

    /**
     * JUnit wraps every test in the rule from TestServer.freshStart(). Because it is an instance
     * field, each test instance gets its own rule object.
     */
    @Rule
    public final TestRule fresh = TestServer.freshStart();

    /**
     * Writes the content as UTF-8 to a file in the test application's cache directory and returns
     * that file. Files.write truncates by default, so an existing file with the same name is
     * replaced. The queue tests use names of the form id_suffix.mp4 to tie a file to a slot.
     */
    private static File file(String name, String content) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    @Test
    public void imageUploadStoresTheFileAndReportsItsUrl() throws Exception {
        TestServer.logIn("13900180001");
        List<ActionUpload> done = new ArrayList<>();
        // AiModel takes ten constructor arguments, and only the fourth, the action-upload view, is
        // given. Its success callback collects the result, and its failure callback fails the test
        // by throwing with the server's message.
        AiModel model = new AiModel(null, null, null, new AiDataContract.ActionUploadView() {
            @Override
            public void onActionUploadViewSuccess(ActionUpload upload) {
                done.add(upload);
            }

            @Override
            public void onActionUploadViewFailed(String msg) {
                throw new AssertionError(msg);
            }
        }, null, null, null, null, null, null);
        model.actionUpload(file("avatar.jpg", "jpeg bytes").getPath());
        // The upload finishes asynchronously, so await polls until the success callback has added
        // a result.
        TestServer.await("the upload", () -> !done.isEmpty());

        ActionUpload upload = done.get(0);
        assertEquals(TestServer.get().url() + upload.getUrl(), upload.getFullurl());
        // Removing the leading /cdn/ turns the relative URL into the storage key. For example,
        // /cdn/a/b.jpg becomes a/b.jpg, which is then looked up in server state.
        ServerState.StoredFile stored = TestServer.get().state().file(upload.getUrl().substring("/cdn/".length()));
        assertEquals("jpeg bytes", new String(stored.bytes, StandardCharsets.UTF_8));
    }

    /** The page's window.android bridge, as the page's script calls it. */
    private static void pageCalls(WebView web, String params) throws Exception {
        // Fetches the object the page knows as window.android and calls chooseVideoAndUpload on it
        // by reflection, passing the JSON parameter string. setAccessible lets the call go through
        // even if the bridge's class is not public. Idling the main looper afterwards runs
        // whatever the call posted to the UI thread.
        Object bridge = shadowOf(web).getJavascriptInterface("android");
        Method choose = bridge.getClass().getMethod("chooseVideoAndUpload", String.class);
        choose.setAccessible(true);
        choose.invoke(bridge, params);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gamePageVideoIsPickedUploadedAndItsUrlHandedToThePage() throws Exception {
        TestServer.logIn("13900180002");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AiGameActivity.class)
                .putExtra("url", TestServer.get().url() + "/static/ai-game.html");
        // setup() runs create, start and resume, so the WebView is laid out and its bridge is
        // registered before the page calls it.
        ActivityController<AiGameActivity> controller = Robolectric.buildActivity(AiGameActivity.class, open).setup();
        AiGameActivity game = controller.get();
        WebView web = game.findViewById(R.id.web_view);

        // The first request must start a document picker for any video type, waiting for a result.
        pageCalls(web, "{\"callback\":\"onVideoUploaded\"}");
        ShadowActivity.IntentForResult picker = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        assertEquals("video/*", picker.intent.getType());
        // a second request while the first is running is refused
        pageCalls(web, "{\"callback\":\"onVideoUploaded\"}");
        // A refused request shows a toast and starts no second picker, so the queue of
        // started-for-result activities is empty.
        assertEquals("视频正在处理中，请稍候", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivityForResult());

        Uri picked = Uri.parse("content://media/external/video/media/18");
        byte[] video = "a small phone video".getBytes(StandardCharsets.UTF_8);
        // Registers the video bytes under a content URI so the app can read them through the
        // content resolver. The picker's OK result then carries that URI as its data.
        shadowOf(game.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(video));
        shadowOf(game).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The upload and the page callback run off the test thread; the wait ends once any script
        // has been evaluated in the WebView.
        TestServer.await("the page called back", () -> shadowOf(web).getLastEvaluatedJavascript() != null);

        String js = shadowOf(web).getLastEvaluatedJavascript();
        String prefix = "javascript:window.danceai.onVideoUploaded(";
        assertTrue(js, js.startsWith(prefix));
        // The callback named in the request is called on window.danceai with one JSON argument.
        // Removing the prefix and the final parenthesis leaves that argument; for example,
        // javascript:window.danceai.onVideoUploaded({...}) leaves {...}.
        JSONObject result = new JSONObject(js.substring(prefix.length(), js.length() - 1));
        String key = result.getString("key");
        // the seed's upload path for the video_replay scene; no codec here, so the picked file goes as it is
        assertTrue(key, key.startsWith("replay/"));
        assertEquals(TestServer.get().url() + "/cdn/" + key, result.getString("url"));
        // uploadSize is the byte count of the uploaded file: 19 bytes for "a small phone video",
        // which equals the length of the picked bytes.
        assertEquals(video.length, result.getLong("uploadSize"));
        assertArrayEquals(video, TestServer.get().state().file(key).bytes);

        // backing out of the picker ends the next request quietly, and the page may ask again
        pageCalls(web, "{\"callback\":\"onVideoUploaded\"}");
        picker = shadowOf(game).getNextStartedActivityForResult();
        shadowOf(game).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        // A short idle lets the cancel be handled. The last evaluated script is still the earlier
        // callback, so no new call reached the page.
        TestServer.idleFor(100);
        assertEquals(js, shadowOf(web).getLastEvaluatedJavascript());
        pageCalls(web, "{\"callback\":\"onVideoUploaded\"}");
        // A new picker starts, so the cancel released the busy state that refused the second
        // request above.
        assertNotNull(shadowOf(game).getNextStartedActivityForResult());
        controller.pause().stop().destroy();
    }

    public static class Events {
        final List<NormalCompleteVideoEvent> done = new ArrayList<>();
        final List<CompleteVideoEvent> competition = new ArrayList<>();

        @Subscribe
        public void on(NormalCompleteVideoEvent event) {
            done.add(event);
        }

        @Subscribe
        public void on(CompleteVideoEvent event) {
            competition.add(event);
        }
    }

    /**
     * Adds a unique slot for the user to server state and returns it. The id is 18000 plus the
     * number of slots already present, so in a state holding two slots the new slot gets 18002.
     * The size is read and the slot is added under the state's lock, the same lock the tests hold
     * for every state access.
     */
    private static ServerState.UniqueSlot slot(ServerState st, int uid) {
        ServerState.UniqueSlot slot = new ServerState.UniqueSlot();
        synchronized (st) {
            slot.id = 18000 + st.uniqueSlots.size();
            slot.userId = uid;
            st.uniqueSlots.add(slot);
        }
        return slot;
    }

    @Test
    public void competitionUploaderUploadsEachRecordingInTurnAndReportsItsUrl() throws Exception {
        int uid = TestServer.logIn("13900180004");
        ServerState st = TestServer.get().state();
        // The file names start with the slot ids, and the assertions below expect each event to
        // carry that id.
        ServerState.UniqueSlot first = slot(st, uid), second = slot(st, uid);
        File finale = file(first.id + "_final.mp4", "final bytes");
        File encore = file(second.id + "_encore.mp4", "encore bytes");
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            CompetitionVideoUploadUtil uploader = CompetitionVideoUploadUtil.getInstance();
            uploader.init(RuntimeEnvironment.getApplication());
            // Starts a batch of two files for topic 9; the files are expected to upload one after
            // the other, in list order.
            uploader.startUploadVideos(Arrays.asList(finale, encore), 9);
            // a second start while the batch uploads is refused
            File refused = file(slot(st, uid).id + "_refused.mp4", "refused bytes");
            uploader.startUploadVideos(Arrays.asList(refused), 5);
            // The uploader reports idle only after both files have been handled.
            TestServer.await("the batch done", () -> !uploader.isUploading());

            // Exactly two events arrive, so the refused file produced none.
            assertEquals(2, events.competition.size());
            ServerState.UniqueSlot[] slots = {first, second};
            String[] bytes = {"final bytes", "encore bytes"};
            for (int i = 0; i < 2; i++) {
                CompleteVideoEvent event = events.competition.get(i);
                // Events arrive in list order, so the i-th event belongs to the i-th slot and
                // carries its id as text, together with the batch's topic id.
                assertEquals(String.valueOf(slots[i].id), event.getUniqueId());
                assertEquals(9, event.getTopicId());
                // The reported path is the server base plus /cdn/ plus the key, so removing that
                // prefix gives the key under which the bytes were stored.
                String key = event.getFilePath().substring((TestServer.get().url() + "/cdn/").length());
                assertEquals(bytes[i], new String(st.file(key).bytes, StandardCharsets.UTF_8));
                // The server writes videoUrl to the slot, so it is read under the same state lock.
                synchronized (st) {
                    assertEquals(event.getFilePath(), slots[i].videoUrl);
                }
            }
            // Uploaded files are deleted after their batch. The refused file was never taken up
            // and is still on disk.
            assertFalse(finale.exists());
            assertFalse(encore.exists());
            assertTrue(refused.exists());
        } finally {
            // Unregistering in finally keeps this subscriber from collecting events in later
            // tests, even when an assertion fails.
            EventBus.getDefault().unregister(events);
        }
    }

    @Test
    public void queueUploaderSkipsBadNamesAndTheReportedUrlReachesThePracticeSlot() throws Exception {
        int uid = TestServer.logIn("13900180003");
        ServerState st = TestServer.get().state();
        ServerState.UniqueSlot slot = slot(st, uid);
        // The bad file's name has no slot id before an underscore, unlike the good file.
        File bad = file("clip.mp4", "no id");
        File good = file(slot.id + "_clip.mp4", "replay bytes");
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            VideoUploadUtil uploader = VideoUploadUtil.getInstance();
            uploader.init(RuntimeEnvironment.getApplication());
            uploader.startUploadVideos(Arrays.asList(bad, good), 7);
            // a second start while the batch uploads is refused
            uploader.startUploadVideos(Arrays.asList(file(slot(st, uid).id + "_refused.mp4", "refused bytes")), 3);
            // Only the first event is awaited; the batch then waits for the URL to be reported.
            TestServer.await("the upload", () -> !events.done.isEmpty());

            // The badly named file is deleted without an event, and the first event belongs to the
            // good file, for topic 7.
            assertFalse(bad.exists());
            NormalCompleteVideoEvent event = events.done.get(0);
            assertEquals(String.valueOf(slot.id), event.getUniqueId());
            assertEquals(7, event.getTopicId());
            String key = event.getFilePath().substring((TestServer.get().url() + "/cdn/").length());
            assertEquals("replay bytes", new String(st.file(key).bytes, StandardCharsets.UTF_8));
            // the batch moves on only once the URL is reported
            assertTrue(uploader.isUploading());

            // Reporting the file, the slot and the URL lets the batch finish. After that the file
            // is deleted and the server's slot holds the reported URL.
            uploader.updateVideoInfo(good, slot.id, event.getFilePath());
            TestServer.await("the batch done", () -> !uploader.isUploading());
            assertFalse(good.exists());
            synchronized (st) {
                assertEquals(event.getFilePath(), slot.videoUrl);
            }
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }
}
