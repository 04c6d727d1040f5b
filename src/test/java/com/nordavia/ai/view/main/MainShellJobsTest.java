/*
 * Covers the shell of MainActivity and the settings screens: the detection config fetched from the
 * server into preferences, four bottom tabs that switch only on click, the two-press back exit,
 * and the network monitor letting go of the closed activity. It also covers AppSettingsActivity's
 * offline prompt, the five taps that unlock AppDebugSettingsActivity, whose switches save
 * preferences, and the debug entry that loads the bundled H5 upload demo in AiGameActivity. The
 * helper find locates widgets by class, walking the view tree instead of using ids.
 */
package com.nordavia.ai.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.nordavia.ai.R;
import com.nordavia.ai.TestServer;
import com.nordavia.ai.lib_ai.utils.NetworkStateMonitor;
import com.nordavia.ai.lib_common_utils.SharedPreferencesUtil;
import com.nordavia.ai.view.main.home.AiGameActivity;
import com.nordavia.ai.view.main.mine.activity.AppDebugSettingsActivity;
import com.nordavia.ai.view.main.mine.activity.AppSettingsActivity;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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
import org.robolectric.util.ReflectionHelpers;

/** Jobs of the main shell: tabs, back-to-exit, detection config, no-network prompt, hidden debug settings (the homework badge: HomeworkJobsTest). */
@RunWith(RobolectricTestRunner.class)
public class MainShellJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        // The returned server is not used; the call is made once before any test of the class.
        TestServer.get();
    }

    @Rule
    public final TestRule fresh = TestServer.freshStart();

    /**
     * Depth-first search that returns views of the given class in child order. A matching view is
     * returned on its own and its children are not searched, so nested matches are left out. A
     * non-group view that does not match gives an empty list.
     */
    private static <T extends View> List<T> find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return Collections.singletonList(type.cast(root));
        }
        List<T> found = new ArrayList<>();
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    @Test
    public void tabsSwitchByClickOnlyAndBackTwiceExits() {
        ActivityController<MainActivity> controller = TestServer.openMain();
        MainActivity main = controller.get();
        // the detection config comes from the server
        TestServer.await("detection config", () -> "full".equals(SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_DEFAULT_MODEL, "")));
        // The detection interval from the same config is saved as 1.
        assertEquals(1, SharedPreferencesUtil.getIntData(SharedPreferencesUtil.SP_MODEL_DETECTED_INTERVAL, 0));

        List<MainMenuItem> tabs = find(main.getWindow().getDecorView(), MainMenuItem.class);
        assertEquals(4, tabs.size());
        ((View) tabs.get(3).getParent()).performClick();
        TestServer.idleFor(100);
        assertEquals(3, main.getCurrentChannel());
        assertTrue(tabs.get(3).isSelected());
        assertFalse(tabs.get(0).isSelected());
        View pager = main.findViewById(R.id.view_pager);
        long now = SystemClock.uptimeMillis();
        // A touch-down on the pager returns false, so the pager does not take touches and swiping
        // cannot change tabs.
        assertFalse("no swipe", pager.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 200, 0)));

        // The first back press shows the exit tip and keeps the activity open. The second press
        // finishes it.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TestServer.idleFor(100);
        assertEquals(main.getString(R.string.txt_exit_app_tips), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
        controller.pause().stop().destroy();
        // the closed screen is no longer held by the network monitor
        List<?> listeners = ReflectionHelpers.getField(NetworkStateMonitor.getInstance(main), "listeners");
        assertFalse(listeners.contains(main));
    }

    @Test
    public void screenOpenedOfflineOffersTheNetworkSettings() {
        ConnectivityManager cm = (ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Reports no active network while the settings screen opens. The finally block restores
        // the saved network info for the tests that follow.
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            Robolectric.buildActivity(AppSettingsActivity.class).setup();
            Dialog prompt = ShadowDialog.getLatestDialog();
            assertTrue(prompt.isShowing());
            assertTrue(TestServer.visibleTexts(prompt.getWindow().getDecorView()).containsAll(java.util.Arrays.asList(
                    getApplication().getString(R.string.txt_network_error), getApplication().getString(R.string.txt_talk_later),
                    getApplication().getString(R.string.txt_settings))));
            // The prompt's settings button opens the system wireless settings.
            prompt.findViewById(R.id.log_out_sure).performClick();
            assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(getApplication()).getNextStartedActivity().getAction());
        } finally {
            shadowOf(cm).setActiveNetworkInfo(online);
        }
    }

    @Test
    public void fiveTapsInSettingsOpenDebugSettingsWhoseSwitchesSave() {
        AppSettingsActivity settings = Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
        View debugRow = settings.findViewById(R.id.lay_app_debug);
        // Four taps on the content layout leave the debug row hidden, and the fifth tap shows it.
        for (int i = 0; i < 4; i++) {
            settings.findViewById(R.id.main_content_layout).performClick();
        }
        assertEquals(View.GONE, debugRow.getVisibility());
        settings.findViewById(R.id.main_content_layout).performClick();
        assertEquals(View.VISIBLE, debugRow.getVisibility());

        debugRow.performClick();
        AppDebugSettingsActivity debug = Robolectric.buildActivity(AppDebugSettingsActivity.class,
                TestServer.nextStarted(AppDebugSettingsActivity.class)).setup().get();
        // Each switch click saves true under its preference key. Turning on debug mode also asks
        // for the external-storage write permission.
        debug.findViewById(R.id.switch_start_model_calibration).performClick();
        assertTrue(SharedPreferencesUtil.getBoolData(SharedPreferencesUtil.SP_KEY_START_MODEL_CALIBRATION, false));
        debug.findViewById(R.id.switch_debug_mode).performClick();
        assertTrue(SharedPreferencesUtil.getBoolData(SharedPreferencesUtil.SP_KEY_APP_DEBUG_MODE, false));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(debug).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void debugH5UploadDemoOpensInTheAiGamePage() throws Exception {
        AppDebugSettingsActivity debug = Robolectric.buildActivity(AppDebugSettingsActivity.class).setup().get();
        debug.findViewById(R.id.lay_h5_video_upload_demo).performClick();
        AiGameActivity game = Robolectric.buildActivity(AiGameActivity.class, TestServer.nextStarted(AiGameActivity.class)).setup().get();
        WebView web = game.findViewById(R.id.web_view);
        assertEquals("file:///android_asset/h5_video_upload_demo.html", shadowOf(web).getLastLoadedUrl());
        // the page is the app's own asset, and calls the upload bridge
        try (InputStream page = game.getAssets().open("h5_video_upload_demo.html")) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("window.android.chooseVideoAndUpload("));
        }
    }
}
