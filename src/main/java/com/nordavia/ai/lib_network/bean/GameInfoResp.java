/*
 * Models a game info response: the caller's ranking, a popup image, a prize block, a deadline
 * number, recent registrations and a list of ranked moves. Each part is a plain nested holder with
 * getters and setters only; unlike AppNewRecommendMove or AppUserInfo, none of these classes
 * implements Serializable or overrides toString. Unset object fields stay null and ints stay 0, so
 * callers reading ranking, prizes or the lists need to handle null.
 */
package com.nordavia.ai.lib_network.bean;

import java.util.List;

public class GameInfoResp {

    private RankingBean ranking;
    private String popup_image;
    private PrizesBean prizes;
    /**
     * deadline is an int whose unit is not fixed by this class; it is stored and returned
     * unchanged.
     */
    private int deadline;
    /**
     * registrations and ranking_moves are lists of the nested beans below, kept as the same list
     * objects passed to the setters.
     */
    private List<RegistrationsBean> registrations;
    private List<RankingMovesBean> ranking_moves;

    public RankingBean getRanking() {
        return ranking;
    }

    public void setRanking(RankingBean ranking) {
        this.ranking = ranking;
    }

    public String getPopup_image() {
        return popup_image;
    }

    public void setPopup_image(String popup_image) {
        this.popup_image = popup_image;
    }

    public PrizesBean getPrizes() {
        return prizes;
    }

    public void setPrizes(PrizesBean prizes) {
        this.prizes = prizes;
    }

    public int getDeadline() {
        return deadline;
    }

    public void setDeadline(int deadline) {
        this.deadline = deadline;
    }

    public List<RegistrationsBean> getRegistrations() {
        return registrations;
    }

    public void setRegistrations(List<RegistrationsBean> registrations) {
        this.registrations = registrations;
    }

    public List<RankingMovesBean> getRanking_moves() {
        return ranking_moves;
    }

    public void setRanking_moves(List<RankingMovesBean> ranking_moves) {
        this.ranking_moves = ranking_moves;
    }

    /**
     * The caller's own placing as two ints, my_ranking and distance_to_rank, with no value derived
     * between them here.
     */
    public static class RankingBean {

        private int my_ranking;
        private int distance_to_rank;

        public int getMy_ranking() {
            return my_ranking;
        }

        public void setMy_ranking(int my_ranking) {
            this.my_ranking = my_ranking;
        }

        public int getDistance_to_rank() {
            return distance_to_rank;
        }

        public void setDistance_to_rank(int distance_to_rank) {
            this.distance_to_rank = distance_to_rank;
        }
    }

    /**
     * Prize block with one icon, one subtitle and a list of title strings; titles stays null if
     * never set.
     */
    public static class PrizesBean {

        private String icon;
        private String subtitle;
        private List<String> titles;

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public List<String> getTitles() {
            return titles;
        }

        public void setTitles(List<String> titles) {
            this.titles = titles;
        }
    }

    /**
     * One registration entry holding a student side and an org side, each with a name, an icon
     * string and a time_ago string that is stored as text rather than computed here.
     */
    public static class RegistrationsBean {

        private String student_name;
        private String student_icon;
        private String student_time_ago;
        private String org_name;
        private String org_icon;
        private String org_time_ago;

        public String getStudent_name() {
            return student_name;
        }

        public void setStudent_name(String student_name) {
            this.student_name = student_name;
        }

        public String getStudent_icon() {
            return student_icon;
        }

        public void setStudent_icon(String student_icon) {
            this.student_icon = student_icon;
        }

        public String getStudent_time_ago() {
            return student_time_ago;
        }

        public void setStudent_time_ago(String student_time_ago) {
            this.student_time_ago = student_time_ago;
        }

        public String getOrg_name() {
            return org_name;
        }

        public void setOrg_name(String org_name) {
            this.org_name = org_name;
        }

        public String getOrg_icon() {
            return org_icon;
        }

        public void setOrg_icon(String org_icon) {
            this.org_icon = org_icon;
        }

        public String getOrg_time_ago() {
            return org_time_ago;
        }

        public void setOrg_time_ago(String org_time_ago) {
            this.org_time_ago = org_time_ago;
        }
    }

    /**
     * One ranked move; it shares move_id, move_type, move_name, thumb_image, cover and seconds_int
     * with AppNewRecommendMove.RowsBean but is a separate class, and its practice_users is an int
     * where RowsBean has a String.
     */
    public static class RankingMovesBean {

        private int move_id;
        private int move_type;
        private String move_name;
        private String thumb_image;
        private String cover;
        private String cover_png;
        private int practice_users;
        /**
         * Duration appears three ways, duration and new_duration as strings and seconds_int as an
         * int; none is derived from another here, so they can disagree if set separately.
         */
        private String duration;
        private int seconds_int;
        private String new_duration;

        public int getMove_id() {
            return move_id;
        }

        public void setMove_id(int move_id) {
            this.move_id = move_id;
        }

        public int getMove_type() {
            return move_type;
        }

        public void setMove_type(int move_type) {
            this.move_type = move_type;
        }

        public String getMove_name() {
            return move_name;
        }

        public void setMove_name(String move_name) {
            this.move_name = move_name;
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

        public String getCover_png() {
            return cover_png;
        }

        public void setCover_png(String cover_png) {
            this.cover_png = cover_png;
        }

        public int getPractice_users() {
            return practice_users;
        }

        public void setPractice_users(int practice_users) {
            this.practice_users = practice_users;
        }

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public int getSeconds_int() {
            return seconds_int;
        }

        public void setSeconds_int(int seconds_int) {
            this.seconds_int = seconds_int;
        }

        public String getNew_duration() {
            return new_duration;
        }

        public void setNew_duration(String new_duration) {
            this.new_duration = new_duration;
        }
    }
}
