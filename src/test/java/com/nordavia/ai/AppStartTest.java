/*
 * Checks a fresh launch end to end under Robolectric against the shared test server.
 * LoadingActivity shows the privacy dialog, accepting it leads to MainActivity, and the home tab
 * then shows seeded content and four tab titles.
 */
package com.nordavia.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;

import com.nordavia.ai.lib_common_utils.SharedPreferencesUtil;
import com.nordavia.ai.lib_pullalive.app.AliveJobService;
import com.nordavia.ai.view.loading.LoadingActivity;
import com.nordavia.ai.view.main.MainActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void server() throws Exception {
        // Runs before Robolectric creates the application, so the app reads the test server's
        // api.url property.
        TestServer.get();
    }

    /**
     * Before the test it clears stored preferences and any open loading dialog. After it, the rule
     * waits until no request is open, so a late reply cannot reach another test.
     */
    @Rule
    public final TestRule freshInstall = TestServer.freshStart();

    @Test
    public void freshInstallShowsPrivacyThenOpensMainWithFourTabs() {
        // setup drives the activity through create, start and resume, which is what shows the
        // privacy dialog.
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertNotNull(privacy);
        assertTrue(privacy.isShowing());

        privacy.findViewById(R.id.btn_sure).performClick();
        // the version check, the init config, then the splash's 3 s
        TestServer.await("MainActivity started", () -> shadowOf(loading).peekNextStartedActivity() != null);

        // Accepting the terms stores the privacy flag, and startup saves a start score of 60.
        assertTrue(SharedPreferencesUtil.getBoolData(SharedPreferencesUtil.SP_KEY_SHOW_PRIVACY, false));
        assertEquals(60, SharedPreferencesUtil.getIntData(SharedPreferencesUtil.SP_KEY_START_SCORE, 0));
        // the keep-alive job is scheduled at start
        JobInfo aliveJob = loading.getSystemService(JobScheduler.class).getAllPendingJobs().get(0);
        assertEquals(AliveJobService.class.getName(), aliveJob.getService().getClassName());
        assertTrue(aliveJob.isPeriodic());
        Intent next = shadowOf(loading).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(loading.isFinishing());

        // MainActivity is built from the exact intent the loading screen started, so it receives
        // the same extras.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // the home tab's content comes from the server stand-in's seed
        TestServer.await("the home tab's content", () -> TestServer.visibleTexts(main.getWindow().getDecorView()).containsAll(Arrays.asList("热门练习", "小鸭摇摆")));
        List<String> texts = TestServer.visibleTexts(main.getWindow().getDecorView());
        // Four tab titles; the second is read from resources so that the check follows that
        // string.
        assertTrue(texts.containsAll(Arrays.asList("首页", main.getString(R.string.txt_share_screen), "作业", "我的")));
    }
}
