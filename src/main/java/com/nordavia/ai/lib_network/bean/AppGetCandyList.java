/*
 * Holds one page of candy records as a serializable bean: a candy count, a used count, paging
 * fields and a list of ListBean entries. Each ListBean describes one record with ids, times, an
 * action name, a thumbnail and a display name for the free flag. Fields are filled through setters
 * and read back through getters with no checks. No paging value is derived from another in this
 * class.
 */
package com.nordavia.ai.lib_network.bean;

import java.io.Serializable;
import java.util.List;

public class AppGetCandyList implements Serializable {
    @Override
    public String toString() {
        // page_size is the only paging value in quotes, since it is a String. For example,
        // current_page 2 with page_size "10" prints "current_page":2,"page_size":"10". The list
        // renders through List.toString, which calls each ListBean's toString, so it nests as
        // [{...}, {...}].
        return "{" +
                "\"candy_count\":" + candy_count +
                ",\"candy_count_use\":" + candy_count_use +
                ",\"total\":" + total +
                ",\"current_page\":" + current_page +
                ",\"page_size\":\"" + page_size + '\"' +
                ",\"total_page\":" + total_page +
                ",\"list\":" + list +
                '}';
    }

    /**
     * candy_count here is an int, while ListBean.candy_count is a String, so summing the entries
     * needs parsing.
     */
    private int candy_count;
    private int candy_count_use;
    private int total;
    private int current_page;
    /**
     * Kept as a String, so page arithmetic with it needs Integer.parseInt first. parseInt throws
     * NumberFormatException for null or non-numeric text.
     */
    private String page_size;
    private int total_page;
    /**
     * May be null when never set; the getter returns it as is and does not replace it with an
     * empty list.
     */
    private List<ListBean> list;

    public int getCandy_count() {
        return candy_count;
    }

    public void setCandy_count(int candy_count) {
        this.candy_count = candy_count;
    }

    public int getCandy_count_use() {
        return candy_count_use;
    }

    public void setCandy_count_use(int candy_count_use) {
        this.candy_count_use = candy_count_use;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getCurrent_page() {
        return current_page;
    }

    public void setCurrent_page(int current_page) {
        this.current_page = current_page;
    }

    public String getPage_size() {
        return page_size;
    }

    public void setPage_size(String page_size) {
        this.page_size = page_size;
    }

    public int getTotal_page() {
        return total_page;
    }

    public void setTotal_page(int total_page) {
        this.total_page = total_page;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public static class ListBean implements Serializable {
        @Override
        public String toString() {
            return "{" +
                    "\"id\":" + id +
                    ",\"is_free\":" + is_free +
                    ",\"task_id\":" + task_id +
                    ",\"move_id\":" + move_id +
                    ",\"user_id\":" + user_id +
                    ",\"student_id\":" + student_id +
                    ",\"submit_time\":\"" + submit_time + '\"' +
                    ",\"candy_count\":" + candy_count +
                    ",\"create_time\":\"" + create_time + '\"' +
                    ",\"action_name\":\"" + action_name + '\"' +
                    ",\"action_thumb_image\":\"" + action_thumb_image + '\"' +
                    ",\"action_id\":" + action_id +
                    ",\"is_free_name\":\"" + is_free_name + '\"' +
                    '}';
        }

        private int id;
        private int is_free;
        private int task_id;
        private int move_id;
        private int user_id;
        private int student_id;
        private String submit_time;
        /**
         * A String here, unlike the outer int candy_count. toString prints it without quotes, so a
         * value "3" shows as "candy_count":3 and an unset value as bare null.
         */
        private String candy_count;
        private String create_time;
        private String action_name;
        private String action_thumb_image;
        private int action_id;
        /**
         * A display string kept beside the numeric is_free. Nothing in this class keeps the two in
         * step.
         */
        private String is_free_name;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getIs_free() {
            return is_free;
        }

        public void setIs_free(int is_free) {
            this.is_free = is_free;
        }

        public int getTask_id() {
            return task_id;
        }

        public void setTask_id(int task_id) {
            this.task_id = task_id;
        }

        public int getMove_id() {
            return move_id;
        }

        public void setMove_id(int move_id) {
            this.move_id = move_id;
        }

        public int getUser_id() {
            return user_id;
        }

        public void setUser_id(int user_id) {
            this.user_id = user_id;
        }

        public int getStudent_id() {
            return student_id;
        }

        public void setStudent_id(int student_id) {
            this.student_id = student_id;
        }

        public String getSubmit_time() {
            return submit_time;
        }

        public void setSubmit_time(String submit_time) {
            this.submit_time = submit_time;
        }

        public String getCandy_count() {
            return candy_count;
        }

        public void setCandy_count(String candy_count) {
            this.candy_count = candy_count;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public String getAction_name() {
            return action_name;
        }

        public void setAction_name(String action_name) {
            this.action_name = action_name;
        }

        public String getAction_thumb_image() {
            return action_thumb_image;
        }

        public void setAction_thumb_image(String action_thumb_image) {
            this.action_thumb_image = action_thumb_image;
        }

        public int getAction_id() {
            return action_id;
        }

        public void setAction_id(int action_id) {
            this.action_id = action_id;
        }

        public String getIs_free_name() {
            return is_free_name;
        }

        public void setIs_free_name(String is_free_name) {
            this.is_free_name = is_free_name;
        }
    }
}
