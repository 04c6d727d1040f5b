/*
 * Holds a scoring response: a status code and message wrapping a DataBean with a total score, a
 * loosely typed level summary, per-body-part details, audio tips and a can_start flag. Part
 * details nest two levels deeper, with PartDetailsBean for each body part and AnglesDetailBean for
 * each checked movement, plus a list of DeductionDetailBean point deductions. The one piece of
 * real logic is DataBean.getUserAngles, which flattens the angle checks of all parts into a single
 * map from check name to actual value. Everything else is stored state with getters, setters and
 * JSON-style toString methods built by concatenation.
 */
package com.nordavia.ai.lib_network.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ActionGetScoreResponse implements Serializable {

    /**
     * code : 200
     * data : {"level_summary":{"哼唱":[{"assessment_name":"快乐丰收猫","assessment_keys":{"行走":[{"value":"0.75","name":"踩点","total":4},{"value":"0.52","name":"律动","total":4},{"value":"5.60","name":"类型","total":6}],"招财猫":[{"value":"15.65","name":"角度","total":16}],"旋转":[{"value":"0.33","name":"次数","total":1}],"额外动作":[{"value":"0.14","name":"幅度","total":1}]},"value":52},{"assessment_name":"劲儿劲儿咕噜噜","assessment_keys":{"旋转":[{"value":"0.33","name":"次数","total":1},{"value":"4.79","name":"角度","total":5}]},"value":G}]},"part_details":{"手":{"score":50,"level":"G","angles_detail":{"随节奏摇摆":{"dimension":"律动","angles":{"左手":162.98,"右手":"162.98"},"standard":155,"actual":50,"difference":-50,"level":"G"}}},"肩":{"score":100,"level":"S","angles_detail":{"随节奏转动":{"dimension":"旋转","angles":{"左肩转动":286.48,"右肩转动":"285.68"},"standard":687,"actual":100,"difference":"-40.99","level":"S"},"肩自发动作":{"dimension":"额外动作","angles":{"左肩摇摆":5.77,"右肩摇摆":"6.0"},"standard":21,"actual":100,"difference":-175,"level":"S"}}},"胯":{"score":89,"level":"E","angles_detail":{"随节奏摇摆":{"dimension":"律动","angles":{"左胯":78.0,"右胯":"78.0"},"standard":78,"actual":89,"difference":-11,"level":"E"}}},"躯干":{"score":100,"level":"S","angles_detail":{"随节奏转动":{"dimension":"旋转","angles":{"左躯干":688.87,"右躯干":"679.14"},"standard":687,"actual":100,"difference":"1.8","level":"S"}}},"身体":{"score":"100","level":"S","angles_detail":{"整体移动幅度":{"dimension":"行走","angles":{"左移":6.23,"右移":"6.23"},"standard":5,"actual":100,"difference":"+21.49","level":"S"}}},"膝":{"score":100,"level":"S","angles_detail":{"随节奏抬腿":{"dimension":"类型","angles":{"左摆动":30.19,"右摆动":"30.20"},"standard":18,"actual":100,"difference":"+9.28","level":"S"},"随节奏屈腿":{"dimension":"踩点","angles":{"左摆动":16.9,"右摆动":"16.9"},"standard":17,"actual":100,"difference":"-0.29","level":"S"}}},"手臂":{"score":0,"level":"C","angles_detail":{"伸缩":{"dimension":"类型","angles":{"左手臂":6.46,"右手臂":"6.22"},"standard":3.0,"actual":0,"difference":"+3.14","level":"C"},"随节奏摇摆":{"dimension":"律动","angles":{"左手臂":86.52,"右手臂":"86.52"},"standard":259,"actual":0,"difference":-47,"level":"C"},"随节奏摆动":{"dimension":"踩点","angles":{"左手臂摆动":17.68,"右手臂摆动":"18.90"},"standard":6,"actual":0,"difference":-2.93,"level":"C"}}}},"total_score":71}
     * msg : OK
     */

    private int code;
    private DataBean data;
    private String msg;

    /**
     * code defaults to 0 when never set; the sample shows 200 together with msg OK.
     */
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "{" +
                "\"code\":" + code +
                ",\"data\":" + data +
                ",\"msg\":\"" + msg + '\"' +
                '}';
    }

    /**
     * Payload of the response. The sample above shows level_summary and part_details keyed by
     * Chinese group and body-part names, with total_score 71.
     */
    public static class DataBean implements Serializable {
        /**
         * level_summary : {"哼唱":[{"assessment_name":"快乐丰收猫","assessment_keys":{"行走":[{"value":"0.75","name":"踩点","total":4},{"value":"0.52","name":"律动","total":4},{"value":"5.60","name":"类型","total":6}],"招财猫":[{"value":"15.65","name":"角度","total":16}],"旋转":[{"value":"0.33","name":"次数","total":1}],"额外动作":[{"value":"0.14","name":"幅度","total":1}]},"value":52},{"assessment_name":"劲儿劲儿咕噜噜","assessment_keys":{"旋转":[{"value":"0.33","name":"次数","total":1},{"value":"4.79","name":"角度","total":5}]},"value":G}]}
         * part_details : {"手":{"score":50,"level":"G","angles_detail":{"随节奏摇摆":{"dimension":"律动","angles":{"左手":162.98,"右手":"162.98"},"standard":155,"actual":50,"difference":-50,"level":"G"}}},"肩":{"score":100,"level":"S","angles_detail":{"随节奏转动":{"dimension":"旋转","angles":{"左肩转动":286.48,"右肩转动":"285.68"},"standard":687,"actual":100,"difference":"-40.99","level":"S"},"肩自发动作":{"dimension":"额外动作","angles":{"左肩摇摆":5.77,"右肩摇摆":"6.0"},"standard":21,"actual":100,"difference":-175,"level":"S"}}},"胯":{"score":89,"level":"E","angles_detail":{"随节奏摇摆":{"dimension":"律动","angles":{"左胯":78.0,"右胯":"78.0"},"standard":78,"actual":89,"difference":-11,"level":"E"}}},"躯干":{"score":100,"level":"S","angles_detail":{"随节奏转动":{"dimension":"旋转","angles":{"左躯干":688.87,"右躯干":"679.14"},"standard":687,"actual":100,"difference":"1.8","level":"S"}}},"身体":{"score":"100","level":"S","angles_detail":{"整体移动幅度":{"dimension":"行走","angles":{"左移":6.23,"右移":"6.23"},"standard":5,"actual":100,"difference":"+21.49","level":"S"}}},"膝":{"score":100,"level":"S","angles_detail":{"随节奏抬腿":{"dimension":"类型","angles":{"左摆动":30.19,"右摆动":"30.20"},"standard":18,"actual":100,"difference":"+9.28","level":"S"},"随节奏屈腿":{"dimension":"踩点","angles":{"左摆动":16.9,"右摆动":"16.9"},"standard":17,"actual":100,"difference":"-0.29","level":"S"}}},"手臂":{"score":0,"level":"C","angles_detail":{"伸缩":{"dimension":"类型","angles":{"左手臂":6.46,"右手臂":"6.22"},"standard":3.0,"actual":0,"difference":"+3.14","level":"C"},"随节奏摇摆":{"dimension":"律动","angles":{"左手臂":86.52,"右手臂":"86.52"},"standard":259,"actual":0,"difference":-47,"level":"C"},"随节奏摆动":{"dimension":"踩点","angles":{"左手臂摆动":17.68,"右手臂摆动":"18.90"},"standard":6,"actual":0,"difference":-2.93,"level":"C"}}}}
         * total_score : 71
         */

        private HashMap<String, List<HashMap<String, Object>>> level_summary;
        /**
         * Maps a body-part name to its details; apart from toString, only getUserAngles walks into
         * it.
         */
        private HashMap<String, PartDetailsBean> part_details;
        /**
         * 71 in the sample; 0 when never set.
         */
        private int total_score;
        /**
         * A list of string maps, null unless set; neither it nor can_start is written by toString.
         */
        private List<HashMap<String, String>> audio_tips;
        /**
         * False by default, so a missing flag reads the same as an explicit false.
         */
        private boolean can_start;

        public boolean isCan_start() {
            return can_start;
        }

        public void setCan_start(boolean can_start) {
            this.can_start = can_start;
        }

        public int getTotal_score() {
            return total_score;
        }

        public void setTotal_score(int total_score) {
            this.total_score = total_score;
        }

        public List<HashMap<String, String>> getAudio_tips() {
            return audio_tips;
        }

        public void setAudio_tips(List<HashMap<String, String>> audio_tips) {
            this.audio_tips = audio_tips;
        }

        /**
         * Returns the stored map itself, so changes made by the caller show up in this object.
         * Each group maps to a list of maps whose values are plain Object and must be cast.
         */
        public HashMap<String, List<HashMap<String, Object>>> getLevel_summary() {
            return level_summary;
        }

        public void setLevel_summary(HashMap<String, List<HashMap<String, Object>>> level_summary) {
            this.level_summary = level_summary;
        }

        public HashMap<String, PartDetailsBean> getPart_details() {
            return part_details;
        }

        /**
         * Flattens part_details into one map from angle-check name to that check's actual score as
         * a double, building a new map on each call. The key is the check name alone, so the body
         * part the check came from is dropped.
         */
        public HashMap<String, Double> getUserAngles() {
            HashMap<String, Double> angles = new HashMap<>();
            // Null or empty part_details gives back the empty map, never null.
            if (part_details == null || part_details.size() <= 0)
                return angles;

            // HashMap iteration order is unspecified, so when two parts share a check name, which
            // part's value survives the later put is not fixed. In the sample, 手, 胯 and 手臂 all
            // have 随节奏摇摆, with actuals 50, 89 and 0, and the result keeps only one of the three.
            Iterator<Map.Entry<String, PartDetailsBean>> partIterator = part_details.entrySet().iterator();
            while (partIterator.hasNext()) {
                Map.Entry<String, PartDetailsBean> item = partIterator.next();
                PartDetailsBean bean = item.getValue();
                HashMap<String, PartDetailsBean.AnglesDetailBean> angleDetailBeanHashMap = bean.getAngles_detail();
                // A part without angle checks contributes nothing and is skipped, so the outer
                // loop carries on with the next part.
                if (angleDetailBeanHashMap == null || angleDetailBeanHashMap.size() <= 0)
                    continue;

                Iterator<Map.Entry<String, PartDetailsBean.AnglesDetailBean>> angleIterator = angleDetailBeanHashMap.entrySet().iterator();
                while (angleIterator.hasNext()) {
                    Map.Entry<String, PartDetailsBean.AnglesDetailBean> angleItem = angleIterator.next();
                    PartDetailsBean.AnglesDetailBean angleDetailBea = angleItem.getValue();
                    // actual is an int, so the cast only widens it: 89 becomes 89.0. The per-side
                    // readings in angles are not used.
                    angles.put(angleItem.getKey(), (double) angleDetailBea.getActual());
                }
            }
            return angles;
        }

        public void setPart_details(HashMap<String, PartDetailsBean> part_details) {
            this.part_details = part_details;
        }

        @Override
        public String toString() {
            // Only level_summary, part_details and total_score are written. The maps print through
            // HashMap.toString, so their entries appear in key=value form inside the JSON-style
            // text.
            return "{" +
                    "\"level_summary\":" + level_summary +
                    ",\"part_details\":" + part_details +
                    ",\"total_score\":" + total_score +
                    '}';
        }

        /**
         * Score, level text and angle checks for one body part, plus a list of deductions that is
         * null unless set.
         */
        public static class PartDetailsBean implements Serializable {
            /**
             * score : 50
             * level : G
             * angles_detail : {"随节奏摇摆":{"dimension":"律动","angles":{"左手":162.98,"右手":"162.98"},"standard":155,"actual":50,"difference":-50,"level":"G"}}
             */

            private int score;
            private String level;
            /**
             * Keyed by the check name that getUserAngles uses as its output key.
             */
            private HashMap<String, AnglesDetailBean> angles_detail;
            /**
             * Not in the sample above; null unless set, which toString prints as null.
             */
            private List<DeductionDetailBean> deduction_detail;

            public HashMap<String, AnglesDetailBean> getAngles_detail() {
                return angles_detail;
            }

            public void setAngles_detail(HashMap<String, AnglesDetailBean> angles_detail) {
                this.angles_detail = angles_detail;
            }

            public String getLevel() {
                return level;
            }

            public void setLevel(String level) {
                this.level = level;
            }

            public int getScore() {
                return score;
            }

            public void setScore(int score) {
                this.score = score;
            }

            public List<DeductionDetailBean> getDeduction_detail() {
                return deduction_detail;
            }

            public void setDeduction_detail(List<DeductionDetailBean> deduction_detail) {
                this.deduction_detail = deduction_detail;
            }

            @Override
            public String toString() {
                // Prints angles_detail first and score third, an order different from the order
                // the fields are declared in; nested beans print through their own toString.
                return "{" +
                        "\"angles_detail\":" + angles_detail +
                        ",\"level\":\"" + level + '\"' +
                        ",\"score\":" + score +
                        ",\"deduction_detail\":" + deduction_detail +
                        '}';
            }

            /**
             * One deduction: the failed point as text, the points taken off as an int such as -5,
             * and a rating label.
             */
            public static class DeductionDetailBean implements Serializable {
                /**
                 * angle : 左屈腿不到位	//内容
                 * deduction : -5         //扣分
                 * level : 差    //评分标准
                 */

                private String angle;
                /**
                 * Held exactly as given, negative in the sample (-5); nothing here clamps it or
                 * flips its sign.
                 */
                private int deduction;
                private String level;

                public String getAngle() {
                    return angle;
                }

                public void setAngle(String angle) {
                    this.angle = angle;
                }

                public int getDeduction() {
                    return deduction;
                }

                public void setDeduction(int deduction) {
                    this.deduction = deduction;
                }

                public String getLevel() {
                    return level;
                }

                public void setLevel(String level) {
                    this.level = level;
                }

                @Override
                public String toString() {
                    return "{" +
                            "\"angle\":\"" + angle + '\"' +
                            ",\"deduction\":" + deduction +
                            ",\"level\":\"" + level + '\"' +
                            '}';
                }
            }

            /**
             * One angle check. standard and actual are ints, difference is stored as a double and
             * read back through getDifference as an int, and actual is the only
             * value getUserAngles reads. angles holds per-side readings keyed by side name, as
             * Double.
             */
            public static class AnglesDetailBean implements Serializable {
                /**
                 * dimension : 律动
                 * angles : {"左手":162.98,"右手":"162.98"}
                 * standard : 155
                 * actual : 50
                 * difference : -50
                 * level : G
                 */

                private String dimension;
                /**
                 * Side name to reading, for example 左手 to 162.98 in the sample; null unless set.
                 */
                private HashMap<String, Double> angles;
                private int standard;
                private int actual;
                /**
                 * Kept as a double so fractional differences such as -40.99 or +9.28 can be held,
                 * but the public accessors take and return int.
                 */
                private double difference;
                private String level;

                public int getActual() {
                    return actual;
                }

                public void setActual(int actual) {
                    this.actual = actual;
                }

                /**
                 * Returns the stored map itself, not a copy.
                 */
                public HashMap<String, Double> getAngles() {
                    return angles;
                }

                public void setAngles(HashMap<String, Double> angles) {
                    this.angles = angles;
                }

                /**
                 * The cast truncates toward zero: -40.99 gives -40, 9.28 gives 9 and -2.93 gives
                 * 0, so any difference smaller than one reads as 0.
                 */
                public int getDifference() {
                    return (int) difference;
                }

                /**
                 * The int widens to a double, so a value stored through this setter never has a
                 * fraction; toString then shows it as, for example, -50.0.
                 */
                public void setDifference(int difference) {
                    this.difference = difference;
                }

                public String getDimension() {
                    return dimension;
                }

                public void setDimension(String dimension) {
                    this.dimension = dimension;
                }

                public String getLevel() {
                    return level;
                }

                public void setLevel(String level) {
                    this.level = level;
                }

                public int getStandard() {
                    return standard;
                }

                public void setStandard(int standard) {
                    this.standard = standard;
                }


                @Override
                public String toString() {
                    // Prints the raw double, so difference keeps its fraction here even where
                    // getDifference drops it: -40.99 here but -40 from the getter.
                    return "{" +
                            "\"actual\":" + actual +
                            ",\"angles\":" + angles +
                            ",\"difference\":" + difference +
                            ",\"dimension\":\"" + dimension + '\"' +
                            ",\"level\":\"" + level + '\"' +
                            ",\"standard\":" + standard +
                            '}';
                }
            }
        }
    }
}
