/*
 * Holds one page of practice records as plain data. The outer object carries the paging counters
 * (total, current_page, page_size and total_page) and a list of ListBean rows. Each row describes
 * one practice submission with its move, scores, media links, teacher and student details. Nothing
 * here computes or validates, and every accessor just reads or writes its field. Both classes
 * implement Serializable and override toString to build JSON-style text by hand, with the outer
 * text taking each row's text from ListBean.toString through the list.
 */
package com.nordavia.ai.lib_network.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Plain data holder with one getter and setter per field and no checks, so any value, including a
 * negative counter or a null list, is stored as given.
 */
public class AppGetPracticeList implements Serializable {

    private int total;
    private int current_page;
    /**
     * page_size is a String while the other paging counters are ints, so toString quotes it and a
     * caller needing a number must parse it.
     */
    private String page_size;
    private int total_page;
    /**
     * Holds the rows of the current page and stays null until setList is called. getList returns
     * the same reference rather than a copy, so changes made through it show up here.
     */
    private List<ListBean> list;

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

    /**
     * One practice record. It is static so it can be created without an outer instance, and it
     * implements Serializable because serializing the outer object also serializes each element of
     * list.
     */
    public static class ListBean implements Serializable{

        private int id;
        /**
         * Kept as a raw int, with no boolean helper defined for it in this class.
         */
        private int is_free;
        private int task_id;
        private int move_id;
        private int user_id;
        private int student_id;
        /**
         * Times, scores and durations in a row are kept as Strings exactly as received, and
         * nothing here parses or formats them.
         */
        private String submit_time;
        private String score;
        private String practice_duration;
        private int candy_count;
        private String body_score;
        private String ai_evaluation;
        private String video_url;
        private String create_time;
        private String update_time;
        private String delete_time;
        private int seconds_int;
        private int move_type;

        /**
         * Of the fields declared from here on, end_time, new_duration and tags have accessors but
         * are not written by toString, so they never appear in its text.
         */
        private String end_time;
        private int is_look;
        private int status;
        private int plus;
        private String action_name;
        private String cover;
        private String action_thumb_image;
        private int action_id;
        private String action_level_id;
        private String action_level_name;
        private String teacher_name;
        private String teacher_phone;
        private String teacher_photo;
        private String teacher_from_org_id;
        private String student_name;
        private String new_duration;
        /**
         * setTags stores the caller's list reference, so later edits to that list are visible
         * through getTags.
         */
        private List<String> tags;

        public String getNew_duration() {
            return new_duration;
        }

        public void setNew_duration(String new_duration) {
            this.new_duration = new_duration;
        }

        public List<String> getTags() {
            return tags;
        }

        public void setTags(List<String> tags) {
            this.tags = tags;
        }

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

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public String getPractice_duration() {
            return practice_duration;
        }

        public void setPractice_duration(String practice_duration) {
            this.practice_duration = practice_duration;
        }

        public int getCandy_count() {
            return candy_count;
        }

        public void setCandy_count(int candy_count) {
            this.candy_count = candy_count;
        }

        public String getBody_score() {
            return body_score;
        }

        public void setBody_score(String body_score) {
            this.body_score = body_score;
        }

        public String getAi_evaluation() {
            return ai_evaluation;
        }

        public void setAi_evaluation(String ai_evaluation) {
            this.ai_evaluation = ai_evaluation;
        }

        public String getVideo_url() {
            return video_url;
        }

        public void setVideo_url(String video_url) {
            this.video_url = video_url;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public String getUpdate_time() {
            return update_time;
        }

        public void setUpdate_time(String update_time) {
            this.update_time = update_time;
        }

        public String getDelete_time() {
            return delete_time;
        }

        public void setDelete_time(String delete_time) {
            this.delete_time = delete_time;
        }

        public String getEnd_time() {
            return end_time;
        }

        public void setEnd_time(String end_time) {
            this.end_time = end_time;
        }

        public int getIs_look() {
            return is_look;
        }

        public void setIs_look(int is_look) {
            this.is_look = is_look;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getPlus() {
            return plus;
        }

        public void setPlus(int plus) {
            this.plus = plus;
        }

        public String getAction_name() {
            return action_name;
        }

        public void setAction_name(String action_name) {
            this.action_name = action_name;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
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

        public String getAction_level_id() {
            return action_level_id;
        }

        public void setAction_level_id(String action_level_id) {
            this.action_level_id = action_level_id;
        }

        public String getAction_level_name() {
            return action_level_name;
        }

        public void setAction_level_name(String action_level_name) {
            this.action_level_name = action_level_name;
        }

        public String getTeacher_name() {
            return teacher_name;
        }

        public void setTeacher_name(String teacher_name) {
            this.teacher_name = teacher_name;
        }

        public String getTeacher_phone() {
            return teacher_phone;
        }

        public void setTeacher_phone(String teacher_phone) {
            this.teacher_phone = teacher_phone;
        }

        public String getTeacher_photo() {
            return teacher_photo;
        }

        public void setTeacher_photo(String teacher_photo) {
            this.teacher_photo = teacher_photo;
        }

        public String getTeacher_from_org_id() {
            return teacher_from_org_id;
        }

        public void setTeacher_from_org_id(String teacher_from_org_id) {
            this.teacher_from_org_id = teacher_from_org_id;
        }

        public String getStudent_name() {
            return student_name;
        }

        public void setStudent_name(String student_name) {
            this.student_name = student_name;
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
         * Builds JSON-style text one field at a time. Ints are appended bare and most Strings are
         * wrapped in double quotes. A null String is appended as the letters null, so a null score
         * prints as "score":"null". A field appears in the text only if it has its own line here,
         * and each key text must be kept in step with its field name by hand.
         */
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("{\"id\":");
            sb.append(id);
            sb.append(",\"is_free\":").append(is_free);
            sb.append(",\"task_id\":").append(task_id);
            sb.append(",\"move_id\":").append(move_id);
            sb.append(",\"user_id\":").append(user_id);
            sb.append(",\"student_id\":").append(student_id);
            sb.append(",\"submit_time\":\"").append(submit_time).append('\"');
            sb.append(",\"score\":\"").append(score).append('\"');
            // practice_duration here, and delete_time further down, are Strings appended without
            // quotes, so a value of 120 prints as "practice_duration":120 and null prints as null.
            sb.append(",\"practice_duration\":").append(practice_duration);
            sb.append(",\"candy_count\":").append(candy_count);
            sb.append(",\"body_score\":\"").append(body_score).append('\"');
            sb.append(",\"ai_evaluation\":\"").append(ai_evaluation).append('\"');
            sb.append(",\"video_url\":\"").append(video_url).append('\"');
            sb.append(",\"create_time\":\"").append(create_time).append('\"');
            sb.append(",\"update_time\":\"").append(update_time).append('\"');
            sb.append(",\"delete_time\":").append(delete_time);
            sb.append(",\"is_look\":").append(is_look);
            sb.append(",\"status\":").append(status);
            sb.append(",\"plus\":").append(plus);
            sb.append(",\"action_name\":\"").append(action_name).append('\"');
            sb.append(",\"cover\":\"").append(cover).append('\"');
            sb.append(",\"action_thumb_image\":\"").append(action_thumb_image).append('\"');
            sb.append(",\"action_id\":").append(action_id);
            sb.append(",\"action_level_id\":\"").append(action_level_id).append('\"');
            sb.append(",\"action_level_name\":\"").append(action_level_name).append('\"');
            sb.append(",\"teacher_name\":\"").append(teacher_name).append('\"');
            sb.append(",\"teacher_phone\":\"").append(teacher_phone).append('\"');
            sb.append(",\"teacher_photo\":\"").append(teacher_photo).append('\"');
            sb.append(",\"teacher_from_org_id\":\"").append(teacher_from_org_id).append('\"');
            sb.append(",\"student_name\":\"").append(student_name).append('\"');
            // seconds_int and move_type are ints but are written inside quotes, so a seconds_int
            // of 45 prints as "seconds_int":"45".
            sb.append(",\"seconds_int\":\"").append(seconds_int).append('\"');
            sb.append(",\"move_type\":\"").append(move_type).append('\"');
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * Produces the page as JSON-style text. list is appended through String.valueOf, so a null
     * list prints null. Otherwise the list's own toString is used, which for standard JDK lists is
     * a bracketed, comma-and-space separated run of ListBean.toString results. Example: total 25,
     * current_page 2, page_size "10", total_page 3 and no list gives
     * {"total":25,"current_page":2,"page_size":"10","total_page":3,"list":null}.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("{\"total\":");
        sb.append(total);
        sb.append(",\"current_page\":").append(current_page);
        sb.append(",\"page_size\":\"").append(page_size).append('\"');
        sb.append(",\"total_page\":").append(total_page);
        sb.append(",\"list\":").append(list);
        sb.append('}');
        return sb.toString();
    }
}
