/*
 * Lists candy records, each showing a name, creation time, candy count, and a free-type label
 * styled by whether is_free equals 2. The adapter keeps the caller's list. reSetAdapter appends
 * and redraws, while clearList empties the list without notifying, so calling them together
 * refreshes the list once.
 */
package com.nordavia.ai.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nordavia.ai.R;
import com.nordavia.ai.lib_network.bean.AppGetCandyBean;

import java.util.List;

public class LollipopRecordTaskListAdapter extends RecyclerView.Adapter<LollipopRecordTaskListAdapter.ViewHolder> {
    private List<AppGetCandyBean.ListBean> taskListItems;
    private String sexLable = "";
    Context context;
    public LollipopRecordTaskListAdapter(Context context,List<AppGetCandyBean.ListBean> taskListItems) {
        this.taskListItems = taskListItems;
        this.context = context;
    }

    public void reSetAdapter(List<AppGetCandyBean.ListBean> listItems) {
        taskListItems.addAll(listItems);
        notifyDataSetChanged();
    }

    public void clearList(){
        taskListItems.clear();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lollipop_record_list_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        AppGetCandyBean.ListBean dataBean = taskListItems.get(position);

        holder.tv_action_name.setText(dataBean.getName());
        // The creation time is shown exactly as the bean holds it, with no formatting.
        holder.tv_practise_time.setText(dataBean.getCreate_time());
        // Converted to a String because TextView.setText with an int looks up a string resource id
        // instead of showing the number.
        holder.tv_candy_count.setText(String.valueOf(dataBean.getCandy_count()));
        holder.tv_action_type.setText(dataBean.getIs_free_name());

        // is_free 2 gets blue text with the bg_corner_task_level3 background; every other value,
        // for example 0 or 1, gets orange text with bg_corner_home4.
        String movesTypeColor = dataBean.getIs_free() != 2 ? "#FF6B00" : "#619BFF";
        // Color and background are set on every bind, so a recycled row never keeps the style of
        // the previous record.
        holder.tv_action_type.setTextColor(Color.parseColor(movesTypeColor));
        holder.tv_action_type.setBackgroundResource(dataBean.getIs_free() != 2 ? R.drawable.bg_corner_home4 : R.drawable.bg_corner_task_level3);
    }

    @Override
    public int getItemCount() {
        return taskListItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final LinearLayout lay_root;
        public final TextView tv_action_name;
        public final TextView tv_practise_time;
        public final TextView tv_candy_count;
        public final TextView tv_action_type;

        public ViewHolder(View view) {
            super(view);
            lay_root = view.findViewById(R.id.lay_root);
            tv_action_name = view.findViewById(R.id.tv_action_name);
            tv_practise_time = view.findViewById(R.id.tv_practise_time);
            tv_candy_count = view.findViewById(R.id.tv_candy_count);
            tv_action_type = view.findViewById(R.id.tv_action_type);

        }
    }
}
