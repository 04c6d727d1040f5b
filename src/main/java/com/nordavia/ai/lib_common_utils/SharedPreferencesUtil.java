/*
 * Keeps the app's small local settings in one Android SharedPreferences file through the SPUtils
 * wrapper, and holds the key names that callers pass in. Scalar values go straight to the typed
 * SPUtils getters and setters. Lists and maps are first turned into JSON by one shared Gson and
 * stored as strings, then parsed back on read. Every write, remove and clear here commits
 * synchronously to the file named by CONFIG.
 */
package com.nordavia.ai.lib_common_utils;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * desc   : 本地数据缓存,缓存多组的key最好存在该类中,方便管理
 */
public class SharedPreferencesUtil {
    /**
     * Every method opens the file by this name; because the field is not final, assigning it sends
     * all later reads and writes to a different file.
     */
    public static String CONFIG = "config";

    public static String SP_KEY_USER_ID = "sp_key_user_id";
    public static String SP_KEY_FIRST_LAUNCH = "SP_KEY_FIRST_LAUNCH";
    public static String SP_KEY_SHOW_PRIVACY = "sp_key_show_privacy";
    public static String SP_KEY_IS_NEW_USER = "sp_key_is_new_user";
    public static String SP_KEY_USER_AVATAR = "sp_key_user_avatar";
    public static String SP_KEY_USER_AVATAR_MAN = "sp_key_user_avatar_man";
    public static String SP_KEY_USER_AGE = "sp_key_user_age";
    public static String SP_USER_NAME = "sp_user_name"; //用户名
    public static String SP_KEY_DANCE_AGE_TYPE = "sp_key_dance_age_type";

    public static String SP_KEY_DEVICE_TOKEN = "sp_key_device_token";
    public static String SP_KEY_TOKEN = "sp_key_token";
    public static String SP_KEY_PRE_START_TIPS = "sp_key_pre_start_tips";


    // 学校端相关
    public static String SP_KEY_HOME_SCHOOL_USER_ID = "sp_key_home_school_user_id";
    public static String SP_KEY_HOME_SCHOOL_NICKNAME = "sp_key_home_school_nickname";
    public static String SP_KEY_HOME_SCHOOL_MOBILE = "sp_key_home_school_mobile";
    public static String SP_KEY_HOME_SCHOOL_AVATAR = "sp_key_home_school_avatar";
    public static String SP_KEY_STUDENT_ID = "sp_key_student_id";
    public static String SP_KEY_STUDENT_NAME = "sp_key_student_name";
    public static String SP_KEY_STUDENT_AVATAR = "sp_key_student_avatar";
    public static String SP_KEY_CURRENT_ORG_ID = "sp_key_current_org_id";
    public static String SP_KEY_CURRENT_ORG_NAME = "sp_key_current_org_name";
    public static String SP_KEY_CURRENT_CAMPUS_ID = "sp_key_current_campus_id";
    public static String SP_KEY_CURRENT_CAMPUS_NAME = "sp_key_current_campus_name";
    public static String SP_KEY_HAS_BINDING = "sp_key_has_binding";
    public static String SP_KEY_START_SCORE = "sp_key_start_score";
    public static String SP_KEY_PRACTICE_TIPS= "sp_key_practice_tips";
    public static String SP_KEY_UNREAD_MESSAGE_COUNT = "sp_key_unread_message_count";
    /**
     * These three keys, with the start-score and practice-tips keys, are not removed by
     * clearHomeSchoolContext.
     */
    public static final String KEY_HOME_BIND_CHANNEL = "key_home_bind_channel";
    public static final String KEY_PRACTICE_WARN_SEVEN_DAYS = "sp_key_practice_warn_seven_days";
    public static final String KEY_PRACTICE_WARN_TIMESTAMP = "key_practice_warn_timestamp";

    public static final int START_SCORE_DEFAULT = 60;
    /**
     * 模型检测的间隔时间
     */
    public static String SP_MODEL_DETECTED_INTERVAL = "sp_model_detected_interval";
    public static String SP_DEFAULT_MODEL = "sp_default_model";
    public static final int MODEL_DETECTED_INTERVAL_DEFAULT = 3;
    public static String SP_KEY_START_MODEL_CALIBRATION = "sp_key_start_model_calibration";
    public static String SP_KEY_APP_UPLOAD_VIDEO_RECORD = "sp_key_app_upload_video_record";
    public static String SP_KEY_APP_MODE = "sp_key_app_mode";
    public static final String EVALUATION_END_VIDEO_URL = "EvaluationEndVideoUrl";

    //存储上一次系统时间
    public static String SP_KEY_CURTIME_MILLS = "sp_key_curtime_mills";
    //应用商店审核状态
    public static String SP_KEY_IS_APP_STORE_CHECKING = "sp_key_is_app_store_checking";
    public static final boolean IS_APP_STORE_CHECKING_DEFAULT = false; //应用商店审核状态
    public static final boolean IS_CLOSE_SCREEN_RECORDING = true; //关闭录屏功能

    public static String SP_KEY_APP_DEBUG_MODE = "sp_key_app_debug_mode";

    /**
     * One Gson instance serves the list and map helpers; Gson instances can be shared across
     * threads.
     */
    private static Gson GSON = new Gson();

    //工具类，禁止实例化
    private SharedPreferencesUtil() {
        // Throwing here, rather than only hiding the constructor, also blocks instances made
        // through reflection.
        throw new IllegalStateException("Utility class");
    }

    /**
     * 保存数据
     *
     * @param key
     * @param data
     */
    public static void saveStringData(String key, String data) {
        // The trailing true makes SPUtils commit instead of apply, so the value is on disk when
        // the call returns and the caller waits on file I/O; the other put, remove and clear calls
        // here do the same.
        SPUtils.getInstance(CONFIG).put(key, data, true);
    }

    /**
     * 获取保存的数据
     *
     * @param key
     * @param defValue
     * @return
     */
    public static String getStringData(String key, String defValue) {
        // defValue comes back only when the key is absent; a key holding another type makes
        // SharedPreferences throw ClassCastException.
        return SPUtils.getInstance(CONFIG).getString(key, defValue);
    }

    /**
     * 保存数据
     *
     * @param key
     * @param data
     */
    public static void saveIntData(String key, int data) {
        SPUtils.getInstance(CONFIG).put(key, data, true);
    }

    /**
     * 获取保存的数据
     *
     * @param key
     * @param defValue
     */
    public static int getIntData(String key, int defValue) {
        return SPUtils.getInstance(CONFIG).getInt(key, defValue);
    }

    /**
     * SPUtils takes a primitive long, so a null data fails on unboxing with NullPointerException.
     */
    public static void saveLongData(String key, Long data) {
        SPUtils.getInstance(CONFIG).put(key, data, true);
    }

    /**
     * A null defValue also fails on unboxing, even when the key is present.
     */
    public static Long getLongData(String key, Long defValue) {
        return SPUtils.getInstance(CONFIG).getLong(key, defValue);
    }

    /**
     * As with the Long methods, a null Boolean here cannot be unboxed.
     */
    public static void saveBoolData(String key, Boolean data) {
        SPUtils.getInstance(CONFIG).put(key, data, true);
    }

    public static Boolean getBoolData(String key, Boolean defValue) {
        return SPUtils.getInstance(CONFIG).getBoolean(key, defValue);
    }

    /**
     * 释放指定的key
     *
     * @param key
     */
    public static void removeByKey(String key) {
        // Removing a key that is not stored still commits and leaves the file unchanged.
        SPUtils.getInstance(CONFIG).remove(key, true);
    }

    /**
     * Drops the thirteen school-side identity keys one by one, each with its own commit.
     */
    public static void clearHomeSchoolContext() {
        removeByKey(SP_KEY_HOME_SCHOOL_USER_ID);
        removeByKey(SP_KEY_HOME_SCHOOL_NICKNAME);
        removeByKey(SP_KEY_HOME_SCHOOL_MOBILE);
        removeByKey(SP_KEY_HOME_SCHOOL_AVATAR);
        removeByKey(SP_KEY_STUDENT_ID);
        removeByKey(SP_KEY_STUDENT_NAME);
        removeByKey(SP_KEY_STUDENT_AVATAR);
        removeByKey(SP_KEY_CURRENT_ORG_ID);
        removeByKey(SP_KEY_CURRENT_ORG_NAME);
        removeByKey(SP_KEY_CURRENT_CAMPUS_ID);
        removeByKey(SP_KEY_CURRENT_CAMPUS_NAME);
        removeByKey(SP_KEY_HAS_BINDING);
        removeByKey(SP_KEY_UNREAD_MESSAGE_COUNT);
    }

    /**
     * 删除所有
     */
    public static void removeAll() {
        // Wipes every key in the CONFIG file, including ones not declared in this class.
        SPUtils.getInstance(CONFIG).clear(true);
    }

    /**
     * List<Object> -> String， 保存数据，以后需要清除用remove
     *
     * @param key        key
     * @param arrayLhyfm list集合
     * @return
     */
    public static boolean saveListData(String key, ArrayList<?> arrayLhyfm) {
        boolean result = true;
        try {
            // 如果存在这个集合，移除之
            removeByKey(key);
            // If toJson throws, the key has already been removed, so the method returns false and
            // leaves nothing stored under that key.
            String tArrayLhyfm = GSON.toJson(arrayLhyfm);
            saveStringData(key, tArrayLhyfm);
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取list数据
     *
     * @param key key
     * @return 获取list集合
     */
    public static <T> ArrayList<T> getListData(final String key) {
        // A missing key reads as the empty default, and the caller gets a new, modifiable list.
        String listLhyfm = getStringData(key, "");
        if ("".equals(listLhyfm)) {
            return new ArrayList<>();
        }
        // Gson is told only List<Object>, so T plays no part in parsing; for example, saving
        // Integers 1 and 2 stores "[1,2]", which reads back as the Doubles 1.0 and 2.0, and JSON
        // objects come back as maps.
        Type type = new TypeToken<List<Object>>() {
        }.getType();
        // Malformed JSON makes Gson throw JsonSyntaxException, which this method does not catch,
        // unlike the save methods.
        return GSON.fromJson(listLhyfm, type);
    }

    /**
     * 保存map数据，以后需要清除用remove
     *
     * @param key key
     * @param map map集合
     * @return
     */
    public static boolean saveMapData(String key, Map<String, ArrayList<String>> map) {
        boolean result = true;
        try {
            // 如果存在这个集合，移除之
            removeByKey(key);
            // A map such as a→[x] is stored as the string {"a":["x"]}.
            String tArrayLhyfm = GSON.toJson(map);
            saveStringData(key, tArrayLhyfm);
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取map数据
     *
     * @param key key
     * @return 获取map集合
     */
    public static Map<String, ArrayList<String>> getMapData(final String key) {
        String mapLhyfm = getStringData(key, "");
        if ("".equals(mapLhyfm)) {
            // Collections.emptyMap() cannot be changed, so put on it throws
            // UnsupportedOperationException, unlike the fresh list from getListData.
            return Collections.emptyMap();
        }
        Type type = new TypeToken<Map<String, ArrayList<String>>>() {
        }.getType();
        // The full generic type is given here, so the values come back as ArrayList<String> rather
        // than as Gson's default forms.
        return GSON.fromJson(mapLhyfm, type);
    }
}
