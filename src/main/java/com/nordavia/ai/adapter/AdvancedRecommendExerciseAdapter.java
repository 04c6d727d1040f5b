/*
 * Shows recommended moves as rows with a name, a duration text and a rounded cover image, and
 * reports a tapped row to an optional listener. The adapter keeps the list it was built with
 * rather than a copy, so clearList and reSetAdapter change that same list. Calling clearList and
 * then reSetAdapter swaps the contents with a single full redraw, since only reSetAdapter
 * notifies.
 */
package com.nordavia.ai.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nordavia.ai.R;
import com.nordavia.ai.lib_image_loader.app.ImageLoaderManager;
import com.nordavia.ai.lib_network.bean.AppAdvanceRecommendMove;
import com.nordavia.ai.lib_network.utils.DateUtils;

import java.util.List;

public class AdvancedRecommendExerciseAdapter extends RecyclerView.Adapter<AdvancedRecommendExerciseAdapter.ViewHolder> {
    private List<AppAdvanceRecommendMove.RowsBean> rowsBeans;

    /**
     * Empties the list without notifying the RecyclerView, so old rows stay on screen until a
     * later notify, such as the one in reSetAdapter.
     */
    public void clearList(){
        rowsBeans.clear();
    }

    /**
     * Appends to the current rows rather than replacing them, then redraws every row.
     */
    public void reSetAdapter(List<AppAdvanceRecommendMove.RowsBean> datatList){
        rowsBeans.addAll(datatList);
        notifyDataSetChanged();
    }


    private OnItemSelectedListener onItemSelectedListener;
    public interface OnItemSelectedListener {
        void onItemSelected(AppAdvanceRecommendMove.RowsBean rowsBean);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }


    public AdvancedRecommendExerciseAdapter(List<AppAdvanceRecommendMove.RowsBean> rowsBeans) {
        this.rowsBeans = rowsBeans;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_home_advanced_recommend_movie, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AppAdvanceRecommendMove.RowsBean rowsBean = rowsBeans.get(position);
        holder.tv_action_name.setText(rowsBean.getMove_name());
        // The move length arrives as whole seconds, and DateUtils turns it into display text.
        holder.tv_duration.setText(DateUtils.secondsToChineseFormat(rowsBean.getSeconds_int()));
        ImageLoaderManager.getInstance().displayImageForRoundedCorners(holder.ivCover, rowsBean.getCover(),13);
        // The listener is read at click time, not bind time, so one set after binding still
        // receives clicks; the row passed is the one bound to this holder.
        holder.itemView.setOnClickListener(v -> {
            if (onItemSelectedListener != null) {
                onItemSelectedListener.onItemSelected(rowsBean);
            }
        });
    }

    @Override
    public int getItemCount() {
        if (rowsBeans == null){
            return 0;
        }
        return rowsBeans.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivCover;
        TextView tv_action_name;
        TextView tv_duration;

        ViewHolder(View v) {
            super(v);
            ivCover = v.findViewById(R.id.iv_cover);
            tv_action_name = v.findViewById(R.id.tv_action_name);
            tv_duration = v.findViewById(R.id.tv_duration);
        }
    }
}
