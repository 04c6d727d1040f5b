/*
 * Static holder for third-party keys, a store download link and Activity permission request codes.
 * Any attempt to construct it throws.
 */
package com.nordavia.ai.lib_config;

public class ConstantValue extends ConfigureParams {

    /**
     * Not final, so this key, UM_APPSECRET and WX_APPID can be reassigned at runtime, unlike
     * UM_MESSAGE_SECRET.
     */
    public static String UM_APPKEY = "YOUR_UMENG_APP_KEY";

    public static String UM_APPSECRET =  "YOUR_UMENG_APP_SECRET";

    public static final String UM_MESSAGE_SECRET = "YOUR_UMENG_MESSAGE_SECRET";

    /**
     * Request codes run from 800 to 806 with distinct values, so a permission result callback can
     * tell which request it answers.
     */
    public static final int ACTIVITY_CAMERA_REQ_PERMISSION_CODE = 800;

    public static final int ACTIVITY_LOCATION_REQ_PERMISSION_CODE = 801;

    public static final int ACTIVITY_STORE_REQ_PERMISSION_CODE = 802;

    public static final int ACTIVITY_FILE_REQ_PERMISSION_CODE = 803;

    public static final int ACTIVITY_AUDIO_REQ_PERMISSION_CODE = 804;

    public static final int ACTIVITY_WEB_CAMERA_REQ_PERMISSION_CODE = 805;

    public static final int ACTIVITY_WRITE_STORE_REQ_PERMISSION_CODE = 806;

    /**
     * 腾讯应用宝下载地址
     * */
    public static String TECENT_APP_STORE_DOWN_URL = "https://sj.qq.com/appdetail/com.nordavia.ai?&from_wxz=1";
    public static String WX_APPID = "YOUR_WECHAT_APP_ID";

    //此处是工具类 无法被new
    private ConstantValue() {
        throw new IllegalStateException("Utility class");
    }
}
