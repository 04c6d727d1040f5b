/*
 * Holds the app configuration as a serializable bean: a mode string, a ConfigBean, a FeaturesBean
 * and two tip tables. Each tip table maps a string key to an inner string-to-string map.
 * ConfigBean holds version strings, two boolean flags, a log level and an int audit flag that
 * isAppStoreChecking turns into a boolean. FeaturesBean holds three boolean switches that default
 * to false. Getters return the nested objects and maps themselves, not copies.
 */
package com.nordavia.ai.lib_network.bean;

import java.io.Serializable;
import java.util.HashMap;

public class AppConfigInfo implements Serializable {
    @Override
    public String toString() {
        // Only mode, config and features are printed; pre_start_tips and practice_tips never
        // appear in this text. The nested beans render through their own toString, and a null
        // config prints as bare null.
        return "{" +
                "\"mode\":\"" + mode + '\"' +
                ",\"config\":" + config +
                ",\"features\":" + features +
                '}';
    }

    private String mode;
    private ConfigBean config;
    private FeaturesBean features;
    /**
     * Two levels of string keys: the outer key picks an inner map, and that map's key gives the
     * string. A lookup must check both levels for null, since either map may be absent.
     */
    private HashMap<String, HashMap<String, String>> pre_start_tips;
    private HashMap<String, HashMap<String, String>> practice_tips;

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public ConfigBean getConfig() {
        return config;
    }

    public void setConfig(ConfigBean config) {
        this.config = config;
    }

    public FeaturesBean getFeatures() {
        return features;
    }

    public void setFeatures(FeaturesBean features) {
        this.features = features;
    }

    public HashMap<String, HashMap<String, String>> getPre_start_tips() {
        return pre_start_tips;
    }

    public void setPre_start_tips(HashMap<String, HashMap<String, String>> pre_start_tips) {
        this.pre_start_tips = pre_start_tips;
    }

    public HashMap<String, HashMap<String, String>> getPractice_tips() {
        return practice_tips;
    }

    public void setPractice_tips(HashMap<String, HashMap<String, String>> practice_tips) {
        this.practice_tips = practice_tips;
    }

    public static class ConfigBean implements Serializable{
        @Override
        public String toString() {
            // isAudit is wrapped in quotes here although it is an int, so an audit value of 1
            // prints as "isAudit":"1".
            return "{" +
                    "\"api_version\":\"" + api_version + '\"' +
                    ",\"min_version\":\"" + min_version + '\"' +
                    ",\"latest_version\":\"" + latest_version + '\"' +
                    ",\"force_update\":" + force_update +
                    ",\"debug_enabled\":" + debug_enabled +
                    ",\"log_level\":\"" + log_level + '\"' +
                    ",\"isAudit\":\"" + isAudit + '\"' +
                    '}';
        }

        private String api_version;
        /**
         * Versions are raw strings. This class does no comparison between min_version,
         * latest_version and any running version.
         */
        private String min_version;
        private String latest_version;
        private boolean force_update;
        private boolean debug_enabled;
        private String log_level;
        /**
         * Read it raw through getIsAudit, or as a flag through isAppStoreChecking.
         */
        private int isAudit;


        public String getApi_version() {
            return api_version;
        }

        public void setApi_version(String api_version) {
            this.api_version = api_version;
        }

        public String getMin_version() {
            return min_version;
        }

        public void setMin_version(String min_version) {
            this.min_version = min_version;
        }

        public String getLatest_version() {
            return latest_version;
        }

        public void setLatest_version(String latest_version) {
            this.latest_version = latest_version;
        }

        public boolean isForce_update() {
            return force_update;
        }

        public void setForce_update(boolean force_update) {
            this.force_update = force_update;
        }

        public boolean isDebug_enabled() {
            return debug_enabled;
        }

        public void setDebug_enabled(boolean debug_enabled) {
            this.debug_enabled = debug_enabled;
        }

        public String getLog_level() {
            return log_level;
        }

        public void setLog_level(String log_level) {
            this.log_level = log_level;
        }

        public int getIsAudit() {
            return isAudit;
        }
       /**
        * True only when isAudit equals 1. Values 0 and 2, negatives and the unset default of 0 all
        * give false.
        */
       public boolean isAppStoreChecking() {
            return this.isAudit==1;
        }


        public void setIsAudit(int isAudit) {
            this.isAudit = isAudit;
        }
    }

    /**
     * Each switch defaults to false when never set, so a switch that was never filled in reads as
     * off.
     */
    public static class FeaturesBean implements Serializable {
        @Override
        public String toString() {
            return "{" +
                    "\"payment_enabled\":" + payment_enabled +
                    ",\"share_enabled\":" + share_enabled +
                    ",\"feedback_enabled\":" + feedback_enabled +
                    '}';
        }

        private boolean payment_enabled;
        private boolean share_enabled;
        private boolean feedback_enabled;

        public boolean isPayment_enabled() {
            return payment_enabled;
        }

        public void setPayment_enabled(boolean payment_enabled) {
            this.payment_enabled = payment_enabled;
        }

        public boolean isShare_enabled() {
            return share_enabled;
        }

        public void setShare_enabled(boolean share_enabled) {
            this.share_enabled = share_enabled;
        }

        public boolean isFeedback_enabled() {
            return feedback_enabled;
        }

        public void setFeedback_enabled(boolean feedback_enabled) {
            this.feedback_enabled = feedback_enabled;
        }
    }
}
