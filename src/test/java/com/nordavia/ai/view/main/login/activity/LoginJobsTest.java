/*
 * Drives the login flows end to end under Robolectric against the shared TestServer: one-tap
 * carrier login, SMS-code login for returning and new users, wrong and resent codes, a deleted
 * account, and the token gates that open the login screen. Each test builds real activities, fills
 * their views, clicks, then waits on the looper for the server's reply before checking both the
 * app's SharedPreferences and the server's ServerState. The helpers chain together: requestCode
 * fills and submits the login page, awaitStart waits for the next activity, and codePage combines
 * them to hand a test the code screen built from the Intent the login page started. Each test uses
 * its own phone number, so the server-side user it checks belongs to that test alone.
 */
package com.nordavia.ai.view.main.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.nordavia.ai.R;
import com.nordavia.ai.TestServer;
import com.nordavia.ai.lib_commin_ui.Wheelview.BirthdayPickerView;
import com.nordavia.ai.lib_commin_ui.Wheelview.WheelView;
import com.nordavia.ai.lib_common_utils.SharedPreferencesUtil;
import com.nordavia.ai.view.main.MainActivity;
import com.nordavia.server.ServerState;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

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

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * Calls TestServer.get() once before the first test; its result is discarded, and only the
     * call matters here.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestServer.get();
    }

    /**
     * JUnit applies this rule around every test method, and the bodies assume they begin with no
     * session: token() is expected to be empty until a login happens.
     */
    @Rule
    public final TestRule fresh = TestServer.freshStart();

    /**
     * Wraps the checked IOException from TestServer.get() in an AssertionError, so tests and the
     * lambdas passed to await can read server state without declaring throws; a failure here fails
     * the test.
     */
    private static ServerState state() {
        try {
            return TestServer.get().state();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Reads the session token the app stored; an empty string means no session, which several
     * tests assert after a refused or unfinished login.
     */
    private static String token() {
        return SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, "");
    }

    /** A user who logged in by SMS once and has since logged out. */
    private static void loggedOutReturningUser(String phone) throws Exception {
        // Logging in first creates the server-side user, so later steps meet an existing account;
        // blanking the stored token afterwards makes the app behave as logged out while
        // state().user(phone) still returns that user.
        TestServer.logIn(phone);
        SharedPreferencesUtil.saveStringData(SharedPreferencesUtil.SP_KEY_TOKEN, "");
    }

    /** Runs the looper until the screen has started an activity (after the server's reply). */
    private static void awaitStart(Activity activity) {
        // peekNextStartedActivity leaves the Intent queued, so a later TestServer.nextStarted or
        // openNext can still take it.
        TestServer.await("a screen started", () -> shadowOf(activity).peekNextStartedActivity() != null);
    }

    /** On the login page: types the phone, ticks the agreement and taps "获取验证码". */
    private static void requestCode(LoginActivity login, String phone) {
        ((EditText) login.findViewById(R.id.et_phone).findViewById(R.id.edit_text)).setText(phone);
        ((CheckBox) login.findViewById(R.id.cb_agree)).setChecked(true);
        // The agreement box is ticked before this click; the deleted-account test goes through
        // this same path.
        login.findViewById(R.id.btn_get_sms_code).performClick();
    }

    /** From the login page to the code page, with a code sent to phone. */
    private static ActivityController<LoginSmsInputActivity> codePage(String phone) {
        // setup() takes the login activity through create, start and resume, so its views exist
        // and take clicks.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        requestCode(login.get(), phone);
        awaitStart(login.get());
        // Takes the queued Intent for the code page, so the code page is built with whatever the
        // login page put in it rather than from a bare Intent.
        Intent sms = TestServer.nextStarted(LoginSmsInputActivity.class);
        // The login screen is torn down before the code page is set up, so only one activity is
        // driven at a time.
        login.pause().stop().destroy();
        return Robolectric.buildActivity(LoginSmsInputActivity.class, sms).setup();
    }

    private static void typeCode(LoginSmsInputActivity page, String code) {
        // Each of the four boxes gets one character of code, in order; code must have at least
        // four characters or substring throws. For "1234", et_code1 gets "1" and et_code4 gets
        // "4".
        int[] boxes = {R.id.et_code1, R.id.et_code2, R.id.et_code3, R.id.et_code4};
        for (int i = 0; i < boxes.length; i++) {
            ((EditText) page.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
    }

    @Test
    public void oneTapLoginWithCarrierNumberLogsInAfterAgreement() throws Exception {
        // A number no other test uses, so state().user(phone) refers only to this test's user.
        String phone = "13900120001";
        loggedOutReturningUser(phone);
        // The carrier.phone property supplies the number the one-tap view shows; the finally block
        // clears it so later tests in this JVM see no carrier number.
        System.setProperty("carrier.phone", phone);
        try {
            // what MainActivity.preJiGuangLogin reports once JVerification is set up (static per JVM)
            LoginActivity.setJiGuangInit(true);
            LoginActivity.setFinishedPreLogin(true);
            ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
            LoginActivity login = controller.get();
            assertEquals(View.VISIBLE, login.findViewById(R.id.one_key_login_view).getVisibility());
            // The masked number keeps the first three and last four digits: 13900120001 is shown
            // as 139****0001.
            assertEquals("139****0001", ((TextView) login.findViewById(R.id.tv_phone)).getText().toString());

            // the agreement is not ticked yet: the privacy dialog comes first
            login.findViewById(R.id.login_jiguang).performClick();
            // Idling half a second gives any login request time to finish, so the empty token that
            // follows shows none was made before consent.
            TestServer.idleFor(500);
            assertEquals("", token());
            Dialog privacy = ShadowDialog.getLatestDialog();
            assertTrue(privacy.isShowing());
            // Confirming the dialog continues the one-tap login the first click began; no second
            // click on login_jiguang is needed before awaiting the next screen.
            privacy.findViewById(R.id.btn_sure).performClick();
            awaitStart(login);

            int uid = state().user(phone).id;
            // The token the app saved must be one the server issued for this user: tokens maps
            // each token to a user id.
            assertEquals(Integer.valueOf(uid), state().tokens.get(token()));
            assertEquals(uid, SharedPreferencesUtil.getIntData(SharedPreferencesUtil.SP_KEY_USER_ID, 0));
            assertEquals(phone, SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_USER_NAME, ""));
            TestServer.nextStarted(MainActivity.class);
            assertTrue(login.isFinishing());
            // Each test tears its controllers down at the end so the activities run their pause,
            // stop and destroy callbacks.
            controller.pause().stop().destroy();
        } finally {
            System.clearProperty("carrier.phone");
        }
    }

    @Test
    public void oneTapWithoutCarrierNumberShowsPhoneLogin() {
        LoginActivity.setJiGuangInit(true);
        LoginActivity.setFinishedPreLogin(true);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        ((CheckBox) login.findViewById(R.id.id_login_check_btn)).setChecked(true);
        // With the agreement box ticked just before, no privacy dialog comes first and the click
        // goes straight to the one-tap attempt.
        login.findViewById(R.id.login_jiguang).performClick();
        // No carrier.phone property is set in this test, and the page answers with this toast and
        // falls back to phone login.
        TestServer.await("the failure toast", () -> "一键登录失败，请使用手机号登录".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(View.GONE, login.findViewById(R.id.one_key_login_view).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.lay_phone_login).getVisibility());
        assertEquals("", token());
        controller.pause().stop().destroy();
    }

    @Test
    public void smsLoginOfReturningUserOpensMainAndReloadsHomeHeader() throws Exception {
        String phone = "13900120002";
        loggedOutReturningUser(phone);
        // MainActivity is opened first so the test can check that the home header already on
        // screen refreshes after logging in elsewhere.
        ActivityController<MainActivity> main = TestServer.openMain();
        TextView danceYears = main.get().findViewById(R.id.tv_dance_years);
        assertEquals("未登录", danceYears.getText().toString());

        // the home header's dance age is a token gate
        danceYears.performClick();
        // openNext takes the Intent the tap on danceYears started and builds LoginActivity from
        // it.
        ActivityController<LoginActivity> login = TestServer.openNext(LoginActivity.class);
        requestCode(login.get(), phone);
        awaitStart(login.get());
        ActivityController<LoginSmsInputActivity> sms = TestServer.openNext(LoginSmsInputActivity.class);
        assertEquals("验证码已发送至 " + phone, ((TextView) sms.get().findViewById(R.id.tv_send_phone)).getText().toString());

        // lastSmsCode gives the code the server last generated for this number, which is the one
        // it will accept.
        typeCode(sms.get(), state().lastSmsCode(phone));
        awaitStart(sms.get());
        // the home tab reloads on LoginSuccessedEvent
        TestServer.await("the home header", () -> "零基础".contentEquals(danceYears.getText()));

        int uid = state().user(phone).id;
        assertEquals(Integer.valueOf(uid), state().tokens.get(token()));
        assertEquals(uid, SharedPreferencesUtil.getIntData(SharedPreferencesUtil.SP_KEY_USER_ID, 0));
        // A returning user gets an avatar URL stored alongside the id and token.
        assertFalse(SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_USER_AVATAR, "").isEmpty());
        TestServer.nextStarted(MainActivity.class);
        // Both login screens finish after success, so back navigation lands on MainActivity.
        assertTrue(sms.get().isFinishing());
        assertTrue(login.get().isFinishing());
        sms.pause().stop().destroy();
        login.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    @Test
    public void wrongCodeShowsServerMessageAndSavesNothing() throws Exception {
        String phone = "13900120003";
        ActivityController<LoginSmsInputActivity> sms = codePage(phone);
        // Chooses a code that surely differs from the real one: if the server sent 0000, 1111 is
        // typed, otherwise 0000.
        String code = state().lastSmsCode(phone);
        typeCode(sms.get(), code.equals("0000") ? "1111" : "0000");

        TestServer.await("the server's message", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", token());
        // The refused code leaves this new number without a server user.
        assertNull(state().user(phone));
        assertFalse(sms.get().isFinishing());
        // backspace with the cursor before a box's digit deletes nothing
        EditText last = sms.get().findViewById(R.id.et_code4);
        // With the cursor at position 0 there is no character before it, so KEYCODE_DEL has
        // nothing to remove and the box keeps its one digit.
        last.setSelection(0);
        last.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals(1, last.length());
        sms.pause().stop().destroy();
    }

    @Test
    public void resendAfterCountdownSendsOneNewCode() throws Exception {
        String phone = "13900120004";
        ActivityController<LoginSmsInputActivity> sms = codePage(phone);
        TextView countDown = sms.get().findViewById(R.id.tv_count_down);
        // Counts the codes already sent to this number; codePage has requested one.
        int sent = sentTo(phone);

        // during the countdown a tap sends nothing
        countDown.performClick();
        TestServer.idleFor(300);
        assertEquals(sent, sentTo(phone));

        // Advancing the main looper's clock past 60 seconds runs the countdown to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(countDown.isEnabled());
        assertEquals("重新获取", countDown.getText().toString());
        countDown.performClick();
        // The wait needs both one more recorded code and the label reset to 60s, which shows a new
        // countdown has started.
        TestServer.await("one new code", () -> sentTo(phone) == sent + 1 && "60s".contentEquals(countDown.getText()));
        assertFalse(countDown.isEnabled());
        // the new code logs in
        typeCode(sms.get(), state().lastSmsCode(phone));
        // Polls until a token is stored, since this test does not wait for a started activity.
        TestServer.await("logged in", () -> !token().isEmpty());
        assertEquals(Integer.valueOf(state().user(phone).id), state().tokens.get(token()));
        sms.pause().stop().destroy();
    }

    /**
     * Counts the SMS codes the server recorded for phone, iterating st.sms while holding the
     * ServerState monitor, the same lock the tests take around other reads of server lists.
     */
    private static int sentTo(String phone) {
        ServerState st = state();
        synchronized (st) {
            int n = 0;
            for (ServerState.SmsCode s : st.sms) {
                if (s.mobile.equals(phone)) {
                    n++;
                }
            }
            return n;
        }
    }

    @Test
    public void newUserSetsUpProfileInThreeStepsAndStudentIsSaved() throws Exception {
        String phone = "13900120006";
        ActivityController<LoginSmsInputActivity> sms = codePage(phone);
        typeCode(sms.get(), state().lastSmsCode(phone));
        awaitStart(sms.get());
        // A number with no server user leads to ProfileActivity instead of MainActivity, and the
        // app flags the new user in preferences.
        Intent profileIntent = TestServer.nextStarted(ProfileActivity.class);
        assertTrue(SharedPreferencesUtil.getBoolData(SharedPreferencesUtil.SP_KEY_IS_NEW_USER, false));
        sms.pause().stop().destroy();
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class, profileIntent).setup();
        ProfileActivity profile = controller.get();
        TextView title = profile.findViewById(R.id.tv_opt_name);

        // step 1: avatar from the gallery, nickname, gender
        shadowOf(profile.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        // The storage permission is granted before the avatar tap so the tap can reach the photo
        // popup.
        profile.findViewById(R.id.iv_edit_avatar).performClick();
        shadowOf(profile.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_choose_photo).performClick();
        File picture = new File(profile.getCacheDir(), "avatar.png");
        // Four bytes are written, and the server later holds exactly these, as the length check at
        // the end of the test shows.
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        // Delivers the file URI as the result of whatever activity the photo choice started for
        // result.
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Reads the private avatar field by reflection; it ends in _avatar.png once the upload
        // reply has been applied.
        TestServer.await("the avatar uploaded", () -> String.valueOf((Object) ReflectionHelpers.getField(profile, "avatar")).endsWith("_avatar.png"));
        ((EditText) profile.findViewById(R.id.et_nickname)).setText("小舞");
        // Choosing a gender completes step one and moves the title on to the dance-age step.
        profile.findViewById(R.id.lay_male).performClick();
        assertEquals("宝贝的舞龄", title.getText().toString());
        // back steps back
        profile.findViewById(R.id.lay_back).performClick();
        assertEquals("宝贝的头像和昵称", title.getText().toString());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.lay_step_one).getVisibility());
        // Gender is tapped again to return to step two after stepping back.
        profile.findViewById(R.id.lay_male).performClick();
        // step 2: dance age; step 3: birthday (the year wheel settles on 2018)
        profile.findViewById(R.id.tv_dance_age2).performClick();
        assertEquals("宝贝的生日", title.getText().toString());
        BirthdayPickerView picker = profile.findViewById(R.id.birthday_picker);
        WheelView year = picker.findViewById(R.id.year);
        year.setCurrentItem(18);
        // Setting the wheel's item alone does not tell the picker; calling onScrollingFinished
        // makes it take the new year as after a user's scroll.
        picker.onScrollingFinished(year);
        profile.findViewById(R.id.btn_next_step).performClick();
        TestServer.await("the student saved", profile::isFinishing);

        ServerState.User user = state().user(phone);
        assertEquals("小舞", user.nickname);
        // Gender 1 is what the tap on lay_male saved, and danceAgeType 2 below is what
        // tv_dance_age2 saved.
        assertEquals(1, user.gender);
        assertEquals(2, user.danceAgeType);
        assertTrue(user.birthday, user.birthday.startsWith("2018-"));
        assertEquals(1, user.avatarFlag);
        assertTrue(user.avatar, user.avatar.endsWith("_avatar.png"));
        // Cuts the avatar URL at uploads/ so the stored file is looked up by its path from there
        // on.
        assertEquals(4, state().file(user.avatar.substring(user.avatar.indexOf("uploads/"))).bytes.length);
        assertTrue(profile.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void deletedAccountGetsNoticeAndLoginCloses() throws Exception {
        String phone = "13900120005";
        loggedOutReturningUser(phone);
        // The server user is marked deleted before the code request, so the request meets the
        // deleted account.
        state().user(phone).deleted = true;
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        requestCode(login, phone);

        // Waits for a dialog that has a title view, so an earlier dialog without one cannot
        // satisfy the wait.
        TestServer.await("the notice", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_title) != null);
        // Nothing is started: the notice replaces the move to the code page.
        assertNull(shadowOf(login).getNextStartedActivity());
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("该账号已注销", ((TextView) notice.findViewById(R.id.tv_dialog_title)).getText().toString());
        notice.findViewById(R.id.log_out_sure).performClick();
        TestServer.idleFor(300);
        // Confirming the notice finishes the login screen.
        assertTrue(login.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void tokenGatesOpenLogin() {
        ActivityController<MainActivity> controller = TestServer.openMain();
        MainActivity main = controller.get();
        // home: start AI practice
        TestServer.await("the home tab's courses", () -> main.findViewById(R.id.iv_start_ai) != null);
        main.findViewById(R.id.iv_start_ai).performClick();
        TestServer.nextStarted(LoginActivity.class);
        // mine: the avatar
        TestServer.click(main.getWindow().getDecorView(), "我的");
        main.findViewById(R.id.iv_mine_avatar).performClick();
        TestServer.idleFor(100);
        // Unlike the home button, the Mine avatar also shows a toast before opening the login
        // screen.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        TestServer.nextStarted(LoginActivity.class);
        controller.pause().stop().destroy();
    }
}
