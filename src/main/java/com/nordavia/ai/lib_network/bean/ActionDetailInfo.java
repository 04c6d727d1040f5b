/*
 * Holds the detail of one action as parsed from JSON, with fields named after the server's
 * snake_case keys. Under Gson's default naming, renaming a field changes which key it binds to.
 * Most values are read-only. A few setters let the caller overwrite timing, task id and the
 * warning flag after loading. Integer flags become booleans through the is* helpers, and the
 * isShow* helpers decide whether each optional list has content. Every nested type is also
 * Serializable, so the whole object graph can be passed on in one piece.
 */
package com.nordavia.ai.lib_network.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 动作详情（/api/wj.basic_move/detailV2_3）。
 * 可序列化：整体作为 "extra_action_data" 传给跟练页。
 * task_id、duration、new_duration、video_total_duration、custom_practice_duration 由详情页在本地改写。
 */
public class ActionDetailInfo implements Serializable {
    private int id;
    private String name;
    private String practice_video;
    private String cover;
    private int seconds_int;
    private String duration;
    private String new_duration;
    private int practice_count;
    private int total_seconds_int;
    private String category;
    private int move_type;
    private int show_type;
    private int can_practice_count;
    /**
     * Kept as a raw int; the boolean isCanPractice() below treats only 1 as allowed, so 0, 2 or a
     * missing key (parsed as 0) all mean not allowed.
     */
    private int isCanPractice;
    /**
     * Has a setter but no int getter; it is read only through isWarn(), and a missing key gives 0,
     * meaning no warning.
     */
    private int is_warn;
    /**
     * Read through isCollected(); a missing key leaves it false.
     */
    private boolean is_favourite;
    private List<DescriptionBean> description;
    private List<AttentionBean> attention;
    private List<RelationListBean> relation_list;
    private GoodsInfoBean goods_info;
    /**
     * These three stay 0 when the JSON lacks them; after parsing, only their setters change them.
     */
    private int task_id;
    private int video_total_duration;
    private int custom_practice_duration;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPractice_video() {
        return practice_video;
    }

    public String getCover() {
        return cover;
    }

    public int getSeconds_int() {
        return seconds_int;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getNew_duration() {
        return new_duration;
    }

    public void setNew_duration(String new_duration) {
        this.new_duration = new_duration;
    }

    public int getPractice_count() {
        return practice_count;
    }

    public int getTotal_seconds_int() {
        return total_seconds_int;
    }

    public String getCategory() {
        return category;
    }

    public int getMove_type() {
        return move_type;
    }

    public int getShow_type() {
        return show_type;
    }

    public int getCan_practice_count() {
        return can_practice_count;
    }

    public int getIsCanPractice() {
        return isCanPractice;
    }

    public void setIs_warn(int is_warn) {
        this.is_warn = is_warn;
    }

    public List<DescriptionBean> getDescription() {
        return description;
    }

    public List<AttentionBean> getAttention() {
        return attention;
    }

    public List<RelationListBean> getRelation_list() {
        return relation_list;
    }

    public GoodsInfoBean getGoods_info() {
        return goods_info;
    }

    public int getTask_id() {
        return task_id;
    }

    public void setTask_id(int task_id) {
        this.task_id = task_id;
    }

    public int getVideo_total_duration() {
        return video_total_duration;
    }

    public void setVideo_total_duration(int video_total_duration) {
        this.video_total_duration = video_total_duration;
    }

    public int getCustom_practice_duration() {
        return custom_practice_duration;
    }

    public void setCustom_practice_duration(int custom_practice_duration) {
        this.custom_practice_duration = custom_practice_duration;
    }

    /**
     * 是否可以练习（isCanPractice == 1），不能练习时显示开通会员。
     */
    public boolean isCanPractice() {
        // Example: isCanPractice = 1 gives true, while isCanPractice = 0 gives false.
        return isCanPractice == 1;
    }

    /**
     * 练习前是否需要弹出注意事项提醒。
     */
    public boolean isWarn() {
        // Only the exact value 1 turns the reminder on; any other value, including a missing key,
        // gives false.
        return is_warn == 1;
    }

    /**
     * 是否已收藏。
     */
    public boolean isCollected() {
        return is_favourite;
    }

    public boolean isShowDesc() {
        // A list is null both when the key is missing and when it is JSON null; an empty list also
        // hides the section, so callers can iterate safely once this returns true.
        return description != null && !description.isEmpty();
    }

    public boolean isShowPrecautions() {
        return attention != null && !attention.isEmpty();
    }

    public boolean isShowAssociatedActions() {
        return relation_list != null && !relation_list.isEmpty();
    }

    /**
     * 关联动作
     */
    public static class RelationListBean implements Serializable {
        /**
         * RelationListBean fields are read-only. practice_users is text rather than a number, so
         * it is shown as given and not computed on.
         */
        private int move_id;
        private String move_name;
        private String cover;
        private int seconds_int;
        private String practice_users;
        private int move_type;
        private int rating;
        private List<String> tags;

        public int getMove_id() {
            return move_id;
        }

        public String getMove_name() {
            return move_name;
        }

        public String getCover() {
            return cover;
        }

        public int getSeconds_int() {
            return seconds_int;
        }

        public String getPractice_users() {
            return practice_users;
        }

        public int getMove_type() {
            return move_type;
        }

        public int getRating() {
            return rating;
        }

        public List<String> getTags() {
            return tags;
        }
    }

    /**
     * 注意事项，与动作说明一样是标题 + 内容
     */
    public static class AttentionBean extends DescriptionBean {
    }

    /**
     * 动作说明
     */
    public static class DescriptionBean implements Serializable {
        /**
         * AttentionBean inherits these two fields, so attention entries parse from the same title
         * and desc keys.
         */
        private String title;
        private String desc;

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }
    }

    /**
     * 不能练习时推荐开通的会员商品
     */
    public static class GoodsInfoBean implements Serializable {
        private String title;
        /**
         * amoun is a String and its getter returns the raw text without any numeric parsing.
         */
        private String amoun;
        private String title_type_name;
        private String small_title;
        private String crossout_title;

        public String getTitle() {
            return title;
        }

        public String getAmoun() {
            return amoun;
        }

        public String getTitle_type_name() {
            return title_type_name;
        }

        public String getSmall_title() {
            return small_title;
        }

        public String getCrossout_title() {
            return crossout_title;
        }
    }
}
