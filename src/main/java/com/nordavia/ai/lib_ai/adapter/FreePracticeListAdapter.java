/*
 * Shows practice records in one of two row layouts, chosen by the type given to the constructor,
 * and binds each record's candy count, score, time, duration, level, cover and tags. Tag chips are
 * built in code for each bind, and each label picks its own background and text color. The first
 * row bound is measured once and its height kept in itemHeight for callers. The adapter works on
 * the list reference it was given: reSetAdapter appends to it and refreshes, and clearList empties
 * it without notifying.
 */
package com.nordavia.ai.lib_ai.adapter;

import android.content.Context;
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
import com.nordavia.ai.lib_ai.R;
import com.nordavia.ai.lib_common_utils.DesityUtil;
import com.nordavia.ai.lib_common_utils.StringUtils;
import com.nordavia.ai.lib_image_loader.app.ImageLoaderManager;
import com.nordavia.ai.lib_network.bean.AppGetPracticeList;

import java.util.List;

public class FreePracticeListAdapter extends RecyclerView.Adapter<FreePracticeListAdapter.ViewHolder> {
    private List<AppGetPracticeList.ListBean> taskListItems;
    private OnItemClickListener onItemClickListener;
    Context context;
    /**
     * A value of 1 selects the second row layout and hides the action name; any other value uses
     * the default layout and shows it.
     */
    private int type = 0;
    /**
     * Natural height in pixels of the first row bound; it stays 0 until a row has been bound.
     */
    public int itemHeight;
    private String sexLable = "";
    /**
     * Makes sure the height measurement below runs only for the first row bound over the adapter's
     * lifetime.
     */
    private boolean isFirst = true;

    public FreePracticeListAdapter(int type,Context context, List<AppGetPracticeList.ListBean> taskListItems, OnItemClickListener onItemClickListener) {
        this.taskListItems = taskListItems;
        this.context = context;
        this.type = type;
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Appends rather than replaces, so a full reload needs clearList first; the list passed to the
     * constructor is the one that grows.
     */
    public void reSetAdapter(List<AppGetPracticeList.ListBean> taskListItems){
        this.taskListItems.addAll(taskListItems);
        notifyDataSetChanged();
    }
    /**
     * Because this does not notify, the RecyclerView still holds the old count until a notify call
     * follows, such as the one in reSetAdapter.
     */
    public void clearList(){
        taskListItems.clear();
    }

    @Override
    public FreePracticeListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        int type = R.layout.item_free_practice_list_layout;
        // The local variable holds a layout id and shadows the field, so the field has to be read
        // through this.type.
        if (this.type == 1) {
            type = R.layout.item_free_practice_list_layout2;
        }
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(type, viewGroup, false);

        return new FreePracticeListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FreePracticeListAdapter.ViewHolder viewHolder,  int position) {
        AppGetPracticeList.ListBean item = taskListItems.get(position);

        viewHolder.tv_lollipops_value.setText(String.valueOf(item.getCandy_count()));
        viewHolder.tv_action_score.setText(String.valueOf(item.getScore()));
        // The update time is put into the localized format string from txt_practise_time.
        viewHolder.tv_action_time.setText(String.format(context.getString(R.string.txt_practise_time), item.getUpdate_time()));
        viewHolder.tv_duration_value.setText(item.getPractice_duration());
        // A null or empty level name hides the level view; the setText below still runs, and
        // concatenation makes it safe for a null value.
        viewHolder.tv_level.setVisibility(TextUtils.isEmpty(item.getAction_level_name()) ? View.GONE : View.VISIBLE);
        viewHolder.tv_level.setText(""+item.getAction_level_name());
        // The beat label is shown only when move_type is 2.
        viewHolder.tv_beat_action.setVisibility(item.getMove_type()==2?View.VISIBLE:View.GONE);
        if(this.type==1){
            viewHolder.tv_action_name.setVisibility(View.GONE);
        }else {
            viewHolder.tv_action_name.setVisibility(View.VISIBLE);
            viewHolder.tv_action_name.setText(item.getAction_name());
        }

        viewHolder.lay_root.setOnClickListener((View v) -> {
            if(onItemClickListener!=null) onItemClickListener.onLookOverClick(String.valueOf(item.getId()));

        });
        // 加载封面（为空时显示占位图）
        ImageLoaderManager.getInstance().displayImageForRoundedCorners(viewHolder.iv_cover, item.getCover(), 10);
        // Recycled rows keep the chips they had before, so the container is emptied before new
        // ones are added.
        LinearLayout tagLayout = viewHolder.itemView.findViewById(R.id.lay_exercise_tags);
        tagLayout.removeAllViews();

// 隐藏容器
        if (item.getTags() == null || item.getTags().isEmpty()) {
            tagLayout.setVisibility(View.GONE);
        } else {
            tagLayout.setVisibility(View.VISIBLE);

            for (String tag : item.getTags()) {
                if (TextUtils.isEmpty(tag)) continue;
                TextView tagView = createTagView(viewHolder.itemView.getContext(), tag);
                tagLayout.addView(tagView);
            }
        }
        // Measuring with UNSPECIFIED in both directions gives the row's natural size; this runs
        // after the tags are added, so the stored height includes the tag row.
        if (isFirst) {
            isFirst = false;
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            viewHolder.lay_root.measure(w, h);
            itemHeight = viewHolder.lay_root.getMeasuredHeight();
        }
        viewHolder.tv_time.setText(StringUtils.formatSecondsToChinese(item.getSeconds_int()));

    }
    /**
     * Builds one chip with a fixed box of 32 by 21 dp and a 7 dp right margin; longer text is cut
     * to one line with an ending ellipsis.
     */
    private TextView createTagView(Context context, String text) {
        TextView tagView = new TextView(context);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                DesityUtil.dip2px(context, 32),
                DesityUtil.dip2px(context, 21)
        );

        params.setMargins(0, 0, ConvertUtils.dp2px(7), 0);
        tagView.setLayoutParams(params);

        // 设置文字和背景
        int bgRes ;
        int textColor;

        // The text is never null here because the caller skips empty tags; each of seven fixed
        // labels has its own background and color, and any other label gets the default pair.
        switch (text) {
            case "头部":
                bgRes = R.drawable.bg_tag_corner_home8;
                textColor = Color.parseColor("#1ABFAF");
                break;
            case "肩部":
                bgRes = R.drawable.bg_tag_corner_home7;
                textColor = Color.parseColor("#DD5872");
                break;
            case "胯部":
                bgRes = R.drawable.bg_tag_corner_home3;
                textColor = Color.parseColor("#7F46EC");
                break;
            case "腰部":
                bgRes = R.drawable.bg_tag_corner_home4;
                textColor = Color.parseColor("#F33451");
                break;
            case "腿部":
                bgRes = R.drawable.bg_tag_corner_home2;
                textColor = Color.parseColor("#FF9637");
                break;
            case "手部":
                bgRes = R.drawable.bg_tag_corner_home6;
                textColor = Color.parseColor("#3DB51C");
                break;
            case "体能":
                bgRes = R.drawable.bg_tag_corner_home5;
                textColor = Color.parseColor("#3487F3");
                break;
            default:
                bgRes = R.drawable.bg_tag_corner_home1;
                textColor = Color.parseColor("#7BB51C");
                break;
        }

        tagView.setText(text);
        // With no unit given, setTextSize reads the value as scaled pixels, so the chips follow
        // the user's font-size setting.
        tagView.setTextSize(11);
        tagView.setTextColor(textColor);
        tagView.setBackgroundResource(bgRes);
        tagView.setMaxLines(1);
        tagView.setGravity(Gravity.CENTER);
        tagView.setEllipsize(TextUtils.TruncateAt.END);

        return tagView;
    }

    @Override
    public int getItemCount() {
        return taskListItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final ConstraintLayout lay_root;
        public final ImageView iv_cover;
        public final TextView tv_time;
        public final TextView tv_action_time;
        public final TextView tv_action_score;
        public final TextView tv_duration_value;
        public final TextView tv_lollipops_value;
        public final TextView tv_look_over;
        public final TextView tv_action_name;
        public final TextView tv_beat_action;
        public final TextView tv_level;
        public ViewHolder(View view) {
            super(view);
            lay_root = view.findViewById(R.id.lay_root);
            iv_cover = view.findViewById(R.id.iv_cover);
            tv_action_time = view.findViewById(R.id.tv_action_time);
            tv_action_score = view.findViewById(R.id.tv_action_score);
            tv_duration_value = view.findViewById(R.id.tv_duration_value);
            tv_lollipops_value = view.findViewById(R.id.tv_lollipops_value);
            tv_look_over = view.findViewById(R.id.tv_look_over);
            tv_level = view.findViewById(R.id.tv_level);
            tv_time = view.findViewById(R.id.tv_time);
            tv_beat_action = view.findViewById(R.id.tv_beat_action);
            tv_action_name = view.findViewById(R.id.tv_action_name);
        }
    }

    /**
     * Callback for row taps; the argument is the record's id turned into text.
     */
    public interface OnItemClickListener {
        void onLookOverClick(String drawingsId);
    }
}
