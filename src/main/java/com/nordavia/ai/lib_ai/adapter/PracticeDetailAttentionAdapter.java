/*
 * Shows attention entries from ActionDetailInfo as rows that each have a title and a content text,
 * using the item_practice_detail_desc layout. setData swaps in the caller's list and redraws
 * everything, and clearData empties that same list in place. Binding never leaves stale text: a
 * null item, a null field or any exception while binding shows empty strings instead.
 */
package com.nordavia.ai.lib_ai.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nordavia.ai.lib_ai.R;
import com.nordavia.ai.lib_network.bean.ActionDetailInfo;

import java.util.ArrayList;
import java.util.List;

public class PracticeDetailAttentionAdapter extends RecyclerView.Adapter<PracticeDetailAttentionAdapter.ViewHolder> {

    /**
     * Holds the caller's list object, so clearData also empties the list passed to setData.
     */
    private List<ActionDetailInfo.AttentionBean> dataList=new ArrayList<>();

    /**
     * Null becomes a fresh empty list, so clearData never runs on null.
     */
    public void setData(List<ActionDetailInfo.AttentionBean> list) {
        if(list==null){
            this.dataList=new ArrayList<>();
        }else{
            this.dataList=list;
        }
        notifyDataSetChanged();
    }


    public void clearData() {
        dataList.clear();
        notifyDataSetChanged();
    }



    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_practice_detail_desc, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The try guards the whole bind, including list access, so a failure blanks the row
        // instead of crashing.
        try {
            ActionDetailInfo.AttentionBean item = dataList.get(position);
            // A null entry gets empty strings, so a recycled row does not keep the text of an
            // earlier item.
            if(item!=null){
                //设置标题
                holder.tvDescTitle.setText(item.getTitle()!=null?item.getTitle():"");
                //设置描述
                holder.tvDescContent.setText(item.getDesc()!=null?item.getDesc():"");
            }else{
                holder.tvDescTitle.setText("");
                holder.tvDescContent.setText("");
            }
        }catch (Exception e){
            // The error is logged, then both texts are cleared so no stale content stays visible.
            e.printStackTrace();
            holder.tvDescTitle.setText("");
            holder.tvDescContent.setText("");
        }
    }

    @Override
    public int getItemCount() {
        // The null check returns 0 for a null list, although setData never stores null.
        return dataList!=null?dataList.size():0;
    }

    /**
     * Caches the title and content views once per inflated row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvDescTitle;
        TextView tvDescContent;

        public ViewHolder(View itemView) {
            super(itemView);
            tvDescTitle = itemView.findViewById(R.id.tv_desc_title);
            tvDescContent = itemView.findViewById(R.id.tv_desc_content);
        }
    }

}
