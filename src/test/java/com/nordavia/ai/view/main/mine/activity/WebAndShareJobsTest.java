package com.nordavia.ai.view.main.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.nordavia.ai.R;
import com.nordavia.ai.TestServer;
import com.nordavia.ai.lib_common_utils.SharedPreferencesUtil;
import com.nordavia.ai.lib_share.WxShareManager;
import com.nordavia.ai.lib_webview.activity.TransparencyWebViewActivity;
import com.nordavia.ai.lib_webview.activity.WebViewActivity;
import com.nordavia.ai.utils.UrlUtils;
import com.nordavia.ai.view.main.MainActivity;
import com.nordavia.ai.view.main.screenshare.ScreenShareActivity;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** In-app web pages (J76), the invite page (J68), the invite poster (J69), WeChat share (J70), the TV guide (J71). */
@RunWith(RobolectricTestRunner.class)
public class WebAndShareJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.get();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Taps the shown view with this text (or its nearest ancestor that listens for clicks). */
    private static void click(Activity activity, String text) {
        View v = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        TestServer.idleFor(300);
    }

    private static <T extends Activity> ActivityController<T> started(Class<T> cls) {
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertNotNull("nothing started, expected " + cls.getSimpleName(), next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup();
    }

    private static ActivityController<MainActivity> mineTab(String phone) throws Exception {
        TestServer.logIn(phone);
        SharedPreferencesUtil.saveBoolData(SharedPreferencesUtil.SP_KEY_SHOW_PRIVACY, true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TestServer.idleFor(300);
        click(main.get(), "我的");
        TestServer.idleFor(1000);
        shadowOf(app()).clearNextStartedActivities();
        return main;
    }

    @Test
    public void webPagesOpenTheirUrlWithTitleAndEmptyUrlOnlyToasts() throws Exception {
        ActivityController<MainActivity> main = mineTab("13900180011");
        click(main.get(), "礼品兑换");
        WebViewActivity page = started(WebViewActivity.class).get();
        WebView web = page.findViewById(R.id.web_view);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(UrlUtils.getExchangeCenterUrl().split("\\?")[0]));
        assertEquals(View.VISIBLE, page.findViewById(R.id.lay_title).getVisibility());
        assertEquals("兑换中心", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        page.findViewById(R.id.lay_back).performClick();
        assertTrue(page.isFinishing());

        // no browser on this device: the link of the about page opens in the app
        ActivityController<AppAboutActivity> about = Robolectric.buildActivity(AppAboutActivity.class).setup();
        about.get().findViewById(R.id.tv_registration_number).performClick();
        WebViewActivity browser = started(WebViewActivity.class).get();
        assertEquals("https://ythzxfw.miit.gov.cn/index",
                shadowOf((WebView) browser.findViewById(R.id.web_view)).getLastLoadedUrl());

        UrlUtils.goToWebView(main.get(), "", "兑换中心");
        TestServer.idleFor(100);
        assertEquals(app().getString(R.string.txt_url_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());
        main.pause().stop().destroy();
    }

    @Test
    public void invitePageReceivesTheLoginTokenOnceLoaded() throws Exception {
        ActivityController<MainActivity> main = mineTab("13900180012");
        click(main.get(), "推荐给好友");
        TransparencyWebViewActivity page = started(TransparencyWebViewActivity.class).get();
        WebView web = page.findViewById(R.id.web_view);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(UrlUtils.getRecommendFriendUrl().split("\\?")[0]));

        // the page has loaded
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        String js = shadowOf(web).getLastEvaluatedJavascript();
        String prefix = "javascript:window.danceai.getParamsFromApp(";
        assertTrue(js, js.startsWith(prefix));
        JSONObject params = new JSONObject(js.substring(prefix.length(), js.length() - 1));
        assertEquals(SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, ""), params.getString("token"));
        assertTrue(params.getString("token").length() > 0);
        assertEquals("", params.getString("practice_id"));
        page.findViewById(R.id.lay_back).performClick();
        assertTrue(page.isFinishing());
        main.pause().stop().destroy();
    }

    private static DialogFragment shownDialog(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing()) return (DialogFragment) f;
        }
        return null;
    }

    @Test
    public void invitePosterPagesSaveToTheGalleryAndShareNeedsWeChat() throws Exception {
        ActivityController<MainActivity> main = mineTab("13900180013");
        RecommendFriendActivity.start(main.get());
        ActivityController<RecommendFriendActivity> controller = started(RecommendFriendActivity.class);
        RecommendFriendActivity poster = controller.get();
        TestServer.idleFor(1500);
        TextView indicator = poster.findViewById(R.id.tv_share_indicator);
        assertEquals("1/2", indicator.getText().toString());
        assertTrue(TestServer.visibleTexts(poster.getWindow().getDecorView()).contains("和我一起跳舞吧"));
        ViewPager2 pager = (ViewPager2) ((ViewGroup) poster.findViewById(R.id.banner)).getChildAt(0);
        pager.setCurrentItem(1, false);
        TestServer.idleFor(100);
        assertEquals("2/2", indicator.getText().toString());

        // storage refused for good: the settings prompt; allowed: the page is saved to the gallery
        poster.findViewById(R.id.lay_save_image).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(poster).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        poster.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        TestServer.idleFor(100);
        DialogFragment settings = shownDialog(poster);
        assertNotNull(settings);
        assertTrue(TestServer.visibleTexts(settings.getDialog().getWindow().getDecorView())
                .contains(poster.getString(R.string.txt_deny_permission_storage_tips)));
        settings.dismiss();
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the gallery's first new image (the platform's file descriptors can't be closed on this JVM)
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        shadowOf(poster.getContentResolver()).registerOutputStream(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), gallery);
        ShadowToast.reset();
        poster.findViewById(R.id.lay_save_image).performClick();
        // the page is drawn and written on a worker thread
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            TestServer.idleFor(50);
        }
        assertEquals(poster.getString(R.string.image_saved), ShadowToast.getTextOfLatestToast());
        byte[] jpeg = gallery.toByteArray();
        assertTrue(jpeg.length > 2 && jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);

        // WeChat is not installed on this device
        shadowOf(app()).clearNextStartedActivities();
        poster.findViewById(R.id.lay_wechat_friend).performClick();
        TestServer.idleFor(100);
        assertEquals(poster.getString(R.string.txt_error_activity_wx_no_install), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());
        controller.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    @Test
    public void weChatShareHelpersNeedWeChat() {
        String message = app().getString(R.string.txt_error_activity_wx_no_install);
        ShadowToast.reset();
        WxShareManager.shareWeb(app(), "https://www.app-site.example/", "一起跳舞", "邀请", "https://www.app-site.example/a.png", 0);
        TestServer.idleFor(100);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        WxShareManager.shareBase64Image(app(), "aW1n", 1);
        TestServer.idleFor(100);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tvGuideIsATabWithoutBackAndAMineScreenWithBack() throws Exception {
        ActivityController<MainActivity> main = mineTab("13900180014");
        click(main.get(), main.get().getString(R.string.txt_share_screen));
        View root = main.get().getWindow().getDecorView();
        View notice = find(root, "\u3000\u3000" + main.get().getString(R.string.txt_compatibility_notice2));
        assertNotNull(notice);
        assertNotNull(find(root, "\u3000\u3000" + main.get().getString(R.string.txt_software_update_notice2)));
        View tab = notice.getRootView();
        for (View v = notice; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.findViewById(R.id.lay_back) != null) {
                tab = v;
                break;
            }
        }
        assertEquals(View.GONE, tab.findViewById(R.id.lay_back).getVisibility());

        click(main.get(), "我的");
        click(main.get(), "TV使用方法");
        ActivityController<ScreenShareActivity> guide = started(ScreenShareActivity.class);
        View back = guide.get().findViewById(R.id.lay_back);
        assertEquals(View.VISIBLE, back.getVisibility());
        assertNotNull(find(guide.get().getWindow().getDecorView(),
                "\u3000\u3000" + main.get().getString(R.string.txt_compatibility_notice2)));
        back.performClick();
        assertTrue(guide.get().isFinishing());
        guide.pause().stop().destroy();
        main.pause().stop().destroy();
    }
}
