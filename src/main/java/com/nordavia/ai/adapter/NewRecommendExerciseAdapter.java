/*
 * Binds recommended-move rows into a RecyclerView, inflating one of two card layouts depending on
 * isMorePage. Each card gets a title, practice count, duration, cover image, tag chips, a badge
 * for one move type and a difficulty level. Binding ends by fitting the title beside the badge in
 * the title row; when the badge is visible this waits for a pre-draw pass so real widths are
 * known. The list belongs to the caller: reSetAdapter appends to it and rebinds every card, while
 * clearList only empties it and leaves the redraw to a later reSetAdapter or notify call.
 */
package com.nordavia.ai.adapter;

import android.annotation.SuppressLint;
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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ConvertUtils;
import com.nordavia.ai.R;
import com.nordavia.ai.lib_commin_ui.DifficultyLevelView;
import com.nordavia.ai.lib_common_utils.DesityUtil;
import com.nordavia.ai.lib_image_loader.app.ImageLoaderManager;
import com.nordavia.ai.lib_network.bean.AppNewRecommendMove;
import com.nordavia.ai.lib_network.utils.DateUtils;

import java.util.List;

public class NewRecommendExerciseAdapter extends RecyclerView.Adapter<NewRecommendExerciseAdapter.ViewHolder> {

    /**
     * Held by reference as passed in, so reSetAdapter and clearList change the caller's own list
     * object.
     */
    private List<AppNewRecommendMove.RowsBean> recommendExercises;
    Context context;
    private OnExerciseClickListener onExerciseClickListener;
    /**
     * Fixed at construction; it picks the card layout and the size and spacing of the tag chips.
     */
    private boolean isMorePage;

    /**
     * Receives the row behind a tapped card; a listener is required because the click handler
     * invokes it directly.
     */
    public interface OnExerciseClickListener {
        void onExerciseClick(AppNewRecommendMove.RowsBean exercise);
    }

    public NewRecommendExerciseAdapter(Context context, List<AppNewRecommendMove.RowsBean> recommendExercises, OnExerciseClickListener onExerciseClickListener, boolean isMorePage) {
        this.recommendExercises = recommendExercises;
        this.context = context;
        this.onExerciseClickListener = onExerciseClickListener;
        this.isMorePage = isMorePage;
    }

    /**
     * Appends rather than replaces, then rebinds every card; an empty argument still causes a full
     * rebind.
     */
    public void reSetAdapter(List<AppNewRecommendMove.RowsBean> recommendExercisesTemp) {
        recommendExercises.addAll(recommendExercisesTemp);
        notifyDataSetChanged();
    }

    public void clearList() {
        recommendExercises.clear();
    }

    /**
     * Views are looked up once per inflated card; both card layouts must contain every id found
     * here.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView tvTitle;
        public final TextView tvCoach;
        public final TextView tv_exercise_duration;
        public final TextView tv_practice_free;
        public final ImageView iv_cover;
        public final TextView tv_beat_action;
        public final ConstraintLayout lay_root;
        public final LinearLayout lay_title;
        public final DifficultyLevelView img_difficulty_level;

        public ViewHolder(View view) {
            super(view);
            lay_title = view.findViewById(R.id.lay_title);
            lay_root = view.findViewById(R.id.lay_root);
            iv_cover = view.findViewById(R.id.iv_cover);
            tvTitle = view.findViewById(R.id.tvTitle);
            tvCoach = view.findViewById(R.id.tvCoach);
            tv_exercise_duration = view.findViewById(R.id.tv_exercise_duration);
            tv_practice_free = view.findViewById(R.id.tv_practice_free);
            tv_beat_action = view.findViewById(R.id.tv_beat_action);
            this.img_difficulty_level = view.findViewById(R.id.img_difficulty_level);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // isMorePage false selects the regular card layout, true the more-page layout.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(!isMorePage ? R.layout.item_new_recommend_exercise_list_layout : R.layout.item_more_new_recommend_exercise_list_layout, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint({"SetTextI18n", "StringFormatMatches"})
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AppNewRecommendMove.RowsBean exercise = recommendExercises.get(position);
        holder.tvTitle.setText(exercise.getMove_name());
        // The practice count is formatted into a string resource template.
        holder.tvCoach.setText(String.format(context.getString(R.string.txt_practice_person_num3), exercise.getPractice_users()));
        holder.tv_exercise_duration.setText(DateUtils.secondsToChineseFormat(exercise.getSeconds_int()));
        ImageLoaderManager.getInstance().displayImageForView(holder.iv_cover, exercise.getCover());
        // Replaced on every bind, so a recycled holder reports the row it now shows.
        holder.itemView.setOnClickListener(v -> onExerciseClickListener.onExerciseClick(exercise));

        // Chips are rebuilt on each bind; removing the old children first keeps a recycled card
        // from showing the previous row's tags as well.
        LinearLayout tagContainer = holder.itemView.findViewById(R.id.lay_exercise_tags);
        tagContainer.removeAllViews(); // 清空旧的标签

        // A null or empty tag list hides the container; a list holding only empty strings leaves
        // it visible with no chips.
        if (exercise.getTags() != null && !exercise.getTags().isEmpty()) {
            tagContainer.setVisibility(View.VISIBLE);
            for (String tag : exercise.getTags()) {
                if (!TextUtils.isEmpty(tag)) { // 跳过空字符串
                    tagContainer.addView(createTagView(holder.itemView.getContext(), tag));
                }
            }
        } else {
            tagContainer.setVisibility(View.GONE);
        }

        // The badge shows only for move type 2, and this must be set before adjustTitleWidth reads
        // its visibility.
        holder.tv_beat_action.setVisibility(exercise.getMove_type() == 2 ? View.VISIBLE : View.GONE);
        holder.img_difficulty_level.setLevel(exercise.getRating());
        // 重置标题行的权重和布局，避免其他视图影响
        adjustTitleWidth(holder);
    }

    /**
     * 动态调整 lay_title 中 tvTitle 的宽度，确保整体加起来不超出 lay_title 的宽度
     *
     * @param holder
     */
    private void adjustTitleWidth(ViewHolder holder) {
        // With the badge visible, the title width depends on laid-out widths, so the work waits
        // for the title row's next pre-draw callback.
        if (holder.tv_beat_action.getVisibility() == View.VISIBLE) {
            // 如果 tvBeatAction 可见，计算动态宽度
            holder.lay_title.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removed first so the listener runs once per bind, even when a later step
                    // returns early or throws.
                    holder.lay_title.getViewTreeObserver().removeOnPreDrawListener(this);
                    try {
                        int layTitleWidth = holder.lay_title.getWidth();
                        // A row not yet laid out reports 0; returning here leaves the title
                        // unchanged for this pass, and since the listener is already gone it is
                        // not retried.
                        if (layTitleWidth <= 0) return true; // 如果父容器宽度为0，跳过

                        // 获取 tvBeatAction 的宽度
                        int beatActionWidth = holder.tv_beat_action.getWidth();
                        // A badge not yet laid out reports width 0, so it is measured
                        // unconstrained to get its natural width instead.
                        if (beatActionWidth == 0) {
                            holder.tv_beat_action.measure(0, 0);
                            beatActionWidth = holder.tv_beat_action.getMeasuredWidth();
                        }

                        // 计算 tvTitle 的最大允许宽度
                        holder.tvTitle.setMaxWidth(Integer.MAX_VALUE);
                        // The max width is lifted first so the unconstrained measure gives the
                        // full text width, not a cap left from an earlier row.
                        holder.tvTitle.measure(0, 0);
                        int tvTitleMeasuredWidth = holder.tvTitle.getMeasuredWidth();
                        int tvBeatMarginStartPx = ConvertUtils.dp2px(6);
                        int tvTitleMarginStartPx = ConvertUtils.dp2px(13);
                        // Fixed width is the badge plus the 6dp and 13dp start margins in pixels;
                        // at density 3 a 60px badge gives 60 + 18 + 39 = 117px.
                        int totalFixedWidth = beatActionWidth + tvBeatMarginStartPx + tvTitleMarginStartPx;

                        LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) holder.tvTitle.getLayoutParams();

                        // With a 600px row and 117px fixed, a 400px title gives 517 ≤ 600 and
                        // keeps its natural width; a 520px title gives 637 > 600 and is capped.
                        if (tvTitleMeasuredWidth + totalFixedWidth <= layTitleWidth) {
                            // 文字加上后续布局宽度没有超出 lay_title 范围，优先显示 tvTitle 的文字
                            titleParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                            titleParams.weight = 0;
                            holder.tvTitle.setMaxWidth(Integer.MAX_VALUE); // 恢复最大宽度
                        } else {
                            // 文字加上后续布局超出 lay_title 范围，调整宽度
                            int availableWidth = layTitleWidth - totalFixedWidth;
                            // 确保宽度不小于某个最小值（例如，一个固定值，假设最少显示一个字符）
                            int minTitleWidth = ConvertUtils.dp2px(30); // 假设最小宽度为30dp
                            // The cap is row minus fixed width, 600 − 117 = 483px in the example,
                            // but never below 30dp, so a crowded row still shows some text.
                            if (availableWidth < minTitleWidth) {
                                availableWidth = minTitleWidth;
                            }

                            // 设置缩放以适应可用宽度
                            titleParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                            titleParams.weight = 0; // 保持固定宽度策略
                            holder.tvTitle.setMaxWidth(availableWidth); // 设置最大宽度限制
                            // Ellipsis and the single line are set only on this branch, and
                            // nothing else in this adapter resets them, so they stay on a recycled
                            // holder.
                            holder.tvTitle.setEllipsize(TextUtils.TruncateAt.END); // 添加省略号
                            holder.tvTitle.setMaxLines(1); // 确保只在一行显示

                        }

                        // The edited params are set back on the title so the width and weight
                        // change takes effect, then the row is asked to lay out again.
                        holder.tvTitle.setLayoutParams(titleParams);
                        // 强制更新 lay_title 布局
                        holder.lay_title.requestLayout();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Returning true lets the current frame draw.
                    return true;
                }
            });
        } else {
            // tv_beat_action 不可见，恢复 tvTitle 的默认行为
            LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) holder.tvTitle.getLayoutParams();
            // Without the badge the title goes back to wrap-content with no weight and no max
            // width, which clears any cap left from an earlier row.
            titleParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            titleParams.weight = 0; // 保持固定宽度策略
            holder.tvTitle.setLayoutParams(titleParams);
            holder.tvTitle.setMaxWidth(Integer.MAX_VALUE); // 移除最大宽度限制
        }
    }


    // 创建一个新的 TextView 标签
    private TextView createTagView(Context context, String tagText) {
        // One chip per tag; its size in dp, converted to pixels, is 28 by 17 on the more page and
        // 32 by 21 otherwise.
        TextView tagView = new TextView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                isMorePage ? DesityUtil.dip2px(context, 28) : DesityUtil.dip2px(context, 32),
                isMorePage ? DesityUtil.dip2px(context, 17) : DesityUtil.dip2px(context, 21)
        );
        // A right margin only, 3dp or 7dp, so the space follows each chip.
        layoutParams.setMargins(0, 0, isMorePage ? ConvertUtils.dp2px(3) : ConvertUtils.dp2px(7), 0); // 标签间的间距
        tagView.setLayoutParams(layoutParams);
        int textColor, backgroundResId;
        // Each of seven fixed tag texts gets its own text color and background drawable; matching
        // is exact string equality, so any other text, including one with extra spaces, gets the
        // default pair.
        switch (tagText) {
            case "头部":
                textColor = Color.parseColor("#1ABFAF");
                backgroundResId = R.drawable.bg_tag_corner_home8;
                break;
            case "胯部":
                textColor = Color.parseColor("#7F46EC");
                backgroundResId = R.drawable.bg_tag_corner_home3;
                break;
            case "手部":
                textColor = Color.parseColor("#3DB51C");
                backgroundResId = R.drawable.bg_tag_corner_home6;
                break;
            case "腿部":
                textColor = Color.parseColor("#FF9637");
                backgroundResId = R.drawable.bg_tag_corner_home2;
                break;
            case "肩部":
                textColor = Color.parseColor("#DD5872");
                backgroundResId = R.drawable.bg_tag_corner_home7;
                break;
            case "腰部":
                textColor = Color.parseColor("#F33451");
                backgroundResId = R.drawable.bg_tag_corner_home4;
                break;
            case "体能":
                textColor = Color.parseColor("#3487F3");
                backgroundResId = R.drawable.bg_tag_corner_home5;
                break;
            default:
                textColor = Color.parseColor("#7BB51C");
                backgroundResId = R.drawable.bg_tag_corner_home1;
                break;
        }

        tagView.setText(tagText);
        // The one-argument setTextSize uses scaled pixels, so this is 11sp.
        tagView.setTextSize(11);
        tagView.setTextColor(textColor);
        tagView.setBackgroundResource(backgroundResId);// 设置背景
        // One line with an end ellipsis keeps long tag text inside the fixed chip size.
        tagView.setMaxLines(1);
        tagView.setGravity(Gravity.CENTER);// 设置文本居中
        tagView.setEllipsize(TextUtils.TruncateAt.END); // 设置省略号
        return tagView;
    }


    @Override
    public int getItemCount() {
        // The count reads the shared list directly, so an emptied list shows up once the view is
        // next notified.
        return recommendExercises.size();
    }
}
