/*
 * Reports whether external storage is mounted by asking utilcode's SDCardUtils.
 */
package com.nordavia.ai.lib_common_utils;

import com.blankj.utilcode.util.SDCardUtils;

/**
 * SD 卡工具，交给 utilcode 的 SDCardUtils。
 */
public class SDCardUtil {

    private SDCardUtil() {
    }

    public static boolean isSDCardEnableByEnvironment() {
        return SDCardUtils.isSDCardEnableByEnvironment();
    }
}
