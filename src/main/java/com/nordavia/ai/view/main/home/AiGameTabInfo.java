/*
 * Immutable flag-and-URL pair for the AI game tab; a null URL is stored as an empty string.
 */
package com.nordavia.ai.view.main.home;

public class AiGameTabInfo {
    private final boolean enabled;
    private final String url;

    public AiGameTabInfo(boolean enabled, String url) {
        this.enabled = enabled;
        this.url = url == null ? "" : url;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getUrl() {
        return url;
    }
}
