/*
 * Groups the current user, the selected student, the selected campus, a binding flag and an unread
 * message count into one Serializable object, with User, Student and Campus as nested value types.
 * The class and its nested types define getters only, so nothing in them assigns a field. Each
 * field stays at its default (null, false or 0) unless it is set from outside these methods.
 */
package com.nordavia.ai.lib_network.bean;

import java.io.Serializable;

public class AppHomeSchoolContext implements Serializable {
    private User user;
    private Student current_student;
    private Campus current_campus;
    private boolean has_binding;
    private int unread_message_count;

    public User getUser() {
        return user;
    }

    public Student getCurrent_student() {
        return current_student;
    }

    public Campus getCurrent_campus() {
        return current_campus;
    }

    /**
     * Follows the is-prefix convention for a boolean getter; an instance whose field was never set
     * returns false.
     */
    public boolean isHas_binding() {
        return has_binding;
    }

    public int getUnread_message_count() {
        return unread_message_count;
    }

    /**
     * The identifiers in User, Student and Campus are Strings, unlike the int ids in the other
     * beans, so comparing one with an int id needs a conversion.
     */
    public static class User implements Serializable {
        private String user_id;
        private String nickname;
        private String mobile;
        private String avatar;

        public String getUser_id() {
            return user_id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getMobile() {
            return mobile;
        }

        public String getAvatar() {
            return avatar;
        }
    }

    public static class Student implements Serializable {
        private String student_id;
        private String name;
        private String avatar;

        public String getStudent_id() {
            return student_id;
        }

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }
    }

    public static class Campus implements Serializable {
        private String campus_id;
        private String campus_name;
        private String org_id;
        private String org_name;

        public String getOrg_id() {
            return org_id;
        }

        public String getOrg_name() {
            return org_name;
        }

        public String getCampus_id() {
            return campus_id;
        }

        public String getCampus_name() {
            return campus_name;
        }
    }
}
