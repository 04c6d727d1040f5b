/*
 * Lists finished practice records in a RecyclerView; each row shows action, teacher name and
 * photo, completion time, score, duration and a count with a unit suffix. Tapping a row opens the
 * practice report screen, passing the record id as a string extra. The caller's list is held by
 * reference: reSetAdapter appends a page and rebinds every row, while clearList only empties it.
 */
package com.nordavia.ai.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.nordavia.ai.R;
import com.nordavia.ai.lib_ai.activity.PracticeReportActivity;
import com.nordavia.ai.lib_image_loader.app.ImageLoaderManager;
import com.nordavia.ai.lib_network.bean.AppGetPracticeList;

import java.util.List;

public class PracticeRecordTaskListAdapter extends RecyclerView.Adapter<PracticeRecordTaskListAdapter.ViewHolder> {
    private List<AppGetPracticeList.ListBean> taskListItems;
    /**
     * Used to start the report activity when a row is tapped.
     */
    Context context;
    private String sexLable = "";

    public PracticeRecordTaskListAdapter(Context context, List<AppGetPracticeList.ListBean> taskListItems) {
        this.taskListItems = taskListItems;
        this.context = context;
    }

    /**
     * Appends the new page to the shared list, then rebinds every row.
     */
    public void reSetAdapter(List<AppGetPracticeList.ListBean> taskListItemsTemp) {
        taskListItems.addAll(taskListItemsTemp);
        notifyDataSetChanged();
    }

    public void clearList() {
        taskListItems.clear();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView tv_action_name;
        public final TextView tv_practice_person_name;
        public final TextView tv_submit_practise_time;
        public final TextView tv_score;
        public final ConstraintLayout lay_root;

        public final ImageView iv_icon;
        public final TextView tv_time_delay;
        public final TextView tv_sugger_num;


        public ViewHolder(View view) {
            super(view);

            lay_root = view.findViewById(R.id.lay_root);

            tv_action_name = view.findViewById(R.id.tv_action_name);
            // The practice-person field reads the teacher-name view, matching the teacher name
            // bound to it.
            tv_practice_person_name = view.findViewById(R.id.tv_teacher_name);
            tv_submit_practise_time = view.findViewById(R.id.tv_submit_practise_time);
            tv_score = view.findViewById(R.id.tv_score);
            iv_icon = view.findViewById(R.id.iv_icon);
            tv_time_delay = view.findViewById(R.id.tv_time_delay);
            tv_sugger_num = view.findViewById(R.id.tv_sugger_num);

        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_practice_record_task_list_layout, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint({"SetTextI18n", "StringFormatMatches"})
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AppGetPracticeList.ListBean recommendExercise = taskListItems.get(position);
        holder.tv_action_name.setText(recommendExercise.getAction_name());
        holder.tv_practice_person_name.setText(recommendExercise.getTeacher_name());
        // The completion time is shown as the raw string from the record, after a fixed label.
        holder.tv_submit_practise_time.setText("完成时间：" + recommendExercise.getCreate_time());
        holder.tv_score.setText(recommendExercise.getScore());
        // The listener is replaced on each bind and captures the current record, so a recycled row
        // opens the right report.
        holder.lay_root.setOnClickListener(view -> {
            Intent intent = new Intent(context, PracticeReportActivity.class);
            // The id is sent as a String, so the report screen must read the practice_id key with
            // getStringExtra.
            intent.putExtra("practice_id", String.valueOf(recommendExercise.getId()));
            context.startActivity(intent);
        });

        // The teacher photo is loaded cropped to a circle.
        ImageLoaderManager.getInstance().displayImageForCircle(holder.iv_icon, recommendExercise.getTeacher_photo());
        holder.tv_time_delay.setText(recommendExercise.getNew_duration());
        // The count is joined to a fixed unit suffix, so 5 becomes 5 followed by the suffix.
        holder.tv_sugger_num.setText(recommendExercise.getCandy_count() + "个");

    }

    @Override
    public int getItemCount() {
        return taskListItems.size();
    }
}
