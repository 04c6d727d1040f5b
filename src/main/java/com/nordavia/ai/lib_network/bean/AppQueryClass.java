/*
 * Holds a class found by invite code, with its name, an optional organisation and a list of
 * teachers, all read-only.
 */
package com.nordavia.ai.lib_network.bean;

import java.util.List;

/**
 * 按邀请码查询到的班级。
 */
public class AppQueryClass {
    private String class_name;
    /**
     * Null when the key is absent.
     */
    private OrgInfoBean org_info;
    /**
     * Null when the key is absent, so check it before iterating.
     */
    private List<TeachersBean> teachers;

    public String getClass_name() {
        return class_name;
    }

    public OrgInfoBean getOrg_info() {
        return org_info;
    }

    public List<TeachersBean> getTeachers() {
        return teachers;
    }

    public static class OrgInfoBean {
        private String logo;
        private String name;

        public String getLogo() {
            return logo;
        }

        public String getName() {
            return name;
        }
    }

    public static class TeachersBean {
        private String name;
        private String photo;

        public String getName() {
            return name;
        }

        public String getPhoto() {
            return photo;
        }
    }
}
