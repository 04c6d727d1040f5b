/*
 * Shows question and answer pairs in a RecyclerView, binding each entry's title as the question
 * and its content field as the answer. The list uses the feedback bean type and is held by
 * reference with no methods here to change it, so updates come from the caller followed by a
 * notify call.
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

// 适配器类，用于展示问答列表
public class QaAdapter extends RecyclerView.Adapter<QaAdapter.ViewHolder> {
    private List<AppGetVipFeedBack> qaList;

    // 构造函数
    public QaAdapter(List<AppGetVipFeedBack> qaList) {
        this.qaList = qaList;
    }

    // 创建视图持有者
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_qa, parent, false);
        return new ViewHolder(view);
    }

    // 绑定数据到 ViewHolder
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // RecyclerView only binds positions below getItemCount, so this lookup stays in range
        // unless the list changes without a notify call.
        AppGetVipFeedBack item = qaList.get(position);
        holder.questionText.setText(item.getTitle());
        holder.answerText.setText(item.getCenter());
    }

    // 返回数据项数量
    @Override
    public int getItemCount() {
        return qaList.size();
    }

    // ViewHolder 内部类
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView questionText;
        public TextView answerText;

        // 构造函数
        public ViewHolder(View itemView) {
            super(itemView);
            questionText = itemView.findViewById(R.id.questionText);
            answerText = itemView.findViewById(R.id.answerText);
        }
    }
}
