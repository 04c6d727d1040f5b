/*
 * Robolectric tests that start at the Mine tab and follow it into the in-app web pages, the invite
 * poster screen, the WeChat share helpers and the TV guide. Each test logs in its own phone number
 * and opens MainActivity on "我的". It reaches a feature by clicking its visible text, then takes
 * the activity it started from TestServer.openNext. Checks read the WebView's last loaded URL or
 * evaluated script, the latest toast, dialogs and the next started intent. Every controller is
 * driven through pause, stop and destroy at the end.
 */
package com.nordavia.ai.view.main.mine.activity;

import static com.nordavia.ai.view.main.mine.fragment.MineJobsTest.root;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentUris;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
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
import com.nordavia.server.ServerState;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** In-app web pages (goToBrowser with the about page, SettingsJobsTest), the invite page, the invite poster, WeChat share, the TV guide. */
@RunWith(RobolectricTestRunner.class)
public class WebAndShareJobsTest {

    /**
     * Runs once before any test in the class, so every test works against the server that
     * TestServer.get() hands back.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestServer.get();
    }

    /**
     * Wraps every test method; the state it prepares comes from TestServer.freshStart, not from
     * this class.
     */
    @Rule
    public final TestRule fresh = TestServer.freshStart();

    /**
     * Each test passes a different number, so each one logs in as its own user on the shared
     * server.
     */
    private static ActivityController<MainActivity> mineTab(String phone) throws Exception {
        TestServer.logIn(phone);
        return TestServer.openMain("我的");
    }

    @Test
    public void webPagesOpenTheirUrlWithTitleAndEmptyUrlOnlyToasts() throws Exception {
        ActivityController<MainActivity> main = mineTab("13900180011");
        TestServer.click(root(main.get()), "礼品兑换");
        WebViewActivity page = TestServer.openNext(WebViewActivity.class).get();
        WebView web = page.findViewById(R.id.web_view);
        // Only the part before "?" is compared, as a prefix, so query parameters added at load
        // time don't matter; "a/b?x=1" is cut to "a/b".
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(UrlUtils.getExchangeCenterUrl().split("\\?")[0]));
        assertEquals(View.VISIBLE, page.findViewById(R.id.lay_title).getVisibility());
        assertEquals("兑换中心", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        page.findViewById(R.id.lay_back).performClick();
        assertTrue(page.isFinishing());

        // goToWebView is called directly with an empty URL: it only shows txt_url_empty, and the
        // null next started activity shows no page was opened.
        UrlUtils.goToWebView(main.get(), "", "兑换中心");
        // Lets the main looper run so the toast is in place before it is read.
        TestServer.idleFor(100);
        assertEquals(getApplication().getString(R.string.txt_url_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(getApplication()).getNextStartedActivity());
        main.pause().stop().destroy();
    }

    @Test
    public void invitePageReceivesTheLoginTokenOnceLoaded() throws Exception {
        ActivityController<MainActivity> main = mineTab("13900180012");
        TestServer.click(root(main.get()), "推荐给好友");
        TransparencyWebViewActivity page = TestServer.openNext(TransparencyWebViewActivity.class).get();
        WebView web = page.findViewById(R.id.web_view);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(UrlUtils.getRecommendFriendUrl().split("\\?")[0]));

        // the page has loaded
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        // Robolectric's WebView loads nothing, so onPageFinished is fired by hand above; the
        // script the app's client evaluates in response is read back here.
        String js = shadowOf(web).getLastEvaluatedJavascript();
        String prefix = "javascript:window.danceai.getParamsFromApp(";
        assertTrue(js, js.startsWith(prefix));
        // Drops the call prefix and the closing ")" to leave the JSON argument;
        // "…getParamsFromApp({\"token\":\"t\"})" yields {"token":"t"}.
        JSONObject params = new JSONObject(js.substring(prefix.length(), js.length() - 1));
        assertEquals(SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_KEY_TOKEN, ""), params.getString("token"));
        // Also requires a non-empty token, so two empty strings can't satisfy the equality above.
        assertTrue(params.getString("token").length() > 0);
        // Opened from the Mine tab, the page is sent an empty practice_id.
        assertEquals("", params.getString("practice_id"));
        page.findViewById(R.id.lay_back).performClick();
        assertTrue(page.isFinishing());
        main.pause().stop().destroy();
    }

    /**
     * Skips fragments whose dialog is null or hidden and returns the first one on screen, or null
     * when there is none.
     */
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
        // the report page charts the latest practice, here one with only the arms in frame
        ServerState.Practice latest = TestServer.practice(TestServer.get().state().user("13900180013").id, 101, 0, 60);
        // Only the two arm scores are set, so the report charts just those body parts.
        latest.bodyPartScore.addProperty("左臂", 90);
        latest.bodyPartScore.addProperty("右臂", 84);
        RecommendFriendActivity.start(main.get());
        ActivityController<RecommendFriendActivity> controller = TestServer.openNext(RecommendFriendActivity.class);
        RecommendFriendActivity poster = controller.get();
        TextView indicator = poster.findViewById(R.id.tv_share_indicator);
        // The pages load asynchronously, so the test waits for the slogan before reading the
        // indicator.
        TestServer.await("the poster pages", () -> TestServer.visibleTexts(root(poster)).contains("和我一起跳舞吧"));
        // The indicator reads current page plus one over page count, so two poster pages start at
        // "1/2".
        assertEquals("1/2", indicator.getText().toString());
        // The banner's first child is the ViewPager2 that holds the pages.
        ViewPager2 pager = (ViewPager2) ((ViewGroup) poster.findViewById(R.id.banner)).getChildAt(0);
        // Switched without animation so the indicator shows "2/2" after a short idle.
        pager.setCurrentItem(1, false);
        TestServer.idleFor(100);
        assertEquals("2/2", indicator.getText().toString());

        // storage refused for good: the settings prompt; allowed: the page is saved to the gallery
        poster.findViewById(R.id.lay_save_image).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(poster).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // The permission answer is handed straight to the activity, as the system would after a
        // request; DENIED leads to the settings prompt.
        poster.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        TestServer.idleFor(100);
        DialogFragment settings = shownDialog(poster);
        assertNotNull(settings);
        assertTrue(TestServer.visibleTexts(settings.getDialog().getWindow().getDecorView())
                .contains(poster.getString(R.string.txt_deny_permission_storage_tips)));
        settings.dismiss();
        // Once granted, the next click should save the image at once.
        shadowOf(getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the gallery's first new image (the platform's file descriptors can't be closed on this JVM)
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        // Any bytes written to the first inserted gallery row land in this stream.
        shadowOf(poster.getContentResolver()).registerOutputStream(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), gallery);
        // Clears earlier toasts, so the await below only fires on the one this save produces.
        ShadowToast.reset();
        poster.findViewById(R.id.lay_save_image).performClick();
        // the page is drawn, then written on a worker thread
        TestServer.await("the saved toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(poster.getString(R.string.image_saved), ShadowToast.getTextOfLatestToast());
        byte[] jpeg = gallery.toByteArray();
        // FF D8 is the JPEG start-of-image marker, so the saved bytes are a JPEG.
        assertTrue(jpeg.length > 2 && jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);

        // WeChat is not installed on this device
        shadowOf(getApplication()).clearNextStartedActivities();
        poster.findViewById(R.id.lay_wechat_friend).performClick();
        TestServer.idleFor(100);
        assertEquals(poster.getString(R.string.txt_error_activity_wx_no_install), ShadowToast.getTextOfLatestToast());
        // Without WeChat the click toasts and starts no activity.
        assertNull(shadowOf(getApplication()).getNextStartedActivity());
        controller.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    @Test
    public void weChatShareHelpersNeedWeChat() {
        // Both helpers are called with the application context and must show the same
        // not-installed toast.
        String message = getApplication().getString(R.string.txt_error_activity_wx_no_install);
        ShadowToast.reset();
        WxShareManager.shareWeb(getApplication(), "https://www.app-site.example/", "一起跳舞", "邀请", "https://www.app-site.example/a.png", 0);
        TestServer.idleFor(100);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // Reset so this check can't pass on the toast left by shareWeb.
        WxShareManager.shareBase64Image(getApplication(), "aW1n", 1);
        TestServer.idleFor(100);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tvGuideIsATabWithoutBackAndAMineScreenWithBack() throws Exception {
        ActivityController<MainActivity> main = mineTab("13900180014");
        View root = root(main.get());
        TestServer.click(root, main.get().getString(R.string.txt_share_screen));
        // The notice is shown as the string resource behind two U+3000 ideographic spaces, so the
        // search text carries the same prefix.
        View notice = TestServer.find(root, "\u3000\u3000" + main.get().getString(R.string.txt_compatibility_notice2));
        assertNotNull(notice);
        assertNotNull(TestServer.find(root, "\u3000\u3000" + main.get().getString(R.string.txt_software_update_notice2)));
        View tab = notice.getRootView();
        // Climbs from the notice to the nearest ancestor that holds a lay_back, so the back button
        // checked belongs to the tab holding the notice; tab starts as the root view in case no
        // ancestor has one.
        for (View v = notice; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.findViewById(R.id.lay_back) != null) {
                tab = v;
                break;
            }
        }
        // Inside the main screen the guide is a tab and hides its back button.
        assertEquals(View.GONE, tab.findViewById(R.id.lay_back).getVisibility());

        TestServer.click(root, "我的");
        TestServer.click(root, "TV使用方法");
        ActivityController<ScreenShareActivity> guide = TestServer.openNext(ScreenShareActivity.class);
        View back = guide.get().findViewById(R.id.lay_back);
        // Opened from the Mine tab as its own activity, the same guide shows its back button.
        assertEquals(View.VISIBLE, back.getVisibility());
        assertNotNull(TestServer.find(root(guide.get()),
                "\u3000\u3000" + main.get().getString(R.string.txt_compatibility_notice2)));
        back.performClick();
        assertTrue(guide.get().isFinishing());
        guide.pause().stop().destroy();
        main.pause().stop().destroy();
    }
}
