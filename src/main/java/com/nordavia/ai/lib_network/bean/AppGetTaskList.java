/*
 * Holds a page of homework tasks, with a total count from the JSON next to a list of ListBean.
 * Each entry describes one assigned move along with its teacher, deadline and practice results.
 * All fields are read-only after parsing. Missing int keys read as 0, and missing strings and
 * lists read as null.
 */
package com.nordavia.ai.lib_network.bean;

import java.util.List;

/**
 * 作业任务列表（/api/wj.home_task/student_task_list）。
 */
public class AppGetTaskList {
    private int total;
    private List<ListBean> list;

    public int getTotal() {
        return total;
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        /**
         * Three separate ids for the task, the move and the action; none is derived from another.
         */
        private int task_id;
        private int move_id;
        private int action_id;
        /**
         * A raw int flag; no helper here turns it into a boolean.
         */
        private int is_expire;
        private String move_cover;
        private String action_level_name;
        /**
         * duration and practice_duration are independent ints from the server, and nothing in this
         * class relates or converts them.
         */
        private int duration;
        private String move_name;
        /**
         * Null when the key is absent, so check it before iterating.
         */
        private List<String> tags;
        private int move_type;
        private String end_time;
        private String teacher_name;
        private String teacher_avatar;
        /**
         * A String that may be null for a task not yet submitted; it is never parsed as a date
         * here.
         */
        private String submit_time;
        private int candy_count;
        private int practice_duration;
        /**
         * score is text, not a number, so numeric use needs parsing and a null check first.
         */
        private String score;

        public int getTask_id() {
            return task_id;
        }

        public int getMove_id() {
            return move_id;
        }

        public int getAction_id() {
            return action_id;
        }

        public int getIs_expire() {
            return is_expire;
        }

        public String getMove_cover() {
            return move_cover;
        }

        public String getAction_level_name() {
            return action_level_name;
        }

        public int getDuration() {
            return duration;
        }

        public String getMove_name() {
            return move_name;
        }

        public List<String> getTags() {
            return tags;
        }

        public int getMove_type() {
            return move_type;
        }

        public String getEnd_time() {
            return end_time;
        }

        public String getTeacher_name() {
            return teacher_name;
        }

        public String getTeacher_avatar() {
            return teacher_avatar;
        }

        public String getSubmit_time() {
            return submit_time;
        }

        public int getCandy_count() {
            return candy_count;
        }

        public int getPractice_duration() {
            return practice_duration;
        }

        public String getScore() {
            return score;
        }
    }
}
