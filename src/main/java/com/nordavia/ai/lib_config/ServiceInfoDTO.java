/*
 * Carries service addresses, storage bucket settings, a customer phone number and two nested beans
 * as one mutable object, the type that AppConfigInfo stores. Getters fall into two groups: one
 * maps a null field to an empty string, or, for offlineTime, to a fixed fallback; the other
 * returns the field as stored, null included. Three setters return this so calls can be chained,
 * while the rest return void. Fields are set one at a time with no validation or synchronization.
 */
package com.nordavia.ai.lib_config;

import java.util.List;

public class ServiceInfoDTO {
    /**
     * Static, so every instance shares this single value; it is not part of any one object's state
     * and is distinct from ProjectIPPort.APP_URL.
     */
    public static String APP_URL = "";
    private String clinicLogIPPort;
    private String mqpsIPPortServer;
    private String clinicpadToZyPartnerIPPort;
    private String offlineTime;
    private String offlineUrl;
    private String zyAddedService;
    private List<ProjectIPPort.CarouselFigureListBean> carouselFigureList; //轮播图信息
    private ProjectIPPort.DiscoveryBean discoveryVo;//发现地址
    /**
     * mosIPPort and mosIPPost are separate fields: getMosIPPort turns null into an empty string,
     * while getMosIPPost returns null as stored.
     */
    private String mosIPPort;
    private String promotionPageOne;
    private String mosIPPost;
    private String zyPartnerIPPort;//直医健康商城分销系统
    private String customerPhone;
    private String zyPayIPPost;//直医微信小程序支付产品
    private String distIPPort;//分销地址
    private String screenIPPORT;
    private String zyshopIPPortServer;
    private String discoverIPPort;
    private String pharmacyIPPort;
    private String aiBaseUrl;
    private String clinicVasMPQrcodeUrl;
    private String userSystemHtmlUrl;
    private String couponIPPort;
    /**
     * The storage fields start as empty strings and their getters have no null guard, so they
     * return empty until set, or null if a setter was passed null.
     */
    private String ossEndpoint="";
    private String workbenchIPPort;
    private String doseRemindIPPort;
    private String aiCloudScreenUrl;
    private String commonClinicUrl;
    private String fullCaseDir;
    private String ossScreenBucket="";
    private String ossScreenImage="";
    private String ossScreenVideo="";
    private String ossHealthManageEndpoint="";
    /**
     * Public, unlike its neighbours, so code can write it without the setter; getDosIPPost still
     * maps a null written here to an empty string.
     */
    public String dosIPPost = "";
    private String ossHealthManageBucket="";
    private String ossHealthManageImage="";
    private String ossHealthManageVideo="";

    private String ossHealthManageDoctorIcon="";
    private String myinfoIPPort;//用户中心地址
    private String zhiyiMallUrl;//直医商城
    private String zhiyiPointsMallUrl;//直医积分商城
    private String padreportIPPort;//平板调用健康管理地址
    private String padreportHtml;//平板调用健康管理页面地址

    private String clinicPadIPPort;//临床地址
    private String syncIPPort;
    private String houseKeeperIPPort;
    private String patientIPPort;
    private String dcUsercenterIPPort;//直医用户中心地址
    private String weizhanIPPort;//直医微站地址
    private String loginIPPort;//登录地址
    private String patientMergeIPPort;
    private String registerIPPort;
    private String zyobpmIPPort;//智医bpm地址

    /**
     * Returns null when unset, with no fallback.
     */
    public String getZhiyiMallUrl() {
        return zhiyiMallUrl;
    }

    public void setZhiyiMallUrl(String zhiyiMallUrl) {
        this.zhiyiMallUrl = zhiyiMallUrl;
    }

    public String getZhiyiPointsMallUrl() {
        return zhiyiPointsMallUrl;
    }

    public void setZhiyiPointsMallUrl(String zhiyiPointsMallUrl) {
        this.zhiyiPointsMallUrl = zhiyiPointsMallUrl;
    }

    /**
     * Returns the stored value, null included; the zyobpm address has no fallback.
     */
    public String getZyobpmIPPort() {
        return zyobpmIPPort;
    }

    public void setZyobpmIPPort(String zyobpmIPPort) {
        this.zyobpmIPPort = zyobpmIPPort;
    }

    /**
     * Returns the stored list reference itself, so changes made through the returned list are seen
     * by this object, and the result is null when no list was set.
     */
    public List<ProjectIPPort.CarouselFigureListBean> getCarouselFigureList() {
        return carouselFigureList;
    }

    public void setCarouselFigureList(List<ProjectIPPort.CarouselFigureListBean> carouselFigureList) {
        this.carouselFigureList = carouselFigureList;
    }

    /**
     * Returns the stored bean itself; with nothing set the result is null.
     */
    public ProjectIPPort.DiscoveryBean getDiscoveryVo() {
        return discoveryVo;
    }

    public void setDiscoveryVo(ProjectIPPort.DiscoveryBean discoveryVo) {
        this.discoveryVo = discoveryVo;
    }

    /**
     * Null is mapped to an empty string so callers can append paths without a null check; a stored
     * empty string comes back unchanged.
     */
    public String getPatientMergeIPPort() {
        return patientMergeIPPort==null?"":patientMergeIPPort;
    }

    public void setPatientMergeIPPort(String patientMergeIPPort) {
        this.patientMergeIPPort = patientMergeIPPort;
    }

    /**
     * Reads the public field, so a null assigned to it directly still comes back as an empty
     * string.
     */
    public String getDosIPPost() {
        return dosIPPost==null?"":dosIPPost;
    }

    public void setDosIPPost(String dosIPPost) {
        this.dosIPPost = dosIPPost;
    }

    public String getClinicVasMPQrcodeUrl() {
        return clinicVasMPQrcodeUrl==null?"":clinicVasMPQrcodeUrl;
    }

    public void setClinicVasMPQrcodeUrl(String clinicVasMPQrcodeUrl) {
        this.clinicVasMPQrcodeUrl = clinicVasMPQrcodeUrl;
    }

    public String getDoseRemindIPPort() {
        return doseRemindIPPort==null?"":doseRemindIPPort;
    }

    public void setDoseRemindIPPort(String doseRemindIPPort) {
        this.doseRemindIPPort = doseRemindIPPort;
    }

    public String getUserSystemHtmlUrl() {
        return userSystemHtmlUrl==null?"":userSystemHtmlUrl;
    }

    public void setUserSystemHtmlUrl(String userSystemHtmlUrl) {
        this.userSystemHtmlUrl = userSystemHtmlUrl;
    }

    /**
     * No null guard: an unset address returns null, unlike getPatientMergeIPPort above.
     */
    public String getDcUsercenterIPPort() {
        return dcUsercenterIPPort;
    }

    public void setDcUsercenterIPPort(String dcUsercenterIPPort) {
        this.dcUsercenterIPPort = dcUsercenterIPPort;
    }

    /**
     * Returns null when unset; getPadreportIPPort, by contrast, maps null to an empty string.
     */
    public String getPadreportHtml() {
        return padreportHtml;
    }

    public void setPadreportHtml(String padreportHtml) {
        this.padreportHtml = padreportHtml;
    }

    public String getMyinfoIPPort() {
        return myinfoIPPort==null?"":myinfoIPPort;
    }

    public void setMyinfoIPPort(String myinfoIPPort) {
        this.myinfoIPPort = myinfoIPPort;
    }

    public String getPharmacyIPPort() {
        return pharmacyIPPort==null?"":pharmacyIPPort;
    }

    public void setPharmacyIPPort(String pharmacyIPPort) {
        this.pharmacyIPPort = pharmacyIPPort;
    }

    public String getSyncIPPort() {
        return syncIPPort==null?"":syncIPPort;
    }

    public void setSyncIPPort(String syncIPPort) {
        this.syncIPPort = syncIPPort;
    }

    public String getPatientIPPort() {
        return patientIPPort==null?"":patientIPPort;
    }

    public void setPatientIPPort(String patientIPPort) {
        this.patientIPPort = patientIPPort;
    }

    public String getWorkbenchIPPort() {
        return workbenchIPPort==null?"":workbenchIPPort;
    }

    public void setWorkbenchIPPort(String workbenchIPPort) {
        this.workbenchIPPort = workbenchIPPort;
    }

    /**
     * A discovery address set to null reads as an empty string here.
     */
    public String getDiscoverIPPort() {
        return discoverIPPort==null?"":discoverIPPort;
    }

    public void setDiscoverIPPort(String discoverIPPort) {
        this.discoverIPPort = discoverIPPort;
    }

    public String getPadreportIPPort() {
        return padreportIPPort==null?"":padreportIPPort;
    }

    public void setPadreportIPPort(String padreportIPPort) {
        this.padreportIPPort = padreportIPPort;
    }

    public String getMosIPPort() {
        return mosIPPort==null?"":mosIPPort;
    }

    public void setMosIPPort(String mosIPPort) {
        this.mosIPPort = mosIPPort;
    }

    public String getPromotionPageOne() {
        return promotionPageOne==null?"":promotionPageOne;
    }

    public void setPromotionPageOne(String promotionPageOne) {
        this.promotionPageOne = promotionPageOne;
    }

    public String getZyPartnerIPPort() {
        return zyPartnerIPPort==null?"":zyPartnerIPPort;
    }

    public void setZyPartnerIPPort(String zyPartnerIPPort) {
        this.zyPartnerIPPort = zyPartnerIPPort;
    }

    public String getZyPayIPPost() {
        return zyPayIPPost==null?"":zyPayIPPost;
    }

    public void setZyPayIPPost(String zyPayIPPost) {
        this.zyPayIPPost = zyPayIPPost;
    }

    public String getClinicpadToZyPartnerIPPort() {
        return clinicpadToZyPartnerIPPort==null?"":clinicpadToZyPartnerIPPort;
    }

    public void setClinicpadToZyPartnerIPPort(String clinicpadToZyPartnerIPPort) {
        this.clinicpadToZyPartnerIPPort = clinicpadToZyPartnerIPPort;
    }

    public String getOfflineUrl() {
        return offlineUrl==null?"":offlineUrl;
    }

    public void setOfflineUrl(String offlineUrl) {
        this.offlineUrl = offlineUrl;
    }


    /**
     * ProjectIPPort.zyAddedService also starts empty, so both report an unset service as an empty
     * string.
     */
    public String getZyAddedService() {
        return zyAddedService==null?"":zyAddedService;
    }

    public void setZyAddedService(String zyAddedService) {
        this.zyAddedService = zyAddedService;
    }

    public String getMqpsIPPortServer() {
        return mqpsIPPortServer==null?"":mqpsIPPortServer;
    }

    /**
     * Returns this so setters can be chained, for example
     * dto.setMqpsIPPortServer(a).setClinicLogIPPort(b).setCouponIPPort(c); only these three
     * setters return the object, and the others return void.
     */
    public ServiceInfoDTO setMqpsIPPortServer(String mqpsIPPortServer) {
        this.mqpsIPPortServer = mqpsIPPortServer;
        return this;
    }


    /**
     * Null falls back to "1296000", not "". The value is a
     * String, so any numeric use must parse it.
     */
    public String getOfflineTime() {
        return offlineTime==null?"1296000":offlineTime;
    }

    /**
     * Stores the string without checking that it is numeric; passing null here makes the getter
     * fall back again.
     */
    public void setOfflineTime(String offlineTime) {
        this.offlineTime = offlineTime;
    }

    public String getLoginIPPort() {
        return loginIPPort==null?"":loginIPPort;
    }

    public void setLoginIPPort(String loginIPPort) {
        this.loginIPPort = loginIPPort;
    }

    public String getClinicPadIPPort() {
        return clinicPadIPPort==null?"":clinicPadIPPort;
    }

    public void setClinicPadIPPort(String clinicPadIPPort) {
        this.clinicPadIPPort = clinicPadIPPort;
    }

    /**
     * aiBaseUrl has no initializer, so an instance whose value was never set yields an empty
     * string here.
     */
    public String getAiBaseUrl() {
        return aiBaseUrl==null?"":aiBaseUrl;
    }

    public void setAiBaseUrl(String aiBaseUrl) {
        this.aiBaseUrl = aiBaseUrl;
    }

    public String getCommonClinicUrl() {
        return commonClinicUrl==null?"":commonClinicUrl;
    }

    public void setCommonClinicUrl(String commonClinicUrl) {
        this.commonClinicUrl = commonClinicUrl;
    }

    /**
     * No null guard, so an unset register address returns null.
     */
    public String getRegisterIPPort() {
        return registerIPPort;
    }

    public void setRegisterIPPort(String registerIPPort) {
        this.registerIPPort = registerIPPort;
    }

    public String getClinicLogIPPort() {
        return clinicLogIPPort==null?"":clinicLogIPPort;
    }

    /**
     * Chainable like setMqpsIPPortServer; the getter above still maps null to an empty string.
     */
    public ServiceInfoDTO setClinicLogIPPort(String clinicLogIPPort) {
        this.clinicLogIPPort = clinicLogIPPort;
        return this;
    }

    /**
     * Returns null when unset, while ProjectIPPort.aiCloudScreenUrl starts empty, so the two can
     * differ before either is assigned.
     */
    public String getAiCloudScreenUrl() {
        return aiCloudScreenUrl;
    }

    public void setAiCloudScreenUrl(String aiCloudScreenUrl) {
        this.aiCloudScreenUrl = aiCloudScreenUrl;
    }

    public String getCouponIPPort() {
        return couponIPPort==null?"":couponIPPort;
    }

    /**
     * Chainable; returns this instance.
     */
    public ServiceInfoDTO setCouponIPPort(String couponIPPort) {
        this.couponIPPort = couponIPPort;
        return this;
    }

    /**
     * Unguarded: null when no distribution address was set.
     */
    public String getDistIPPort() {
        return distIPPort;
    }

    public void setDistIPPort(String distIPPort) {
        this.distIPPort = distIPPort;
    }

    /**
     * Returns the field as is: empty by default, but null if setOssEndpoint was given null.
     */
    public String getOssEndpoint() {
        return ossEndpoint;
    }

    public void setOssEndpoint(String ossEndpoint) {
        this.ossEndpoint = ossEndpoint;
    }

    public String getOssScreenBucket() {
        return ossScreenBucket;
    }

    public void setOssScreenBucket(String ossScreenBucket) {
        this.ossScreenBucket = ossScreenBucket;
    }

    public String getOssScreenImage() {
        return ossScreenImage;
    }

    public void setOssScreenImage(String ossScreenImage) {
        this.ossScreenImage = ossScreenImage;
    }

    public String getOssScreenVideo() {
        return ossScreenVideo;
    }

    public void setOssScreenVideo(String ossScreenVideo) {
        this.ossScreenVideo = ossScreenVideo;
    }

    /**
     * fullCaseDir has no default, so this returns null until set.
     */
    public String getFullCaseDir() {
        return fullCaseDir;
    }

    public void setFullCaseDir(String fullCaseDir) {
        this.fullCaseDir = fullCaseDir;
    }

    /**
     * Returns null until set; among the remaining getters, the health storage ones return empty by
     * default and the customer phone one returns null.
     */
    public String getHouseKeeperIPPort() {
        return houseKeeperIPPort;
    }


    public void setHouseKeeperIPPort(String houseKeeperIPPort) {
        this.houseKeeperIPPort = houseKeeperIPPort;
    }

    /**
     * Unguarded counterpart of getMosIPPort; the two read different fields, so setting one leaves
     * the other unchanged.
     */
    public String getMosIPPost() {
        return mosIPPost;
    }

    public void setMosIPPost(String mosIPPost) {
        this.mosIPPost = mosIPPost;
    }

    public String getWeizhanIPPort() {
        return weizhanIPPort;
    }

    public void setWeizhanIPPort(String weizhanIPPort) {
        this.weizhanIPPort = weizhanIPPort;
    }

    public String getScreenIPPORT() {
        return screenIPPORT;
    }

    public void setScreenIPPORT(String screenIPPORT) {
        this.screenIPPORT = screenIPPORT;
    }

    /**
     * Returns null until set, matching ProjectIPPort.zyshopIPPortServer, which also starts null.
     */
    public String getZyshopIPPortServer() {
        return zyshopIPPortServer;
    }

    public void setZyshopIPPortServer(String zyshopIPPortServer) {
        this.zyshopIPPortServer = zyshopIPPortServer;
    }

    /**
     * The field starts empty, so this returns an empty string until set, or null if the setter was
     * passed null.
     */
    public String getOssHealthManageEndpoint() {
        return ossHealthManageEndpoint;
    }

    public void setOssHealthManageEndpoint(String ossHealthManageEndpoint) {
        this.ossHealthManageEndpoint = ossHealthManageEndpoint;
    }

    public String getOssHealthManageBucket() {
        return ossHealthManageBucket;
    }

    public void setOssHealthManageBucket(String ossHealthManageBucket) {
        this.ossHealthManageBucket = ossHealthManageBucket;
    }

    public String getOssHealthManageImage() {
        return ossHealthManageImage;
    }

    public void setOssHealthManageImage(String ossHealthManageImage) {
        this.ossHealthManageImage = ossHealthManageImage;
    }

    public String getOssHealthManageVideo() {
        return ossHealthManageVideo;
    }

    public void setOssHealthManageVideo(String ossHealthManageVideo) {
        this.ossHealthManageVideo = ossHealthManageVideo;
    }

    /**
     * Same rule as the other health storage getters: empty by default, null only if set to null.
     */
    public String getOssHealthManageDoctorIcon() {
        return ossHealthManageDoctorIcon;
    }

    public void setOssHealthManageDoctorIcon(String ossHealthManageDoctorIcon) {
        this.ossHealthManageDoctorIcon = ossHealthManageDoctorIcon;
    }

    /**
     * customerPhone has no default, so this returns null until set; ProjectIPPort.customerPhone
     * also starts null.
     */
    public String getCustomerPhone() {
        return customerPhone;
    }

    public void setCustomerPhone(String customerPhone) {
        this.customerPhone = customerPhone;
    }
}
