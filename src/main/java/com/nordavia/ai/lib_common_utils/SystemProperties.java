/*
 * Reads and writes Android system properties by loading the hidden android.os.SystemProperties
 * class through reflection and calling its static set, get and getBoolean methods. Each call looks
 * up the class and the method again. Each method catches every exception, so callers never receive
 * one.
 */
package com.nordavia.ai.lib_common_utils;

import android.annotation.SuppressLint;

import java.lang.reflect.Method;

public class SystemProperties {

    public static final String ANDROID_OS_SYSTEM_PROPERTIES = "android.os.SystemProperties";

    private SystemProperties() {
        throw new IllegalStateException("Utility class");
    }

    public static void set(String key, String value) {
        try {
            @SuppressLint("PrivateApi") Class<?> On3SystemProperties = Class.forName(ANDROID_OS_SYSTEM_PROPERTIES);
            Method set = On3SystemProperties.getDeclaredMethod("set", String.class, String.class);
            // The Class object is passed as the receiver, but for a static method reflection
            // ignores the receiver, so any value would work.
            set.invoke(On3SystemProperties, key, value);
        } catch (Exception e) {
            //防止意外报错
            e.printStackTrace();
        }
    }

    public static String get(String key) {
        String value;
        try {
            @SuppressLint("PrivateApi") Class<?> On3SystemProperties = Class.forName(ANDROID_OS_SYSTEM_PROPERTIES);
            Method getPlatVersionMethod = On3SystemProperties.getDeclaredMethod("get", String.class);
            value = (String) getPlatVersionMethod.invoke(On3SystemProperties, key);
            return value;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception has been printed, so callers must handle null, unlike
        // getBoolean, which falls back to a default.
        return null;
    }

    /**
     * 返回key对应的布尔值，出错时返回默认值
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        try {
            @SuppressLint("PrivateApi") Class<?> On3SystemProperties = Class.forName(ANDROID_OS_SYSTEM_PROPERTIES);
            Method getPlatVersionMethod = On3SystemProperties.getDeclaredMethod("getBoolean", String.class, boolean.class);
            return (boolean) getPlatVersionMethod.invoke(On3SystemProperties, key, defaultValue);

        } catch (Exception e) {
            // Unlike set and get, no stack trace is printed here; any failure just yields
            // defaultValue.
            return defaultValue;
        }
    }
}
