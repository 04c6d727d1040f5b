/*
 * Derives AI game tab info from a home tab list. The first non-null tab whose type is 2 and whose
 * URL is non-empty enables the tab with that URL, and later matches are ignored. A null or empty
 * list, or no match, gives the disabled value with an empty URL.
 */
package com.nordavia.ai.view.main.home;

import com.nordavia.ai.lib_network.bean.HomeTabResp;

import java.util.List;

public class AiGameTabInfoHelper {
    private static final int TAB_TYPE_AI_GAME = 2;

    private AiGameTabInfoHelper() {
    }

    public static AiGameTabInfo resolve(List<HomeTabResp> tabList) {
        if (tabList == null || tabList.isEmpty()) return disabled();
        for (HomeTabResp tab : tabList) {
            if (tab != null && tab.getType() == TAB_TYPE_AI_GAME && !isEmpty(tab.getUrl())) {
                return new AiGameTabInfo(true, tab.getUrl());
            }
        }
        return disabled();
    }

    public static AiGameTabInfo disabled() {
        return new AiGameTabInfo(false, "");
    }

    private static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
