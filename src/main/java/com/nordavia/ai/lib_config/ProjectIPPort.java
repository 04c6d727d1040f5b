/*
 * Global static store of service addresses, storage bucket settings, discovery links, carousel
 * entries and a customer phone number, read and written directly with no getters. Many field names
 * match those of ServiceInfoDTO, which also reuses the two nested beans as field types. Most
 * strings start as empty strings, but several start null, so each field must be checked on its own
 * before use.
 */
package com.nordavia.ai.lib_config;

import java.util.List;

public class ProjectIPPort {

    public static String ossEndpoint = "";
    public static String ossScreenBucket = "";
    public static String ossScreenImage = "";
    public static String ossScreenVideo = "";
    public static String ossHealthManageEndpoint = "";
    public static String ossHealthManageBucket = "";
    public static String ossHealthManageImage = "";
    public static String ossHealthManageVideo = "";
    public static String ossHealthManageDoctorIcon = "";

    public static String loginIPPort = "";
    /**
     * Starts null rather than empty, as do zhiyiPointsMallUrl, zhiyiMallUrl, mosIPPost,
     * screenIPPORT, weizhanIPPort, zyshopIPPortServer and customerPhone; string concatenation with
     * any of these before assignment yields the text null.
     */
    public static String dcUsercenterIPPort ;
    public static String aiBaseUrl ="";

    public static String zyAddedService = "";
    public static String doseRemindIPPort = "";
    public static String patientMergeIPPort = "";

    public static String houseKeeperIPPort = "";
    public static String padreportIPPort = "";
    public static String padreportHtml = "";
    public static String myinfoIPPort = "";

    public static String zyobpmIPPort = "";

    public static String syncipport = "";
    public static String userSystemHtmlUrl = "";
    public static String userSystemIPPort = "";
    public static String patientIPPort = "";
    public static String workbenchIPPort = "";
    public static String zhiyiPointsMallUrl;
    public static String zhiyiMallUrl;
    /**
     * Separate from ServiceInfoDTO.APP_URL, so setting one leaves the other unchanged.
     */
    public static String APP_URL = "";

    public static String mosIPPost;
    public static String screenIPPORT;
    public static String registerIPPort = "";
    public static String pharmacyIPPort = "";
    public static String APP_URL2 = "";
    public static String clinicPad = "";
    public static String clinicLogIPPort = "";
    public static String dosIPPost = "";
    public static String clinicVasMPQrcodeUrl = "";

    public static String aiCloudScreenUrl = "";
    public static String weizhanIPPort;

    public static String zyshopIPPortServer;
    /**
     * Both stay null until assigned and have no empty default, so check them before reading nested
     * URLs or iterating.
     */
    public static DiscoveryBean discovery ;
    public static List<CarouselFigureListBean> carouselFigureList;

    public static String customerPhone;

    /**
     * Plain mutable bean; every field starts null and each getter returns its field as stored, so
     * an unset entry reads as null, not empty.
     */
    public static class CarouselFigureListBean {
        private String addressUrl;//轮播图url
        private String refUrl;//跳转后的网页
        private String desc;//标题说明

        public String getAddressUrl() {
            return addressUrl;
        }

        public void setAddressUrl(String addressUrl) {
            this.addressUrl = addressUrl;
        }

        public String getRefUrl() {
            return refUrl;
        }

        public void setRefUrl(String refUrl) {
            this.refUrl = refUrl;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }
    }

    /**
     * Mutable bean of four discovery links; fields start null and getters return them unchanged,
     * so an unset link reads as null rather than an empty string.
     */
    public static class DiscoveryBean {

        private String videoClassUrl;//视频课堂
        private String medicalHumanUrl;//医学百科
        private String noviceTutorialUrl;//新手教程
        private String hotNewsUrl;//热点资讯

        public String getHotNewsUrl() {
            return hotNewsUrl;
        }

        public void setHotNewsUrl(String hotNewsUrl) {
            this.hotNewsUrl = hotNewsUrl;
        }

        public String getMedicalHumanUrl() {
            return medicalHumanUrl;
        }

        public void setMedicalHumanUrl(String medicalHumanUrl) {
            this.medicalHumanUrl = medicalHumanUrl;
        }

        public String getNoviceTutorialUrl() {
            return noviceTutorialUrl;
        }

        public void setNoviceTutorialUrl(String noviceTutorialUrl) {
            this.noviceTutorialUrl = noviceTutorialUrl;
        }

        public String getVideoClassUrl() {
            return videoClassUrl;
        }

        public void setVideoClassUrl(String videoClassUrl) {
            this.videoClassUrl = videoClassUrl;
        }
    }
}
