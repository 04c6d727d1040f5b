/*
 * Fills a banner of exercise cards in the item_home_exercise_banner layout. Each card shows a move
 * name, its home-page cover, and a task badge for moves marked as tasks.
 */
package com.nordavia.ai.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordavia.ai.R;
import com.nordavia.ai.lib_image_loader.app.ImageLoaderManager;
import com.nordavia.ai.lib_network.bean.AppHomeTopBarInfo;
import com.zhpan.bannerview.BaseBannerAdapter;
import com.zhpan.bannerview.BaseViewHolder;

public class HomeTopBannerAdapter extends BaseBannerAdapter<AppHomeTopBarInfo.CategoriesBean.MovesBean> {

    @Override
    protected void bindData(BaseViewHolder<AppHomeTopBarInfo.CategoriesBean.MovesBean> holder, AppHomeTopBarInfo.CategoriesBean.MovesBean data, int position, int pageSize) {
        TextView tvTitle = holder.findViewById(R.id.tv_exercise_title);
        tvTitle.setText(data.getMove_name());
        ImageView bannerImage = holder.findViewById(R.id.iv_exercise_image);
        ImageLoaderManager.getInstance().displayImageForView(bannerImage, data.getHomepage_cover());
        ImageView ivTag = holder.findViewById(R.id.iv_exercise_image_task);
        // Both branches are needed because a page view may be bound again for another move, and a
        // badge left visible from an earlier task move would otherwise stay.
        if (data.isTask()){
            ivTag.setVisibility(View.VISIBLE);
        }else {
            ivTag.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_home_exercise_banner;
    }
}
