/*
 * Holds a user's profile, membership and practice totals as one Serializable record whose setters
 * store values unchanged. Most getters return the stored field, but three derive values:
 * getDance_age_type turns the int code into a display label, while isVip and isExpired both test
 * the single string vip_member_expire. The raw dance code is read back only through
 * getDance_age_type2, because the plain getter returns text. toString prints the fields as
 * JSON-like text in a fixed order.
 */
package com.nordavia.ai.lib_network.bean;

import java.io.Serializable;

public class AppUserInfo implements Serializable {

    private String username;
    private String nickname;
    private String mobile;
    private int member_type;
    /**
     * Typed as Object, so whatever value is set is kept as is, and toString prints it through its
     * own toString without quotes.
     */
    private Object end_time;
    private int id;
    private String phone;
    private String name;
    private String gender_text;
    private int gender_id;
    private String avatar;
    private String bio;
    private String birth;
    private int dance_age_type;
    private String ages;
    /**
     * The vip_ fields are stored separately from member_type and end_time; nothing in this class
     * keeps them consistent, and vip_member_expire is the only one read by logic, in isVip and
     * isExpired.
     */
    private String vip_date;
    private int vip_member_type;
    private String vip_member_type_name;
    private String vip_title_type_name;
    private String vip_member_expire;
    private String vip_member_expire_name;
    private String become_due;
    /**
     * practice_total, duration_total and duration_total_seconds are independent fields; the string
     * and seconds forms of the duration are not derived from each other here.
     */
    private int practice_total;
    private String duration_total;
    private int duration_total_seconds;
    private int lollipop_total;
    private String url;
    private String sales_title;
    private String store_title;
    private String active_url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns a label, not the int the setter takes; any code other than 1 to 4, including the
     * default 0 of an unset field, falls through to the last branch, so 0 or 9 both yield "零基础".
     */
    public String getDance_age_type() {
        //dance_age_type	1	1 学舞1年以下，2 学舞1~2年，3 学舞3~5年，4 学舞5年以上
        String danceType;
        if (dance_age_type == 1) {
            danceType = "学舞1年以下";
        } else if (dance_age_type == 2) {
            danceType = "学舞1~2年";
        } else if (dance_age_type == 3) {
            danceType = "学舞3~5年";
        } else if (dance_age_type == 4) {
            danceType = "学舞5年以上";
        } else  {
            danceType = "零基础";
        }
        return danceType;
    }

    /**
     * Raw form of dance_age_type, e.g. 3 after setDance_age_type(3), while getDance_age_type()
     * gives "学舞3~5年" for the same object.
     */
    public int getDance_age_type2() {
        return dance_age_type;
    }

    public int getDuration_total_seconds() {
        return duration_total_seconds;
    }

    public void setDuration_total_seconds(int duration_total_seconds) {
        this.duration_total_seconds = duration_total_seconds;
    }

    /**
     * Takes an int while getDance_age_type returns a String, so code copying this value between
     * objects has to read it with getDance_age_type2.
     */
    public void setDance_age_type(int dance_age_type) {
        this.dance_age_type = dance_age_type;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getMember_type() {
        return member_type;
    }

    public void setMember_type(int member_type) {
        this.member_type = member_type;
    }

    public Object getEnd_time() {
        return end_time;
    }

    public void setEnd_time(Object end_time) {
        this.end_time = end_time;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender_text() {
        return gender_text;
    }

    public void setGender_text(String gender_text) {
        this.gender_text = gender_text;
    }

    public int getGender_id() {
        return gender_id;
    }

    public void setGender_id(int gender_id) {
        this.gender_id = gender_id;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getAges() {
        return ages;
    }

    public void setAges(String ages) {
        this.ages = ages;
    }

    /**
     * True only when vip_member_expire is exactly "2"; calling equals on the literal means a null
     * field gives false instead of throwing.
     */
    public boolean isVip(){
        return "2".equals(vip_member_expire);
    }

    public String getVip_date() {
        return vip_date;
    }

    public void setVip_date(String vip_date) {
        this.vip_date = vip_date;
    }

    public int getVip_member_type() {
        return vip_member_type;
    }

    public void setVip_member_type(int vip_member_type) {
        this.vip_member_type = vip_member_type;
    }

    public String getVip_member_type_name() {
        return vip_member_type_name;
    }

    public void setVip_member_type_name(String vip_member_type_name) {
        this.vip_member_type_name = vip_member_type_name;
    }

    public String getVip_title_type_name() {
        return vip_title_type_name;
    }

    public void setVip_title_type_name(String vip_title_type_name) {
        this.vip_title_type_name = vip_title_type_name;
    }

    public String getVip_member_expire() {
        return vip_member_expire;
    }

    public void setVip_member_expire(String vip_member_expire) {
        this.vip_member_expire = vip_member_expire;
    }

    public String getVip_member_expire_name() {
        return vip_member_expire_name;
    }

    public void setVip_member_expire_name(String vip_member_expire_name) {
        this.vip_member_expire_name = vip_member_expire_name;
    }

    /**
     * Reads the same field as isVip but tests "1", so the two can never both be true; null, empty
     * or any other value such as "3" makes both false.
     */
    public boolean isExpired(){
        return "1".equals(vip_member_expire);
    }

    public String getBecome_due() {
        return become_due;
    }

    public void setBecome_due(String become_due) {
        this.become_due = become_due;
    }

    public int getPractice_total() {
        return practice_total;
    }

    public void setPractice_total(int practice_total) {
        this.practice_total = practice_total;
    }

    public String getDuration_total() {
        return duration_total;
    }

    public void setDuration_total(String duration_total) {
        this.duration_total = duration_total;
    }

    public int getLollipop_total() {
        return lollipop_total;
    }

    public void setLollipop_total(int lollipop_total) {
        this.lollipop_total = lollipop_total;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSales_title() {
        return sales_title;
    }

    public void setSales_title(String sales_title) {
        this.sales_title = sales_title;
    }

    public String getStore_title() {
        return store_title;
    }

    public void setStore_title(String store_title) {
        this.store_title = store_title;
    }

    public String getActive_url() {
        return active_url;
    }

    public void setActive_url(String active_url) {
        this.active_url = active_url;
    }

    @Override
    public String toString() {
        // Field order here differs from declaration order, with id first; most String fields are
        // wrapped in quotes, so a null nickname prints as "null" inside quotes.
        return "{" +
                "\"id\":" + id +
                ",\"username\":\"" + username + '\"' +
                ",\"nickname\":\"" + nickname + '\"' +
                ",\"mobile\":\"" + mobile + '\"' +
                ",\"member_type\":" + member_type +
                ",\"end_time\":" + end_time +
                ",\"phone\":\"" + phone + '\"' +
                ",\"name\":\"" + name + '\"' +
                ",\"gender_text\":\"" + gender_text + '\"' +
                ",\"gender_id\":" + gender_id +
                ",\"avatar\":\"" + avatar + '\"' +
                ",\"bio\":\"" + bio + '\"' +
                ",\"birth\":\"" + birth + '\"' +
                ",\"ages\":" + ages +
                ",\"vip_date\":\"" + vip_date + '\"' +
                ",\"vip_member_type\":" + vip_member_type +
                ",\"vip_member_type_name\":\"" + vip_member_type_name + '\"' +
                ",\"vip_title_type_name\":\"" + vip_title_type_name + '\"' +
                ",\"vip_member_expire\":\"" + vip_member_expire + '\"' +
                ",\"vip_member_expire_name\":\"" + vip_member_expire_name + '\"' +
                ",\"become_due\":\"" + become_due + '\"' +
                ",\"practice_total\":" + practice_total +
                ",\"duration_total\":" + duration_total +
                ",\"lollipop_total\":" + lollipop_total +
                ",\"url\":\"" + url + '\"' +
                ",\"sales_title\":\"" + sales_title + '\"' +
                ",\"store_title\":\"" + store_title + '\"' +
                ",\"active_url\":\"" + active_url + '\"' +
                '}';
    }
}
