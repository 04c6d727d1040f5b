/*
 * Models a practice report: headline fields (title, dance name, level, score, counts and timing),
 * a map of dimension scores, a replay summary and a list of per-body-part results. Two nested
 * types hang directly off the report, PracticeReplayBean for the replay card and PartsBean for
 * each part, and PartsBean in turn declares ProblemBean. Everything is plain state with getters
 * and setters. The only logic is in the JSON-style toString methods, which build text by
 * concatenation and call each child's toString. Values that appear as text in the sample, such as
 * the duration 0:23 or the deviation 4°, are kept as strings.
 */
package com.nordavia.ai.lib_network.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class ActionGetNewReport implements Serializable {
    private String title;
    private String dance_name;
    /**
     * level is text and level_id an int; the class stores the two independently and does nothing
     * to keep them consistent.
     */
    private String level;
    private int level_id;
    /**
     * The report score is an int, unlike PartsBean.score, which holds text such as 不错 in the
     * sample.
     */
    private int score;
    private int item_count;
    /**
     * practice_duration is free text while seconds_int holds a separate integer; neither is
     * derived from the other here.
     */
    private String practice_duration;
    private String analysis_time;
    /**
     * Keys and values are both strings, so numeric scores must be parsed by the reader; a null map
     * prints as null in toString.
     */
    private HashMap<String, String> dimension_scores;
    private String basic_title;
    private String overall_evaluation;
    /**
     * Null unless set, and printed through PracticeReplayBean, which has no toString of its own.
     */
    private PracticeReplayBean practice_replay;
    /**
     * A null list prints as null and an empty one as [].
     */
    private List<PartsBean> parts;
    private int seconds_int;
    private int candy_count;//累计糖果值

    public int getCandy_count() {
        return candy_count;
    }

    public void setCandy_count(int candy_count) {
        this.candy_count = candy_count;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDance_name() {
        return dance_name;
    }

    public void setDance_name(String dance_name) {
        this.dance_name = dance_name;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public int getLevel_id() {
        return level_id;
    }

    public void setLevel_id(int level_id) {
        this.level_id = level_id;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getItem_count() {
        return item_count;
    }

    public void setItem_count(int item_count) {
        this.item_count = item_count;
    }

    public String getPractice_duration() {
        return practice_duration;
    }

    public void setPractice_duration(String practice_duration) {
        this.practice_duration = practice_duration;
    }

    public String getAnalysis_time() {
        return analysis_time;
    }

    public void setAnalysis_time(String analysis_time) {
        this.analysis_time = analysis_time;
    }

    public HashMap<String, String> getDimension_scores() {
        return dimension_scores;
    }

    public void setDimension_scores(HashMap<String, String> dimension_scores) {
        this.dimension_scores = dimension_scores;
    }

    public String getBasic_title() {
        return basic_title;
    }

    public void setBasic_title(String basic_title) {
        this.basic_title = basic_title;
    }

    public String getOverall_evaluation() {
        return overall_evaluation;
    }

    public void setOverall_evaluation(String overall_evaluation) {
        this.overall_evaluation = overall_evaluation;
    }

    public PracticeReplayBean getPractice_replay() {
        return practice_replay;
    }

    public void setPractice_replay(PracticeReplayBean practice_replay) {
        this.practice_replay = practice_replay;
    }

    public List<PartsBean> getParts() {
        return parts;
    }

    public void setParts(List<PartsBean> parts) {
        this.parts = parts;
    }


    public int getSeconds_int() {
        return seconds_int;
    }

    public void setSeconds_int(int seconds_int) {
        this.seconds_int = seconds_int;
    }


    @Override
    public String toString() {
        // seconds_int is placed right after practice_duration and, although it is an int, wrapped
        // in quotes, so 23 becomes "seconds_int":"23". candy_count is not written at all. Nested
        // objects and the parts list use their own toString.
        return "{" +
                "\"title\":\"" + title + '\"' +
                ",\"dance_name\":\"" + dance_name + '\"' +
                ",\"level\":\"" + level + '\"' +
                ",\"level_id\":" + level_id +
                ",\"score\":" + score +
                ",\"item_count\":" + item_count +
                ",\"practice_duration\":\"" + practice_duration + '\"' + ",\"seconds_int\":\"" + seconds_int + '\"' +
                ",\"analysis_time\":\"" + analysis_time + '\"' +
                ",\"dimension_scores\":" + dimension_scores +
                ",\"basic_title\":\"" + basic_title + '\"' +
                ",\"overall_evaluation\":\"" + overall_evaluation + '\"' +
                ",\"practice_replay\":" + practice_replay +
                ",\"parts\":" + parts +
                '}';
    }

    /**
     * Summary of the replay card. It declares no toString, so the report's toString shows it in
     * Object's default class-name@hash form.
     */
    public static class PracticeReplayBean implements Serializable {
        /**
         * title : 练习回放
         * type : 0
         * item_count : 5
         * duration : 0:23
         * cover_img :  封面图地址
         * cover_video : 封面视频地址
         */

        private String title;
        /**
         * An int code, 0 in the sample; an unset value also reads 0.
         */
        private int type;
        private int item_count;
        /**
         * Held as display text such as 0:23, not converted to seconds.
         */
        private String duration;
        private String cover_img;
        private String cover_video;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getItem_count() {
            return item_count;
        }

        public void setItem_count(int item_count) {
            this.item_count = item_count;
        }

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public String getCover_img() {
            return cover_img;
        }

        public void setCover_img(String cover_img) {
            this.cover_img = cover_img;
        }

        public String getCover_video() {
            return cover_video;
        }

        public void setCover_video(String cover_video) {
            this.cover_video = cover_video;
        }
    }

    /**
     * One body-part result: a name, a text score and rating, a problem string, a deviation string
     * such as 4°, three int angles and a standard label.
     */
    public static class PartsBean implements Serializable {
        /**
         * name : 髋部
         * score : 不错
         * rating : 动作幅度较小，还需要再多练习，可适当佩戴腰包进行训练
         * problem : {"score":"25.42","comments":"做抖肩动作时晃动的幅度较小和快"}
         * deviation_angle : 4°
         * angle_start : 600
         * angle_current : 300
         * angle_end : 0
         * standard : 高
         */

        private String name;
        private String score;
        private String rating;

        /**
         * Stored as raw text. toString inserts it without quotes, so object text such as
         * {"score":"25.42",...} appears nested as is.
         */
        private String problem;
        private String deviation_angle;
        /**
         * Three int angle readings, 600, 300 and 0 in the sample. They default to 0, so an unset
         * reading looks like a real zero.
         */
        private int angle_start;
        private int angle_current;
        private int angle_end;
        private String standard;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public String getRating() {
            return rating;
        }

        public void setRating(String rating) {
            this.rating = rating;
        }

        public String getProblem() {
            return problem;
        }

        public void setProblem(String problem) {
            this.problem = problem;
        }

        public String getDeviation_angle() {
            return deviation_angle;
        }

        public void setDeviation_angle(String deviation_angle) {
            this.deviation_angle = deviation_angle;
        }

        public int getAngle_start() {
            return angle_start;
        }

        public void setAngle_start(int angle_start) {
            this.angle_start = angle_start;
        }

        public int getAngle_current() {
            return angle_current;
        }

        public void setAngle_current(int angle_current) {
            this.angle_current = angle_current;
        }

        public int getAngle_end() {
            return angle_end;
        }

        public void setAngle_end(int angle_end) {
            this.angle_end = angle_end;
        }

        public String getStandard() {
            return standard;
        }

        public void setStandard(String standard) {
            this.standard = standard;
        }


        @Override
        public String toString() {
            // Quoting differs by field: angle_start and angle_end are bare, while angle_current is
            // quoted, so 300 prints as "angle_current":"300". problem is inserted unquoted.
            return "{" +
                    "\"name\":\"" + name + '\"' +
                    ",\"score\":\"" + score + '\"' +
                    ",\"rating\":\"" + rating + '\"' +
                    ",\"problem\":" + problem +
                    ",\"deviation_angle\":\"" + deviation_angle + '\"' +
                    ",\"angle_start\":" + angle_start +
                    ",\"angle_current\":\"" + angle_current + '\"' +
                    ",\"angle_end\":" + angle_end +
                    ",\"standard\":\"" + standard + '\"' +
                    '}';
        }

        /**
         * A score and a comment for one problem, both text. Its toString quotes both values,
         * giving {"score":"25.42","comments":"..."} for the sample.
         */
        public static class ProblemBean implements Serializable {
            /**
             * score : 25.42
             * comments : 做抖肩动作时晃动的幅度较小和快
             */

            private String score;
            private String comments;

            public String getScore() {
                return score;
            }

            public void setScore(String score) {
                this.score = score;
            }

            public String getComments() {
                return comments;
            }

            public void setComments(String comments) {
                this.comments = comments;
            }


            @Override
            public String toString() {
                return "{" +
                        "\"score\":\"" + score + '\"' +
                        ",\"comments\":\"" + comments + '\"' +
                        '}';
            }
        }
    }
}
