/*
 * Covers the Mine tab's follow-on screens under Robolectric against TestServer: editing personal
 * data, the settings menu, logging out, deleting the account, the about page with its update
 * check, the agreement pages, and help and feedback. Most tests log in a number of their own, open
 * a screen, walk it through clicks, popups and dialogs, and check the result both in the UI and in
 * ServerState. The image helpers work together: deviceWithGallery registers an activity that
 * answers image picks, writeImage makes a real PNG file, and pickImage returns its URI to the
 * chooser the screen started. Where a test alters the server's seed data it does so under the
 * ServerState lock and puts it back in a finally block.
 */
package com.nordavia.ai.view.main.mine.activity;

import static com.nordavia.ai.TestServer.click;
import static com.nordavia.ai.TestServer.text;
import static com.nordavia.ai.view.main.mine.fragment.MineJobsTest.mine;
import static com.nordavia.ai.view.main.mine.fragment.MineJobsTest.root;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nordavia.ai.R;
import com.nordavia.ai.TestServer;
import com.nordavia.ai.lib_common_utils.SharedPreferencesUtil;
import com.nordavia.ai.lib_update.app.UpdataAppActivity;
import com.nordavia.ai.lib_webview.activity.WebViewActivity;
import com.nordavia.ai.view.main.MainActivity;
import com.nordavia.ai.view.main.login.activity.LoginActivity;
import com.nordavia.server.ServerState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Personal data, settings and help and feedback. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * Calls TestServer.get() once before the first test; only the call matters, the result is
     * discarded.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestServer.get();
    }

    @Rule
    public final TestRule fresh = TestServer.freshStart();

    /** A phone with a gallery app; from Android 13 on, no storage permission is granted. */
    static void deviceWithGallery() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName gallery = new ComponentName("com.example.gallery", "com.example.gallery.PickActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_GET_CONTENT);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_OPENABLE);
        filter.addDataType("image/*");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(gallery);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(gallery, filter);
    }

    /** Writes a small PNG of one colour to file, as a gallery app holds it. */
    static File writeImage(File file, int color) throws Exception {
        // An 8x8 bitmap filled with one colour is compressed at quality 100 into file;
        // try-with-resources closes the stream even if compress throws.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Picks an image file in the gallery the chooser activity started opened. */
    static void pickImage(Activity activity, File image) {
        // The screen must have started an ACTION_CHOOSER for result; the result then goes back to
        // that same Intent with the image's file URI as data.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
    }

    static View popup() {
        // Returns the content of the most recently shown popup and fails the test if that popup is
        // no longer showing.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        return window.getContentView();
    }

    @Test
    public void personalDataEditsAreSavedOnTheServerAndShownOnTheMineTab() throws Exception {
        int uid = TestServer.logIn("13900170011");
        // The server's User object is held directly, so later waits see its fields change as the
        // server applies each edit.
        ServerState.User user = TestServer.get().state().userById(uid);
        deviceWithGallery();
        ActivityController<MainActivity> main = TestServer.openMain("我的");
        mine(main.get()).findViewById(R.id.iv_mine_avatar).performClick();
        ActivityController<PersonalDataActivity> controller = TestServer.openNext(PersonalDataActivity.class);
        PersonalDataActivity screen = controller.get();
        // The nickname 用户0011 ends in the last four digits of this test's number 13900170011.
        TestServer.await("the profile", () -> "用户0011".equals(text(screen, R.id.tv_nickname)));
        assertEquals("13900170011", text(screen, R.id.tv_bind_phone));

        // avatar from the gallery
        screen.findViewById(R.id.lay_avatar).performClick();
        popup().findViewById(R.id.btn_choose_photo).performClick();
        pickImage(screen, writeImage(new File(screen.getCacheDir(), "gallery.png"), 0xFF3366CC));
        // avatarFlag turns 1 once the server has stored the uploaded avatar.
        TestServer.await("avatar saved", () -> user.avatarFlag == 1);
        assertTrue(user.avatar, user.avatar.startsWith(TestServer.get().url() + "/cdn/uploads/"));
        // Dropping the url()/cdn/ prefix from the avatar URL gives the path under which the server
        // stored the upload, one beginning with uploads/.
        assertNotNull(TestServer.get().state().file(user.avatar.substring((TestServer.get().url() + "/cdn/").length())));
        assertEquals(1, user.avatarFlag);

        // nickname
        screen.findViewById(R.id.lay_nickname).performClick();
        View nickname = popup();
        ((EditText) nickname.findViewById(R.id.edit_text)).setText("");
        // An empty nickname is refused with a toast, and the same popup field is then reused for a
        // valid name.
        nickname.findViewById(R.id.btn_edit).performClick();
        assertEquals("请输入昵称", TestServer.toast());
        ((EditText) nickname.findViewById(R.id.edit_text)).setText("小舞");
        nickname.findViewById(R.id.btn_edit).performClick();
        TestServer.await("nickname shown", () -> "小舞".equals(text(screen, R.id.tv_nickname)));
        assertEquals("小舞", user.nickname);

        // gender
        screen.findViewById(R.id.lay_gender).performClick();
        View gender = popup();
        // Clicks the option labelled 女孩; the server stores it as gender 2 and the page shows 女.
        click(gender, "女孩");
        gender.findViewById(R.id.btn_sure).performClick();
        TestServer.await("gender shown", () -> "女".equals(text(screen, R.id.tv_gender)));
        assertEquals(2, user.gender);

        // birthday: the year wheel dragged down three years
        screen.findViewById(R.id.lay_select_birthday).performClick();
        View birthday = popup();
        // Idling lets the popup lay out, so the wheel's measured height is known before the drag.
        shadowOf(Looper.getMainLooper()).idle();
        View year = birthday.findViewById(R.id.year);
        // One row is taken as a fifth of the wheel's measured height, so the drag below can be
        // measured in rows.
        int itemHeight = year.getMeasuredHeight() / 5;
        long t = SystemClock.uptimeMillis();
        // The gesture is a DOWN, MOVEs at 1.5 and 3 rows and an UP at 3 rows, 500 ms apart, all at
        // the same x.
        year.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        year.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 10, 10 + itemHeight * 1.5f, 0));
        year.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, 10 + itemHeight * 3, 0));
        year.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, 10, 10 + itemHeight * 3, 0));
        // Gives the wheel time to settle on a year before the choice is confirmed.
        TestServer.idleFor(500);
        birthday.findViewById(R.id.tv_sure).performClick();
        // The expected year is worked out from today's date, three years back, matching the
        // three-row drag.
        int birthYear = LocalDate.now().getYear() - 3;
        TestServer.await("birthday shown", () -> text(screen, R.id.tv_birthday).startsWith(birthYear + "-"));
        // The birthday the server stored and the one shown must match exactly.
        assertEquals(user.birthday, text(screen, R.id.tv_birthday));

        // dance age
        screen.findViewById(R.id.lay_select_dance_year).performClick();
        View danceAge = popup();
        shadowOf(Looper.getMainLooper()).idle();
        // The option 3年 is stored as danceAgeType 3 and shown as 学舞3~5年.
        click(danceAge, "3年");
        TestServer.await("dance age shown", () -> "学舞3~5年".equals(text(screen, R.id.tv_dance_year)));
        assertEquals(3, user.danceAgeType);
        // Gender is checked again to show that saving the dance age kept the earlier edit.
        assertEquals(2, user.gender);

        // the Mine tab shows the new profile
        View profile = mine(main.get()).findViewById(R.id.cl_mine_bg);
        // The Mine tab shows age and dance age together; 3岁 follows from the birthday set three
        // years back.
        TestServer.await("the Mine tab updated", () -> TestServer.visibleTexts(profile).containsAll(List.of("小舞", "3岁 | 学舞3~5年")));
        controller.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    /**
     * Clicks the item labelled 设置 on the Mine tab and builds the settings activity from the Intent
     * that click started.
     */
    static ActivityController<AppSettingsActivity> openSettings(ActivityController<MainActivity> main) {
        click(mine(main.get()), "设置");
        return TestServer.openNext(AppSettingsActivity.class);
    }

    /**
     * Takes the next started Intent off the queue, failing with "nothing started" if there is
     * none.
     */
    static Intent started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        return intent;
    }

    @Test
    public void settingsMenuOpensEachPage() throws Exception {
        TestServer.logIn("13900170012");
        ActivityController<MainActivity> main = TestServer.openMain("我的");
        ActivityController<AppSettingsActivity> controller = openSettings(main);
        AppSettingsActivity settings = controller.get();
        settings.findViewById(R.id.lay_about).performClick();
        TestServer.nextStarted(AppAboutActivity.class);
        settings.findViewById(R.id.lay_contact_phone).performClick();
        // The contact row opens the dialer with the number from a string resource.
        Intent dial = started(settings);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + settings.getString(R.string.txt_contact_phone), dial.getDataString());
        settings.findViewById(R.id.lay_personal_info_collected).performClick();
        Intent web = TestServer.nextStarted(WebViewActivity.class);
        // The personal-information row opens the in-app web view on a page whose URL contains
        // phonelist.html.
        assertTrue(web.getStringExtra("url").contains("phonelist.html"));
        settings.findViewById(R.id.lay_user_agreement).performClick();
        TestServer.nextStarted(AppUserAgreementActivity.class);
        settings.findViewById(R.id.lay_personal_data).performClick();
        TestServer.nextStarted(PersonalDataActivity.class);
        controller.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    @Test
    public void logOutClearsTheSessionAndTheMineTabGoesLoggedOut() throws Exception {
        TestServer.logIn("13900170013");
        ActivityController<MainActivity> main = TestServer.openMain("我的");
        ActivityController<AppSettingsActivity> settings = openSettings(main);
        settings.get().findViewById(R.id.btn_exit_app).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(TestServer.visibleTexts(confirm.getWindow().getDecorView()).contains("请确认是否退出登录？"));
        // The assertion that follows runs without waiting, so settings finishes at once when the
        // logout is confirmed.
        confirm.findViewById(R.id.btn_sure).performClick();
        assertTrue(settings.get().isFinishing());
        assertEquals("", SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, ""));
        // A stored id would differ from the -1 default, so reading -1 shows no user id is left.
        assertEquals(-1, SharedPreferencesUtil.getIntData(SharedPreferencesUtil.SP_KEY_USER_ID, -1));
        settings.pause().stop().destroy();
        // main is paused and resumed as a user returning to it would; the Mine tab is then awaited
        // in its logged-out state.
        main.pause().resume();
        View mine = mine(main.get());
        TestServer.await("logged out", () -> mine.findViewById(R.id.tv_not_login).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, mine.findViewById(R.id.tv_user_name).getVisibility());
        // The practice counter drops back to 0 along with the name.
        assertEquals("0", ((TextView) mine.findViewById(R.id.tv_practice_total_times)).getText().toString());
        // the profile is behind the login gate again
        mine.findViewById(R.id.iv_mine_avatar).performClick();
        TestServer.nextStarted(LoginActivity.class);
        main.pause().stop().destroy();
    }

    @Test
    public void deleteAccountDeletesItOnTheServerPromptsAndClearsTheSession() throws Exception {
        int uid = TestServer.logIn("13900170014");
        ActivityController<MainActivity> main = TestServer.openMain("我的");
        ActivityController<AppSettingsActivity> settings = openSettings(main);
        settings.get().findViewById(R.id.lay_delete_account).performClick();
        // Confirms the delete dialog; the wait below then covers the server round trip.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        TestServer.await("account deleted", () -> settings.get().isFinishing());
        // The server marks the user deleted rather than removing it, so userById still finds it
        // here.
        assertTrue(TestServer.get().state().userById(uid).deleted);
        assertEquals("", SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, ""));
        settings.pause().stop().destroy();
        // the Mine tab tells the user
        String deleted = main.get().getString(R.string.txt_account_deleted);
        TestServer.await("the prompt", () -> ShadowDialog.getLatestDialog().isShowing()
                && TestServer.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(deleted));
        main.pause().stop().destroy();
    }

    @Test
    public void aboutShowsTheVersionChecksForUpdatesAndOpensStoreAndIcpSite() throws Exception {
        TestServer.logIn("13900170015");
        ActivityController<MainActivity> main = TestServer.openMain("我的");
        ActivityController<AppSettingsActivity> settings = openSettings(main);
        settings.get().findViewById(R.id.lay_about).performClick();
        ActivityController<AppAboutActivity> controller = TestServer.openNext(AppAboutActivity.class);
        AppAboutActivity about = controller.get();
        assertEquals("v2.7.2", text(about, R.id.tv_app_version));

        // the server's newest version is this one
        about.findViewById(R.id.btn_check_app_update).performClick();
        // With the seed unchanged the newest version is this build, so the no-update toast shows
        // and nothing is started.
        TestServer.await("no update", () -> about.getString(R.string.txt_no_update).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(about).peekNextStartedActivity());
        // a newer one opens the update screen
        JsonObject version = TestServer.get().state().seed.getAsJsonArray("versions").get(0).getAsJsonObject();
        // The shared seed is written under the ServerState lock, as the reads of server lists in
        // these tests are.
        synchronized (TestServer.get().state()) {
            version.addProperty("internal_version_code", 24);
        }
        try {
            about.findViewById(R.id.btn_check_app_update).performClick();
            TestServer.await("the update screen", () -> shadowOf(about).peekNextStartedActivity() != null);
        } finally {
            synchronized (TestServer.get().state()) {
                version.addProperty("internal_version_code", 23);
            }
        }
        TestServer.nextStarted(UpdataAppActivity.class);

        about.findViewById(R.id.btn_go_rating).performClick();
        // Rating opens the market link for this app's package.
        assertEquals("market://details?id=com.nordavia.ai", started(about).getDataString());
        about.findViewById(R.id.tv_registration_number).performClick();
        // no browser is installed here, so the in-app web view shows it
        assertEquals("https://ythzxfw.miit.gov.cn/index", started(about).getStringExtra("url"));
        controller.pause().stop().destroy();
        settings.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    @Test
    public void agreementsOpenTheirPagesAndReviewModeHidesTheMemberOnes() throws Exception {
        TestServer.logIn("13900170016");
        ActivityController<MainActivity> main = TestServer.openMain("我的");
        ActivityController<AppSettingsActivity> settings = openSettings(main);
        settings.get().findViewById(R.id.lay_user_agreement).performClick();
        ActivityController<AppUserAgreementActivity> controller = TestServer.openNext(AppUserAgreementActivity.class);
        AppUserAgreementActivity agreements = controller.get();
        // Each row pairs a visible label with a fragment its page URL must contain; the loop
        // clicks each label and checks the WebViewActivity it started.
        String[][] rows = {{"用户服务协议", "terms.html"}, {"隐私政策", "privacy.html"}, {"会员服务协议", "member.html"}, {"自动续费协议", "renew.html"}};
        for (String[] row : rows) {
            click(root(agreements), row[0]);
            Intent web = TestServer.nextStarted(WebViewActivity.class);
            assertTrue(web.getStringExtra("url"), web.getStringExtra("url").contains(row[1]));
        }
        controller.pause().stop().destroy();

        // Store-review mode is switched on, then the screen is built again so it is created with
        // the flag set and hides the two member agreements.
        SharedPreferencesUtil.saveBoolData(SharedPreferencesUtil.SP_KEY_IS_APP_STORE_CHECKING, true);
        controller = Robolectric.buildActivity(AppUserAgreementActivity.class).setup();
        // Only visible texts are gathered, so hidden rows count as absent.
        List<String> texts = TestServer.visibleTexts(root(controller.get()));
        assertTrue(texts.containsAll(List.of("用户服务协议", "隐私政策")));
        assertFalse(texts.contains("会员服务协议"));
        assertFalse(texts.contains("自动续费协议"));
        controller.pause().stop().destroy();
        settings.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    /** Adds an image to the feedback form through its add slot and the gallery. */
    static void addImage(HelpAndFeedBackActivity screen, int color) throws Exception {
        // The last child of the grid is the add slot; the looper is idled first so the grid has
        // laid out its children.
        RecyclerView grid = screen.findViewById(R.id.ry_image_show);
        shadowOf(Looper.getMainLooper()).idle();
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.iv_question_add_icon).performClick();
        popup().findViewById(R.id.btn_choose_photo).performClick();
        // createTempFile gives each image its own name in the cache dir, so repeated adds never
        // overwrite one file.
        pickImage(screen, writeImage(File.createTempFile("shot", ".png", screen.getCacheDir()), color));
        // Idling lets the grid rebind, so the add slot is again the last child for the next call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void feedbackWithImagesIsUploadedAndStoredOnTheServer() throws Exception {
        int uid = TestServer.logIn("13900170017");
        deviceWithGallery();
        ActivityController<MainActivity> main = TestServer.openMain("我的");
        click(mine(main.get()), "帮助与反馈");
        ActivityController<HelpAndFeedBackActivity> controller = TestServer.openNext(HelpAndFeedBackActivity.class);
        HelpAndFeedBackActivity screen = controller.get();

        // type and description are required
        screen.findViewById(R.id.tv_question_commit).performClick();
        // Checks run in order, type first and then description, each missing field with its own
        // toast.
        assertEquals("请选择问题类型", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.rl_question_type).performClick();
        // Clicks 产品建议 in the type dialog's window; the server later stores it as type 1.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "产品建议");
        assertEquals("产品建议", text(screen, R.id.tv_question_title_type));
        screen.findViewById(R.id.tv_question_commit).performClick();
        assertEquals("请描述您所遇到的问题", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.edit_question_description)).setText("练习回放打不开");
        ((EditText) screen.findViewById(R.id.edit_question_phone)).setText("13900170017");

        // four images, then the add slot is gone
        int[] colors = {0xFFCC3333, 0xFF33CC33, 0xFF3333CC, 0xFFCCCC33};
        for (int color : colors) addImage(screen, color);
        // With no images the adapter holds just the add slot, as the next test shows with a count
        // of 1; with four images it holds 4, so the slot is gone.
        assertEquals("4/4", text(screen, R.id.tv_question_image_count));
        RecyclerView grid = screen.findViewById(R.id.ry_image_show);
        assertEquals(4, grid.getAdapter().getItemCount());

        screen.findViewById(R.id.tv_question_commit).performClick();
        TestServer.await("the success dialog", () -> TestServer.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("提交成功"));
        ServerState st = TestServer.get().state();
        ServerState.Feedback feedback = null;
        synchronized (st) {
            // Keeps the last feedback recorded for this user, whose number only this test uses.
            for (ServerState.Feedback f : st.feedback) if (f.userId == uid) feedback = f;
        }
        assertNotNull(feedback);
        assertEquals(1, feedback.type);
        assertEquals("练习回放打不开", feedback.content);
        assertEquals("13900170017", feedback.contact);
        assertEquals(4, feedback.screenshots.size());
        for (String url : feedback.screenshots) {
            // Each screenshot URL, minus the url()/cdn/ prefix, must name a file the server
            // stored.
            assertNotNull(url, st.file(url.substring((TestServer.get().url() + "/cdn/").length())));
        }
        Dialog success = ShadowDialog.getLatestDialog();
        // Confirming the success dialog closes the feedback screen.
        success.findViewById(R.id.btn_sure).performClick();
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    @Test
    public void feedbackWithUnreadableOrRefusedImagesIsStillSentOnce() throws Exception {
        int uid = TestServer.logIn("13900170018");
        deviceWithGallery();
        ActivityController<HelpAndFeedBackActivity> controller = Robolectric.buildActivity(HelpAndFeedBackActivity.class).setup();
        HelpAndFeedBackActivity screen = controller.get();
        screen.findViewById(R.id.rl_question_type).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "产品建议");
        ((EditText) screen.findViewById(R.id.edit_question_description)).setText("截图传不上去");

        // an image the gallery can't hand over is left out
        String count = text(screen, R.id.tv_question_image_count);
        RecyclerView grid = screen.findViewById(R.id.ry_image_show);
        shadowOf(Looper.getMainLooper()).idle();
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.iv_question_add_icon).performClick();
        popup().findViewById(R.id.btn_choose_photo).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        // A content URI the app cannot open here, so the pick yields no image.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.gallery/missing/1")));
        assertEquals(count, text(screen, R.id.tv_question_image_count));
        // One item means the grid still holds only the add slot.
        assertEquals(1, grid.getAdapter().getItemCount());

        // images whose upload is refused are left out too
        addImage(screen, 0xFFCC3333);
        addImage(screen, 0xFF33CC33);

        ServerState st = TestServer.get().state();
        JsonObject paths = st.seed.getAsJsonObject("upload_paths");
        JsonElement avatarPath;
        synchronized (st) {
            // user_avatar is taken out of the seed's upload_paths so the screenshot uploads are
            // refused; the removed value is kept to put back in finally.
            avatarPath = paths.remove("user_avatar");
        }
        try {
            screen.findViewById(R.id.tv_question_commit).performClick();
            TestServer.await("the success dialog", () -> TestServer.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("提交成功"));
            // Extra idle time lets any second submission reach the server before the feedback
            // count below.
            TestServer.idleFor(500);
        } finally {
            synchronized (st) {
                paths.add("user_avatar", avatarPath);
            }
        }
        List<ServerState.Feedback> sent = new ArrayList<>();
        synchronized (st) {
            for (ServerState.Feedback f : st.feedback) if (f.userId == uid) sent.add(f);
        }
        // Exactly one feedback arrives, with no screenshots: the refused images are left out and
        // the form is still sent once.
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).screenshots.isEmpty());
        controller.pause().stop().destroy();
    }

    @Test
    public void faqIconOpensTheProductManual() throws Exception {
        ActivityController<HelpAndFeedBackActivity> controller = Robolectric.buildActivity(HelpAndFeedBackActivity.class).setup();
        // The right-hand icon opens the manual in WebViewActivity with its title and a URL
        // containing feedback.html.
        controller.get().findViewById(R.id.iv_question_right).performClick();
        Intent web = TestServer.nextStarted(WebViewActivity.class);
        assertEquals("产品问题手册", web.getStringExtra("title"));
        assertTrue(web.getStringExtra("url").contains("feedback.html"));
        controller.pause().stop().destroy();
    }
}
