/*
 * Binds pages of a banner carousel, each one showing an image, a title and one or two descriptions
 * from a VipPrivilegeDetail. The second title and the second description are optional: when empty
 * or null they are hidden, and the second description's dot icon is hidden with it.
 */
package com.nordavia.ai.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordavia.ai.R;
import com.nordavia.ai.model.home.VipPrivilegeDetail;
import com.zhpan.bannerview.BaseBannerAdapter;
import com.zhpan.bannerview.BaseViewHolder;

public class VipPrivilegesDetailAdapter extends BaseBannerAdapter<VipPrivilegeDetail> {

    @Override
    protected void bindData(BaseViewHolder<VipPrivilegeDetail> holder, VipPrivilegeDetail data, int position, int pageSize) {
        ImageView bannerImage = holder.findViewById(R.id.banner_image);
        TextView tvTitle = holder.findViewById(R.id.tv_title);
        TextView tvTitle2 = holder.findViewById(R.id.tv_title2);
        TextView tvDesc1 = holder.findViewById(R.id.tv_desc1);
        ImageView desc1ng = holder.findViewById(R.id.img_dot1);
        TextView tvDesc2 = holder.findViewById(R.id.tv_desc2);
        ImageView desc2ng = holder.findViewById(R.id.img_dot2);

        bannerImage.setImageResource(data.getBannerImageRes());
        tvTitle.setText(data.getTitle());

        // 处理第二标题：有内容则显示，否则隐藏
        if (data.getTitle2() != null && !data.getTitle2().isEmpty()) {
            tvTitle2.setVisibility(View.VISIBLE);
            tvTitle2.setText(data.getTitle2());
        } else {
            tvTitle2.setVisibility(View.GONE);
        }

        tvDesc1.setText(data.getDesc1());

        // 处理第二描述：有内容则显示，否则隐藏
        if (data.getDesc2() != null && !data.getDesc2().isEmpty()) {
            tvDesc2.setVisibility(View.VISIBLE);
            // The second dot follows the second description's visibility, so no stray bullet is
            // left behind.
            desc2ng.setVisibility(View.VISIBLE);
            tvDesc2.setText(data.getDesc2());
        } else {
            tvDesc2.setVisibility(View.GONE);
            desc2ng.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutId(int viewType) {
        // Every page uses the same layout whatever the viewType.
        return R.layout.item_slide_mode5;
    }
}
