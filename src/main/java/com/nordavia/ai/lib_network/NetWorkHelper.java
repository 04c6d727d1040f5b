package com.nordavia.ai.lib_network;

import android.content.Context;

/**
 * 网络层初始化入口。
 * <p>
 * 这里不直接维护 Retrofit 单例，只负责托管最基础的 Context 与可变配置，
 * 例如 baseUrl 和市场类型。
 * Http 再基于这些配置完成构造。
 */
public final class NetWorkHelper {

    /**
     * 网络层使用的 Context。
     * <p>
     * 公共请求头读取 WebView 版本时依赖这里。
     */
    private static Context mContext;
    /**
     * 网络层当前使用的基础地址。
     */
    private static String mBaseUrl;
    /**
     * 市场渠道类型，取值见 {@link AppConfigMarket}。
     */
    private static int mMarketType = AppConfigMarket.MARKET_TYPE_OTHER;

    /**
     * 以默认渠道类型初始化。
     *
     * @param context 上下文
     * @param baseUrl 当前运行环境对应的基础地址
     */
    public static void init(Context context, String baseUrl) {
        init(context, baseUrl, AppConfigMarket.MARKET_TYPE_OTHER);
    }

    /**
     * 带渠道类型的初始化入口。
     */
    public static void init(Context context, String baseUrl, int marketType) {
        // The context stays in a static field for the life of the process.
        NetWorkHelper.mContext = context;
        // Only Retrofit instances built after this call use the new address.
        NetWorkHelper.mBaseUrl = baseUrl;
        NetWorkHelper.mMarketType = marketType;
    }

    /**
     * 获取当前 Context。
     *
     * @return 初始化时传入的 Context
     */
    public static Context getContext() {
        return mContext;
    }

    /**
     * 获取当前运行环境对应的根地址。
     * <p>
     * Retrofit 在构造时读取这里的地址。
     *
     * @return 当前环境的基础 URL
     */
    public static String getmBaseUrl() {
        return mBaseUrl;
    }

    /**
     * 获取当前市场渠道类型。
     */
    public static int getMarketType() {
        return mMarketType;
    }

    /**
     * 市场渠道常量。
     */
    public static final class AppConfigMarket {
        /**
         * When init is called without a market type, MARKET_TYPE_OTHER (0) is used.
         */
        public static final int MARKET_TYPE_OTHER = 0;
        public static final int MARKET_TYPE_HUAWEI = 1;
        public static final int MARKET_TYPE_XIAOMI = 2;

        private AppConfigMarket() {
        }
    }

}
