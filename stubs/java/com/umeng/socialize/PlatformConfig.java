// Stand-in for Umeng share, which the registry does not serve: only the members this app calls.
package com.umeng.socialize;

/**
 * The WeChat app keys; the stand-in shares through the WeChat app itself and needs neither.
 */
public class PlatformConfig {
    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setWXFileProvider(String authority) {
    }
}
