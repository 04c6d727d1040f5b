/*
 * Binds the user's frequently practised moves: duration, name, a practice count filled into a
 * string resource, a cover image, and a tag shown for one move type, with each tap passed to the
 * listener. The list and listener are fixed at construction, and no method here changes the list.
 * A caller that edits the list must therefore notify the adapter itself.
 */
package com.nordavia.ai.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nordavia.ai.R;
import com.nordavia.ai.lib_common_utils.ContextHolder;
import com.nordavia.ai.lib_image_loader.app.ImageLoaderManager;
import com.nordavia.ai.lib_network.bean.AppMyFrequentMove;
import com.nordavia.ai.lib_network.utils.DateUtils;

import java.util.List;

// 常练动作适配器
public class CommonExerciseAdapter extends RecyclerView.Adapter<CommonExerciseAdapter.ViewHolder> {
    /**
     * Held as given; its size is the row count, so it must not be null.
     */
    private final List<AppMyFrequentMove> exercises;
    private final OnExerciseClickListener listener;

    public interface OnExerciseClickListener {
        void onExerciseClick(AppMyFrequentMove move);
    }

    public CommonExerciseAdapter(List<AppMyFrequentMove> exercises, OnExerciseClickListener listener) {
        this.exercises = exercises;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_exercise, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final  AppMyFrequentMove move = exercises.get(position);
        holder.tv_practice_duration.setText(DateUtils.secondsToChineseFormat(move.getSeconds_int()));
        holder.tvTitle.setText(move.getMove_name());
        // The format string comes from the application-wide context in ContextHolder, and the
        // practice count fills its placeholder.
        holder.tv_count.setText(String.format(ContextHolder.getContext().getString(R.string.txt_exercise_count), move.getPractice_count()));
        ImageLoaderManager.getInstance().displayImageForView(holder.iv_cover, move.getMove_cover());
        // The listener is called without a null check, so the constructor must receive a non-null
        // one.
        holder.itemView.setOnClickListener(v -> listener.onExerciseClick(move));

        // Only move type 2 shows the tag; the else branch matters because a recycled row may still
        // have the tag visible from an earlier type-2 move.
        if (move.getMove_type() == 2){
            holder.tv_beat_action.setVisibility(View.VISIBLE);
        }else {
            holder.tv_beat_action.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return exercises.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_cover;
        TextView tvTitle;
        TextView tv_practice_duration;
        TextView tv_count;
        TextView tv_practice_free;
        TextView tv_beat_action;

        ViewHolder(View itemView) {
            super(itemView);
            iv_cover = itemView.findViewById(R.id.iv_cover);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tv_practice_duration = itemView.findViewById(R.id.tv_practice_duration);
            tv_count = itemView.findViewById(R.id.tv_count);
            tv_practice_free = itemView.findViewById(R.id.tv_practice_free);
            tv_beat_action = itemView.findViewById(R.id.tv_beat_action);
        }
    }
}
