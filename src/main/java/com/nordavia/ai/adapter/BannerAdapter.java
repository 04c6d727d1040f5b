/*
 * Supplies pages for a ViewPager, each an inflated banner image loaded from a BannerItem URL, with
 * taps sent to the listener. Each page view is added to the container in instantiateItem and
 * removed in destroyItem. That same view serves as the page key that isViewFromObject compares by
 * identity.
 */
package com.nordavia.ai.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.nordavia.ai.R;
import com.nordavia.ai.lib_image_loader.app.ImageLoaderManager;
import com.nordavia.ai.model.home.BannerItem;

import java.util.List;

public class BannerAdapter extends PagerAdapter {
    private final List<BannerItem> items;
    private final OnBannerInteraction listener;

    public interface OnBannerInteraction {
        void onBannerClick(BannerItem item);
        void onImageLoadFailed();
    }

    public BannerAdapter(List<BannerItem> items, OnBannerInteraction listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Inflated without a parent, so the layout root's own layout params are dropped; the view
        // is attached to the container by hand further down.
        View view = LayoutInflater.from(container.getContext())
                .inflate(R.layout.item_banner, null);

        // The modulo keeps the index inside the list; for example, position 4 with 3 items shows
        // item 1.
        BannerItem item = items.get(position % items.size());
        ImageView imageView = view.findViewById(R.id.iv_banner);

        // 使用封装的图片加载管理器
        ImageLoaderManager.getInstance().displayImageForView(imageView, item.getImageUrl());

        // 设置点击事件
        imageView.setOnClickListener(v -> listener.onBannerClick(item));

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_banner);
        }
    }
}
