/*
 * Holds client settings as a serializable bean: an int interval, a default model name, a map from
 * string keys to BodyBean entries and a list of model quality strings. Getters and setters pass
 * the map and list by reference, so changes made through a returned collection show in this
 * object. toString nests the map and list through their own toString.
 */
package com.nordavia.ai.lib_network.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class AppClientColdSettings implements Serializable {
    @Override
    public String toString() {
        return "{" +
                "\"model_detected_interval\":" + model_detected_interval +
                ",\"default_model\":\"" + default_model + '\"' +
                ",\"detect_parts\":" + detect_parts +
                ",\"model_quality\":" + model_quality +
                '}';
    }

    private int model_detected_interval;
    private String default_model;
    /**
     * Each key maps to a BodyBean holding a name and an enabled flag. The field type is HashMap,
     * so the setter accepts only that class, not any Map.
     */
    private HashMap<String, BodyBean> detect_parts;
    private List<String> model_quality;

    public int getModel_detected_interval() {
        return model_detected_interval;
    }

    public void setModel_detected_interval(int model_detected_interval) {
        this.model_detected_interval = model_detected_interval;
    }

    public String getDefault_model() {
        return default_model;
    }

    public void setDefault_model(String default_model) {
        this.default_model = default_model;
    }

    public List<String> getModel_quality() {
        return model_quality;
    }

    public void setModel_quality(List<String> model_quality) {
        this.model_quality = model_quality;
    }

    public HashMap<String, BodyBean> getDetect_parts() {
        return detect_parts;
    }

    public void setDetect_parts(HashMap<String, BodyBean> detect_parts) {
        this.detect_parts = detect_parts;
    }

    /**
     * Nested entry type for detect_parts. enabled defaults to false when never set, and toString
     * prints it bare while quoting name.
     */
    public static class BodyBean implements Serializable{
        @Override
        public String toString() {
            return "{" +
                    "\"name\":\"" + name + '\"' +
                    ",\"enabled\":" + enabled +
                    '}';
        }

        private String name;
        private boolean enabled;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }
}
