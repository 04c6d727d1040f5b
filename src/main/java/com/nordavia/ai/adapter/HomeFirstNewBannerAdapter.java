/*
 * Binds top home-banner entries to image pages in the item_slide_mode4 layout, choosing the scale
 * type by device class before loading each image.
 */
package com.nordavia.ai.adapter;

import android.widget.ImageView;

import com.nordavia.ai.R;
import com.nordavia.ai.lib_common_utils.DesityUtil;
import com.nordavia.ai.lib_image_loader.app.ImageLoaderManager;
import com.nordavia.ai.lib_network.bean.AppHomeBanner;
import com.zhpan.bannerview.BaseBannerAdapter;
import com.zhpan.bannerview.BaseViewHolder;

public class HomeFirstNewBannerAdapter extends BaseBannerAdapter<AppHomeBanner.TopBannerBean> {

    @Override
    protected void bindData(BaseViewHolder<AppHomeBanner.TopBannerBean> holder, AppHomeBanner.TopBannerBean data, int position, int pageSize) {
        ImageView bannerImage = holder.findViewById(R.id.banner_image);

        // On a pad the whole image is fitted inside the view without cropping; on other devices it
        // fills the view and the overflow is cropped.
        if (DesityUtil.getIsPad(bannerImage.getContext())) {
            bannerImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else {
            bannerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        ImageLoaderManager.getInstance().displayImageForView(bannerImage, data.getImage(),null,R.drawable.bg_corner_gray2);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_slide_mode4;
    }
}
