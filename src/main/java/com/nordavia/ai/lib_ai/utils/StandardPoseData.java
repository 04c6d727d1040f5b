/*
 * Parses a JSON object of standard joint angles into a map; null or empty input returns
 * Collections.emptyMap(), which is immutable.
 */
package com.nordavia.ai.lib_ai.utils;

import android.text.TextUtils;

import com.nordavia.ai.lib_common_utils.GsonUtils;

import java.util.Collections;
import java.util.Map;

public class StandardPoseData {

    // 从JSON解析标准姿势角度
    public static Map<String, Double> getStandardAngles(String standardAngles){
        if (!TextUtils.isEmpty(standardAngles)){
            return GsonUtils.getInstance().fromJson(standardAngles, Map.class);
        }

        return Collections.emptyMap();
    }
}
