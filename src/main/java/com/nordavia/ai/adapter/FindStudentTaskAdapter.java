/*
 * Feeds a banner view with teacher pages. The base adapter inflates the layout named by
 * getLayoutId and calls bindData for each page, which loads the teacher's photo into the page
 * image.
 */
package com.nordavia.ai.adapter;

import android.widget.ImageView;

import com.nordavia.ai.R;
import com.nordavia.ai.lib_image_loader.app.ImageLoaderManager;
import com.nordavia.ai.lib_network.bean.AppQueryClass;
import com.zhpan.bannerview.BaseBannerAdapter;
import com.zhpan.bannerview.BaseViewHolder;

public class FindStudentTaskAdapter extends BaseBannerAdapter<AppQueryClass.TeachersBean> {
    @Override
    protected void bindData(BaseViewHolder<AppQueryClass.TeachersBean> holder, AppQueryClass.TeachersBean data, int position, int pageSize) {
        ImageView bannerImage = holder.findViewById(R.id.banner_image);
        // Only the photo is shown; other teacher fields are not bound.
        ImageLoaderManager.getInstance().displayImageForView(bannerImage, data.getPhoto());
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_slide_mode3;
    }
}
