/*
 * RecyclerView adapter for a list of classes, one row per RowsBean showing the class name and an
 * exit button. It keeps the list passed to its constructor, so the owner refills that same list
 * and then calls notifyDataSetChanged. A tap on a row's exit button hands that row's class id, as
 * a string, to the listener.
 */
package com.nordavia.ai.view.main.task;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nordavia.ai.R;
import com.nordavia.ai.lib_network.bean.AppGetClassList;

import java.util.List;

public class ClassActivityListAdapter extends RecyclerView.Adapter<ClassActivityListAdapter.ViewHolder> {

    /**
     * Shared with the caller, which clears and refills it in place; getItemCount and
     * onBindViewHolder read it directly.
     */
    private List<AppGetClassList.RowsBean> mClassList;
    private OnItemClickListener onItemClickListener;
    Context context;

    public ClassActivityListAdapter(Context context, List<AppGetClassList.RowsBean> classList, OnItemClickListener onItemClickListener) {
        this.mClassList = classList;
        this.context = context;
        this.onItemClickListener = onItemClickListener;
    }

    // 创建视图持有者
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_class2, parent, false);
        return new ViewHolder(view);
    }

    // 绑定数据到视图
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        AppGetClassList.RowsBean classListResponse = mClassList.get(position);
        // Concatenating with an empty string turns the id into a string whatever its type, and
        // turns a null name or id into the text "null" instead of throwing.
        String className = classListResponse.getClass_name() + "";
        String classId = classListResponse.getClass_id() + "";
        holder.tv_class_name.setText("" + className);
        // classId is captured on each bind, so a recycled row reports the class it was last bound
        // to; the listener null check runs at click time.
        holder.tv_out_class.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onLookOverClick(classId);
            }
        });
    }

    // 返回数据源大小
    @Override
    public int getItemCount() {
        return mClassList.size();
    }

    // 自定义 ViewHolder 类
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView tv_class_name;
        public final FrameLayout tv_out_class;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_class_name = itemView.findViewById(R.id.tv_class_name);
            tv_out_class = itemView.findViewById(R.id.tv_out_class);

        }
    }

    public interface OnItemClickListener {
        void onLookOverClick(String classId);
    }


}
