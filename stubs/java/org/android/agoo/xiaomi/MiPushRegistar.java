// Stand-in for an Umeng vendor push channel, which the registry does not serve: registering does nothing.
package org.android.agoo.xiaomi;

import android.content.Context;

public class MiPushRegistar {
    public static void register(Context context, String appId, String appKey, boolean international) {
    }
}
