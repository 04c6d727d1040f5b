/*
 * Drives the startup of LoadingActivity against the test server: the privacy dialog, the version
 * check that can open UpdataAppActivity (optional, or forced with an APK download that
 * MainActivity installs), and the retry dialog after a failed check. It also covers deep links in
 * the app's scheme that bind a channel or open a web page through MainActivity, and clicks on push
 * notifications. Several tests rewrite the shared seed's versions array, so keepSeed saves a copy
 * before each test and restoreSeed puts it back afterwards. Every access to state holds its lock.
 * Most tests first call agreed so that startup skips the privacy dialog, which the first test
 * drives. awaitStart then waits for the first activity the app starts.
 */
package com.nordavia.ai.view.loading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nordavia.ai.R;
import com.nordavia.ai.TestServer;
import com.nordavia.ai.lib_common_utils.SharedPreferencesUtil;
import com.nordavia.ai.lib_share.PushHelper;
import com.nordavia.ai.lib_update.app.UpdataAppActivity;
import com.nordavia.ai.lib_webview.activity.WebViewActivity;
import com.nordavia.ai.view.main.MainActivity;
import com.nordavia.ai.view.main.home.AiGameActivity;
import com.nordavia.ai.view.main.push.VendorPushClickActivity;
import com.nordavia.server.ServerState;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs of the start: privacy links, update check, retry dialog, deep links, push. */
@RunWith(RobolectricTestRunner.class)
public class StartupJobsTest {

    /**
     * Server state shared by all tests of the class, fetched once before the first test.
     */
    private static ServerState state;
    /**
     * Copy of the seed's versions array saved before each test. restoreSeed and the retry test put
     * it back.
     */
    private JsonArray versions;

    @BeforeClass
    public static void server() throws Exception {
        state = TestServer.get().state();
    }

    @Rule
    public final TestRule fresh = TestServer.freshStart();

    @Before
    public void keepSeed() {
        synchronized (state) {
            // A deep copy, so that later changes to the seed cannot alter the saved array.
            versions = state.seed.getAsJsonArray("versions").deepCopy();
        }
    }

    @After
    public void restoreSeed() {
        synchronized (state) {
            // JsonObject.add replaces any versions entry already present, and it also restores the
            // entry after the retry test removed the key.
            state.seed.add("versions", versions);
        }
    }

    private static void agreed() {
        // Saves the flag that marks the privacy terms as accepted, so startup does not show the
        // privacy dialog.
        SharedPreferencesUtil.saveBoolData(SharedPreferencesUtil.SP_KEY_SHOW_PRIVACY, true);
    }

    /**
     * Replaces the seed's versions with a single entry for version code 24, named v2.8.0, with the
     * given download URL. An isForce of 0 gives an update the user can postpone. With 1, the
     * forced test expects the later button to be hidden and the back key to be ignored.
     */
    private static void serveVersion(int isForce, String downloadUrl) {
        JsonObject v = new JsonObject();
        v.addProperty("internal_version_code", 24);
        v.addProperty("version_name", "v2.8.0");
        v.addProperty("download_url", downloadUrl);
        v.addProperty("content", "新增舞蹈课程");
        v.addProperty("is_force", isForce);
        JsonArray list = new JsonArray();
        list.add(v);
        synchronized (state) {
            state.seed.add("versions", list);
        }
    }

    /**
     * Sets a static field by reflection, even a private one, to reset a process-wide value between
     * tests. Field.set ignores its null target only because the field is static.
     */
    private static void resetStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the looper until the app has started an activity (after the server's replies and the splash's 3 s). */
    private static void awaitStart() {
        // peekNextStartedActivity leaves the intent in the queue, so the next
        // TestServer.nextStarted call can still take it.
        TestServer.await("an activity started", () -> shadowOf(getApplication()).peekNextStartedActivity() != null);
    }

    @Test
    public void privacyLinksOpenTheAgreementAndDisagreeClosesTheApp() {
        // Without agreed(), startup shows the privacy dialog as its latest dialog.
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        android.app.Dialog privacy = ShadowDialog.getLatestDialog();
        TextView content = privacy.findViewById(R.id.tv_dialog_content);
        // Collects the clickable spans in the dialog's text. Two links are expected, and the first
        // opens the terms page in WebViewActivity.
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        assertEquals(2, links.length);

        links[0].onClick(content);
        Intent page = TestServer.nextStarted(WebViewActivity.class);
        assertTrue(page.getStringExtra("url").startsWith("https://www.app-site.example/terms.html"));

        // Refusing finishes the splash, closes the dialog and leaves the agreement flag false.
        privacy.findViewById(R.id.btn_cancel).performClick();
        assertTrue(loading.isFinishing());
        assertFalse(privacy.isShowing());
        assertFalse(SharedPreferencesUtil.getBoolData(SharedPreferencesUtil.SP_KEY_SHOW_PRIVACY, false));
    }

    @Test
    public void newerVersionShowsUpdateScreenAndLaterGoesOn() {
        agreed();
        // An optional update with an empty download URL; only the "later" path is tested here.
        serveVersion(0, "");
        ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class).setup();
        awaitStart();
        Intent update = TestServer.nextStarted(UpdataAppActivity.class);
        // Pausing the splash stands in for the update screen covering it. Its later resume is what
        // could trigger a second update screen.
        loading.pause();
        ActivityController<UpdataAppActivity> screen = Robolectric.buildActivity(UpdataAppActivity.class, update).setup();
        assertTrue(TestServer.visibleTexts(screen.get().getWindow().getDecorView())
                .containsAll(Arrays.asList("发现新版本 v2.8.0", "新增舞蹈课程", "立即更新", "以后再说")));

        screen.get().findViewById(R.id.btn_later).performClick();
        assertTrue(screen.get().isFinishing());
        // the splash comes back before the update screen is destroyed: no second update screen
        loading.resume();
        screen.pause().stop().destroy();
        // 3200 ms covers the splash's 3 s wait with a margin. After that MainActivity is started
        // and the splash finishes.
        TestServer.idleFor(3200);
        TestServer.nextStarted(MainActivity.class);
        assertTrue(loading.get().isFinishing());
    }

    @Test
    public void noVersionEntryForThisMarketGoesOnToTheHomeScreen() {
        agreed();
        synchronized (state) {
            // An empty array means there is no version entry, so startup goes on as if no update
            // exists.
            state.seed.add("versions", new JsonArray());
        }
        Robolectric.buildActivity(LoadingActivity.class).setup();
        awaitStart();
        TestServer.nextStarted(MainActivity.class);
    }

    @Test
    public void forcedUpdateDownloadsApkThatMainActivityInstalls() throws Exception {
        // LocalBroadcastManager keeps the first Application of the run; Robolectric gives each test a new one
        resetStatic(LocalBroadcastManager.class, "mInstance", null);
        agreed();
        byte[] apk = "APK-v2.8.0".getBytes(StandardCharsets.UTF_8);
        ServerState.StoredFile file = new ServerState.StoredFile();
        file.key = "app/13900110002.apk";
        file.contentType = "application/vnd.android.package-archive";
        file.bytes = apk;
        synchronized (state) {
            // Puts a 10-byte APK into the server's file store. The server serves it under base +
            // /cdn/ + key, which is the download URL given to the version entry.
            state.files.put(file.key, file);
        }
        serveVersion(1, TestServer.get().url() + "/cdn/" + file.key);
        ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class).setup();
        awaitStart();
        ActivityController<UpdataAppActivity> screen =
                Robolectric.buildActivity(UpdataAppActivity.class, TestServer.nextStarted(UpdataAppActivity.class)).setup();
        // A forced update hides the later button, and the back key leaves the screen open.
        assertEquals(View.GONE, screen.get().findViewById(R.id.btn_later).getVisibility());
        screen.get().onBackPressed();
        assertFalse(screen.get().isFinishing());

        // closed without a choice: the splash shows it again when it resumes
        screen.pause().stop().destroy();
        // Pausing and resuming the splash starts the update screen again, because no choice was
        // made.
        loading.pause().resume();
        screen = Robolectric.buildActivity(UpdataAppActivity.class, TestServer.nextStarted(UpdataAppActivity.class)).setup();

        screen.get().findViewById(R.id.btn_update).performClick();
        // Choosing update finishes the screen and starts the download.
        assertTrue(screen.get().isFinishing());
        // the download ends before the start's 3 s are up; the installer still opens once MainActivity is there
        File saved = new File(getApplication().getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "app_update.apk");
        // The wait ends when the saved file reaches the APK's 10 bytes ("APK-v2.8.0").
        TestServer.await("the download", () -> saved.length() == apk.length);
        TestServer.idleFor(3200);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, TestServer.nextStarted(MainActivity.class)).setup();
        Intent[] install = new Intent[1];
        TestServer.await("the installer", () -> {
            // Drains every started activity, because the installer need not be first in the queue.
            // The wait ends once any ACTION_VIEW intent has been seen; the last one seen is kept.
            for (Intent started; (started = shadowOf(getApplication()).getNextStartedActivity()) != null; ) {
                if (Intent.ACTION_VIEW.equals(started.getAction())) {
                    install[0] = started;
                }
            }
            return install[0] != null;
        });
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The installer intent has the APK type, and the saved file holds exactly the served
        // bytes.
        assertEquals(new String(apk, StandardCharsets.UTF_8), new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        main.pause().stop().destroy();
    }

    @Test
    public void failedVersionCheckRetriesOnlyWhenOnline() {
        agreed();
        ConnectivityManager cm = (ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network info so that it can be restored later, then reports no active
        // network.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        synchronized (state) {
            // Without a versions entry the version check fails, which brings up the retry dialog.
            state.seed.remove("versions");
        }
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        TestServer.await("the retry dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(loading.getString(R.string.txt_net_error), shadowOf(error).getMessage().toString());

        // Retrying while offline keeps the dialog open and shows the network-error toast instead.
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.idleFor(100);
        assertTrue(error.isShowing());
        assertEquals(loading.getString(R.string.txt_net_error), ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setActiveNetworkInfo(online);
        synchronized (state) {
            // Back online with the seed restored, a retry closes the dialog and startup goes on to
            // MainActivity.
            state.seed.add("versions", versions);
        }
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.idleFor(100);
        assertFalse(error.isShowing());
        awaitStart();
        TestServer.nextStarted(MainActivity.class);
    }

    @Test
    public void channelLinkBindsTheDeviceWithItsPushToken() throws Exception {
        int userId = TestServer.logIn("13900110003");
        agreed();
        // A fixed ANDROID_ID lets the test check the device name the server receives.
        Settings.Secure.putString(getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class).setup();
        // push registration saves the device token
        TestServer.await("the device token", () -> !SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_DEVICE_TOKEN, "").isEmpty());
        String token = SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_DEVICE_TOKEN, "");

        // The channel query parameter of the deep link is saved locally under
        // key_home_bind_channel and sent to the server to bind the device.
        loading.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("wujieaix://app?channel=shop7")));
        assertEquals("shop7", SharedPreferencesUtil.getStringData("key_home_bind_channel", ""));
        // Binding happens in the background; the wait ends when the logged-in user's devices
        // contain an entry keyed by the channel.
        TestServer.await("the device bound", () -> {
            synchronized (state) {
                return state.userById(userId).devices.containsKey("shop7");
            }
        });
        // the route finds the user by the token header; device-name and device-token are common headers
        JsonObject bound = state.userById(userId).devices.get("shop7");
        // The bound entry carries the push token saved during registration and the ANDROID_ID set
        // above.
        assertEquals(token, bound.get("device_token").getAsString());
        assertEquals("a1b2c3d4", bound.get("device_name").getAsString());
        loading.pause().stop().destroy();
    }

    @Test
    public void webLinkOpensThePageThroughMainAlsoWhenItRuns() throws Exception {
        agreed();
        String first = "https://h5.example/game.html?id=3";
        // The page URL is URL-encoded as a query parameter so that its own ? and = survive.
        // getQueryParameter decodes it back, and the started page must get exactly the original
        // URL.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("wujieaix://app?type=web&url=" + URLEncoder.encode(first, "UTF-8")));
        Robolectric.buildActivity(LoadingActivity.class, link).setup();
        awaitStart();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, TestServer.nextStarted(MainActivity.class)).setup();
        assertEquals(first, TestServer.nextStarted(AiGameActivity.class).getStringExtra("url"));

        String second = "https://h5.example/game.html?id=4";
        link = new Intent(Intent.ACTION_VIEW, Uri.parse("wujieaix://app?type=web&url=" + URLEncoder.encode(second, "UTF-8")));
        Robolectric.buildActivity(LoadingActivity.class, link).setup();
        awaitStart();
        // While MainActivity runs, the second link is delivered to it with newIntent instead of
        // creating a new instance, and it still opens the second page.
        main.newIntent(TestServer.nextStarted(MainActivity.class));
        assertEquals(second, TestServer.nextStarted(AiGameActivity.class).getStringExtra("url"));
        main.pause().stop().destroy();
    }

    @Test
    public void pushClickOpensItsUrlInForegroundOrThroughTheLink() throws Exception {
        // PushHelper counts started activities once per process; Robolectric gives each test a new Application
        resetStatic(PushHelper.class, "lifecycleCallbacksRegistered", false);
        resetStatic(PushHelper.class, "startedActivityCount", 0);
        agreed();
        ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class).setup();
        // Lets startup settle, then clears the started activities so that the push click's
        // activity comes first.
        TestServer.idleFor(500);
        shadowOf(getApplication()).clearNextStartedActivities();
        // The message's custom field is itself a JSON string, with an activity action and the page
        // URL.
        UMessage msg = new UMessage(new JSONObject("{\"msg_id\":\"m1\",\"body\":{\"after_open\":\"go_custom\","
                + "\"custom\":\"{\\\"action\\\":\\\"activity\\\",\\\"url\\\":\\\"https://h5.example/news.html\\\"}\"}}"));

        PushAgent.getInstance(getApplication()).deliver(msg, true);
        TestServer.idleFor(100);
        // With the splash in the foreground, the click opens AiGameActivity with the URL directly.
        assertEquals("https://h5.example/news.html", TestServer.nextStarted(AiGameActivity.class).getStringExtra("url"));

        loading.pause().stop();
        PushAgent.getInstance(getApplication()).deliver(msg, true);
        TestServer.idleFor(100);
        // Once the splash is stopped, the click starts an ACTION_VIEW link instead. It carries the
        // URL as a query parameter and resolves to LoadingActivity, which handles such links as
        // the web-link test shows.
        Intent view = shadowOf(getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://h5.example/news.html", view.getData().getQueryParameter("url"));
        assertEquals(LoadingActivity.class.getName(),
                getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        loading.destroy();
    }

    @Test
    public void vendorNotificationOpensItsUrlAndFinishes() {
        // The notification's message JSON comes in the body extra, with the page URL inside its
        // custom string.
        Intent click = new Intent(getApplication(), VendorPushClickActivity.class).putExtra("body",
                "{\"msg_id\":\"v1\",\"body\":{\"custom\":\"{\\\"action\\\":\\\"activity\\\",\\\"url\\\":\\\"https://h5.example/vip.html\\\"}\"}}");
        // create() alone is enough: the activity starts the link to LoadingActivity with the URL
        // and then finishes itself.
        VendorPushClickActivity activity = Robolectric.buildActivity(VendorPushClickActivity.class, click).create().get();
        Intent view = shadowOf(getApplication()).getNextStartedActivity();
        assertEquals("wujieaix", view.getData().getScheme());
        assertEquals("https://h5.example/vip.html", view.getData().getQueryParameter("url"));
        assertEquals(LoadingActivity.class.getName(),
                getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        assertTrue(activity.isFinishing());
    }
}
