package com.nordavia.ai.model.home;

/**
 * One page of adapter/BannerAdapter; filled from the server's JSON.
 */
public class BannerItem {
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }
}
