/*
 * Checks mainland mobile numbers with a regex and formats second counts through DateUtils.
 */
package com.nordavia.ai.lib_common_utils;

import com.nordavia.ai.lib_network.utils.DateUtils;

import java.util.regex.Pattern;

/**
 * 字符串工具。
 */
public class StringUtils {

    /**
     * A leading 1, then a digit from 3 to 9, then nine more digits, for 11 in all.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    private StringUtils() {
    }

    /**
     * 是否为 11 位大陆手机号。
     */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    /**
     * 秒数转 "x分y秒" 格式。
     */
    public static String formatSecondsToChinese(int seconds) {
        return DateUtils.secondsToChineseFormat(seconds);
    }
}
