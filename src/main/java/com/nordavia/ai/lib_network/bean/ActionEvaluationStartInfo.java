/*
 * Describes the data needed to start an action evaluation: a list of standard entries, each with
 * an image, a text standard, an angle string and a nested tips object. The nesting runs from this
 * class to DataBean, then CheckTipsBean, then ModerateBean, with every level Serializable and
 * exposed through plain getters and setters. Each toString calls its child's toString in turn, so
 * the output is only as detailed as the deepest override. Gson's SerializedName is used once, to
 * map a key that is not a legal Java name.
 */
package com.nordavia.ai.lib_network.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ActionEvaluationStartInfo implements Serializable {

    /**
     * Null until set; toString then prints "data":null.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // The list prints through its own toString, so the elements' JSON-style texts are joined
        // with a comma and a space inside square brackets.
        return "{" +
                "\"data\":" + data +
                '}';
    }

    public static class DataBean implements Serializable {
        /**
         * id : 1
         * standard_image : 标准图片
         * evaluation_standard : 评估标准（1.摆好预备式的姿势，扭胯，动作幅度适中。 2.摆好预备式的姿势，扭胯，动作幅度较大。）
         * standard_pic_angle : 图片标准答案角度（ 20,50,100,40）
         * check_tips : {"standard":"标准","low":"低于标准","moderate":{"head:":"扭胯动作幅度较小，甩下颚......","shoulder":"扭肩动作幅度较小，甩头和肩...."}}
         */

        private int id;
        private String standard_image;
        private String evaluation_standard;
        /**
         * Kept as one string; the sample shows several comma-separated angles such as
         * 20,50,100,40, and nothing in this class splits them into numbers.
         */
        private String standard_pic_angle;
        private CheckTipsBean check_tips;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getStandard_image() {
            return standard_image;
        }

        public void setStandard_image(String standard_image) {
            this.standard_image = standard_image;
        }

        public String getEvaluation_standard() {
            return evaluation_standard;
        }

        public void setEvaluation_standard(String evaluation_standard) {
            this.evaluation_standard = evaluation_standard;
        }

        public String getStandard_pic_angle() {
            return standard_pic_angle;
        }

        public void setStandard_pic_angle(String standard_pic_angle) {
            this.standard_pic_angle = standard_pic_angle;
        }

        public CheckTipsBean getCheck_tips() {
            return check_tips;
        }

        public void setCheck_tips(CheckTipsBean check_tips) {
            this.check_tips = check_tips;
        }


        @Override
        public String toString() {
            // id is printed bare because it is an int; the three text fields are quoted even when
            // null.
            return "{" +
                    "\"id\":" + id +
                    ",\"standard_image\":\"" + standard_image + '\"' +
                    ",\"evaluation_standard\":\"" + evaluation_standard + '\"' +
                    ",\"standard_pic_angle\":\"" + standard_pic_angle + '\"' +
                    ",\"check_tips\":" + check_tips +
                    '}';
        }


        /**
         * Three tiers of tip text: standard and low are plain strings, and moderate is a further
         * object keyed by body part.
         */
        public static class CheckTipsBean implements Serializable {

            /**
             * standard : 标准
             * low : 低于标准
             * moderate : {"head:":"扭胯动作幅度较小，甩下颚......","shoulder":"扭肩动作幅度较小，甩头和肩...."}
             */

            private String standard;
            private String low;
            private ModerateBean moderate;

            public String getStandard() {
                return standard;
            }

            public void setStandard(String standard) {
                this.standard = standard;
            }

            public String getLow() {
                return low;
            }

            public void setLow(String low) {
                this.low = low;
            }

            public ModerateBean getModerate() {
                return moderate;
            }

            public void setModerate(ModerateBean moderate) {
                this.moderate = moderate;
            }


            @Override
            public String toString() {
                // ModerateBean overrides no toString, so moderate prints in Object's default
                // class-name@hash form, or as null when unset.
                return "{" +
                        "\"standard\":\"" + standard + '\"' +
                        ",\"low\":\"" + low + '\"' +
                        ",\"moderate\":" + moderate +
                        '}';
            }

            /**
             * Gson reads the JSON key "head:", colon included, into _$Head70 through the
             * SerializedName annotation, so a key spelled "head" without the colon would leave it
             * unset. shoulder and hip carry no annotation.
             */
            public static class ModerateBean implements Serializable {
                /**
                 * head: : 扭胯动作幅度较小，甩下颚......
                 * shoulder : 扭肩动作幅度较小，甩头和肩....
                 */

                @SerializedName("head:")
                private String _$Head70;
                private String shoulder;
                /**
                 * Not present in the sample above; null unless set.
                 */
                private String hip;

                public String getShoulder() {
                    return shoulder;
                }

                public void setShoulder(String shoulder) {
                    this.shoulder = shoulder;
                }

                public String get_$Head70() {
                    return _$Head70;
                }

                public void set_$Head70(String _$Head70) {
                    this._$Head70 = _$Head70;
                }

                public String getHip() {
                    return hip;
                }

                public void setHip(String hip) {
                    this.hip = hip;
                }
            }
        }
    }
}
