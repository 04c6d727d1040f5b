/*
 * Shows task items as RecyclerView cards in one of three layouts, chosen once from the list type
 * given at construction. onBindViewHolder fills the shared fields for every item, builds tag chips
 * through createTagView, and then fills only the fields that belong to the current list type. Taps
 * either open ActionDetailActivity through giActionDetail or hand the task and action ids to the
 * OnItemSelectedListener, depending on the list type and the item's expiry flag. The item list is
 * held by reference, so reSetAdapter and clearList change the caller's own list.
 */
package com.nordavia.ai.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ConvertUtils;
import com.nordavia.ai.R;
import com.nordavia.ai.lib_ai.activity.ActionDetailActivity;
import com.nordavia.ai.lib_common_utils.DesityUtil;
import com.nordavia.ai.lib_common_utils.StringUtils;
import com.nordavia.ai.lib_image_loader.app.ImageLoaderManager;
import com.nordavia.ai.lib_network.bean.AppGetTaskList;
import com.nordavia.ai.view.main.task.TaskListFragment;

import java.util.List;

public class TaskListAdapter extends RecyclerView.Adapter<TaskListAdapter.ViewHolder> {

    Context context;
    /**
     * The caller's list itself, not a copy, so appends and clears made here are visible to whoever
     * passed it in.
     */
    private List<AppGetTaskList.ListBean> taskListItems;
    /**
     * Fixed for the adapter's lifetime; it picks the layout, the click behaviour and which fields
     * get bound.
     */
    private int listType;
    private OnItemSelectedListener listener;

    public TaskListAdapter(Context context, List<AppGetTaskList.ListBean> taskListItems, int listType, OnItemSelectedListener listener) {
        this.taskListItems = taskListItems;
        this.context = context;
        this.listType = listType;
        this.listener = listener;
    }

    /**
     * Appends rather than replaces, so a refresh that should start over needs clearList first; one
     * full notifyDataSetChanged redraws every row.
     */
    public void reSetAdapter(List<AppGetTaskList.ListBean> listBeans) {
        taskListItems.addAll(listBeans);
        notifyDataSetChanged();

    }

    public void clearList() {
        // Does not notify the RecyclerView, so until a later notify (for example through
        // reSetAdapter) the view can still ask for positions that no longer exist.
        this.taskListItems.clear();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        int layoutResId;
        // Each list type inflates its own layout; any type other than in-progress or delayed falls
        // through to the third layout.
        if (listType == TaskListFragment.LIST_TYPE_IN_PROGRESS) {
            layoutResId = R.layout.item_task;
        } else if (listType == TaskListFragment.LIST_TYPE_IN_DELAY) {
            layoutResId = R.layout.item_task3;
        } else { // 默认布局
            layoutResId = R.layout.item_task2;
        }
        view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // 绑定数据
        AppGetTaskList.ListBean item = taskListItems.get(position);
        // Delayed items and any other list type get a listener that does nothing; only in-progress
        // and ended lists react to taps.
        holder.lay_root.setOnClickListener(view -> {
            if (listType == TaskListFragment.LIST_TYPE_IN_PROGRESS || listType == TaskListFragment.LIST_TYPE_IN_ENDED) {
                if (listType == TaskListFragment.LIST_TYPE_IN_PROGRESS) {
                    giActionDetail(item, false);
                } else if (listType == TaskListFragment.LIST_TYPE_IN_ENDED) {
                    // An ended item with is_expire == 1 is passed to the listener with task_id and
                    // action_id; other ended items open the detail screen in history mode.
                    if (item.getIs_expire() == 1) {
                        listener.onItemSelected(item.getTask_id(), item.getAction_id());
                    } else
                        giActionDetail(item, true);
                }
            }
        });

        ImageLoaderManager.getInstance().displayImageForRoundedCorners(holder.iv_cover, item.getMove_cover(), 10);
        holder.tv_level.setText(item.getAction_level_name());
        holder.tv_time.setText(StringUtils.formatSecondsToChinese(item.getDuration()));
        holder.tv_action_name.setText(item.getMove_name());


        // Holders are recycled, so the tag row is emptied before each bind; without removeAllViews
        // chips from an earlier item would pile up.
        LinearLayout layExerciseTags = holder.itemView.findViewById(R.id.lay_exercise_tags);
        layExerciseTags.removeAllViews();
        if (item.getTags() == null || item.getTags().isEmpty()) {
            layExerciseTags.setVisibility(View.GONE); // 标签为空则隐藏整个区域
        } else {
            layExerciseTags.setVisibility(View.VISIBLE);
            for (String tag : item.getTags()) {
                // Null or empty tag strings are skipped, so a non-empty list of only blank tags
                // still shows the row, just with no chips.
                if (TextUtils.isEmpty(tag)) continue;
                layExerciseTags.addView(createTagView(holder.itemView.getContext(), tag));
            }
        }

        // The beat-action badge shows only when move_type is 2.
        holder.tv_beat_action.setVisibility(item.getMove_type() == 2 ? View.VISIBLE : View.GONE);
        // In-progress and delayed cards show the expiry end time and the teacher; ended cards
        // instead show submit time, candy count, practice duration and score. Other list types set
        // none of these.
        if (listType == TaskListFragment.LIST_TYPE_IN_PROGRESS || listType == TaskListFragment.LIST_TYPE_IN_DELAY) {
            holder.tv_look_over.setText("去完成");
            holder.tv_action_time.setText("有效期:" + item.getEnd_time());

            holder.tv_user_name.setText(item.getTeacher_name());
            ImageLoaderManager.getInstance().displayImageForRoundedCorners(holder.iv_user_icon, item.getTeacher_avatar(), 10);
        } else if (listType == TaskListFragment.LIST_TYPE_IN_ENDED) {
            holder.tv_look_over.setText("查看");
            holder.tv_action_time.setText("完成时间:" + item.getSubmit_time());
            holder.tv_lollipops_value.setText(String.valueOf(item.getCandy_count()));
            // Practice duration is in seconds and becomes MM:SS, for example 125 gives "02:05".
            holder.tv_duration_value.setText(formatSecondsToMMSS(item.getPractice_duration()));//练习时长
            holder.tv_action_score.setText(String.valueOf(item.getScore()));
        }

    }

    // 动态创建标签视图
    private TextView createTagView(Context context, String text) {
        // Each chip gets a fixed 32x21 dp size with 7 dp of space on its right, so long tag text
        // is cut to one line with an ellipsis instead of growing the chip.
        TextView tv = new TextView(context);
        // 设置布局参数
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                DesityUtil.dip2px(context, 32f),
                DesityUtil.dip2px(context, 21f)
        );
        params.setMargins(0, 0, ConvertUtils.dp2px(7), 0);
        tv.setLayoutParams(params);

        int textColor;
        int backgroundRes;

        // 根据标签设置对应样式
        switch (text) {
            case "体能":
                textColor = Color.parseColor("#3487F3");
                backgroundRes = R.drawable.bg_tag_corner_home5;
                break;

            case "头部":
                textColor = Color.parseColor("#1ABFAF");
                backgroundRes = R.drawable.bg_tag_corner_home8;
                break;

            case "手部":
                textColor = Color.parseColor("#3DB51C");
                backgroundRes = R.drawable.bg_tag_corner_home6;
                break;

            case "肩部":
                textColor = Color.parseColor("#DD5872");
                backgroundRes = R.drawable.bg_tag_corner_home7;
                break;

            case "胯部":
                textColor = Color.parseColor("#7F46EC");
                backgroundRes = R.drawable.bg_tag_corner_home3;
                break;

            case "腰部":
                textColor = Color.parseColor("#F33451");
                backgroundRes = R.drawable.bg_tag_corner_home4;
                break;

            case "腿部":
                textColor = Color.parseColor("#FF9637");
                backgroundRes = R.drawable.bg_tag_corner_home2;
                break;

            default:
                textColor = Color.parseColor("#7BB51C");
                backgroundRes = R.drawable.bg_tag_corner_home1;
                break;
        }

        // 设置属性
        tv.setText(text);
        // setTextSize with no unit is read as sp.
        tv.setTextSize(11);
        tv.setTextColor(textColor);
        tv.setBackgroundResource(backgroundRes);
        tv.setMaxLines(1);
        tv.setGravity(Gravity.CENTER);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        return tv;
    }

    /**
     * Sends move_id as "actionId", unlike the listener path, which passes action_id; isOpenHistory
     * is true only for ended items that are not expired.
     */
    private void giActionDetail(AppGetTaskList.ListBean item, boolean isOpenHistory) {
        Intent intent = new Intent(context, ActionDetailActivity.class);
        intent.putExtra("taskId", item.getTask_id());
        intent.putExtra("actionId", item.getMove_id());
        intent.putExtra("isOpenHistory", isOpenHistory);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return taskListItems.size();
    }

    /**
     * 将秒转换为 MM:SS 格式的字符串
     */
    public static String formatSecondsToMMSS(int seconds) {
        // Negative input gives "00:00"; minutes are not wrapped into hours, so 3600 gives "60:00".
        if (seconds < 0) {
            return "00:00";  // 处理负数或无效时间
        }
        int minutes = seconds / 60;
        int remainingSeconds = seconds % 60;
        return String.format("%02d:%02d", minutes, remainingSeconds);
    }

    /**
     * Called only for ended items whose is_expire is 1.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(int taskId, int actionId);
    }

    /**
     * Looks up every view once per holder; the score, candy, duration and teacher fields are read
     * only in the list-type branches of onBindViewHolder that use them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * 公共数据
         **/
        public final ConstraintLayout lay_root;
        public final ImageView iv_cover;
        public final TextView tv_look_over;
        public final TextView tv_time;
        public final TextView tv_action_name;
        public final TextView tv_level;

        public final TextView tv_beat_action;
        public final ImageView iv_user_icon;
        public final TextView tv_user_name;
        public final TextView tv_action_time;
        /**
         * 已完成
         **/
        public final TextView tv_action_score;
        public final TextView tv_lollipops_value;
        public final TextView tv_duration_value;

        public ViewHolder(View itemView) {
            super(itemView);
            lay_root = itemView.findViewById(R.id.lay_root);
            iv_cover = itemView.findViewById(R.id.iv_cover);

            tv_look_over = itemView.findViewById(R.id.tv_look_over);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_action_name = itemView.findViewById(R.id.tv_action_name);
            tv_level = itemView.findViewById(R.id.tv_level);

            tv_action_score = itemView.findViewById(R.id.tv_action_score);//动作评分
            tv_duration_value = itemView.findViewById(R.id.tv_duration_value);//完成时长
            tv_lollipops_value = itemView.findViewById(R.id.tv_lollipops_value);//获取的糖果
            tv_action_time = itemView.findViewById(R.id.tv_action_time);//有效期或完成时间
            tv_beat_action = itemView.findViewById(R.id.tv_beat_action);//是否是节奏动作
            iv_user_icon = itemView.findViewById(R.id.iv_user_icon);
            tv_user_name = itemView.findViewById(R.id.tv_user_name);//老师名称
        }
    }

}
