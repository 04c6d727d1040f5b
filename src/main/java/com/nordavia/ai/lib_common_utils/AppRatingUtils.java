package com.nordavia.ai.lib_common_utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 去应用市场评分。
 */
public class AppRatingUtils {

    private AppRatingUtils() {
    }

    /**
     * 打开手机自带应用市场中本应用的详情页；没有可用的应用市场时提示。
     */
    public static void rateInChinaStore(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        // Required because the given context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showText("未找到应用市场");
        }
    }
}
