/*
 * Holds the API base address and builds the full check-update endpoint from it.
 */
package com.nordavia.ai.lib_update.update.constant;

public class Constants {
    /** api接口相关常量 **/
    private static final String ROOT_URL = "http://app-server.example/api";

    public static String CHECK_UPDATE = ROOT_URL + "/config/check_update.php";
}
