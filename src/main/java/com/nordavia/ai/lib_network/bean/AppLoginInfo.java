/*
 * Holds the login result, made of a new-user flag and the user info. Both classes are
 * Serializable, so the object can be passed on whole with userinfo included.
 */
package com.nordavia.ai.lib_network.bean;

import java.io.Serializable;

/**
 * 登录结果（短信登录 / 一键登录）。可序列化：新用户时传给完善资料页。
 */
public class AppLoginInfo implements Serializable {
    /**
     * A raw int flag; a missing key reads as 0.
     */
    private int is_new_user;
    /**
     * Null when the key is absent, so check it before reading the token or id.
     */
    private UserinfoBean userinfo;

    public int getIs_new_user() {
        return is_new_user;
    }

    public UserinfoBean getUserinfo() {
        return userinfo;
    }

    public static class UserinfoBean implements Serializable {
        private String token;
        private int user_id;
        private String avatar;
        /**
         * Three avatar fields arrive side by side, and nothing here chooses between them.
         */
        private String avatar_man;
        private String avatar_woman;
        private String nickname;
        /**
         * A String, so leading zeros are kept.
         */
        private String mobile;
        private int dance_age;

        public String getToken() {
            return token;
        }

        public int getUser_id() {
            return user_id;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getAvatar_man() {
            return avatar_man;
        }

        public String getAvatar_woman() {
            return avatar_woman;
        }

        public String getNickname() {
            return nickname;
        }

        public String getMobile() {
            return mobile;
        }

        public int getDance_age() {
            return dance_age;
        }
    }
}
