// Stand-in for Umeng push, which the registry does not serve with the API this app calls: only the members this app calls.
package com.umeng.message.common;

import android.content.Context;

/**
 * The push notification channels; the stand-in shows no notifications, so it sets none up.
 */
public class UPushNotificationChannel {
    public static void getDefaultMode(Context context) {
    }

    public static void getSilenceMode(Context context) {
    }
}
