package com.nordavia.ai;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.nordavia.ai";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "OnLineOther";
  public static final int VERSION_CODE = 23;
  public static final String VERSION_NAME = "v2.7.2";
  public static final String FLAVOR_environment = "OnLine";
  public static final String FLAVOR_market = "Other";
  public static final Boolean ENVIRONMENT = true;
  // 基础网络URL
  public static final String API_URL = "https://api.appserver.example/";
  public static final int MARKET_TYPE = 0;
  public static final String MARKET_NAME = "other";
  public static final String USER_AGREEMENT = "https://www.appserver.example/terms.html";
  public static final String PRIVACY_POLICY = "https://www.appserver.example/privacy.html";
  public static final String BUGLY_ID = "YOUR_BUGLY_ID";
  public static final String IFLYTEK_APP_ID = "YOUR_IFLYTEK_APP_ID";
  public static final String UMENG_XIAOMI_APP_ID = "YOUR_XIAOMI_APP_ID";
  public static final String UMENG_XIAOMI_APP_KEY = "YOUR_XIAOMI_APP_KEY";
  public static final String UMENG_HONOR_APP_ID = "";
  public static final String UMENG_MEIZU_APP_ID = "";
  public static final String UMENG_MEIZU_APP_KEY = "";
  public static final String UMENG_HUAWEI_APP_ID = "";
  public static final String UMENG_OPPO_APP_KEY = "";
  public static final String UMENG_OPPO_APP_SECRET = "";
  public static final String UMENG_VIVO_APP_ID = "";
  public static final String UMENG_VIVO_APP_KEY = "";
}
