/*
 * Keeps one eagerly created, process-wide instance holding the debug and published flags plus the
 * current ServiceInfoDTO. Callers reach it through getInstance and change it with setters that
 * have no synchronization, so the service info stays null until setServiceInfo runs.
 */
package com.nordavia.ai.lib_config;

public class AppConfigInfo {

    private static AppConfigInfo instance = new AppConfigInfo();
    private boolean isDebug;
    private boolean isPublished;
    private ServiceInfoDTO serviceInfo;

    public boolean isDebug() {
        return isDebug;
    }

    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    public boolean isPublished() {
        return isPublished;
    }

    public void setPublished(boolean published) {
        isPublished = published;
    }

    //标准的单例
    private AppConfigInfo() {}

    /**
     * 调用单例的方法
     */
    public static AppConfigInfo getInstance() {
        return instance;
    }

    public ServiceInfoDTO getServiceInfo() {
        return serviceInfo;
    }

    public void setServiceInfo(ServiceInfoDTO serviceInfo) {
        this.serviceInfo = serviceInfo;
    }
}
