/*
 * Binds the home page's banner entries to image pages in the item_slide_mode4 layout, which the
 * top banner adapter also uses, choosing the scale type by device class first.
 */
package com.nordavia.ai.adapter;

import android.widget.ImageView;

import com.nordavia.ai.R;
import com.nordavia.ai.lib_common_utils.DesityUtil;
import com.nordavia.ai.lib_image_loader.app.ImageLoaderManager;
import com.nordavia.ai.lib_network.bean.AppHomeBanner;
import com.zhpan.bannerview.BaseBannerAdapter;
import com.zhpan.bannerview.BaseViewHolder;

public class HomeSecondBannerAdapter extends BaseBannerAdapter<AppHomeBanner.BannerBean> {

    @Override
    protected void bindData(BaseViewHolder<AppHomeBanner.BannerBean> holder, AppHomeBanner.BannerBean data, int position, int pageSize) {
        ImageView bannerImage = holder.findViewById(R.id.banner_image);

        // Pads fit the whole image inside the view, while phones fill the view and crop what
        // overflows, so the same banner art can look different across devices.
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
