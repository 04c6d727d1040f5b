/*
 * Shows feedback entries in a RecyclerView, putting each entry's title, city name and content text
 * into three text views of the row layout. The list is held by reference and never changed here,
 * so the caller edits it and then notifies the adapter.
 */
package com.nordavia.ai.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nordavia.ai.R;
import com.nordavia.ai.lib_network.bean.AppGetVipFeedBack;

import java.util.List;

// 适配器类，用于展示家长反馈列表
public class ParentFeedbackAdapter extends RecyclerView.Adapter<ParentFeedbackAdapter.ViewHolder> {
    /**
     * Kept as given; its size drives getItemCount.
     */
    private List<AppGetVipFeedBack> feedbackList;

    // 构造函数
    public ParentFeedbackAdapter(List<AppGetVipFeedBack> feedbackList) {
        this.feedbackList = feedbackList;
    }

    // 创建视图持有者
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_parent_feedback, parent, false);
        return new ViewHolder(view);
    }

    // 绑定数据到 ViewHolder
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // RecyclerView only binds positions below getItemCount, so this lookup stays in range as
        // long as the list is not changed without a notify call.
        AppGetVipFeedBack item = feedbackList.get(position);
        holder.parentName.setText(item.getTitle());
        holder.location.setText(item.getCity_name());
        holder.feedbackContent.setText(item.getCenter());
    }

    // 返回数据项数量
    @Override
    public int getItemCount() {
        return feedbackList.size();
    }

    // ViewHolder 内部类
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView parentName;
        public TextView location;
        public TextView feedbackContent;

        // 构造函数
        public ViewHolder(View itemView) {
            super(itemView);
            parentName = itemView.findViewById(R.id.parentName);
            // The location field is bound to the view with id parentLocation.
            location = itemView.findViewById(R.id.parentLocation);
            feedbackContent = itemView.findViewById(R.id.feedbackContent);
        }
    }
}
