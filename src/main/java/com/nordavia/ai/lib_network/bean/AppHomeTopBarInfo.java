/*
 * Describes the home top bar: a user_info block and an ordered list of categories, each category
 * holding its own list of moves. The outer object owns the categories, each CategoriesBean owns
 * its MovesBean list, and toString walks the same tree, with each level appending its children's
 * toString. The only logic is MovesBean.isTask, which compares is_task with TASK_TYPE defined
 * here. Every level implements Serializable, so serializing the root also serializes every nested
 * bean.
 */
package com.nordavia.ai.lib_network.bean;

import java.io.Serializable;
import java.util.List;

public class AppHomeTopBarInfo implements Serializable {

    /**
     * The is_task value that marks a move as a task. isTask compares against it, so changing it
     * changes which moves count as tasks wherever isTask is called.
     */
    public static final int TASK_TYPE = 1;

    private UserInfoBean user_info;
    /**
     * Stored and returned as the same reference with no copying, so a null list stays null.
     */
    private List<CategoriesBean> categories;

    public UserInfoBean getUser_info() {
        return user_info;
    }

    public void setUser_info(UserInfoBean user_info) {
        this.user_info = user_info;
    }

    public List<CategoriesBean> getCategories() {
        return categories;
    }

    public void setCategories(List<CategoriesBean> categories) {
        this.categories = categories;
    }

    /**
     * Nested beans are appended through String.valueOf. A missing user_info prints null and a
     * present one prints UserInfoBean.toString, while categories print in the list's own bracketed
     * form with each element from CategoriesBean.toString.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("{\"user_info\":");
        sb.append(user_info);
        sb.append(",\"categories\":").append(categories);
        sb.append('}');
        return sb.toString();
    }

    public static class UserInfoBean implements Serializable {

        private String avatar;
        private String username;
        /**
         * nickname is typed Object, so whatever value is set is kept as is. toString appends it
         * unquoted through its own toString, so a String value prints bare and null prints null.
         */
        private Object nickname;
        private int today_duration;
        private int dance_age_type;

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public Object getNickname() {
            return nickname;
        }

        public void setNickname(Object nickname) {
            this.nickname = nickname;
        }

        public int getToday_duration() {
            return today_duration;
        }

        public void setToday_duration(int today_duration) {
            this.today_duration = today_duration;
        }

        public int getDance_age_type() {
            return dance_age_type;
        }

        public void setDance_age_type(int dance_age_type) {
            this.dance_age_type = dance_age_type;
        }

        /**
         * avatar and username are quoted but nickname, being an Object, is not, so a null avatar
         * prints "avatar":"null".
         */
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("{\"avatar\":\"");
            sb.append(avatar).append('\"');
            sb.append(",\"username\":\"").append(username).append('\"');
            sb.append(",\"nickname\":").append(nickname);
            sb.append(",\"today_duration\":").append(today_duration);
            sb.append(",\"dance_age_type\":").append(dance_age_type);
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * One category together with its moves. It is static so it can be built on its own, and
     * Serializable so it is serialized along with the outer object.
     */
    public static class CategoriesBean implements Serializable {

        private int category_id;
        private String category_name;
        private List<MovesBean> moves;

        public int getCategory_id() {
            return category_id;
        }

        public void setCategory_id(int category_id) {
            this.category_id = category_id;
        }

        public String getCategory_name() {
            return category_name;
        }

        public void setCategory_name(String category_name) {
            this.category_name = category_name;
        }

        public List<MovesBean> getMoves() {
            return moves;
        }

        public void setMoves(List<MovesBean> moves) {
            this.moves = moves;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("{\"category_id\":");
            sb.append(category_id);
            sb.append(",\"category_name\":\"").append(category_name).append('\"');
            sb.append(",\"moves\":").append(moves);
            sb.append('}');
            return sb.toString();
        }

        /**
         * One move inside a category. The String duration and the int duration_int are stored
         * independently, and nothing here keeps them in agreement.
         */
        public static class MovesBean implements Serializable {

            private int move_id;
            private String move_name;
            private String cover;
            private String homepage_cover;
            private String practice_video;
            private String music;
            private String duration;
            private int is_remote;
            private int is_task;
            private int duration_int;
            private int task_id;
            private int seconds_int;
            private int move_type;

            public int getMove_id() {
                return move_id;
            }

            public void setMove_id(int move_id) {
                this.move_id = move_id;
            }

            public String getMove_name() {
                return move_name;
            }

            public void setMove_name(String move_name) {
                this.move_name = move_name;
            }

            public String getCover() {
                return cover;
            }

            public void setCover(String cover) {
                this.cover = cover;
            }

            public String getHomepage_cover() {
                return homepage_cover;
            }

            public void setHomepage_cover(String homepage_cover) {
                this.homepage_cover = homepage_cover;
            }

            public String getPractice_video() {
                return practice_video;
            }

            public void setPractice_video(String practice_video) {
                this.practice_video = practice_video;
            }

            public String getMusic() {
                return music;
            }

            public void setMusic(String music) {
                this.music = music;
            }

            public String getDuration() {
                return duration;
            }

            public void setDuration(String duration) {
                this.duration = duration;
            }

            public int getIs_remote() {
                return is_remote;
            }

            public void setIs_remote(int is_remote) {
                this.is_remote = is_remote;
            }

            public int getIs_task() {
                return is_task;
            }

            /**
             * True only when is_task equals TASK_TYPE exactly: 1 gives true, while 0, 2 or -1 give
             * false. getIs_task still returns the raw value for callers that need other codes.
             */
            public boolean isTask() {
                return is_task == AppHomeTopBarInfo.TASK_TYPE;
            }

            public void setIs_task(int is_task) {
                this.is_task = is_task;
            }

            public int getDuration_int() {
                return duration_int;
            }

            public void setDuration_int(int duration_int) {
                this.duration_int = duration_int;
            }

            public int getTask_id() {
                return task_id;
            }

            public void setTask_id(int task_id) {
                this.task_id = task_id;
            }

            public int getSeconds_int() {
                return seconds_int;
            }

            public void setSeconds_int(int seconds_int) {
                this.seconds_int = seconds_int;
            }

            public int getMove_type() {
                return move_type;
            }

            public void setMove_type(int move_type) {
                this.move_type = move_type;
            }

            /**
             * Starts with task_id even though that field is declared later. Strings are quoted and
             * ints are bare, so a null music prints "music":"null" and an is_task of 1 prints
             * "is_task":1.
             */
            @Override
            public String toString() {
                final StringBuilder sb = new StringBuilder("{\"task_id\":");
                sb.append(task_id);
                sb.append(",\"move_id\":").append(move_id);
                sb.append(",\"move_name\":\"").append(move_name).append('\"');
                sb.append(",\"cover\":\"").append(cover).append('\"');
                sb.append(",\"homepage_cover\":\"").append(homepage_cover).append('\"');
                sb.append(",\"practice_video\":\"").append(practice_video).append('\"');
                sb.append(",\"music\":\"").append(music).append('\"');
                sb.append(",\"duration\":\"").append(duration).append('\"');
                sb.append(",\"is_remote\":").append(is_remote);
                sb.append(",\"is_task\":").append(is_task);
                sb.append(",\"duration_int\":").append(duration_int);
                sb.append(",\"seconds_int\":").append(seconds_int);
                sb.append(",\"move_type\":").append(move_type);
                sb.append('}');
                return sb.toString();
            }
        }
    }
}
