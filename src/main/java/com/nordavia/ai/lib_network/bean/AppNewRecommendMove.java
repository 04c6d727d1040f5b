/*
 * Holds a recommended-move listing as a total count plus a list of RowsBean rows, each row
 * carrying one move's ids, name, media strings, practice figures and tags. Both classes are plain
 * Serializable holders whose setters store values unchanged with no checks, so reference fields
 * stay null and ints stay 0 until set. Their toString methods build JSON-like text, and the outer
 * one reaches each row's toString through the list's own toString.
 */
package com.nordavia.ai.lib_network.bean;

import java.io.Serializable;
import java.util.List;

public class AppNewRecommendMove implements Serializable {

    /**
     * total is stored apart from rows, so it need not equal rows.size(); nothing in this class
     * ties the two together.
     */
    private int total;
    private List<RowsBean> rows;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<RowsBean> getRows() {
        return rows;
    }

    public void setRows(List<RowsBean> rows) {
        this.rows = rows;
    }

    @Override
    public String toString() {
        // rows is appended through List.toString, which prints "[a, b]" using RowsBean.toString
        // for each element; a null list prints as the bare word null.
        return "{" +
                "\"total\":" + total +
                ",\"rows\":" + rows +
                '}';
    }

    /**
     * One move entry; being a static nested class, it can be created and serialized without an
     * outer AppNewRecommendMove instance.
     */
    public static class RowsBean implements Serializable {

        private int is_free;
        private int rating;
        private int dance_age_type;
        private int move_id;
        private String move_name;
        private int move_type;
        private int seconds_int;
        private String thumb_image;
        private String cover;
        /**
         * practice_users is a String here while practice_users_sort is an int, so the int field is
         * the one that can be compared numerically without parsing.
         */
        private String practice_users;
        private int practice_users_sort;
        private boolean is_practiced;
        private List<String> tags;

        public int getIs_free() {
            return is_free;
        }

        public void setIs_free(int is_free) {
            this.is_free = is_free;
        }

        public int getRating() {
            return rating;
        }

        public void setRating(int rating) {
            this.rating = rating;
        }

        public int getDance_age_type() {
            return dance_age_type;
        }

        public void setDance_age_type(int dance_age_type) {
            this.dance_age_type = dance_age_type;
        }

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

        public int getMove_type() {
            return move_type;
        }

        public void setMove_type(int move_type) {
            this.move_type = move_type;
        }

        public int getSeconds_int() {
            return seconds_int;
        }

        public void setSeconds_int(int seconds_int) {
            this.seconds_int = seconds_int;
        }

        public String getThumb_image() {
            return thumb_image;
        }

        public void setThumb_image(String thumb_image) {
            this.thumb_image = thumb_image;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getPractice_users() {
            return practice_users;
        }

        public void setPractice_users(String practice_users) {
            this.practice_users = practice_users;
        }

        public int getPractice_users_sort() {
            return practice_users_sort;
        }

        public void setPractice_users_sort(int practice_users_sort) {
            this.practice_users_sort = practice_users_sort;
        }

        /**
         * The getter takes the is-prefix used for boolean properties on top of the field name
         * is_practiced, giving the doubled isIs; the setter keeps the set prefix.
         */
        public boolean isIs_practiced() {
            return is_practiced;
        }

        public void setIs_practiced(boolean is_practiced) {
            this.is_practiced = is_practiced;
        }

        public List<String> getTags() {
            return tags;
        }

        public void setTags(List<String> tags) {
            this.tags = tags;
        }

        @Override
        public String toString() {
            // String fields are wrapped in double quotes as they are, so a null move_name prints
            // as "null" inside quotes, while the ints, the boolean and the tags list print bare;
            // e.g. move_id 12 with tags [a, b] gives "move_id":12 and "tags":[a, b].
            return "{" +
                    "\"is_free\":" + is_free +
                    ",\"rating\":" + rating +
                    ",\"dance_age_type\":" + dance_age_type +
                    ",\"move_id\":" + move_id +
                    ",\"move_name\":\"" + move_name + '\"' +
                    ",\"move_type\":" + move_type +
                    ",\"seconds_int\":" + seconds_int +
                    ",\"thumb_image\":\"" + thumb_image + '\"' +
                    ",\"cover\":\"" + cover + '\"' +
                    ",\"practice_users\":\"" + practice_users + '\"' +
                    ",\"practice_users_sort\":" + practice_users_sort +
                    ",\"is_practiced\":" + is_practiced +
                    ",\"tags\":" + tags +
                    '}';
        }
    }
}
