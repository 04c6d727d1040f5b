package com.nordavia.ai.model.home;

/**
 * One page of adapter/BannerAdapter: the image it shows.
 */
public class BannerItem {
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }
}
