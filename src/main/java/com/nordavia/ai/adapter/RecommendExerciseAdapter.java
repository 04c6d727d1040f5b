/*
 * Binds recommended-move entries into one card layout in a RecyclerView: title, practice count,
 * duration, cover image, tag chips and a badge for one move type. Tag chips are rebuilt on every
 * bind in a single style and wrap their text. A tap hands the bound entry to the listener given at
 * construction. The list belongs to the caller: reSetAdapter appends and rebinds, while clearList
 * empties it without a redraw.
 */
package com.nordavia.ai.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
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
import com.nordavia.ai.lib_image_loader.app.ImageLoaderManager;
import com.nordavia.ai.lib_network.bean.AppRecommendMove;
import com.nordavia.ai.lib_network.utils.DateUtils;

import java.util.List;

public class RecommendExerciseAdapter extends RecyclerView.Adapter<RecommendExerciseAdapter.ViewHolder> {


    /**
     * Receives the entry behind a tapped card; a listener is required because the click handler
     * invokes it directly.
     */
    public interface OnExerciseClickListener {
        void onExerciseClick(AppRecommendMove.DataBean exercise);
    }

    /**
     * Views are looked up once per inflated card and reused on each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView tvTitle;
        public final TextView tvCoach;
        public final TextView tv_exercise_duration;
        public final TextView tv_practice_free;
        public final ImageView iv_cover;
        public final TextView tv_beat_action;
        public final ConstraintLayout lay_root;


        public ViewHolder(View view) {
            super(view);

            lay_root = view.findViewById(R.id.lay_root);
            iv_cover = view.findViewById(R.id.iv_cover);
            tvTitle = view.findViewById(R.id.tvTitle);
            tvCoach = view.findViewById(R.id.tvCoach);
            tv_exercise_duration = view.findViewById(R.id.tv_exercise_duration);
            tv_practice_free = view.findViewById(R.id.tv_practice_free);
            tv_beat_action = view.findViewById(R.id.tv_beat_action);

        }
    }


    /**
     * The caller's list, kept by reference, so appending and clearing act on that same object.
     */
    private List<AppRecommendMove.DataBean> recommendExercises;
    Context context;
    private OnExerciseClickListener onExerciseClickListener;

    public RecommendExerciseAdapter(Context context, List<AppRecommendMove.DataBean> recommendExercises, OnExerciseClickListener onExerciseClickListener) {
        this.recommendExercises = recommendExercises;
        this.context = context;
        this.onExerciseClickListener = onExerciseClickListener;
    }

    /**
     * Appends rather than replaces existing entries, then rebinds every card.
     */
    public void reSetAdapter(List<AppRecommendMove.DataBean> recommendExercisesTemp) {
        recommendExercises.addAll(recommendExercisesTemp);
        notifyDataSetChanged();
    }

    public void clearList() {
        recommendExercises.clear();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recommend_exercise_list_layout, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint({"SetTextI18n", "StringFormatMatches"})
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AppRecommendMove.DataBean recommendExercise = recommendExercises.get(position);
        holder.tvTitle.setText(recommendExercise.getMove_name());
        holder.tvCoach.setText(String.format(context.getString(R.string.txt_practice_person_num2), recommendExercise.getPractice_users()));
        holder.tv_exercise_duration.setText(DateUtils.secondsToChineseFormat(recommendExercise.getSeconds_int()));
        ImageLoaderManager.getInstance().displayImageForView(holder.iv_cover, recommendExercise.getCover());
        // Set on every bind, so a recycled card reports the entry it now shows.
        holder.itemView.setOnClickListener(v -> {
            onExerciseClickListener.onExerciseClick(recommendExercise);
        });

        LinearLayout tagContainer = holder.itemView.findViewById(R.id.lay_exercise_tags);
        // Without this, a recycled card would keep the previous entry's chips alongside the new
        // ones.
        tagContainer.removeAllViews(); // 清空旧的标签

        // Null or empty tags hide the container; empty strings inside a list are skipped, but the
        // container stays visible.
        if (recommendExercise.getTags() != null && !recommendExercise.getTags().isEmpty()) {
            tagContainer.setVisibility(View.VISIBLE);
            for (String tag : recommendExercise.getTags()) {
                if (!TextUtils.isEmpty(tag)) { // 跳过空字符串
                    tagContainer.addView(createTagView(holder.itemView.getContext(), tag));
                }
            }
        } else {
            tagContainer.setVisibility(View.GONE);
        }

        // The badge shows only for move type 2; no title resizing is done here, so title and badge
        // share the row by the layout's own rules.
        holder.tv_beat_action.setVisibility(recommendExercise.getMove_type() == 2 ? View.VISIBLE : View.GONE);
    }



    // 创建一个新的 TextView 标签
    private TextView createTagView(Context context, String tagText) {
        // Every chip wraps its text with 4dp margins on both sides and 4dp horizontal padding,
        // converted to pixels, and all chips share one text color and background.
        TextView tagView = new TextView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(ConvertUtils.dp2px( 4), 0, ConvertUtils.dp2px( 4), 0); // 标签间的间距
        tagView.setLayoutParams(layoutParams);
        tagView.setText(tagText);
        // The one-argument setTextSize uses scaled pixels, so this is 10sp.
        tagView.setTextSize(10);
        tagView.setTextColor(Color.parseColor("#FF9637"));
        tagView.setBackgroundResource(R.drawable.bg_corner_home4);// 设置背景
        tagView.setPadding(ConvertUtils.dp2px( 4), 0, ConvertUtils.dp2px( 4), 0);

        // 设置省略号
        tagView.setMaxLines(1);
        // One line with an end ellipsis; since the width wraps content, text is cut only when the
        // container runs out of room.
        tagView.setEllipsize(TextUtils.TruncateAt.END);

        return tagView;
    }

    @Override
    public int getItemCount() {
        // The count reads the shared list directly, so appended entries count at once.
        return recommendExercises.size();
    }
}
