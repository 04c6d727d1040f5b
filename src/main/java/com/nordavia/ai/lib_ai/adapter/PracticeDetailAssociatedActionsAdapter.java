/*
 * Shows a list of related moves in a RecyclerView, one row per ActionDetailInfo.RelationListBean.
 * setData or clearData changes the list and redraws every row. onBindViewHolder fills each row
 * with the name, practice count, duration, cover image, tag chips, an extra label and a difficulty
 * level. A row click passes its bean to the listener given to the constructor. When the extra
 * label is visible, adjustTitleWidth waits until the row is laid out, then sizes the title so the
 * title and the label share the title row.
 */
package com.nordavia.ai.lib_ai.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ConvertUtils;
import com.nordavia.ai.lib_ai.R;
import com.nordavia.ai.lib_commin_ui.DifficultyLevelView;
import com.nordavia.ai.lib_common_utils.DesityUtil;
import com.nordavia.ai.lib_image_loader.app.ImageLoaderManager;
import com.nordavia.ai.lib_network.bean.ActionDetailInfo;
import com.nordavia.ai.lib_network.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class PracticeDetailAssociatedActionsAdapter extends RecyclerView.Adapter<PracticeDetailAssociatedActionsAdapter.ViewHolder> {

    /**
     * Holds the list passed to setData itself, not a copy, so clearData empties the caller's list
     * as well.
     */
    private List<ActionDetailInfo.RelationListBean> dataList=new ArrayList<>();
    Context context;
    private PracticeDetailAssociatedActionsAdapter.OnExerciseClickListener onExerciseClickListener;
    /**
     * The context supplies the practice-count format string in onBindViewHolder. The listener is
     * called on each row click without a null check, so it must not be null.
     */
    public PracticeDetailAssociatedActionsAdapter(Context context,PracticeDetailAssociatedActionsAdapter.OnExerciseClickListener onExerciseClickListener) {
        this.context = context;
        this.onExerciseClickListener=onExerciseClickListener;
    }

    /**
     * A null list is replaced by a new empty list, so getItemCount and clearData never see null.
     */
    public void setData(List<ActionDetailInfo.RelationListBean> list) {
        if(list==null){
            this.dataList=new ArrayList<>();
        }else{
            this.dataList=list;
        }
        notifyDataSetChanged();
    }


    /**
     * Clears the current list in place and redraws, leaving zero rows.
     */
    public void clearData() {
        dataList.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public PracticeDetailAssociatedActionsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_new_recommend_exercise_list_layout, parent, false);
        return new PracticeDetailAssociatedActionsAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PracticeDetailAssociatedActionsAdapter.ViewHolder holder, int position) {
        // The click lambda below captures this bean, so a click reports the bean bound at the
        // time, even after the holder is reused.
        ActionDetailInfo.RelationListBean bean = dataList.get(position);

        holder.tvTitle.setText(bean.getMove_name());
        // Fills the format string from txt_practice_person_num3 with the bean's practice user
        // count.
        holder.tvCoach.setText(String.format(context.getString(R.string.txt_practice_person_num3),bean.getPractice_users()));//练习人数
        holder.tv_exercise_duration.setText(DateUtils.secondsToChineseFormat(bean.getSeconds_int()));//运动时长

        ImageLoaderManager.getInstance().displayImageForView(holder.iv_cover,bean.getCover());

        holder.itemView.setOnClickListener(v -> {
            onExerciseClickListener.onExerciseClick(bean);
        });

        // The tag container is looked up on every bind, because the ViewHolder does not cache it.
        LinearLayout layoutTag =holder.itemView.findViewById(R.id.lay_exercise_tags);
        // Recycled rows still hold the chips from their last bind, so they are removed first to
        // keep tags from piling up.
        layoutTag.removeAllViews(); // 清除旧标签（如果需要动态更新）
        // Null or empty entries are skipped. A tag list made only of such entries leaves the
        // container visible but empty.
        if(null!=bean.getTags()&& !bean.getTags().isEmpty()){
            layoutTag.setVisibility(View.VISIBLE);
            for (String item: bean.getTags()) {
                if( TextUtils.isEmpty(item)){
                    continue;
                }
                // 动态添加标签
                TextView labelItem = createTagView(holder.itemView.getContext(),item); // 创建自定义TextView
                layoutTag.addView(labelItem); // 添加到标签容器
            }
        }else{
            layoutTag.setVisibility(View.GONE);
        }

        // The label is shown only when move_type is 2. This must run before adjustTitleWidth,
        // which decides its branch by reading this visibility.
        holder.tv_beat_action.setVisibility(bean.getMove_type()==2?View.VISIBLE: View.GONE);

        holder.img_difficulty_level.setLevel(bean.getRating());//设置难度等级

        // Runs last so it sees the final title text and label visibility for this row.
        adjustTitleWidth(holder);
    }


    /**
     * 核心方法：动态调整标题宽度
     */
    private void adjustTitleWidth(ViewHolder holder) {
        // Removes any max width a recycled holder kept from an earlier bind where the title had to
        // shrink.
        holder.tvTitle.setMaxWidth(Integer.MAX_VALUE);
        // With the label hidden, the title simply wraps its text and takes no weight.
        if(holder.tv_beat_action.getVisibility()!= View.VISIBLE){
            // The cast needs the title's parent in the layout to be a LinearLayout. Outside the
            // try below, a different parent throws a ClassCastException.
            LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) holder.tvTitle.getLayoutParams();
            titleParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            titleParams.weight = 0f; // 不占满，根据内容定宽
            holder.tvTitle.setLayoutParams(titleParams);
        }else{
            // ViewTreeObserver 确保在布局完成后获取宽度
            holder.lay_title.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                // Runs once before the next draw, when lay_title has its final width.
                @Override
                public boolean onPreDraw() {
                    // The listener removes itself first, so it runs at most once per bind.
                    // Returning true lets the frame draw.
                    holder.lay_title.getViewTreeObserver().removeOnPreDrawListener(this); // 移除监听，避免重复调用
                    try{
                        int tagsWidth = holder.lay_title.getWidth(); // 标题容器总宽度（此时已确定）
                        // A zero width means the row was not laid out. The listener is already
                        // removed, so the title keeps its current params for this bind.
                        if(tagsWidth<=0){
                            return true;
                        }
                        int tag1Width = holder.tv_beat_action.getWidth(); // 标签1宽度（可能为0，因固定尺寸需确保布局完成）
                        if (tag1Width == 0) {
                            // measure(0, 0) passes UNSPECIFIED specs, which gives the label's
                            // natural width.
                            holder.tv_beat_action.measure(0, 0); // 若宽度为0，手动测量
                            tag1Width = holder.tv_beat_action.getMeasuredWidth();
                        }
                        // Example at density 3 (6dp = 18px): text 200px plus label 60px plus 18px
                        // gives 278. In a 300px row it fits and wraps. In a 250px row the title
                        // takes weight 1 with a max of 250 - 60 - 18 = 172px.
                        holder.tvTitle.measure(0, 0); // 标题内容超出会自动把宽度拉大,所以先测量文字宽度,与父容器宽度进行比较再决定是否要收缩
                        int titleWidth=holder.tvTitle.getMeasuredWidth() + tag1Width + ConvertUtils.dp2px(6);
                        // 2. 调整标题宽度（标题宽度+标签宽度，再预留6dp的间距）
                        LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) holder.tvTitle.getLayoutParams();
                        if(titleWidth<=tagsWidth){//容器宽,根据内容定宽
                            titleParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                            titleParams.weight = 0f; // 不占满，根据内容定宽
                        }else{//容器窄,标题占满剩余空间
                            titleParams.width = 0;
                            titleParams.weight = 1f; // 占满剩余空间
                            int maxTitleWidth=tagsWidth - tag1Width-ConvertUtils.dp2px(6);
                            // The max width never drops below 30dp (90px at density 3), even if
                            // that pushes the row past its container.
                            if(maxTitleWidth<ConvertUtils.dp2px(30)){
                                //确保文字最小宽度在30dp以上
                                maxTitleWidth=ConvertUtils.dp2px(30);
                            }
                            holder.tvTitle.setMaxWidth(maxTitleWidth);// 最大宽度=容器宽-标签宽度 (防止换行挤压)
                        }
                        holder.tvTitle.setLayoutParams(titleParams);
                        // 3. 触发重新布局，应用样式
                        holder.lay_title.requestLayout();
                    }catch (Exception e){
                        // Any failure is only logged, and the title keeps the params set before
                        // this listener ran.
                        e.printStackTrace();
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Builds one tag chip with a fixed size of 32 by 21dp, 7dp of space on its right, 11sp
     * single-line text and an ellipsis at the end. The text must not be null, because the switch
     * on a String throws on null. onBindViewHolder skips null and empty tags before calling this.
     */
    private TextView createTagView(Context context, String text) {
        TextView labelItem = new TextView(context);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                DesityUtil.dip2px(context, 32), // 宽度（可根据需求调整）
                DesityUtil.dip2px(context, 21)  // 高度（可根据需求调整）
        );
        labelParams.setMargins(0,0,ConvertUtils.dp2px(7),0); // 调整标签间距
        labelItem.setLayoutParams(labelParams);

        int bgResId;
        int TextColor;
        // Each known tag text is matched exactly to its own background drawable and text color.
        // Any other text gets the default pair.
        switch (text) {
            case "腰部":
                bgResId = R.drawable.bg_tag_corner_home4;
                TextColor = Color.parseColor("#F33451");
                break;
            case "腿部":
                bgResId = R.drawable.bg_tag_corner_home2;
                TextColor = Color.parseColor("#FF9637");
                break;
            case "体能":
                bgResId = R.drawable.bg_tag_corner_home5;
                TextColor = Color.parseColor("#3487F3");
                break;
            case "胯部":
                bgResId = R.drawable.bg_tag_corner_home3;
                TextColor = Color.parseColor("#7F46EC");
                break;
            case "肩部":
                bgResId = R.drawable.bg_tag_corner_home7;
                TextColor = Color.parseColor("#DD5872");
                break;
            case "手部":
                bgResId = R.drawable.bg_tag_corner_home6;
                TextColor = Color.parseColor("#3DB51C");
                break;
            case "头部":
                bgResId = R.drawable.bg_tag_corner_home8;
                TextColor = Color.parseColor("#1ABFAF");
                break;
            default:
                bgResId = R.drawable.bg_tag_corner_home1;
                TextColor = Color.parseColor("#7BB51C");
                break;
        }
        labelItem.setText(text);
        labelItem.setTextSize(11);
        labelItem.setTextColor(TextColor);
        labelItem.setBackgroundResource(bgResId);
        labelItem.setMaxLines(1);
        labelItem.setGravity(Gravity.CENTER);
        labelItem.setEllipsize(TextUtils.TruncateAt.END);
        return labelItem;
    }

    @Override
    public int getItemCount() {
        // Matches the list size, which is zero after clearData or setData(null).
        return dataList.size();
    }


    /**
     * Looks up the row's child views once per inflated row so that binding does not search for
     * them again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final ConstraintLayout lay_root;
        public final ImageView iv_cover;
        public final TextView tvTitle;
        public final TextView tvCoach;
        public final TextView tv_exercise_duration,tv_practice_free;
        public final TextView tv_beat_action;
        public final DifficultyLevelView img_difficulty_level;
        public final LinearLayout lay_title;

        public ViewHolder(View itemView) {
            super(itemView);
            lay_title = itemView.findViewById(R.id.lay_title);
            lay_root = itemView.findViewById(R.id.lay_root);
            iv_cover = itemView.findViewById(R.id.iv_cover);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvCoach = itemView.findViewById(R.id.tvCoach);
            tv_exercise_duration = itemView.findViewById(R.id.tv_exercise_duration);
            tv_practice_free = itemView.findViewById(R.id.tv_practice_free);
            tv_beat_action = itemView.findViewById(R.id.tv_beat_action);
            img_difficulty_level = itemView.findViewById(R.id.img_difficulty_level);
        }
    }

    /**
     * Receives the bean of the row that was tapped.
     */
    public interface OnExerciseClickListener {
        void onExerciseClick(ActionDetailInfo.RelationListBean data);
    }

}
