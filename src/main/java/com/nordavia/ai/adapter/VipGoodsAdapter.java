/*
 * Shows VIP goods as a single-selection list in which exactly one position is marked selected,
 * starting at 0. Binding sets the selected state on the item container and on the per-day price
 * text so their styling follows the current selection. A tap on another item moves the selection,
 * rebinds the old and new rows, and then reports the chosen goods to an optional listener.
 */
package com.nordavia.ai.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nordavia.ai.R;
import com.nordavia.ai.lib_common_utils.ContextHolder;
import com.nordavia.ai.lib_common_utils.TextUtils;
import com.nordavia.ai.lib_network.bean.AppGetVipGoodsList;

import java.util.List;

public class VipGoodsAdapter extends RecyclerView.Adapter<VipGoodsAdapter.ViewHolder> {

    private List<AppGetVipGoodsList.ListBean> goodsList;
    /**
     * Index into goodsList; it is not checked against the list size.
     */
    private int selectedPosition = 0;
    private OnItemSelectedListener onItemSelectedListener;

    public VipGoodsAdapter(List<AppGetVipGoodsList.ListBean> goodsList) {
        this.goodsList = goodsList;
    }

    /**
     * Only stores the index; the caller must notify the adapter for visible rows to redraw.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_vip_goods, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AppGetVipGoodsList.ListBean goods = goodsList.get(position);

        // 设置商品数据到UI
        holder.txtVipShopName.setText(goods.getTitle());
        holder.txtVipShopPrice.setText(String.valueOf(goods.getPrice()));
        holder.txtVipOnlyPerDayPrice.setText(goods.getSmall_title());
        holder.txtVipOnlyPerDayPrice.setSelected(position == selectedPosition);
        // The original-price text is the formatted string resource filled with crossout_title,
        // with title_type_name appended after it.
        holder.txtOriginalPrice.setText(String.format(ContextHolder.getContext().getString(R.string.txt_vip_original_price2), goods.getCrossout_title()) + goods.getTitle_type_name());
        TextUtils.setDeletionPrice(holder.txtOriginalPrice);


        // The promotion tag is visible only when is_promotion_show is 1, though its text is set
        // either way.
        holder.txtTag.setVisibility(goods.getIs_promotion_show() == 1 ? View.VISIBLE : View.GONE);
        holder.txtTag.setText(goods.getPromotion_title());
        // 设置选中状态样式

        holder.lay_vip_shop_item.setSelected(position == selectedPosition);


        // 处理点击事件
        holder.itemView.setOnClickListener(v -> {
            // Tapping the already selected item does nothing. For example, with 0 selected,
            // tapping row 2 records 0 as previous, selects 2, and redraws rows 0 and 2.
            if (selectedPosition != position) {
                int previousSelected = selectedPosition;
                selectedPosition = position;
                notifyItemChanged(previousSelected);
                notifyItemChanged(selectedPosition);
                // The listener is optional and is called only after the selection has changed.
                if (onItemSelectedListener != null) {
                    onItemSelectedListener.onItemSelected(goods);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        return goodsList == null ? 0 : goodsList.size();
    }

    // 定义选中回调接口
    public interface OnItemSelectedListener {
        void onItemSelected(AppGetVipGoodsList.ListBean selectedGoods);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtVipShopName, txtVipShopPrice, txtOriginalPrice, txtTag, txtVipOnlyPerDayPrice;
        LinearLayout lay_vip_shop_item;

        ViewHolder(View itemView) {
            super(itemView);
            txtVipShopName = itemView.findViewById(R.id.txt_vip_shop_name);
            txtVipShopPrice = itemView.findViewById(R.id.txt_vip_shop_price);
            txtVipOnlyPerDayPrice = itemView.findViewById(R.id.txt_vip_only_per_day_price);
            txtOriginalPrice = itemView.findViewById(R.id.txt_original_price);
            txtTag = itemView.findViewById(R.id.txt_tag);
            lay_vip_shop_item = itemView.findViewById(R.id.lay_vip_shop_item);
        }
    }
}
