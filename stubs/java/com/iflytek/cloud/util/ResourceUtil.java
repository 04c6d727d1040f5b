// Stand-in for iFlytek MSC speech synthesis, which the registry does not serve: only the members this app calls.
package com.iflytek.cloud.util;

import android.content.Context;

public class ResourceUtil {
    public enum RESOURCE_TYPE {
        assets
    }

    /**
     * The stand-in reads no resources: the path is returned as given.
     */
    public static String generateResourcePath(Context context, RESOURCE_TYPE type, String path) {
        return path;
    }
}
