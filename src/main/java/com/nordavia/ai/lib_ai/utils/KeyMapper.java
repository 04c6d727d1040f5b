/*
 * Collapses side-specific body keypoint names, such as left and right elbow, into one shared
 * body-part label, and returns any unknown key unchanged. The map is filled once when the class
 * loads and is only read afterward.
 */
package com.nordavia.ai.lib_ai.utils;

import java.util.HashMap;
import java.util.Map;

public class KeyMapper {
    private static final Map<String, String> keyMapping = new HashMap<>();

    static {
        keyMapping.put("right_elbow", "arm");
        keyMapping.put("left_elbow", "arm");

        keyMapping.put("head_mid", "head");
        keyMapping.put("head_tilted", "head");

        keyMapping.put("torso_right", "waist");
        keyMapping.put("torso_left", "waist");

        keyMapping.put("right_shoulder", "shoulder");
        keyMapping.put("left_shoulder", "shoulder");

        keyMapping.put("left_ankle", "foot");
        keyMapping.put("right_ankle", "foot");

        keyMapping.put("right_knee", "leg");
        keyMapping.put("left_knee", "leg");
    }

    public static String getMappedKey(String originalKey) {
        // 如果没有映射，就返回原始key
        return keyMapping.getOrDefault(originalKey, originalKey);
    }
}
