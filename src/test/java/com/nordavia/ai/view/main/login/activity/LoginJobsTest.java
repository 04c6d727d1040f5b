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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.get();
    }

    private static ServerState state() throws Exception {
        return TestServer.get().state();
    }

    private static String token() {
        return SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, "");
    }

    /** A user who logged in by SMS once and has since logged out. */
    private static void loggedOutReturningUser(String phone) throws Exception {
        TestServer.logIn(phone);
        SharedPreferencesUtil.saveStringData(SharedPreferencesUtil.SP_KEY_TOKEN, "");
    }

    private static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** On the login page: types the phone, ticks the agreement and taps "获取验证码". */
    private static void requestCode(LoginActivity login, String phone) {
        ((EditText) login.findViewById(R.id.et_phone).findViewById(R.id.edit_text)).setText(phone);
        ((CheckBox) login.findViewById(R.id.cb_agree)).setChecked(true);
        login.findViewById(R.id.btn_get_sms_code).performClick();
        TestServer.idleFor(1000);
    }

    /** From the login page to the code page, with a code sent to phone. */
    private static ActivityController<LoginSmsInputActivity> codePage(String phone) {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        requestCode(login.get(), phone);
        Intent sms = nextStarted(login.get());
        assertEquals(LoginSmsInputActivity.class.getName(), sms.getComponent().getClassName());
        login.pause().stop().destroy();
        return Robolectric.buildActivity(LoginSmsInputActivity.class, sms).setup();
    }

    private static void typeCode(LoginSmsInputActivity page, String code) {
        int[] boxes = {R.id.et_code1, R.id.et_code2, R.id.et_code3, R.id.et_code4};
        for (int i = 0; i < boxes.length; i++) {
            ((EditText) page.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
        TestServer.idleFor(1000);
    }

    @Test
    public void oneTapLoginWithCarrierNumberLogsInAfterAgreement() throws Exception {
        String phone = "13900120001";
        loggedOutReturningUser(phone);
        System.setProperty("carrier.phone", phone);
        try {
            // what MainActivity.preJiGuangLogin reports once JVerification is set up (static per JVM)
            LoginActivity.setJiGuangInit(true);
            LoginActivity.setFinishedPreLogin(true);
            ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
            LoginActivity login = controller.get();
            assertEquals(View.VISIBLE, login.findViewById(R.id.one_key_login_view).getVisibility());
            assertEquals("139****0001", ((TextView) login.findViewById(R.id.tv_phone)).getText().toString());

            // the agreement is not ticked yet: the privacy dialog comes first
            login.findViewById(R.id.login_jiguang).performClick();
            TestServer.idleFor(500);
            assertEquals("", token());
            Dialog privacy = ShadowDialog.getLatestDialog();
            assertTrue(privacy.isShowing());
            privacy.findViewById(R.id.btn_sure).performClick();
            TestServer.idleFor(1000);

            int uid = state().user(phone).id;
            assertEquals(Integer.valueOf(uid), state().tokens.get(token()));
            assertEquals(uid, SharedPreferencesUtil.getIntData(SharedPreferencesUtil.SP_KEY_USER_ID, 0));
            assertEquals(phone, SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_USER_NAME, ""));
            assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
            assertTrue(login.isFinishing());
            controller.pause().stop().destroy();
        } finally {
            System.clearProperty("carrier.phone");
        }
    }

    @Test
    public void oneTapWithoutCarrierNumberShowsPhoneLogin() {
        SharedPreferencesUtil.saveStringData(SharedPreferencesUtil.SP_KEY_TOKEN, "");
        LoginActivity.setJiGuangInit(true);
        LoginActivity.setFinishedPreLogin(true);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        ((CheckBox) login.findViewById(R.id.id_login_check_btn)).setChecked(true);
        login.findViewById(R.id.login_jiguang).performClick();
        TestServer.idleFor(300);

        assertEquals(View.GONE, login.findViewById(R.id.one_key_login_view).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.lay_phone_login).getVisibility());
        assertEquals("一键登录失败，请使用手机号登录", ShadowToast.getTextOfLatestToast());
        assertEquals("", token());
        controller.pause().stop().destroy();
    }

    @Test
    public void smsLoginOfReturningUserOpensMainAndReloadsHomeHeader() throws Exception {
        String phone = "13900120002";
        loggedOutReturningUser(phone);
        SharedPreferencesUtil.saveBoolData(SharedPreferencesUtil.SP_KEY_SHOW_PRIVACY, true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TestServer.idleFor(1500);
        TextView danceYears = main.get().findViewById(R.id.tv_dance_years);
        assertEquals("未登录", danceYears.getText().toString());

        // the home header's dance age is a token gate
        danceYears.performClick();
        Intent loginIntent = nextStarted(main.get());
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup();
        requestCode(login.get(), phone);
        ActivityController<LoginSmsInputActivity> sms = Robolectric.buildActivity(LoginSmsInputActivity.class,
                nextStarted(login.get())).setup();
        assertEquals("验证码已发送至 " + phone, ((TextView) sms.get().findViewById(R.id.tv_send_phone)).getText().toString());

        typeCode(sms.get(), state().lastSmsCode(phone));
        TestServer.idleFor(1500);

        int uid = state().user(phone).id;
        assertEquals(Integer.valueOf(uid), state().tokens.get(token()));
        assertEquals(uid, SharedPreferencesUtil.getIntData(SharedPreferencesUtil.SP_KEY_USER_ID, 0));
        assertFalse(SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_USER_AVATAR, "").isEmpty());
        assertEquals(MainActivity.class.getName(), nextStarted(sms.get()).getComponent().getClassName());
        assertTrue(sms.get().isFinishing());
        assertTrue(login.get().isFinishing());
        // the home tab reloaded on LoginSuccessedEvent
        assertEquals("零基础", danceYears.getText().toString());
        sms.pause().stop().destroy();
        login.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    @Test
    public void wrongCodeShowsServerMessageAndSavesNothing() throws Exception {
        String phone = "13900120003";
        SharedPreferencesUtil.saveStringData(SharedPreferencesUtil.SP_KEY_TOKEN, "");
        ActivityController<LoginSmsInputActivity> sms = codePage(phone);
        String code = state().lastSmsCode(phone);
        typeCode(sms.get(), code.equals("0000") ? "1111" : "0000");

        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("", token());
        assertNull(state().user(phone));
        assertFalse(sms.get().isFinishing());
        sms.pause().stop().destroy();
    }

    @Test
    public void resendAfterCountdownSendsOneNewCode() throws Exception {
        String phone = "13900120004";
        ActivityController<LoginSmsInputActivity> sms = codePage(phone);
        TextView countDown = sms.get().findViewById(R.id.tv_count_down);
        int sent = sentTo(phone);

        // during the countdown a tap sends nothing
        countDown.performClick();
        TestServer.idleFor(300);
        assertEquals(sent, sentTo(phone));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(countDown.isEnabled());
        assertEquals("重新获取", countDown.getText().toString());
        countDown.performClick();
        TestServer.idleFor(1500);

        assertEquals(sent + 1, sentTo(phone));
        assertFalse(countDown.isEnabled());
        assertEquals("60s", countDown.getText().toString());
        // the new code logs in
        typeCode(sms.get(), state().lastSmsCode(phone));
        assertEquals(Integer.valueOf(state().user(phone).id), state().tokens.get(token()));
        sms.pause().stop().destroy();
    }

    private static int sentTo(String phone) throws Exception {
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
        Intent profileIntent = nextStarted(sms.get());
        assertEquals(ProfileActivity.class.getName(), profileIntent.getComponent().getClassName());
        assertTrue(SharedPreferencesUtil.getBoolData(SharedPreferencesUtil.SP_KEY_IS_NEW_USER, false));
        sms.pause().stop().destroy();
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class, profileIntent).setup();
        ProfileActivity profile = controller.get();
        TextView title = profile.findViewById(R.id.tv_opt_name);

        // step 1: avatar from the gallery, nickname, gender
        shadowOf(profile.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        profile.findViewById(R.id.iv_edit_avatar).performClick();
        shadowOf(profile.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_choose_photo).performClick();
        File picture = new File(profile.getCacheDir(), "avatar.png");
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        TestServer.idleFor(1500);
        ((EditText) profile.findViewById(R.id.et_nickname)).setText("小舞");
        profile.findViewById(R.id.lay_male).performClick();
        assertEquals("宝贝的舞龄", title.getText().toString());
        // back steps back
        profile.findViewById(R.id.lay_back).performClick();
        assertEquals("宝贝的头像和昵称", title.getText().toString());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.lay_step_one).getVisibility());
        profile.findViewById(R.id.lay_male).performClick();
        // step 2: dance age; step 3: birthday (the year wheel settles on 2018)
        profile.findViewById(R.id.tv_dance_age2).performClick();
        assertEquals("宝贝的生日", title.getText().toString());
        BirthdayPickerView picker = profile.findViewById(R.id.birthday_picker);
        WheelView year = picker.findViewById(R.id.year);
        year.setCurrentItem(18);
        picker.onScrollingFinished(year);
        profile.findViewById(R.id.btn_next_step).performClick();
        TestServer.idleFor(1500);

        ServerState.User user = state().user(phone);
        assertEquals("小舞", user.nickname);
        assertEquals(1, user.gender);
        assertEquals(2, user.danceAgeType);
        assertTrue(user.birthday, user.birthday.startsWith("2018-"));
        assertEquals(1, user.avatarFlag);
        assertTrue(user.avatar, user.avatar.endsWith("_avatar.png"));
        assertEquals(4, state().file(user.avatar.substring(user.avatar.indexOf("uploads/"))).bytes.length);
        assertTrue(profile.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void deletedAccountGetsNoticeAndLoginCloses() throws Exception {
        String phone = "13900120005";
        loggedOutReturningUser(phone);
        state().user(phone).deleted = true;
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        requestCode(login, phone);

        assertNull(nextStarted(login));
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals("该账号已注销", ((TextView) notice.findViewById(R.id.tv_dialog_title)).getText().toString());
        notice.findViewById(R.id.log_out_sure).performClick();
        TestServer.idleFor(300);
        assertTrue(login.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void tokenGatesOpenLogin() {
        SharedPreferencesUtil.saveStringData(SharedPreferencesUtil.SP_KEY_TOKEN, "");
        SharedPreferencesUtil.saveBoolData(SharedPreferencesUtil.SP_KEY_SHOW_PRIVACY, true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        TestServer.idleFor(1500);
        // home: start AI practice
        main.findViewById(R.id.iv_start_ai).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        // mine: the avatar
        clickText(main.getWindow().getDecorView(), "我的");
        TestServer.idleFor(1000);
        main.findViewById(R.id.iv_mine_avatar).performClick();
        TestServer.idleFor(100);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        controller.pause().stop().destroy();
    }

    /** Clicks the nearest view that listens for clicks around the text shown. */
    private static void clickText(View root, String text) {
        View v = find(root, text);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View v = find(((android.view.ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }
}
