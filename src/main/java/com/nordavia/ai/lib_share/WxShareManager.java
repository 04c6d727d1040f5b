/*
 * Sends content to WeChat. shareWeb and shareBase64Image first check that the app is installed,
 * then build an OpenSDK request on a background thread. shareWithUM hands an image file to the
 * Umeng share action, and initWxApiWithInstallCheck returns a registered API object for callers'
 * own requests. Both request builders scale a thumbnail to 120×150, store it as thumbData, tag the
 * request with a transaction string and send scene 0 to a chat and any other value to the
 * timeline.
 */
package com.nordavia.ai.lib_share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nordavia.ai.lib_common_utils.FileUtils;
import com.nordavia.ai.lib_common_utils.ToastUtils;
import com.nordavia.ai.lib_config.ConstantValue;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

/**
 * 微信分享功能管理器
 */
public class WxShareManager {

    private static final String TAG = "WxShareManager";
    
    // 图片分享的 transaction 标识
    public static final String IMG = "img";

    /**
     * Throws rather than only being private, so instantiation through reflection fails too.
     */
    private WxShareManager() {
        //禁止实例化
        throw new IllegalStateException("Utility class");
    }

    /**
     * 分享网页链接到微信
     * @param context 上下文
     * @param link 分享链接
     * @param title 标题
     * @param description 描述
     * @param thumbUrl 缩略图URL
     * @param scene 分享场景（0:好友，其它:朋友圈）
     */
    public static void shareWeb(Context context, String link, String title, String description, String thumbUrl, int scene) {
        // A fresh API object is created and registered on each call. The install check and its
        // toast run on the caller's thread, and only the download, scaling and sending move to the
        // background thread.
        IWXAPI wxApi = WXAPIFactory.createWXAPI(context, ConstantValue.WX_APPID, false);
        wxApi.registerApp(ConstantValue.WX_APPID);
        
        // 判断微信是否安装
        if (!wxApi.isWXAppInstalled()) {
            ToastUtils.showText(context.getString(R.string.txt_error_activity_wx_no_install));
            return;
        }

        new Thread(() -> {
            try {
                WXWebpageObject webObject = new WXWebpageObject();
                webObject.webpageUrl = link;
                WXMediaMessage mediaMessage = new WXMediaMessage(webObject);
                mediaMessage.title = title;
                mediaMessage.description = description;
                
                Bitmap bmp;
                // The thumbnail is downloaded synchronously on this thread. A failed download or
                // an undecodable image ends in an exception, caught below, so nothing is sent.
                try (InputStream in = new URL(thumbUrl).openStream()) {
                    bmp = BitmapFactory.decodeStream(in);
                }
                int width = 120;
                int height = 150;
                // Scaled to exactly 120×150 whatever the source's aspect ratio.
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, width, height, true);
                bmp.recycle();
                
                mediaMessage.thumbData = FileUtils.bmpToByteArray(thumbBmp, true);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = FileUtils.buildTransaction("dance_ai");
                req.message = mediaMessage;
                
                // Scene 0 goes to a chat session; every other value, including negatives, posts to
                // the timeline.
                if (scene == 0) {
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                } else {
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                }
                
                wxApi.sendReq(req);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * 分享Base64图片到微信
     * @param context 上下文
     * @param img Base64格式的图片
     * @param scene 分享场景（0:好友，其它:朋友圈）
     */
    public static void shareBase64Image(Context context, String img, int scene) {
        IWXAPI wxApi = WXAPIFactory.createWXAPI(context, ConstantValue.WX_APPID, false);
        wxApi.registerApp(ConstantValue.WX_APPID);

        // 判断微信是否安装
        if (!wxApi.isWXAppInstalled()) {
            ToastUtils.showText(context.getString(R.string.txt_error_activity_wx_no_install));
            return;
        }

        new Thread(() -> {
            try {
                // The full decoded bitmap becomes the image object and a scaled copy becomes the
                // thumbnail; a decode that yields null ends in the catch below.
                Bitmap bmp = FileUtils.base642Bitmap(img);
                WXImageObject imageObject = new WXImageObject(bmp);
                WXMediaMessage mediaMessage = new WXMediaMessage();
                mediaMessage.mediaObject = imageObject;
                
                int width = 120;
                int height = 150;
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, width, height, true);
                bmp.recycle();
                
                mediaMessage.thumbData = FileUtils.bmpToByteArray(thumbBmp, true);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = FileUtils.buildTransaction(IMG);
                req.message = mediaMessage;
                
                if (scene == 0) {
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                } else {
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                }
                
                wxApi.sendReq(req);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * 使用友盟分享图片到微信
     * @param activity 活动上下文
     * @param icon 图片文件
     * @param scene 分享场景（1:朋友圈，其它:好友）
     */
    public static void shareWithUM(Activity activity, File icon, int scene) {
        UMImage image = new UMImage(activity, icon);
        // Only WXSceneTimeline goes to the timeline, and any other value, including 0, shares to a
        // chat. shareWeb and shareBase64Image do the reverse, sending every value except 0 to the
        // timeline.
        SHARE_MEDIA shareMedia = scene == SendMessageToWX.Req.WXSceneTimeline ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN;
        new ShareAction(activity)
                .setPlatform(shareMedia)
                .withMedia(image)
                .share();
    }

    /**
     * 创建并初始化微信API
     * @param context 上下文
     * @return 初始化成功的IWXAPI实例，微信未安装时返回null
     */
    public static IWXAPI initWxApiWithInstallCheck(Context context) {
        // Callers must handle the null return when WeChat is not installed; the toast has already
        // been shown by then.
        IWXAPI wxApi = WXAPIFactory.createWXAPI(context, ConstantValue.WX_APPID, false);
        wxApi.registerApp(ConstantValue.WX_APPID);
        
        // 判断微信是否安装
        if (!wxApi.isWXAppInstalled()) {
            ToastUtils.showText(context.getString(R.string.txt_error_activity_wx_no_install));
            return null;
        }
        
        return wxApi;
    }
}
