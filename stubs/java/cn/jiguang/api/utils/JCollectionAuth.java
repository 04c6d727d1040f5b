// Stand-in for JVerification/JCore (carrier sign-in), which the registry does not serve: only the members this app calls.
package cn.jiguang.api.utils;

import android.content.Context;

public class JCollectionAuth {
    /**
     * Whether the user allowed data collection; the stand-in collects nothing either way.
     */
    public static void setAuth(Context context, boolean auth) {
    }
}
