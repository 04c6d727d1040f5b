/*
 * Holds the invite-share data, made of share scenes, organisation info and student info. Nesting
 * follows the JSON: SceneConfigBean holds an optional ReportInfoBean, which holds PartsBean
 * entries. Everything is read-only, and absent objects and lists stay null.
 */
package com.nordavia.ai.lib_network.bean;

import java.util.List;

/**
 * 邀请好友的分享场景（/api/wj.invite/prompt）。
 */
public class AppInvitePrompt {
    /**
     * The key is camelCase; null when absent.
     */
    private List<SceneConfigBean> sceneConfig;
    /**
     * Either object is null when its key is missing, so check before dereferencing.
     */
    private OrgBean org;
    private StudentBean student;

    public List<SceneConfigBean> getSceneConfig() {
        return sceneConfig;
    }

    public OrgBean getOrg() {
        return org;
    }

    public StudentBean getStudent() {
        return student;
    }

    /**
     * 分享卡片；type == 2 时显示机构联系方式，reportInfo 不为空时显示练习报告。
     */
    public static class SceneConfigBean {
        private String img;
        private String slogan;
        private String share_title;
        /**
         * A missing key parses as 0, which is not the value 2 described above.
         */
        private int type;
        private String share_url;
        /**
         * A missing key and JSON null both give null, which is the "no report" case.
         */
        private ReportInfoBean reportInfo;

        public String getImg() {
            return img;
        }

        public String getSlogan() {
            return slogan;
        }

        public String getShare_title() {
            return share_title;
        }

        public int getType() {
            return type;
        }

        public String getShare_url() {
            return share_url;
        }

        public ReportInfoBean getReportInfo() {
            return reportInfo;
        }

        public static class ReportInfoBean {
            private String dance_name;
            private String level;
            private int item_count;
            private int seconds_int;
            /**
             * The overall score is an int, while PartsBean.score is a String, so the two cannot be
             * combined without parsing.
             */
            private int score;
            /**
             * A String that is shown as sent and never parsed as a date.
             */
            private String analysis_time;
            private List<PartsBean> parts;

            public String getDance_name() {
                return dance_name;
            }

            public String getLevel() {
                return level;
            }

            public int getItem_count() {
                return item_count;
            }

            public int getSeconds_int() {
                return seconds_int;
            }

            public int getScore() {
                return score;
            }

            public String getAnalysis_time() {
                return analysis_time;
            }

            public List<PartsBean> getParts() {
                return parts;
            }

            public static class PartsBean {
                private String name;
                /**
                 * Text rather than a number, so any arithmetic first needs parsing and a null
                 * check.
                 */
                private String score;

                public String getName() {
                    return name;
                }

                public String getScore() {
                    return score;
                }
            }
        }
    }

    public static class OrgBean {
        private String logo;
        private String name;
        /**
         * Kept as a String so leading zeros and separators survive.
         */
        private String phone;

        public String getLogo() {
            return logo;
        }

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }
    }

    public static class StudentBean {
        private String avatar;
        private String nickname;

        public String getAvatar() {
            return avatar;
        }

        public String getNickname() {
            return nickname;
        }
    }
}
